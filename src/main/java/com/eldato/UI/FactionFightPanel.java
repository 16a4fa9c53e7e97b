/*
 * Runs the faction war bracket screen: it works out the weekly schedule, turns server data into
 * bracket labels, highlight paths and rewards, and draws it all on a GL surface. Static state
 * outlives the single panel instance: faction ids and names, per-round winner ids, the reward
 * table and schedule timestamps. loadFightConfig and applyFightSchedule fill it from a bundled
 * text file, and applyFactionData and applyRewardGroup fill it from server JSON. Every request
 * method sets requestPending, which makes onTouchEvent2 ignore input. draw builds resources on
 * first use through initResources, then paints the bracket, an optional result panel, an optional
 * member panel and, in state 2, a sub view or loading animation; onTouchEvent2 routes touches to
 * whichever is in front.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.FileAppender;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton widget reached through getOrCreate and instance(). Bracket data is static so
 * applyFactionData and applyRewardGroup can run before the panel exists. Instance fields hold
 * textures, buttons and the state of the two overlay panels.
 */
public class FactionFightPanel extends Widget
{
  /**
   * Third field of the round 3 winner entry in applyRewardGroup. draw shows it under the champion
   * only when it is neither null nor empty.
   */
  private static String partyAdmin;
  /**
   * One {rank, member count} pair per entrant, taken from fields 2 and 3 of each applyFactionData
   * row. The result panel shows index 0 as the rank and subtracts the side's member limit from
   * index 1.
   */
  private static int[][] factionRankInfo;
  /**
   * Entrant ids in bracket order. Index k is first-round slot k + 1 and factionNames[k].
   * applyRewardGroup and applyRewardEffects use k to choose a highlight path.
   */
  public static int[] factionIds;
  /**
   * Reward ids from column 0 of the config table, appended one per row. Index i pairs with
   * rewards[i], so clearCache always resets both arrays together.
   */
  private static byte[] facionRewardId;
  /**
   * Reward rows per reward id. The code that reads them treats field 0 as the type (2 money, 3
   * reputation, 1 merit) and field 1 as the amount.
   */
  private static int[][][] rewards;
  /**
   * Calendar day-of-week values on which applyFightSchedule recomputes the times. An array with
   * exactly one entry means every day.
   */
  private static byte[] daysApply_factionFight;
  /**
   * Raw config values, one per schedule phase, each in the "weekDay,fallbackWeekDay,clock" form
   * that applyFightSchedule turns into millisecond timestamps.
   */
  private static String startApplyTime_factionFight;
  private static String applyStopTime_factionFight;
  private static String joinTime_factionFight;
  private static String joinEndTime_factionFight;
  private static String startTime_factionGroupFight;
  private static String endTime_factionGroupFight;
  private static String restTime_factionGroupFight;
  private static String firstStartTime_factionFight;
  private static String secondStartTime_factionFight;
  private static String thirdStartTime_factionFight;
  private static String awardTime_factionFight;
  /**
   * Public because other code reads the raw end entry. Its timestamp goes to
   * GuildActivityScreen.participateEndTime.
   */
  public static String endTime_factionFight;
  /**
   * Created on the first setFightTimer call and registered with TimerManager. Later calls restart
   * the same timer instead of adding another.
   */
  public static CountdownTimer fightTimer;
  /**
   * The one panel instance. releaseInstance recycles it but keeps the reference.
   */
  static FactionFightPanel instance;
  /**
   * Shared push listener, built lazily by getFactionFightListener and registered with
   * SocketConnection in the constructor.
   */
  private static FactionFightPushListener fightListener;
  static final String LOG_TAG = new StringBuilder(String.valueOf(FactionFightPanel.class.getSimpleName())).append(" ").toString();
  /**
   * Winner ids per round: [0] for slots 9 to 12, [1] for slots 13 and 14, [2] for the champion.
   * Each row is replaced, not merged, when its group arrives.
   */
  static int[][] roundFactionIds = new int[3][];
  /**
   * Labels for the 15 bracket slots. Indexes 0 to 7 are first-round entrants, 8 to 11 first-round
   * winners, 12 and 13 second-round winners, and 14 the champion drawn centred at the top. draw
   * places 0 to 13 at slotLabelPositions.
   */
  static String[] factionNames = new String[15];
  /**
   * One hour in milliseconds. Multiplied by 24 it gives the whole-day step in applyFightSchedule.
   */
  private static long hourTime_factionFight = 3600000L;
  /**
   * These four are epoch millisecond times of rounds 1 to 3 and the award, set by
   * applyFightSchedule. draw, updateRoundStatus and applyFactionData compare them with
   * GameData.getServerTime. Until they are set they stay 0, so every "after round start" test is
   * already true.
   */
  public static long firstStartTime = 0L;
  public static long secondStartTime = 0L;
  public static long thirdStartTime = 0L;
  public static long awardTime = 0L;
  /**
   * Folder prefix for saveBattleLog. The timestamp and file name are appended under it.
   */
  public static String factionFightLog_dir = "/factionfight_log/";
  private Texture2D imgSpingReturn;
  private Texture2D imgSpingReturnPress;
  Texture2D selectImg;
  Texture2D spingBgImg;
  private Texture2D spingBgRevertImg;
  private Texture2D selectedImgRevert;
  Texture2D tzViewImgs;
  Texture2D tzViewImgsPressed;
  private Texture2D championTextImg;
  private Texture2D championTextPressImg;
  private Texture2D fightingTextImg;
  private Texture2D fightingTextPressImg;
  private Texture2D tzRulesImgs;
  private Texture2D tzRulesImgsPressed;
  /**
   * Scrollable list of BattleRecordView rows. draw and the builders lock on this object because
   * they replace or extend it.
   */
  ItemList battleResultsList;
  private ItemList memberInfoList;
  private BattleRecordView battleRecordListItemView;
  private FactionMemberView factionMemberListItemView;
  FactionBattleView qualifyingsView;
  /**
   * Battle result rows. Only rows with at least 4 fields become list entries, and a row's index is
   * passed to its view.
   */
  String[][] battleResults;
  /**
   * Ids of the two sides shown in the result panel. draw matches them against factionIds to find
   * the name and rank info.
   */
  int leftFactionId;
  int rightFactionId;
  boolean memberInfoVisible;
  /**
   * When this is set while the result panel is open, the next draw appends the last battleResults
   * row and clears the flag.
   */
  boolean newZhanGuo;
  int infoFactionRank;
  int infoMemberCount;
  /**
   * Subtracted from each side's member count in the result panel. The remaining count is shown
   * only when it would not be negative.
   */
  int leftMemberLimit;
  int rightMemberLimit;
  String factionName;
  /**
   * While true, onTouchEvent2 still reports the event as consumed but hands it to no button or
   * list.
   */
  boolean requestPending;
  /**
   * Round 3 result rows of {factionId, rewardId}, rebuilt in applyRewardGroup when the row count
   * changes.
   */
  private int[][] finalResults;
  private BattleEffect curBattleEffect;
  /**
   * Path ids 1 to 12 won so far. Each is drawn from pathPositions[id - 1]. applyRewardEffects
   * appends to it on every call, and recycle clears it.
   */
  int[] winPaths;
  private HelpButton btn_springHelp;
  private Button2 btn_springClose;
  private Button2 btn_springCloseResult;
  private Button2 btn_springCloseInfo;
  /**
   * Slot buttons: ysBtn is slot 1 and saishiBtn slot 14, in the order getSlotButton uses. Slot s
   * is placed at slotButtonPositions[s - 1].
   */
  private Button2 ysBtn;
  private Button2 bspBtn;
  private Button2 pddBtn;
  private Button2 wddBtn;
  private Button2 ylkBtn;
  private Button2 zmyBtn;
  private Button2 wbdBtn;
  private Button2 bfyBtn;
  private Button2 sshBtn;
  private Button2 kxdsBtn;
  private Button2 kcdsBtn;
  private Button2 srfBtn;
  private Button2 enterReportTiaoZhanReportImg;
  private Button2 saishiBtn;
  private Button2 championBtn;
  private Button2 fightingBtn;
  private Button2 btn_springFight1;
  /**
   * Shows the battle result overlay, which takes touches ahead of the bracket.
   */
  boolean resultPanelVisible;
  /**
   * 0 means initResources has not run (getOrCreate resets it). 1 means the bracket is ready and
   * its slot buttons take touches. 2 shows qualifyingsView, or a loading animation while that view
   * is null.
   */
  byte state;
  private Texture2D backgroundImage;
  private Texture2D blackWallpaperImage;
  Texture2D battleInfoImage;
  Texture2D memberInfoImage;
  Texture2D effectImage;
  private Texture2D spingHelpImg;
  private Texture2D bntSpingHelp;
  private Texture2D goldImage;
  private Texture2D shengwangImage;
  private Texture2D gongxunImage;
  private Texture2D tiaotuoImg;
  private Texture2D imgSpingClose;
  private Texture2D imgSpingClosePress;
  /**
   * Markers added by addMarker through appendMarker. They are drawn each frame after the win paths
   * and cleared by recycle.
   */
  BattleEffect[] battleEffects = null;
  // Anchor points of the bracket lines, indexed by path id - 1
  int[][] pathPositions = {{290, 176}, {290, 360}, {511, 176}, {511, 360}, {190, 116}, {190, 240}, {190, 295}, {190, 420},
      {611, 116}, {611, 240}, {611, 297}, {611, 420}};
  /**
   * Top-left corners of slot buttons 1 to 14. Odd slots sit in the left half and even slots mirror
   * them on the right at the same y.
   */
  private int[][] slotButtonPositions = {{35, 102}, {660, 102}, {35, 282}, {660, 282}, {35, 222}, {660, 222}, {35, 402}, {660, 402},
      {135, 162}, {560, 162}, {135, 342}, {560, 342}, {235, 252}, {460, 252}};
  /**
   * Text points for factionNames[0] to [13]. Each lies 52 or 53 to the right of and 15 below its
   * button, so (35, 102) gives (88, 117).
   */
  private int[][] slotLabelPositions = {{88, 117}, {712, 117}, {88, 297}, {712, 297}, {88, 237}, {712, 237}, {88, 417}, {712, 417},
      {188, 177}, {612, 177}, {188, 357}, {612, 357}, {288, 267}, {512, 267}};
  /**
   * Paint shared by all text. Every block that changes colour, size or underline sets it back to
   * colour -1, size 15 and no underline, which later code relies on.
   */
  Paint textPaint = Tools.createPaint(Paint.Style.FILL, 15.0F);

  /**
   * Private so that getOrCreate is the only way in. The listener is registered here, so it is
   * added once for each instance built.
   */
  private FactionFightPanel(Context context) {
    super(context);
    this.textPaint.setFakeBoldText(true);
    SocketConnection.getInstance().addListener(getFactionFightListener());
  }

