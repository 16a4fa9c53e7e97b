/*
 * Runs the on-screen part of a timed boss event: a full-screen widget that draws the boss HP bar,
 * countdowns, damage ranking and result panels over the city map, then switches to a loading
 * animation and a BattleManager2 fight when a battle starts. One instance is kept in a static
 * field. createInstance returns it, onEnter loads its textures and arms its countdowns,
 * sendInitialRequests sends the join and data requests, and draw and onTouchEvent2 branch on state
 * (1 map overlay, 2 battle, 3 event over) and on battlePhase. The static schedule methods turn
 * server time and configured start times into daily windows, start warning and end timers, and set
 * bossAllowed. Every network request sets waiting, which blocks touch handling, and close or
 * releaseResources clear the boss data shared through GameData.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActivityInfo;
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
import com.eldato.XianMo_OL.NoticeCenter;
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

public class WorldBossUI extends Widget {
    static StringBuffer bufferB;
    static StringBuffer bufferC;
    static StringBuffer bufferD;
    static StringBuffer bufferE;
    static StringBuffer leaveLog;
    static StringBuffer fetchLog;
    /**
     * The single live widget: createInstance creates it, and close and releaseResources set it
     * back to null, so getInstance returns null between visits.
     */
    private static WorldBossUI instance;
    /**
     * Nine entries, rebuilt by resetBossHps and animated in draw. Each frame an entry's alpha
     * drops by its progress until it reaches offsetX. Until then, its number (index) is drawn at
     * targetX with a y of speed minus elapsed, so the number moves up the screen as elapsed grows.
     */
    static AnimationTimer[] bossHpBars;
    static int rewardSw;
    static int rewardYuel;
    /**
     * In guild mode, draw reads this to choose the no-damage panel. It is assigned outside this
     * class.
     */
    static int rewardBonus;
    static int rewardYl;
    /**
     * Selects the boss variant (BOSS_TYPE_1, 2 or 3). It picks the time window, the request
     * opcodes, the background texture and the index into bossHeads and bossNames, which is
     * bossType - 1.
     */
    public static int bossType;
    /**
     * Started by scheduleBossTimers: the warn timers fire three minutes before a window opens and
     * the end timers fire when it closes. A and B are the two world boss windows.
     */
    static CountdownTimer warnTimerA;
    static CountdownTimer endTimerA;
    static CountdownTimer warnTimerB;
    static CountdownTimer endTimerB;
    /**
     * Same pair as above for the guild boss window, started by scheduleRevivalTimers.
     */
    static CountdownTimer guildWarnTimer;
    static CountdownTimer guildEndTimer;
    /**
     * In spite of its name, counts down to the end of the current window (end minus the time of
     * day). draw shows it as the remaining event time once the start countdown is gone.
     */
    public static CountdownTimer startTimer;
    /**
     * While non-null, the revive button and revive countdown are shown, and auto-fight walking and
     * auto battles are held back.
     */
    public static CountdownTimer reviveTimer;
    /**
     * Non-null while the boss has not started yet. draw, onMonsterTouched and onTouchEvent2 all
     * treat it as the "not started" signal.
     */
    public static CountdownTimer worldBossStartTimer;
    /**
     * Absolute server times written by isBossDay: three minutes before the next guild boss start,
     * and that start plus the guild duration.
     */
    public static long bossStartTime;
    public static long bossEndTime;
    /**
     * Other participants, one row each: [0] numeric id, [1] name, and, when the row has more than
     * four entries, [2] level, [3] rotation type and [4] title text. draw turns rows into map
     * sprites.
     */
    public static String[][] playerArr;
    /**
     * False while a boss fight is live and unbeaten. The schedule methods set it true outside a
     * live window or once the boss is dead. draw treats true as "show the result panel", and
     * onMonsterTouched hides monsters while it is true.
     */
    public static boolean bossAllowed;
    static final String logTag = String.valueOf(WorldBossUI.class.getSimpleName()) + " ";
    static final String TAG = logTag;
    public static byte BOSS_TYPE_1 = 1;
    public static byte BOSS_TYPE_2 = 2;
    public static byte BOSS_TYPE_3 = 3;
    public static long countdownDuration = 60000L;
    public static long ONE_HOUR_MS = 3600000L;
    public static long THREE_MINUTES_MS = 180000L;
    // Times of day below are milliseconds since midnight
    public static long bossTimeOffsetA = ONE_HOUR_MS / 2L;
    /**
     * 12:30 by default: 12 × 3,600,000 + 1,800,000 = 45,000,000 ms.
     */
    public static long worldBossTimeA = ONE_HOUR_MS * 12L + ONE_HOUR_MS / 2L;
    public static long worldBossEndA = worldBossTimeA + bossTimeOffsetA;
    /**
     * 19:00 by default, 68,400,000 ms. Its end also uses bossTimeOffsetA.
     */
    public static long worldBossTimeB = ONE_HOUR_MS * 19L;
    public static long worldBossEndB = worldBossTimeB + bossTimeOffsetA;
    /**
     * Guild boss length. isBossDay replaces it with the activity's durationMinutes.
     */
    public static long bossDurationMs = ONE_HOUR_MS / 2L;
    /**
     * 21:30 by default, 77,400,000 ms. isBossDay replaces it with the activity's time.
     */
    public static long guildBossTime = ONE_HOUR_MS * 21L + ONE_HOUR_MS / 2L;
    public static long guildBossEnd = guildBossTime + bossDurationMs;
    /**
     * Makes sendInitialRequests send the join request only once. close and releaseResources set it
     * back to true so the next visit joins again.
     */
    private static boolean joinPending = true;
    /**
     * Cap on the number of other-player sprites that draw keeps in worldBossRoles.
     */
    public static int maxPlayers = 15;
    /**
     * A 300 ms countdown started with each battle request. drawLoading cancels it when battle
     * phase 1 is first drawn, so BossExitCallback only runs if phase 1 is not reached in time.
     */
    CountdownTimer battleTimer;
    private Texture2D bosstopbg;
    private Texture2D swIcon;
    private Texture2D yuelIcon;
    private Texture2D ylIcon;
    private Texture2D bpBg;
    private Texture2D bossIcon;
    private HelpButton leaveButton;
    HelpButton reviveButton;
    int actionType;
    /**
     * Damage shown on the phase 5 summary panel. It is set outside this class.
     */
    int lastDamage;
    private Texture2D bossBg;
    private Texture2D hpBarBg;
    private Texture2D icon50;
    private Texture2D bossBottomBg;
    private SpriteAnimation efxAnim;
    /**
     * 1 draws the map overlay, 2 the battle or its result panels, and 3 the "event over" panel.
     * The byte starts at 0, and the final check in draw moves it to 3 in that case.
     */
    public byte state;
    /**
     * Ranking rows: [0] role id, [1] name, [2] damage. draw copies them from GameData only while
     * not in battle, so the list stays frozen during a fight.
     */
    String[][] rankRows;
    private int selfDamage;
    /**
     * Battle reply read by loadBattle's last step. It needs initdata.enemybox, a "random" array
     * and "battledata".
     */
    JSONObject battleJson;
    /**
     * Progress of loadBattle, one step per frame: 0, then 20, then 40, then 100, after which
     * battlePhase becomes 2.
     */
    private int loadStep;
    TextButton autoBox;
    boolean autoFight;
    int[] awardRow;
    /**
     * The boss portrait area {x, y, w, h}, created on the first state 1 draw. A tap released
     * inside it toggles autoFight. While it is null, every touch that reaches the final check
     * passes through.
     */
    private int[] bottomRect;
    /**
     * Set in onEnter for BOSS_TYPE_3 before loadResources runs. When true, reviveButton and
     * autoBox are never created, so every use of them first checks this flag or null.
     */
    boolean reviveDisabled;
    /**
     * When auto-fight is checked, its seconds text is shown on the close button of the phase 5
     * damage panel.
     */
    CountdownTimer bossTimer;
    /**
     * Random 0–9 s countdown created when a result panel first shows. While it runs, its seconds
     * replace the close button text.
     */
    CountdownTimer confirmCountdown;
    boolean confirmLocked;
    /**
     * Boss stats that initEnemyBox copies into the boss CharacterData. They must be set before
     * that call.
     */
    int tempMaxHp;
    int tempComAtk;
    int tempSkAtk;
    int tempMaAtk;
    private WorldBossSocketListener socketListener;
    /** The newest push listener. Each visit registers its own, and only the newest one acts. */
    static WorldBossSocketListener activeListener;
    private Texture2D numImage;
    /**
     * 0 idle, 1 preparing data, 2 playing the start animation, 3 fighting, 4 last-hit kill panel,
     * 5 damage summary panel. Phases 3–5 keep drawing the battle behind their panels.
     */
    byte battlePhase;
    private Texture2D winBg;
    private Texture2D damageBg;
    private Texture2D failBg;
    private Button2 closeBtn;
    private CharacterData[] selfBox;
    /**
     * Formation slot numbers (1–9) in ascending order after loadBattle step 20. selfIds holds the
     * matching role ids in the same order.
     */
    private int[] battleSelfPos;
    private int[] selfIds;
    private int[] enemyPos;
    BattleManager2 battle;
    Button2 skipBtn;
    CountdownTimer waitTimer;
    /**
     * Seeds from the reply's "random" array. They are passed to BattleManager2.startBattle and
     * written to the battle log.
     */
    private int[] randomSeeds;
    /**
     * Set by every request method. While true, onTouchEvent2 swallows all input.
     */
    boolean waiting;
    int[] rewardInts;
    boolean bossDefeated;
    /**
     * Set by draw when a result panel appears more than a minute before the window ends, which it
     * takes to mean the boss was killed. It selects the win panel over the fail panel.
     */
    boolean killedEarly;
    /**
     * Set by startBattle. It freezes the ranking, keeps city animations off and hides the effect
     * animation.
     */
    boolean inBattle;
    /**
     * Filled once on the first state 1 draw with x = 60 and the effect y at that moment. It is not
     * updated afterwards.
     */
    public int[] anchor;
    /**
     * When set, the next draw builds the city enemies once and enters state 1.
     */
    public boolean needsInit;
    int maxCost = 50;
    long defaultDelayMs = 10000L;
    /**
     * Makes sendInitialRequests request boss data once per instance. A new instance after close
     * starts with it true again.
     */
    private boolean needLoadData = true;
    private boolean autoFightVisible = true;
    /**
     * Labels for the "0k" timer texts, indexed by k. selectMaxA (5) bounds the lookup on the
     * damage panel and selectMaxB (9) bounds both the random confirm delay and its lookup.
     */
    private String[] selectLabelsA = new String[] { "00", "01", "02", "03", "04", "05" };
    int selectMaxA = this.selectLabelsA.length - 1;
    private String[] selectLabelsB = new String[] { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09" };
    private int selectMaxB = this.selectLabelsB.length - 1;
    /**
     * Handed to BattleManager2 so the battle can report its outcome back to this widget.
     */
    ResultCallback resultCallback = new BossStateCallback(this);
    /**
     * True when no battle is in progress. startBattle clears it and resetAfterBattle sets it
     * again, which keeps duplicate battle starts from sending a second request.
     */
    boolean battleReady = true;
    int[] colX = new int[] { 142, 302, 460 };
    int[] speeds = new int[] { 26, 52, 78 };
    int colWidth = 30;
    /**
     * Shared by all text drawing. Branches change its size and colour and set the size back to 15
     * after special sizes.
     */
    private Paint textPaint;
    
    /**
     * Covers the whole GL view from the origin and prepares a bold 15-point fill paint.
     */
    public WorldBossUI(Context context) {
        super(context);
        setPosition(0, 0);
        setSize(GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
        this.textPaint = Tools.createPaint(Paint.Style.FILL, 15.0F);
        this.textPaint.setFakeBoldText(true);
    }
    
    /**
     * Loads every texture in resource group 25, the group that close releases, so the widget must
     * be re-entered through onEnter after a close. CityScene's loading animation and background
     * image are shared and only created when missing. The method ends by starting the end
     * countdown and, if the start still lies ahead, the start countdown.
     */
    private void loadResources() {
        this.bosstopbg = ResourcePool.getTexture("/ui/menu_stgfr.png", 25);
        if (CityScene.getInstance().loadingAnim == null) {
            CityScene.getInstance().loadingAnim = new SpriteAnimation();
            CityScene.getInstance().loadingAnim.loadData("/sys/btstart.av", "pics", 10);
            CityScene.getInstance().loadingAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
        }
        if (CityScene.getInstance().cachedImage == null) {
            CityScene.getInstance().cachedImage = CommonUtils.loadImage((Texture2D) null, "/sys/menu_bg10.png", 10, false);
        }
        this.bossBg = ResourcePool.getTexture("/ui/sjbossbg03.png", 25);
        // The guild boss uses its own HUD background.
        if (bossType == BOSS_TYPE_3) {
            this.bossBg = ResourcePool.getTexture("/ui/bpbossbg02.png", 25);
        }
        this.hpBarBg = ResourcePool.getTexture("/ui/sjbossbg04.png", 25);
        this.winBg = ResourcePool.getTexture("/ui/menu_bg67.png", 25);
        this.damageBg = ResourcePool.getTexture("/ui/menu_bg68.png", 25);
        this.failBg = ResourcePool.getTexture("/ui/menu_bg44.png", 25);
        this.numImage = ResourcePool.getTexture("/battle/num.png", 25);
        this.swIcon = ResourcePool.getTexture("/ui/menu_icon_sw.png", 25);
        this.yuelIcon = ResourcePool.getTexture("/ui/menu_icon_yuel.png", 25);
        this.ylIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", 25);
        this.bpBg = ResourcePool.getTexture("/ui/bpbg12.png", 25);
        // The portrait is only loaded when bossHeads has an entry at bossType - 1. Otherwise
        // bossIcon stays null and draw skips it.
        if ((GameData.getInstance().bossHeads != null) && (bossType - 1 < GameData.getInstance().bossHeads.length)) {
            this.bossIcon = ResourcePool.getTexture(GameData.getInstance().bossHeads[(bossType - 1)], 25);
        }
        this.efxAnim = new SpriteAnimation();
        this.efxAnim.loadData("/sys/sjbossef01.av", "pics", 25);
        Texture2D normalTexture = ResourcePool.getTexture("/btn/menu_btn01.png", 25);
        Texture2D pressedTexture = ResourcePool.getTexture("/btn/menu_btn01press.png", 25);
        this.closeBtn = CommonUtils.createLabel(getContext(), this.closeBtn, "确定", normalTexture, pressedTexture);
        this.closeBtn.setClickListener(new BossExitClickListener(this));
        this.icon50 = ResourcePool.getTexture("/ui/menu_icon50.png", 25);
        this.bossBottomBg = ResourcePool.getTexture("/ui/sjbossbg02.png", 25);
        // The leave button's icon comes from the current city's event file, so cityInfo must
        // already be set.
        Texture2D eventIcon = ResourcePool.getTexture(CityScene.getInstance().cityInfo.getEventFile(), 25);
        this.leaveButton = new HelpButton(CityScene.getInstance().context);
        this.leaveButton.setIcon(eventIcon);
        this.leaveButton.setTouchListener(new MapLeaveTouchListener(this));
        // Guild mode has no revive option, so the button is not created. draw and onTouchEvent2
        // rely on this through reviveDisabled checks.
        if (!this.reviveDisabled)
        {
            this.reviveButton = new HelpButton(getContext());
            this.reviveButton.setIcon(this.icon50);
            this.reviveButton.setTouchListener(new ReviveTouchListener(this));
        }
        // Hidden at creation and drawn only during battle phase 3, in the bottom-right corner.
        this.skipBtn = new Button2(getContext());
        this.skipBtn.setText("跳过");
        this.skipBtn.setNormalBackground(normalTexture);
        this.skipBtn.setFocusBackground(pressedTexture);
        this.skipBtn.setClickListener(new RefreshClickListener3(this));
        this.skipBtn.setVisible(false);
        if (!this.reviveDisabled)
        {
            this.autoBox = new TextButton(getContext());
            this.autoBox.setIcon(ResourcePool.getTexture("/ui/menu_opt01.png", 25));
            this.autoBox.setBackground(ResourcePool.getTexture("/ui/menu_opt02.png", 25));
            this.autoBox.setText("自动参加战斗");
            this.autoBox.setClickListener(new AutoStateClickListener(this));
        }
        // Milliseconds since the start of the server day. For example, at 12:10 the value is
        // 43,800,000.
        long l2 = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
        // For type 1 at 12:10, the end is 46,800,000 − 43,800,000 = 3,000,000 ms (50 minutes) away
        // and the start is 45,000,000 − 43,800,000 = 1,200,000 ms (20 minutes) away. Types 2 and 3
        // replace both values with their own windows.
        long l3 = worldBossEndA - l2;
        long l1 = worldBossTimeA - l2;
        if (bossType == BOSS_TYPE_2)
        {
            l3 = worldBossEndB - l2;
            l1 = worldBossTimeB - l2;
        }
        else if (bossType == BOSS_TYPE_3)
        {
            l3 = guildBossEnd - l2;
            l1 = guildBossTime - l2;
        }
        startTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l3, new BossMapRemoveCallback(this));
        TimerManager.getInstance().addTimer(startTimer);
        DebugLog.logInfo(logTag, "startBossTime =>" + l1);
        // The start countdown is only created while the start lies ahead. Otherwise the static
        // field keeps its current value.
        if (l1 > 0L)
        {
            worldBossStartTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l1, new BossHandleRemoveCallback(this));
            TimerManager.getInstance().addTimer(worldBossStartTimer);
        }
        DebugLog.logInfo(logTag, "worldBossStartMyTime =>" + worldBossStartTimer);
    }
    
    /**
     * Builds the single boss entry in GameData.enemyBox only when none exists. force holds the
     * maximum HP, and currentHp takes the server's bossHp when that is positive, otherwise the
     * full force. The damage number pool is reset on every call, even when the box already
     * existed.
     */
    final void initEnemyBox()
    {
        DebugLog.logVerbose(logTag, "tempMaxHp=>" + this.tempMaxHp + " tempComAtk=>" + this.tempComAtk + " tempSkAtk=>" + this.tempSkAtk + " tempMaAtk=>" + this.tempMaAtk);
        if (GameData.getInstance().enemyBox == null)
        {
            GameData.getInstance().enemyBox = new CharacterData[1];
            GameData.getInstance().enemyBox[0] = new CharacterData(GameData.getInstance().worldBossSprites, bossType);
            GameData.getInstance().enemyBox[0].isBoss = true;
            GameData.getInstance().enemyBox[0].hp = GameData.getInstance().bossSecond;
            GameData.getInstance().enemyBox[0].force = this.tempMaxHp;
            GameData.getInstance().enemyBox[0].currentHp = GameData.getInstance().enemyBox[0].force;
            if (GameData.getInstance().bossHp > 0) {
                GameData.getInstance().enemyBox[0].currentHp = GameData.getInstance().bossHp;
            }
            GameData.getInstance().enemyBox[0].commonAtk = this.tempComAtk;
            GameData.getInstance().enemyBox[0].skillAtk = this.tempSkAtk;
            GameData.getInstance().enemyBox[0].magicAtk = this.tempMaAtk;
        }
        resetBossHps();
    }
    
    /**
     * Requests a battle. Every request here uses the same layout: a short opcode followed by the
     * session key as a modified-UTF string, or an empty string when there is no key. The opcode
     * depends on the boss type. The reply goes to BossBattleListener. The 300 ms battleTimer
     * started after sending is cancelled by drawLoading once phase 1 is drawn.
     */
    private void sendWorldBossBattle()
    {
        try
        {
            this.waiting = true;
            int i = 2352;
            if (bossType == BOSS_TYPE_3) {
                i = 2502;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeShort(i);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            DebugLog.logCall(logTag, "sendWorldBossBattle", "发送世界BOSS战斗");
            NetManager.send(i, bos.toByteArray(), new BossBattleListener(this), "发送世界BOSS战斗", true, false, 0L);
            this.battleTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 300L, new BossExitCallback(this));
            TimerManager.getInstance().addTimer(this.battleTimer);
        }
        catch (IOException e)
        {
            // DataOutputStream over a ByteArrayOutputStream only throws from writeUTF, when the
            // encoded key exceeds 65,535 bytes. The request is then not sent and waiting stays
            // true.
            e.printStackTrace();
        }
    }
    
    /**
     * Requests the current boss state, with the guild opcode for type 3. It runs once per instance
     * through sendInitialRequests.
     */
    private void sendWorldBossData()
    {
        try
        {
            this.waiting = true;
            int i;
            if (bossType == BOSS_TYPE_3) {
                i = 2504;
            } else {
                i = 2354;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeShort(i);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            String str = "发送世界BOSS获取数据" + i;
            DebugLog.logCall(logTag, "sendWorldBossData", str);
            NetManager.send(i, bos.toByteArray(), new BossBattleListener(this), str, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the join request for the current boss type. It runs once per visit through
     * sendInitialRequests because of joinPending.
     */
    private void sendJoinWorldBoss()
    {
        try
        {
            this.waiting = true;
            int i;
            if (bossType == BOSS_TYPE_3) {
                i = 2501;
            } else {
                i = 2351;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeShort(i);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            DebugLog.logCall(logTag, "sendJoinWorldBoss", "发送加入世界BOSS战斗");
            NetManager.send(i, bos.toByteArray(), new BossBattleListener(this), "发送加入世界BOSS战斗", true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Buys an immediate revive. Unlike the other requests, the opcode does not depend on the boss
     * type. The reply also goes to BossBattleListener.
     */
    final void sendReviveBoss()
    {
        try
        {
            this.waiting = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeShort(2353);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            DebugLog.logCall(logTag, "sendJoinWorldBossBattle", "发送世界BOSS金锭复活");
            NetManager.send(2353, bos.toByteArray(), new BossBattleListener(this), "发送世界BOSS金锭复活", true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Tells the server the player is leaving, with the guild opcode for type 3.
     */
    final void sendLeaveWorldBoss()
    {
        try
        {
            this.waiting = true;
            int i;
            if (bossType == BOSS_TYPE_3) {
                i = 2505;
            } else {
                i = 2355;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeShort(i);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            DebugLog.logCall(logTag, "sendJoinWorldBossBattle", "发送离开世界BOSS战");
            NetManager.send(i, bos.toByteArray(), new BossBattleListener(this), "发送离开世界BOSS战", true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces all nine entries with fresh AnimationTimer objects, which drops any number still on
     * screen. The array is only allocated the first time, so the second check always passes.
     */
    private void resetBossHps()
    {
        if (bossHpBars == null) {
            bossHpBars = new AnimationTimer[9];
        }
        DebugLog.logVerbose("TAG", "myBossHps1 randomChangeHps================]>" + bossHpBars);
        if (bossHpBars != null)
        {
            int i = 0;
            while (i < bossHpBars.length)
            {
                bossHpBars[i] = new AnimationTimer(this, 0);
                i++;
            }
        }
    }
    
    /**
     * Reuses the existing instance and shows it again.
     */
    public static WorldBossUI createInstance(Context context)
    {
        // On first use, the new instance's socket listener is registered with SocketConnection. A
        // call on an existing instance only makes it visible and active again.
        if (instance == null) {
            instance = new WorldBossUI(context);
            SocketConnection.getInstance().addListener(instance.getAutoBattle());
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }
    
    /**
     * Advances the battle screens by battlePhase. The x and y arguments are not used.
     */
    private void drawLoading(int x, int y, GL10 gl)
    {
        // Phase 1 draws the first frame of the start animation, stretched to the view using the
        // frame size at quad[2] and quad[3]. It then calls loadBattle each frame until loadBattle
        // sets phase 2.
        if (this.battlePhase == 1)
        {
            if (CityScene.getInstance().loadingAnim != null)
            {
                CityScene.getInstance().loadingAnim.setFrame(0);
                short[] quad = CityScene.getInstance().loadingAnim.getCurrentQuads();
                if (quad != null)
                {
                    short quadWidth = quad[2];
                    short quadHeight = quad[3];
                    float scaleX = (float) GlDrawer.getViewWidth() / quadWidth;
                    float scaleY = (float) GlDrawer.getViewHeight() / quadHeight;
                    CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
                }
                else
                {
                    CityScene.getInstance().loadingAnim.draw(gl);
                }
                // Reaching phase 1 means the battle reply arrived, so the 300 ms fallback timer is
                // cancelled before it fires.
                if (this.battleTimer != null)
                {
                    this.battleTimer.setFinished(true);
                    TimerManager.getInstance().cancelTimer(this.battleTimer);
                    this.battleTimer = null;
                }
                App.getInstance().getMusicPlayer().pause();
                CityScene.getInstance().drawLoadingText(gl, "加载中", false);
            }
            loadBattle();
        }
        else if (this.battlePhase == 2)
        {
            if (CityScene.getInstance().loadingAnim != null)
            {
                short[] quad = CityScene.getInstance().loadingAnim.getCurrentQuads();
                if (quad != null)
                {
                    short quadWidth = quad[2];
                    short quadHeight = quad[3];
                    float scaleX = (float) GlDrawer.getViewWidth() / quadWidth;
                    float scaleY = (float) GlDrawer.getViewHeight() / quadHeight;
                    CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
                }
                else
                {
                    CityScene.getInstance().loadingAnim.draw(gl);
                }
                CityScene.getInstance().loadingAnim.advance(true);
                if (CityScene.getInstance().loadingAnim.getFrame() >= CityScene.getInstance().loadingAnim.getCurrentFrameCount() - 1)
                {
                    this.battle.startBattle(this.randomSeeds);
                    this.battlePhase = 3;
                }
                CityScene.getInstance().drawLoadingText(gl, "加载中", true);
            }
        }
        else if (((this.battlePhase == 3) || (this.battlePhase == 4) || (this.battlePhase == 5)) && (this.battle != null))
        {
            this.battle.drawBattle(gl);
            // Battle units are updated on even frames only, at half the draw rate.
            if (CityScene.frameCounter % 2 == 0) {
                this.battle.tickUnits();
            }
            if ((this.battlePhase == 3) && (this.skipBtn != null))
            {
                this.skipBtn.setPosition(GlDrawer.getViewWidth() - this.skipBtn.getWidth2(), GlDrawer.getViewHeight() - this.skipBtn.getHeight2());
                this.skipBtn.draw(gl);
            }
        }
    }
    
    /**
     * Drops the boss data shared through GameData, so the next visit rebuilds the enemy box and
     * player list.
     */
    private static void clearBossData()
    {
        playerArr = null;
        GameData.getInstance().enemyBox = null;
        GameData.getInstance().worldBossAward = null;
    }
    
    /**
     * Returns from a battle to the map. The player is placed at a random point inside bossRect
     * ({x, y, width, height}), the camera and boss music follow, and state 1 and phase 0 are
     * restored. autoFight takes the checkbox value again, so an unchecked box stops auto-walking
     * after each battle.
     */
    final void resetAfterBattle()
    {
        int i = CommonUtils.randomInt(GameData.getInstance().bossRect[0], GameData.getInstance().bossRect[0] + GameData.getInstance().bossRect[2]);
        int j = CommonUtils.randomInt(GameData.getInstance().bossRect[1], GameData.getInstance().bossRect[1] + GameData.getInstance().bossRect[3]);
        GameData.getInstance().roles[GameData.roleIndex].posX = ((short)i);
        GameData.getInstance().roles[GameData.roleIndex].posY = ((short)j);
        CityScene.getInstance().updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX, GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
        App.getInstance().playMusic(GameData.getInstance().bossMusic, 100, true);
        FunctionMenu.getInstance().paused = true;
        this.battleReady = true;
        this.battlePhase = 0;
        if (this.autoBox != null) {
            if (this.autoBox.isChecked()) {
                this.autoFight = true;
            } else {
                this.autoFight = false;
            }
        }
        this.closeBtn.setText("确定");
        this.state = 1;
    }
    
    public static WorldBossUI getInstance()
    {
        return instance;
    }
    
    /**
     * Static teardown that works without an instance. It cancels the start, end and revive
     * countdowns, clears the shared boss data and flags, and drops the singleton. The A, B and
     * guild warning and end timers are left as they are.
     */
    public static void releaseResources()
    {
        if (reviveTimer != null)
        {
            TimerManager.getInstance().cancelTimer(reviveTimer);
            reviveTimer = null;
        }
        if (worldBossStartTimer != null)
        {
            TimerManager.getInstance().cancelTimer(worldBossStartTimer);
            worldBossStartTimer = null;
        }
        if (startTimer != null)
        {
            TimerManager.getInstance().cancelTimer(startTimer);
            startTimer = null;
        }
        clearBossData();
        joinPending = true;
        bossAllowed = false;
        playerArr = null;
        instance = null;
    }
    
    /**
     * Reschedules the world boss windows first and the guild boss window second, so a guild result
     * decides bossAllowed last.
     */
    public static void refreshSchedule()
    {
        scheduleBossTimers();
        scheduleRevivalTimers();
    }
    
    /**
     * Updates both world boss windows from server settings, then arms timers and sets bossAllowed
     * from the current time of day. A time before a window's start gets a warning timer and an end
     * timer. A time inside the window with the boss alive gets the start notice, bossAllowed false
     * and an end timer. A time inside the window with the boss dead, or after the window, leaves
     * bossAllowed true.
     */
    public static void scheduleBossTimers()
    {
        if (GameData.getInstance().sustainTime > 0)
        {
            bossTimeOffsetA = GameData.getInstance().sustainTime * 60000;
        }
        // Start times are "HH:MM" strings and are only used when there are at least two of them.
        // The first sets window A and the second sets window B. For example, "19:30" gives 19 ×
        // 3,600,000 + 30 × 60,000 = 70,200,000.
        if ((GameData.getInstance().startTimes != null) && (GameData.getInstance().startTimes.length > 1))
        {
            for (int j = 0; j < GameData.getInstance().startTimes.length; j++)
            {
                int[] timeParts = Tools.splitToInts(GameData.getInstance().startTimes[j], ":");
                if ((timeParts != null) && (timeParts.length > 1))
                {
                    if (j == 0)
                    {
                        long hourMs = ONE_HOUR_MS * timeParts[0];
                        worldBossTimeA = timeParts[1] * 60000 + hourMs;
                        worldBossEndA = worldBossTimeA + bossTimeOffsetA;
                    }
                    else if (j == 1)
                    {
                        long hourMs = ONE_HOUR_MS * timeParts[0];
                        worldBossTimeB = timeParts[1] * 60000 + hourMs;
                        worldBossEndB = worldBossTimeB + bossTimeOffsetA;
                    }
                }
            }
        }
        long l = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
        // Starts out as "no live fight". Only a window that is active and still has boss HP sets
        // it back to false below.
        bossAllowed = true;
        FunctionMenu.getInstance().setFunctionNew(47, false);
        if (l < worldBossTimeA)
        {
            // Fires three minutes before the start. At 12:00 with a 12:30 start, the delay is
            // 45,000,000 − 43,200,000 − 180,000 = 1,620,000 ms.
            long l1 = worldBossTimeA - l - THREE_MINUTES_MS;
            warnTimerA = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l1, new WorldBossStartCallback());
            TimerManager.getInstance().addTimer(warnTimerA);
            long l2 = worldBossEndA - l;
            endTimerA = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l2, new WorldBossEndCallback());
            TimerManager.getInstance().addTimer(endTimerA);
        }
        else if (l < worldBossEndA)
        {
            if (GameData.getInstance().bossHp > 0)
            {
                // Window A reads bossNames[0] whenever the array exists, and falls back to "BOSS"
                // when it is null.
                String str = GameData.getInstance().bossNames != null ? GameData.getInstance().bossNames[(BOSS_TYPE_1 - 1)] : "BOSS";
                // The notice is only added while function 47 has no sub-entries, which keeps
                // repeated reschedules from stacking notices.
                if (FunctionMenu.getInstance().getFunctionSubIds(47) == null)
                {
                    NoticeCenter.getInstance().addNotice("世界BOSS开始了", "<0xffffff00>" + str + "</>侵入仙魔大陆，请做好迎战准备。", 47, GameData.getServerTime());
                    FunctionMenu.getInstance().setFunctionNew(47, true);
                }
                bossAllowed = false;
                long l1 = worldBossEndA - l;
                endTimerA = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l1, new WorldBossCleanupCallback());
                TimerManager.getInstance().addTimer(endTimerA);
            }
            else
            {
                bossAllowed = true;
                FunctionMenu.getInstance().setFunctionNew(47, false);
            }
        }
        // Window B is checked on its own. When the time is before B's start, this branch does not
        // touch bossAllowed, so a live window A keeps its result.
        if (l < worldBossTimeB)
        {
            long l1 = worldBossTimeB - l - THREE_MINUTES_MS;
            warnTimerB = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l1, new WorldBossWarningCallback());
            TimerManager.getInstance().addTimer(warnTimerB);
            long l2 = worldBossEndB - l;
            endTimerB = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l2, new WorldBossResetCallback());
            TimerManager.getInstance().addTimer(endTimerB);
        }
        else if (l < worldBossEndB)
        {
            if (GameData.getInstance().bossHp > 0)
            {
                // The name lookup checks the length because index 1 may be missing.
                String str = (GameData.getInstance().bossNames != null) && (GameData.getInstance().bossNames.length > 1) ? GameData.getInstance().bossNames[(BOSS_TYPE_2 - 1)] : "BOSS";
                if (FunctionMenu.getInstance().getFunctionSubIds(47) == null)
                {
                    NoticeCenter.getInstance().addNotice("世界BOSS开始了", "<0xffffff00>" + str + "</>侵入仙魔大陆，请做好迎战准备。", 47, GameData.getServerTime());
                    FunctionMenu.getInstance().setFunctionNew(47, true);
                }
                bossAllowed = false;
                long l1 = worldBossEndB - l;
                endTimerB = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l1, new WorldBossResetCallbackAlt());
                TimerManager.getInstance().addTimer(endTimerB);
            }
            else
            {
                bossAllowed = true;
                FunctionMenu.getInstance().setFunctionNew(47, false);
            }
        }
    }
    
    /**
     * Schedules the guild boss window, the same way scheduleBossTimers does for the world boss. It
     * only runs for a role in a faction that has an activity with id 5, and only on a day
     * isBossDay accepts.
     */
    public static void scheduleRevivalTimers()
    {
        if (GameData.getInstance().roles[GameData.roleIndex].faction != null)
        {
            long l = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
            ActivityInfo activity = null;
            ActivityInfo[] activities = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;
            // The loop keeps scanning, so the last matching activity wins here. isBossDay stops at
            // the first.
            for (int i = 0; (activities != null) && (i < activities.length); i++) {
                if ((activities[i] != null) && (activities[i].id == 5))
                {
                    activity = activities[i];
                }
            }
            // isBossDay runs first in this condition, and it refreshes guildBossTime, guildBossEnd
            // and bossDurationMs, which the branches below rely on.
            if ((isBossDay()) && (activity != null) && (activity.checkCondition()))
            {
                if (l < guildBossTime)
                {
                    long l1 = guildBossTime - l - THREE_MINUTES_MS;
                    guildWarnTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l1, new GuildBossStartCallback());
                    TimerManager.getInstance().addTimer(guildWarnTimer);
                    long l2 = guildBossEnd - l;
                    guildEndTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l2, new WorldBossPresenceCallback());
                    TimerManager.getInstance().addTimer(guildEndTimer);
                }
                else if (l < guildBossEnd)
                {
                    // Inside the guild window, a boss that has HP data (bossSecond > 0) but no HP
                    // left counts as beaten. Any other state counts as live and gets the notice,
                    // bossAllowed false and an end timer.
                    if ((GameData.getInstance().bossSecond > 0) && (GameData.getInstance().bossHp <= 0))
                    {
                        bossAllowed = true;
                    }
                    else
                    {
                        String str = (GameData.getInstance().bossNames != null) && (GameData.getInstance().bossNames.length > BOSS_TYPE_3 - 1) ? GameData.getInstance().bossNames[(BOSS_TYPE_3 - 1)] : "BOSS";
                        NoticeCenter.getInstance().addNotice("帮派BOSS开始了", "<0xffffff00>" + str + "</>侵入本帮，请做好迎战准备。", 46, GameData.getServerTime());
                        bossAllowed = false;
                        long l1 = guildBossEnd - l;
                        guildEndTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), l1, new WorldBossPresenceCallbackAlt());
                        TimerManager.getInstance().addTimer(guildEndTimer);
                    }
                }
            }
        }
    }
    
    public static void resetSchedule()
    {
        refreshSchedule();
    }
    
    /**
     * Reports whether today is a guild boss day. It reads the first faction activity with id 5 and
     * refreshes guildBossTime, guildBossEnd and bossDurationMs from it. It also sets bossStartTime
     * and bossEndTime for the next scheduled day. It returns false when there is no faction, no
     * activity list or no such activity.
     */
    public static boolean isBossDay()
    {
        ActivityInfo activity = null;
        if ((GameData.getInstance().roles[GameData.roleIndex].faction != null) && (GameData.getInstance().roles[GameData.roleIndex].faction.activityList != null))
        {
            ActivityInfo[] activities = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;
            int i = 0;
            while ((activities != null) && (i < activities.length))
            {
                if ((activities[i] != null) && (activities[i].id == 5))
                {
                    activity = activities[i];
                    break;
                }
                i++;
            }
            if (activity == null) {
                return false;
            }
            String str = activity.timeText;
            bossDurationMs = activity.durationMinutes * 60000L;
            int[] timeParts = Tools.splitToInts(str, ":");
            if ((timeParts != null) && (timeParts.length > 1))
            {
                DebugLog.printInts(timeParts, "hourStrArr ==>");
                // timeText "21:30" gives 21 × 3,600,000 + 30 × 60,000 = 77,400,000 ms after the
                // start of the day.
                int hourMs = timeParts[0] * 3600000;
                guildBossTime = timeParts[1] * 60000 + hourMs;
                guildBossEnd = guildBossTime + bossDurationMs;
            }
            int[] weekdays = activity.weekdays;
            int weekday = CommonUtils.getWeekdayIndex(GameData.getServerTime());
            long l = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
            if (weekdays != null)
            {
                // At most two weekdays are used. They are put in ascending order inside the
                // activity's own array, so later calls see the sorted order.
                if ((weekdays.length > 1) && (weekdays[0] > weekdays[1]))
                {
                    int swap = weekdays[0];
                    weekdays[0] = weekdays[1];
                    weekdays[1] = swap;
                }
                // bossStartTime is three minutes before the start on the next listed day that is
                // today or later. For weekdays {3, 6} on day 5, the second branch adds one day of
                // 86,400,000 ms. The method returns true only when today is itself a listed day,
                // whatever the hour.
                if (weekday <= weekdays[0])
                {
                    bossStartTime = (GameData.getServerTime() + (weekdays[0] - weekday) * 24 * 3600000 + guildBossTime - l - THREE_MINUTES_MS);
                    bossEndTime = (bossStartTime + THREE_MINUTES_MS + bossDurationMs);
                    if (weekday == weekdays[0]) {
                        return true;
                    }
                }
                else if ((weekdays.length > 1) && (weekday > weekdays[0]) && (weekday <= weekdays[1]))
                {
                    bossStartTime = (GameData.getServerTime() + (weekdays[1] - weekday) * 24 * 3600000 + guildBossTime - l - THREE_MINUTES_MS);
                    bossEndTime = (bossStartTime + THREE_MINUTES_MS + bossDurationMs);
                    if (weekday == weekdays[1]) {
                        return true;
                    }
                }
                else
                {
                    bossStartTime = 0L;
                }
            }
        }
        return false;
    }
    
    /**
     * Runs when the map reports a touched monster. While a fight is live and has started, other
     * players whose nextMoveTime has passed walk toward the monster. Any player that overlaps it
     * is sent back to a random spot in bossRect for 30–70 s. With auto-fight on and no pending
     * revive or battle, the local player also walks to the monster. Once the fight is not live,
     * the monster is hidden.
     */
    public void onMonsterTouched(PathMover monster)
    {
        if (!bossAllowed && worldBossStartTimer == null && monster != null) {
            short i = monster.posX;
            short j = monster.posY;
            if (GameData.getInstance().worldBossRoles != null) {
                for (int k = 0; k < GameData.getInstance().worldBossRoles.length; k++) {
                    if (GameData.getInstance().worldBossRoles[k].nextMoveTime <= System.currentTimeMillis()) {
                        GameData.getInstance().worldBossRoles[k].target[0] = i;
                        GameData.getInstance().worldBossRoles[k].target[1] = j;
                        GameData.getInstance().worldBossRoles[k].planPath(GameData.getInstance().worldBossRoles[k].target[0], GameData.getInstance().worldBossRoles[k].target[1], 1);
                    }
                    short[] roleRect = GameData.getInstance().worldBossRoles[k].getRect(1);
                    short[] monsterRect = monster.getRect(1);
                    // A player counts as reaching the monster when their rects intersect, or when
                    // both axis distances are within half the monster's size plus 10 px. For
                    // example, with an 80-px-wide monster the horizontal distance must be 50 px or
                    // less. Every player is tested, not just those that moved this time.
                    if ((roleRect != null) && (monsterRect != null) && (Tools.intersectsShortRects(roleRect, monsterRect) || (Math.abs(GameData.getInstance().worldBossRoles[k].posX - i) <= monsterRect[2] / 2 + 10 && Math.abs(GameData.getInstance().worldBossRoles[k].posY - j) <= monsterRect[3] / 2 + 10))) {
                        GameData.getInstance().worldBossRoles[k].moving = false;
                        if (GameData.getInstance().worldBossRoles[k].owner != null) {
                            // The walking animation, index 2 or 3, is swapped for the matching
                            // idle action, 0 or 1.
                            if (GameData.getInstance().worldBossRoles[k].owner.getAnimIndex() == 2) {
                                GameData.getInstance().worldBossRoles[k].setAction(0);
                            } else if (GameData.getInstance().worldBossRoles[k].owner.getAnimIndex() == 3) {
                                GameData.getInstance().worldBossRoles[k].setAction(1);
                            }
                        }
                        int m = CommonUtils.randomInt(GameData.getInstance().bossRect[0], GameData.getInstance().bossRect[0] + GameData.getInstance().bossRect[2]);
                        int n = CommonUtils.randomInt(GameData.getInstance().bossRect[1], GameData.getInstance().bossRect[1] + GameData.getInstance().bossRect[3]);
                        GameData.getInstance().worldBossRoles[k].setPosition(m, n);
                        int i1 = CommonUtils.randomInt(30000, 70000);
                        GameData.getInstance().worldBossRoles[k].nextMoveTime = System.currentTimeMillis() + i1;
                    }
                }
            }
            // reviveTimer must be null and battleReady true, so a dead player or one already in
            // battle is not sent toward the boss.
            if (this.autoFight && reviveTimer == null && this.battleReady) {
                GameData.getInstance().roles[GameData.roleIndex].planPath(i, j, 1);
            }
        } else if (bossAllowed && monster != null) {
            monster.setVisible(false);
        }
    }
    
    @Override
    public void draw(GL10 gl)
    {
        if (this.needsInit) {
            this.needsInit = false;
            CityScene.getInstance().initEnemies();
            this.state = 1;
        }
        // Adds at most one new player sprite per frame, from the first row whose name is not yet
        // on the map, until maxPlayers is reached. A player's first move is delayed until 1–5 s
        // after the boss start while the start countdown runs, otherwise 1–5 s from now. For
        // example, ten minutes before the start the delay falls between 601,000 and 605,000 ms.
        if ((GameData.getInstance().worldBossRoles == null || GameData.getInstance().worldBossRoles.length < maxPlayers) && playerArr != null) {
            int i = GameData.getInstance().worldBossRoles == null ? 0 : GameData.getInstance().worldBossRoles.length;
            for (int j = 0; j < playerArr.length && j < maxPlayers - i; j++) {
                boolean exists = false;
                for (int k = 0; GameData.getInstance().worldBossRoles != null && k < GameData.getInstance().worldBossRoles.length; k++) {
                    if (playerArr[j][1].equals(GameData.getInstance().worldBossRoles[k].name)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    DebugLog.logVerbose(logTag, "WorldBossUI.playerArr[i][0] 1=>" + playerArr[j][0] + " WorldBossUI.playerArr[i][1] =>" + playerArr[j][0]);
                    Partner2 player = new Partner2(Tools.parseInt(playerArr[j][0]), 5, 25);
                    player.name = playerArr[j][1];
                    if (playerArr[j].length > 4) {
                        player.levelValue = Tools.parseInt(playerArr[j][2]);
                        player.rotationType = Tools.parseInt(playerArr[j][3]);
                        player.nameText = playerArr[j][4];
                    }
                    // The name texture is rendered at the game font size, then the paint is set
                    // back to the 15-point HUD size.
                    this.textPaint.setTextSize(GameData.fontSize);
                    player.nameTexture = GlDrawer.createStrokedText(player.name, -11560193, -12183031, 2, 255, this.textPaint, 25);
                    this.textPaint.setTextSize(15.0F);
                    player.setPosition(CommonUtils.randomInt(GameData.getInstance().bossRect[0], GameData.getInstance().bossRect[0] + GameData.getInstance().bossRect[2]), CommonUtils.randomInt(GameData.getInstance().bossRect[1], GameData.getInstance().bossRect[1] + GameData.getInstance().bossRect[3]));
                    long l = 0L;
                    if (worldBossStartTimer != null) {
                        long l1 = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
                        l = worldBossTimeA - l1;
                        if (bossType == 2) {
                            l = worldBossTimeB - l1;
                        } else if (bossType == BOSS_TYPE_3) {
                            l = guildBossTime - l1;
                        }
                    }
                    int m = CommonUtils.randomInt((int) l + 1000, (int) l + 5000);
                    player.nextMoveTime = System.currentTimeMillis() + m;
                    GameData.getInstance().worldBossRoles = CommonUtils.append5(GameData.getInstance().worldBossRoles, player);
                    // Without cfgFlagTwo the sprite is still added but kept invisible.
                    if (!CityScene.cfgFlagTwo) {
                        player.setVisible(false);
                    }
                    if (CityScene.getInstance().enemyManager != null) {
                        CityScene.getInstance().enemyManager.addSprite(player);
                    }
                    break;
                }
            }
        }
        if (this.state == 1) {
            // City animations stop while the player auto-fights (box checked, no revive pending,
            // boss started) or is in battle.
            if ((this.autoBox != null && this.autoBox.isChecked() && reviveTimer == null && worldBossStartTimer == null) || this.inBattle) {
                if (instance != null) {
                    CityScene.getInstance().animEnabled = false;
                }
            } else {
                CityScene.getInstance().animEnabled = true;
            }
            this.textPaint.setTextSize(15.0F);
            int maxHp = 0;
            int curHp = 0;
            if (GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox.length > 0) {
                maxHp = GameData.getInstance().enemyBox[0].force;
                curHp = GameData.getInstance().bossHp;
                if (curHp < 0) {
                    curHp = 0;
                }
            }
            // The filled share of the bar. With a 300 px bar, 150 current HP and 1000 max HP, the
            // width is 45 px. A living boss always shows at least 2 px. With no enemy box, both
            // values are 0, 0/0 is NaN in float, and the cast gives width 0.
            int barWidth = (int) (this.hpBarBg.getWidth() * ((float) curHp / maxHp));
            if (curHp > 0 && barWidth < 2) {
                barWidth = 2;
            }
            this.bossBg.draw(gl, 11, 6, 20);
            if (this.bossIcon != null) {
                this.bossIcon.draw(gl, 11, this.bossBg.getHeight() + 6, 36);
            }
            if (this.bottomRect == null) {
                this.bottomRect = new int[] { 11, 6, 114, 121 };
            }
            // The clip limits the bar texture to the computed width, so the texture is drawn
            // cropped rather than scaled.
            GlDrawer.getInstance(gl).setClip(gl, 123, 24, barWidth, this.hpBarBg.getHeight());
            this.hpBarBg.draw(gl, 123, 24, 20);
            GlDrawer.getInstance(gl).restoreClip(gl);
            GlDrawer.getInstance(gl).drawText4(gl, curHp + "/" + maxHp, this.hpBarBg.getWidth() / 2 + 123, this.hpBarBg.getHeight() / 2 + 24, -1, -16777216, 3, this.textPaint);
            int textY = 58;
            if ((reviveTimer != null) && (!this.reviveDisabled)) {
                this.reviveButton.setPosition(469, 58);
                this.reviveButton.draw(gl);
            }
            // Once the revive button exists, the text lines up with its vertical middle even while
            // the button is hidden.
            if (this.reviveButton != null) {
                textY = 58 + (this.reviveButton.getHeight2() / 2 - 8);
            }
            this.textPaint.setColor(-65536);
            int textX = 454 - Tools.measureText(this.textPaint, "活动时间 ：00:00:00");
            if (this.reviveDisabled) {
                textY += 16;
            }
            this.textPaint.setColor(-65536);
            this.textPaint.setFakeBoldText(true);
            // Before the start the start countdown is shown. Afterwards the remaining event time
            // from startTimer is shown.
            if (worldBossStartTimer == null) {
                if (startTimer != null) {
                    GlDrawer.getInstance(gl).drawText5(gl, "活动时间：" + startTimer.getTimeText(0), textX, textY, 36, this.textPaint);
                }
            } else {
                GlDrawer.getInstance(gl).drawText5(gl, "开始时间：" + worldBossStartTimer.getTimeText(0), textX, textY, 36, this.textPaint);
            }
            if (reviveTimer != null) {
                textY += 3;
                GlDrawer.getInstance(gl).drawText5(gl, "复活时间：" + reviveTimer.getTimeText(0), textX, textY, 20, this.textPaint);
                textY += Tools.getFontHeight(this.textPaint);
            }
            // autoBox is only created when reviveDisabled is false, so this flag check also keeps
            // it from being null here.
            if (this.autoFightVisible && !this.reviveDisabled) {
                this.autoBox.setPosition(textX, textY + 3);
                this.autoBox.draw(gl);
            }
            this.textPaint.setColor(-1);
            this.textPaint.setFakeBoldText(false);
            if (this.leaveButton != null) {
                int leaveX = GlDrawer.getViewWidth() - this.bosstopbg.getWidth() + 15;
                this.bosstopbg.draw(gl, leaveX, -15, 20);
                this.leaveButton.setPosition(leaveX + (this.bosstopbg.getWidth() - this.leaveButton.getWidth2()) / 2, -15 + (this.bosstopbg.getHeight() - this.leaveButton.getHeight2()) / 2);
                this.leaveButton.draw(gl);
                GlDrawer drawer = GlDrawer.getInstance(gl);
                int buttonX = this.leaveButton.getX();
                drawer.drawText4(gl, "离开", this.leaveButton.getWidth2() / 2 + buttonX, this.leaveButton.getY() + this.leaveButton.getHeight2() - 3, -983296, -12183031, 33, this.textPaint);
            }
            int i = GlDrawer.getViewWidth() - 11;
            int j = GlDrawer.getViewHeight() - 11;
            this.bossBottomBg.draw(gl, i, j, 40);
            int rankX = i - this.bossBottomBg.getWidth() + 22;
            this.textPaint.setColor(-1);
            // The ranking and own damage are refreshed from GameData only outside battle.
            if (!this.inBattle) {
                this.rankRows = GameData.getInstance().worldBossPlayers;
                this.selfDamage = GameData.getInstance().bossSelfValue;
            }
            if (this.rankRows != null) {
                int rankY = j - this.bossBottomBg.getHeight() + 27;
                for (int k = 0; k < this.rankRows.length; k++) {
                    this.textPaint.setColor(-1);
                    // The local player's row is highlighted in a different colour.
                    if (GameData.getInstance().roles[GameData.roleIndex].getRoleId() == Tools.parseInt(this.rankRows[k][0])) {
                        this.textPaint.setColor(-256);
                    }
                    int damage = Tools.parseInt(this.rankRows[k][2]);
                    GlDrawer.getInstance(gl).drawText5(gl, (k + 1) + ".", rankX, rankY, 20, this.textPaint);
                    GlDrawer.getInstance(gl).drawText5(gl, this.rankRows[k][1], rankX + 35 - 5, rankY, 20, this.textPaint);
                    GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(damage), rankX + 110, rankY, 20, this.textPaint);
                    // Share of the boss's max HP, to two decimals. Any positive damage that rounds
                    // to "0.00" is shown as "0.01", so 5 damage against 1,000,000 HP (0.0005%)
                    // reads 0.01%.
                    String str = Tools.formatDecimal((float) damage / maxHp * 100.0F, 2);
                    if (damage > 0 && str.equals("0.00")) {
                        str = "0.01";
                    }
                    GlDrawer.getInstance(gl).drawText5(gl, str + "%", rankX + 251, rankY, 24, this.textPaint);
                    rankY += Tools.getFontHeight(this.textPaint) + 5;
                }
                this.textPaint.setColor(-1);
            }
            int selfY = j - 25;
            GlDrawer.getInstance(gl).drawText5(gl, GameData.getInstance().roles[GameData.roleIndex].name, rankX, selfY, 20, this.textPaint);
            GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(this.selfDamage), rankX + 110, selfY, 20, this.textPaint);
            String percentText = Tools.formatDecimal((float) this.selfDamage / maxHp * 100.0F, 2);
            String maxHpText = this.selfDamage > 0 && percentText.equals("0.00") ? "0.01" : percentText;
            GlDrawer.getInstance(gl).drawText5(gl, maxHpText + "%", rankX + 251, selfY, 24, this.textPaint);
            this.textPaint.setTextSize(GameData.fontSize);
            // The effect is placed at the right edge of bossRect in map space, then shifted by the
            // camera into screen space.
            int efxX = getX() + GameData.getInstance().bossRect[0] + GameData.getInstance().bossRect[2] - CityScene.getInstance().cameraX;
            int efxY = getY() + getHeight2() / 2 + 120 - CityScene.getInstance().cameraY;
            if (this.anchor == null) {
                this.anchor = new int[] { 60, efxY };
            }
            // Shown while the player waits for a revive or for the boss to start, and advanced
            // every other frame.
            if ((reviveTimer != null || worldBossStartTimer != null) && !this.inBattle) {
                this.efxAnim.drawAt(gl, efxX, efxY);
                if (CityScene.frameCounter % 2 == 0 && this.efxAnim != null) {
                    this.efxAnim.advance(true);
                }
            }
            // Fades each number by its progress. When the alpha falls below offsetX, it is clamped
            // there and index is cleared, which stops the number being drawn. While the number
            // moves, its speed (step) grows by one every third frame. The minus sign is the last
            // of twelve equal cells in the number sheet, and the digits follow it.
            for (int k = 0; bossHpBars != null && k < bossHpBars.length; k++) {
                bossHpBars[k].alpha -= bossHpBars[k].progress;
                if (bossHpBars[k].alpha < bossHpBars[k].offsetX) {
                    bossHpBars[k].alpha = bossHpBars[k].offsetX;
                    bossHpBars[k].index = 0;
                } else {
                    if (bossHpBars[k].progress > 0) {
                        if (CityScene.frameCounter % 3 == 0) {
                            bossHpBars[k].step++;
                        }
                        bossHpBars[k].elapsed += bossHpBars[k].step;
                    }
                    if (bossHpBars[k].index > 0) {
                        int digitWidth = this.numImage.getWidth() / 12;
                        this.numImage.drawPart(gl, digitWidth * 11, 0, digitWidth, this.numImage.getHeight(), 0, bossHpBars[k].targetX, bossHpBars[k].speed - bossHpBars[k].elapsed, 20, bossHpBars[k].alpha, 1.0, 1.0);
                        GlDrawer.getInstance(gl).drawNumber(gl, bossHpBars[k].index, bossHpBars[k].targetX + digitWidth, bossHpBars[k].speed - bossHpBars[k].elapsed, this.numImage, digitWidth, this.numImage.getHeight(), 0, Tools.countDigits(bossHpBars[k].index), 20, bossHpBars[k].alpha);
                    }
                }
            }
            // With no boss or no max HP, the event is treated as over: map enemies with id -1 are
            // removed and the widget goes to state 3.
            if (GameData.getInstance().enemyBox == null || GameData.getInstance().enemyBox[0] == null || GameData.getInstance().enemyBox[0].force <= 0) {
                if (instance != null) {
                    CityScene.getInstance().animEnabled = false;
                }
                if (CityScene.getInstance().enemyManager != null) {
                    CityScene.getInstance().enemyManager.removeSpritesById(-1);
                }
                this.state = 3;
            }
            // Shows the result panel once the fight is no longer live, unless the boss is marked
            // defeated and the kill already happened early, or a battle is still running.
            if (bossAllowed && (!this.bossDefeated || !this.killedEarly) && this.battleReady) {
                this.textPaint.setTextSize(17.0F);
                if (instance != null) {
                    CityScene.getInstance().animEnabled = false;
                }
                int panelX = getX() + (getWidth2() - this.winBg.getWidth()) / 2;
                int panelY = getY() + (getHeight2() - this.winBg.getHeight()) / 2;
                // In guild mode, once rewardBonus (the guild reward) is 0 or below, the no-damage message is shown
                // instead of the win or fail panels.
                if (this.reviveDisabled && rewardBonus <= 0) {
                    if (GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null) {
                        GameData.getInstance().bossHp = 0;
                    }
                    this.failBg.draw(gl, panelX, panelY, 20);
                    this.textPaint.setColor(-256);
                    String[] lines = Tools.wrapText(this.textPaint, "很遗憾，您在此次帮派BOSS战中没有对BOSS造成伤害，请下次再接再厉", 390);
                    if (lines.length > 1) {
                        for (int k = 0; k < lines.length; k++) {
                            GlDrawer.getInstance(gl).drawText5(gl, lines[k], this.failBg.getWidth() / 2 + panelX - 195, (Tools.getFontHeight(this.textPaint) + 2) * k + (panelY + 70), 20, this.textPaint);
                        }
                    } else {
                        GlDrawer.getInstance(gl).drawText5(gl, lines[0], panelX + this.failBg.getWidth() / 2, panelY + 70, 17, this.textPaint);
                    }
                } else {
                    // A result that arrives more than a minute before the window ends means the
                    // boss died before time ran out. With a 13:00 end, a panel at 12:45 is before
                    // 12:59, so killedEarly becomes true.
                    if (!this.killedEarly) {
                        long l = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
                        if (bossType == BOSS_TYPE_1 && l < worldBossEndA - 60000L || bossType == BOSS_TYPE_2 && l < worldBossEndB - 60000L
                                || bossType == BOSS_TYPE_3 && l < guildBossEnd - 60000L) {
                            this.killedEarly = true;
                        }
                    }
                    // The fail panel is shown when time ran out and the boss still has HP, or when
                    // boss data is missing. A boss at 0 HP gets the win panel even at the end of
                    // the window.
                    if (!this.killedEarly && (GameData.getInstance().enemyBox == null || GameData.getInstance().enemyBox[0] == null
                            || GameData.getInstance().bossHp > 0)) {
                        this.failBg.draw(gl, panelX, panelY, 20);
                        this.textPaint.setColor(-256);
                        String str = GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null
                                && GameData.getInstance().enemyBox[0].name != null
                                ? "很遗憾，未能在规定时间内击败" + GameData.getInstance().enemyBox[0].name + "BOSS，获得奖励减半，奖励根据伤害排名稍后统一发放"
                                : "很遗憾，未能在规定时间内击败BOSS，获得奖励减半，奖励根据伤害排名稍后统一发放";
                        // Text wraps at 390 px. Several lines are drawn from half that width left
                        // of centre, one line below the other. A single line is drawn centred with
                        // a different anchor.
                        String[] lines = Tools.wrapText(this.textPaint, str, 390);
                        if (lines.length > 1) {
                            for (int k = 0; k < lines.length; k++) {
                                GlDrawer.getInstance(gl).drawText5(gl, lines[k], this.failBg.getWidth() / 2 + panelX - 195, (Tools.getFontHeight(this.textPaint) + 2) * k + (panelY + 70), 20, this.textPaint);
                            }
                        } else {
                            GlDrawer.getInstance(gl).drawText5(gl, lines[0], panelX + this.failBg.getWidth() / 2, panelY + 70, 17, this.textPaint);
                        }
                    } else {
                        this.winBg.draw(gl, panelX, panelY, 20);
                        if (GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null) {
                            GameData.getInstance().bossHp = 0;
                        }
                        String str = GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null
                                && GameData.getInstance().enemyBox[0].name != null
                                ? String.valueOf(GameData.getInstance().enemyBox[0].name) + "已被成功击杀，奖励稍后统一发放"
                                : "BOSS已被成功击杀，奖励稍后统一发放";
                        String[] lines = Tools.wrapText(this.textPaint, str, 390);
                        if (lines != null) {
                            if (lines.length > 1) {
                                for (int k = 0; k < lines.length; k++) {
                                    GlDrawer.getInstance(gl).drawText5(gl, lines[k], this.winBg.getWidth() / 2 + panelX - 195, (Tools.getFontHeight(this.textPaint) + 2) * k + (panelY + 184), 20, this.textPaint);
                                }
                            } else {
                                GlDrawer.getInstance(gl).drawText5(gl, lines[0], panelX + this.winBg.getWidth() / 2, panelY + 184, 17, this.textPaint);
                            }
                        }
                    }
                }
                // A random 0–9 s countdown starts the first time the panel shows, unless
                // confirmLocked is set. While it runs, the close button shows its seconds text.
                if (!this.confirmLocked && this.confirmCountdown == null) {
                    int delay = CommonUtils.randomInt(0, this.selectMaxB);
                    this.confirmCountdown = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), delay * 1000, new BossTimerClearCallback(this));
                    TimerManager.getInstance().addTimer(this.confirmCountdown);
                }
                this.closeBtn.setPosition(this.winBg.getWidth() / 2 + panelX - this.closeBtn.getWidth2() / 2, this.winBg.getHeight() + panelY - this.closeBtn.getHeight2() / 2 - 36);
                if (this.confirmCountdown != null) {
                    String str = this.confirmCountdown.getTimeText(2);
                    for (int k = 0; k <= this.selectMaxB; k++) {
                        if (str.equals("0" + k)) {
                            str = this.selectLabelsB[k];
                            break;
                        }
                    }
                    this.closeBtn.setText(str);
                } else {
                    this.closeBtn.setText("确定");
                }
                this.closeBtn.draw(gl);
                this.textPaint.setTextSize(15.0F);
            }
        } else if (this.state == 2) {
            // In battle, the loading or battle screen is drawn first. Phases 4 and 5 then add
            // their panels on top.
            drawLoading(getX(), getY(), gl);
            this.textPaint.setTextSize(17.0F);
            if (this.battlePhase == 4) {
                // Phase 4 is the last-hit kill, so the shared boss HP is set to zero before the
                // win panel is drawn.
                GameData.getInstance().bossHp = 0;
                int i = getX() + (getWidth2() - this.winBg.getWidth()) / 2;
                int j = getY() + (getHeight2() - this.winBg.getHeight()) / 2;
                this.winBg.draw(gl, i, j, 20);
                this.textPaint.setColor(-256);
                String str = GameData.getInstance().enemyBox != null && GameData.getInstance().enemyBox[0] != null
                        && GameData.getInstance().enemyBox[0].name != null
                        ? "您最后一击成功击杀了" + GameData.getInstance().enemyBox[0].name + "，奖励稍后将统一发放"
                        : "您最后一击成功击杀了BOSS，奖励稍后将统一发放";
                String[] lines = Tools.wrapText(this.textPaint, str, 390);
                if (lines.length > 1) {
                    for (int k = 0; k < lines.length; k++) {
                        GlDrawer.getInstance(gl).drawText5(gl, lines[k], this.winBg.getWidth() / 2 + i - 195, (Tools.getFontHeight(this.textPaint) + 2) * k + (j + 189), 20, this.textPaint);
                    }
                } else {
                    GlDrawer.getInstance(gl).drawText5(gl, lines[0], i + this.winBg.getWidth() / 2, j + 189, 17, this.textPaint);
                }
                this.closeBtn.setPosition(this.winBg.getWidth() / 2 + i - this.closeBtn.getWidth2() / 2, this.winBg.getHeight() + j - this.closeBtn.getHeight2() / 2 - 36);
                this.closeBtn.draw(gl);
            } else if (this.battlePhase == 5) {
                int i = getX() + (getWidth2() - this.winBg.getWidth()) / 2;
                int j = getY() + (getHeight2() - this.winBg.getHeight()) / 2;
                this.damageBg.draw(gl, i, j, 20);
                this.textPaint.setColor(-1);
                this.textPaint.setTextSize(17.0F);
                GlDrawer.getInstance(gl).drawText5(gl, "本次伤害：" + this.lastDamage, i + this.winBg.getWidth() / 2, j + 203, 3, this.textPaint);
                this.textPaint.setTextSize(15.0F);
                this.closeBtn.setPosition(this.damageBg.getWidth() / 2 + i - this.closeBtn.getWidth2() / 2, this.damageBg.getHeight() + j - this.closeBtn.getHeight2() / 2 - 36);
                // reviveDisabled is checked before autoBox is used, because autoBox is never
                // created in guild mode.
                if (!this.reviveDisabled && this.autoBox.isChecked() && this.bossTimer != null) {
                    String str = this.bossTimer.getTimeText(2);
                    for (int k = 0; k <= this.selectMaxA; k++) {
                        if (str.equals("0" + k)) {
                            str = this.selectLabelsA[k];
                            break;
                        }
                    }
                    this.closeBtn.setText(str);
                }
                this.closeBtn.draw(gl);
            }
        } else if (this.state == 3) {
            int i = getX() + (getWidth2() - this.failBg.getWidth()) / 2;
            int j = getY() + (getHeight2() - this.failBg.getHeight()) / 2;
            this.failBg.draw(gl, i, j, 20);
            this.textPaint.setColor(-65536);
            this.textPaint.setTextSize(17.0F);
            GlDrawer.getInstance(gl).drawText5(gl, "BOSS战已经结束了", i + this.failBg.getWidth() / 2, j + 150, 3, this.textPaint);
            this.textPaint.setTextSize(15.0F);
            this.closeBtn.setPosition(this.winBg.getWidth() / 2 + i - this.closeBtn.getWidth2() / 2, this.winBg.getHeight() + j - this.closeBtn.getHeight2() / 2 - 36);
            this.closeBtn.draw(gl);
        }
        // Moves any state other than 1 and 2, such as the initial 0, to the ended panel. This
        // happens once the start has passed, the fight is not live, and the boss is gone or was
        // not killed early.
        if (worldBossStartTimer == null && this.state != 1 && this.state != 2
                && (GameData.getInstance().enemyBox == null || GameData.getInstance().bossHp <= 0 || !this.killedEarly) && this.failBg != null
                && bossAllowed) {
            if (instance != null) {
                CityScene.getInstance().animEnabled = false;
            }
            this.state = 3;
        }
    }
    
    @Override
    public boolean onTouchEvent2(MotionEvent event)
    {
        boolean bool = true;
        if (!isEnabled())
        {
            bool = false;
        }
        else if (!this.waiting)
        {
            if (this.state == 1)
            {
                // While a result panel is showing (always in guild mode), only the close button
                // takes input.
                if ((bossAllowed) && ((!this.bossDefeated) || (bossType == BOSS_TYPE_3)))
                {
                    if (this.closeBtn != null) {
                        this.closeBtn.onTouchEvent2(event);
                    }
                    return bool;
                }
                // The controls get the touch in order: leave, revive (only while reviving), close
                // (only once the boss is gone or the fight is over), then the auto-fight box. The
                // box also takes any touch inside its rect, even when the button itself ignores
                // it.
                if (((this.leaveButton != null) && (this.leaveButton.onTouchEvent2(event))) || ((reviveTimer != null) && (!this.reviveDisabled) && (this.reviveButton != null) && (this.reviveButton.onTouchEvent2(event))) || (((GameData.getInstance().enemyBox == null) || (GameData.getInstance().enemyBox[0] == null) || (GameData.getInstance().bossHp <= 0) || (bossAllowed)) && (this.closeBtn != null) && (this.closeBtn.onTouchEvent2(event))) || ((this.autoFightVisible) && (this.autoBox != null) && (!this.reviveDisabled) && ((this.autoBox.onTouchEvent2(event)) || (Tools.rectIntersects(this.autoBox.getX(), this.autoBox.getY(), this.autoBox.getWidth2(), this.autoBox.getHeight2(), (int)event.getX(), (int)event.getY(), 0, 0))))) {
                    return bool;
                }
                if ((this.reviveButton != null) && (!this.reviveDisabled)) {
                    this.reviveButton.setPressed(false);
                }
                // Auto-fighting or being in battle consumes every other touch, so tapping the map
                // cannot move the player.
                if (((this.autoBox != null) && (this.autoBox.isChecked()) && (reviveTimer == null) && (worldBossStartTimer == null)) || (this.inBattle)) {
                    return bool;
                }
            }
            else if (this.state == 2)
            {
                // In battle, the close button works on the result phases, the skip button on phase
                // 3, and the battle view gets the touch next. Touches during loading phases 1 and
                // 2 are always taken.
                if ((((this.battlePhase == 4) || (this.battlePhase == 5)) && (this.closeBtn != null) && (this.closeBtn.onTouchEvent2(event))) || ((this.battlePhase == 3) && (this.skipBtn != null) && (this.skipBtn.onTouchEvent2(event))) || ((this.battle != null) && (this.battle.onTouch(event))) || (this.battlePhase == 1) || (this.battlePhase == 2)) {
                    return bool;
                }
            }
            else if (this.state == 3)
            {
                if ((this.closeBtn != null) && (this.closeBtn.onTouchEvent2(event))) {
                    return bool;
                }
                return bool;
            }
            // Touches outside the portrait, or any touch while the auto box is checked, pass
            // through to the map. When the box is not checked this also ends click-to-fight
            // auto-walking.
            if (((this.autoBox != null) && (this.autoBox.isChecked())) || (this.bottomRect == null) || (!Tools.rectIntersects(this.bottomRect[0], this.bottomRect[1], this.bottomRect[2], this.bottomRect[3], (int)event.getX(), (int)event.getY(), 0, 0)))
            {
                if ((this.autoBox == null) || (!this.autoBox.isChecked())) {
                    this.autoFight = false;
                }
                bool = false;
            }
            else if (event.getAction() == 1)
            {
                if (worldBossStartTimer != null) {
                    DialogUtil.showMessage("提示", "尚未开始！", null);
                } else if (reviveTimer != null) {
                    DialogUtil.showMessage("提示", "复活中！", null);
                } else {
                    this.autoFight = (!this.autoFight ? true : false);
                }
            }
        }
        return bool;
    }
    
    @Override
    public void recycle()
    {
    }
    
    @Override
    public void close()
    {
        if (startTimer == null) {
            bossAllowed = false;
        }
        CityScene.getInstance().bossActive = false;
        clearBossData();
        joinPending = true;
        GlDrawer.releaseGroup(25);
        App.getInstance().getGameView().releaseTextures(25);
        instance = null;
        CityScene.getInstance().animEnabled = true;
    }
    
    /**
     * Prepares a visit. Other players move again 30–60 ms from now. reviveDisabled must be set
     * before loadResources, which decides from it whether to create the revive button and auto
     * box.
     */
    public void onEnter()
    {
        for (int i = 0; (GameData.getInstance().worldBossRoles != null) && (i < GameData.getInstance().worldBossRoles.length); i++)
        {
            int j = CommonUtils.randomInt(30, 60);
            GameData.getInstance().worldBossRoles[i].nextMoveTime = System.currentTimeMillis() + j;
        }
        if (bossType == BOSS_TYPE_3) {
            this.reviveDisabled = true;
        }
        CityScene.getInstance().animEnabled = true;
        loadResources();
    }
    
    /**
     * Sends the join request once per visit and the data request once per instance. Each request
     * sets waiting until its reply is handled.
     */
    public void sendInitialRequests()
    {
        if (joinPending)
        {
            joinPending = false;
            sendJoinWorldBoss();
        }
        if (this.needLoadData)
        {
            this.needLoadData = false;
            sendWorldBossData();
        }
    }
    
    /**
     * Creates the push listener once per instance and records it as activeListener, so only this
     * instance's listener acts.
     */
    public WorldBossSocketListener getAutoBattle()
    {
        if (this.socketListener == null) {
            this.socketListener = new WorldBossSocketListener(this);
            activeListener = this.socketListener;
        }
        return this.socketListener;
    }
    
    /**
     * Prepares one stage of battle data per call, as shown in loadStep, so drawLoading spreads the
     * work over several frames. It ends by building the BattleManager2 and moving to battlePhase
     * 2.
     */
    public void loadBattle()
    {
        int i = 0;
        // The first call only moves to the next step, which gives the loading frame one frame
        // before any work starts.
        if (this.loadStep == 0)
        {
            this.loadStep = 20;
        }
        else if (this.loadStep == 20)
        {
            this.selfBox = null;
            this.battleSelfPos = Formation.getActiveAttributeIds(GameData.getInstance().roles[GameData.roleIndex]);
            this.selfIds = Formation.getActiveAttributeValues(GameData.getInstance().roles[GameData.roleIndex]);
            for (int j = 0; j < this.battleSelfPos.length; j++)
            {
                Partner2 partner = GameData.getInstance().findRoleById(GameData.getInstance().roles, this.selfIds[j]);
                DebugLog.print(logTag + "loadBattle() 我方阵位排序前数据，位置" + this.battleSelfPos[j] + "，人id=" + this.selfIds[j] + "，人编号=" + partner.getTypeId() + "，人名=" + partner.name);
            }
            // Reorders the formation by slot number. Positions {5, 1, 9} with ids {a, b, c} become
            // {1, 5, 9} with {b, a, c}. Only slots 1–9 are kept, and when two entries share a slot
            // the first one wins.
            int[] occupied = new int[9];
            int[] sortedIds = new int[9];
            for (int j = 1; j <= 9; j++) {
                for (int k = 0; k < this.battleSelfPos.length; k++) {
                    if (j == this.battleSelfPos[k])
                    {
                        occupied[(j - 1)] = 1;
                        sortedIds[(j - 1)] = this.selfIds[k];
                        break;
                    }
                }
            }
            this.battleSelfPos = null;
            this.selfIds = null;
            for (int j = 1; j <= 9; j++) {
                if (occupied[(j - 1)] == 1)
                {
                    this.battleSelfPos = Tools.appendInt(this.battleSelfPos, j);
                    this.selfIds = Tools.appendInt(this.selfIds, sortedIds[(j - 1)]);
                }
            }
            for (; i < this.battleSelfPos.length; i++)
            {
                Partner2 partner = GameData.getInstance().findRoleById(GameData.getInstance().roles, this.selfIds[i]);
                DebugLog.print(logTag + "loadBattle() 我方阵位排序后数据，位置" + this.battleSelfPos[i] + "，人id=" + this.selfIds[i] + "，人编号=" + partner.getTypeId() + "，人名=" + partner.name);
            }
            this.loadStep = 40;
        }
        else if (this.loadStep == 40)
        {
            // Builds one CharacterData per battle role from the partner's combined stats. The uid
            // field carries the partner's stat detail lines joined with CRLF.
            Partner2[] partners = GameData.getInstance().getBattleRoleByIdArr(GameData.getInstance().roles, this.selfIds);
            if (partners != null) {
                this.selfBox = new CharacterData[partners.length];
            } else {
                DebugLog.print(logTag + "loadBattle() 我方入战人物为空");
            }
            Formation formation = Formation.getEquipped(GameData.getInstance().roles[GameData.roleIndex]);
            DebugLog.print(logTag + "loadBattle() 当前启用的阵法" + formation);
            for (int j = 0; (this.selfBox != null) && (j < this.selfBox.length); j++)
            {
                Partner2 partner = partners[j];
                if (partner != null)
                {
                    this.selfBox[j] = new CharacterData();
                    this.selfBox[j].number = partner.getTypeId();
                    this.selfBox[j].name = partner.name;
                    this.selfBox[j].profession = partner.getProfession();
                    this.selfBox[j].skillName = partner.getBattleSprite();
                    this.selfBox[j].isNpc = false;
                    this.selfBox[j].hp = partner.getLevel();
                    this.selfBox[j].maxHp = 0;
                    this.selfBox[j].force = partner.getForce(true, true);
                    this.selfBox[j].currentHp = partner.getCurrentHp(true);
                    this.selfBox[j].skill = partner.getSkill();
                    this.selfBox[j].magicDef = partner.getKill();
                    this.selfBox[j].magic = partner.getMagic();
                    this.selfBox[j].mom = partner.getSpeed(true);
                    this.selfBox[j].tough = partner.getCrit();
                    this.selfBox[j].hit = partner.getTough(true);
                    this.selfBox[j].dodge = partner.getHit(true);
                    this.selfBox[j].blocking = partner.getDodge(true);
                    this.selfBox[j].magicAtk = partner.getBlocking(true);
                    this.selfBox[j].skillDef = partner.getDestroy(true);
                    this.selfBox[j].commonDef = partner.getMagicAtk(true);
                    this.selfBox[j].commonAtk = partner.getSkillDef(true);
                    this.selfBox[j].destroy = partner.getCommonAtk(true);
                    this.selfBox[j].kill = partner.getCommonDef(true);
                    this.selfBox[j].skillNum = partner.getSkillAtk(true);
                    this.selfBox[j].commonAtk = partner.getSkillDef(true);
                    this.selfBox[j].commonDef = partner.getMagicAtk(true);
                    this.selfBox[j].skillAtk = partner.getMagicDef(true);
                    this.selfBox[j].magicDef2 = partner.skillNum;
                    this.selfBox[j].equipIds = null;
                    String str;
                    if (partner.statDetails != null) {
                        str = "";
                        for (int k = 0; k < partner.statDetails.length; k++) {
                            str = str + partner.statDetails[k] + "\r\n";
                        }
                    } else {
                        str = "";
                    }
                    this.selfBox[j].uid = str;
                }
            }
            this.loadStep = 100;
        }
        else if (this.loadStep == 100)
        {
            DebugLog.print(logTag + "loadBattle() 我方入战人物selfBox=" + this.selfBox);
            DebugLog.print(logTag + "loadBattle() 我方入战人物battleSelfPos=" + this.battleSelfPos);
            DebugLog.print(logTag + "loadBattle() 敌方enemyBox=" + GameData.getInstance().enemyBox);
            DebugLog.print(logTag + "loadBattle() 敌方enemyPos=" + this.enemyPos);
            try
            {
                // The boss's current HP comes from index 5 of the first enemy row in the reply's
                // initdata. The battle uses GameData's enemy box and positions.
                JSONArray enemyRow = this.battleJson.optJSONObject("initdata").optJSONArray("enemybox").optJSONArray(0);
                GameData.getInstance().enemyBox[0].currentHp = enemyRow.optInt(5);
                this.battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), this.selfBox, this.battleSelfPos, GameData.getInstance().enemyBox, GameData.getInstance().enemyPos, false, this.resultCallback);
                this.randomSeeds = CommonUtils.getIntArray(this.battleJson, "random");
                this.battle.saveBattleRecord(this.battleJson.getJSONObject("initdata"), 1);
                StringBuffer seedText = new StringBuffer();
                for (; i < this.randomSeeds.length; i++)
                {
                    seedText.append(this.randomSeeds[i]);
                    if (i < this.randomSeeds.length - 1) {
                        seedText.append(",");
                    }
                }
                // Appends the seeds, comma separated, then the raw battle data to "2.txt" in the
                // battle's log directory.
                FileAppender.appendToFile(this.battle.logDirectory + "2.txt", seedText.toString() + "\r\n" + this.battleJson.optString("battledata"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The phase moves on even when the JSON could not be read.
            this.battlePhase = 2;
        }
    }
    
    /**
     * Starts a battle only when battleReady is true. It resets loading to step 0 and phase 0,
     * marks the player as in battle and sends the battle request. Later calls are ignored until
     * resetAfterBattle sets battleReady again.
     */
    public void startBattle()
    {
        if (this.battleReady)
        {
            this.loadStep = 0;
            this.battlePhase = 0;
            this.inBattle = true;
            this.battleReady = false;
            if (instance != null) {
                CityScene.getInstance().animEnabled = false;
            }
            sendWorldBossBattle();
        }
    }
}
