/*
 * Draws and drives the faction screen as one OpenGL widget: a paged list of factions with search,
 * apply and create controls, a read-only member view of one chosen faction, and tabbed member,
 * application, management and impeachment views of the role's own faction. openAt reuses one
 * static instance and enterState resets its flags. The first draw in view state 0 or 6 calls
 * loadAssets, which loads textures, builds the widgets and picks the starting view state. Server
 * requests go through send methods that pack an opcode, the session key and their arguments for
 * NetManager with a FactionCallback. Row views, page counters and cached text textures live in
 * fields shared by draw, onTouchEvent2 and the helpers, and close or destroyInstance drops the
 * instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActivityInfo;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.RewardInfo;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The overlay flags createDialogOpen, memberMenuOpen, photoDialogOpen and applyPopupOpen are read
 * by both draw and onTouchEvent2. Setting one both shows its overlay and routes touches to it, so
 * a flag and the widgets it controls must change together.
 */
public class FactionPanel extends Widget {
   /**
    * The one live panel: openAt creates it when null, and close and destroyInstance set it back to
    * null, so the next opening builds a fresh panel and reloads its assets.
    */
   static FactionPanel instance;
   private Texture2D bgMain;
   private Texture2D bgHeader;
   private Texture2D tabNormal;
   Texture2D tabSelected;
   Texture2D bgMember;
   Texture2D bgApply;
   private Texture2D iconHelp1;
   private Texture2D iconHelp2;
   private Texture2D bgRank;
   private Texture2D bgList;
   private Texture2D bgInput;
   private Texture2D bgInputWide;
   private Texture2D bgNumber;
   Texture2D bgOff;
   private Texture2D iconFaction;
   private Texture2D iconCoin;
   private Texture2D bgCreate;
   private Texture2D btnNormal1;
   private Texture2D btnPressed1;
   private Texture2D btnNormal2;
   private Texture2D btnPressed2;
   private Texture2D btnNormal1Mirrored;
   private Texture2D btnPressed1Mirrored;
   private Texture2D btnRed;
   private Texture2D btnRedPressed;
   Texture2D btnReturnSs;
   Texture2D btnReturnSsPressed;
   Texture2D btnApplySs;
   Texture2D btnApplySsPressed;
   private Texture2D btnReturn;
   private Texture2D btnReturnPressed;
   private Texture2D btnClose;
   private Texture2D btnClosePressed;
   private Texture2D bgTitle;
   private Texture2D bgPopup;
   private Texture2D arrowIcon;
   Texture2D noticeBitmap;
   Texture2D declarationBitmap;
   private Texture2D editText;
   private Texture2D editTextPressed;
   private Texture2D bgHint;
   private Texture2D numberSprites;
   Texture2D[] rankIcons;
   Texture2D starIcon1;
   Texture2D starIcon2;
   Texture2D starIcon3;
   private TextLabel pagerNext;
   private TextLabel pagerPrev;
   TextLabel labelPublicNotice;
   TextLabel labelDeclaration;
   private Button2 btnTopBack;
   private Button2 btnApply;
   private Button2 btnViewMembers;
   private Button2 btnSearch;
   Button2 tabMember;
   Button2 tabAudit;
   Button2 tabManage;
   Button2 tabImpeach;
   private Button2 btnHelpOther;
   private Button2 btnQuit;
   private Button2 btnCreateConfirm;
   private Button2 btnCreateAbandon;
   private Button2 noticeEditButton;
   private Button2 btnConfirmPopup;
   private Button2 btnHideClose;
   private Button2 btnCloseCreate;
   private Button2 btnAddFriend;
   private Button2 btnRemoveFriend;
   private Button2 btnView;
   Button2 btnBackPopup;
   Button2 btnPhoto;
   Button2 btnBackCorner;
   private HelpButton helpButton1;
   private HelpButton helpButton2;
   HelpButton factionIconButton;
   GLEditText inputFactionName;
   GLEditText inputNewFactionName;
   GLEditText inputPublicNotice;
   GLEditText inputDeclaration;
   GLEditText inputPageNo;
   /**
    * Static, so every panel built after a close reuses the listener that getRankPanel created
    * first instead of creating a new one.
    */
   private static FactionSocketListener rankPanel;
   PlayerPhotoPanel photoDialog;
   /**
    * Holds the rank combo boxes of the visible member page in view state 4; draw refills it from
    * memberViews whenever it has no children left.
    */
   GLViewGroup effectManager;
   /**
    * Every combo box that draw has added to effectManager, each kept once because contains is
    * checked before add; close sets it to null.
    */
   Vector<ComboBox> selectedMembers;
   Paint paint;
   /**
    * When all four overlay flags are false, onTouchEvent2 also feeds the back button and
    * helpButton1; any open overlay cuts those two off.
    */
   boolean createDialogOpen;
   boolean memberMenuOpen;
   boolean photoDialogOpen;
   boolean applyPopupOpen;
   /**
    * When set, the next draw with the notice popup open copies the faction's notice and
    * declaration into the two inputs once, then clears the flag so typed text is not overwritten.
    */
   boolean textsDirty;
   /**
    * When set, the next draw in view state 5 recomputes selectedRankNo from curPage and
    * selectedIndex once and clears it, so the shown rank stays fixed until the flag is set again.
    */
   boolean rankSyncPending;
   /**
    * Set by draw when effectManager is empty; the same frame then adds the current page's combo
    * boxes and clears it.
    */
   private boolean redrawPending;
   /**
    * While set, the rank figure in views 1 and 5 shows selfContribution instead of a computed
    * rank, and view 1 also shows and accepts btnBackCorner in place of the page-number input.
    */
   boolean selfRankOpen;
   /**
    * Count that buildMemberItems divides by pageSize to get memberPageCount for the faction list.
    */
   int totalMembers;
   /**
    * Faction-list page (1-based), drawn as curPage/memberPageCount and used to turn a row index
    * into a rank number.
    */
   int curPage;
   /**
    * Current 1-based page of memberViews; memberPages holds the page count and loadMembers keeps
    * this within it.
    */
   int memberPage;
   /**
    * Current 1-based page of applyViews; loadApplyList keeps it within applyPageCount, which never
    * drops below 1.
    */
   int applyPage;
   int memberPageCount;
   int memberPages;
   int applyPageCount;
   int selectedRow;
   Faction[] factionList;
   Faction selectedFaction;
   int factionLevel;
   int selfContribution;
   /**
    * Faction id passed to openAt. Above zero it selects view state 6, the details request in
    * loadAssets and the apply or cancel state of btnHelpOther in view state 7.
    */
   int pendingPlayId;
   SlotView[] memberItems;
   private ImpeachRowView[] helpViews;
   MemberRowView2[] memberViews;
   ApplicationItemView[] applyViews;
   int pendingStep;
   private Texture2D factionCard;
   boolean cardDirty;
   /**
    * Set by every send method before its request goes out; onTouchEvent2 consumes all touches
    * while it is true.
    */
   boolean requestInFlight;
   public boolean photoLoaded;
   /**
    * Selects the layout: 0 and 6 make draw call loadAssets, 1 is the faction list, 5 and 7 another
    * faction's members, and 2, 3, 4 and 8 the role's own faction, where 3 shows applications, 4
    * adds management controls and 8 shows the impeachment row.
    */
   byte viewState;
   /**
    * Prefix for DebugLog entries, built from the class's simple name plus a space.
    */
   static final String logTag = FactionPanel.class.getSimpleName() + " ";
   /**
    * Static switch; together with a live SocialPhotoScreen it makes the photo dialog draw that
    * screen and pass touches to it.
    */
   public static boolean overlayShown;
   ActivityInfo myFaction = null;
   /**
    * Index of the chosen row: into factionList in view 1, into applyViews in view 3 and into
    * memberViews in the other views that open the member card.
    */
   int selectedIndex = 0;
   /**
    * Rows per page for every paged list here; each page count is the ceiling of items over this
    * value, so 19 items make 3 pages.
    */
   int pageSize = 9;
   /**
    * Rank number cached for view state 5; recomputed only while rankSyncPending is set.
    */
   private int selectedRankNo = 0;
   /**
    * Width of one digit cell: loadAssets divides num.png into 12 equal columns and drawNumber
    * picks digits by cell.
    */
   private int numberCellWidth;
   private int numberCellHeight;

   // End index (exclusive) of the items shown on the given page.
   private int computeOffset(int total, int pageCount, int page) {
      int end;
      // Callers start at (page - 1) * pageSize; only on the last page is the end the total, so a
      // short final page stops at the last item. With 20 items in 3 pages: page 1 ends at 9, page
      // 2 at 18, page 3 at 20.
      if(page != pageCount) {
         end = page * this.pageSize;
      } else {
         end = total;
      }

      return end;
   }

   /**
    * Opens with factionId 0, so enterState picks view state 0 and loadAssets chooses between the
    * faction list and the own-faction view.
    */
   public static FactionPanel open(Context context) {
      return openAt(context, 0);
   }

   /**
    * Reuses an existing instance, so data held in fields from an earlier showing, such as
    * factionList or memberViews, stays; only the flags and counters set in enterState are reset
    * before the panel is made visible.
    */
   public static FactionPanel openAt(Context context, int factionId) {
      if(instance == null) {
         instance = new FactionPanel(context);
      }

      instance.setRemoved(false);
      instance.setVisible(true);
      instance.enterState(factionId);
      return instance;
   }

   /**
    * Renders text into a new 222x111 ARGB_4444 bitmap and wraps it as a texture. Lines are split
    * at "|" and at 212 pixels, and line n sits on baseline 25 * (n + 1): the first four land at
    * 25, 50, 75 and 100, and a fifth at 125 falls below the bitmap. A null wrap result yields an
    * empty texture.
    */
   private Texture2D createTextBitmap(String text, Texture2D previous) {
      Bitmap bitmap = Bitmap.createBitmap(222, 111, Bitmap.Config.ARGB_4444);
      Canvas canvas = new Canvas(bitmap);
      String[] lines = Tools.wrapTextSegments(this.paint, text, "|", 212);
      if(lines != null) {
         for(int index = 0; index < lines.length; ++index) {
            canvas.drawText(lines[index], 0.0F, (float)((index + 1) * 25), this.paint);
         }
      }

      return GlDrawer.newTexture(bitmap);
   }

   /**
    * Clears every overlay and sets all page counters back to 1 before a new showing. It writes
    * through the static instance, which is this same object when called from openAt.
    */
   private void enterState(int factionId) {
      instance.createDialogOpen = false;
      instance.memberMenuOpen = false;
      instance.photoDialogOpen = false;
      instance.applyPopupOpen = false;
      instance.textsDirty = false;
      instance.selfRankOpen = false;
      // Makes the next drawSelectedCard release and null the card, notice and declaration textures
      // so they are rebuilt for the new showing.
      instance.cardDirty = true;
      instance.curPage = 1;
      instance.memberPage = 1;
      instance.applyPage = 1;
      instance.memberPageCount = 1;
      instance.memberPages = 1;
      instance.selectedRow = 0;
      this.pendingPlayId = factionId;
      // A positive id starts in state 6 and zero or a negative id in state 0; both make the next
      // draw call loadAssets.
      if(factionId > 0) {
         this.viewState = 6;
      } else {
         this.viewState = 0;
      }

   }

   /**
    * Gives a member row its rank combo box once: the box starts disabled, shows the row's current
    * post and lists the other two. A rank-0 row shows 帮众 with 帮主 and 副帮主 to pick; a rank-1 row
    * shows 副帮主 with 帮主 and 帮众. Rows of any other rank, and rows that already have a box, are left
    * alone.
    */
   void initMemberButtons(MemberRowView2 row) {
      if(row.member.rank == 0 && row.checkBox == null) {
         row.checkBox = new ComboBox(this.getContext());
         row.checkBox.setArrowIcon(this.arrowIcon);
         row.checkBox.setSize(90, 34);
         row.checkBox.setEnabled3(false);
         row.checkBox.setListItemSize(-1);
         row.checkBox.setMarginTop(8);
         row.checkBox.setText("帮众");
         row.checkBox.addItem("帮主");
         row.checkBox.addItem("副帮主");
         row.checkBox.setOpenListener(new OpenCachedDetailListener(this, row));
         row.checkBox.setSelectListener(new OfficeRoleChangeListener(this, row));
      } else if(row.member.rank == 1 && row.checkBox == null) {
         row.checkBox = new ComboBox(this.getContext());
         row.checkBox.setArrowIcon(this.arrowIcon);
         row.checkBox.setSize(90, 34);
         row.checkBox.setEnabled3(false);
         row.checkBox.setListItemSize(-1);
         row.checkBox.setText("副帮主");
         row.checkBox.addItem("帮主");
         row.checkBox.addItem("帮众");
         row.checkBox.setOpenListener(new OpenDetailListener(this, row));
         row.checkBox.setSelectListener(new ChangeMemberRoleListener(this, row));
      }

   }