  /**
   * Builds the instance on the first call. Every call clears removal, shows the panel, hides both
   * overlays and sets state to 0, so the next draw runs initResources again.
   */
  public static FactionFightPanel getOrCreate(Context context) {
    if (instance == null)
      instance = new FactionFightPanel(context);
    instance.setRemoved(false);
    instance.setVisible(true);
    instance.resultPanelVisible = false;
    instance.memberInfoVisible = false;
    instance.newZhanGuo = false;
    instance.state = 0;
    return instance;
  }

  /**
   * Sends message 2455 to ask for the result of one match. The payload is a short id, a UTF
   * session key (empty when null), two int ids and two bytes.
   */
  void sendBattleResult(int leftId, int rightId, int round, int position) {
    try {
      this.requestPending = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      out.writeShort(2455);
      out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      out.writeInt(leftId);
      out.writeInt(rightId);
      // writeByte sends only the low 8 bits of round and position.
      out.writeByte(round);
      out.writeByte(position);

      // The callback carries both ids in fieldY and fieldZ so the reply can be tied to this pair.
      FactionFightCallback callback = new FactionFightCallback(this);
      callback.fieldY = leftId;
      callback.fieldZ = rightId;

      DebugLog.print("发送帮派战果" + leftId + "左帮派" + rightId + "右帮派" + round + "轮次" + position + "位置");

      NetManager.send(2455, bytes.toByteArray(), callback, "获取帮派战果", true);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a marker for a path and a slot, keeps it as the current marker and adds it to the end
   * of battleEffects.
   */
  private void addMarker(int pathId, int slot, int index, String name)
  {
    this.curBattleEffect = new BattleEffect(this, getContext(), pathId, slot, index, name);
    this.battleEffects = appendMarker(this.battleEffects, this.curBattleEffect);
  }

  /**
   * Does nothing while GameData has no instance. Otherwise it makes and registers the timer once,
   * and later calls only restart it with the new value.
   */
  public static void setFightTimer(long duration)
  {
    if (GameData.getInstance() != null) {
      if (fightTimer == null) {
        fightTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), duration, new RefreshCallback3());
        TimerManager.getInstance().addTimer(fightTimer);
      } else {
        fightTimer.restart(duration);
      }
    }
  }

  /**
   * Appends the log to factionFightLog_dir + current millis + "/" + name + ".txt", so a call at
   * 1700000000000 with name "a" writes "/factionfight_log/1700000000000/a.txt".
   */
  public static void saveBattleLog(String name, String log)
  {
    FileAppender.appendToFile(factionFightLog_dir + System.currentTimeMillis() + "/" + name + ".txt", log);

    DebugLog.print(LOG_TAG + "保存的战斗记录的文件夹名字:" + factionFightLog_dir + System.currentTimeMillis() + "/" + name);
  }

  /**
   * Fills the 15 slot labels from a server array of rows [id, name, rank, count]. A null argument
   * leaves every field as it was.
   */
  public static void applyFactionData(JSONArray factions)
  {
    if (factions == null)
      return;
    // Both arrays are sized to the incoming row count. A row that is missing or shorter than 4
    // leaves factionIds[i] at 0 and factionRankInfo[i] null.
    factionIds = new int[factions.length()];
    factionRankInfo = new int[factions.length()][];
    // Always walks all 15 slots so that labels without data still get text.
    for (int i = 0; i < 15; i++) {
      if ((i < factions.length()) && (factions.optJSONArray(i) != null) && (factions.optJSONArray(i).length() >= 4))
      {
        factionIds[i] = factions.optJSONArray(i).optInt(0);
        factionNames[i] = factions.optJSONArray(i).optString(1);
        int[] rankInfo = {factions.optJSONArray(i).optInt(2), factions.optJSONArray(i).optInt(3)};
        factionRankInfo[i] = rankInfo;
      }
      else if (i < 8) {
        factionNames[i] = "空";
      }
      else if (CommonUtils.isNullOrEmpty(factionNames[i])) {
        if (GameData.getServerTime() <= firstStartTime) {
          factionNames[i] = "未开战";
        }
        else if ((firstStartTime < GameData.getServerTime()) && (GameData.getServerTime() <= secondStartTime)) {
          if ((i >= 8) && (i < 12))
            factionNames[i] = "激战中...";
          else
            factionNames[i] = "未开战";
        }
        else if ((secondStartTime < GameData.getServerTime()) && (GameData.getServerTime() <= thirdStartTime)) {
          if ((i >= 12) && (i < 14))
            factionNames[i] = "激战中...";
          else
            factionNames[i] = "未开战";
        }
        else if ((thirdStartTime <= GameData.getServerTime()) && (GameData.getServerTime() <= awardTime)) {
          if (i == 14)
            factionNames[i] = "激战中...";
          else
            factionNames[i] = "未开战";
        }
      }
    }
  }

  /**
   * Returns a new array one longer with the marker last, or a one-element array when markers is
   * null. The input array is never changed in place.
   */
  private BattleEffect[] appendMarker(BattleEffect[] markers, BattleEffect marker)
  {
    BattleEffect[] result;
    if (markers == null) {
      result = new BattleEffect[] { marker };
    }
    else
    {
      result = new BattleEffect[markers.length + 1];
      System.arraycopy(markers, 0, result, 0, markers.length);
      result[(result.length - 1)] = marker;
    }
    return result;
  }

  /**
   * Finds rewardId in facionRewardId and returns the rewards entry at that index, or null when the
   * id is absent or the table was never loaded.
   */
  public static int[][] getFactionReward(int rewardId) {
    int i = CommonUtils.indexOfByte(facionRewardId, rewardId);
    return i >= 0 ? rewards[i] : null;
  }

  /**
   * Maps slot 1 to 14 to its button. Zero, negative or larger values give null.
   */
  Button2 getSlotButton(int slot) {
    Button2 button = null;
    if (slot > 0) {
      switch (slot) {
      case 1:
        button = this.ysBtn;
        break;
      case 2:
        button = this.bspBtn;
        break;
      case 3:
        button = this.pddBtn;
        break;
      case 4:
        button = this.wddBtn;
        break;
      case 5:
        button = this.ylkBtn;
        break;
      case 6:
        button = this.zmyBtn;
        break;
      case 7:
        button = this.wbdBtn;
        break;
      case 8:
        button = this.bfyBtn;
        break;
      case 9:
        button = this.sshBtn;
        break;
      case 10:
        button = this.kxdsBtn;
        break;
      case 11:
        button = this.kcdsBtn;
        break;
      case 12:
        button = this.srfBtn;
        break;
      case 13:
        button = this.enterReportTiaoZhanReportImg;
        break;
      case 14:
        button = this.saishiBtn;
        break;
      default:
        break;
      }
    }
    return button;
  }

  /**
   * Loads every non-null group in mode 1, which sets ids and names only. Markers, final results
   * and rewards need mode 2.
   */
  public static void applyRewardData(JSONArray groups)
  {
    if (groups == null)
      return;
    for (int i = 0; i < groups.length(); i++)
      if (groups.optJSONArray(i) != null)
        applyRewardGroup(groups.optJSONArray(i), 1);
  }

