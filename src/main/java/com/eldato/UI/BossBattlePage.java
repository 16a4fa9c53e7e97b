/*
 * Runs a faction boss event screen: it draws the boss HP bar, the faction damage ranking, roaming
 * field monsters and result panels over the city scene, sends boss requests over the socket, and
 * hosts the turn battle once one starts. One shared page comes from getInstance, and much of the
 * event data sits in static fields (rank rows, boss HP override, revive timer, current battle)
 * that outlive a single page until clearStatic, reset or close wipe them. setBattle must run first
 * because it builds the UI from the current battle; tickTimers then sends the join and data
 * requests. startBattle sends the battle request, after which drawLoading drives loadBattleStep
 * frame by frame until the battle field runs. pageState picks what draw and onTouchEvent2 handle
 * (2 field view, 3 battle view, 4 event-over panel), and battleState tracks loading and result
 * phases inside the battle view.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileAppender;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PathMover;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossBattlePage extends Widget {
   /**
    * Damage of the player's own faction, taken from the third column of the rank row carrying the
    * faction's id; drawn as a share of maxBossHp and as the total in the rank panel. clearStatic
    * sets it back to 0.
    */
   static long totalDamage;
   /**
    * Nine floating-number slots filled by initBossHps and animated in draw; being static, one set
    * is shared by every page and allocated only once.
    */
   static RandomFlashEffect[] bossHpSlots;
   static int pendingCount;
   static int reviveCount;
   static int maxFieldTimes;
   /**
    * Faction ranking rows of the form {factionId, name, damage}, sorted by damage descending and
    * capped at six by updateRank; draw shows the first five. Null means no ranking has arrived
    * yet.
    */
   static String[][] rankRows;
   /**
    * HP figure the boss bar shows; negative values draw as 0, and a positive value overrides the
    * boss's current HP in applyBossData. getInstance and clearStatic zero it.
    */
   static int excessBossHp;
   /**
    * Static revive countdown; while it is non-null and has time text, draw shows the revive row
    * and the auto-fight box, and onTouchAttack does no auto pathing.
    */
   public static CountdownTimer reviveTimer;
   /**
    * Monster spawn rows {id, name, level, rotationType, nameText}; the last three are read only
    * when a row has more than four columns.
    */
   public static String[][] bossEntries;
   /**
    * Boss event in progress; most methods dereference it without a check, so setBattle must have
    * run before them.
    */
   public static TreasureItem currentBattle;
   static StringBuffer scratchBuffer1;
   static StringBuffer scratchBuffer2;
   static StringBuffer scratchBuffer3;
   static StringBuffer scratchBuffer4;
   static StringBuffer scratchBuffer5;
   static StringBuffer scratchBuffer6;
   static StringBuffer scratchBuffer7;
   private static BossBattlePage instance;
   static final String logTag = new StringBuilder(String.valueOf(BossBattlePage.class.getSimpleName())).append(" ").toString();
   static final String TAG = logTag;
   public static long timeoutMs = 60000L;
   /**
    * Field monster count at or above which spawnMonsters adds nothing.
    */
   public static int maxEntries = 15;
   private Texture2D bpBg12;
   private Texture2D bossIcon;
   private HelpButton leaveButton;
   HelpButton autoFightBox;
   int lastBossId;
   int lastDamage;
   private Texture2D bossBarBg;
   private Texture2D bossBarFill;
   private Texture2D menuIcon50;
   private Texture2D rankBg;
   Texture2D rankPanelBg;
   private SpriteAnimation resultAnim;
   int bossInitHp;
   /**
    * Battle phase inside the battle view: 0 idle, 1 loading step by step, 2 playing the start
    * animation, 3 battle running, 4 won, 5 lost.
    */
   byte battleState;
   private Texture2D resultWinBg;
   private Texture2D resultLoseBg;
   private Texture2D resultFinishedBg;
   private Button2 confirmButton;
   private CharacterData[] selfUnits;
   private int[] battleSelfPos;
   private int[] selfIds;
   private int[] enemyPos;
   /**
    * Battle created at the last loading step; drawn, ticked and given touches only in phases 3 to
    * 5.
    */
   BattleManager2 battleField;
   Button2 skipButton;
   CountdownTimer playerSelf;
   /**
    * Screen mode read by draw and onTouchEvent2: 0 after setBattle, 2 field view with boss bar and
    * ranking, 3 battle view, 4 event-over panel.
    */
   public byte pageState;
   int bossLostHp;
   int bossTotalHp;
   /**
    * Member damage rows for the rank panel; buildRankList makes one list row per entry, and
    * showRank asks the server for them while this is null.
    */
   String[][] rankData;
   boolean showRank;
   /**
    * Marks that a damage-list request went out: draw sends one only while this is 0 or below and
    * then sets 1, showRank sets 5, and initUi clears it to 0.
    */
   int reviveRequested;
   int bossAtk;
   int bossDef;
   int bossX;
   int bossY;
   private WildBossSocketListener rankView;
   /** The newest push listener. Each page registers its own, and only the newest one acts. */
   static WildBossSocketListener activeListener;
   private Texture2D numImage;
   private ItemList rankList;
   private BossRankRow rankItem;
   private int[] rankBounds;
   private Button2 closeButton;
   /**
    * The server's random sequence for the battle, passed to startBattle when the start animation
    * ends.
    */
   private int[] battleOrder;
   /**
    * Set by every send method; while true, onTouchEvent2 swallows touches without acting on them.
    */
   boolean busy;
   /**
    * Set when the start animation ends and the battle begins; it stops the field effect animation
    * and makes the field view ignore taps.
    */
   boolean battleEnded;
   /**
    * Server battle setup; loadBattleStep reads its initdata, random and battledata entries.
    */
   JSONObject initJson;
   private int loadStep;
   TextButton autoFightOption;
   boolean autoFight;
   /**
    * Hit rectangle {x, y, width, height} over the boss icon area, created on the first field-view
    * draw; a release inside it toggles autoFight.
    */
   private int[] touchArea;
   boolean isReadOnly;
   /**
    * Countdown shown on the confirm button after a lost battle while auto-fight is checked.
    */
   CountdownTimer reviveSelfTimer;
   /**
    * Automatic countdown on the result overlay, started once per page with a random length.
    */
   CountdownTimer autoReviveTimer;
   boolean autoReviveDone;
   int damageCount;
   public int[] hpSlots;
   public boolean closing;
   public boolean leaving;
   /**
    * Boss maximum HP, the denominator of the bar fill and of every damage share.
    */
   public int maxBossHp;
   /**
    * Timer started by sendBossBattle and cancelled as soon as the loading screen draws.
    */
   CountdownTimer battleRecord;
   private Texture2D bgTop;
   private Texture2D menuSw;
   private Texture2D menuYuel;
   private Texture2D menuYl;
   int rankMaxRows = 50;
   long countdownMs = 6000L;
   /**
    * Both pending flags start true, so the first tickTimers call sends the join request and then
    * the data request, each once per page.
    */
   private boolean joinPending = true;
   private boolean dataPending = true;
   private boolean autoFightVisible = true;
   /**
    * Countdown labels indexed by the two-digit seconds text; each entry equals "0" plus its index,
    * so the lookups in draw leave 00 to 05 here (and 00 to 09 in delayCodes) as they are unless
    * these tables change.
    */
   private String[] damageCodes = {"00", "01", "02", "03", "04", "05"};
   int damageCodesMax = damageCodes.length - 1;
   private String[] delayCodes = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
   private int delayCodesMax = delayCodes.length - 1;
   ResultCallback netListener = new CountdownCallback(this);
   /**
    * Gate for startBattle: cleared when a battle request goes out and set again by onBattleWin, so
    * repeated calls send one request until the battle is over.
    */
   boolean readyToStart = true;
   int[] bonusBase = {142, 302, 460};
   int[] bonusRates = {26, 52, 78};
   int bonusRange = 30;
   int rowSpacing = 2;
   Paint textPaint;

   /**
    * Covers the whole GL view from the origin and creates the one bold paint all text drawing
    * shares; methods that change its size or color set it back, mostly to size 15.
    */
   public BossBattlePage(Context context) {
      super(context);
      this.setPosition(0, 0);
      this.setSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
      this.textPaint = Tools.createPaint(Paint.Style.FILL, 15.0F);
      this.textPaint.setFakeBoldText(true);
   }

   /**
    * Creates the shared page on first use and registers its socket listener only then. Every call,
    * new page or not, clears the rank rows and boss HP override, puts battleState back to 0 and
    * makes the page visible, so a reused page starts from a clean field view.
    */
   public static BossBattlePage getInstance(Context context) {
      if(instance == null) {
         instance = new BossBattlePage(context);
         SocketConnection.getInstance().addListener(instance.getRankView());
      }

      rankRows = null;
      excessBossHp = 0;
      instance.battleState = 0;
      instance.setRemoved(false);
      instance.setVisible(true);
      return instance;
   }

   /**
    * Draws the battle phases named by battleState; draw calls it while pageState is 3.
    */
   private void drawLoading(int x, int y, GL10 gl) {
      // Phase 1 holds the first animation frame stretched over the view, stops the battle-request
      // timer, and advances loading by one step per frame; loadBattleStep runs even when no
      // loading animation exists, so loading still finishes.
      if(this.battleState == 1) {
         if(CityScene.getInstance().loadingAnim != null) {
            CityScene.getInstance().loadingAnim.setFrame(0);
            short[] quads = CityScene.getInstance().loadingAnim.getCurrentQuads();
            if(quads != null) {
               short width = quads[2];
               short height = quads[3];
               // Scale factors stretch the frame's quad size to the view: a 400x240 frame on an
               // 800x480 view gives 2.0 on both axes. The float cast keeps the division
               // fractional.
               float scaleX = (float)GlDrawer.getViewWidth() / width;
               float scaleY = (float)GlDrawer.getViewHeight() / height;
               CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
            } else {
               CityScene.getInstance().loadingAnim.draw(gl);
            }

            // Cancelling here means the callback of the timer started in sendBossBattle never
            // fires once loading is on screen.
            if(this.battleRecord != null) {
               this.battleRecord.setFinished(true);
               TimerManager.getInstance().cancelTimer(this.battleRecord);
               this.battleRecord = null;
            }

            App.getInstance().getLoadView().hide();
            CityScene.getInstance().drawLoadingText(gl, "\u52a0\u8f7d\u4e2d", false);
         }

         this.loadBattleStep();
      } else if(this.battleState == 2) {
         if(CityScene.getInstance().loadingAnim != null) {
            short[] quads = CityScene.getInstance().loadingAnim.getCurrentQuads();
            if(quads != null) {
               short width = quads[2];
               short height = quads[3];
               float scaleX = (float)GlDrawer.getViewWidth() / width;
               float scaleY = (float)GlDrawer.getViewHeight() / height;
               CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
            } else {
               CityScene.getInstance().loadingAnim.draw(gl);
            }

            CityScene.getInstance().loadingAnim.advance(true);
            // The last frame index is the count minus one, so a 10-frame animation starts the
            // battle on frame 9.
            if(CityScene.getInstance().loadingAnim.getFrame() >= CityScene.getInstance().loadingAnim.getCurrentFrameCount() - 1) {
               this.battleField.startBattle(this.battleOrder);
               this.battleState = 3;
               this.battleEnded = true;
            }

            CityScene.getInstance().drawLoadingText(gl, "\u52a0\u8f7d\u4e2d", true);
         }
      } else if((this.battleState == 3 || this.battleState == 4 || this.battleState == 5) && this.battleField != null) {
         this.battleField.drawBattle(gl);
         // Units tick on every other frame, half the draw rate, while the battle itself is drawn
         // every frame.
         if(CityScene.frameCounter % 2 == 0) {
            this.battleField.tickUnits();
         }

         // The skip button shows only while the battle runs, pinned to the bottom-right corner by
         // subtracting its size from the view size.
         if(this.battleState == 3 && this.skipButton != null) {
            this.skipButton.setPosition(GlDrawer.getViewWidth() - this.skipButton.getWidth2(), GlDrawer.getViewHeight() - this.skipButton.getHeight2());
            this.skipButton.draw(gl);
         }
      }
   }

   /**
    * Merges one {factionId, name, damage} row into rankRows: a row with the same numeric faction
    * id gets its damage replaced (its name is kept), an unknown id is appended, then the list is
    * sorted by damage descending and cut to six. For example [[7,A,100],[9,B,300]] plus [3,C,400]
    * becomes [[3,C,400],[9,B,300],[7,A,100]]. If the row belongs to the player's faction,
    * totalDamage takes its damage.
    */
   void updateRank(String[] row) {
      if(rankRows != null) {
         int index = 0;
         while(true) {
            // index ends at -1 when no row matches, which makes the code below append the row.
            if(index >= rankRows.length) {
               index = -1;
               break;
            }

            if(Tools.parseInt(rankRows[index][0]) == Tools.parseInt(row[0])) {
               rankRows[index][2] = row[2];
               break;
            }

            index++;
         }

         if(index <= -1) {
            rankRows = Tools.appendStringRow(rankRows, row);
         }

         // length minus one passes of adjacent swaps give a full descending sort; rows with equal
         // damage keep their order because only a strictly smaller value moves down.
         for(int pass = 0; pass < rankRows.length - 1; ++pass) {
            for(int i = 0; i < rankRows.length; ++i) {
               if(i + 1 < rankRows.length && Tools.parseInt(rankRows[i][2]) < Tools.parseInt(rankRows[i + 1][2])) {
                  String[] swap = rankRows[i];
                  rankRows[i] = rankRows[i + 1];
                  rankRows[i + 1] = swap;
               }
            }
         }
      } else {
         // The first row received becomes the whole list; the array holds the caller's row object
         // itself.
         rankRows = new String[1][];
         rankRows[0] = row;
      }

      // Only the top six survive, so a faction pushed below sixth loses its row until a later
      // update adds it again.
      if(rankRows != null && rankRows.length > 6) {
         String[][] topRows = new String[6][];

         for(int i = 0; i < topRows.length; ++i) {
            topRows[i] = rankRows[i];
         }

         rankRows = topRows;
      }

      // When the row's id equals the player's faction id and the row has a damage column,
      // totalDamage takes that damage; a null row skips this.
      for(int i = 0; row != null && i < row.length; ++i) {
         if(GameData.getInstance().roles[GameData.roleIndex].faction != null
               && GameData.getInstance().roles[GameData.roleIndex].faction.factionId == Tools.parseInt(row[0])
               && row.length > 2) {
            totalDamage = Tools.parseLong(row[2]);
         }
      }
   }

   /**
    * Replaces the static revive countdown: a running one is cancelled first, and a new one starts
    * only for a positive time, so 0 or less leaves reviveTimer null and ends the revive state.
    * Does nothing while no battle is set.
    */
   void startReviveTimer(long time) {
      if(currentBattle != null) {
         if(reviveTimer != null) {
            TimerManager.getInstance().cancelTimer(reviveTimer);
            reviveTimer = null;
         }

         DebugLog.logVerbose(logTag, "time \u8bbe\u7f6e\u65f6\u95f4==>" + time);
         if(time > 0L) {
            DebugLog.logVerbose(logTag, "boss.roleReviveMyTime \u8bbe\u7f6e\u65f6\u95f4==>" + reviveTimer);
            reviveTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), time, new ClosePanelCallback(this));
            TimerManager.getInstance().addTimer(reviveTimer);
            DebugLog.logVerbose(logTag, "boss.roleReviveMyTime \u8bbe\u7f6e\u65f6\u95f411==>" + reviveTimer);
         }
      }
   }

   /**
    * Draws the member damage panel centered on the page, with the close button at its top-right
    * corner, the column headers, the scrolling list made by buildRankList and totalDamage at the
    * bottom right.
    */
   private void drawDamageRank(GL10 gl) {
      this.textPaint.setTextSize(15.0F);
      // Centering: a 400-wide panel on a 480-wide page starts 40 pixels in from the page's left
      // edge.
      int panelX = this.getX() + (this.getWidth2() - this.rankPanelBg.getWidth()) / 2;
      int panelY = this.getY() + (this.getHeight2() - this.rankPanelBg.getHeight()) / 2;
      this.rankPanelBg.draw(gl, panelX, panelY, 20);
      if(this.closeButton != null) {
         this.closeButton.setPosition(this.rankPanelBg.getWidth() + panelX - this.closeButton.getWidth2(), panelY);
         this.closeButton.draw(gl);
      }

      GlDrawer.getInstance(gl).drawText4(gl, "\u5e2e\u6d3e\u6210\u5458\u4f24\u5bb3", panelX + this.rankPanelBg.getWidth() / 2, panelY + 16, -256, -16777216, 3, this.textPaint);
      GlDrawer.getInstance(gl).drawText4(gl, "\u6392\u540d      \u540d\u5b57                 \u4f24\u5bb3\u53ca\u767e\u5206\u6bd4", panelX + 40, panelY + 41, -256, -16777216, 20, this.textPaint);
      if(this.rankList != null) {
         this.rankList.draw(gl);
      }

      GlDrawer.getInstance(gl).drawText4(gl, "\u603b\u4f24\u5bb3\uff1a" + totalDamage, this.rankPanelBg.getWidth() + panelX - 40, this.rankPanelBg.getHeight() + panelY - 19, -256, -16777216, 40, this.textPaint);
   }

   public static BossBattlePage getInstance() {
      return instance;
   }

   /**
    * Sends the battle request and starts a short timer whose callback runs unless drawLoading
    * cancels it first. The payload, the same in every send method here, is a short action code,
    * the session key as modified UTF (an empty string when no key is set) and the boss id as an
    * int, big-endian as DataOutputStream writes them.
    */
   private void sendBossBattle(int bossId) {
      try {
         this.busy = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(2802);
         output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         output.writeInt(bossId);
         String message = "\u53d1\u9001\u91ceBOSS\u6218\u6597 BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2802";
         DebugLog.logCall(logTag, "sendFieldBossBattle", message);
         NetManager.send(2802, stream.toByteArray(), new BossNetListener(this), message, true, false, 0L);
         this.battleRecord = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 300L, new ResultClosedCallback(this));
         TimerManager.getInstance().addTimer(this.battleRecord);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Requests the boss data; the first tickTimers call sends it right after the join request.
    */
   private void sendBossData(int bossId) {
      try {
         this.busy = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(2804);
         output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         output.writeInt(bossId);
         String message = "\u53d1\u9001\u83b7\u53d6\u91ce\u5916BOSS\u6570\u636e   BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2804";
         DebugLog.logCall(logTag, "sendFieldBossData", message);
         NetManager.send(2804, stream.toByteArray(), new BossNetListener(this), message, true);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Join request, sent by tickTimers once per page, before the data request.
    */
   private void sendJoinBoss(int bossId) {
      try {
         this.busy = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(2801);
         output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         output.writeInt(bossId);
         String message = "\u53d1\u9001\u52a0\u5165\u91ceBOSS\u6218    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2801";
         DebugLog.logCall(logTag, "sendJoinFieldBoss", message);
         NetManager.send(2801, stream.toByteArray(), new BossNetListener(this), message, true);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Sends the revive request for the boss with the same three-field payload; like the other
    * senders it sets busy and hands the reply to a new BossNetListener.
    */
   void sendJoinBattle(int bossId) {
      try {
         this.busy = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(2803);
         output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         output.writeInt(bossId);
         String message = "\u53d1\u9001\u91ceBOSS\u91d1\u952d\u590d\u6d3b    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2803";
         DebugLog.logCall(logTag, "sendJoinFieldBossBattle", message);
         NetManager.send(2803, stream.toByteArray(), new BossNetListener(this), message, true);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Drops the shared page and all static event data without closing anything, so the next
    * getInstance(context) builds a new page and registers a new socket listener, which becomes
    * activeListener.
    */
   public static void reset() {
      clearStatic();
      bossEntries = null;
      currentBattle = null;
      instance = null;
   }

   /**
    * Leave request, with the same payload and reply handler as the other senders.
    */
   final void sendLeaveBoss(int bossId) {
      try {
         this.busy = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(2805);
         output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         output.writeInt(bossId);
         String message = "\u53d1\u9001\u79bb\u5f00\u91ceBOSS\u6218    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2805";
         DebugLog.logCall(logTag, "sendLeaveFieldBoss", message);
         NetManager.send(2805, stream.toByteArray(), new BossNetListener(this), message, true);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Loads every texture and builds every control the page draws; setBattle calls it after setting
    * currentBattle, because the boss icon comes from it. Page textures go into resource group 26,
    * the group close releases. The shared loading animation and background image are created only
    * when the city scene has none yet, so later pages reuse them.
    */
   private void initUi() {
      this.rankData = null;
      this.showRank = false;
      this.reviveRequested = 0;
      this.bgTop = ResourcePool.getTexture("/ui/menu_stgfr.png", 26);
      this.rankPanelBg = ResourcePool.getTexture("/ui/bpzbg05.png", 26);
      if(CityScene.getInstance().loadingAnim == null) {
         CityScene.getInstance().loadingAnim = new SpriteAnimation();
         CityScene.getInstance().loadingAnim.loadData("/sys/btstart.av", "pics", 10);
         CityScene.getInstance().loadingAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
      }

      if(CityScene.getInstance().cachedImage == null) {
         CityScene.getInstance().cachedImage = CommonUtils.loadImage((Texture2D)null, "/sys/menu_bg10.png", 10, false);
      }

      this.bossBarBg = ResourcePool.getTexture("/ui/sjbossbg03.png", 26);
      this.bossBarFill = ResourcePool.getTexture("/ui/sjbossbg04.png", 26);
      this.resultWinBg = ResourcePool.getTexture("/ui/menu_bg67.png", 26);
      this.resultLoseBg = ResourcePool.getTexture("/ui/menu_bg68.png", 26);
      this.resultFinishedBg = ResourcePool.getTexture("/ui/menu_bg44.png", 26);
      this.numImage = ResourcePool.getTexture("/battle/num.png", 26);
      this.menuSw = ResourcePool.getTexture("/ui/menu_icon_sw.png", 26);
      this.menuYuel = ResourcePool.getTexture("/ui/menu_icon_yuel.png", 26);
      this.menuYl = ResourcePool.getTexture("/ui/menu_icon_yl.png", 26);
      this.bpBg12 = ResourcePool.getTexture("/ui/bpbg12.png", 26);
      this.bossIcon = currentBattle.lockedImage;
      this.resultAnim = new SpriteAnimation();
      this.resultAnim.loadData("/sys/sjbossef01.av", "pics", 26);
      Texture2D normal = ResourcePool.getTexture("/btn/menu_btn01.png", 26);
      Texture2D pressed = ResourcePool.getTexture("/btn/menu_btn01press.png", 26);
      this.confirmButton = CommonUtils.createLabel(this.getContext(), this.confirmButton, "\u786e\u5b9a", normal, pressed);
      this.confirmButton.setClickListener(new BossEnterClickHandler(this));
      this.closeButton = CommonUtils.createLabel(this.getContext(), this.confirmButton, "", ResourcePool.getTexture("/btn/menu_close.png", 26), ResourcePool.getTexture("/btn/menu_closepress.png", 26));
      this.closeButton.setClickListener(new BossLeaveClickHandler(this));
      this.menuIcon50 = ResourcePool.getTexture("/ui/menu_icon50.png", 26);
      this.rankBg = ResourcePool.getTexture("/ui/sjbossbg02.png", 26);
      Texture2D leaveIcon = ResourcePool.getTexture(CityScene.getInstance().cityInfo.getEventFile(), 26);
      this.leaveButton = new HelpButton(CityScene.getInstance().context);
      this.leaveButton.setIcon(leaveIcon);
      this.leaveButton.setTouchListener(new BossLeaveTouchListener(this));
      // In read-only mode the auto-fight box and option are never created; draw and onTouchEvent2
      // test isReadOnly before touching them.
      if(!this.isReadOnly) {
         this.autoFightBox = new HelpButton(this.getContext());
         this.autoFightBox.setIcon(this.menuIcon50);
         this.autoFightBox.setTouchListener(new AutoFightBoxHandler(this));
      }

      // The skip button starts hidden; drawLoading draws it only in battle phase 3.
      this.skipButton = new Button2(this.getContext());
      this.skipButton.setText("\u8df3\u8fc7");
      this.skipButton.setNormalBackground(normal);
      this.skipButton.setFocusBackground(pressed);
      this.skipButton.setClickListener(new CloseClickHandler(this));
      this.skipButton.setVisible(false);
      if(!this.isReadOnly) {
         this.autoFightOption = new TextButton(this.getContext());
         this.autoFightOption.setIcon(ResourcePool.getTexture("/ui/menu_opt01.png", 26));
         this.autoFightOption.setBackground(ResourcePool.getTexture("/ui/menu_opt02.png", 26));
         this.autoFightOption.setText("\u81ea\u52a8\u53c2\u52a0\u6218\u6597");
         this.autoFightOption.setClickListener(new AutoFlagHandler(this));
      }
   }

   /**
    * Requests the member damage list; draw guards it with reviveRequested so a result panel asks
    * once, while showRank sends it whenever rankData is still null.
    */
   private void sendDamageList(int bossId) {
      try {
         this.busy = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(stream);
         output.writeShort(2810);
         output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         output.writeInt(bossId);
         String message = "\u53d1\u9001\u83b7\u53d6\u4f24\u5bb3\u5217\u8868    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2810";
         DebugLog.logCall(logTag, "sendLeaveFieldBoss", message);
         NetManager.send(2810, stream.toByteArray(), new BossNetListener(this), message, true);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Copies the received boss stats into the first enemy of the current battle, then rebuilds the
    * floating-number slots. The stats land in enemy fields of other names (bossAtk becomes force,
    * maxBossHp and current HP), and each pairing should stay as written. With bossAtk 50000 and
    * excessBossHp 12000, maxBossHp and bossInitHp are 50000 and current HP is 12000; with
    * excessBossHp 0 current HP stays 50000.
    */
   final void applyBossData() {
      // Without an enemy list only the slots are rebuilt, and maxBossHp keeps its earlier value.
      if(currentBattle.rewards != null) {
         currentBattle.rewards[0].isBoss = true;
         currentBattle.rewards[0].hp = this.bossLostHp;
         currentBattle.rewards[0].force = this.bossAtk;
         currentBattle.rewards[0].currentHp = currentBattle.rewards[0].force;
         currentBattle.rewards[0].destroy = this.bossDef;
         currentBattle.rewards[0].skillNum = this.bossX;
         currentBattle.rewards[0].commonDef = this.bossY;
         this.maxBossHp = currentBattle.rewards[0].force;
         // bossInitHp is taken before the override below, so it holds the full value even when an
         // override applies.
         this.bossInitHp = currentBattle.rewards[0].currentHp;
         DebugLog.logVerbose(logTag, "wildBossExcessHP =>" + excessBossHp + "  wildBossInit_hp=>" + this.bossInitHp);
         if(excessBossHp > 0) {
            currentBattle.rewards[0].currentHp = excessBossHp;
         }
      }

      this.initBossHps();
   }

   /**
    * Allocates the nine static slots once and puts a fresh effect in every slot on each call,
    * which resets any number still floating.
    */
   private void initBossHps() {
      if(bossHpSlots == null) {
         bossHpSlots = new RandomFlashEffect[9];
      }

      DebugLog.logVerbose("TAG", "myBossHps1 randomChangeHps================]>" + bossHpSlots);
      for(int i = 0; bossHpSlots != null && i < bossHpSlots.length; ++i) {
         bossHpSlots[i] = new RandomFlashEffect(this, 0);
      }
   }

   /**
    * Wipes the event data kept in statics: spawn rows, faction ranking, own-faction damage and the
    * boss HP override.
    */
   private static void clearStatic() {
      bossEntries = null;
      rankRows = null;
      totalDamage = 0L;
      excessBossHp = 0;
   }

   /**
    * Returns from a finished battle to the field view: drops the player's role at a random point
    * of the spawn rectangle, recenters the camera, restarts the event music, re-arms startBattle
    * and carries the auto-fight checkbox state into autoFight.
    */
   final void onBattleWin() {
      // spawnArea is {x, y, width, height}: with {100, 200, 50, 40} x falls between 100 and 150
      // and y between 200 and 240.
      int x = CommonUtils.randomInt(currentBattle.spawnArea[0], currentBattle.spawnArea[0] + currentBattle.spawnArea[2]);
      int y = CommonUtils.randomInt(currentBattle.spawnArea[1], currentBattle.spawnArea[1] + currentBattle.spawnArea[3]);
      // Role positions are shorts, so coordinates above 32767 wrap.
      GameData.getInstance().roles[GameData.roleIndex].posX = (short)x;
      GameData.getInstance().roles[GameData.roleIndex].posY = (short)y;
      CityScene.getInstance().updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX, GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
      App.getInstance().playMusic(currentBattle.musicName, 100, true);
      FunctionMenu.getInstance().paused = true;
      this.readyToStart = true;
      this.battleState = 0;
      if(this.autoFightOption != null) {
         if(this.autoFightOption.isChecked()) {
            this.autoFight = true;
         } else {
            this.autoFight = false;
         }
      }

      this.confirmButton.setText("\u786e\u5b9a");
      this.pageState = 2;
   }

   /**
    * Adds a roaming monster for each spawn row whose name is not yet on the field, matching by
    * name only. The cap is tested once before the loop, so a field of 14 monsters with three new
    * rows ends at 17.
    */
   private void spawnMonsters() {
      if(bossEntries != null && (GameData.getInstance().fieldMonsters == null || GameData.getInstance().fieldMonsters.length < maxEntries)) {
         for(int entry = 0; entry < bossEntries.length; ++entry) {
            String name = bossEntries[entry][1];
            int index = 0;
            int found;
            while(true) {
               if(GameData.getInstance().fieldMonsters == null || index >= GameData.getInstance().fieldMonsters.length) {
                  found = 0;
                  break;
               }

               if(name.equals(GameData.getInstance().fieldMonsters[index].name)) {
                  found = 1;
                  break;
               }

               index++;
            }

            if(found == 0) {
               // Rows need at least five columns for level, rotation type and name text; shorter
               // rows leave those at the Partner2 defaults.
               Partner2 monster = new Partner2(Tools.parseInt(bossEntries[entry][0]), 5, 26);
               monster.name = name;
               if(bossEntries[entry].length > 4) {
                  monster.levelValue = Tools.parseInt(bossEntries[entry][2]);
                  monster.rotationType = Tools.parseInt(bossEntries[entry][3]);
                  monster.nameText = bossEntries[entry][4];
               }

               // The name texture is made at the game font size, then the shared paint goes back
               // to 15.
               this.textPaint.setTextSize(GameData.fontSize);
               monster.nameTexture = GlDrawer.createStrokedText(monster.name, -11560193, -12183031, 2, 255, this.textPaint, 26);
               this.textPaint.setTextSize(15.0F);
               monster.setPosition(CommonUtils.randomInt(currentBattle.spawnArea[0], currentBattle.spawnArea[0] + currentBattle.spawnArea[2]),
                     CommonUtils.randomInt(currentBattle.spawnArea[1], currentBattle.spawnArea[1] + currentBattle.spawnArea[3]));
               // The first move comes 1 to 5 seconds from now, which staggers new monsters.
               int delay = CommonUtils.randomInt((int)0L + 1000, (int)0L + 5000);
               monster.nextMoveTime = System.currentTimeMillis() + delay;
               GameData.getInstance().fieldMonsters = CommonUtils.append5(GameData.getInstance().fieldMonsters, monster);
               // Without cfgFlagTwo the monster is added hidden.
               if(!CityScene.cfgFlagTwo) {
                  monster.setVisible(false);
               }

               if(CityScene.getInstance().enemyManager != null) {
                  CityScene.getInstance().enemyManager.addSprite(monster);
               }
            }
         }
      }
   }

   /**
    * Builds the scrolling member list inside the rank panel: it starts 40 pixels right of and 63
    * below the panel's corner, is 50 pixels narrower than the panel and 16 rows tall. With a font
    * height of 18 and rowSpacing 2 the height is 20 * 16 - 2 = 318 pixels. One BossRankRow is
    * added per rankData entry, each given its index.
    */
   final void buildRankList() {
      if(this.rankData != null) {
         this.rankBounds = new int[]{this.getX() + (this.getWidth2() - this.rankPanelBg.getWidth()) / 2 + 40, this.getY() + (this.getHeight2() - this.rankPanelBg.getHeight()) / 2 + 63, this.rankPanelBg.getWidth() - 50,
               (Tools.getFontHeight(this.textPaint) + this.rowSpacing) * 16 - this.rowSpacing};
         this.rankList = new ItemList(this.getContext());
         this.rankList.setPosition(this.rankBounds[0], this.rankBounds[1]);
         this.rankList.setSize(this.rankBounds[2], this.rankBounds[3]);
         // Rows are added only when roles exist; otherwise the list stays empty but is still
         // shown.
         if(GameData.getInstance().roles != null) {
            int count = this.rankData.length;
            for(int i = 0; i < count; ++i) {
               this.rankItem = new BossRankRow(this, this.getContext(), i);
               this.rankList.addChild(this.rankItem);
            }
         }

         this.rankList.setOffset(0);
      }
   }

   /**
    * Opens the member damage panel when its data is here; otherwise sets reviveRequested to 5 and
    * asks the server, leaving the panel closed for now.
    */
   final void showRank() {
      if(this.rankData != null) {
         this.buildRankList();
         this.showRank = true;
      } else {
         this.reviveRequested = 5;
         if(currentBattle != null) {
            this.sendDamageList(currentBattle.id);
         }
      }
   }

   /**
    * Starts the page on a new boss event: pageState goes back to 0, the battle becomes current,
    * every field monster may move again 30 to 60 ms from now, and initUi builds the UI.
    */
   public void setBattle(TreasureItem battle) {
      int i = 0;
      this.pageState = 0;
      currentBattle = battle;
      for(; GameData.getInstance().fieldMonsters != null && i < GameData.getInstance().fieldMonsters.length; ++i) {
         int delay = CommonUtils.randomInt(30, 60);
         GameData.getInstance().fieldMonsters[i].nextMoveTime = System.currentTimeMillis() + delay;
      }

      this.initUi();
   }

   /**
    * Reacts to a moving sprite: when currentBattle.canBuy is set the sprite is just hidden.
    * Otherwise each monster whose move time has passed paths toward the sprite, and any monster
    * touching it stops, jumps to a random spawn point and rests 30 to 70 seconds.
    */
   public void onTouchAttack(PathMover mover) {
      if(currentBattle != null && currentBattle.canBuy) {
         mover.setVisible(false);
      } else {
         short moverX = mover.posX;
         short moverY = mover.posY;
         if(GameData.getInstance().fieldMonsters != null) {
            for(int i = 0; i < GameData.getInstance().fieldMonsters.length; ++i) {
               Partner2 monster = GameData.getInstance().fieldMonsters[i];
               if(monster.nextMoveTime <= System.currentTimeMillis()) {
                  monster.target[0] = moverX;
                  monster.target[1] = moverY;
                  monster.planPath(monster.target[0], monster.target[1], 1);
               }

               short[] monsterBounds = monster.getRect(1);
               short[] moverBounds = mover.getRect(1);
               // Contact is a rectangle overlap or closeness within half the sprite's size plus 10
               // pixels on both axes: a 40x60 sprite catches monsters within 30 pixels
               // horizontally and 40 vertically.
               if(monsterBounds != null && moverBounds != null && (Tools.intersectsShortRects(monsterBounds, moverBounds)
                     || Math.abs(monster.posX - moverX) <= moverBounds[2] / 2 + 10
                     && Math.abs(monster.posY - moverY) <= moverBounds[3] / 2 + 10)) {
                  monster.moving = false;
                  // The monster's action follows its owner's animation index, 2 giving action 0
                  // and 3 giving action 1; other indices leave the action unchanged.
                  if(monster.owner != null) {
                     if(monster.owner.getAnimIndex() == 2) {
                        monster.setAction(0);
                     } else if(monster.owner.getAnimIndex() == 3) {
                        monster.setAction(1);
                     }
                  }

                  int x = CommonUtils.randomInt(currentBattle.spawnArea[0], currentBattle.spawnArea[0] + currentBattle.spawnArea[2]);
                  int y = CommonUtils.randomInt(currentBattle.spawnArea[1], currentBattle.spawnArea[1] + currentBattle.spawnArea[3]);
                  monster.setPosition(x, y);
                  int delay = CommonUtils.randomInt(30000, 70000);
                  monster.nextMoveTime = System.currentTimeMillis() + delay;
               }
            }
         }

         // Auto-fight walks the player's role to the sprite only when no revive countdown runs and
         // no battle request is pending.
         if(this.autoFight && reviveTimer == null && this.readyToStart) {
            GameData.getInstance().roles[GameData.roleIndex].planPath(moverX, moverY, 1);
         }
      }
   }

   /**
    * Draws the screen for the current pageState every frame and keeps the field monsters topped
    * up; it also switches to the event-over panel when the player has no faction or the event is
    * over.
    */
   @Override
   public void draw(GL10 gl) {
      // closing rebuilds the monster list from scratch and returns to the field view unless the
      // event-over panel is already up.
      if(this.closing) {
         this.closing = false;
         GameData.getInstance().fieldMonsters = null;
         this.spawnMonsters();
         this.leaving = false;
         if(this.pageState != 4) {
            this.pageState = 2;
         }
      }

      // Losing the faction forces the event-over panel on every frame.
      if(GameData.getInstance().roles[GameData.roleIndex].faction == null) {
         this.pageState = 4;
      }

      this.spawnMonsters();
      if(this.pageState == 2) {
         this.textPaint.setTextSize(15.0F);
         int maxHp = this.maxBossHp;
         int bossHp = excessBossHp;
         if(bossHp < 0) {
            bossHp = 0;
         }

         // Bar fill is the texture width times the HP share, kept at 2 pixels or more while HP
         // remains: a 300-pixel bar at 1000 of 500000 HP gives 0.6, truncated to 0, drawn as 2.
         int barWidth = (int)(this.bossBarFill.getWidth() * ((float)bossHp / maxHp));
         if(bossHp > 0 && barWidth < 2) {
            barWidth = 2;
         }

         this.bossBarBg.draw(gl, 11, 6, 20);
         if(this.bossIcon != null) {
            this.bossIcon.draw(gl, 11, this.bossBarBg.getHeight() + 6, 36);
         }

         if(this.touchArea == null) {
            this.touchArea = new int[]{11, 6, 114, 121};
         }

         // Clipping to barWidth shows only the filled part of the full-width texture.
         GlDrawer.getInstance(gl).setClip(gl, 123, 24, barWidth, this.bossBarFill.getHeight());
         this.bossBarFill.draw(gl, 123, 24, 20);
         GlDrawer.getInstance(gl).restoreClip(gl);
         GlDrawer.getInstance(gl).drawText4(gl, new StringBuilder(String.valueOf(bossHp)).append("/").append(maxHp).toString(), this.bossBarFill.getWidth() / 2 + 123,
               this.bossBarFill.getHeight() / 2 + 24, -1, -16777216, 3, this.textPaint);
         int textY = 58;
         // The auto-fight box shows only during a revive countdown; the isReadOnly test keeps the
         // box, which read-only mode never creates, from being drawn.
         if(reviveTimer != null && !this.isReadOnly && reviveTimer.getTimeText(0) != null && !this.leaving) {
            this.autoFightBox.setPosition(469, 58);
            this.autoFightBox.draw(gl);
         }

         if(this.autoFightBox != null) {
            textY = 58 + (this.autoFightBox.getHeight2() / 2 - 8);
         }

         this.textPaint.setColor(-65536);
         // Texts are right-aligned to x 454 by measuring a sample time string, so they start where
         // that string would start.
         int textX = 454 - Tools.measureText(this.textPaint, "\u6d3b\u52a8\u65f6\u95f4 \uff1a00:00:00");
         if(this.isReadOnly) {
            textY += 16;
         }

         this.textPaint.setColor(-65536);
         this.textPaint.setFakeBoldText(true);
         if(currentBattle != null && currentBattle.endTimer != null && !this.leaving) {
            GlDrawer.getInstance(gl).drawText5(gl, "\u6d3b\u52a8\u65f6\u95f4\uff1a" + currentBattle.endTimer.getTimeText(0), textX, textY, 36, this.textPaint);
         }

         if(reviveTimer != null && reviveTimer.getTimeText(0) != null && !this.leaving) {
            textY += 3;
            GlDrawer.getInstance(gl).drawText5(gl, "\u590d\u6d3b\u65f6\u95f4\uff1a" + reviveTimer.getTimeText(0), textX, textY, 20, this.textPaint);
            textY += Tools.getFontHeight(this.textPaint);
         }

         if(this.autoFightVisible && !this.isReadOnly && !this.leaving) {
            this.autoFightOption.setPosition(textX, textY + 3);
            this.autoFightOption.draw(gl);
         }

         this.textPaint.setColor(-1);
         this.textPaint.setFakeBoldText(false);
         if(this.leaveButton != null) {
            // The leave button is centered on the top-right background, which is pushed 15 pixels
            // past the right edge and 15 above the top.
            int topX = GlDrawer.getViewWidth() - this.bgTop.getWidth() + 15;
            this.bgTop.draw(gl, topX, -15, 20);
            this.leaveButton.setPosition(topX + (this.bgTop.getWidth() - this.leaveButton.getWidth2()) / 2, -15 + (this.bgTop.getHeight() - this.leaveButton.getHeight2()) / 2);
            this.leaveButton.draw(gl);
            GlDrawer drawer = GlDrawer.getInstance(gl);
            int buttonX = this.leaveButton.getX();
            drawer.drawText4(gl, "\u79bb\u5f00", this.leaveButton.getWidth2() / 2 + buttonX, this.leaveButton.getY() + this.leaveButton.getHeight2() - 3, -983296, -12183031, 33, this.textPaint);
         }

         // The effect sits at the spawn rectangle's right edge and 120 pixels below the page
         // center, moved to screen space by subtracting the camera.
         int effectX = this.getX() + currentBattle.spawnArea[0] + currentBattle.spawnArea[2] - CityScene.getInstance().cameraX;
         int effectY = this.getY() + this.getHeight2() / 2 + 120 - CityScene.getInstance().cameraY;
         // hpSlots is set on the first field-view draw and keeps that effect height afterwards.
         if(this.hpSlots == null) {
            this.hpSlots = new int[]{60, effectY};
         }

         // The effect animation plays only during a revive countdown before any battle has
         // started, advancing every other frame.
         if(reviveTimer != null && reviveTimer.getTimeText(0) != null && !this.battleEnded) {
            this.resultAnim.drawAt(gl, effectX, effectY);
            if(CityScene.frameCounter % 2 == 0 && this.resultAnim != null) {
               this.resultAnim.advance(true);
            }
         }

         // Rank corner: up to five faction rows, the player's own faction colored differently,
         // then the own faction's name and share on the bottom row.
         if(!this.isReadOnly) {
            int right = GlDrawer.getViewWidth() - 11;
            int bottom = GlDrawer.getViewHeight() - 11;
            this.rankBg.draw(gl, right, bottom, 40);
            int rowX = right - this.rankBg.getWidth() + 22;
            this.textPaint.setColor(-1);
            if(rankRows != null) {
               int rowY = bottom - this.rankBg.getHeight() + 27;
               for(int row = 0; row < 5 && row < rankRows.length; ++row) {
                  this.textPaint.setColor(-1);
                  if(GameData.getInstance().roles[GameData.roleIndex].faction != null
                        && GameData.getInstance().roles[GameData.roleIndex].faction.factionId == Tools.parseInt(rankRows[row][0])) {
                     this.textPaint.setColor(-256);
                  }

                  int damage = Tools.parseInt(rankRows[row][2]);
                  GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(row + 1)).append(".").toString(), rowX, rowY, 20, this.textPaint);
                  GlDrawer.getInstance(gl).drawText5(gl, rankRows[row][1], rowX + 35 - 5, rowY, 20, this.textPaint);
                  // Share is damage / maxBossHp * 100 with two decimals; a nonzero amount that
                  // comes out as 0.00 shows as 0.01, so 20 damage of 500000 HP (0.004%) reads
                  // 0.01%.
                  String percent = Tools.formatDecimal((float)damage / maxHp * 100.0F, 2);
                  if(damage > 0 && percent.equals("0.00")) {
                     percent = "0.01";
                  }

                  GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(percent)).append("%").toString(), rowX + 251, rowY, 24, this.textPaint);
                  rowY += Tools.getFontHeight(this.textPaint) + 5;
               }

               this.textPaint.setColor(-1);
            }

            int ownY = bottom - 25;
            if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
               GlDrawer.getInstance(gl).drawText5(gl, GameData.getInstance().roles[GameData.roleIndex].faction.name, rowX, ownY, 20, this.textPaint);
               String percent = Tools.formatDecimal((float)totalDamage / maxHp * 100.0F, 2);
               String shown = totalDamage > 0L && percent.equals("0.00") ? "0.01" : percent;
               GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(shown)).append("%").toString(), rowX + 251, ownY, 24, this.textPaint);
            }
         }

         this.textPaint.setTextSize(GameData.fontSize);
         // Each slot fades by progress per frame; once below its elapsed floor it is pinned there
         // and its number cleared. Otherwise step grows by one every third frame and frame grows
         // by step, so the number rises faster and faster.
         for(int slot = 0; bossHpSlots != null && slot < bossHpSlots.length; ++slot) {
            bossHpSlots[slot].alpha -= bossHpSlots[slot].progress;
            if(bossHpSlots[slot].alpha < bossHpSlots[slot].elapsed) {
               bossHpSlots[slot].alpha = bossHpSlots[slot].elapsed;
               bossHpSlots[slot].index = 0;
            } else {
               if(bossHpSlots[slot].progress > 0) {
                  if(CityScene.frameCounter % 3 == 0) {
                     bossHpSlots[slot].step++;
                  }

                  bossHpSlots[slot].frame += bossHpSlots[slot].step;
               }

               if(bossHpSlots[slot].index > 0) {
                  // numImage holds 12 equal glyph cells; cell 11 is drawn before the digits, which
                  // follow one cell width to the right. A 240-pixel image gives 20-pixel cells,
                  // cell 11 starting at x 220.
                  int digitWidth = this.numImage.getWidth() / 12;
                  this.numImage.drawPart(gl, digitWidth * 11, 0, digitWidth, this.numImage.getHeight(), 0, bossHpSlots[slot].bonusValue, bossHpSlots[slot].bonusRate - bossHpSlots[slot].frame, 20, bossHpSlots[slot].alpha, 1.0, 1.0);
                  GlDrawer.getInstance(gl).drawNumber(gl, bossHpSlots[slot].index, bossHpSlots[slot].bonusValue + digitWidth, bossHpSlots[slot].bonusRate - bossHpSlots[slot].frame, this.numImage, digitWidth, this.numImage.getHeight(), 0,
                        Tools.countDigits(bossHpSlots[slot].index), 20, bossHpSlots[slot].alpha);
               }
            }
         }

         // The rank panel covers everything else and returns early, which also skips the state
         // check at the end of draw.
         if(this.showRank) {
            this.drawDamageRank(gl);
            return;
         }

         // Result overlay, shown when canBuy is set or the player is leaving and no battle request
         // is pending; it turns auto-fight off and stops the city animation.
         if(currentBattle != null && (currentBattle.canBuy || this.leaving) && this.readyToStart) {
            this.autoFight = false;
            this.textPaint.setTextSize(15.0F);
            if(instance != null) {
               CityScene.getInstance().animEnabled = false;
            }

            int panelX = this.getX() + (this.getWidth2() - this.resultWinBg.getWidth()) / 2;
            int panelY = this.getY() + (this.getHeight2() - this.resultWinBg.getHeight()) / 2;
            if(!this.isReadOnly || maxFieldTimes > 0) {
               // By Java precedence this reads (battle set and not leaving) or (boss HP at or
               // below 0): either shows the kill panel and zeroes the boss HP, while leaving with
               // the boss alive shows the timed-out panel.
               if(currentBattle != null && !this.leaving || currentBattle.rewards != null && currentBattle.rewards[0] != null && currentBattle.rewards[0].currentHp <= 0) {
                  this.resultWinBg.draw(gl, panelX, panelY, 20);
                  if(currentBattle.rewards != null && currentBattle.rewards[0] != null) {
                     currentBattle.rewards[0].currentHp = 0;
                     excessBossHp = 0;
                  }

                  String message = currentBattle.rewards != null && currentBattle.rewards[0] != null && currentBattle.rewards[0].name != null
                        ? new StringBuilder(String.valueOf(currentBattle.rewards[0].name))
                              .append("\u5df2\u88ab\u6210\u529f\u51fb\u6740\uff0c\u5956\u52b1\u7a0d\u540e\u7edf\u4e00\u53d1\u653e")
                              .toString()
                        : "BOSS\u5df2\u88ab\u6210\u529f\u51fb\u6740\uff0c\u5956\u52b1\u7a0d\u540e\u7edf\u4e00\u53d1\u653e";
                  // Messages wrap at 390 pixels; several rows are left-aligned in a 390-wide block
                  // centered on the panel, and a single row is drawn centered.
                  String[] lines = Tools.wrapText(this.textPaint, message, 390);
                  if(lines != null) {
                     if(lines.length > 1) {
                        for(int line = 0; line < lines.length; ++line) {
                           GlDrawer.getInstance(gl).drawText5(gl, lines[line], this.resultWinBg.getWidth() / 2 + panelX - 195, (Tools.getFontHeight(this.textPaint) + 2) * line + (panelY + 184), 20, this.textPaint);
                        }
                     } else {
                        GlDrawer.getInstance(gl).drawText5(gl, lines[0], panelX + this.resultWinBg.getWidth() / 2, panelY + 184, 17, this.textPaint);
                     }
                  }
               } else {
                  this.resultFinishedBg.draw(gl, panelX, panelY, 20);
                  this.textPaint.setColor(-256);
                  String message = currentBattle.rewards != null && currentBattle.rewards[0] != null && currentBattle.rewards[0].name != null
                        ? "\u5f88\u9057\u61be\uff0c\u672a\u80fd\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u51fb\u8d25"
                              + currentBattle.rewards[0].name + "BOSS"
                        : "\u5f88\u9057\u61be\uff0c\u672a\u80fd\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u51fb\u8d25BOSS";
                  String[] lines = Tools.wrapText(this.textPaint, message, 390);
                  if(lines != null) {
                     if(lines.length > 1) {
                        for(int line = 0; line < lines.length; ++line) {
                           GlDrawer.getInstance(gl).drawText5(gl, lines[line], this.resultFinishedBg.getWidth() / 2 + panelX - 195, (Tools.getFontHeight(this.textPaint) + 2) * line + (panelY + 70), 20, this.textPaint);
                        }
                     } else {
                        GlDrawer.getInstance(gl).drawText5(gl, lines[0], panelX + this.resultFinishedBg.getWidth() / 2, panelY + 70, 17, this.textPaint);
                     }
                  }
               }
            }

            // One automatic countdown of 0 to 9 whole seconds, picked at random, is started per
            // page; its callback is a BattleResultCallback.
            if(!this.autoReviveDone && this.autoReviveTimer == null) {
               int seconds = CommonUtils.randomInt(0, this.delayCodesMax);
               this.autoReviveTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), seconds * 1000, new BattleResultCallback(this));
               TimerManager.getInstance().addTimer(this.autoReviveTimer);
            }

            this.confirmButton.setPosition(this.resultWinBg.getWidth() / 2 + panelX - this.confirmButton.getWidth2() / 2, this.resultWinBg.getHeight() + panelY - this.confirmButton.getHeight2() / 2 - 36);
            if(this.autoReviveTimer != null) {
               // Once the countdown exists the member damage list is requested, and
               // reviveRequested stops repeats on later frames.
               if(currentBattle != null && this.reviveRequested <= 0) {
                  DebugLog.logVerbose(logTag, " ======== 1111");
                  this.reviveRequested = 1;
                  this.sendDamageList(currentBattle.id);
               }

               // The confirm button shows the seconds left through delayCodes; text matching no
               // entry is shown as it is.
               String countdown = this.autoReviveTimer.getTimeText(2);
               for(int count = 0; count <= this.delayCodesMax; count++) {
                  if(countdown.equals("0" + count)) {
                     countdown = this.delayCodes[count];
                     break;
                  }
               }

               this.confirmButton.setText(countdown);
            } else {
               this.confirmButton.setText("\u786e\u5b9a");
            }

            this.confirmButton.draw(gl);
         }
      } else if(this.pageState == 3) {
         // Battle view: the battle phases first, then the rank panel over them when it is open.
         this.drawLoading(this.getX(), this.getY(), gl);
         if(this.showRank) {
            this.drawDamageRank(gl);
            return;
         }

         this.textPaint.setTextSize(17.0F);
         // Won: the boss HP is zeroed, the kill message shown, and the damage list requested once.
         if(this.battleState == 4) {
            currentBattle.rewards[0].currentHp = 0;
            int panelX = this.getX() + (this.getWidth2() - this.resultWinBg.getWidth()) / 2;
            int panelY = this.getY() + (this.getHeight2() - this.resultWinBg.getHeight()) / 2;
            this.resultWinBg.draw(gl, panelX, panelY, 20);
            this.textPaint.setColor(-256);
            String message = currentBattle.rewards != null && currentBattle.rewards[0] != null && currentBattle.rewards[0].name != null
                  ? "\u60a8\u6700\u540e\u4e00\u51fb\u6210\u529f\u51fb\u6740\u4e86" + currentBattle.rewards[0].name
                        + "\uff0c\u5956\u52b1\u7a0d\u540e\u5c06\u7edf\u4e00\u53d1\u653e"
                  : "\u60a8\u6700\u540e\u4e00\u51fb\u6210\u529f\u51fb\u6740\u4e86BOSS\uff0c\u5956\u52b1\u7a0d\u540e\u5c06\u7edf\u4e00\u53d1\u653e";
            String[] lines = Tools.wrapText(this.textPaint, message, 390);
            if(lines != null) {
               if(lines.length > 1) {
                  for(int line = 0; line < lines.length; ++line) {
                     GlDrawer.getInstance(gl).drawText5(gl, lines[line], this.resultWinBg.getWidth() / 2 + panelX - 195, (Tools.getFontHeight(this.textPaint) + 2) * line + (panelY + 204), 20, this.textPaint);
                  }
               } else {
                  GlDrawer.getInstance(gl).drawText5(gl, lines[0], panelX + this.resultWinBg.getWidth() / 2, panelY + 204, 17, this.textPaint);
               }
            }

            if(currentBattle != null && this.reviveRequested <= 0) {
               DebugLog.logVerbose(logTag, " ======== 2222");
               this.reviveRequested = 1;
               this.sendDamageList(currentBattle.id);
            }

            this.confirmButton.setPosition(this.resultWinBg.getWidth() / 2 + panelX - this.confirmButton.getWidth2() / 2, this.resultWinBg.getHeight() + panelY - this.confirmButton.getHeight2() / 2 - 36);
            this.confirmButton.draw(gl);
         } else if(this.battleState == 5) {
            int panelX = this.getX() + (this.getWidth2() - this.resultWinBg.getWidth()) / 2;
            int panelY = this.getY() + (this.getHeight2() - this.resultWinBg.getHeight()) / 2;
            this.resultLoseBg.draw(gl, panelX, panelY, 20);
            this.textPaint.setColor(-1);
            GlDrawer.getInstance(gl).drawText5(gl, "\u672c\u6b21\u4f24\u5bb3\uff1a" + this.lastDamage, panelX + this.resultWinBg.getWidth() / 2, panelY + 203, 3, this.textPaint);
            this.confirmButton.setPosition(this.resultLoseBg.getWidth() / 2 + panelX - this.confirmButton.getWidth2() / 2, this.resultLoseBg.getHeight() + panelY - this.confirmButton.getHeight2() / 2 - 36);
            // isReadOnly is tested first because the option is never created in read-only mode.
            if(!this.isReadOnly && this.autoFightOption.isChecked() && this.reviveSelfTimer != null) {
               String countdown = this.reviveSelfTimer.getTimeText(2);
               for(int count = 0; count <= this.damageCodesMax; count++) {
                  if(countdown.equals("0" + count)) {
                     countdown = this.damageCodes[count];
                     break;
                  }
               }

               this.confirmButton.setText(countdown);
            }

            this.confirmButton.draw(gl);
         }

         this.textPaint.setTextSize(15.0F);
      } else if(this.pageState == 4) {
         if(instance != null) {
            CityScene.getInstance().animEnabled = false;
         }

         int panelX = this.getX() + (this.getWidth2() - this.resultFinishedBg.getWidth()) / 2;
         int panelY = this.getY() + (this.getHeight2() - this.resultFinishedBg.getHeight()) / 2;
         this.resultFinishedBg.draw(gl, panelX, panelY, 20);
         this.textPaint.setColor(-65536);
         this.textPaint.setTextSize(17.0F);
         String message = GameData.getInstance().roles[GameData.roleIndex].faction == null
               ? "\u60a8\u5df2\u88ab\u8e22\u9664\u51fa\u5e2e\u6d3e\u4e86\uff0c\u4e0d\u80fd\u7ee7\u7eed\u53c2\u52a0\u6b64\u6d3b\u52a8"
               : "BOSS\u6218\u5df2\u7ecf\u7ed3\u675f\u4e86";
         GlDrawer.getInstance(gl).drawText5(gl, message, panelX + this.resultFinishedBg.getWidth() / 2, panelY + 150, 3, this.textPaint);
         this.textPaint.setTextSize(15.0F);
         this.confirmButton.setPosition(this.resultWinBg.getWidth() / 2 + panelX - this.confirmButton.getWidth2() / 2, this.resultWinBg.getHeight() + panelY - this.confirmButton.getHeight2() / 2 - 36);
         this.confirmButton.draw(gl);
      }

      // Outside the field and battle views the page moves to the event-over panel once the boss is
      // dead, missing or being left, provided canBuy is set and initUi has loaded the panel
      // texture.
      if(this.pageState != 2 && this.pageState != 3
            && (currentBattle == null || currentBattle.rewards == null || currentBattle.rewards[0] == null || currentBattle.rewards[0].currentHp <= 0 || currentBattle != null && this.leaving)
            && this.resultFinishedBg != null && currentBattle != null && currentBattle.canBuy) {
         this.pageState = 4;
      }
   }

   /**
    * Routes a touch to the controls of the current pageState in priority order, the first that
    * consumes it winning; true means the page used the touch. A hidden page returns false, and a
    * busy page returns true without acting, so touches do not reach the scene during a request.
    */
   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      boolean off = false;
      boolean handled = true;
      if(!this.isShown()) {
         handled = false;
      } else if(!this.busy) {
         if(this.showRank) {
            // the close button gets the touch first, then the damage list
            if(this.closeButton != null && this.closeButton.onTouchEvent2(event) || this.rankList == null || !this.rankList.onTouchEvent2(event)) {}
         } else {
            if(this.pageState == 2) {
               // On the result overlay only the confirm button reacts, and the touch is consumed
               // either way.
               if(currentBattle != null && (currentBattle.canBuy || this.leaving)) {
                  if(this.confirmButton != null) {
                     this.confirmButton.onTouchEvent2(event);
                  }

                  return handled;
               }

               // Priority: leave button, auto-fight box during a revive, confirm button once the
               // boss is dead or canBuy is set, then the auto-fight option, whose whole rectangle
               // counts as a hit.
               if(this.leaveButton != null && this.leaveButton.onTouchEvent2(event)
                     || reviveTimer != null && !this.isReadOnly && this.autoFightBox != null && this.autoFightBox.onTouchEvent2(event)
                     || (currentBattle != null && currentBattle.rewards != null && currentBattle.rewards[0] != null && currentBattle.rewards[0].currentHp <= 0 || currentBattle != null && currentBattle.canBuy)
                        && this.confirmButton != null && this.confirmButton.onTouchEvent2(event)
                     || this.autoFightVisible && this.autoFightOption != null && !this.isReadOnly && (this.autoFightOption.onTouchEvent2(event)
                        || Tools.rectIntersects(this.autoFightOption.getX(), this.autoFightOption.getY(), this.autoFightOption.getWidth2(), this.autoFightOption.getHeight2(),
                              (int)event.getX(), (int)event.getY(), 0, 0))) {
                  return handled;
               }

               if(this.autoFightBox != null && !this.isReadOnly) {
                  this.autoFightBox.setPressed(false);
               }

               // With auto-fight checked and no revive running, or after a battle has started, the
               // field consumes taps without acting.
               if(this.autoFightOption != null && this.autoFightOption.isChecked() && reviveTimer == null || this.battleEnded) {
                  return handled;
               }
            } else if(this.pageState == 3) {
               // While loading (phase 1 or 2) every touch is consumed, so nothing reaches the
               // scene.
               if((this.battleState == 4 || this.battleState == 5) && this.confirmButton != null && this.confirmButton.onTouchEvent2(event)
                     || this.battleState == 3 && this.skipButton != null && this.skipButton.onTouchEvent2(event)
                     || this.battleField != null && this.battleField.onTouch(event) || this.battleState == 1 || this.battleState == 2) {
                  return handled;
               }
            } else if(this.pageState == 4) {
               if(this.confirmButton != null && this.confirmButton.onTouchEvent2(event)) {
                  return handled;
               }

               return handled;
            }

            // A tap outside the boss icon area, or any tap while auto-fight is checked, is passed
            // on by returning false; autoFight is cleared unless the checkbox is checked.
            if(this.autoFightOption != null && this.autoFightOption.isChecked() || this.touchArea == null
                  || !Tools.rectIntersects(this.touchArea[0], this.touchArea[1], this.touchArea[2], this.touchArea[3], (int)event.getX(), (int)event.getY(), 0, 0)) {
               if(this.autoFightOption == null || !this.autoFightOption.isChecked()) {
                  this.autoFight = false;
               }

               handled = false;
            } else if(event.getAction() == 1) {
               if(reviveTimer != null) {
                  DialogUtil.showMessage("\u63d0\u793a", "\u590d\u6d3b\u4e2d\uff01", null);
               } else {
                  // off is false, so this flips autoFight.
                  this.autoFight = !this.autoFight ? true : off;
               }
            }
         }
      }

      return handled;
   }

   @Override
   public void recycle() {
   }

   /**
    * Tears the page down: clears the static event data, releases the page textures of group 26,
    * records which FieldBossPanel tab to reopen from the battle type (1 or 2; other types leave it
    * as it was), and drops the shared page so getInstance builds a new one. The city animation is
    * enabled again.
    */
   @Override
   public void close() {
      CityScene.getInstance().bossActive = false;
      clearStatic();
      this.joinPending = true;
      GlDrawer.releaseGroup(26);
      App.getInstance().getGameView().releaseTextures(26);
      if(currentBattle != null) {
         if(currentBattle.type == 2) {
            FieldBossPanel.activeTab = 2;
         } else if(currentBattle.type == 1) {
            FieldBossPanel.activeTab = 1;
         }

         currentBattle = null;
      }

      instance = null;
      CityScene.getInstance().animEnabled = true;
      CityScene.getInstance().isAvailable(72, 0);
   }

   /**
    * Sends the join request and then the boss data request on the first call only; later calls do
    * nothing. currentBattle must be set.
    */
   public void tickTimers() {
      if(this.joinPending) {
         this.joinPending = false;
         this.sendJoinBoss(currentBattle.id);
      }

      if(this.dataPending) {
         this.dataPending = false;
         this.sendBossData(currentBattle.id);
      }
   }

   /**
    * Creates this page's socket listener once and makes it the newest one; getInstance registers
    * it with the socket when it creates the page.
    */
   public WildBossSocketListener getRankView() {
      if(this.rankView == null) {
         this.rankView = new WildBossSocketListener(this);
         activeListener = this.rankView;
      }

      return this.rankView;
   }

   // loads the battle one step per call: formation, fighters, then the battle field
   public void loadBattleStep() {
      // Steps run 0, 20, 40, 100, one per call from drawLoading; the first call only moves from 0
      // to 20, so loading takes at least four frames. loadStep stays at 100 afterwards until
      // startBattle sets it back to 0.
      int index = 0;
      if(this.loadStep == 0) {
         this.loadStep = 20;
      } else {
         if(this.loadStep == 20) {
            this.selfUnits = null;
            // Formation grid positions (1 to 9) and the fighter ids on them, in the formation's
            // own order.
            this.battleSelfPos = Formation.getActiveAttributeIds(GameData.getInstance().roles[GameData.roleIndex]);
            this.selfIds = Formation.getActiveAttributeValues(GameData.getInstance().roles[GameData.roleIndex]);

            for(int i = 0; i < this.battleSelfPos.length; ++i) {
               Partner2 fighter = GameData.getInstance().findPartner(GameData.getInstance().roles, this.selfIds[i]);
               DebugLog.print(new StringBuilder(String.valueOf(logTag))
                     .append("loadBattle() \u6211\u65b9\u9635\u4f4d\u6392\u5e8f\u524d\u6570\u636e\uff0c\u4f4d\u7f6e")
                     .append(this.battleSelfPos[i]).append("\uff0c\u4ebaid=").append(this.selfIds[i]).append("\uff0c\u4eba\u7f16\u53f7=")
                     .append(fighter.getId()).append("\uff0c\u4eba\u540d=").append(fighter.name).toString());
            }

            // Reorders fighters by grid position: positions {5, 1} with ids {A, B} become {1, 5}
            // and {B, A}. If two entries share a position, only the first is kept.
            int[] used = new int[9];
            int[] ids = new int[9];
            for(int pos = 1; pos <= 9; ++pos) {
               for(int i = 0; i < this.battleSelfPos.length; ++i) {
                  if(pos == this.battleSelfPos[i]) {
                     used[pos - 1] = 1;
                     ids[pos - 1] = this.selfIds[i];
                     break;
                  }
               }
            }

            // Both arrays are rebuilt in ascending position order by appending, starting from
            // null.
            this.battleSelfPos = null;
            this.selfIds = null;

            for(int pos = 1; pos <= 9; ++pos) {
               if(used[pos - 1] == 1) {
                  this.battleSelfPos = Tools.appendInt(this.battleSelfPos, pos);
                  this.selfIds = Tools.appendInt(this.selfIds, ids[pos - 1]);
               }
            }

            for(; index < this.battleSelfPos.length; ++index) {
               Partner2 fighter = GameData.getInstance().findPartner(GameData.getInstance().roles, this.selfIds[index]);
               DebugLog.print(new StringBuilder(String.valueOf(logTag))
                     .append("loadBattle() \u6211\u65b9\u9635\u4f4d\u6392\u5e8f\u540e\u6570\u636e\uff0c\u4f4d\u7f6e")
                     .append(this.battleSelfPos[index]).append("\uff0c\u4ebaid=").append(this.selfIds[index]).append("\uff0c\u4eba\u7f16\u53f7=")
                     .append(fighter.getId()).append("\uff0c\u4eba\u540d=").append(fighter.name).toString());
            }

            this.loadStep = 40;
            return;
         }

         if(this.loadStep == 40) {
            // Fighters are looked up by id in position order; when none come back selfUnits stays
            // null and the battle gets no units of its own.
            Partner2[] fighters = GameData.getInstance().getBattleRoleByIdArr(GameData.getInstance().roles, this.selfIds);
            if(fighters != null) {
               this.selfUnits = new CharacterData[fighters.length];
            } else {
               DebugLog.print(new StringBuilder(String.valueOf(logTag))
                     .append("loadBattle() \u6211\u65b9\u5165\u6218\u4eba\u7269\u4e3a\u7a7a").toString());
            }

            Formation formation = Formation.getEquipped(GameData.getInstance().roles[GameData.roleIndex]);
            DebugLog.print(new StringBuilder(String.valueOf(logTag))
                  .append("loadBattle() \u5f53\u524d\u542f\u7528\u7684\u9635\u6cd5").append(formation).toString());

            // Copies each fighter's stats one getter to one field; several fields take a getter of
            // another name, and each pairing should stay exactly as written.
            for(int i = 0; this.selfUnits != null && i < this.selfUnits.length; ++i) {
               Partner2 fighter = fighters[i];
               if(fighter != null) {
                  this.selfUnits[i] = new CharacterData();
                  this.selfUnits[i].number = fighter.getTypeId();
                  this.selfUnits[i].name = fighter.name;
                  this.selfUnits[i].skillName = fighter.getBattleSprite();
                  this.selfUnits[i].hp = fighter.getLevel();
                  this.selfUnits[i].isNpc = false;
                  // Every fighter enters with maxHp 0 and no equipment, whatever it carries on the
                  // field.
                  this.selfUnits[i].maxHp = 0;
                  this.selfUnits[i].force = fighter.getForce(true, true);
                  this.selfUnits[i].currentHp = fighter.getCurrentHp(true);
                  this.selfUnits[i].speed = fighter.getSpeed();
                  this.selfUnits[i].skill = fighter.getSkill();
                  this.selfUnits[i].profession = fighter.getProfession();
                  this.selfUnits[i].magic = fighter.getMagic();
                  this.selfUnits[i].skillNum = fighter.getSkillAtk(true);
                  this.selfUnits[i].destroy = fighter.getCommonAtk(true);
                  this.selfUnits[i].commonAtk = fighter.getSkillDef(true);
                  this.selfUnits[i].commonDef = fighter.getMagicAtk(true);
                  this.selfUnits[i].skillAtk = fighter.getMagicDef(true);
                  this.selfUnits[i].dodge = fighter.getHit(true);
                  this.selfUnits[i].blocking = fighter.getDodge(true);
                  this.selfUnits[i].tough = fighter.getCrit();
                  this.selfUnits[i].skillDef = fighter.getDestroy(true);
                  this.selfUnits[i].magicAtk = fighter.getBlocking(true);
                  this.selfUnits[i].hit = fighter.getTough(true);
                  this.selfUnits[i].kill = fighter.getCommonDef(true);
                  this.selfUnits[i].magicDef = fighter.getKill(true);
                  this.selfUnits[i].magicDef2 = fighter.skillNum;
                  this.selfUnits[i].equipIds = null;
                  // Stat detail rows are joined with CRLF into uid; a fighter without details gets
                  // an empty string.
                  String effectText = "";
                  if(fighter.statDetails != null) {
                     for(int line = 0; line < fighter.statDetails.length; ++line) {
                        effectText = effectText + fighter.statDetails[line] + "\r\n";
                     }
                  }

                  this.selfUnits[i].uid = effectText;
               }
            }

            this.loadStep = 100;
         } else if(this.loadStep == 100) {
            DebugLog.print(new StringBuilder(String.valueOf(logTag))
                  .append("loadBattle() \u6211\u65b9\u5165\u6218\u4eba\u7269selfBox=").append(this.selfUnits).toString());
            DebugLog.print(new StringBuilder(String.valueOf(logTag))
                  .append("loadBattle() \u6211\u65b9\u5165\u6218\u4eba\u7269battleSelfPos=").append(this.battleSelfPos).toString());
            DebugLog.print(new StringBuilder(String.valueOf(logTag))
                  .append("loadBattle() \u654c\u65b9enemyBox=").append(currentBattle.rewards).toString());
            DebugLog.print(new StringBuilder(String.valueOf(logTag))
                  .append("loadBattle() \u654c\u65b9enemyPos=").append(this.enemyPos).toString());
            DebugLog.logVerbose(logTag, "\u8f7d\u5165\u6218\u6597--wildBossBattleBossLostHp ==\u300b" + this.lastDamage);

            try {
               // The boss's current HP comes from index 5 of the first enemybox row in the
               // server's initdata; optInt gives 0 when that index is absent.
               JSONArray enemy = this.initJson.optJSONObject("initdata").optJSONArray("enemybox").optJSONArray(0);
               currentBattle.rewards[0].currentHp = enemy.optInt(5);
               this.battleField = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), this.selfUnits, this.battleSelfPos, currentBattle.rewards, currentBattle.enemyPositions, false, this.netListener);
               // The server's random sequence is kept for the start animation's end and also
               // written comma-separated, with the battle data, to 2.txt in the battle's log
               // directory.
               this.battleOrder = CommonUtils.getIntArray(this.initJson, "random");
               this.battleField.saveBattleRecord(this.initJson.getJSONObject("initdata"), 1);
               StringBuffer buffer = new StringBuffer();

               for(; index < this.battleOrder.length; ++index) {
                  buffer.append(this.battleOrder[index]);
                  if(index < this.battleOrder.length - 1) {
                     buffer.append(",");
                  }
               }

               FileAppender.appendToFile(new StringBuilder(String.valueOf(this.battleField.logDirectory)).append("2.txt").toString(),
                     new StringBuilder(String.valueOf(buffer.toString())).append("\r\n").append(this.initJson.optString("battledata")).toString());
            } catch (JSONException e) {
               e.printStackTrace();
            }

            // Phase 2 hands control to the start animation in drawLoading.
            this.battleState = 2;
         }
      }
   }

   /**
    * Begins a battle once per readyToStart cycle: stops the city animation, resets the loading
    * steps and phase, and sends the battle request; loading itself runs while battleState is 1.
    */
   public void startBattle() {
      if(this.readyToStart) {
         if(instance != null) {
            CityScene.getInstance().animEnabled = false;
         }

         this.loadStep = 0;
         this.battleState = 0;
         this.readyToStart = false;
         this.sendBossBattle(currentBattle.id);
      }
   }
}
