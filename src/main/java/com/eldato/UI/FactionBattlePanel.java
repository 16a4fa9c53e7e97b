/*
 * Full-screen panel for the faction group-stage battle. It shows two swipeable group pages, and it
 * has popups for a faction's battle results and for a faction's info. One static instance is
 * reused by open(), which resets the view flags and sets state to 0. The next draw() then runs
 * loadResources(), which loads textures, creates buttons and builds the pages from the static
 * groupMembers and selectedIds tables filled by parseGroupMembers and parseSelectedIds. Server
 * requests set requestPending, and while it is true onTouchEvent2 swallows every touch. onScroll
 * keeps pageIndex in step with the pager after each animated scroll.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

public class FactionBattlePanel extends Widget implements ScrollListener {
	/**
	 * Shared panel reused by open(); getInstance() returns null until open() first runs.
	 */
	static FactionBattlePanel instance;
	final static String logTag = FactionBattlePanel.class.getSimpleName() + " ";

	/**
	 * Static push listener created once by getMenuHelper and registered with the socket connection
	 * in the constructor.
	 */
	private static FactionGroupFightPushListener menuHelper;

	private Texture2D bgImage;
	/**
	 * Background shared by the result and faction info popups; its width also sizes the result and
	 * member lists.
	 */
	Texture2D popupBgImage;
	/**
	 * frameBottomImage height plus 3 is used as the row pitch when buildPages scrolls a slot to
	 * the player's faction.
	 */
	Texture2D frameTopImage, frameBottomImage;
	private Texture2D helpIcon, helpIconPressed;
	private Texture2D backIcon, backIconPressed;
	private Texture2D closeIcon, closeIconPressed;
	private Texture2D pointSelectedImage, pointImage;
	private Texture2D rewardRuleText, rewardRuleTextPressed;

	private HelpButton helpButton;
	private Button2 backButton;
	private Button2 closeResultButton;
	private Button2 closeInfoButton;
	private Button2 rewardRuleButton;
	/**
	 * 0 means resources must be loaded on the next draw; loadResources sets 1, and page touches
	 * and swipes are handled only in state 1.
	 */
	private byte state;
	/**
	 * pager holds the two group pages and is also the lock that keeps row reordering apart from
	 * pager drawing; memberList fills the faction info popup.
	 */
	private ItemList memberList, pager;
	Paint textPaint;
	Paint highlightPaint;

	/**
	 * Rows of the result popup, rebuilt from resultData during draw whenever resultChanged is set.
	 */
	ItemList resultList;
	String[][] resultData = null;
	private FactionWarRoundPanel [] groupPages;

	/**
	 * Index of the pager page in view, 0 or 1; it picks the highlighted page dot and limits which
	 * way a swipe may scroll.
	 */
	private int pageIndex = 0;
	/**
	 * x of the down event that began a possible swipe.
	 */
	private short touchStartX;
	private boolean swipeStarted = false;
	private boolean swipeReady = true;
	/**
	 * Passed to Tools.rectIntersects with the touch point as a zero-size rectangle to accept swipe
	 * starts; the third value, 800, is also the scroll distance for one page.
	 */
	private int[] swipeArea = {3, 112, 800, 400 - 17};
	boolean showResult, showFactionInfo;
	boolean resultChanged;
	private boolean endNoticeShown;
	/**
	 * rank, factionName and memberCount are drawn in the faction info popup.
	 */
	int rank;
	String factionName;
	int memberCount;
	/**
	 * Per group, one [id, name, third field] string triple per member; buildPages needs at least 8
	 * groups.
	 */
	public static String[][][] groupMembers;
	/**
	 * Faction ids merged without duplicates by parseSelectedIds; markSelectedMembers moves rows
	 * with these ids to the end of their slot.
	 */
	static int[] selectedIds;
	/**
	 * Set by each request method; while true, onTouchEvent2 consumes every touch without acting.
	 */
	boolean requestPending;

	public static FactionBattlePanel getInstance() {
		return instance;
	}

	/**
	 * Both paints start as bold white size 15. Code that changes them for a text texture restores
	 * these values afterwards, because the same paint objects are reused.
	 */
	public FactionBattlePanel(Context ctx) {
		super(ctx);
		textPaint = Tools.createPaint(Paint.Style.FILL, 15);
		textPaint.setFakeBoldText(true);
		textPaint.setColor(0xffffffff);
		highlightPaint = Tools.createPaint(Paint.Style.FILL, 15);
		highlightPaint.setFakeBoldText(true);
		highlightPaint.setColor(0xffffffff);
		SocketConnection.getInstance().addListener(getMenuHelper());
	}

	/**
	 * Creates the panel only once, but resets the view flags and sets state 0 on every call.
	 * Resources survive unless recycle cleared bgImage, in which case the next draw reloads
	 * everything.
	 */
	public static FactionBattlePanel open(Context ctx) {
		if (instance == null) {
			instance = new FactionBattlePanel(ctx);
		}

		instance.swipeReady = true;
		instance.swipeStarted = false;
		instance.pageIndex = 0;
		instance.showResult = false;
		instance.showFactionInfo = false;
		instance.resultChanged = false;
		instance.endNoticeShown = false;
		instance.pageIndex = 0;
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.state = 0;

		return instance;
	}

	/**
	 * Texture group key: images load under the positive value and text textures under the negative
	 * one, and recycle releases both groups by these keys.
	 */
	public static int getLayoutOffset() {
		return 1560;
	}

	/**
	 * Releases textures but keeps the instance, so a later open() reuses it and reloads resources
	 * because bgImage becomes null.
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.recycle();
		}
	}

	/**
	 * bgImage acts as the loaded marker. Everything below is created only when it is null, which
	 * is on the first draw or after recycle. state becomes 1 either way.
	 */
	private void loadResources() {
		if (bgImage == null) {
			final int offset = getLayoutOffset();

			bgImage = ResourcePool.getTexture("/ui/bpzbg08.jpg", offset);
			frameTopImage = ResourcePool.getTexture("/ui/bpzbg06.png", offset);
			frameBottomImage = ResourcePool.getTexture("/ui/bpzbg07.png", offset);
			pointSelectedImage = ResourcePool.getTexture("/ui/menu_point01.png", offset);
			pointImage = ResourcePool.getTexture("/ui/menu_point02.png", offset);
			popupBgImage = ResourcePool.getTexture("/ui/bpzbg05.png", offset);
			helpIcon = ResourcePool.getTexture("/ui/menu_help01.png", offset);
			helpIconPressed = ResourcePool.getTexture("/ui/menu_help02.png", offset);
			helpButton = new HelpButton(getContext());
			helpButton.setIcon(helpIconPressed);
			helpButton.setEnabled(true);
			helpButton.setTouchListener(new RewardRuleTouchListener(this));

			// textPaint is switched to underlined size 19 in two colours for the normal and
			// pressed label textures, then restored to white size 15.
			textPaint.setUnderlineText(true);
			textPaint.setColor(0xff18a1e9);
			textPaint.setTextSize(19);
			rewardRuleText = GlDrawer.createText("奖励规则", textPaint, -offset);
			textPaint.setColor(0xffc6151f);
			rewardRuleTextPressed = GlDrawer.createText("奖励规则", textPaint, -offset);
			textPaint.setColor(0xffffffff);
			textPaint.setTextSize(15);
			textPaint.setUnderlineText(false);
			rewardRuleButton = CommonUtils.createLabel(getContext(), rewardRuleButton, "", rewardRuleText, rewardRuleTextPressed);
			rewardRuleButton.setClickListener(new OpenPageListener(this));

			backIcon = ResourcePool.getTexture("/btn/menu_btn_rtn.png", offset);
			backIconPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", offset);
			backButton = new Button2(getContext());
			backButton.setNormalBackground(backIcon);
			backButton.setFocusBackground(backIconPressed);
			backButton.setClickListener(new ClosePanelListener2(this));

			closeIcon = ResourcePool.getTexture("/btn/menu_close.png", offset);
			closeIconPressed = ResourcePool.getTexture("/btn/menu_closepress.png", offset);
			closeResultButton = new Button2(getContext());
			closeResultButton.setNormalBackground(closeIcon);
			closeResultButton.setFocusBackground(closeIconPressed);
			closeResultButton.setVisible(false);
			closeResultButton.setClickListener(new ResultCloseListener(this));

			closeInfoButton = new Button2(getContext());
			closeInfoButton.setNormalBackground(closeIcon);
			closeInfoButton.setFocusBackground(closeIconPressed);
			closeInfoButton.setVisible(false);
			closeInfoButton.setClickListener(new FactionInfoCloseListener(this));

			// May return without building when groupMembers is not ready; draw retries while
			// groupPages is null.
			buildPages();
		}
		state = 1;
	}

	/**
	 * Sends message 0x999 with the session key, or an empty string when there is none; the reply
	 * goes to a FactionGroupFightHttpListener bound to this panel.
	 */
	final void sendStopPush() {
		try {
			requestPending = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(0x999);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetManager.send(0x999, bos.toByteArray(), new FactionGroupFightHttpListener(this), "发送停止推送战果消息", true);
		} catch (IOException e) { e.printStackTrace(); }
	}

	// 将已选中的帮派移到各组末尾并高亮显示其名字
	final void markSelectedMembers() {
		// Per slot, the ids of rows found in selectedIds are first collected in row order. Each
		// collected row is then moved to the last position, and every row after it has its
		// rowIndex decremented. Example: rows [5,7,9] with 5 and 7 selected become [7,9,5] and
		// then [9,5,7], so selected rows keep their relative order at the end.
		for (int pageIndex = 0; groupPages != null && pageIndex < groupPages.length; ++pageIndex) {
			for (int slotIndex = 0; groupPages[pageIndex].slots != null && slotIndex < groupPages[pageIndex].slots.length; ++slotIndex) {
				int[] selectedMembers = null;
				for (int childIndex = 0; childIndex < groupPages[pageIndex].slots[slotIndex].getChildCount(); ++childIndex) {
					FactionGroupMemberView memberView = (FactionGroupMemberView) groupPages[pageIndex].slots[slotIndex].getChild(childIndex);
					for (int idIndex = 0; selectedIds != null && idIndex < selectedIds.length; ++idIndex) {
						if (memberView.factionId == selectedIds[idIndex]) {
							selectedMembers = CommonUtils.appendInt(selectedMembers, memberView.factionId);
							break;
						}
					}
				}
				for (int selectedIndex = 0; selectedMembers != null && selectedIndex < selectedMembers.length; ++selectedIndex) {
					for (int rowIndex = 0; groupPages[pageIndex].slots[slotIndex] != null && rowIndex < groupPages[pageIndex].slots[slotIndex].getChildCount(); ++rowIndex) {
						FactionGroupMemberView selectedView = (FactionGroupMemberView) groupPages[pageIndex].slots[slotIndex].getChild(rowIndex);
						if (selectedMembers[selectedIndex] != selectedView.factionId) continue;

						// Locks pager, the same object draw locks while drawing the pages.
						// rowIndex is reused to walk the following rows, so the loop must break
						// once the row is moved.
						synchronized (pager) {
							++rowIndex;
							while (rowIndex < groupPages[pageIndex].slots[slotIndex].getChildCount()) {
								FactionGroupMemberView following = (FactionGroupMemberView) groupPages[pageIndex].slots[slotIndex].getChild(rowIndex);
								--following.rowIndex;
								++rowIndex;
							}

							selectedView.rowIndex = groupPages[pageIndex].slots[slotIndex].getChildCount() - 1;
							groupPages[pageIndex].slots[slotIndex].moveChild(selectedView, groupPages[pageIndex].slots[slotIndex].getChildCount() - 1);
							// The highlight paint is set to grey, underlined size 20 only while
							// this row's name texture is created, then restored to white size 15.
							highlightPaint.setUnderlineText(true);
							highlightPaint.setColor(0xff7b7b7b);
							highlightPaint.setTextSize(20);
							selectedView.nameTextNormal = GlDrawer.createText(selectedView.name, highlightPaint, -getLayoutOffset());
							selectedView.nameButton.setNormalBackground(selectedView.nameTextNormal);
							highlightPaint.setTextSize(15);
							highlightPaint.setColor(0xffffffff);
							highlightPaint.setUnderlineText(false);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Maps 1 to 8 onto group labels A to H; any other value, including 0, gives an empty string.
	 */
	String getGroupName(int groupIndex) {
		String result = "";
		switch (groupIndex) {
			case 1: result = "A组"; break;
			case 2: result = "B组"; break;
			case 3: result = "C组"; break;
			case 4: result = "D组"; break;
			case 5: result = "E组"; break;
			case 6: result = "F组"; break;
			case 7: result = "G组"; break;
			case 8: result = "H组"; break;
		}
		return result;
	}

	/**
	 * Sends 0x995 with the session key and faction id; factionName only goes to the log.
	 */
	void requestFactionInfo(int factionId, String factionName) {
		try {
			requestPending = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(0x995);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(factionId);
			DebugLog.print("发送获取帮派信息请求" + "  factionId" + factionId + "帮派名" + factionName);
			NetManager.send(0x995, bos.toByteArray(), new FactionGroupFightHttpListener(this), "获取帮派信息 factionId = " + factionId, true);
		} catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * Same message layout as requestFactionInfo, with type 0x99B.
	 */
	void requestBattleResult(int factionId) {
		try {
			requestPending = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(0x99B);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(factionId);
			DebugLog.print("发送获得帮派小组赛战果消息 factionId = " + factionId);
			NetManager.send(0x99B, bos.toByteArray(), new FactionGroupFightHttpListener(this), "发送获得帮派小组赛战果消息 factionId = " + factionId, true);
		} catch (IOException e) { e.printStackTrace(); }
	}

	// 每组成员为 [id, 名字, 第三项] 三元组
	public static void parseGroupMembers(JSONArray groupArray) {
		// Replaces the whole table. A group that is not an array gets an empty row, and a member
		// that is not an array of at least 3 items leaves null at its index. The id goes through
		// optInt, so a value it cannot read as a number becomes "0".
		groupMembers = new String[groupArray.length()][][];
		for (int groupIndex = 0; groupIndex < groupArray.length(); groupIndex++) {
			JSONArray group = groupArray.optJSONArray(groupIndex);
			groupMembers[groupIndex] = new String[group != null ? group.length() : 0][];
			for (int memberIndex = 0; group != null && memberIndex < group.length(); memberIndex++) {
				JSONArray member = group.optJSONArray(memberIndex);
				if (member != null && member.length() >= 3) {
					groupMembers[groupIndex][memberIndex] = new String[3];
					groupMembers[groupIndex][memberIndex][0] = String.valueOf(member.optInt(0));
					groupMembers[groupIndex][memberIndex][1] = String.valueOf(member.optString(1));
					groupMembers[groupIndex][memberIndex][2] = String.valueOf(member.optString(2));
				}
			}
		}
	}

	// 将各组中的帮派 ID 去重后并入 selectedIds
	public static void parseSelectedIds(org.json.JSONArray selectedArray) {
		// Never clears selectedIds, so ids from earlier calls stay. A null array does nothing.
		// Example: [[3,4],[4,5]] merged into {3} gives {3,4,5}.
		for (int outer = 0; selectedArray != null && outer < selectedArray.length(); ++outer) {
			org.json.JSONArray inner = selectedArray.optJSONArray(outer);
			for (int inner2 = 0; inner2 < inner.length(); ++inner2) {
				if (!containsId(inner.optInt(inner2), selectedIds)) {
					selectedIds = CommonUtils.appendInt(selectedIds, inner.optInt(inner2));
				}
			}
		}
	}

	/**
	 * Linear search; a null array gives false.
	 */
	static boolean containsId(int id, int[] ids) {
		boolean matched = false;
		if (ids != null) {
			for (int inner = 0; inner < ids.length; ++inner) {
				if (id == ids[inner]) {
					matched = true;
					break;
				}
			}
		}
		return matched;
	}

	/**
	 * The first call creates helpNoticeTimer with a FactionWarHelpTimeNotice and registers it with
	 * TimerManager; later calls restart the same timer with the new duration. Does nothing while
	 * GameData has no instance.
	 */
	public static void startCountdown(long millis) {
		if (GameData.getInstance() != null) {
			if (GameData.getInstance().helpNoticeTimer == null) {
				GameData.getInstance().helpNoticeTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), millis, new FactionWarHelpTimeNotice());
				TimerManager.getInstance().addTimer(GameData.getInstance().helpNoticeTimer);
			} else {
				GameData.getInstance().helpNoticeTimer.restart(millis);
			}
		}
	}

	/**
	 * Same create-or-restart pattern for startNoticeTimer with FactionWarStartNotice.
	 */
	public static void startBattleCountdown(long millis) {
		if (GameData.getInstance() != null) {
			if (GameData.getInstance().startNoticeTimer == null) {
				GameData.getInstance().startNoticeTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), millis, new FactionWarStartNotice());
				TimerManager.getInstance().addTimer(GameData.getInstance().startNoticeTimer);
			} else {
				GameData.getInstance().startNoticeTimer.restart(millis);
			}
		}
	}

	/**
	 * Same create-or-restart pattern for rewardTimer with FactionGroupRewardListener.
	 */
	public static void startRankCountdown(long millis) {
		if (GameData.getInstance() != null) {
			if (GameData.getInstance().rewardTimer == null) {
				GameData.getInstance().rewardTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), millis, new FactionGroupRewardListener());
				TimerManager.getInstance().addTimer(GameData.getInstance().rewardTimer);
			} else {
				GameData.getInstance().rewardTimer.restart(millis);
			}
		}
	}

	/**
	 * Releases and clears both texture groups keyed by plus and minus getLayoutOffset, then
	 * bgImage. Nulling bgImage is what makes the next loadResources rebuild everything.
	 */
	@Override
	public void recycle() {
		final int offset = getLayoutOffset();

		App.getInstance().getGameView().releaseTextures(offset);
		App.getInstance().getGameView().releaseTextures(-offset);
		App.getInstance().getGameView().clearGroup(offset);
		App.getInstance().getGameView().clearGroup(-offset);
		
		App.getInstance().getGameView().releaseTexture(bgImage);
		bgImage = null;
	}

	/**
	 * Acts on the shared instance, not necessarily this object; it also sets the shared
	 * GuildActivityScreen panelState to 1 before releasing textures.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);
		GuildActivityScreen.getSharedInstance().panelState = 1;
		recycle();
	}

	/**
	 * Returns early until at least 8 groups are parsed. Both FactionWarRoundPanel pages receive
	 * the whole groupMembers table, one with 0 and the other with 4.
	 */
	private void buildPages() {
		if (groupMembers == null || groupMembers.length < 8) return;
		pager = new ItemList(getContext());
		pager.setSize(793, 335 + 50);
		pager.setOrientation(1);
		pager.setPosition(2, 70);
		pager.setSpacing(10);
		pager.setScrollPolicy(-1);
		groupPages = new FactionWarRoundPanel[2];
		groupPages[0] = new FactionWarRoundPanel(this, getContext(), 0, groupMembers);
		pager.addChild(groupPages[0]);
		groupPages[1] = new FactionWarRoundPanel(this, getContext(), 4, groupMembers);
		pager.addChild(groupPages[1]);
		if (selectedIds != null && selectedIds.length > 0) {
			markSelectedMembers();
		}

		// 找到玩家所在帮派并滚动到其位置
		boolean found = false;
		// Stops at the first row whose factionId equals that of roles[roleIndex]. That slot is
		// offset by row pitch times row; a 40 px frame at row 2 gives 86. If the row is on the
		// second page, the pager scrolls one page width, and onScroll then sets pageIndex to 1.
		for (int memberIndex = 0; groupPages != null && memberIndex < groupPages.length; memberIndex++) {
			boolean slotFound = false;
			for (int slotIndex = 0; groupPages[memberIndex].slots != null && slotIndex < groupPages[memberIndex].slots.length; slotIndex++) {
				for (int rowIndex = 0; rowIndex < groupPages[memberIndex].slots[slotIndex].getChildCount(); rowIndex++) {
					FactionGroupMemberView memberView = (FactionGroupMemberView) groupPages[memberIndex].slots[slotIndex].getChild(rowIndex);
					if (GameData.getInstance().roles[GameData.roleIndex].factionId == memberView.factionId) {
						groupPages[memberIndex].slots[slotIndex].setOffset((frameBottomImage.getHeight() + 3) * rowIndex);
						if (memberIndex > 0) {
							pager.scrollTo(pager.getScrollOffset() + swipeArea[2], 50, this);
						}

						slotFound = true;
						found = true;
						break;
					}
				}

				if (slotFound) {
					break;
				}
			}

			if (found) {
				return;
			}
		}
	}

	/**
	 * The first draw after open loads resources. Layers are drawn in order: background, rule
	 * label, countdown, back and help buttons, pages and dots, then the popups on top, then the
	 * one-time end notice.
	 */
	@Override
	public void draw(GL10 gl) {
		if (state == 0) {
			loadResources();
		}

		if (bgImage != null) {
			bgImage.draw(gl, getX(), getY(), 20);
		}
		// View width and height are used to centre both popups.
		int resultPanelX = GlDrawer.getViewWidth();
		int viewHeight = GlDrawer.getViewHeight();
		// backButton stays null until loadResources creates it, so nothing but the background is
		// drawn before that.
		if (backButton != null) {
			rewardRuleButton.setPosition(rewardRuleButton.getWidth2() / 2 + 16, 40);
			rewardRuleButton.draw(gl);
			textPaint.setColor(0xff9afc00);
			// Up to and including rewardWindowStart the time to start is shown. In (start, end]
			// the time left to end is shown, and in (end, lastRewardTime] the time to
			// lastRewardTime. Past that nothing is shown. Example: start 1000, end 2000, server
			// 1500 shows 500 to the end.
			if (GuildActivityScreen.rewardWindowStart >= GameData.getServerTime()) {
				GlDrawer.getInstance(gl).drawText5(gl, "距离比赛开始：" + CommonUtils.formatClock(GuildActivityScreen.rewardWindowStart - GameData.getServerTime()), 16, 10, 20, textPaint);
			} else if (GameData.getServerTime() > GuildActivityScreen.rewardWindowStart && GameData.getServerTime() <= GuildActivityScreen.rewardWindowEnd) {
				GlDrawer.getInstance(gl).drawText5(gl, "距离比赛结束：" + CommonUtils.formatClock(GuildActivityScreen.rewardWindowEnd - GameData.getServerTime()), 16, 10, 20, textPaint);
			} else if (GameData.getServerTime() > GuildActivityScreen.rewardWindowEnd && GameData.getServerTime() <= GuildActivityScreen.lastRewardTime) {
				GlDrawer.getInstance(gl).drawText5(gl, "八强战倒计时：" + CommonUtils.formatClock(GuildActivityScreen.lastRewardTime - GameData.getServerTime()), 16, 10, 20, textPaint);
			}

			textPaint.setColor(0xffffffff);
			// Back button sits 15 px inside the right edge of the background; the help icon is
			// placed two button widths to its left.
			int buttonX = bgImage.getWidth() - backButton.getWidth2() - 15;
			backButton.setPosition(buttonX, getY() + 15);
			backButton.draw(gl);
			buttonX = buttonX - backButton.getWidth2() * 2;
			int buttonY = getY() + 17;
			helpIcon.draw(gl, buttonX, buttonY, 20);
			helpButton.setPosition(buttonX, buttonY);
			helpButton.draw(gl);
			if (groupPages == null && groupMembers != null) {
				buildPages();
			}

			if (pager != null) {
				synchronized (pager) {
					pager.draw(gl);
				}
			}
			drawPageIndicator(gl);
			if (showResult) {
				popupBgImage.draw(gl, resultPanelX / 2, viewHeight / 2, 3);
				buttonX = (resultPanelX - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - closeResultButton.getWidth2();
				int popupY = (viewHeight - popupBgImage.getHeight()) / 2;
				closeResultButton.setVisible(true);
				closeResultButton.setPosition(buttonX, popupY);
				closeResultButton.draw(gl);
				textPaint.setTextSize(20);
				GlDrawer.getInstance(gl).drawText5(gl, "战果信息", resultPanelX / 2, 90, 3, textPaint);
				textPaint.setTextSize(15);
				if (resultList != null) {
					// resultList is rebuilt here on the drawing thread only when resultChanged is
					// set, then the flag is cleared.
					if (resultChanged) {
						DebugLog.logDebug("NN", "小组赛有新的信息来了");
						buildResultList(resultData);
						resultChanged = false;
					}
					synchronized (resultList) {
						resultList.draw(gl);
					}
				}
			} else {
				closeResultButton.setVisible(false);
			}

			if (showFactionInfo) {
				popupBgImage.draw(gl, resultPanelX / 2, viewHeight / 2, 3);
				buttonX = (resultPanelX - popupBgImage.getWidth()) / 2 + popupBgImage.getWidth() - closeInfoButton.getWidth2();
				int popupY = (viewHeight - popupBgImage.getHeight()) / 2;
				closeInfoButton.setVisible(true);
				closeInfoButton.setPosition(buttonX, popupY);
				closeInfoButton.draw(gl);
				textPaint.setColor(0xffe3cc3e);
				GlDrawer.getInstance(gl).drawText5(gl, "帮派信息", resultPanelX / 2, popupY + 15, 3, textPaint);
				textPaint.setColor(0xffeac300);
				textPaint.setTextSize(18);
				popupY += closeInfoButton.getHeight2() + 8;
				GlDrawer.getInstance(gl).drawText5(gl, factionName, resultPanelX / 2, popupY, 17, textPaint);
				textPaint.setTextSize(15);
				textPaint.setColor(0xffffffff);
				popupY += 26;
				GlDrawer.getInstance(gl).drawText5(gl, "帮派排名：" + rank, resultPanelX / 2 - 5, popupY, 24, textPaint);
				GlDrawer.getInstance(gl).drawText5(gl, "参战人数：" + memberCount, resultPanelX / 2 + 5, popupY, 20, textPaint);
				if (memberList != null) {
					memberList.draw(gl);
				}
			} else {
				closeInfoButton.setVisible(false);
			}

			// Shown once per open(), because open() clears endNoticeShown.
			if (!endNoticeShown && GameData.getServerTime() >= GuildActivityScreen.lastRewardTime) {
				endNoticeShown = true;
				DialogUtil.showMessage("提示","帮派战小组赛已结束，即将进入八强争夺赛", new GroupFightCloseListener(this));
			}
		}
	}

	/**
	 * Order of precedence: a pending request, then whichever popup is open, then the back, help
	 * and rule buttons, then the group pages, and last the swipe. While the panel is shown every
	 * path returns true, so touches never reach widgets beneath it; when hidden it returns false.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent evt) {
		boolean consumed = false;
		if (isShown()) {
			if (requestPending) {
				return true;
			} else {
				if (showResult) {
					if (closeResultButton != null && closeResultButton.onTouchEvent2(evt)) {
						return true;
					}
					if (resultList != null && resultList.onTouchEvent2(evt)) {
						return true;
					}
				} else if (showFactionInfo) {
					closeInfoButton.onTouchEvent2(evt);
					if (memberList != null && memberList.onTouchEvent2(evt)) {
						return true;
					}
				} else if (backButton == null || !backButton.onTouchEvent2(evt)) {
					if (helpButton == null || !helpButton.onTouchEvent2(evt)) {
						if (this.rewardRuleButton == null || !this.rewardRuleButton.onTouchEvent2(evt)) {
							short x = (short) evt.getX();
							short y = (short) evt.getY();
							// Touches at y 112 or above the pages, or before resources are loaded,
							// are consumed with no effect.
							if (state != 1 || y <= 112) {
								return true;
							} else {
								for (int pageIdx = 0; groupPages != null && pageIdx < groupPages.length; ++pageIdx) {
									if (groupPages[pageIdx] != null && groupPages[pageIdx].onTouchEvent2(evt)) {
										consumed = true;
										break;
									}
								}
								if (consumed) {
									return true;
								} else {
									// 左右滑动翻页
									if (evt.getAction() == 0) {
										// Action 0 is ACTION_DOWN: a swipe may start only inside
										// swipeArea.
										if (swipeArea != null && Tools.rectIntersects(swipeArea[0], swipeArea[1], swipeArea[2], swipeArea[3], (int) evt.getX(), (int) evt.getY(), 0, 0)) {
											touchStartX = x;
											swipeStarted = true;
											return true;
										}
									} else if (evt.getAction() == 1) {
										// ACTION_UP re-arms swiping for the next gesture.
										swipeReady = true;
										return true;
									} else if (evt.getAction() == 2) {
										// ACTION_MOVE scrolls once per gesture after 100 px of
										// travel. Rightward goes back from page 1, leftward goes
										// forward from page 0. Example: down at 500, move to 390
										// is 110 px leftward, so the pager scrolls forward if
										// pageIndex is 0.
										if (evt.getX() - (float) touchStartX >= 100 && swipeStarted && swipeReady) {
											if (pageIndex > 0) {
												swipeStarted = false;
												swipeReady = false;
												pager.scrollTo(pager.getScrollOffset() - swipeArea[2], 50, this);
											}
											return true;
										}

										if (touchStartX - evt.getX() >= 100 && swipeStarted && swipeReady) {
											if (pageIndex < 1) {
												swipeStarted = false;
												swipeReady = false;
												pager.scrollTo(pager.getScrollOffset() + swipeArea[2], 50, this);
											}
											return true;
										}
									}
									return true;
								}
							}
						} else {
							return true;
						}
					} else {
						return true;
					}
				} else {
					return true;
				}
				consumed = true;
			}
		}

		return consumed;
	}

	/**
	 * A null argument keeps the current list. Otherwise a new list gets one row per entry with at
	 * least 3 strings, and each row receives its index in roundData, counting skipped entries.
	 */
	void buildResultList(String[][] roundData) {
		if (roundData != null) {
			resultList = new ItemList(getContext());
			final int listWidth = popupBgImage.getWidth() - 40;
			final int listHeight = 285 + 10;
			resultList.setSize(listWidth, listHeight);
			resultList.setOrientation(0);
			resultList.setPosition(250, 120);

			for (int i = 0; i < roundData.length; i++) {
				if (roundData[i] != null && roundData[i].length >= 3) {
					FactionWarRoundResultRow rowView = new FactionWarRoundResultRow(this, getContext(), roundData[i], i);
					synchronized (resultList) {
						this.resultList.addChild(rowView);
					}
				}
			}
		}
	}

	/**
	 * The loop stops before the last element of groupArray. Elements with fewer than 4 items are
	 * skipped. An element that is not an array makes getJSONArray throw, which is printed, and the
	 * loop goes on.
	 */
	void buildMemberList(JSONArray groupArray) {
		this.memberList = new ItemList(getContext());
		final int x = popupBgImage.getWidth() - 20;
		final int y = 270 + 15;
		this.memberList.setSize(x, y);
		this.memberList.setOrientation(0);
		this.memberList.setPosition(230, 135);

		for (int i = 0; i < groupArray.length() - 1; i++) {
			try {
				if (groupArray.getJSONArray(i) == null || groupArray.getJSONArray(i).length() < 4) {
					continue;
				}
				FactionMemberInfoRow rowView = new FactionMemberInfoRow(this, getContext(), groupArray.getJSONArray(i));
				this.memberList.addChild(rowView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One dot per pager child, 26 px apart from x 388 at y 468, so two pages give dots at 388 and
	 * 414; the dot at pageIndex uses the selected image.
	 */
	private void drawPageIndicator(GL10 gl) {
		if (pager != null) {
			for (int count = 0; count < pager.getChildCount(); count++) {
				if (count == pageIndex) {
					pointSelectedImage.draw(gl, 388 + 26 * count, 463 + 5, 3);
				} else {
					pointImage.draw(gl, 388 + 26 * count, 463 + 5, 3);
				}
			}
		}
	}

	/**
	 * Created once, bound to whichever panel first asks, and shared by all later calls.
	 */
	public FactionGroupFightPushListener getMenuHelper() {
		if (menuHelper == null) {
			menuHelper = new FactionGroupFightPushListener(this);
		}
		return menuHelper;
	}

	/**
	 * Called when a pager scroll finishes. It re-arms swiping and flips pageIndex between 0 and 1
	 * without reading the scroll direction.
	 */
	@Override
	public void onScroll(ItemList slider, int info) {
		swipeReady = true;
		if (pageIndex > 0) {
			pageIndex--;
		} else {
			pageIndex++;
		}
	}
}