   /**
    * Packet layout shared by the send methods here: a short opcode, also passed to NetManager as
    * the request id, the session key as UTF (empty when null), then the arguments. Here the only
    * argument is the search name as UTF.
    */
   void sendSearchFaction(String factionName) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1916);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeUTF(factionName);
         NetManager.sendRequest(1916, bytes.toByteArray(), new FactionCallback(this), "搜索帮派的数据 factionName = " + factionName, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Shows the next label only while page < pageCount and the previous label only while page > 1,
    * placing and drawing each at its given point. Page 1 of 1 shows neither, page 2 of 3 shows
    * both.
    */
   private void drawPagers(GL10 gl, int nextX, int nextY, int prevX, int prevY, int page, int pageCount) {
      if(page < pageCount) {
         this.pagerNext.setVisible(true);
         this.pagerNext.setPosition(nextX, nextY);
         this.pagerNext.draw(gl);
      } else {
         this.pagerNext.setVisible(false);
      }

      if(page > 1) {
         this.pagerPrev.setVisible(true);
         this.pagerPrev.setPosition(prevX, prevY);
         this.pagerPrev.draw(gl);
      } else if(this.pagerPrev != null) {
         this.pagerPrev.setVisible(false);
      }

   }

   /**
    * Null or empty text returns false without a message. Otherwise the length in UTF-16 chars is
    * checked against both bounds, showing a 提示 dialog and returning false when outside. Example:
    * with maxLength 6 and minLength 2, a 7-char name shows the 不能超过6个字 hint and returns false.
    */
   boolean checkInputLength(String label, String text, int maxLength, int minLength) {
      boolean valid = false;
      if(!CommonUtils.isNullOrEmpty(text)) {
         if(text.length() > maxLength) {
            DialogUtil.showMessage("提示", label + "不能超过" + maxLength + "个字", null);
         } else if(text.length() < minLength) {
            DialogUtil.showMessage("提示", label + "不能少于" + minLength + "个字", null);
         } else {
            valid = true;
         }
      }

      return valid;
   }

   /**
    * Returns null for a null array or one of length 1, whatever that entry's id, the same array
    * when id is absent, and otherwise a new array one shorter. The passed array is shifted in
    * place first: removing b from [a, b, c] leaves it as [a, c, c] and returns [a, c]. An empty
    * array comes back unchanged.
    */
   FarmStatus[] removeMemberEntry(FarmStatus[] entries, int id) {
      if(entries != null && entries.length != 1) {
         int index = 0;

         while(true) {
            if(index >= entries.length) {
               return entries;
            }

            if(id == entries[index].id) {
               break;
            }

            ++index;
         }

         for(; index < entries.length - 1; ++index) {
            entries[index] = entries[index + 1];
         }

         FarmStatus[] result = new FarmStatus[entries.length - 1];
         System.arraycopy(entries, 0, result, 0, entries.length - 1);
         return result;
      }

      return null;
   }

   /**
    * Always returns a new array with entry last; a null array gives a one-element array, and entry
    * itself may be null.
    */
   FarmStatus[] appendMemberEntry(FarmStatus[] entries, FarmStatus entry) {
      FarmStatus[] result;
      if(entries == null) {
         result = new FarmStatus[]{entry};
      } else {
         result = new FarmStatus[entries.length + 1];
         System.arraycopy(entries, 0, result, 0, entries.length);
         result[result.length - 1] = entry;
      }

      return result;
   }

   /**
    * Same contract as removeMemberEntry, including the in-place shift, except that an empty array
    * also yields null.
    */
   RewardInfo[] removeApplyEntry(RewardInfo[] entries, int id) {
      if(entries != null && entries.length != 1 && entries.length != 0) {
         int index = 0;

         while(true) {
            if(index >= entries.length) {
               return entries;
            }

            if(id == entries[index].id) {
               break;
            }

            ++index;
         }

         for(; index < entries.length - 1; ++index) {
            entries[index] = entries[index + 1];
         }

         RewardInfo[] result = new RewardInfo[entries.length - 1];
         System.arraycopy(entries, 0, result, 0, entries.length - 1);
         return result;
      }

      return null;
   }

   /**
    * Returns a new array with entry appended; a null array gives a one-element array.
    */
   RewardInfo[] appendApplyEntry(RewardInfo[] entries, RewardInfo entry) {
      RewardInfo[] result;
      if(entries == null) {
         result = new RewardInfo[]{entry};
      } else {
         result = new RewardInfo[entries.length + 1];
         System.arraycopy(entries, 0, result, 0, entries.length);
         result[result.length - 1] = entry;
      }

      return result;
   }

   /**
    * A null list, a negative id or fewer than two entries give null. An id not found shows the
    * 不在好友数组中 dialog and returns the list itself; otherwise the list is shifted in place over the
    * match and a copy one shorter is returned.
    */
   Partner[] removeFriend(Partner[] friendList, int friendId) {
      Partner[] result = null;
      if (friendList != null && friendId >= 0 && friendList.length > 1) {
         int removeIdx = 0;
         while (removeIdx < friendList.length) {
            if (friendList[removeIdx].getId() == friendId) {
               break;
            }
            removeIdx++;
         }

         if (removeIdx < friendList.length) {
            for (; removeIdx < friendList.length - 1; removeIdx++) {
               friendList[removeIdx] = friendList[removeIdx + 1];
            }
            result = new Partner[friendList.length - 1];
            System.arraycopy(friendList, 0, result, 0, friendList.length - 1);
         } else {
            DialogUtil.showMessage("提示", "不在好友数组中", null);
            result = friendList;
         }
      }
      return result;
   }

   /**
    * A null friend yields null even when friendList is non-null; otherwise a new array with friend
    * last, or a one-element array when the list is null.
    */
   Partner[] appendFriend(Partner[] friendList, Partner friend) {
      Partner[] result = null;
      if (friend != null) {
         if (friendList == null) {
            result = new Partner[]{friend};
         } else {
            result = new Partner[friendList.length + 1];
            System.arraycopy(friendList, 0, result, 0, friendList.length);
            result[result.length - 1] = friend;
         }
      }
      return result;
   }

   /**
    * Ceiling of totalItems over pageSize: 19 items at 9 per page give 18 / 9 = 2 plus one for the
    * remainder, 3 pages; zero items give 0. memberPage goes back to the first page.
    */
   void updatePageCount(int totalItems) {
      this.memberPages = totalItems / this.pageSize;
      if(totalItems % this.pageSize != 0) {
         ++this.memberPages;
      }

      this.memberPage = 1;
   }

   /**
    * Rebuilds memberViews from the role's own faction when source is 1 and from selectedFaction
    * for any other source, then clamps memberPage. Only the selectedFaction path sorts here;
    * callers using source 1 sort the array first because row indexes follow array order. If the
    * chosen source has no member array, memberViews keeps its previous rows.
    */
   final void loadMembers(int source, int page) {
      int index = 0;
      if(source == 1) {
         if(GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
            this.memberViews = new MemberRowView2[GameData.getInstance().roles[GameData.roleIndex].faction.members.length];

            for(; index < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++index) {
               this.memberViews[index] = new MemberRowView2(this, this.getContext(), GameData.getInstance().roles[GameData.roleIndex].faction.members[index], index);
            }
         }
      } else if(this.selectedFaction != null && this.selectedFaction.members != null) {
         Tools.shellSort(this.selectedFaction.members, 1);
         this.memberViews = new MemberRowView2[this.selectedFaction.members.length];

         for(; index < this.selectedFaction.members.length; index = (byte)(index + 1)) {
            this.memberViews[index] = new MemberRowView2(this, this.getContext(), this.selectedFaction.members[index], index);
         }
      }

      if(this.memberViews != null) {
         // Same ceiling division as updatePageCount; an empty member array gives 0 pages.
         this.memberPages = this.memberViews.length / this.pageSize;
         if(this.memberViews.length % this.pageSize != 0) {
            ++this.memberPages;
         }

         // An in-range page is kept, a page one past the end steps back one, and anything else
         // falls to 1. Example: after a removal shrinks 19 members to 18, memberPages becomes 2
         // and a requested page 3 becomes 2.
         if(page > 0 && page <= this.memberPages) {
            this.memberPage = page;
         } else if(page > 1 && page - 1 <= this.memberPages) {
            this.memberPage = page - 1;
         } else {
            this.memberPage = 1;
         }
      }

   }

   /**
    * Payload adds the player id as an int and positionNo as one byte, its low 8 bits. action is
    * stored in the callback's operation field, the only per-request value the callback receives
    * here.
    */
   final void sendAdjustPosition(int playerId, int positionNo, int action) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1907);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(playerId);
         out.writeByte(positionNo);
         FactionCallback callback = new FactionCallback(this);
         callback.operation = action;
         NetManager.sendRequest(1907, bytes.toByteArray(), callback, "发送调整职位playID=" + playerId + "===>" + "positionNo=" + positionNo, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends the new faction name as UTF after the session key; the request is also written to
    * DebugLog under logTag.
    */
   void sendCreateFaction2(String factionName) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1901);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeUTF(factionName);
         DebugLog.logCall(logTag, "sendCreateFaction(String factionName)", "发送创建帮派的请求factionName=" + factionName);
         NetManager.sendRequest(1901, bytes.toByteArray(), new FactionCallback(this), "发送创建帮派的请求factionName=" + factionName, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws the popup for one member or applicant over a rectangle covering the whole view: centred
    * bgTitle, the name, a 查看 button, an add or remove friend button and the close button at the
    * top-right corner. selectedIndex indexes applyViews in view state 3 and memberViews otherwise,
    * so it must lie within that array.
    */
   private void drawFactionCard(GL10 gl) {
      GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 2130706432, true);
      int cardX = (GlDrawer.getViewWidth() - this.bgTitle.getWidth()) / 2;
      int cardY = (GlDrawer.getViewHeight() - this.bgTitle.getHeight()) / 2;
      this.bgTitle.draw(gl, cardX, cardY, 20);
      int centerX = cardX + this.bgTitle.getWidth() / 2;
      int nameY = cardY + 26;
      if(this.viewState == 3) {
         GlDrawer.getInstance(gl).drawText5(gl, this.applyViews[this.selectedIndex].application.name, centerX, nameY, 3, this.paint);
      } else {
         GlDrawer.getInstance(gl).drawText5(gl, this.memberViews[this.selectedIndex].member.name, centerX, nameY, 3, this.paint);
      }

      // Buttons stack downward from the name: 查看 18 px below it, the friend button 6 px below 查看,
      // each centred on the card.
      int viewY = nameY + 18;
      this.btnView.setVisible(true);
      this.btnView.setPosition(centerX - this.btnView.getWidth2() / 2, viewY);
      this.btnView.draw(gl);
      // Partner.findById picks the button: no entry for that id shows 加为好友, an existing entry
      // shows 删除好友.
      Partner friend = this.viewState == 3 ? Partner.findById(this.applyViews[this.selectedIndex].application.id)
            : Partner.findById(this.memberViews[this.selectedIndex].member.id);
      int friendY = viewY + this.btnView.getHeight2() + 6;
      if(friend == null) {
         this.btnAddFriend.setVisible(true);
         this.btnAddFriend.setPosition(centerX - this.btnAddFriend.getWidth2() / 2, friendY);
         this.btnAddFriend.draw(gl);
      } else {
         this.btnRemoveFriend.setVisible(true);
         this.btnRemoveFriend.setPosition(centerX - this.btnRemoveFriend.getWidth2() / 2, friendY);
         this.btnRemoveFriend.draw(gl);
      }

      // Right-aligned with bgTitle's right edge, at the card's top.
      int closeX = this.bgTitle.getWidth() + cardX - this.btnHideClose.getWidth2();
      this.btnHideClose.setVisible(true);
      this.btnHideClose.setPosition(closeX, cardY);
      this.btnHideClose.draw(gl);
   }

   /**
    * Sorts the own faction's applicants, builds one ApplicationItemView each and sets
    * applyPageCount with a floor of 1, then clamps applyPage the way loadMembers does. Example: 10
    * applicants give 2 pages, and asking for page 3 gives 2.
    */
   void loadApplyList(int page) {
      // Without a faction none of the fields change.
      if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
         if(GameData.getInstance().roles[GameData.roleIndex].faction.applicants != null) {
            Tools.shellSort(GameData.getInstance().roles[GameData.roleIndex].faction.applicants, 1);
            this.applyViews = new ApplicationItemView[GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length];

            for(int index = 0; index < this.applyViews.length; ++index) {
               this.applyViews[index] = new ApplicationItemView(this, this.getContext(), GameData.getInstance().roles[GameData.roleIndex].faction.applicants[index], index);
            }

            this.applyPageCount = this.applyViews.length / this.pageSize;
            if(this.applyViews.length % this.pageSize != 0) {
               ++this.applyPageCount;
            }

            if(this.applyPageCount == 0) {
               this.applyPageCount = 1;
            }

            if(page > 0 && page <= this.applyPageCount) {
               this.applyPage = page;
               return;
            }

            if(page > 0 && page > 1 && page - 1 <= this.applyPageCount) {
               this.applyPage = page - 1;
               return;
            }

            this.applyPage = 1;
            return;
         }

         // No applicant array: one page and page 1, while applyViews keeps any previous rows.
         this.applyPageCount = 1;
         this.applyPage = 1;
      }

   }

   /**
    * way is sent as one byte and also stored as the callback's operation, so the same reply
    * handler learns which choice was made.
    */
   final void sendHandleApply(int playerId, int way) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1904);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(playerId);
         out.writeByte(way);
         FactionCallback callback = new FactionCallback(this);
         callback.operation = way;
         NetManager.sendRequest(1904, bytes.toByteArray(), callback, "发送申请处理playID=" + playerId + "byWay=" + way, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Static form of sendModifyDeclaration for callers that hold the panel as an argument.
    */
   static void sendModifyDeclaration(FactionPanel panel, String declaration) {
      panel.sendModifyDeclaration(declaration);
   }

   /**
    * Sends the notice as UTF under opcode 1905; a notice whose encoded form exceeds 65535 bytes is
    * not sent.
    */
   void sendModifyNotice(String notice) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1905);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeUTF(notice);
         NetManager.sendRequest(1905, bytes.toByteArray(), new FactionCallback(this), "发送修改帮派内公告innote=" + notice, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Caches the selected faction's card as one texture drawn at the fixed point (530, 71). When
    * cardDirty is set, the card, notice and declaration textures are released and nulled first, so
    * each is rebuilt on demand: the card below, the other two lazily in draw.
    */
   private void drawSelectedCard(GL10 gl) {
      if(this.cardDirty) {
         App.getInstance().getGameView().releaseTexture(this.factionCard);
         App.getInstance().getGameView().releaseTexture(this.noticeBitmap);
         App.getInstance().getGameView().releaseTexture(this.declarationBitmap);
         this.factionCard = null;
         this.noticeBitmap = null;
         this.declarationBitmap = null;
         this.cardDirty = false;
      }

      // A new card is built only when factionList has an entry at selectedIndex; otherwise nothing
      // is drawn. Example: a name 64 px wide puts the level text at x = 64 + 18 + 10 = 92.
      if(this.factionCard == null && this.factionList != null && this.selectedIndex < this.factionList.length) {
         Bitmap bitmap = Bitmap.createBitmap(253, 234, Bitmap.Config.ARGB_4444);
         Canvas canvas = new Canvas(bitmap);
         canvas.drawText(this.factionList[this.selectedIndex].name, 18, 30, this.paint);
         int levelX = Tools.measureText(this.paint, this.factionList[this.selectedIndex].name) + 18 + 10;
         canvas.drawText(this.factionList[this.selectedIndex].level + "级", levelX, 30, this.paint);
         canvas.drawText("帮主 : " + this.factionList[this.selectedIndex].leaderName, 18, 55, this.paint);
         canvas.drawText("人数 : " + this.factionList[this.selectedIndex].getMemberCount() + "/" + this.factionList[this.selectedIndex].getMaxMembers(), 18, 80, this.paint);
         // The declaration is wrapped like createTextBitmap's text but starts at baseline 140 in
         // steps of 25, below the member count at 80.
         if(this.factionList[this.selectedIndex].declaration != null && !CommonUtils.isNullOrEmpty(this.factionList[this.selectedIndex].declaration)) {
            String[] lines = Tools.wrapTextSegments(this.paint, this.factionList[this.selectedIndex].declaration, "|", 212);

            for(int index = 0; index < lines.length; ++index) {
               canvas.drawText(lines[index], 21, index * 25 + 140, this.paint);
            }
         }

         this.factionCard = GlDrawer.newTexture(bitmap);
      }

      if(this.factionCard != null) {
         this.factionCard.draw(gl, 530, 71, 20);
      }

   }

   /**
    * Null whenever no panel is open.
    */
   public static FactionPanel getInstance() {
      return instance;
   }

   /**
    * Requests one page of the faction list; the page number is sent as an int.
    */
   void sendGetFactionList(int page) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1912);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(page);
         NetManager.sendRequest(1912, bytes.toByteArray(), new FactionCallback(this), "获取帮派列表的数据 curPage = " + page, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Static form of sendModifyNotice for callers that hold the panel as an argument.
    */
   static void sendModifyNotice(FactionPanel panel, String notice) {
      panel.sendModifyNotice(notice);
   }

   /**
    * Sends the declaration as UTF under opcode 1906; one whose encoded form exceeds 65535 bytes is
    * not sent.
    */
   void sendModifyDeclaration(String declaration) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1906);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeUTF(declaration);
         NetManager.sendRequest(1906, bytes.toByteArray(), new FactionCallback(this), "发送修改帮派宣言outnote=" + declaration, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Texture group id for everything this panel loads; the negated id holds the text textures made
    * in draw, and destroyInstance releases both groups.
    */
   public static int getBitmapId() {
      return 1052;
   }

   /**
    * Requests one faction's details by id; loadAssets sends it for pendingPlayId, and the request
    * is also written to DebugLog.
    */
   void sendFactionDetail(int factionId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1913);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(factionId);
         DebugLog.logCall(logTag, "sendFactionDetailInfoData(int factionID)", "发送获取帮派的详细信息数据factionID=" + factionId);
         NetManager.sendRequest(1913, bytes.toByteArray(), new FactionCallback(this), "发送获取帮派的详细信息数据factionID=" + factionId, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Applies to join a faction; the id is sent as an int after the session key.
    */
   void sendApplyFaction(int factionId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1902);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(factionId);
         NetManager.sendRequest(1902, bytes.toByteArray(), new FactionCallback(this), "发送帮派申请factionID=" + factionId, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Static form of sendGetFactionList for callers that hold the panel as an argument.
    */
   static void requestFactionPage(FactionPanel panel, int page) {
      panel.sendGetFactionList(page);
   }

   /**
    * Frees and clears both texture groups in the game view, then drops the instance, so the next
    * open builds a new panel and loads its assets again.
    */
   public static void destroyInstance() {
      App.getInstance().getGameView().releaseTextures(getBitmapId());
      App.getInstance().getGameView().releaseTextures(-getBitmapId());
      App.getInstance().getGameView().clearGroup(getBitmapId());
      App.getInstance().getGameView().clearGroup(-getBitmapId());
      if(instance != null) {
         instance = null;
      }

   }

   /**
    * Same layout as sendApplyFaction under opcode 1903, with the faction id as an int.
    */
   void sendCancelApply(int factionId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1903);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(factionId);
         NetManager.sendRequest(1903, bytes.toByteArray(), new FactionCallback(this), "发送帮派申请factionID=" + factionId, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends a role id as an int under opcode 2202.
    */
   void sendFollowRequest(int roleId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(2202);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(roleId);
         NetManager.sendRequest(2202, bytes.toByteArray(), new FactionCallback(this), "发送关注申请roleId=" + roleId, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Called by draw on every frame while viewState is 0 or 6. Loads all textures under
    * getBitmapId(), builds widgets (their null checks keep existing ones) and, when getGravity()
    * is not 31, moves viewState to 2 for a role in a faction or 1 otherwise, which ends the repeat
    * calls. When it is 31, it only requests details for a positive pendingPlayId and leaves
    * viewState as is.
    */
   private void loadAssets() {
      this.bgMain = ResourcePool.getTexture("/ui/bpbg01.jpg", getBitmapId());
      this.bgHeader = ResourcePool.getTexture("/ui/bpbg04.png", getBitmapId());
      this.tabNormal = ResourcePool.getTexture("/ui/menu_bg76.png", getBitmapId());
      this.tabSelected = ResourcePool.getTexture("/ui/menu_bg76slt.png", getBitmapId());
      this.bgMember = ResourcePool.getTexture("/ui/bpbg05.png", getBitmapId());
      this.iconHelp1 = ResourcePool.getTexture("/ui/menu_help01.png", getBitmapId());
      this.iconHelp2 = ResourcePool.getTexture("/ui/menu_help02.png", getBitmapId());
      this.bgList = ResourcePool.getTexture("/ui/bpbg02.png", getBitmapId());
      this.btnClose = ResourcePool.getTexture("/btn/menu_close.png", getBitmapId());
      this.btnClosePressed = ResourcePool.getTexture("/btn/menu_closepress.png", getBitmapId());
      this.btnNormal1 = ResourcePool.getTexture("/btn/menu_btn01.png", getBitmapId());
      this.btnPressed1 = ResourcePool.getTexture("/btn/menu_btn01press.png", getBitmapId());
      this.btnNormal2 = ResourcePool.getTexture("/btn/menu_btn02.png", getBitmapId());
      this.btnPressed2 = ResourcePool.getTexture("/btn/menu_btn02press.png", getBitmapId());
      this.btnReturn = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getBitmapId());
      this.btnReturnPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getBitmapId());
      this.bgTitle = ResourcePool.getTexture("/ui/menu_bg46.png", getBitmapId());
      this.btnNormal1Mirrored = ResourcePool.getTexture("/btn/menu_btn01.png", getBitmapId(), true);
      this.btnPressed1Mirrored = ResourcePool.getTexture("/btn/menu_btn01press.png", getBitmapId(), true);
      this.numberSprites = ResourcePool.getTexture("/battle/num.png", getBitmapId());
      this.rankIcons = new Texture2D[12];

      for(int index = 0; index < this.rankIcons.length; ++index) {
         String suffix = "";
         // Icon names are the 1-based index zero-padded to two digits: index 0 loads
         // menu_icon_v01.png and index 11 loads menu_icon_v12.png.
         if(index + 1 > 0 && index + 1 < 10) {
            suffix = "0" + (index + 1) + ".png";
         } else if(index + 1 >= 10) {
            suffix = (index + 1) + ".png";
         }

         this.rankIcons[index] = ResourcePool.getTexture("/ui/menu_icon_v" + suffix, getBitmapId());
      }

      // num.png is 12 equal cells wide and one cell tall; drawNumber needs both sizes to cut
      // single digits.
      this.numberCellWidth = this.numberSprites.getWidth() / 12;
      this.numberCellHeight = this.numberSprites.getHeight();
      // The paint must be ready before initTabButtons, which passes it to the pager labels; draw
      // later changes its size and colour and sets them back.
      this.paint = Tools.createDefaultPaint();
      this.paint.setAntiAlias(true);
      this.paint.setTextSize(16.0F);
      this.paint.setFakeBoldText(true);
      this.paint.setColor(-1);
      this.initTabButtons();
      // In view state 6 these two widgets, when still null, are created here with other listeners;
      // the null checks in initActionButtons then keep them, so this path does not get the
      // OpenMemberListHandler or SummonClickHandler versions.
      if(this.viewState == 6) {
         if(this.tabMember == null) {
            this.tabMember = new Button2(this.getContext());
            this.tabMember.setNormalBackground(this.tabSelected);
            this.tabMember.setClickListener(new IgnoreClickHandler(this));
         }

         if(this.btnHelpOther == null) {
            this.btnHelpOther = new Button2(this.getContext());
            this.btnHelpOther.setFocusBackground(this.btnPressed1);
            this.btnHelpOther.setNormalBackground(this.btnNormal1);
            this.btnHelpOther.setClickListener(new CancelApplyHandler(this));
         }
      }

      this.bgCreate = ResourcePool.getTexture("/ui/menu_bg73.png", getBitmapId());
      this.starIcon1 = ResourcePool.getTexture("/ui/menu_rank_star01.png", getBitmapId());
      this.starIcon2 = ResourcePool.getTexture("/ui/menu_rank_star02.png", getBitmapId());
      this.starIcon3 = ResourcePool.getTexture("/ui/menu_rank_star03.png", getBitmapId());
      this.iconCoin = ResourcePool.getTexture("/ui/menu_icon_yl.png", getBitmapId());
      this.bgApply = ResourcePool.getTexture("/ui/bpbg06.png", getBitmapId());
      this.bgRank = ResourcePool.getTexture("/ui/bpbg03.png", getBitmapId());
      this.bgInput = ResourcePool.getTexture("/ui/bpbg08.png", getBitmapId());
      this.bgInputWide = ResourcePool.getTexture("/ui/bpbg09.png", getBitmapId());
      this.bgNumber = ResourcePool.getTexture("/ui/bpbg07.png", getBitmapId());
      this.bgOff = ResourcePool.getTexture("/ui/menu_bpoff.png", getBitmapId());
      this.btnRed = ResourcePool.getTexture("/btn/menu_btn04r.png", getBitmapId());
      this.btnRedPressed = ResourcePool.getTexture("/btn/menu_btn04rpress.png", getBitmapId());
      this.btnReturnSs = ResourcePool.getTexture("/btn/menu_btn_rtnss.png", getBitmapId());
      this.btnReturnSsPressed = ResourcePool.getTexture("/btn/menu_btn_rtnsspress.png", getBitmapId());
      this.btnApplySs = ResourcePool.getTexture("/btn/menu_btn_aplss.png", getBitmapId());
      this.btnApplySsPressed = ResourcePool.getTexture("/btn/menu_btn_aplsspress.png", getBitmapId());
      this.bgHint = ResourcePool.getTexture("/ui/menu_hyd02.png", getBitmapId());
      this.iconFaction = ResourcePool.getTexture("/ui/menu_icon33.png", getBitmapId());
      this.arrowIcon = ResourcePool.getTexture("/ui/login_arw.png", getBitmapId());
      this.bgPopup = ResourcePool.getTexture("/ui/bpbg11.png", getBitmapId());
      // Created once and reused across frames; updateEffects empties it without replacing it.
      if(this.effectManager == null) {
         this.effectManager = new GLViewGroup(this.getContext());
      }

      if(this.selectedMembers == null) {
         this.selectedMembers = new Vector();
      }

      // Keeps the activity whose id is 7, the last one if several match; only checked when
      // hasGuildLeader is true.
      if(GameData.getInstance().hasGuildLeader()) {
         ActivityInfo[] activities = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;

         for(int index = 0; activities != null && index < activities.length; ++index) {
            if(activities[index].id == 7) {
               this.myFaction = activities[index];
            }
         }
      }

      // Runs after the second texture batch because its widgets use bgInput, bgInputWide, btnRed,
      // iconFaction and arrowIcon, loaded just above.
      this.initActionButtons();
      if(this.getGravity() != 31) {
         if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
            // The ranking request goes out, but member rows are built from local data at once
            // without waiting for its reply.
            this.sendFactionRanking3();
            int playerId = GameData.getInstance().roles[GameData.roleIndex].roleId;

            // The role's own contribution is copied onto its entry before the list is sorted and
            // turned into rows.
            for(int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++index) {
               if(playerId == GameData.getInstance().roles[GameData.roleIndex].faction.members[index].id) {
                  GameData.getInstance().roles[GameData.roleIndex].faction.members[index].points = GameData.getInstance().roles[GameData.roleIndex].contribution;
                  break;
               }
            }

            // Sorting comes before loadMembers because loadMembers does not sort for source 1;
            // page 0 is out of range, so the clamp starts on page 1.
            Tools.shellSort(GameData.getInstance().roles[GameData.roleIndex].faction.members, 1);
            this.loadMembers(1, 0);
            this.viewState = 2;
            return;
         }

         // Without a faction, the list page curPage is requested and view state 1 shows it once
         // the data arrives.
         this.sendGetFactionList(this.curPage);
         this.viewState = 1;
      } else if(this.pendingPlayId > 0) {
         this.sendFactionDetail(this.pendingPlayId);
      }

   }

   /**
    * Turns factionList into one SlotView per non-null entry, resets the selection to the first row
    * and sets memberPageCount to the ceiling of totalMembers over pageSize with a floor of 1; 20
    * gives 3. Nothing happens while factionList is null, so draw in state 1 tries again each
    * frame.
    */
   final void buildMemberItems() {
      if(this.factionList != null) {
         this.selectedIndex = 0;
         this.memberItems = new SlotView[this.factionList.length];

         for(int index = 0; index < this.factionList.length; ++index, index = (byte)index) {
            if(this.factionList[index] != null) {
               this.memberItems[index] = new SlotView(this, this.getContext(), this.factionList[index], index);
            }
         }

         if(this.totalMembers == 0) {
            this.memberPageCount = 1;
            return;
         }

         this.memberPageCount = this.totalMembers / this.pageSize;
         if(this.totalMembers % this.pageSize != 0) {
            ++this.memberPageCount;
         }
      }

   }

   /**
    * Holds a single ImpeachRowView for the member whose rank is 2; with several such members the
    * last wins, and with none the slot stays null. The impeachment view always counts as one page.
    */
   final void buildHelpItems() {
      if(GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
         this.helpViews = new ImpeachRowView[1];

         for(int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++index) {
            if(GameData.getInstance().roles[GameData.roleIndex].faction.members[index].rank == 2) {
               this.helpViews[0] = new ImpeachRowView(this, this.getContext(), GameData.getInstance().roles[GameData.roleIndex].faction.members[index]);
            }
         }

         this.memberPage = 1;
         this.memberPages = 1;
      }

   }

   /**
    * Creates the header, overlay and pager widgets, each only while null. Their textures come from
    * the first batch in loadAssets, so this must run after those loads.
    */
   private void initTabButtons() {
      if(this.btnTopBack == null) {
         this.btnTopBack = new Button2(this.getContext());
         this.btnTopBack.setFocusBackground(this.btnReturnPressed);
         this.btnTopBack.setNormalBackground(this.btnReturn);
         this.btnTopBack.setText("");
         this.btnTopBack.setClickListener(new CloseButtonListener4(this));
      }

      if(this.helpButton1 == null) {
         this.helpButton1 = new HelpButton(this.getContext());
         this.helpButton1.setIcon(this.iconHelp1);
         this.helpButton1.setClickListener(new OpenShopListener(this));
      }

      if(this.helpButton2 == null) {
         this.helpButton2 = new HelpButton(this.getContext());
         this.helpButton2.setIcon(this.iconHelp2);
         this.helpButton2.setTouchable(false);
      }

      // Starts hidden; drawFactionCard makes it visible and draw hides it again when the member
      // card closes.
      if(this.btnHideClose == null) {
         this.btnHideClose = new Button2(this.getContext());
         this.btnHideClose.setVisible(false);
         this.btnHideClose.setFocusBackground(this.btnClosePressed);
         this.btnHideClose.setNormalBackground(this.btnClose);
         this.btnHideClose.setClickListener(new HideClickHandler(this));
      }

      // Starts hidden; only the photo dialog, once its state is 2, shows and places it.
      if(this.btnBackPopup == null) {
         this.btnBackPopup = new Button2(this.getContext());
         this.btnBackPopup.setNormalBackground(this.btnNormal1);
         this.btnBackPopup.setFocusBackground(this.btnPressed1);
         this.btnBackPopup.setText("返回");
         this.btnBackPopup.setVisible(false);
         this.btnBackPopup.setClickListener(new CloseAllClickHandler(this));
      }

      if(this.btnPhoto == null) {
         this.btnPhoto = new Button2(this.getContext());
         this.btnPhoto.setVisible(false);
         this.btnPhoto.setFocusBackground(this.btnPressed1);
         this.btnPhoto.setNormalBackground(this.btnNormal1);
         this.btnPhoto.setText("照片");
         this.btnPhoto.setClickListener(new SharePhotoClickHandler(this));
      }

      if(this.btnBackCorner == null) {
         this.btnBackCorner = new Button2(this.getContext());
         this.btnBackCorner.setNormalBackground(this.btnNormal1);
         this.btnBackCorner.setFocusBackground(this.btnPressed1);
         this.btnBackCorner.setText("返回");
         this.btnBackCorner.setVisible(false);
         this.btnBackCorner.setClickListener(new ApplyPageClickHandler(this));
      }

      if(this.btnAddFriend == null) {
         this.btnAddFriend = new Button2(this.getContext());
         this.btnAddFriend.setNormalBackground(this.btnNormal2);
         this.btnAddFriend.setFocusBackground(this.btnPressed2);
         this.btnAddFriend.setText("加为好友");
         this.btnAddFriend.setVisible(false);
         this.btnAddFriend.setClickListener(new ViewFriendClickHandler(this));
      }

      if(this.btnRemoveFriend == null) {
         this.btnRemoveFriend = new Button2(this.getContext());
         this.btnRemoveFriend.setNormalBackground(this.btnNormal2);
         this.btnRemoveFriend.setFocusBackground(this.btnPressed2);
         this.btnRemoveFriend.setText("删除好友");
         this.btnRemoveFriend.setVisible(false);
         this.btnRemoveFriend.setClickListener(new DeleteFriendClickHandler(this));
      }

      if(this.btnView == null) {
         this.btnView = new Button2(this.getContext());
         this.btnView.setNormalBackground(this.btnNormal1);
         this.btnView.setFocusBackground(this.btnPressed1);
         this.btnView.setText("查看");
         this.btnView.setVisible(false);
         this.btnView.setClickListener(new OpenPhotoClickHandler(this));
      }

      // Both pager labels start hidden; drawPagers shows each only when its direction has a page
      // to go to.
      if(this.pagerNext == null) {
         this.pagerNext = new TextLabel(this.getContext());
         this.pagerNext.setText("下一页", this.paint);
         this.pagerNext.setTextColor(-1);
         this.pagerNext.setVisible(false);
         this.pagerNext.setClickListener(new NextPageClickHandler(this));
      }

      if(this.pagerPrev == null) {
         this.pagerPrev = new TextLabel(this.getContext());
         this.pagerPrev.setText("上一页", this.paint);
         this.pagerPrev.setTextColor(-1);
         this.pagerPrev.setVisible(false);
         this.pagerPrev.setClickListener(new PrevPageClickHandler(this));
      }

   }

   /**
    * Creates the list, search, tab, quit, create-dialog and notice-popup widgets, each only while
    * null, so repeated loadAssets calls keep existing widgets and their listeners.
    */
   private void initActionButtons() {
      if(this.btnViewMembers == null) {
         this.btnViewMembers = new Button2(this.getContext());
         this.btnViewMembers.setFocusBackground(this.btnPressed1);
         this.btnViewMembers.setNormalBackground(this.btnNormal1);
         this.btnViewMembers.setText("查看");
         this.btnViewMembers.setClickListener(new ShowHelperClickHandler(this));
      }

      if(this.btnApply == null) {
         this.btnApply = new Button2(this.getContext());
         this.btnApply.setFocusBackground(this.btnPressed1);
         this.btnApply.setNormalBackground(this.btnNormal1);
         this.btnApply.setText("申请");
         this.btnApply.setClickListener(new ApplyListHandler(this));
      }

      if(this.inputFactionName == null) {
         this.inputFactionName = new GLEditText(this.getContext());
         this.inputFactionName.setBackground(this.bgInput);
         this.inputFactionName.setMarginLeft(23);
         this.inputFactionName.setMarginTop(10);
         this.inputFactionName.setHint("输入帮派");
         this.inputFactionName.setClickListener(new IdleClickHandler(this));
      }

      if(this.inputNewFactionName == null) {
         this.inputNewFactionName = new GLEditText(this.getContext());
         this.inputNewFactionName.setBackground(this.bgInputWide);
         this.inputNewFactionName.setMarginLeft(21);
         this.inputNewFactionName.setMarginTop(10);
         this.inputNewFactionName.setHint("输入帮派名(6个汉字内)");
         this.inputNewFactionName.setListener(new ChatInputHandler(this));
         this.inputNewFactionName.setClickListener(new IdleClickHandlerTwo(this));
      }

      if(this.btnSearch == null) {
         this.btnSearch = new Button2(this.getContext());
         this.btnSearch.setFocusBackground(this.btnPressed1);
         this.btnSearch.setNormalBackground(this.btnNormal1);
         this.btnSearch.setText("搜索");
         this.btnSearch.setClickListener(new SearchApplicantsHandler(this));
      }

      if(this.tabMember == null) {
         this.tabMember = new Button2(this.getContext());
         this.tabMember.setNormalBackground(this.tabSelected);
         this.tabMember.setClickListener(new OpenMemberListHandler(this));
      }

      // Starts hidden; draw shows it by the role's factionRole in the own-faction views.
      if(this.tabImpeach == null) {
         this.tabImpeach = new Button2(this.getContext());
         this.tabImpeach.setNormalBackground(this.tabNormal);
         this.tabImpeach.setVisible(false);
         this.tabImpeach.setClickListener(new OpenRecordHandler(this));
      }

      if(this.tabAudit == null) {
         this.tabAudit = new Button2(this.getContext());
         this.tabAudit.setNormalBackground(this.tabNormal);
         this.tabAudit.setClickListener(new OpenSummonHandler(this));
      }

      if(this.tabManage == null) {
         this.tabManage = new Button2(this.getContext());
         this.tabManage.setNormalBackground(this.tabNormal);
         this.tabManage.setClickListener(new OpenMemberManageHandler(this));
      }

      if(this.btnHelpOther == null) {
         this.btnHelpOther = new Button2(this.getContext());
         this.btnHelpOther.setFocusBackground(this.btnPressed1);
         this.btnHelpOther.setNormalBackground(this.btnNormal1);
         this.btnHelpOther.setText("他帮");
         this.btnHelpOther.setClickListener(new SummonClickHandler(this));
      }

      if(this.btnQuit == null) {
         this.btnQuit = new Button2(this.getContext());
         this.btnQuit.setFocusBackground(this.btnRedPressed);
         this.btnQuit.setNormalBackground(this.btnRed);
         this.btnQuit.setText("退帮");
         this.btnQuit.setClickListener(new LeaveGuildHandler(this));
      }

      // Hidden until draw shows it in view state 1 for a role with no faction.
      if(this.factionIconButton == null) {
         this.factionIconButton = new HelpButton(this.getContext());
         this.factionIconButton.setVisible(false);
         this.factionIconButton.setIcon(this.iconFaction);
         this.factionIconButton.setTouchListener(new CreateGuildTouchHandler(this));
      }

      // Both create-dialog buttons start hidden; draw shows them only while createDialogOpen and
      // hides them otherwise.
      if(this.btnCreateConfirm == null) {
         this.btnCreateConfirm = new Button2(this.getContext());
         this.btnCreateConfirm.setFocusBackground(this.btnPressed1);
         this.btnCreateConfirm.setNormalBackground(this.btnNormal1);
         this.btnCreateConfirm.setVisible(false);
         this.btnCreateConfirm.setText("确定");
         this.btnCreateConfirm.setClickListener(new GuildNameConfirmHandler(this));
      }

      if(this.btnCreateAbandon == null) {
         this.btnCreateAbandon = new Button2(this.getContext());
         this.btnCreateAbandon.setFocusBackground(this.btnRedPressed);
         this.btnCreateAbandon.setNormalBackground(this.btnRed);
         this.btnCreateAbandon.setVisible(false);
         this.btnCreateAbandon.setText("放弃");
         this.btnCreateAbandon.setClickListener(new CloseCreateGuildHandler(this));
      }

      if(this.btnCloseCreate == null) {
         this.btnCloseCreate = new Button2(this.getContext());
         this.btnCloseCreate.setVisible(false);
         this.btnCloseCreate.setFocusBackground(this.btnClosePressed);
         this.btnCloseCreate.setNormalBackground(this.btnClose);
         this.btnCloseCreate.setClickListener(new SaveNoticeHandler(this));
      }

      if(this.btnConfirmPopup == null) {
         this.btnConfirmPopup = new Button2(this.getContext());
         this.btnConfirmPopup.setNormalBackground(this.btnNormal1);
         this.btnConfirmPopup.setFocusBackground(this.btnPressed1);
         this.btnConfirmPopup.setText("确定");
         this.btnConfirmPopup.setVisible(false);
         this.btnConfirmPopup.setClickListener(new NoticeSubmitListener(this));
      }

      // These labels are drawn at the same points as the two notice inputs, and draw copies the
      // input text into them when it is non-empty.
      if(this.labelPublicNotice == null) {
         this.labelPublicNotice = new TextLabel(this.getContext());
         this.labelPublicNotice.setText("点击修改帮派公告", this.paint);
         this.labelPublicNotice.setTextColor(-1);
         this.labelPublicNotice.setClickListener(new NoOpConfirmListener(this));
      }

      if(this.labelDeclaration == null) {
         this.labelDeclaration = new TextLabel(this.getContext());
         this.labelDeclaration.setText("点击修改帮派宣言", this.paint);
         this.labelDeclaration.setTextColor(-1);
         this.labelDeclaration.setClickListener(new NoOpCancelListener(this));
      }

      if(this.inputPublicNotice == null) {
         this.inputPublicNotice = new GLEditText(this.getContext());
         this.inputPublicNotice.setHint("点击修改帮派公告");
         this.inputPublicNotice.setWidth(172);
         this.inputPublicNotice.setHeight(120);
         this.inputPublicNotice.setHidden(true);
         this.inputPublicNotice.setClickListener(new NoOpResetListener(this));
      }

      if(this.inputDeclaration == null) {
         this.inputDeclaration = new GLEditText(this.getContext());
         this.inputDeclaration.setHint("点击修改帮派公告");
         this.inputDeclaration.setWidth(172);
         this.inputDeclaration.setHeight(120);
         this.inputDeclaration.setHidden(true);
         this.inputDeclaration.setClickListener(new NoOpRefreshListener(this));
      }

      // A small field drawn over the page counter in view state 1; it takes touches only while
      // selfRankOpen is false.
      if(this.inputPageNo == null) {
         this.inputPageNo = new GLEditText(this.getContext());
         this.inputPageNo.setWidth(30);
         this.inputPageNo.setHeight(19);
         this.inputPageNo.setHidden(true);
         this.inputPageNo.setListener(new PageNumberInputListener(this));
         this.inputPageNo.setClickListener(new NoOpToggleListener(this));
      }

   }

   /**
    * Puts tabs back to the normal background before a caller marks one selected. In view state 7
    * only the member tab is reset, as views 5 and 7 draw no other tab.
    */
   final void refreshTabs() {
      this.tabMember.setNormalBackground(this.tabNormal);
      if(this.viewState != 7) {
         this.tabAudit.setNormalBackground(this.tabNormal);
         this.tabManage.setNormalBackground(this.tabNormal);
         if(this.tabImpeach != null) {
            this.tabImpeach.setNormalBackground(this.tabNormal);
         }
      }

   }

   /**
    * Carries only the opcode and session key.
    */
   final void sendCallGather() {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1917);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         NetManager.sendRequest(1917, bytes.toByteArray(), new FactionCallback(this), "发送召集请求", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends the role id as an int under opcode 2203.
    */
   final void sendRemoveFriend(int roleId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(2203);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(roleId);
         NetManager.sendRequest(2203, bytes.toByteArray(), new FactionCallback(this), "发送删除好友申请roleId=" + roleId, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Carries only the opcode and session key.
    */
   final void sendImpeachRequest() {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1928);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         NetManager.sendRequest(1928, bytes.toByteArray(), new FactionCallback(this), "发送弹劾帮主的申请", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends the player id as an int under opcode 1908.
    */
   final void sendKickMember(int playerId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1908);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(playerId);
         NetManager.sendRequest(1908, bytes.toByteArray(), new FactionCallback(this), "发送踢出帮派申请playID=" + playerId, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Carries only the opcode and session key.
    */
   final void sendQuitFaction() {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1909);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         NetManager.sendRequest(1909, bytes.toByteArray(), new FactionCallback(this), "发送退帮申请", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends the receiving player's id as an int under opcode 1910.
    */
   final void sendAbdicateRequest(int playerId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1910);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(playerId);
         NetManager.sendRequest(1910, bytes.toByteArray(), new FactionCallback(this), "发送帮主禅让的申请playID=" + playerId, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Carries only the opcode and session key.
    */
   final void sendDisbandFaction() {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1911);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         NetManager.sendRequest(1911, bytes.toByteArray(), new FactionCallback(this), "发送解散帮派的申请", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Sends a faction id as an int under opcode 1915 and writes the call to DebugLog.
    */
   final void sendOtherFactionRanking2(int factionId) {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1915);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(factionId);
         DebugLog.logCall(logTag, "sendOtherFactionRanking()", "发送获取其它帮派排名");
         NetManager.sendRequest(1915, bytes.toByteArray(), new FactionCallback(this), "发送获取其它帮派排名", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Carries only the opcode and session key, and writes the call to DebugLog; loadAssets sends it
    * on entry to the own-faction view.
    */
   final void sendFactionRanking3() {
      try {
         this.requestInFlight = true;
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeShort(1914);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         DebugLog.logCall(logTag, "sendFactionRanking()", "发送获取帮派排名");
         NetManager.sendRequest(1914, bytes.toByteArray(), new FactionCallback(this), "发送获取本帮派排名", true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Re-sorts the own faction's members and rebuilds rows at page through loadMembers' clamp;
    * skipped when no panel is open.
    */
   final void reloadFactionPage(int page) {
      if(instance != null) {
         Tools.shellSort(GameData.getInstance().roles[GameData.roleIndex].faction.members, 1);
         this.loadMembers(1, page);
      }

   }

   /**
    * Empties effectManager; in view state 4 the next draw then finds no children, sets
    * redrawPending and re-adds the combo boxes of the current page.
    */
   final void updateEffects() {
      if(this.effectManager != null) {
         this.effectManager.removeAllViews();
         this.effectManager.purgeRemoved();
      }

   }

   public void updateApplyButton(Faction faction) {
      // While the role belongs to a faction the button reads 我帮 whatever faction is selected, and
      // the parameter is not consulted.
      if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
         this.btnApply.setFocusBackground(this.btnPressed1);
         this.btnApply.setNormalBackground(this.btnNormal1);
         this.btnApply.setText("我帮");
      } else if(this.factionList != null && this.selectedIndex < this.factionList.length) {
         // With three or more applications out, the button reads 撤销 for a faction already applied
         // to and shows 申请 on the alternate textures for any other.
         if(GameData.getInstance().roles[GameData.roleIndex].applyIds != null && GameData.getInstance().roles[GameData.roleIndex].applyIds.length >= 3) {
            boolean notApplied = true;

            for(int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; ++index) {
               if(faction.factionId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
                  this.btnApply.setFocusBackground(this.btnPressed1);
                  this.btnApply.setNormalBackground(this.btnNormal1);
                  this.btnApply.setText("撤销");
                  notApplied = false;
               }
            }

            if(notApplied) {
               this.btnApply.setFocusBackground(this.btnPressed1Mirrored);
               this.btnApply.setNormalBackground(this.btnNormal1Mirrored);
               this.btnApply.setText("申请");
            }
            return;
         }

         // With fewer than three out, an applied faction shows 撤销; any other shows 申请, on the
         // alternate textures only when its member count equals its maximum. Example: 30 of 30
         // members gives the alternate textures.
         if(GameData.getInstance().roles[GameData.roleIndex].applyIds != null && GameData.getInstance().roles[GameData.roleIndex].applyIds.length < 3) {
            boolean notApplied = true;

            for(int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; ++index) {
               if(faction.factionId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
                  this.btnApply.setFocusBackground(this.btnPressed1);
                  this.btnApply.setNormalBackground(this.btnNormal1);
                  this.btnApply.setText("撤销");
                  notApplied = false;
               }
            }

            if(notApplied) {
               if(faction.getMemberCount() == faction.getMaxMembers()) {
                  this.btnApply.setFocusBackground(this.btnPressed1Mirrored);
                  this.btnApply.setNormalBackground(this.btnNormal1Mirrored);
               } else {
                  this.btnApply.setFocusBackground(this.btnPressed1);
                  this.btnApply.setNormalBackground(this.btnNormal1);
               }

               this.btnApply.setText("申请");
            }
            return;
         }

         // applyIds is null, so no application is pending: plain 申请.
         this.btnApply.setFocusBackground(this.btnPressed1);
         this.btnApply.setNormalBackground(this.btnNormal1);
         this.btnApply.setText("申请");
      }

   }

   @Override
   public void draw(GL10 gl) {
      if(this.isShown()) {
         // loadAssets moves viewState out of 0 and 6 in most cases, so this load normally runs on
         // the first frame only.
         if(this.viewState == 0 || this.viewState == 6) {
            this.loadAssets();
         }

         // The background is centred in the view, and every other position here is measured from
         // its corner or from widgets placed before it.
         int bgX = (GlDrawer.getViewWidth() - this.bgMain.getWidth()) / 2;
         int bgY = (GlDrawer.getViewHeight() - this.bgMain.getHeight()) / 2;
         this.bgMain.draw(gl, bgX, bgY, 20);
         int backX = this.bgMain.getWidth() + bgX - this.btnTopBack.getWidth2() - 8;
         int backY = bgY + 13;
         this.btnTopBack.setPosition(backX, backY);
         this.btnTopBack.draw(gl);
         int helpX = backX - 150;
         int helpY = backY + this.btnTopBack.getHeight2() / 2 - this.helpButton1.getHeight2() / 2;
         // helpButton2 is drawn first at the same point, so helpButton1 appears on top;
         // helpButton2 does not take touches.
         this.helpButton2.setPosition(helpX, helpY);
         this.helpButton2.draw(gl);
         this.helpButton1.setPosition(helpX, helpY);
         this.helpButton1.draw(gl);
         int left = bgX + 27;
         int top = bgY + 27;
         // View state 1: column header, faction rows, the selected faction's card and the search,
         // page and create controls.
         if(this.viewState == 1) {
            this.bgHeader.draw(gl, left, top, 20);
            int headerY = top + this.bgHeader.getHeight() / 2;
            this.paint.setColor(-1);
            GlDrawer.getInstance(gl).drawText5(gl, "排名", left + 17, headerY, 6, this.paint);
            GlDrawer.getInstance(gl).drawText5(gl, "帮派", left + 94, headerY, 6, this.paint);
            GlDrawer.getInstance(gl).drawText5(gl, "帮主", left + 196, headerY, 6, this.paint);
            GlDrawer.getInstance(gl).drawText5(gl, "等级", left + 258, headerY, 6, this.paint);
            GlDrawer.getInstance(gl).drawText5(gl, "人数", left + 328, headerY, 6, this.paint);
            if(GameData.getInstance().roles[GameData.roleIndex].faction == null) {
               if(GameData.getInstance().roles[GameData.roleIndex].applyIds != null) {
                  // Shows how many of the three applications remain: with one pending application
                  // it reads 可申请数2/3.
                  GlDrawer.getInstance(gl).drawText5(gl, "可申请数" + (3 - GameData.getInstance().roles[GameData.roleIndex].applyIds.length) + "/3", left + 383, headerY, 6, this.paint);
               } else {
                  GlDrawer.getInstance(gl).drawText5(gl, "可申请数3/3", left + 383, headerY, 6, this.paint);
               }
            }

            // While no rows exist yet this frame only tries to build them; they are first drawn on
            // the next frame.
            if(this.memberItems == null) {
               this.buildMemberItems();
            } else if(this.memberItems != null) {
               for(int index = 0; index < this.memberItems.length; ++index) {
                  if(this.memberItems[index] != null) {
                     this.memberItems[index].draw(gl);
                  }
               }
            }

            int listX = this.bgHeader.getWidth() + left + 25;
            int listY = this.btnTopBack.getY() + this.btnTopBack.getHeight2() + 11;
            this.bgList.draw(gl, listX, listY, 20);
            // Only a role without a faction sees the create hint and the icon button that opens
            // the create dialog.
            if(GameData.getInstance().roles[GameData.roleIndex].faction == null) {
               int hintY = this.bgList.getHeight() + listY + 18;
               this.bgHint.draw(gl, listX + 10, hintY, 20);
               int iconY = this.bgHint.getHeight() / 2 + hintY - this.factionIconButton.getHeight2() / 2;
               int iconX = this.bgList.getWidth() + listX - this.factionIconButton.getWidth2();
               this.factionIconButton.setVisible(true);
               this.factionIconButton.setPosition(iconX, iconY);
               this.factionIconButton.draw(gl);
               int textX = listX + 36;
               int textY = hintY + 8;
               this.paint.setColor(-1);
               GlDrawer.getInstance(gl).drawText5(gl, "没有想加入的帮派？", textX, textY, 20, this.paint);
               this.iconCoin.draw(gl, textX, textY + 22, 20);
               GlDrawer.getInstance(gl).drawText5(gl, " 10万 自立门户！", textX + this.iconCoin.getWidth(), textY + 22, 20, this.paint);
            } else {
               this.factionIconButton.setVisible(false);
            }

            int applyX = this.bgList.getWidth() / 2 + listX - this.btnApply.getWidth2() - 8;
            int applyY = this.bgList.getHeight() + listY - this.btnApply.getHeight2() - 14;
            // The apply button's text and textures are recomputed every frame for the selected
            // faction.
            if(this.factionList != null && this.selectedIndex < this.factionList.length) {
               this.updateApplyButton(this.factionList[this.selectedIndex]);
            }

            this.btnApply.setPosition(applyX, applyY);
            this.btnApply.draw(gl);
            int viewX = applyX + this.btnApply.getWidth2() + 20;
            this.btnViewMembers.setPosition(viewX, applyY);
            this.btnViewMembers.draw(gl);
            int inputY = this.bgMain.getHeight() + bgX - this.bgInput.getHeight() - 20;
            this.bgInput.draw(gl, left, inputY, 20);
            this.inputFactionName.setPosition(left, inputY);
            this.inputFactionName.draw(gl);
            int searchX = this.bgInput.getWidth() + left + 10;
            this.btnSearch.setPosition(searchX, inputY - 4);
            this.btnSearch.draw(gl);
            int pageX = this.btnSearch.getX() + this.btnSearch.getWidth2() + 24;
            this.bgNumber.draw(gl, pageX, inputY + 3, 20);
            this.paint.setColor(-1);
            // Shows curPage over memberPageCount, with inputPageNo drawn over the same counter.
            GlDrawer.getInstance(gl).drawText5(gl, this.curPage + "/" + this.memberPageCount, this.bgNumber.getWidth() / 2 + pageX - 25, this.bgNumber.getHeight() / 2 + inputY + 3, 6, this.paint);
            this.inputPageNo.setPosition(this.bgNumber.getWidth() / 2 + pageX - 18, inputY + 3);
            this.inputPageNo.draw(gl);
            this.drawPagers(gl, this.bgNumber.getWidth() + pageX - 70, inputY + 8, this.btnSearch.getX() + this.btnSearch.getWidth2() * 3 / 2 - 15, inputY + 8, this.curPage, this.memberPageCount);
            this.drawSelectedCard(gl);
            // Selects what goes in the rank slot: selfContribution while selfRankOpen, otherwise
            // the selected row's rank. Example: page 2 with selectedIndex 3 gives (2 - 1) * 9 + 3
            // + 1 = 13.
            if(this.selfRankOpen) {
               GlDrawer.getInstance(gl).drawNumber(gl, this.selfContribution, 735, 120, this.numberSprites, this.numberCellWidth, this.numberCellHeight, 0, Tools.countDigits(this.selfContribution), 17);
               this.btnBackCorner.setPosition(410, 100);
               this.btnBackCorner.draw(gl);
            } else {
               if(this.btnBackCorner != null) {
                  this.btnBackCorner.setVisible(false);
               }

               if(this.memberItems != null) {
                  int rankNo = (this.curPage - 1) * this.pageSize + this.selectedIndex + 1;
                  GlDrawer.getInstance(gl).drawNumber(gl, rankNo, 735, 120, this.numberSprites, this.numberCellWidth, this.numberCellHeight, 0, Tools.countDigits(rankNo), 17);
               }
            }

            // The create dialog is drawn last so it sits over the list; its buttons are hidden
            // whenever the flag is off.
            if(this.createDialogOpen) {
               GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 2130706432, true);
               int dialogX = (GlDrawer.getViewWidth() - this.bgCreate.getWidth()) / 2;
               int dialogY = (GlDrawer.getViewHeight() - this.bgCreate.getHeight()) / 2;
               this.bgCreate.draw(gl, dialogX, dialogY, 20);
               this.paint.setColor(-2908359);
               GlDrawer.getInstance(gl).drawText5(gl, "创建帮派", dialogX + this.bgCreate.getWidth() / 2, dialogY + 8, 17, this.paint);
               int nameX = this.bgCreate.getWidth() / 2 + dialogX - this.inputNewFactionName.getWidth2() / 2;
               this.bgInputWide.draw(gl, dialogX + 70, dialogY + 74, 20);
               this.inputNewFactionName.setPosition(nameX, dialogY + 74);
               this.inputNewFactionName.draw(gl);
               int costY = this.inputNewFactionName.getY() + this.inputNewFactionName.getHeight2() + 20;
               this.paint.setColor(-1);
               int costX = dialogX + 86;
               GlDrawer.getInstance(gl).drawText5(gl, "创建帮派需要", costX, costY, 20, this.paint);
               // The coin icon starts after the measured width of the prefix text plus its
               // trailing space, and the amount text after the icon.
               int prefixWidth = Tools.measureText(this.paint, "创建帮派需要 ");
               this.iconCoin.draw(gl, costX + prefixWidth, costY, 20);
               GlDrawer.getInstance(gl).drawText5(gl, " 10万", this.iconCoin.getWidth() + (prefixWidth + costX), costY, 20, this.paint);
               int buttonY = this.bgCreate.getHeight() + dialogY - this.btnCreateConfirm.getHeight2() - 20;
               this.btnCreateConfirm.setPosition(dialogX + 40, buttonY);
               this.btnCreateConfirm.setVisible(true);
               this.btnCreateConfirm.draw(gl);
               int abandonX = this.bgCreate.getWidth() + dialogX - this.btnCreateAbandon.getWidth2() - 40;
               this.btnCreateAbandon.setPosition(abandonX, buttonY);
               this.btnCreateAbandon.setVisible(true);
               this.btnCreateAbandon.draw(gl);
            } else {
               this.btnCreateConfirm.setVisible(false);
               this.btnCreateAbandon.setVisible(false);
            }
         } else if(this.viewState != 2 && this.viewState != 4 && this.viewState != 3 && this.viewState != 8) {
            if(this.viewState == 5 || this.viewState == 7) {
               // Views 5 and 7 show only the member tab, so refreshTabs is followed at once by
               // marking that tab selected.
               this.refreshTabs();
               this.tabMember.setNormalBackground(this.tabSelected);
               this.tabMember.setPosition(left, top - 16);
               this.tabMember.draw(gl);
               this.paint.setTextSize(20.0F);
               GlDrawer.getInstance(gl).drawText5(gl, "成员", this.tabMember.getX() + this.tabMember.getWidth2() / 2, this.tabMember.getY() + this.tabMember.getHeight2() / 2, 3, this.paint);
               this.paint.setTextSize(16.0F);
               this.drawMemberHeader(gl, left);
               if(this.memberViews != null) {
                  // Draws only the current page's slice of memberViews, from (memberPage - 1) *
                  // pageSize up to computeOffset's end.
                  int end = this.computeOffset(this.memberViews.length, this.memberPages, this.memberPage);

                  for(int index = (this.memberPage - 1) * this.pageSize; index < end; ++index) {
                     if(this.memberViews[index] != null) {
                        this.memberViews[index].draw(gl);
                     }
                  }
               }

               int listX = this.bgHeader.getWidth() + left + 25;
               int listY = this.btnTopBack.getY() + this.btnTopBack.getHeight2() + 11;
               this.bgList.draw(gl, listX, listY, 20);
               if(this.selectedFaction != null) {
                  int infoX = this.bgMember.getWidth() + left + 41;
                  int infoY = bgY + 87;
                  GlDrawer.getInstance(gl).drawText5(gl, this.selectedFaction.name, infoX, infoY, 20, this.paint);
                  int levelX = Tools.measureText(this.paint, this.selectedFaction.name) + infoX + 10;
                  GlDrawer.getInstance(gl).drawText5(gl, this.selectedFaction.level + "级", levelX, infoY, 20, this.paint);
                  int leaderY = infoY + 25;
                  GlDrawer.getInstance(gl).drawText5(gl, "帮主 : " + this.selectedFaction.leaderName, infoX, leaderY, 20, this.paint);
                  int rankX = this.bgList.getWidth() + listX - 56;
                  // View 5 shows the selected list rank, frozen through rankSyncPending; view 7
                  // shows selfContribution.
                  if(this.viewState == 5) {
                     if(this.selfRankOpen) {
                        GlDrawer.getInstance(gl).drawNumber(gl, this.selfContribution, rankX, leaderY + 8, this.numberSprites, this.numberCellWidth, this.numberCellHeight, 0, Tools.countDigits(this.selfContribution), 17);
                     } else {
                        if(this.rankSyncPending) {
                           this.selectedRankNo = (this.curPage - 1) * this.pageSize + this.selectedIndex + 1;
                           this.rankSyncPending = false;
                        }

                        GlDrawer.getInstance(gl).drawNumber(gl, this.selectedRankNo, rankX, leaderY + 8, this.numberSprites, this.numberCellWidth, this.numberCellHeight, 0, Tools.countDigits(this.selectedRankNo), 17);
                     }
                  } else if(this.viewState == 7) {
                     GlDrawer.getInstance(gl).drawNumber(gl, this.selfContribution, rankX, leaderY + 8, this.numberSprites, this.numberCellWidth, this.numberCellHeight, 0, Tools.countDigits(this.selfContribution), 17);
                  }

                  int countY = leaderY + 25;
                  GlDrawer.getInstance(gl).drawText5(gl, "人数 : " + this.selectedFaction.getMemberCount() + "/" + this.selectedFaction.getMaxMembers(), infoX, countY, 20, this.paint);
                  // Built once from the declaration and kept until drawSelectedCard releases it
                  // for cardDirty or recycle frees it.
                  if(this.declarationBitmap == null && this.selectedFaction.declaration != null) {
                     this.declarationBitmap = this.createTextBitmap(this.selectedFaction.declaration, this.declarationBitmap);
                  }

                  int declarationY = countY + 49;
                  if(this.declarationBitmap != null) {
                     this.declarationBitmap.draw(gl, infoX + 3, declarationY, 20);
                  }
               }

               int buttonX = this.btnHelpOther.getWidth2() / 2 + listX + 19;
               int buttonY = this.bgList.getHeight() + listY - this.btnHelpOther.getHeight2() - 14;
               // In view 7 btnHelpOther becomes the apply or cancel button for pendingPlayId;
               // drawApplyButton skips it while selectedFaction is null.
               if(this.viewState == 7) {
                  this.drawApplyButton(gl, this.pendingPlayId, buttonX, buttonY);
               } else {
                  this.btnHelpOther.setPosition(buttonX, buttonY);
                  this.btnHelpOther.draw(gl);
               }

               int pagerY = this.bgMain.getHeight() + bgX - this.bgHeader.getHeight() - 14;
               this.bgHeader.draw(gl, left, pagerY, 20);
               int pageTextX = this.bgHeader.getWidth() / 2 + left + 3;
               this.drawPagers(gl, 305, pagerY + 6, 191, pagerY + 6, this.memberPage, this.memberPages);
               this.paint.setColor(-1);
               GlDrawer.getInstance(gl).drawText5(gl, this.memberPage + "/" + this.memberPages, pageTextX - 3, pagerY + 6, 20, this.paint);
               // With the card closed, its four buttons are hidden so they are not drawn.
               if(this.memberMenuOpen) {
                  this.drawFactionCard(gl);
               } else {
                  this.btnHideClose.setVisible(false);
                  this.btnView.setVisible(false);
                  this.btnAddFriend.setVisible(false);
                  this.btnRemoveFriend.setVisible(false);
               }

               // The photo dialog covers the whole view; its back and photo buttons appear only
               // once the dialog's state is 2.
               if(this.photoDialogOpen) {
                  GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 2130706432, true);
                  if(this.btnBackPopup != null && this.photoDialog != null) {
                     this.photoDialog.setPosition((GlDrawer.getViewWidth() - this.photoDialog.getWidth2()) / 2, (GlDrawer.getViewHeight() - this.photoDialog.getHeight2()) / 2);
                     this.photoDialog.draw(gl);
                     if(this.photoDialog.state == 2) {
                        // One-shot texture choice after photos load: the normal textures when the
                        // dialog has photo file names, the alternate ones otherwise; photoLoaded
                        // is then cleared so this runs once per load.
                        if(this.photoLoaded) {
                           if(this.photoDialog != null && this.photoDialog.getPhotoFileNames() != null && this.photoDialog.getPhotoFileNames().length > 0) {
                              this.btnPhoto.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2));
                              this.btnPhoto.setFocusBackground(ResourcePool.getTexture("/btn/menu_btn01press.png", 2));
                           } else {
                              this.btnPhoto.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2, true));
                              this.btnPhoto.setFocusBackground(ResourcePool.getTexture("/btn/menu_btn01press.png", 2, true));
                           }

                           this.photoLoaded = false;
                        }

                        int photoButtonY = this.photoDialog.getY() + this.photoDialog.getHeight2() - this.btnBackPopup.getHeight2() - 10;
                        this.btnBackPopup.setVisible(true);
                        // The back button sits right of the dialog's centre line and the photo
                        // button one and a half button widths left of it, both 10 px above the
                        // bottom.
                        this.btnBackPopup.setPosition(this.photoDialog.getX() + this.photoDialog.getWidth2() / 2 + this.btnBackPopup.getWidth2() / 2, photoButtonY);
                        this.btnBackPopup.draw(gl);
                        this.btnPhoto.setVisible(true);
                        this.btnPhoto.setPosition(this.photoDialog.getX() + this.photoDialog.getWidth2() / 2 - this.btnBackPopup.getWidth2() / 2 * 3, photoButtonY);
                        this.btnPhoto.draw(gl);
                     }

                     if(SocialPhotoScreen.getInstance() != null && overlayShown) {
                        SocialPhotoScreen.getInstance().draw(gl);
                     }
                  }
               } else {
                  this.btnBackPopup.setVisible(false);
                  this.btnPhoto.setVisible(false);
               }
            }
         } else {
            // Own-faction views 2, 3, 4 and 8: tabs, member or applicant rows, the faction summary
            // and the action buttons.
            int tabY = top - 16;
            this.tabMember.setPosition(left, tabY);
            this.tabMember.draw(gl);
            this.paint.setTextSize(20.0F);
            GlDrawer.getInstance(gl).drawText5(gl, "成员", this.tabMember.getX() + this.tabMember.getWidth2() / 2, this.tabMember.getY() + this.tabMember.getHeight2() / 2, 3, this.paint);
            // factionRole above 0 shows the 审核 and 管理 tabs, and factionRole 1 adds 弹劾 after them;
            // factionRole 0 or below shows only 弹劾 next to 成员.
            if(GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
               int auditX = this.tabMember.getWidth2() + left + 6;
               this.tabAudit.setPosition(auditX, tabY);
               this.tabAudit.setVisible(true);
               this.tabAudit.draw(gl);
               GlDrawer.getInstance(gl).drawText5(gl, "审核", this.tabAudit.getX() + this.tabAudit.getWidth2() / 2, this.tabAudit.getY() + this.tabAudit.getHeight2() / 2, 3, this.paint);
               int manageX = this.tabMember.getWidth2() + auditX + 6;
               this.tabManage.setPosition(manageX, tabY);
               this.tabManage.setVisible(true);
               this.tabManage.draw(gl);
               GlDrawer.getInstance(gl).drawText5(gl, "管理", this.tabManage.getX() + this.tabManage.getWidth2() / 2, this.tabManage.getY() + this.tabManage.getHeight2() / 2, 3, this.paint);
               this.tabImpeach.setVisible(false);
               if(GameData.getInstance().roles[GameData.roleIndex].factionRole == 1) {
                  int impeachX = this.tabImpeach.getWidth2() + manageX + 6;
                  this.tabImpeach.setPosition(impeachX, tabY);
                  this.tabImpeach.setVisible(true);
                  this.tabImpeach.draw(gl);
                  GlDrawer.getInstance(gl).drawText5(gl, "弹劾", this.tabImpeach.getX() + this.tabImpeach.getWidth2() / 2, this.tabImpeach.getY() + this.tabImpeach.getHeight2() / 2, 3, this.paint);
               }
            } else {
               int impeachX = this.tabImpeach.getWidth2() + left + 6;
               this.tabImpeach.setPosition(impeachX, tabY);
               this.tabImpeach.setVisible(true);
               this.tabImpeach.draw(gl);
               GlDrawer.getInstance(gl).drawText5(gl, "弹劾", this.tabImpeach.getX() + this.tabImpeach.getWidth2() / 2, this.tabImpeach.getY() + this.tabImpeach.getHeight2() / 2, 3, this.paint);
               this.tabAudit.setVisible(false);
               this.tabManage.setVisible(false);
            }

            this.paint.setTextSize(16.0F);
            int pagerY = this.bgMain.getHeight() + bgX - this.bgHeader.getHeight() - 14;
            this.bgHeader.draw(gl, left, pagerY, 20);
            // View 3 lists applicants with its own header and pages through applyViews instead of
            // memberViews.
            if(this.viewState == 3) {
               int headerY = this.tabMember.getY() + this.tabMember.getHeight2() + 5;
               this.bgHeader.draw(gl, left, headerY, 20);
               int headerTextY = headerY + this.bgHeader.getHeight() / 2;
               GlDrawer.getInstance(gl).drawText5(gl, "申请人", left + 55, headerTextY, 6, this.paint);
               GlDrawer.getInstance(gl).drawText5(gl, "等级", left + 127, headerTextY, 6, this.paint);
               GlDrawer.getInstance(gl).drawText5(gl, "竞技排名", left + 185, headerTextY, 6, this.paint);
               GlDrawer.getInstance(gl).drawText5(gl, "申请时间", left + 270, headerTextY, 6, this.paint);
               GlDrawer.getInstance(gl).drawText5(gl, "操作", left + 400, headerTextY, 6, this.paint);
               if(this.applyViews != null && this.applyViews.length > 0) {
                  int end = this.computeOffset(this.applyViews.length, this.applyPageCount, this.applyPage);

                  for(int index = (this.applyPage - 1) * this.pageSize; index < end; ++index) {
                     this.applyViews[index].draw(gl);
                  }
               }
            } else {
               this.drawMemberHeader(gl, left);
               // View 8 draws the impeachment row instead of member rows.
               if(this.viewState == 8) {
                  for(int index = 0; this.helpViews != null && index < this.helpViews.length; ++index) {
                     this.helpViews[index].draw(gl);
                  }
               } else {
                  int end = this.computeOffset(this.memberViews.length, this.memberPages, this.memberPage);

                  for(int index = (this.memberPage - 1) * this.pageSize; this.memberViews != null && index < end; ++index) {
                     this.memberViews[index].draw(gl);
                  }
               }
            }

            // Only view 4 with factionRole 2 shows the rank combo boxes held by effectManager.
            if(this.viewState == 4 && GameData.getInstance().roles[GameData.roleIndex].factionRole == 2) {
               if(this.effectManager != null && this.effectManager.getChildCount() > 0) {
                  this.effectManager.purgeRemoved();
                  this.effectManager.draw(gl);
               }

               // An empty effectManager, after a page change or updateEffects, triggers a refill
               // in this same frame.
               if(this.effectManager != null && this.effectManager.getChildCount() == 0) {
                  this.redrawPending = true;
               }

               if(this.redrawPending) {
                  int end = this.computeOffset(this.memberViews.length, this.memberPages, this.memberPage);

                  for(int index = (this.memberPage - 1) * this.pageSize; this.memberViews != null && index < end; ++index) {
                     // Only rows that already have a box from initMemberButtons are added;
                     // selectedMembers gains each box once.
                     if(this.effectManager != null && this.memberViews[index].checkBox != null) {
                        this.memberViews[index].checkBox.setRemoved(false);
                        this.effectManager.addView(this.memberViews[index].checkBox);
                        if(!this.selectedMembers.contains(this.memberViews[index].checkBox)) {
                           this.selectedMembers.add(this.memberViews[index].checkBox);
                        }
                     }
                  }

                  this.redrawPending = false;
               }
            }

            int rankX = this.bgHeader.getWidth() + left + 25;
            int rankY = this.btnTopBack.getY() + this.btnTopBack.getHeight2() + 11;
            this.bgRank.draw(gl, rankX, rankY, 20);
            int infoX = this.bgMember.getWidth() + left + 43;
            int infoY = bgY + 129;
            if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
               GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(GameData.getInstance().roles[GameData.roleIndex].contribution), rankX + 104, rankY + 10, 17, this.paint);
               GlDrawer.getInstance(gl).drawText5(gl, GameData.getInstance().roles[GameData.roleIndex].faction.name, infoX, infoY, 20, this.paint);
               int levelX = Tools.measureText(this.paint, GameData.getInstance().roles[GameData.roleIndex].faction.name) + infoX + 10;
               GlDrawer.getInstance(gl).drawText5(gl, GameData.getInstance().roles[GameData.roleIndex].faction.level + "级", levelX, infoY, 20, this.paint);
               int leaderY = infoY + 25;
               GlDrawer.getInstance(gl).drawText5(gl, "帮主 : " + GameData.getInstance().roles[GameData.roleIndex].faction.leaderName, infoX, leaderY, 20, this.paint);
               int numberX = this.bgRank.getWidth() + rankX - 53;
               // factionLevel is drawn with the digit sprites, right-aligned near the rank panel's
               // edge.
               GlDrawer.getInstance(gl).drawNumber(gl, this.factionLevel, numberX, leaderY + 5, this.numberSprites, this.numberCellWidth, this.numberCellHeight, 0, Tools.countDigits(this.factionLevel), 17);
               int countY = leaderY + 25;
               GlDrawer.getInstance(gl).drawText5(gl, "人数 : " + GameData.getInstance().roles[GameData.roleIndex].faction.getMemberCount() + "/" + GameData.getInstance().roles[GameData.roleIndex].faction.getMaxMembers(), infoX, countY, 20, this.paint);
               int expY = countY + 25;
               int level = GameData.getInstance().roles[GameData.roleIndex].faction.level;
               // Shows faction experience over the amount Faction.getLvUpExp gives for the current
               // level.
               GlDrawer.getInstance(gl).drawText5(gl, "帮派经验 : " + GameData.getInstance().roles[GameData.roleIndex].faction.exp + "/" + Faction.getLvUpExp(level), infoX, expY, 20, this.paint);
               if(this.viewState == 4) {
                  // The edit link is created once; the shared paint is switched to underlined 20
                  // px coloured text for its two textures and then set back to white 16 px without
                  // underline for all later text.
                  if(this.noticeEditButton == null) {
                     this.paint.setUnderlineText(true);
                     this.paint.setTextSize(20.0F);
                     this.paint.setColor(-15162903);
                     this.editText = GlDrawer.createText("更改公告及宣言", this.paint, -getBitmapId());
                     this.paint.setColor(-3795681);
                     this.editTextPressed = GlDrawer.createText("更改公告及宣言", this.paint, -getBitmapId());
                     this.paint.setColor(-1);
                     this.paint.setTextSize(16.0F);
                     this.paint.setUnderlineText(false);
                     this.noticeEditButton = CommonUtils.createLabel(this.getContext(), this.noticeEditButton, "", this.editText, this.editTextPressed);
                     this.noticeEditButton.setClickListener(new EditFlagHandler(this));
                  }

                  this.noticeEditButton.setPosition(infoX + 38, expY + 95);
                  this.noticeEditButton.draw(gl);
               } else {
                  // Other own-faction views show the notice as a cached texture built once from
                  // the faction's notice.
                  if(this.noticeBitmap == null) {
                     this.noticeBitmap = this.createTextBitmap(GameData.getInstance().roles[GameData.roleIndex].faction.notice, this.noticeBitmap);
                  }

                  int noticeY = expY + 55;
                  if(this.noticeBitmap != null) {
                     this.noticeBitmap.draw(gl, infoX, noticeY, 20);
                  }
               }
            }

            int buttonX = rankX + 16;
            int buttonY = this.bgRank.getHeight() + rankY - this.btnHelpOther.getHeight2() - 22;
            // In view 3 an officer's btnHelpOther reads 召集; everywhere else it reads 他帮.
            if(this.viewState == 3 && GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
               this.btnHelpOther.setText("召集");
            } else {
               this.btnHelpOther.setText("他帮");
            }

            this.btnHelpOther.setPosition(buttonX, buttonY);
            this.btnHelpOther.draw(gl);
            int quitX = buttonX + this.btnHelpOther.getWidth2() + 21;
            if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
               // A role with factionRole 2 who is the only member gets 解散; others get 退帮. Without
               // a faction the text is left as it was.
               if(GameData.getInstance().roles[GameData.roleIndex].factionRole == 2 && GameData.getInstance().roles[GameData.roleIndex].faction.members.length == 1) {
                  this.btnQuit.setText("解散");
               } else {
                  this.btnQuit.setText("退帮");
               }
            }

            this.btnQuit.setPosition(quitX, buttonY);
            this.btnQuit.draw(gl);
            int pageTextX = this.bgHeader.getWidth() / 2 + left + 3;
            // The pager follows applyPage in view 3 and memberPage elsewhere.
            if(this.viewState == 3) {
               this.drawPagers(gl, 305, pagerY + 6, 191, pagerY + 6, this.applyPage, this.applyPageCount);
               this.paint.setColor(-1);
               GlDrawer.getInstance(gl).drawText5(gl, this.applyPage + "/" + this.applyPageCount, pageTextX - 3, pagerY + 6, 20, this.paint);
            } else {
               this.drawPagers(gl, 305, pagerY + 6, 191, pagerY + 6, this.memberPage, this.memberPages);
               this.paint.setColor(-1);
               GlDrawer.getInstance(gl).drawText5(gl, this.memberPage + "/" + this.memberPages, pageTextX - 3, pagerY + 6, 20, this.paint);
            }

            this.paint.setColor(-1);
            if(this.applyPopupOpen) {
               // The faction's notice and declaration are copied into the inputs once per opening
               // of the popup, and only when non-empty.
               if(this.textsDirty) {
                  if(!CommonUtils.isNullOrEmpty(GameData.getInstance().roles[GameData.roleIndex].faction.notice)) {
                     this.inputPublicNotice.setText(GameData.getInstance().roles[GameData.roleIndex].faction.notice);
                  }

                  if(!CommonUtils.isNullOrEmpty(GameData.getInstance().roles[GameData.roleIndex].faction.declaration)) {
                     this.inputDeclaration.setText(GameData.getInstance().roles[GameData.roleIndex].faction.declaration);
                  }

                  this.textsDirty = false;
               }

               GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 2130706432, true);
               int popupX = (GlDrawer.getViewWidth() - this.bgPopup.getWidth()) / 2;
               int popupY = (GlDrawer.getViewHeight() - this.bgPopup.getHeight()) / 2;
               this.bgPopup.draw(gl, popupX, popupY, 20);
               // The close button is placed using btnHideClose's width, at the popup's top-right.
               int closeX = this.bgPopup.getWidth() + popupX - this.btnHideClose.getWidth2();
               this.btnCloseCreate.setVisible(true);
               this.btnCloseCreate.setPosition(closeX, popupY);
               this.btnCloseCreate.draw(gl);
               // Each label mirrors its input's text once it is non-empty and is drawn over the
               // input at the same point.
               if(!CommonUtils.isNullOrEmpty(this.inputPublicNotice.getText())) {
                  this.labelPublicNotice.setText(this.inputPublicNotice.getText(), this.paint);
               }

               this.inputPublicNotice.setPosition(447, 165);
               this.inputPublicNotice.draw(gl);
               this.labelPublicNotice.setPosition(447, 165);
               this.labelPublicNotice.draw(gl);
               if(!CommonUtils.isNullOrEmpty(this.inputDeclaration.getText())) {
                  this.labelDeclaration.setText(this.inputDeclaration.getText(), this.paint);
               }

               this.inputDeclaration.setPosition(216, 165);
               this.inputDeclaration.draw(gl);
               this.labelDeclaration.setPosition(216, 165);
               this.labelDeclaration.draw(gl);
               this.paint.setColor(-1);
               int confirmX = popupX + this.bgPopup.getWidth() / 2 - this.btnConfirmPopup.getWidth2() / 2;
               int confirmY = popupY + this.bgPopup.getHeight() - this.btnConfirmPopup.getHeight2() * 3 / 2;
               this.btnConfirmPopup.setVisible(true);
               this.btnConfirmPopup.setPosition(confirmX, confirmY);
               this.btnConfirmPopup.draw(gl);
            } else {
               this.btnConfirmPopup.setVisible(false);
               this.btnCloseCreate.setVisible(false);
            }

            // The member card is drawn after the popup, so it covers it when both flags are set.
            if(this.memberMenuOpen) {
               this.drawFactionCard(gl);
            } else {
               this.btnHideClose.setVisible(false);
               this.btnView.setVisible(false);
               this.btnAddFriend.setVisible(false);
               this.btnRemoveFriend.setVisible(false);
            }

            if(this.photoDialogOpen) {
               GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 2130706432, true);
               if(this.btnBackPopup != null && this.photoDialog != null) {
                  this.photoDialog.setPosition((GlDrawer.getViewWidth() - this.photoDialog.getWidth2()) / 2, (GlDrawer.getViewHeight() - this.photoDialog.getHeight2()) / 2);
                  this.photoDialog.draw(gl);
                  // Same photo-dialog layout and one-shot texture choice as in views 5 and 7.
                  if(this.photoDialog.state == 2) {
                     if(this.photoLoaded) {
                        if(this.photoDialog != null && this.photoDialog.getPhotoFileNames() != null && this.photoDialog.getPhotoFileNames().length > 0) {
                           this.btnPhoto.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2));
                           this.btnPhoto.setFocusBackground(ResourcePool.getTexture("/btn/menu_btn01press.png", 2));
                        } else {
                           this.btnPhoto.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2, true));
                           this.btnPhoto.setFocusBackground(ResourcePool.getTexture("/btn/menu_btn01press.png", 2, true));
                        }

                        this.photoLoaded = false;
                     }

                     int photoButtonY = this.photoDialog.getY() + this.photoDialog.getHeight2() - this.btnBackPopup.getHeight2() - 10;
                     this.btnBackPopup.setVisible(true);
                     this.btnBackPopup.setPosition(this.photoDialog.getX() + this.photoDialog.getWidth2() / 2 + this.btnBackPopup.getWidth2() / 2, photoButtonY);
                     this.btnBackPopup.draw(gl);
                     this.btnPhoto.setVisible(true);
                     this.btnPhoto.setPosition(this.photoDialog.getX() + this.photoDialog.getWidth2() / 2 - this.btnBackPopup.getWidth2() / 2 * 3, photoButtonY);
                     this.btnPhoto.draw(gl);
                  }

                  if(SocialPhotoScreen.getInstance() != null && overlayShown) {
                     SocialPhotoScreen.getInstance().draw(gl);
                  }
               }
            } else {
               this.btnBackPopup.setVisible(false);
               this.btnPhoto.setVisible(false);
            }
         }
      }

   }

   /**
    * Draws the column header just below the member tab: six columns (members, level, post, arena
    * rank, total contribution, login) in the own-faction views, four wider-spaced ones in views 5
    * and 7.
    */
   public void drawMemberHeader(GL10 gl, int x) {
      int headerY = this.tabMember.getY() + this.tabMember.getHeight2() + 5;
      this.bgHeader.draw(gl, x, headerY, 20);
      int textY = headerY + this.bgHeader.getHeight() / 2;
      if(this.viewState != 5 && this.viewState != 7) {
         GlDrawer.getInstance(gl).drawText5(gl, "成员", x + 36, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "等级", x + 112, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "职务", x + 175, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "竞技排名", x + 235, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "总贡献", x + 315, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "登录", x + 390, textY, 6, this.paint);
      } else {
         GlDrawer.getInstance(gl).drawText5(gl, "成员", x + 66, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "等级", x + 160, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "职务", x + 250, textY, 6, this.paint);
         GlDrawer.getInstance(gl).drawText5(gl, "竞技排名", x + 330, textY, 6, this.paint);
      }

   }

   /**
    * Applies updateApplyButton's rules to btnHelpOther for factionId, using selectedFaction's
    * member counts to spot a full faction. Nothing is set or drawn while selectedFaction is null.
    */
   public void drawApplyButton(GL10 gl, int factionId, int x, int y) {
      if(this.selectedFaction != null) {
         if(GameData.getInstance().roles[GameData.roleIndex].applyIds != null && GameData.getInstance().roles[GameData.roleIndex].applyIds.length >= 3) {
            boolean notApplied = true;

            for(int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; ++index) {
               if(factionId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
                  this.btnHelpOther.setFocusBackground(this.btnPressed1);
                  this.btnHelpOther.setNormalBackground(this.btnNormal1);
                  this.btnHelpOther.setText("撤销");
                  notApplied = false;
               }
            }

            if(notApplied) {
               this.btnHelpOther.setFocusBackground(this.btnPressed1Mirrored);
               this.btnHelpOther.setNormalBackground(this.btnNormal1Mirrored);
               this.btnHelpOther.setText("申请");
            }
         } else if(GameData.getInstance().roles[GameData.roleIndex].applyIds != null && GameData.getInstance().roles[GameData.roleIndex].applyIds.length < 3) {
            boolean notApplied = true;

            for(int index = 0; index < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; ++index) {
               if(factionId == GameData.getInstance().roles[GameData.roleIndex].applyIds[index]) {
                  this.btnHelpOther.setFocusBackground(this.btnPressed1);
                  this.btnHelpOther.setNormalBackground(this.btnNormal1);
                  this.btnHelpOther.setText("撤销");
                  notApplied = false;
               }
            }

            if(notApplied) {
               if(this.selectedFaction.getMemberCount() == this.selectedFaction.getMaxMembers()) {
                  this.btnHelpOther.setFocusBackground(this.btnPressed1Mirrored);
                  this.btnHelpOther.setNormalBackground(this.btnNormal1Mirrored);
               } else {
                  this.btnHelpOther.setFocusBackground(this.btnPressed1);
                  this.btnHelpOther.setNormalBackground(this.btnNormal1);
               }

               this.btnHelpOther.setText("申请");
            }
         } else {
            this.btnHelpOther.setFocusBackground(this.btnPressed1);
            this.btnHelpOther.setNormalBackground(this.btnNormal1);
            this.btnHelpOther.setText("申请");
         }

         this.btnHelpOther.setPosition(x, y);
         this.btnHelpOther.draw(gl);
      }

   }

   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      boolean handled = false;
      if(this.isShown()) {
         // While a request is pending every touch is consumed and no widget sees it.
         if(this.requestInFlight) {
            handled = true;
         } else {
            // Header buttons take touches only with no overlay open; a hit on back ends handling,
            // while helpButton1 does not stop the event.
            if(!this.memberMenuOpen && !this.createDialogOpen && !this.applyPopupOpen && !this.photoDialogOpen) {
               if(this.btnTopBack != null && this.btnTopBack.onTouchEvent2(event)) {
                  return true;
               }

               this.helpButton1.onTouchEvent2(event);
            }

            if(this.viewState == 1) {
               // With the create dialog open only its two buttons and the name input receive
               // touches.
               if(this.createDialogOpen) {
                  this.btnCreateConfirm.onTouchEvent2(event);
                  this.btnCreateAbandon.onTouchEvent2(event);
                  this.inputNewFactionName.onTouchEvent2(event);
               } else {
                  this.btnSearch.onTouchEvent2(event);
                  this.btnApply.onTouchEvent2(event);
                  this.btnViewMembers.onTouchEvent2(event);
                  this.inputFactionName.onTouchEvent2(event);
                  this.factionIconButton.onTouchEvent2(event);
                  // A pager hit returns at once, so the rows and page input do not also see that
                  // tap.
                  if(this.pagerNext != null && this.pagerNext.onTouchEvent2(event)) {
                     return true;
                  }

                  if(this.pagerPrev != null && this.pagerPrev.onTouchEvent2(event)) {
                     return true;
                  }

                  // Every faction row receives the event, not only a page slice, since memberItems
                  // covers the whole factionList.
                  if(this.memberItems != null) {
                     for(int index = 0; index < this.memberItems.length; ++index) {
                        if(this.memberItems[index] != null) {
                           this.memberItems[index].onTouchEvent2(event);
                        }
                     }
                  }

                  if(this.selfRankOpen) {
                     if(this.btnBackCorner != null && this.btnBackCorner.onTouchEvent2(event)) {
                        return true;
                     }
                  } else if(this.inputPageNo != null && this.inputPageNo.onTouchEvent2(event)) {
                     return true;
                  }
               }
            } else if(this.viewState != 2 && this.viewState != 4 && this.viewState != 3 && this.viewState != 8) {
               // Views 5 and 7 route touches to the member card first, then the photo dialog, and
               // only then to btnHelpOther, the page's rows and the pagers.
               if(this.viewState == 5 || this.viewState == 7) {
                  if(this.memberMenuOpen) {
                     this.btnHideClose.onTouchEvent2(event);
                     this.btnAddFriend.onTouchEvent2(event);
                     this.btnRemoveFriend.onTouchEvent2(event);
                     this.btnView.onTouchEvent2(event);
                  } else if(this.photoDialogOpen) {
                     if(this.btnBackPopup != null && this.btnBackPopup.onTouchEvent2(event)) {
                        return true;
                     }

                     if(this.btnPhoto != null && this.btnPhoto.onTouchEvent2(event)) {
                        return true;
                     }

                     // SocialPhotoScreen gets the event, but its result does not end handling.
                     if(SocialPhotoScreen.getInstance() != null && overlayShown) {
                        SocialPhotoScreen.getInstance().onTouchEvent2(event);
                     }

                     if(this.photoDialog != null && this.photoDialog.onTouchEvent2(event)) {
                        return true;
                     }
                  } else {
                     this.btnHelpOther.onTouchEvent2(event);
                     if(this.memberViews != null) {
                        int end = this.computeOffset(this.memberViews.length, this.memberPages, this.memberPage);

                        for(int index = (this.memberPage - 1) * this.pageSize; index < end; ++index) {
                           this.memberViews[index].onTouchEvent2(event);
                        }
                     }

                     this.pagerNext.onTouchEvent2(event);
                     this.pagerPrev.onTouchEvent2(event);
                  }
               }
            } else if(this.applyPopupOpen) {
               this.btnCloseCreate.onTouchEvent2(event);
               this.btnConfirmPopup.onTouchEvent2(event);
               this.inputPublicNotice.onTouchEvent2(event);
               this.inputDeclaration.onTouchEvent2(event);
            } else if(this.memberMenuOpen) {
               this.btnHideClose.onTouchEvent2(event);
               this.btnAddFriend.onTouchEvent2(event);
               this.btnRemoveFriend.onTouchEvent2(event);
               this.btnView.onTouchEvent2(event);
            } else if(this.photoDialogOpen) {
               if(this.btnBackPopup != null && this.btnBackPopup.onTouchEvent2(event)) {
                  return true;
               }

               if(this.btnPhoto != null && this.btnPhoto.onTouchEvent2(event)) {
                  return true;
               }

               if(SocialPhotoScreen.getInstance() != null && overlayShown) {
                  SocialPhotoScreen.getInstance().onTouchEvent2(event);
               }

               if(this.photoDialog != null && this.photoDialog.onTouchEvent2(event)) {
                  return true;
               }
            } else {
               this.tabMember.onTouchEvent2(event);
               this.tabAudit.onTouchEvent2(event);
               this.tabManage.onTouchEvent2(event);
               this.tabImpeach.onTouchEvent2(event);
               if(this.viewState == 3) {
                  if(this.applyViews != null && this.applyViews.length > 0) {
                     int end = this.computeOffset(this.applyViews.length, this.applyPageCount, this.applyPage);

                     for(int index = (this.applyPage - 1) * this.pageSize; index < end; ++index) {
                        this.applyViews[index].onTouchEvent2(event);
                     }
                  }
               } else if(this.viewState != 8) {
                  // Member rows stop at the first one that handles the event, while applicant and
                  // impeachment rows all receive it.
                  int end = this.computeOffset(this.memberViews.length, this.memberPages, this.memberPage);

                  for(int index = (this.memberPage - 1) * this.pageSize; this.memberViews != null && index < end; ++index) {
                     if(this.memberViews[index].onTouchEvent2(event)) {
                        return true;
                     }
                  }
               } else if(this.helpViews != null && this.helpViews.length > 0) {
                  for(int index = 0; index < this.helpViews.length; ++index) {
                     this.helpViews[index].onTouchEvent2(event);
                  }
               }

               this.btnHelpOther.onTouchEvent2(event);
               this.btnQuit.onTouchEvent2(event);
               // In view 4 the leader's combo boxes and the notice edit link also take touches.
               if(this.viewState == 4) {
                  if(GameData.getInstance().roles[GameData.roleIndex].factionRole == 2 && this.effectManager != null && this.effectManager.getChildCount() > 0) {
                     this.effectManager.onTouchEvent2(event);
                  }

                  if(this.noticeEditButton != null) {
                     this.noticeEditButton.onTouchEvent2(event);
                  }
               }

               this.pagerNext.onTouchEvent2(event);
               this.pagerPrev.onTouchEvent2(event);
            }

            // Once shown, every event counts as handled, so nothing behind the panel receives
            // touches; only a hidden panel returns false.
            handled = true;
         }
      }

      return handled;
   }

   /**
    * Releases the three generated text textures and posts ReloadTask2 to the game view to run
    * later; the fields keep their texture references.
    */
   @Override
   public void recycle() {
      App.getInstance().getGameView().releaseTexture(this.noticeBitmap);
      App.getInstance().getGameView().releaseTexture(this.declarationBitmap);
      App.getInstance().getGameView().releaseTexture(this.factionCard);
      App.getInstance().getGameView().post(new ReloadTask2(this));
   }

   /**
    * Marks the panel removed, hands getGravity() back to CityScene as its state, deselects
    * function-menu entry 46, drops bgMain and selectedMembers, recycles textures and clears the
    * static instance. It acts through the static instance, so it must run while instance is set.
    */
   @Override
   public void close() {
      instance.setRemoved(true);
      CityScene.getInstance().state = this.getGravity();
      FunctionMenu.getInstance().setFunctionSelected(46, false);
      this.bgMain = null;
      this.selectedMembers = null;
      this.recycle();
      instance = null;
   }

   /**
    * True only when exactly two members have rank 1; three or more give false. Requires the role
    * to belong to a faction.
    */
   public boolean hasTwoOfficers() {
      boolean result = false;
      int count = 0;

      for(int index = 0; GameData.getInstance().roles[GameData.roleIndex].faction.members != null && index < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++index) {
         if(GameData.getInstance().roles[GameData.roleIndex].faction.members[index].rank == 1) {
            ++count;
         }
      }

      return count == 2 ? true : result;
   }

   /**
    * Creates the shared static listener on first use, so repeated calls and later panels get the
    * same object.
    */
   public FactionSocketListener getRankPanel() {
      if(this.rankPanel == null) {
         this.rankPanel = new FactionSocketListener(this);
      }

      return this.rankPanel;
   }

   /**
    * Private: panels come only from openAt, which keeps the single static instance.
    */
   private FactionPanel(Context context) {
      super(context);
      // One push listener serves every panel instance; registering it again changes nothing.
      SocketConnection.getInstance().addListener(this.getRankPanel());
   }
}