  /**
   * Applies one round group whose field 0 is the round number (1, 2 or 3) and whose later fields
   * are entries. Mode 2 also adds bracket markers and, for round 3, pays rewards. The markers are
   * added only while GuildActivityScreen.panelState is 7.
   */
  static void applyRewardGroup(JSONArray group, int mode)
  {
    if (group == null) {
      return;
    }

    if (group.optInt(0) == 1)
    {
      // Sized to the entry count. Skipped entries keep id 0 at their position.
      roundFactionIds[0] = new int[group.length() - 1];
      for (int i = 1; i < group.length(); i++) {
        JSONArray entry = group.optJSONArray(i);
        if ((entry == null) || (entry.length() < 2))
          continue;
        roundFactionIds[0][(i - 1)] = entry.optInt(0);
        // Entry i (from 1) labels slot index i + 7, so entries 1 to 4 go to factionNames[8] to
        // [11].
        factionNames[(i + 7)] = entry.optString(1);
        if ((mode == 2) && (instance != null) && (GuildActivityScreen.getSharedInstance() != null) && (GuildActivityScreen.getSharedInstance().panelState == 7) && (roundFactionIds != null) && (roundFactionIds.length >= 1) && (roundFactionIds[0] != null) && (roundFactionIds[0].length >= i) && (factionIds != null)) {
          // Positions after i - 1 still hold 0 from the fresh array, so this scan in practice
          // matches the id just stored. Exceptions are an entrant whose id is 0 or an id listed
          // twice.
          for (int j = i - 1; j < roundFactionIds[0].length; j++)
            for (int k = 0; k < factionIds.length; k++) {
              if (roundFactionIds[0][j] != factionIds[k])
                continue;
              // Entrant index k picks the path and the target slot. Entrants 0 and 4 meet at slot
              // 9, 1 and 5 at slot 10, 2 and 6 at slot 11, and 3 and 7 at slot 12. For example, k
              // = 2 uses path 7 into slot 11.
              switch (k) {
              case 0:
                instance.addMarker(5, 9, k, entry.optString(1));
                break;
              case 1:
                instance.addMarker(9, 10, k, entry.optString(1));
                break;
              case 2:
                instance.addMarker(7, 11, k, entry.optString(1));
                break;
              case 3:
                instance.addMarker(11, 12, k, entry.optString(1));
                break;
              case 4:
                instance.addMarker(6, 9, k, entry.optString(1));
                break;
              case 5:
                instance.addMarker(10, 10, k, entry.optString(1));
                break;
              case 6:
                instance.addMarker(8, 11, k, entry.optString(1));
                break;
              case 7:
                instance.addMarker(12, 12, k, entry.optString(1));
                break;
              default:
                break;
              }
            }
        }
      }
      return;
    }
    if (group.optInt(0) == 2)
    {
      roundFactionIds[1] = new int[group.length() - 1];
      for (int i = 1; i < group.length(); i++) {
        JSONArray entry = group.optJSONArray(i);
        if ((entry == null) || (entry.length() < 2))
          continue;
        roundFactionIds[1][(i - 1)] = entry.optInt(0);
        // Entries 1 and 2 label slot indexes 12 and 13.
        factionNames[(i + 11)] = entry.optString(1);
        if ((mode == 2) && (instance != null) && (GuildActivityScreen.getSharedInstance() != null) && (GuildActivityScreen.getSharedInstance().panelState == 7) && (roundFactionIds != null) && (roundFactionIds.length >= 2) && (roundFactionIds[0] != null) && (roundFactionIds[0].length >= i) && (roundFactionIds[1] != null)) {
          for (int j = i - 1; j < roundFactionIds[1].length; j++)
            for (int k = 0; k < roundFactionIds[0].length; k++)
              if (roundFactionIds[1][j] == roundFactionIds[0][k])
              {
                // Position k among the round 1 winners picks the path: slot 9 (k 0) and slot 11 (k
                // 2) feed slot 13 through paths 1 and 2, and slot 10 and slot 12 feed slot 14
                // through paths 3 and 4.
                if (k == 0)
                  instance.addMarker(1, 13, k, entry.optString(1));
                else if (k == 1)
                  instance.addMarker(3, 14, k, entry.optString(1));
                else if (k == 2)
                  instance.addMarker(2, 13, k, entry.optString(1));
                else if (k == 3)
                  instance.addMarker(4, 14, k, entry.optString(1));
              }
        }
      }
    }
    else if (group.optInt(0) == 3)
    {
      // The champion row holds one id. Entry 1 must have at least 3 fields, [id, name, admin], or
      // the id stays 0 and the name and admin are unchanged.
      roundFactionIds[2] = new int[1];
      for (int i = 1; i < group.length(); i++) {
        JSONArray entry = group.optJSONArray(i);
        if (i == 1) {
          if ((entry != null) && (entry.length() >= 3)) {
            roundFactionIds[2][(i - 1)] = entry.optInt(0);
            factionNames[(i + 13)] = entry.optString(1);
            partyAdmin = entry.optString(2);
          }
        }
        else if ((i == 2) && (mode == 2) && (entry != null))
        {
          // Entry 2 is a list of [factionId, rewardId] rows. It is read only in mode 2.
          for (int j = 0; j < entry.length(); j++) {
            JSONArray factionData = entry.optJSONArray(j);
            if ((instance != null) && (GuildActivityScreen.getSharedInstance() != null) && (GuildActivityScreen.getSharedInstance().panelState == 7))
            {
              // The array is rebuilt on the first row, or when the row count differs, so stale
              // rows from an earlier result cannot remain.
              if ((j == 0) || (instance.finalResults == null) || (instance.finalResults.length != entry.length()))
                instance.finalResults = new int[entry.length()][];
              int[] row = {factionData.optInt(0), factionData.optInt(1)};
              instance.finalResults[j] = row;
            }
            // Rewards apply only when the current role joined the war and its faction id equals
            // the first field of this result row.
            if ((GameData.getInstance().roles[GameData.roleIndex].factionBattle) && (GameData.getInstance().roles[GameData.roleIndex].faction.factionId == factionData.optInt(0)))
            {
              // The second field of the row is the reward id looked up in the config table.
              int[][] rewardItems = getFactionReward(factionData.optInt(1));
              // The loop runs only for tables with at least 3 rows, because the notice below reads
              // rows 0, 1 and 2 directly.
              for (int k = 0; (rewardItems != null) && (rewardItems.length >= 3) && (k < rewardItems.length); k++) {
                // Type 2 adds money and type 3 adds reputation through GameData, both with
                // arguments 651 and 2. Type 1 adds merit to the role's contribution and factionCon
                // fields.
                if (rewardItems[k][0] == 2)
                {
                  DebugLog.print("铜钱增加" + rewardItems[k][1]);
                  GameData.getInstance().addMoney(651, 2, rewardItems[k][1]);
                }
                else if (rewardItems[k][0] == 3)
                {
                  DebugLog.print("声望增加" + rewardItems[k][1]);
                  GameData.getInstance().addReputation(651, 2, rewardItems[k][1]);
                }
                else if (rewardItems[k][0] == 1)
                {
                  DebugLog.print("功勋增加" + rewardItems[k][1]);
                  GameData.getInstance().roles[GameData.roleIndex].contribution += rewardItems[k][1];
                  GameData.getInstance().roles[GameData.roleIndex].factionCon += rewardItems[k][1];
                  // When hasGuildLeader is true, the merit amount is also added to every member
                  // who joined the war.
                  if (GameData.getInstance().hasGuildLeader()) {
                    for (int m = 0; m < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; m++) {
                      if (GameData.getInstance().roles[GameData.roleIndex].faction.members[m].score == 1)
                        GameData.getInstance().roles[GameData.roleIndex].faction.members[m].count += rewardItems[k][1];
                    }
                  }
                  // Runs once for each type 1 row, after the merit has been added.
                  Faction.contribute(GameData.getInstance().roles[GameData.roleIndex].faction.level);
                  // Builds the notice text from rows 0, 2 and 1 in that order, next to the money,
                  // reputation and merit icons, so the table's row order must match those icons.
                  NoticeCenter.getInstance().addNotice("帮战奖励", "本周帮派战结束，恭喜您获得奖励：|<img>/ui/menu_icon_yl.png</>   <0xffffffff>" + rewardItems[0][1] + "</>  <img>/ui/menu_icon_sw.png</> <0xffffff00>" + rewardItems[2][1] + "</>  <img>/ui/bpbg12.png</> <0xffffff00>" + rewardItems[1][1] + "</>", 53, GameData.getServerTime());
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Highlights one step of the bracket. Path p gives a pair of feeder slots plus the slot they
   * feed. The winning feeder and the target get selectImg, and the losing feeder gets the flipped
   * textures. For example, path 5 selects slot 1 (ysBtn) and slot 9 (sshBtn) and flips slot 5
   * (ylkBtn). Path 6 does the reverse for slots 1 and 5. Any other value changes nothing.
   */
  void setSlotLayout(int pathId)
  {
    switch (pathId) {
    case 1:
      this.sshBtn.setNormalBackground(this.selectImg);
      this.sshBtn.setFocusBackground(this.selectImg);
      this.kcdsBtn.setNormalBackground(this.spingBgRevertImg);
      this.kcdsBtn.setFocusBackground(this.selectedImgRevert);
      this.enterReportTiaoZhanReportImg.setNormalBackground(this.selectImg);
      this.enterReportTiaoZhanReportImg.setFocusBackground(this.selectImg);
      break;
    case 2:
      this.sshBtn.setNormalBackground(this.spingBgRevertImg);
      this.sshBtn.setFocusBackground(this.selectedImgRevert);
      this.kcdsBtn.setNormalBackground(this.selectImg);
      this.kcdsBtn.setFocusBackground(this.selectImg);
      this.enterReportTiaoZhanReportImg.setNormalBackground(this.selectImg);
      this.enterReportTiaoZhanReportImg.setFocusBackground(this.selectImg);
      break;
    case 3:
      this.kxdsBtn.setNormalBackground(this.selectImg);
      this.kxdsBtn.setFocusBackground(this.selectImg);
      this.srfBtn.setNormalBackground(this.spingBgRevertImg);
      this.srfBtn.setFocusBackground(this.selectedImgRevert);
      this.saishiBtn.setNormalBackground(this.selectImg);
      this.saishiBtn.setFocusBackground(this.selectImg);
      break;
    case 4:
      this.kxdsBtn.setNormalBackground(this.spingBgRevertImg);
      this.kxdsBtn.setFocusBackground(this.selectedImgRevert);
      this.srfBtn.setNormalBackground(this.selectImg);
      this.srfBtn.setFocusBackground(this.selectImg);
      this.saishiBtn.setNormalBackground(this.selectImg);
      this.saishiBtn.setFocusBackground(this.selectImg);
      break;
    case 5:
      this.ysBtn.setNormalBackground(this.selectImg);
      this.ysBtn.setFocusBackground(this.selectImg);
      this.ylkBtn.setNormalBackground(this.spingBgRevertImg);
      this.ylkBtn.setFocusBackground(this.selectedImgRevert);
      this.sshBtn.setNormalBackground(this.selectImg);
      this.sshBtn.setFocusBackground(this.selectImg);
      break;
    case 6:
      this.ysBtn.setNormalBackground(this.spingBgRevertImg);
      this.ysBtn.setFocusBackground(this.selectedImgRevert);
      this.ylkBtn.setNormalBackground(this.selectImg);
      this.ylkBtn.setFocusBackground(this.selectImg);
      this.sshBtn.setNormalBackground(this.selectImg);
      this.sshBtn.setFocusBackground(this.selectImg);
      break;
    case 7:
      this.pddBtn.setNormalBackground(this.selectImg);
      this.pddBtn.setFocusBackground(this.selectImg);
      this.wbdBtn.setNormalBackground(this.spingBgRevertImg);
      this.wbdBtn.setFocusBackground(this.selectedImgRevert);
      this.kcdsBtn.setNormalBackground(this.selectImg);
      this.kcdsBtn.setFocusBackground(this.selectImg);
      break;
    case 8:
      this.pddBtn.setNormalBackground(this.spingBgRevertImg);
      this.pddBtn.setFocusBackground(this.selectedImgRevert);
      this.wbdBtn.setNormalBackground(this.selectImg);
      this.wbdBtn.setFocusBackground(this.selectImg);
      this.kcdsBtn.setNormalBackground(this.selectImg);
      this.kcdsBtn.setFocusBackground(this.selectImg);
      break;
    case 9:
      this.bspBtn.setNormalBackground(this.selectImg);
      this.bspBtn.setFocusBackground(this.selectImg);
      this.zmyBtn.setNormalBackground(this.spingBgRevertImg);
      this.zmyBtn.setFocusBackground(this.selectedImgRevert);
      this.kxdsBtn.setNormalBackground(this.selectImg);
      this.kxdsBtn.setFocusBackground(this.selectImg);
      break;
    case 10:
      this.bspBtn.setNormalBackground(this.spingBgRevertImg);
      this.bspBtn.setFocusBackground(this.selectedImgRevert);
      this.zmyBtn.setNormalBackground(this.selectImg);
      this.zmyBtn.setFocusBackground(this.selectImg);
      this.kxdsBtn.setNormalBackground(this.selectImg);
      this.kxdsBtn.setFocusBackground(this.selectImg);
      break;
    case 11:
      this.wddBtn.setNormalBackground(this.selectImg);
      this.wddBtn.setFocusBackground(this.selectImg);
      this.bfyBtn.setNormalBackground(this.spingBgRevertImg);
      this.bfyBtn.setFocusBackground(this.selectedImgRevert);
      this.srfBtn.setNormalBackground(this.selectImg);
      this.srfBtn.setFocusBackground(this.selectImg);
      break;
    case 12:
      this.wddBtn.setNormalBackground(this.spingBgRevertImg);
      this.wddBtn.setFocusBackground(this.selectedImgRevert);
      this.bfyBtn.setNormalBackground(this.selectImg);
      this.bfyBtn.setFocusBackground(this.selectImg);
      this.srfBtn.setNormalBackground(this.selectImg);
      this.srfBtn.setFocusBackground(this.selectImg);
      break;
    default:
      break;
    }
  }

  /**
   * Replaces the member list with a new list sized from the member panel image, width minus 20 by
   * 285. One FactionMemberView is added for each entry with at least 4 fields.
   */
  void buildMemberInfoList(JSONArray members)
  {
    this.memberInfoList = new ItemList(getContext());
    int i = this.memberInfoImage.getWidth() - 20;
    this.memberInfoList.setSize(i, 285);
    this.memberInfoList.setOrientation(0);
    this.memberInfoList.setPosition(230, 135);
    // The last element of the array is never read as a member. getJSONArray throws when an element
    // is not an array, and the catch inside the loop skips only that element.
    for (int j = 0; j < members.length() - 1; j++)
      try {
        if ((members.getJSONArray(j) != null) && (members.getJSONArray(j).length() >= 4)) {
          this.factionMemberListItemView = new FactionMemberView(this, getContext(), members.getJSONArray(j));
          this.memberInfoList.addChild(this.factionMemberListItemView);
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
  }

  public static FactionFightPanel instance() { return instance; }

  /**
   * Rebuilds or extends the result list. Mode 2 appends a view for the last battleResults row when
   * the list exists, or builds it when it does not. It then scrolls to childCount × 50, so 6 rows
   * give offset 300. Other modes always rebuild the whole list. A null battleResults does nothing.
   */
  final void refreshResults(int mode) {
    if (this.battleResults == null) {
      return;
    }
    if (mode == 2) {
      if (this.battleResultsList != null)
      {
        if ((this.battleResults[(this.battleResults.length - 1)] != null) && (this.battleResults[(this.battleResults.length - 1)].length >= 4)) {
          this.battleRecordListItemView = new BattleRecordView(this, getContext(), this.battleResults[(this.battleResults.length - 1)], this.battleResults.length - 1);
          synchronized (this.battleResultsList) {
            this.battleResultsList.addChild(this.battleRecordListItemView);
          }
        }
      }
      else {
        buildResultList();
      }
      this.battleResultsList.setOffset(this.battleResultsList.getChildCount() * 50);
    } else {
      buildResultList();
    }
  }

  /**
   * Group key for every texture this panel loads. Text textures use the negative value, and
   * recycle releases both groups.
   */
  public static int getLayoutWidth() {
    return 1560;
  }

  /**
   * Sends message 2456 with the session key and one battle id to fetch that battle's log.
   */
  void requestBattleLog(int battleId)
  {
    try {
      this.requestPending = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      out.writeShort(2456);
      out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      out.writeInt(battleId);

      NetManager.send(2456, bytes.toByteArray(), new FactionFightCallback(this), "获取战斗日志", true);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends message 2453 with the session key and a faction id. The member panel fields are expected
   * from its reply.
   */
  void requestFactionInfo(int factionId) {
    try {
      this.requestPending = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      out.writeShort(2453);
      out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      out.writeInt(factionId);

      NetManager.send(2453, bytes.toByteArray(), new FactionFightCallback(this), "获取帮派信息", true);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Frees textures and lazily built buttons but keeps the instance, so getOrCreate reuses it.
   */
  public static void releaseInstance() {
    if (instance != null)
      instance.recycle();
  }

  /**
   * Reads /data/factionfight.txt, builds the reward table from the tab-separated rows between
   * "factionfight:" and "end", reads the named schedule entries and then computes the timestamps.
   */
  public static void loadFightConfig()
  {
    String config = Tools.readTextResource("/data/factionfight.txt");
    String[][] table = Tools.parseStringTable(config, "factionfight:", "end", null, "\t");

    // Must run before the loop, because appendByte grows facionRewardId. Without the reset, a
    // reload would keep old ids and shift them away from the rewards indexes.
    clearCache();

    // When the table is missing, the schedule strings keep their earlier values and no timestamps
    // are recomputed.
    if (table != null) {
      rewards = new int[table.length][][];
      for (int i = 0; i < table.length; i++) {
        facionRewardId = Tools.appendByte(facionRewardId, Tools.parseByte(table[i][0]));
        // Row i's second column becomes rewards[i], split into rows by "|" and into fields by ",".
        rewards[i] = Tools.splitToIntTable(table[i][1], "|", ",");
      }
      daysApply_factionFight = Tools.readBytesByKey(config, "apply");
      startApplyTime_factionFight = Tools.getValue(config, "startapply");
      applyStopTime_factionFight = Tools.getValue(config, "applystop");
      joinTime_factionFight = Tools.getValue(config, "join");
      joinEndTime_factionFight = Tools.getValue(config, "endjoin");
      startTime_factionGroupFight = Tools.getValue(config, "factiongroupstart");
      endTime_factionGroupFight = Tools.getValue(config, "factiongroupend");
      restTime_factionGroupFight = Tools.getValue(config, "factiongrouprest");
      firstStartTime_factionFight = Tools.getValue(config, "firststart");
      secondStartTime_factionFight = Tools.getValue(config, "secondstart");
      thirdStartTime_factionFight = Tools.getValue(config, "thirdstart");
      awardTime_factionFight = Tools.getValue(config, "award");
      endTime_factionFight = Tools.getValue(config, "end");

      DebugLog.logBytes(LOG_TAG, "loadLocalData", daysApply_factionFight, "daysApply_factionFight");
      DebugLog.logCall(LOG_TAG, "loadLocalData", "startApplyTime_factionFight=" + startApplyTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "applyStopTime_factionFight=" + applyStopTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "joinTime_factionFight=" + joinTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "joinEndTime_factionFight=" + joinEndTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "startTime_factionGroupFight=" + startTime_factionGroupFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "endTime_factionGroupFight=" + endTime_factionGroupFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "restTime_factionGroupFight=" + restTime_factionGroupFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "firstStartTime_factionFight=" + firstStartTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "secondStartTime_factionFight=" + secondStartTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "thirdStartTime_factionFight=" + thirdStartTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "awardTime_factionFight=" + awardTime_factionFight);
      DebugLog.logCall(LOG_TAG, "loadLocalData", "endTime_factionFight=" + endTime_factionFight);

      applyFightSchedule();
    }
  }

  /**
   * Returns the Calendar day of week (Sunday 1 to Saturday 7) of the server time in GMT+8. The
   * cleared time fields do not change the day.
   */
  public static int getCurrentWeekDay()
  {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    calendar.setTimeInMillis(GameData.getServerTime());
    calendar.set(11, 0);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 0);
    return calendar.get(7);
  }

  // Each entry is "weekDay,fallbackWeekDay,clock"; weekDay 0 means today
  public static void applyFightSchedule()
  {
    // Does nothing until the config has been loaded.
    if (daysApply_factionFight == null) {
      return;
    }
    // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the calendar holds
    // today's midnight in GMT+8. Field 7 is DAY_OF_WEEK.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    calendar.setTimeInMillis(GameData.getServerTime());
    calendar.set(11, 0);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 0);
    int curWhatDay = calendar.get(7);

    DebugLog.logCall(LOG_TAG, "setFightTime", "curWhatDay=" + curWhatDay);

    // More than one configured day means only those days count. Exactly one entry means every day,
    // and an empty array means none, which leaves all times unchanged.
    boolean isApplyDay = false;
    if (daysApply_factionFight.length > 1) {
      if (Tools.containsByte(daysApply_factionFight, curWhatDay)) {
        isApplyDay = true;
      }
    }
    else if (daysApply_factionFight.length == 1) {
      isApplyDay = true;
    }

    if (isApplyDay)
    {
      // Every phase below follows the same steps. With weekDay 0 the base is the current server
      // time and the target day is today. Otherwise the base is today's midnight moved by whole
      // days. Example: on a Wednesday (4) with entry 6, the offset is +2 × 24 × 3,600,000 =
      // 172,800,000 ms, which is Friday midnight with target 6. On a Saturday (7) with entry
      // "6,1,…", 7 > 6 switches to the fallback 1, and the offset is −6 days.
      String[] startApplyParts = Tools.split2(startApplyTime_factionFight, ",");
      if ((startApplyParts != null) && (startApplyParts.length >= 3)) {
        byte weekDay = Tools.parseByte(startApplyParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(startApplyParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        // The clock field is multiplied by 1000 and added to a millisecond time, so parseClock
        // must return seconds.
        GuildActivityScreen.signUpTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(startApplyParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "报名开始时间=" + CommonUtils.formatDateTime(GuildActivityScreen.signUpTime));
      }

      // The apply stop entry is stored in GuildActivityScreen.signUpStartTime.
      String[] applyStopParts = Tools.split2(applyStopTime_factionFight, ",");
      if ((applyStopParts != null) && (applyStopParts.length >= 3)) {
        byte weekDay = Tools.parseByte(applyStopParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(applyStopParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        GuildActivityScreen.signUpStartTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(applyStopParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "报名结束时间=" + CommonUtils.formatDateTime(GuildActivityScreen.signUpStartTime));
      }

      // The join entry is stored in GuildActivityScreen.eventStartTime.
      String[] joinParts = Tools.split2(joinTime_factionFight, ",");
      if ((joinParts != null) && (joinParts.length >= 3)) {
        byte weekDay = Tools.parseByte(joinParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(joinParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        GuildActivityScreen.eventStartTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(joinParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "参与时间=" + CommonUtils.formatDateTime(GuildActivityScreen.eventStartTime));
      }

      String[] joinEndParts = Tools.split2(joinEndTime_factionFight, ",");
      if ((joinEndParts != null) && (joinEndParts.length >= 3)) {
        byte weekDay = Tools.parseByte(joinEndParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(joinEndParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        // The day chosen for the join end entry is also handed to GuildActivityScreen as
        // pendingTabState.
        GuildActivityScreen.pendingTabState = targetDay;
        GuildActivityScreen.signUpEndTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(joinEndParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "参与结束时间=" + CommonUtils.formatDateTime(GuildActivityScreen.signUpEndTime));
      }

      // The group start, group end and group rest entries are stored in rewardWindowStart,
      // rewardWindowEnd and lastRewardTime.
      String[] groupStartParts = Tools.split2(startTime_factionGroupFight, ",");
      if ((groupStartParts != null) && (groupStartParts.length >= 3)) {
        byte weekDay = Tools.parseByte(groupStartParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(groupStartParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        GuildActivityScreen.rewardWindowStart = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(groupStartParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "小组赛开始时间=" + CommonUtils.formatDateTime(GuildActivityScreen.rewardWindowStart));
      }

      String[] groupEndParts = Tools.split2(endTime_factionGroupFight, ",");
      if ((groupEndParts != null) && (groupEndParts.length >= 3)) {
        byte weekDay = Tools.parseByte(groupEndParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(groupEndParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        GuildActivityScreen.rewardWindowEnd = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(groupEndParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "小组赛结束时间=" + CommonUtils.formatDateTime(GuildActivityScreen.rewardWindowEnd));
      }

      String[] groupRestParts = Tools.split2(restTime_factionGroupFight, ",");
      if ((groupRestParts != null) && (groupRestParts.length >= 3)) {
        byte weekDay = Tools.parseByte(groupRestParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(groupRestParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        GuildActivityScreen.lastRewardTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(groupRestParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "小组赛休息时间=" + CommonUtils.formatDateTime(GuildActivityScreen.lastRewardTime));
      }

      // The three round starts and the award time stay inside this class. updateRoundStatus,
      // applyFactionData and the countdown in draw read them.
      String[] firstStartParts = Tools.split2(firstStartTime_factionFight, ",");
      if ((firstStartParts != null) && (firstStartParts.length >= 3)) {
        byte weekDay = Tools.parseByte(firstStartParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(firstStartParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        firstStartTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(firstStartParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "第一轮开始时间=" + CommonUtils.formatDateTime(firstStartTime));
      }

      String[] secondStartParts = Tools.split2(secondStartTime_factionFight, ",");
      if ((secondStartParts != null) && (secondStartParts.length >= 3)) {
        byte weekDay = Tools.parseByte(secondStartParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(secondStartParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        secondStartTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(secondStartParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "第二轮开始时间=" + CommonUtils.formatDateTime(secondStartTime));
      }

      String[] thirdStartParts = Tools.split2(thirdStartTime_factionFight, ",");
      if ((thirdStartParts != null) && (thirdStartParts.length >= 3)) {
        byte weekDay = Tools.parseByte(thirdStartParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(thirdStartParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        thirdStartTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(thirdStartParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "第三轮开始时间=" + CommonUtils.formatDateTime(thirdStartTime));
      }

      String[] awardParts = Tools.split2(awardTime_factionFight, ",");
      if ((awardParts != null) && (awardParts.length >= 3)) {
        byte weekDay = Tools.parseByte(awardParts[0]);
        long dayTime;
        int targetDay;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
          targetDay = curWhatDay;
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(awardParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          targetDay = weekDay;
        }
        awardTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, targetDay) + CommonUtils.parseClock(awardParts[2]) * 1000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "发放奖励时间=" + CommonUtils.formatDateTime(awardTime));
      }

      // Unlike the blocks above, this one writes its target day back into curWhatDay. Nothing
      // after it reads that value except the call on the next line.
      String[] endParts = Tools.split2(endTime_factionFight, ",");
      if ((endParts != null) && (endParts.length >= 3)) {
        byte weekDay = Tools.parseByte(endParts[0]);
        long dayTime;
        if (weekDay == 0) {
          dayTime = GameData.getServerTime();
        } else {
          long offset = 0L;
          if (curWhatDay > weekDay) {
            weekDay = Tools.parseByte(endParts[1]);
          }
          if (curWhatDay > weekDay) {
            offset = 0L - hourTime_factionFight * 24L * (curWhatDay - weekDay);
          } else if (curWhatDay < weekDay) {
            offset = 0L + hourTime_factionFight * 24L * (weekDay - curWhatDay);
          }
          dayTime = offset + calendar.getTimeInMillis();
          curWhatDay = weekDay;
        }
        // One extra minute (60,000 ms) is added to the configured end time.
        GuildActivityScreen.participateEndTime = GuildActivityScreen.getTimeOfFollowingWeekDay(dayTime, curWhatDay) + CommonUtils.parseClock(endParts[2]) * 1000L + 60000L;
        DebugLog.logCall(LOG_TAG, "setFightTime", "帮派战结束的时间=" + CommonUtils.formatDateTime(GuildActivityScreen.participateEndTime));
      }

      // The timer is started or restarted with the end timestamp just computed. This runs only on
      // days that pass the apply day check.
      setFightTimer(GuildActivityScreen.participateEndTime);
    }
  }

  /**
   * Loads textures and builds every button. The block is guarded by backgroundImage, so it runs on
   * the first draw and again after recycle clears that field.
   */
  private void initResources()
  {
    if (this.backgroundImage == null) {
      this.backgroundImage = ResourcePool.getTexture("/ui/bpzbg01.jpg", getLayoutWidth());
      this.blackWallpaperImage = ResourcePool.getTexture("/ui/bpzbg02.png", getLayoutWidth());
      this.battleInfoImage = ResourcePool.getTexture("/ui/bpzbg04.png", getLayoutWidth());
      this.memberInfoImage = ResourcePool.getTexture("/ui/bpzbg05.png", getLayoutWidth());
      this.effectImage = ResourcePool.getTexture("/ui/bpzbg03.png", getLayoutWidth());
      this.goldImage = ResourcePool.getTexture("/ui/menu_icon_yl.png", getLayoutWidth());
      this.shengwangImage = ResourcePool.getTexture("/ui/menu_icon_sw.png", getLayoutWidth());
      this.gongxunImage = ResourcePool.getTexture("/ui/bpbg12.png", getLayoutWidth());
      this.tiaotuoImg = ResourcePool.getTexture("/ui/menu_databg.png", getLayoutWidth());
      this.spingHelpImg = ResourcePool.getTexture("/ui/menu_help01.png", getLayoutWidth());
      this.bntSpingHelp = ResourcePool.getTexture("/ui/menu_help02.png", getLayoutWidth());

      this.btn_springHelp = new HelpButton(getContext());
      this.btn_springHelp.setImage(this.bntSpingHelp);
      this.btn_springHelp.setToggle(true);
      this.btn_springHelp.setTouchListener(new ButtonTouchListener(this));

      this.imgSpingReturn = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getLayoutWidth());
      this.imgSpingReturnPress = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getLayoutWidth());

      this.btn_springClose = new Button2(getContext());
      this.btn_springClose.setNormalBackground(this.imgSpingReturn);
      this.btn_springClose.setFocusBackground(this.imgSpingReturnPress);
      this.btn_springClose.setClickListener(new CloseWindowListener(this));

      // The paint is changed only while the two textures for the rules link are drawn, then set
      // back to the shared defaults.
      this.textPaint.setUnderlineText(true);
      this.textPaint.setColor(-15162903);
      this.textPaint.setTextSize(19.0F);
      this.tzRulesImgs = GlDrawer.createText("奖励规则", this.textPaint, -getLayoutWidth());
      this.textPaint.setColor(-3795681);
      this.tzRulesImgsPressed = GlDrawer.createText("奖励规则", this.textPaint, -getLayoutWidth());
      this.textPaint.setColor(-1);
      this.textPaint.setTextSize(15.0F);
      this.textPaint.setUnderlineText(false);

      // The rules link's click listener is attached right after it is built.
      this.btn_springFight1 = CommonUtils.createLabel(getContext(), this.btn_springFight1, "", this.tzRulesImgs, this.tzRulesImgsPressed);
      this.btn_springFight1.setClickListener(new ButtonOpen55Listener(this));

      this.spingBgImg = ResourcePool.getTexture("/ui/menu_bg76.png", getLayoutWidth());
      // The extra true argument loads a second copy of the same image. setSlotLayout uses it for
      // the losing side.
      this.spingBgRevertImg = ResourcePool.getTexture("/ui/menu_bg76.png", getLayoutWidth(), true);
      this.selectImg = ResourcePool.getTexture("/ui/menu_bg76slt.png", getLayoutWidth());
      this.selectedImgRevert = ResourcePool.getTexture("/ui/menu_bg76slt.png", getLayoutWidth(), true);

      // The eight first-round slot buttons each get their own listener class. The inner slots 9 to
      // 14 below use different listener classes.
      this.ysBtn = new Button2(getContext());
      this.ysBtn.setNormalBackground(this.spingBgImg);
      this.ysBtn.setFocusBackground(this.selectImg);
      this.ysBtn.setClickListener(new HelperAssign1Listener(this));

      this.bspBtn = new Button2(getContext());
      this.bspBtn.setNormalBackground(this.spingBgImg);
      this.bspBtn.setFocusBackground(this.selectImg);
      this.bspBtn.setClickListener(new HelperAssign2Listener(this));

      this.pddBtn = new Button2(getContext());
      this.pddBtn.setNormalBackground(this.spingBgImg);
      this.pddBtn.setFocusBackground(this.selectImg);
      this.pddBtn.setClickListener(new HelperAssign3Listener(this));

      this.wddBtn = new Button2(getContext());
      this.wddBtn.setNormalBackground(this.spingBgImg);
      this.wddBtn.setFocusBackground(this.selectImg);
      this.wddBtn.setClickListener(new HelperAssign4Listener(this));

      this.ylkBtn = new Button2(getContext());
      this.ylkBtn.setNormalBackground(this.spingBgImg);
      this.ylkBtn.setFocusBackground(this.selectImg);
      this.ylkBtn.setClickListener(new HelperAssign5Listener(this));

      this.zmyBtn = new Button2(getContext());
      this.zmyBtn.setNormalBackground(this.spingBgImg);
      this.zmyBtn.setFocusBackground(this.selectImg);
      this.zmyBtn.setClickListener(new HelperAssign6Listener(this));

      this.wbdBtn = new Button2(getContext());
      this.wbdBtn.setNormalBackground(this.spingBgImg);
      this.wbdBtn.setFocusBackground(this.selectImg);
      this.wbdBtn.setClickListener(new HelperAssign7Listener(this));

      this.bfyBtn = new Button2(getContext());
      this.bfyBtn.setNormalBackground(this.spingBgImg);
      this.bfyBtn.setFocusBackground(this.selectImg);
      this.bfyBtn.setClickListener(new HelperAssign8Listener(this));

      this.sshBtn = new Button2(getContext());
      this.sshBtn.setNormalBackground(this.spingBgImg);
      this.sshBtn.setFocusBackground(this.selectImg);
      this.sshBtn.setClickListener(new BattleSlot0Listener(this));

      this.kxdsBtn = new Button2(getContext());
      this.kxdsBtn.setNormalBackground(this.spingBgImg);
      this.kxdsBtn.setFocusBackground(this.selectImg);
      this.kxdsBtn.setClickListener(new BattleSlot1Listener(this));

      this.kcdsBtn = new Button2(getContext());
      this.kcdsBtn.setNormalBackground(this.spingBgImg);
      this.kcdsBtn.setFocusBackground(this.selectImg);
      this.kcdsBtn.setClickListener(new BattleSlot2Listener(this));

      this.srfBtn = new Button2(getContext());
      this.srfBtn.setNormalBackground(this.spingBgImg);
      this.srfBtn.setFocusBackground(this.selectImg);
      this.srfBtn.setClickListener(new BattleSlot3Listener(this));

      this.enterReportTiaoZhanReportImg = new Button2(getContext());
      this.enterReportTiaoZhanReportImg.setNormalBackground(this.spingBgImg);
      this.enterReportTiaoZhanReportImg.setFocusBackground(this.selectImg);
      this.enterReportTiaoZhanReportImg.setClickListener(new GroupZeroSlotListener(this));

      this.saishiBtn = new Button2(getContext());
      this.saishiBtn.setNormalBackground(this.spingBgImg);
      this.saishiBtn.setFocusBackground(this.selectImg);
      this.saishiBtn.setClickListener(new GroupZeroSlot2Listener(this));

      this.imgSpingClose = ResourcePool.getTexture("/btn/menu_close.png", getLayoutWidth());
      this.imgSpingClosePress = ResourcePool.getTexture("/btn/menu_closepress.png", getLayoutWidth());

      // Both overlay close buttons start hidden. draw shows each one only while its panel is
      // visible.
      this.btn_springCloseResult = new Button2(getContext());
      this.btn_springCloseResult.setNormalBackground(this.imgSpingClose);
      this.btn_springCloseResult.setFocusBackground(this.imgSpingClosePress);
      this.btn_springCloseResult.setVisible(false);
      this.btn_springCloseResult.setClickListener(new DismissPanelListener(this));

      this.btn_springCloseInfo = new Button2(getContext());
      this.btn_springCloseInfo.setNormalBackground(this.imgSpingClose);
      this.btn_springCloseInfo.setFocusBackground(this.imgSpingClosePress);
      this.btn_springCloseInfo.setVisible(false);
      this.btn_springCloseInfo.setClickListener(new HideSubPanelListener2(this));

      this.textPaint.setUnderlineText(true);
      this.textPaint.setTextSize(18.0F);
      this.textPaint.setColor(-15162903);
      this.tzViewImgs = GlDrawer.createText("查看", this.textPaint, getLayoutWidth());
      this.textPaint.setColor(-3795681);
      this.tzViewImgsPressed = GlDrawer.createText("查看", this.textPaint, getLayoutWidth());
      this.textPaint.setColor(-1);
      this.textPaint.setTextSize(15.0F);
      this.textPaint.setUnderlineText(false);

      // The first build also asks the server for the entrant list.
      requestFactions();
    }
    // Set even when the guard skips loading, so a panel reset by getOrCreate becomes ready on its
    // first draw.
    this.state = 1;
  }

  /**
   * Called every frame. When the server time enters a round window and the first slot of that
   * round still reads 未开战, it switches that round's labels to 激战中.... It does nothing until the
   * champion label is set.
   */
  private void updateRoundStatus()
  {
    if ((factionNames == null) || (factionNames.length <= 14) || (factionNames[14] == null))
      return;
    if ((firstStartTime <= GameData.getServerTime()) && (GameData.getServerTime() < secondStartTime) && (factionNames[8].contains("未开战")))
    {
      for (int i = 8; i < 12; i++)
        factionNames[i] = "激战中...";
      return;
    }
    if ((secondStartTime <= GameData.getServerTime()) && (GameData.getServerTime() < thirdStartTime) && (factionNames[12].contains("未开战")))
    {
      factionNames[12] = "激战中...";
      factionNames[13] = "激战中...";
    }
    else if ((thirdStartTime <= GameData.getServerTime()) && (GameData.getServerTime() < awardTime) && (factionNames[14].contains("未开战")))
    {
      factionNames[14] = "激战中...";
    }
  }

  /**
   * Rebuilds the bracket highlights from stored winners. Each first-round winner is matched to its
   * entrant index in factionIds, and each second-round winner to its position among the
   * first-round winners. Matching paths are appended to winPaths and highlighted through
   * setSlotLayout. Repeated calls append the same paths again.
   */
  final void applyRewardEffects()
  {
    if ((roundFactionIds != null) && (roundFactionIds.length >= 1) && (roundFactionIds[0] != null) && (factionIds != null))
    {
      for (int j = 0; j < roundFactionIds[0].length; j++)
        for (int k = 0; k < factionIds.length; k++) {
          if (roundFactionIds[0][j] != factionIds[k]) {
            continue;
          }
          int i;
          // Uses the same index-to-path table as round 1 in applyRewardGroup. For example, entrant
          // 6 gives path 8, which highlights slots 7 and 11.
          switch (k) {
          case 0:
            i = 5;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 5);
            break;
          case 1:
            i = 9;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 9);
            break;
          case 2:
            i = 7;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 7);
            break;
          case 3:
            i = 11;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 11);
            break;
          case 4:
            i = 6;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 6);
            break;
          case 5:
            i = 10;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 10);
            break;
          case 6:
            i = 8;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 8);
            break;
          case 7:
            i = 12;
            this.winPaths = CommonUtils.appendInt(this.winPaths, 12);
            break;
          default:
            i = 0;
            break;
          }
          setSlotLayout(i);
        }
    }
    if ((roundFactionIds != null) && (roundFactionIds.length >= 2) && (roundFactionIds[0] != null) && (roundFactionIds[1] != null))
    {
      for (int j = 0; j < roundFactionIds[1].length; j++) {
        for (int k = 0; k < roundFactionIds[0].length; k++)
          if (roundFactionIds[1][j] == roundFactionIds[0][k])
          {
            int i;
            if (k == 0) {
              this.winPaths = CommonUtils.appendInt(this.winPaths, 1);
              i = 1;
            }
            else if (k == 1) {
              this.winPaths = CommonUtils.appendInt(this.winPaths, 3);
              i = 3;
            }
            else if (k == 2) {
              this.winPaths = CommonUtils.appendInt(this.winPaths, 2);
              i = 2;
            }
            else if (k == 3) {
              i = 4;
              this.winPaths = CommonUtils.appendInt(this.winPaths, 4);
            }
            else
            {
              i = 0;
            }
            setSlotLayout(i);
          }
      }
    }
  }

  /**
   * Always builds a new list: the result panel image's width minus 20, by 242, at (230, 180). It
   * adds one BattleRecordView for each row with at least 4 fields.
   */
  final void buildResultList()
  {
    ItemList list = new ItemList(getContext());
    this.battleResultsList = list;
    int i = this.battleInfoImage.getWidth() - 20;
    this.battleResultsList.setSize(i, 242);
    this.battleResultsList.setOrientation(0);
    this.battleResultsList.setPosition(230, 180);

    for (int j = 0; j < this.battleResults.length; j++)
      if ((this.battleResults[j] != null) && (this.battleResults[j].length >= 4))
      {
        this.battleRecordListItemView = new BattleRecordView(this, getContext(), this.battleResults[j], j);
        list = this.battleResultsList;
        // Locks the same object draw locks, so a frame never draws the list while a row is being
        // added.
        synchronized (list) {
          this.battleResultsList.addChild(this.battleRecordListItemView);
        }
      }
  }

  /**
   * Clears the reward ids and their rows together so their indexes stay paired.
   */
  private static void clearCache()
  {
    facionRewardId = null;
    rewards = null;
  }

  /**
   * Sends message 2454 with only the session key to ask for the entrant list.
   */
  private void requestFactions() {
    try {
      this.requestPending = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      out.writeShort(2454);
      out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");

      NetManager.send(2454, bytes.toByteArray(), new FactionFightCallback(this), "获取参战帮派", true);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends message 2457 with only the session key. Its log text says it stops result pushes.
   */
  final void requestStopPushing() {
    try {
      this.requestPending = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      out.writeShort(2457);
      out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");

      NetManager.send(2457, bytes.toByteArray(), new FactionFightCallback(this), "发送停止推送战果消息", true);
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Paints one frame in this order: background, header and countdown, champion area, win paths and
   * markers, slot buttons and labels, reward strip, result overlay, member overlay, then the state
   * 2 view.
   */
  @Override
  public void draw(GL10 gl)
  {
    if (!isShown()) {
      return;
    }

    // A panel reset by getOrCreate rebuilds its resources before anything is drawn.
    if (this.state == 0) {
      initResources();
    }

    if (this.backgroundImage != null)
      this.backgroundImage.draw(gl, getX(), getY(), 20);
    else {
      initResources();
    }

    int viewWidth = GlDrawer.getViewWidth();
    int viewHeight = GlDrawer.getViewHeight();

    // The whole bracket section depends on initResources having built the buttons.
    if (this.btn_springClose != null) {
      this.btn_springFight1.setPosition(120 - this.btn_springFight1.getWidth2() / 2, 50);
      this.btn_springFight1.draw(gl);

      // No countdown on Sunday (day 1). On other days the first window the server time falls in
      // picks the text: war start, top four, final or award countdown.
      if (getCurrentWeekDay() != 1) {
        this.textPaint.setColor(-6620160);
        if (GameData.getServerTime() <= firstStartTime)
        {
          GlDrawer.getInstance(gl).drawText5(gl, "帮派开战倒计时：" + CommonUtils.formatClock(firstStartTime - GameData.getServerTime()), 120, 25, 3, this.textPaint);
        }
        else if ((firstStartTime < GameData.getServerTime()) && (GameData.getServerTime() <= secondStartTime))
        {
          GlDrawer.getInstance(gl).drawText5(gl, "前四强争夺战倒计时：" + CommonUtils.formatClock(secondStartTime - GameData.getServerTime()), 120, 25, 3, this.textPaint);
        }
        else if ((secondStartTime < GameData.getServerTime()) && (GameData.getServerTime() <= thirdStartTime))
        {
          GlDrawer.getInstance(gl).drawText5(gl, "冠军争夺战倒计时：" + CommonUtils.formatClock(thirdStartTime - GameData.getServerTime()), 120, 25, 3, this.textPaint);
        }
        else if ((thirdStartTime < GameData.getServerTime()) && (GameData.getServerTime() < awardTime))
        {
          GlDrawer.getInstance(gl).drawText5(gl, "奖励发放倒计时：" + CommonUtils.formatClock(awardTime - GameData.getServerTime()), 120, 25, 3, this.textPaint);
        }
      }

      this.textPaint.setColor(-1);
      updateRoundStatus();

      // The close button sits 15 pixels from the right edge of the background. The help button
      // sits two button widths to the left of it.
      int k = this.backgroundImage.getWidth() - this.btn_springClose.getWidth2() - 15;
      this.btn_springClose.setPosition(k, getY() + 15);
      this.btn_springClose.draw(gl);

      int helpX = k - this.btn_springClose.getWidth2() * 2;
      int helpY = getY() + 17;
      this.spingHelpImg.draw(gl, helpX, helpY, 20);
      this.btn_springHelp.setPosition(helpX, helpY);
      this.btn_springHelp.draw(gl);

      this.textPaint.setColor(-1062652);
      this.textPaint.setTextSize(18.0F);

      // The final's label turns into a link while fighting and once a winner is known
      if ((factionNames != null) && (factionNames.length >= 15) && (factionNames[14] != null)) {
        // The fighting link is built once, the first time the final's label reads 激战中. After that
        // it lasts until recycle.
        if ((this.fightingBtn == null) && (factionNames[14].contains("激战中")) && (this.fightingTextImg == null) && (this.fightingBtn == null)) {
          this.textPaint.setUnderlineText(true);
          this.textPaint.setTextSize(20.0F);
          this.textPaint.setColor(-15162903);
          this.fightingTextImg = GlDrawer.createText(factionNames[14], this.textPaint, -getLayoutWidth());
          this.textPaint.setColor(-3795681);
          this.fightingTextPressImg = GlDrawer.createText(factionNames[14], this.textPaint, -getLayoutWidth());
          this.textPaint.setColor(-1);
          this.textPaint.setTextSize(15.0F);
          this.textPaint.setUnderlineText(false);
          this.fightingBtn = CommonUtils.createLabel(getContext(), this.fightingBtn, "", this.fightingTextImg, this.fightingTextPressImg);
          this.fightingBtn.setVisible(false);
          this.fightingBtn.setClickListener(new GroupOneSlotListener(this));
        }
        // Once the final's label is neither 未开战 nor 激战中, it is taken as the champion's name and a
        // link is built once. Before that, the label is drawn as plain text only while no fighting
        // link exists.
        if (this.championBtn == null) {
          if ((!factionNames[14].contains("未开战")) && (!factionNames[14].contains("激战中")) && (this.championTextImg == null) && (this.championBtn == null)) {
            this.textPaint.setUnderlineText(true);
            this.textPaint.setTextSize(20.0F);
            this.textPaint.setColor(-15162903);
            this.championTextImg = GlDrawer.createText(factionNames[14], this.textPaint, -getLayoutWidth());
            this.textPaint.setColor(-3795681);
            this.championTextPressImg = GlDrawer.createText(factionNames[14], this.textPaint, -getLayoutWidth());
            this.textPaint.setColor(-1);
            this.textPaint.setTextSize(15.0F);
            this.textPaint.setUnderlineText(false);
            this.championBtn = CommonUtils.createLabel(getContext(), this.championBtn, "", this.championTextImg, this.championTextPressImg);
            this.championBtn.setClickListener(new GroupOneAltSlotListener(this));
          }
          else if (this.fightingBtn == null) {
            GlDrawer.getInstance(gl).drawText5(gl, factionNames[14], viewWidth / 2, 94, 17, this.textPaint);
          }
        }
      }

      // The champion link takes precedence and keeps the fighting link hidden, so only one of them
      // is drawn and receives touches.
      if (this.championBtn != null) {
        this.championBtn.setPosition(viewWidth / 2 - this.championBtn.getWidth2() / 2, 94);
        this.championBtn.draw(gl);
        if (this.fightingBtn != null)
          this.fightingBtn.setVisible(false);
      }
      else if (this.fightingBtn != null) {
        this.fightingBtn.setVisible(true);
        this.fightingBtn.setPosition(viewWidth / 2 - this.fightingBtn.getWidth2() / 2, 94);
        this.fightingBtn.draw(gl);
      }

      this.textPaint.setTextSize(15.0F);
      if (!CommonUtils.isNullOrEmpty(partyAdmin)) {
        GlDrawer.getInstance(gl).drawText5(gl, "帮主    " + partyAdmin, viewWidth / 2, 124, 17, this.textPaint);
      }

      this.textPaint.setColor(-1);

      // Bracket lines of the winners so far
      if (this.winPaths != null) {
        // Each path id draws the effect image at its anchor in pathPositions. The image is drawn
        // whole or through drawPart with a transform value, and for ids 5 to 12 it is cut to a
        // clip rectangle next to the anchor.
        for (int i = 0; i < this.winPaths.length; i++) {
          if (this.winPaths[i] == 1)
          {
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 2, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 24, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 2)
          {
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 3, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 40, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 3)
          {
            this.effectImage.draw(gl, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 20);
          }
          else if (this.winPaths[i] == 4)
          {
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 1, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 36, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 5)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0] - this.effectImage.getWidth() + 10, this.pathPositions[(this.winPaths[i] - 1)][1], this.effectImage.getWidth(), this.effectImage.getHeight() - 30);
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 2, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 24, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 6)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0] - this.effectImage.getWidth() + 10, this.pathPositions[(this.winPaths[i] - 1)][1] - 50, this.effectImage.getWidth(), this.effectImage.getHeight());
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 3, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 40, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 7)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0] - this.effectImage.getWidth() + 10, this.pathPositions[(this.winPaths[i] - 1)][1], this.effectImage.getWidth(), this.effectImage.getHeight() - 30);
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 2, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 24, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 8)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0] - this.effectImage.getWidth() + 10, this.pathPositions[(this.winPaths[i] - 1)][1] - 50, this.effectImage.getWidth(), this.effectImage.getHeight());
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 3, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 40, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 9)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], this.effectImage.getWidth(), this.effectImage.getHeight() - 30);
            this.effectImage.draw(gl, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 20);
          }
          else if (this.winPaths[i] == 10)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1] - 50, this.effectImage.getWidth(), this.effectImage.getHeight());
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 1, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 36, 255, 1.0D, 1.0D);
          }
          else if (this.winPaths[i] == 11)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], this.effectImage.getWidth(), this.effectImage.getHeight() - 30);
            this.effectImage.draw(gl, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 20);
          }
          else if (this.winPaths[i] == 12)
          {
            GlDrawer.getInstance(gl).setClip(gl, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1] - 50, this.effectImage.getWidth(), this.effectImage.getHeight());
            this.effectImage.drawPart(gl, 0, 0, this.effectImage.getWidth(), this.effectImage.getHeight(), 1, this.pathPositions[(this.winPaths[i] - 1)][0], this.pathPositions[(this.winPaths[i] - 1)][1], 36, 255, 1.0D, 1.0D);
          }

          // Clip is restored after every path, including ids 1 to 4 that set none, so the next
          // drawing is never clipped.
          GlDrawer.getInstance(gl).restoreClip(gl);
        }
      }

      if ((this.battleEffects != null) && (this.battleEffects.length > 0)) {
        for (int i = 0; i < this.battleEffects.length; i++) {
          if (this.battleEffects[i] != null) {
            this.battleEffects[i].draw(gl);
          }
        }
      }

      this.ysBtn.setPosition(this.slotButtonPositions[0][0], this.slotButtonPositions[0][1]);
      this.ysBtn.draw(gl);
      this.bspBtn.setPosition(this.slotButtonPositions[1][0], this.slotButtonPositions[1][1]);
      this.bspBtn.draw(gl);
      this.pddBtn.setPosition(this.slotButtonPositions[2][0], this.slotButtonPositions[2][1]);
      this.pddBtn.draw(gl);
      this.wddBtn.setPosition(this.slotButtonPositions[3][0], this.slotButtonPositions[3][1]);
      this.wddBtn.draw(gl);
      this.ylkBtn.setPosition(this.slotButtonPositions[4][0], this.slotButtonPositions[4][1]);
      this.ylkBtn.draw(gl);
      this.zmyBtn.setPosition(this.slotButtonPositions[5][0], this.slotButtonPositions[5][1]);
      this.zmyBtn.draw(gl);
      this.wbdBtn.setPosition(this.slotButtonPositions[6][0], this.slotButtonPositions[6][1]);
      this.wbdBtn.draw(gl);
      // Drawn between the slot 7 and slot 8 buttons, so it covers the seven buttons before it and
      // lies under the seven after it.
      this.blackWallpaperImage.draw(gl, viewWidth / 2 + 4, viewHeight / 2 + 32, 3);
      this.bfyBtn.setPosition(this.slotButtonPositions[7][0], this.slotButtonPositions[7][1]);
      this.bfyBtn.draw(gl);
      this.sshBtn.setPosition(this.slotButtonPositions[8][0], this.slotButtonPositions[8][1]);
      this.sshBtn.draw(gl);
      this.kxdsBtn.setPosition(this.slotButtonPositions[9][0], this.slotButtonPositions[9][1]);
      this.kxdsBtn.draw(gl);
      this.kcdsBtn.setPosition(this.slotButtonPositions[10][0], this.slotButtonPositions[10][1]);
      this.kcdsBtn.draw(gl);
      this.srfBtn.setPosition(this.slotButtonPositions[11][0], this.slotButtonPositions[11][1]);
      this.srfBtn.draw(gl);
      this.enterReportTiaoZhanReportImg.setPosition(this.slotButtonPositions[12][0], this.slotButtonPositions[12][1]);
      this.enterReportTiaoZhanReportImg.draw(gl);
      this.saishiBtn.setPosition(this.slotButtonPositions[13][0], this.slotButtonPositions[13][1]);
      this.saishiBtn.draw(gl);

      // Labels 0 to 13 are drawn at their slot points. The champion's label is left to the code
      // above. The current role's faction label gets a different colour.
      for (int i = 0; (factionNames != null) && (i < factionNames.length - 1); i++) {
        if ((factionIds != null) && (i < factionIds.length) && (GameData.getInstance().roles[GameData.roleIndex].factionId == factionIds[i]))
          this.textPaint.setColor(-65536);
        GlDrawer.getInstance(gl).drawText5(gl, factionNames[i], this.slotLabelPositions[i][0], this.slotLabelPositions[i][1], 3, this.textPaint);
        this.textPaint.setColor(-1);
      }

      this.textPaint.setColor(-1064440);
      GlDrawer.getInstance(gl).drawText5(gl, "霸主帮派的每个参赛成员将获得以下奖励", viewWidth / 2, 405, 17, this.textPaint);
      this.textPaint.setColor(-1);

      this.goldImage.draw(gl, 222, 433, 20);
      this.tiaotuoImg.draw(gl, this.goldImage.getWidth() + 222 + 6, 433, 20);
      this.shengwangImage.draw(gl, 346, 433, 20);
      this.tiaotuoImg.draw(gl, this.shengwangImage.getWidth() + 346 + 6, 433, 20);
      this.gongxunImage.draw(gl, 464, 433, 20);
      this.tiaotuoImg.draw(gl, this.gongxunImage.getWidth() + 464 + 6, 433, 20);

      // The strip always shows the rows of reward id 1.
      int[][] rewardItems = getFactionReward(1);
      int textY = 433 + this.tiaotuoImg.getHeight() / 2;
      // Values are centred in the strip right of each icon. The x positions are the icon position
      // plus textOffset, for example 222 + goldWidth + stripWidth / 2 + 3 for type 2.
      int textOffset = this.goldImage.getWidth() + this.tiaotuoImg.getWidth() / 2 + 3;

      // Each type's amount is centred in the strip right of its icon: type 2 beside the icon at
      // 222, type 3 beside 346 and type 1 beside 464.
      for (int i = 0; (rewardItems != null) && (i < rewardItems.length); i++)
        if (rewardItems[i][0] == 2) {
          GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(rewardItems[i][1])).toString(), 222 + textOffset, textY, 3, this.textPaint);
        }
        else if (rewardItems[i][0] == 3) {
          GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(rewardItems[i][1])).toString(), textOffset + 344, textY, 3, this.textPaint);
        }
        else if (rewardItems[i][0] == 1)
          GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(rewardItems[i][1])).toString(), textOffset + 470, textY, 3, this.textPaint);
    }

    // The close button is aligned to the top right corner of the centred panel image.
    if (this.resultPanelVisible)
    {
      this.battleInfoImage.draw(gl, viewWidth / 2, viewHeight / 2, 3);
      int k = (viewWidth - this.battleInfoImage.getWidth()) / 2 + this.battleInfoImage.getWidth() - this.btn_springCloseResult.getWidth2();
      int m = (viewHeight - this.battleInfoImage.getHeight()) / 2;
      this.btn_springCloseResult.setVisible(true);
      this.btn_springCloseResult.setPosition(k, m);
      this.btn_springCloseResult.draw(gl);

      boolean rightFound = false;
      boolean leftFound = false;
      for (int i = 0; (factionIds != null) && (i < factionIds.length); i++) {
        if (factionIds[i] == this.leftFactionId)
        {
          this.textPaint.setTextSize(18.0F);
          this.textPaint.setColor(-1389807);
          GlDrawer.getInstance(gl).drawText5(gl, factionNames[i], 302, 85, 17, this.textPaint);
          this.textPaint.setColor(-1);
          this.textPaint.setTextSize(15.0F);
          GlDrawer.getInstance(gl).drawText5(gl, "帮派排名: " + factionRankInfo[i][0], 302, 118, 17, this.textPaint);
          // A side whose member count is below its limit shows no remaining count.
          if (factionRankInfo[i][1] >= this.leftMemberLimit)
          {
            GlDrawer.getInstance(gl).drawText5(gl, "剩余人数: " + (factionRankInfo[i][1] - this.leftMemberLimit), 302, 139, 17, this.textPaint);
            leftFound = true;
          }
          else
          {
            leftFound = true;
          }
        }
        else if (factionIds[i] == this.rightFactionId)
        {
          rightFound = true;
          this.textPaint.setTextSize(18.0F);
          this.textPaint.setColor(-1389807);
          GlDrawer.getInstance(gl).drawText5(gl, factionNames[i], 496, 85, 17, this.textPaint);
          this.textPaint.setColor(-1);
          this.textPaint.setTextSize(15.0F);
          GlDrawer.getInstance(gl).drawText5(gl, "帮派排名: " + factionRankInfo[i][0], 496, 118, 17, this.textPaint);
          if (factionRankInfo[i][1] >= this.rightMemberLimit) {
            GlDrawer.getInstance(gl).drawText5(gl, "剩余人数: " + (factionRankInfo[i][1] - this.rightMemberLimit), 496, 139, 17, this.textPaint);
          }
        }
      }

      // A side id found in no factionIds entry is shown as 无帮派.
      if (!leftFound) {
        GlDrawer.getInstance(gl).drawText5(gl, "无帮派", 302, 115, 17, this.textPaint);
      }
      if (!rightFound) {
        GlDrawer.getInstance(gl).drawText5(gl, "无帮派", 496, 115, 17, this.textPaint);
      }

      if (this.battleResultsList != null) {
        // The new row is appended in the draw pass before the list is drawn, so it appears in the
        // same frame.
        if (this.newZhanGuo) {
          DebugLog.logDebug("NN", "有新的信息来了");
          refreshResults(2);
          this.newZhanGuo = false;
          DebugLog.logDebug("NN", "添加完毕");
        }
        synchronized (this.battleResultsList) {
          this.battleResultsList.draw(gl);
        }
      }
      else {
        GlDrawer.getInstance(gl).drawText5(gl, "无战果", 403, 280, 3, this.textPaint);
      }
    }
    else
    {
      this.btn_springCloseResult.setVisible(false);
    }

    // The name, rank and member count here come from fields set elsewhere, typically after
    // requestFactionInfo. The list is drawn only once built.
    if (this.memberInfoVisible)
    {
      this.memberInfoImage.draw(gl, viewWidth / 2, viewHeight / 2, 3);
      int k = (viewWidth - this.memberInfoImage.getWidth()) / 2 + this.memberInfoImage.getWidth() - this.btn_springCloseInfo.getWidth2();
      int m = (viewHeight - this.memberInfoImage.getHeight()) / 2;
      this.btn_springCloseInfo.setVisible(true);
      this.btn_springCloseInfo.setPosition(k, m);
      this.btn_springCloseInfo.draw(gl);

      this.textPaint.setColor(-1848258);
      GlDrawer.getInstance(gl).drawText5(gl, "帮派信息", viewWidth / 2, m + 15, 3, this.textPaint);

      this.textPaint.setColor(-1391872);
      this.textPaint.setTextSize(18.0F);
      // The title row sits 8 pixels below the close button. The rank and count are placed 5 pixels
      // left and right of the centre, one row lower.
      int n = this.btn_springCloseInfo.getHeight2() + m + 8;
      GlDrawer.getInstance(gl).drawText5(gl, this.factionName, viewWidth / 2, n, 17, this.textPaint);

      this.textPaint.setTextSize(15.0F);
      this.textPaint.setColor(-1);
      int rowY = n + 26;
      GlDrawer.getInstance(gl).drawText5(gl, "帮派排名：" + this.infoFactionRank, viewWidth / 2 - 5, rowY, 24, this.textPaint);
      GlDrawer.getInstance(gl).drawText5(gl, "参战人数：" + this.infoMemberCount, viewWidth / 2 + 5, rowY, 20, this.textPaint);

      if (this.memberInfoList != null)
        this.memberInfoList.draw(gl);
    }
    else
    {
      this.btn_springCloseInfo.setVisible(false);
    }

    // Without the sub view, the city loading animation's first frame is scaled to fill the view
    // when it reports bounds.
    if (this.state == 2) {
      if (this.qualifyingsView != null) {
        this.qualifyingsView.draw(gl);
      }
      else if (CityScene.getInstance().loadingAnim != null) {
        CityScene.getInstance().loadingAnim.setFrame(0);
        short[] bounds = CityScene.getInstance().loadingAnim.getBounds();
        if (bounds != null) {
          short animWidth = bounds[2];
          short animHeight = bounds[3];
          float scaleX = (float) GlDrawer.getViewWidth() / animWidth;
          float scaleY = (float) GlDrawer.getViewHeight() / animHeight;
          CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
        }
        else {
          CityScene.getInstance().loadingAnim.draw(gl);
        }
        CityScene.getInstance().drawLoadingText(gl, "加载中", false);
      }
    }
  }

  /**
   * Always returns true while shown, so the panel consumes touches even while a request is
   * pending. Only the front-most layer gets the event.
   */
  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    boolean bool = true;
    if (!isShown()) {
      bool = false;
    }
    else if (!this.requestPending)
    {
      // Priority order: member overlay, then state 2 view, then result overlay, then the bracket.
      if (this.memberInfoVisible)
      {
        this.btn_springCloseInfo.onTouchEvent2(event);
        if (this.memberInfoList != null)
          this.memberInfoList.onTouchEvent2(event);
      }
      else if (this.state == 2) {
        if (this.qualifyingsView != null)
          this.qualifyingsView.onTouchEvent2(event);
      }
      else if (this.resultPanelVisible)
      {
        this.btn_springCloseResult.onTouchEvent2(event);
        if (this.battleResultsList != null)
          this.battleResultsList.onTouchEvent2(event);
      }
      else if (((this.btn_springClose == null) || (!this.btn_springClose.onTouchEvent2(event)))
          && ((this.btn_springHelp == null) || (!this.btn_springHelp.onTouchEvent2(event)))
          && ((this.btn_springFight1 == null) || (!this.btn_springFight1.onTouchEvent2(event)))
          && (this.state == 1)
          && ((this.championBtn == null) || (!this.championBtn.onTouchEvent2(event)))
          && ((this.fightingBtn == null) || (!this.fightingBtn.onTouchEvent2(event))))
      {
        // Reached only when no top button took the event and state is 1. Every slot button then
        // sees the event, since their return values are not checked.
        this.ysBtn.onTouchEvent2(event);
        this.bspBtn.onTouchEvent2(event);
        this.pddBtn.onTouchEvent2(event);
        this.wddBtn.onTouchEvent2(event);
        this.ylkBtn.onTouchEvent2(event);
        this.zmyBtn.onTouchEvent2(event);
        this.wbdBtn.onTouchEvent2(event);
        this.bfyBtn.onTouchEvent2(event);
        this.sshBtn.onTouchEvent2(event);
        this.kxdsBtn.onTouchEvent2(event);
        this.kcdsBtn.onTouchEvent2(event);
        this.srfBtn.onTouchEvent2(event);
        this.enterReportTiaoZhanReportImg.onTouchEvent2(event);
        this.saishiBtn.onTouchEvent2(event);
      }
    }
    return bool;
  }

  /**
   * Releases both texture groups and drops the background, both lazily built links and all
   * highlights. The next draw therefore rebuilds everything through initResources, which sends
   * requestFactions again.
   */
  @Override
  public void recycle()
  {
    App.getInstance().getGameView().releaseTextures(getLayoutWidth());
    App.getInstance().getGameView().releaseTextures(-getLayoutWidth());
    App.getInstance().getGameView().clearGroup(getLayoutWidth());
    App.getInstance().getGameView().clearGroup(-getLayoutWidth());
    this.battleEffects = null;
    this.winPaths = null;
    this.championBtn = null;
    this.fightingBtn = null;
    this.championTextPressImg = null;
    this.championTextImg = null;
    this.fightingTextImg = null;
    this.fightingTextPressImg = null;
    this.backgroundImage = null;
  }

  /**
   * Marks the panel removed, moves GuildActivityScreen to panel state 1 and frees resources. With
   * panel state 1, mode 2 groups stop adding markers.
   */
  @Override
  public void close()
  {
    instance.setRemoved(true);
    GuildActivityScreen.getSharedInstance().panelState = 1;
    recycle();
  }

  /**
   * Creates the shared listener on first use. Later calls return the same object, even when called
   * on a different instance.
   */
  public FactionFightPushListener getFactionFightListener() {
    if (fightListener == null)
      fightListener = new FactionFightPushListener(this);
    return fightListener;
  }
}
