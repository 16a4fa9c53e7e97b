/*
 * Runs a full-screen, OpenGL-drawn race betting screen with three tiers: it lists each tier's six
 * runners, takes a bet, plays a countdown and the race, then shows rankings, results and a claim
 * button. enter() builds the single instance, loads images, config tables and buttons, sends
 * request 1404, and polls dataLoaded until parseRaceData sets it, then builds the runner
 * animations. Static tables from loadConfig feed computeRaceTime, which turns the clock table into
 * GMT+8 millisecond moments; these fill raceSchedule and time the countdowns that checkRaceStatus
 * starts. Each frame, draw() branches on stage (main, detail, race, award), and onTouchEvent2
 * routes touches by the same stage. Every request sender sets the shared busy flag, and while it
 * is set every touch is swallowed.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileAppender;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.RaceTrack;
import com.eldato.XianMo_OL.RaceView;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameContext extends Widget {
    /**
     * Rows of the "raceplayer:" table, indexed by runner number minus one; column 1 is drawn as
     * the runner's name and column 2 is the animation file under /pub/.
     */
    static String[][] racePlayers;
    /**
     * Prize per tier and finishing place, [tier][0..5], taken as the second comma value in column
     * 2 of six consecutive "raceaward:" rows per tier.
     */
    static int[][] raceAwards;
    /**
     * Bet cost per tier, read from the pyuanbao, myuanbao and hyuanbao keys of the conf block and
     * shown next to the icon on the detail page.
     */
    static int[] yuanbaoCosts;
    static String[][] forecastInfo;
    static String[][] roleInfo;
    /**
     * Role level needed to open tier 1; highNeedle below is the level for tier 2. Both also appear
     * in the main page's unlock text.
     */
    private static int middleNeedle;
    private static int highNeedle;
    /**
     * Number of open tiers, 1 to 3, chosen from the role level in loadConfig; it sizes
     * tierButtons, playerAnims and the tier loops in checkRaceStatus.
     */
    private static int tierCount;
    /**
     * Music file names from the conf block: bg plays while runners move, over when every lane has
     * finished, ready and go are loaded as countdown sound effects.
     */
    private static String bgMusic;
    private static String overMusic;
    private static String readyMusic;
    private static String goMusic;
    /**
     * Clock table as [round][tier][phase]; computeRaceTime adds each value times 1000 to midnight,
     * so values act as seconds after midnight. Phase 0 opens a round's window, 2 opens betting, 3
     * closes it, 1 starts the race.
     */
    private static long[][][] raceTimes;
    /**
     * Set by every request sender; while it is true onTouchEvent2 returns true at once, and
     * drawAwardPhase hides its countdown line. recycle clears it.
     */
    static boolean busy;
    /**
     * Round index used by the static checkRaceStatus and its timer helpers, which have no instance
     * to read roundIndex from.
     */
    static int dayCount;
    /**
     * Per-tier reward entries; any non-null entry longer than one element makes checkRaceStatus
     * light menu item 22.
     */
    static int[][] rewardStatus;
    /**
     * Per-tier bet entries read during betting; a null array or a null tier entry lights menu item
     * 22.
     */
    static int[][] todayStakes;
    static long[] timeCache;
    static boolean ready;
    static GameContext instance;
    static final String TAG = GameContext.class.getSimpleName();
    private static int playerLevel = 0;
    private static String[][] raceTimeRows = null;
    /**
     * Per tier, the race start time whose result was last watched; drawDetail writes it, readState
     * and writeState persist it as three longs, and drawPlayerSlot compares it with startTimes.
     */
    static long[] resultTimes2 = new long[3];
    /**
     * Folder prefixes and log name used by logLine: channel 1 writes under stakePath, channel 2
     * under awardPath, channel 3 goes to the action log named buttonInfoName.
     */
    public static String stakePath = "/rac_stake/";
    public static String awardPath = "/rac_award/";
    public static String buttonPrefix = "rac_btn";
    public static String buttonInfoName = "racbtninfor";
    /**
     * One slot per tier for race-start timers made by startCountdown; betCountdown targets the
     * close of betting and lightCountdown the opening of the next betting window.
     */
    static CountdownTimer[] countdowns = null;
    static CountdownTimer betCountdown = null;
    static CountdownTimer lightCountdown = null;
    private Texture2D enterNormal;
    private Texture2D bg82Normal;
    private Texture2D bg82Tiled;
    private Texture2D btn01Normal;
    private Texture2D btn01Pressed;
    private Texture2D tt01;
    private Texture2D tt02;
    private Texture2D tt03;
    private Texture2D ybIcon;
    private Texture2D awdNormal;
    private Texture2D awdPressed;
    private Texture2D awdTiled;
    private Texture2D repNormal;
    private Texture2D repPressed;
    private Texture2D bgAward;
    private Texture2D ccav02;
    private Texture2D ccav01;
    private Texture2D bgTrackStart;
    private Texture2D bgTrack;
    private Texture2D menuBg;
    private Texture2D arnNum;
    private Texture2D jsGo;
    private Texture2D fin;
    private Texture2D sta;
    private Texture2D trackLine;
    private Texture2D btn05Normal;
    /**
     * Runner numbers as [tier][lane], six lanes per tier, each a one-based index into racePlayers.
     */
    int[][] playerNumbers;
    /**
     * Per [tier][lane], four strings; entries 0 to 2 are drawn as the three stat lines of a runner
     * card and entry 3 is handed to PlayerCard.
     */
    private String[][][] playerQualities;
    int[] raceRandoms;
    /**
     * Per tier, the "t" and "f" values of the "4" object; value 0 is shown on the detail page as
     * the total bet count.
     */
    private int[][] haveStakeInfo;
    /**
     * Per tier, {lane, status} of the player's bet, or null when there is none; status 2 marks a
     * bet that no longer needs claiming.
     */
    int[][] todayStakeInfo;
    int[] stakeIds;
    long[] startTimes;
    boolean[] hasAward;
    int[] todayResultIds;
    int[] todayRacNums;
    /**
     * Bet-time lineup per tier from sprdata: runner numbers, stake counts, and two inverse
     * lane/place maps; null when the record had no sprdata.
     */
    int[][] beforePlayNums;
    int[][] beforeStakeNums;
    int[][] tempRankingNums;
    int[][] beforeRankingNum;
    private int[] beforeDiffs;
    private String[] ordinals;
    private TextLabel resLoader;
    SpriteAnimation[][][] playerAnims;
    SpriteAnimation[][][] playerAnimsAlt;
    private SpriteAnimation flashAnim;
    private SpriteAnimation arrowAnim;
    private Texture2D btn05Tiled;
    private Texture2D btn05Pressed;
    Texture2D bg09;
    int originX;
    int originY;
    private Button2 confirmButton;
    private Button2 repeatButton;
    private Button2 skipButton;
    private Button2 awardButton;
    Button2 backButton;
    private IndexedButton[] tierButtons;
    private IndexedButton[] stakeButtons;
    private Context context;
    private HelpButton helpButton;
    private HelpButton rankButton;
    /**
     * Stake counts per [tier][lane] from the main reply; currentStakes and currentStakeCounts hold
     * newer counts from request 1405.
     */
    int[][] stakeCounts;
    private Texture2D awardTexture;
    private Texture2D rankBitmap;
    private Texture2D[] stakeBitmaps;
    /**
     * Set once ten wall-clock seconds have passed since waitStartTime during the race; it makes
     * the skip button appear and accept touches.
     */
    boolean timeoutFlag;
    boolean playerCardShown;
    PlayerCard playerCard;
    /**
     * X position of each of the sixteen track segments drawn side by side during the race.
     */
    private float[] trackOffsets;
    boolean raceRunning;
    boolean raceOver;
    private int[] rankPositions;
    private boolean[] rankVisible;
    private String[] rankNames;
    private String[] rankTimes;
    private boolean scrollLocked;
    /**
     * Per result row, a one-element array with the row's current x while it slides in; null means
     * the slide has not been set up.
     */
    private int[][] rankX;
    /**
     * Alpha and scale of the three countdown digits, one entry per digit phase, reset by
     * resetState.
     */
    private int[] bounceAlpha;
    RaceView raceView;
    private Texture2D[] noImages;
    private ResultCallback resultCallback;
    private SoundPlayer2 soundPlayer;
    private int[] soundIds;
    /**
     * Absolute times as [tier][phase] for the current round, computed in parseRaceData with the
     * same phase order as raceTimes.
     */
    long[][] raceSchedule;
    /**
     * Per tier, phase 0 of the round after roundIndex, used as "next round" countdown target.
     */
    private long[][] nextStartTimes;
    /**
     * Current round within the day, derived from the first race number in the reply.
     */
    int roundIndex;
    private int[] playerOrder;
    private SpriteAnimation[][] resultAnims;
    private int[] rankSlots;
    int[] resultRanks;
    private int[] stakeTotals;
    private long raceDate;
    private SpriteAnimation[][] horseAnims;
    private int[] playerIds;
    int[] rankOrder;
    private float[] bounceScale;
    /**
     * Five flags, one true at a time: entries 0 to 2 are the digit phases, 3 is the "go" zoom, and
     * 4 means the race itself is shown.
     */
    private boolean[] phaseActive;
    private long lastSendTime;
    int[] currentStakes;
    private String[] lowTierText;
    private String[] middleTierText;
    private String[] highTierText;
    long waitStartTime;
    private int lastResultId;
    boolean closing;
    Paint textPaint;
    private Texture2D bgMain;
    Texture2D bgSecond;
    private Texture2D rtnNormal;
    private Texture2D rtnPressed;
    private Texture2D helpIcon;
    private Texture2D helpBackground;
    private Texture2D enterPressed;
    /**
     * Progress markers for init and createLoaders: STATE_INIT means not done yet, STATE_NONE means
     * done; enter() also reuses them as a sent/not-sent flag.
     */
    private int STATE_NONE = -1;
    private int STATE_INIT = 0;
    private int lineHeight = 0;
    int charWidth = 0;
    int textColor = -1;
    int shadowColor = -16777216;
    /**
     * Values of stage, the page that draw() and onTouchEvent2 branch on.
     */
    int STAGE_MAIN = 1;
    int STAGE_DETAIL = 2;
    int STAGE_RACE = 3;
    int STAGE_AWARD = 4;
    int stage = 1;
    int selectedTier = -1;
    int selectedIndex = -1;
    /**
     * Per tier, the result id of the bet record, -1 when no record for that tier.
     */
    int[] resultIds = {-1, -1, -1};
    private int initState = STATE_INIT;
    private int loadState = STATE_INIT;
    int mode = 0;
    private boolean hasHistory = false;
    private int scrollLockX = 0;
    int maxTextWidth = 0;
    /**
     * Countdown zoom tuning: scale grows by speedStep each frame, speedStep grows by accelStep up
     * to zoomLimit, and zoomScale is the "go" image's start scale.
     */
    private float accelStep = 0.05F;
    private float speedStep = 0.0F;
    int frameCounter = 0;
    private float zoomScale = 2.5F;
    private float zoomLimit = 0.25F;
    boolean dataLoaded = false;
    /**
     * Set by each parsed race record; the tier and claim buttons act on it once.
     */
    boolean pendingReplay;
    /**
     * Text layout of the player card popup, rebuilt for each line of talk.
     */
    TextLayout bubble;
    private boolean needsReset = true;
    boolean firstEnter = true;
    int[][] currentStakeCounts = null;
    /**
     * Delay between stake count refreshes on the detail page, re-randomised each time the page is
     * entered.
     */
    private long refreshInterval = 30000L;
    private boolean firstResultReceived = false;
    private int countdownSoundHandle = 0;
    /**
     * Drawing code reads the schedule and tier buttons while holding this lock.
     */
    Object syncLock = new Object();

    /**
     * Private; enter() is the only creator and keeps the object in the static instance.
     */
    private GameContext(Context context) {
        super(context);
    }

    /**
     * Runs once per instance: the guard returns unless initState is still STATE_INIT, and the last
     * step sets it to STATE_NONE. loadImages must run first, because the buttons and the track
     * offsets read textures it loads.
     */
    private void init() {
        if ((this.initState == this.STATE_NONE) || (this.initState != this.STATE_INIT)) {
            return;
        }
        createButtons();
        // Labels for places two to six; code reads ordinals[place - 1] for place 1 and above.
        this.ordinals = new String[]{"二", "三", "四", "五", "六"};

        //为每段赛道初始化偏移量
        this.trackOffsets = new float[16];
        // Segment 0 starts at 0 and segment i from 2 on starts at startWidth + trackWidth * (i -
        // 2); with widths 800 and 600, i = 3 gives 1400. Segments 1 and 2 both come out at
        // startWidth.
        for (int i = 0; i < 16; i++) {
            if (i <= 1) {
                this.trackOffsets[i] = this.bgTrackStart.getWidth() * i;
            } else {
                this.trackOffsets[i] = this.bgTrackStart.getWidth() + this.bgTrack.getWidth() * (i - 2);
            }
        }

        //初始化配置
        this.resLoader = new TextLabel(this.context);
        // Reloads the static tables, so tierCount and the unlock levels follow the role's level at
        // this moment.
        loadConfig();

        //初始化倒计时数字的透明度与缩放
        this.bounceAlpha = new int[3];
        this.bounceScale = new float[3];
        this.phaseActive = new boolean[]{true, false, false, false, false};
        for (int i = 0; i < 3; i++) {
            this.bounceAlpha[i] = 0;
            this.bounceScale[i] = 0.0F;
        }

        //初始化音效
        this.soundPlayer = new SoundPlayer2(2);
        this.soundIds = new int[2];
        this.soundIds[1] = this.soundPlayer.load("/music/" + goMusic);
        this.soundIds[0] = this.soundPlayer.load("/music/" + readyMusic);
        // flashAnim is drawn behind the "go" image; arrowAnim is handed to RaceView to mark the
        // lane the player bet on.
        this.flashAnim = new SpriteAnimation();
        this.flashAnim.loadData("/sys/flash01.av", "pics", getImageFlag());
        this.arrowAnim = new SpriteAnimation();
        this.arrowAnim.loadData("/teach/ttl_arw.av", "pics", getImageFlag());
        this.initState = this.STATE_NONE;
    }

    /**
     * Loads two groups, each guarded by one sentinel field: the background JPEGs under the
     * negative image flag and the UI PNGs under the positive one. recycle clears bgMain, so the
     * background group is reloaded on the next enter; the UI group reloads only while rtnNormal is
     * null.
     */
    private void loadImages() {
        System.gc();
        if (this.stakeBitmaps == null) {
            this.stakeBitmaps = new Texture2D[6];
        }
        if (this.bgMain == null) {
            this.bgMain = ResourcePool.getTexture("/ui/jsbg01.jpg", -getImageFlag());
            this.bgSecond = ResourcePool.getTexture("/ui/jsbg02.jpg", -getImageFlag());
            this.bgTrack = ResourcePool.getTexture("/ui/jsbg04.jpg", -getImageFlag());
            this.bgTrackStart = ResourcePool.getTexture("/ui/jsbg05.jpg", -getImageFlag());
            this.menuBg = ResourcePool.getTexture("/ui/menu_bg32.png", -getImageFlag());
            this.bgAward = ResourcePool.getTexture("/ui/jsbg03.jpg", -getImageFlag());
        }
        if (this.rtnNormal == null) {
            // Base paint: 15 px, bold, white. lineHeight and charWidth are measured at this size,
            // and later code that changes the size sets it back to 15.
            this.textPaint = Tools.createDefaultPaint();
            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextSize(15.0F);
            this.textPaint.setFakeBoldText(true);
            this.textPaint.setColor(-1);
            this.lineHeight = Tools.getFontHeight(this.textPaint);
            this.charWidth = Tools.measureText(this.textPaint, "我");

            this.rtnNormal = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getImageFlag());
            this.rtnPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getImageFlag());
            this.helpIcon = ResourcePool.getTexture("/ui/menu_help01.png", getImageFlag());
            this.helpBackground = ResourcePool.getTexture("/ui/menu_help02.png", getImageFlag());
            this.enterNormal = ResourcePool.getTexture("/btn/menu_btn_enter.png", getImageFlag());
            this.enterPressed = ResourcePool.getTexture("/btn/menu_btn_enterpress.png", getImageFlag());

            this.btn05Normal = ResourcePool.getTexture("/btn/menu_btn05.png", getImageFlag());
            // Second copies loaded with an extra true argument; they serve as the grey card
            // background and the disabled button faces.
            this.btn05Tiled = ResourcePool.getTexture("/btn/menu_btn05.png", getImageFlag(), true);
            this.btn05Pressed = ResourcePool.getTexture("/btn/menu_btn05press.png", getImageFlag());
            this.bg82Normal = ResourcePool.getTexture("/ui/menu_bg82.png", getImageFlag());
            this.bg82Tiled = ResourcePool.getTexture("/ui/menu_bg82.png", getImageFlag(), true);
            this.tt01 = ResourcePool.getTexture("/ui/js_tt01.png", getImageFlag());
            this.tt02 = ResourcePool.getTexture("/ui/js_tt02.png", getImageFlag());
            this.tt03 = ResourcePool.getTexture("/ui/js_tt03.png", getImageFlag());
            this.ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getImageFlag());
            this.btn01Normal = ResourcePool.getTexture("/btn/menu_btn01.png", getImageFlag());
            this.btn01Pressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getImageFlag());
            this.awdNormal = ResourcePool.getTexture("/btn/menu_btn_awd.png", getImageFlag());
            this.awdPressed = ResourcePool.getTexture("/btn/menu_btn_awdpress.png", getImageFlag());
            this.awdTiled = ResourcePool.getTexture("/btn/menu_btn_awd.png", getImageFlag(), true);
            this.repNormal = ResourcePool.getTexture("/btn/menu_btn_repup.png", getImageFlag());
            this.repPressed = ResourcePool.getTexture("/btn/menu_btn_reppress.png", getImageFlag());
            this.arnNum = ResourcePool.getTexture("/ui/menu_arn_num01.png", getImageFlag());
            this.jsGo = ResourcePool.getTexture("/ui/menu_jsgo.png", getImageFlag());
            this.ccav02 = ResourcePool.getTexture("/ui/menu_jsccav02.png", getImageFlag());
            this.ccav01 = ResourcePool.getTexture("/ui/menu_jsccav01.png", getImageFlag());
            this.fin = ResourcePool.getTexture("/ui/menu_jsfin.png", getImageFlag());
            this.sta = ResourcePool.getTexture("/ui/menu_jssta.png", getImageFlag());
            this.bg09 = ResourcePool.getTexture("/ui/menu_bg09new.png", getImageFlag());
            this.trackLine = ResourcePool.getTexture("/ui/menu_jsline.png", getImageFlag());
            // Lane badges menu_jsno1 to menu_jsno6 for the race progress bar, indexed by lane.
            this.noImages = new Texture2D[6];
            for (int i = 0; i < 6; i++) {
                this.noImages[i] = ResourcePool.getTexture("/ui/menu_jsno" + (i + 1) + ".png", getImageFlag());
            }
        }
    }

    /**
     * Same GMT+8 format as formatTime, applied to the current server time; only used in the parse
     * log.
     */
    private String currentTimeText() {
        long now = GameData.getServerTime();
        Date dateTime = new Date(now);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(dateTime);
    }

    static void resetStakeInfo() {
    }

    /**
     * Clears the "new" mark of menu item 22 when nothing needs the player. It counts as needed
     * when tier 0's betting window is open and some tier has no bet or a status-2 bet, or when a
     * tier below tierCount has a bet lineup and a pending award. It never sets the mark.
     */
    private void updateBetHint() {
        boolean hasAction = false;
        // Only tier 0's window is checked, for every tier.
        if ((this.raceSchedule[0] != null) && (this.raceSchedule[0][2] <= GameData.getServerTime())
                && (GameData.getServerTime() <= this.raceSchedule[0][3])) {
            int selected = -1;
            // selected ends as the last tier that matches; only whether any tier matched is used.
            for (int i = 0; (this.tierButtons != null) && (i < this.tierButtons.length); i++) {
                if ((this.todayStakeInfo == null) || (this.todayStakeInfo[i] == null) || (this.todayStakeInfo[i][1] == 2)) {
                    selected = i;
                }
            }
            if (selected != -1) {
                hasAction = true;
            }
        }
        // Stops at tierCount as well, so awards on locked tiers are ignored.
        for (int i = 0; (this.beforePlayNums != null) && (i < this.beforePlayNums.length) && (i < tierCount); i++) {
            if ((this.beforePlayNums[i] != null) && (this.hasAward != null) && (this.hasAward[i])) {
                hasAction = true;
                break;
            }
        }
        if (!hasAction) {
            FunctionMenu.getInstance().setFunctionNew(22, false);
        }
    }

    /**
     * Called when the player card page is left: frees the cached card and prize textures so they
     * are redrawn for the next tier. needsReset makes drawDetail send a stake count request on its
     * first frame.
     */
    final void onStop() {
        this.needsReset = true;

        //释放选手卡片图片
        if (this.stakeBitmaps != null) {
            for (int i = 0; i < this.stakeBitmaps.length; i++) {
                if (this.stakeBitmaps[i] != null) {
                    App.getInstance().getGameView().releaseTexture(this.stakeBitmaps[i]);
                    this.stakeBitmaps[i] = null;
                }
            }
        }
        releaseRankBitmap();
        this.stage = this.STAGE_DETAIL;
    }

    /**
     * Clears every static table and the singleton; destroy calls it after recycle. readState and
     * writeState recreate resultTimes2 when it is null.
     */
    private static void resetStatics() {
        middleNeedle = 0;
        highNeedle = 0;
        tierCount = 0;
        forecastInfo = null;
        roleInfo = null;
        raceTimeRows = null;
        raceTimes = null;
        bgMusic = null;
        overMusic = null;
        readyMusic = null;
        goMusic = null;
        dayCount = 0;
        rewardStatus = null;
        todayStakes = null;
        timeCache = null;
        betCountdown = null;
        resultTimes2 = null;
        // Only the slots are cleared; the array itself is kept.
        for (int i = 0; (countdowns != null) && (i < countdowns.length); i++) {
            countdowns[i] = null;
        }
        lightCountdown = null;
        playerLevel = 0;
        racePlayers = null;
        instance = null;
    }

    /**
     * Prepares a new run of the race: clears the run, finish and scroll-lock flags, shows only the
     * first result row, drops rankX so drawResultPhase slides rows in again, and returns the
     * countdown to its first digit.
     */
    final void resetState() {
        instance.raceRunning = false;
        instance.raceOver = false;
        instance.scrollLocked = false;
        instance.rankVisible = new boolean[7];
        instance.rankVisible[0] = true;
        instance.rankX = null;
        for (int i = 0; i < this.bounceAlpha.length; i++) {
            this.bounceAlpha[i] = 0;
            this.bounceScale[i] = 0.0F;
        }
        this.phaseActive[0] = true;
        for (int i = 1; i < this.phaseActive.length; i++) {
            this.phaseActive[i] = false;
        }
    }

    /**
     * The next drawDetail frame rebuilds the prize and stake-count texture.
     */
    final void releaseRankBitmap() {
        if (this.rankBitmap != null) {
            App.getInstance().getGameView().releaseTexture(this.rankBitmap);
            this.rankBitmap = null;
        }
    }

    /**
     * Blocking entry point: creates or reuses the singleton, resets per-visit fields, loads
     * images, config and buttons, then polls every 20 ms while it waits for the race reply. It
     * keeps polling for as long as dataLoaded stays false.
     */
    public static GameContext enter(Context context) {
        loading:
        {
            try {
                App.getInstance().getLoadView().setLoadingPercent(0);
                // RaceTrack config is loaded only when the singleton is first created.
                if (instance == null) {
                    instance = new GameContext(context);
                    RaceTrack.loadConfig();
                }
                App.getInstance().getLoadView().setLoadingPercent(20);
                instance.context = context;
                // Each visit starts on the main page with no tier chosen, so createLoaders and
                // sendRandomRequest treat this as their first run.
                instance.selectedTier = -1;
                instance.stage = instance.STAGE_MAIN;
                instance.firstEnter = true;
                instance.loadState = instance.STATE_INIT;
                instance.firstResultReceived = false;
                instance.dataLoaded = false;
                instance.loadImages();
                instance.init();
                App.getInstance().getLoadView().setLoadNote("加载场景");
                App.getInstance().getLoadView().setLoadingPercent(30);
                instance.createLoaders();
                App.getInstance().getLoadView().setLoadNote("加载场景");
                App.getInstance().getLoadView().setLoadingPercent(35);
                // Marks whether the request has been sent, so it goes out once, on the first loop
                // pass after a 20 ms sleep.
                int flag = instance.STATE_INIT;
                //等待服务器返回赛马数据
                do {
                    // If the flag is seen here, the labelled break skips loadAnimations; draw()
                    // then sees dataLoaded still true and loads the animations on its first frame.
                    if (instance.dataLoaded) {
                        App.getInstance().getLoadView().setLoadingPercent(100);
                        instance.setRemoved(false);
                        instance.setVisible(true);
                        break loading;
                    }
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (flag == instance.STATE_INIT) {
                        instance.sendRaceInfoRequest();
                        App.getInstance().getLoadView().setLoadNote("联网获取数据中");
                        DebugLog.print(TAG + "getInstance sendRace();");
                        flag = instance.STATE_NONE;
                    }
                } while (!instance.dataLoaded);
                // Reached when the loop condition sees the flag first; clearing it here stops
                // draw() from loading the animations again.
                instance.dataLoaded = false;

                DebugLog.print(TAG + "==App.getInstance().loadPlayerAnimates()开始:");
                instance.loadAnimations(true); //参数：是否显示加载进度
                DebugLog.print(TAG + "==App.getInstance().loadPlayerAnimates()结束:");
                App.getInstance().getLoadView().setLoadingPercent(100);
                DebugLog.print(TAG + "==App.getInstance().getGLLoadView().setLoadingPercent(100);==1");
                instance.setRemoved(false);
                instance.setVisible(true);
                return instance;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DebugLog.print(TAG + "==App.getInstance().getGLLoadView().setLoadingPercent(100);==2");
        return instance;
    }

    /**
     * Reads exactly three longs, one per tier, in the order writeState wrote them; on a read error
     * the remaining entries keep their old values.
     */
    public static void readState(DataInputStream dis) {
        try {
            if (resultTimes2 == null) {
                resultTimes2 = new long[3];
            }
            for (int i = 0; i < resultTimes2.length; i++) {
                resultTimes2[i] = dis.readLong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the three per-tier watched-race times in tier order, creating the array with zeros if
     * resetStatics cleared it.
     */
    public static void writeState(DataOutputStream dos) {
        try {
            if (resultTimes2 == null) {
                resultTimes2 = new long[3];
            }
            for (int i = 0; i < resultTimes2.length; i++) {
                dos.writeLong(resultTimes2[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the race reply. Key "1" gives race ids and numbers, "2" the runners per tier, "3" the
     * player's bet records, and "4" the totals; the schedule is then recomputed for the new round.
     * Only a JSONException is caught, and in that case dataLoaded stays false.
     */
    void parseRaceData(String data) {
        try {
            JSONObject root = new JSONObject(data);

            // Key "1" holds pairs for three tiers: even positions are result ids and odd positions
            // race numbers.
            JSONArray playNumArr = root.optJSONArray("1");
            this.todayResultIds = new int[3];
            this.todayRacNums = new int[3];
            if (playNumArr != null) {
                for (int i = 0; i < 3; i++) {
                    this.todayResultIds[i] = playNumArr.optInt(i * 2);
                    this.todayRacNums[i] = playNumArr.optInt(i * 2 + 1);
                }
                DebugLog.print(TAG + "=====对应的场次的编号playNumArr.getInt(1):" + playNumArr.optInt(1));

                //每天的第一场开始下标为0
                this.roundIndex = (playNumArr.optInt(1) - 1) / 3;
            }

            // 42 values per tier, seven per runner: 0 is the runner number, 1 to 4 are stat
            // strings, 5 is the stake count. Runner 2 of tier 1 has its stake count at 1*42 + 2*7
            // + 5 = 61. Values past the last full group of 42 are ignored.
            JSONArray tierData = root.optJSONArray("2");
            if (tierData != null) {
                int groupCount = tierData.length() / 42;
                if (groupCount > 0) {
                    this.playerNumbers = new int[groupCount][];
                    this.playerQualities = new String[groupCount][][];
                    this.stakeCounts = new int[groupCount][];

                    //每档6名选手，每名选手7个字段
                    for (int i = 0; i < groupCount; i++) {
                        this.playerNumbers[i] = new int[6];
                        for (int j = 0; j < 6; j++) {
                            this.playerNumbers[i][j] = tierData.optInt(i * 42 + j * 7);
                        }
                        this.playerQualities[i] = new String[6][];
                        for (int j = 0; j < 6; j++) {
                            this.playerQualities[i][j] = new String[4];
                            this.playerQualities[i][j][0] = tierData.optString(i * 42 + j * 7 + 1);
                            this.playerQualities[i][j][1] = tierData.optString(i * 42 + j * 7 + 2);
                            this.playerQualities[i][j][2] = tierData.optString(i * 42 + j * 7 + 3);
                            this.playerQualities[i][j][3] = tierData.optString(i * 42 + j * 7 + 4);
                        }
                        this.stakeCounts[i] = new int[6];
                        for (int j = 0; j < 6; j++) {
                            this.stakeCounts[i][j] = tierData.optInt(i * 42 + j * 7 + 5);
                        }
                    }
                }
            }

            // The bet-record arrays are cleared before parsing, so a reply without key "3" leaves
            // no bet, no award and result ids of -1.
            JSONArray betArray = root.optJSONArray("3");
            this.todayStakeInfo = null;
            this.startTimes = new long[3];
            this.hasAward = new boolean[3];
            this.resultIds = new int[]{-1, -1, -1};
            this.tempRankingNums = null;
            this.beforeRankingNum = null;
            this.beforeStakeNums = null;
            this.beforePlayNums = null;
            if ((betArray != null) && (betArray.length() > 0)) {
                this.todayStakeInfo = new int[3][];
                this.beforeDiffs = new int[betArray.length()];
                this.startTimes = new long[3];
                this.hasAward = new boolean[3];
                this.stakeIds = new int[3];
                this.tempRankingNums = new int[3][];
                this.beforeRankingNum = new int[3][];
                this.beforeStakeNums = new int[3][];
                this.beforePlayNums = new int[3][];
                for (int i = 0; i < betArray.length(); i++) {
                    JSONObject obj = betArray.getJSONObject(i);

                    // "diff" is used directly as an index into three-slot arrays, so it must be 0,
                    // 1 or 2.
                    int tier = obj.getInt("diff");
                    this.beforeDiffs[i] = tier;
                    this.todayStakeInfo[tier] = new int[2];
                    // "waynum" is a 1-based lane and is stored 0-based; the status slot stays 0
                    // from array creation.
                    this.todayStakeInfo[tier][0] = obj.optInt("waynum") - 1;
                    long ractime = obj.optLong("ractime");
                    this.startTimes[tier] = ractime;
                    this.hasAward[tier] = true;
                    this.resultIds[tier] = obj.optInt("resultid");
                    this.stakeIds[tier] = obj.optInt("id");

                    JSONArray sprData = obj.optJSONArray("sprdata");
                    if (sprData != null) {
                        int rankCount = sprData.length() / 3;
                        this.tempRankingNums[tier] = new int[6];
                        this.beforeRankingNum[tier] = new int[6];
                        this.beforeStakeNums[tier] = new int[6];
                        this.beforePlayNums[tier] = new int[6];
                        //每三个数一组：选手号、押注数、跑道号
                        for (int j = 0; j < rankCount; j++) {
                            // The third value of each triple, minus one, links index j both ways:
                            // a third value of 4 in triple 0 sets tempRankingNums[3] = 0 and
                            // beforeRankingNum[0] = 3.
                            this.tempRankingNums[tier][sprData.optInt(j * 3 + 2) - 1] = j;
                            this.beforeRankingNum[tier][j] = sprData.optInt(j * 3 + 2) - 1;
                            this.beforeStakeNums[tier][j] = sprData.optInt(j * 3 + 1);
                            this.beforePlayNums[tier][j] = sprData.optInt(j * 3 + 0);
                        }
                    }
                }
            }

            // Without key "4", haveStakeInfo keeps three null rows, and drawDetail then shows a
            // count of 0.
            JSONObject myInfo = root.optJSONObject("4");
            this.haveStakeInfo = new int[3][];
            if (myInfo != null) {
                for (int i = 0; i < 3; i++) {
                    this.haveStakeInfo[i] = new int[2];
                    this.haveStakeInfo[i][0] = myInfo.optInt("t" + i);
                    this.haveStakeInfo[i][1] = myInfo.optInt("f" + i);
                }
            }
            // Needs roundIndex from key "1"; without that key the old roundIndex is used.
            this.raceSchedule = new long[3][];
            this.nextStartTimes = new long[3][];
            for (int i = 0; i < 3; i++) {
                this.raceSchedule[i] = new long[4];
                this.nextStartTimes[i] = new long[1];
                this.nextStartTimes[i][0] = computeRaceTime(this.roundIndex + 1, i, 0);
                for (int j = 0; j < 4; j++) {
                    this.raceSchedule[i][j] = computeRaceTime(this.roundIndex, i, j);
                }
            }
            DebugLog.print("--------------------------------------");
            DebugLog.printInts2D(this.stakeCounts, "****RACE对应的押注人数**8stakeNumber");
            DebugLog.printInts2D(this.playerNumbers, "**RACE选手的号从1开始**arr_playerNums");
            DebugLog.printInts2D(this.beforePlayNums, "**RACE押注的那次选手号**arr_beforePlayNums");
            DebugLog.printStrings3D(this.playerQualities, "**RACE选手的品质**str_playerQualitys");
            DebugLog.printInts2D(this.haveStakeInfo, "**RACE总共押注的情况**arr_haveStakeInfor");
            DebugLog.printLongs2D(this.raceSchedule, "**RACE开奖时间**arr_raceTimes");
            DebugLog.printLongs2D(this.nextStartTimes, "下轮的开赛时间arr_nextStartTime");
            DebugLog.printInts2D(this.currentStakeCounts, "实时的押注人数currentStakeNums");
            DebugLog.print(TAG + "====当前的系统毫秒数：" + GameData.getServerTime());
            DebugLog.printInts2D(this.todayStakeInfo, "**RACE押注没领取的情况**arr_todayStakeInfor");
            DebugLog.printInts2D(this.tempRankingNums, "(((RACE)))排名对应的跑道号tempRankingNums");
            DebugLog.printInts2D(this.beforeRankingNum, "**RACE跑道对应的排名**arr_beforeRankingNum");
            DebugLog.printLongs(this.startTimes, "**RACE以押注的跑道对应的那次开奖时间**\tarr_startTimes");
            DebugLog.printInts(this.beforeDiffs, "**RACE以押注的跑道对应的难度**\tarr_beforeDiffs");
            DebugLog.printInts(this.resultIds, "**RACE以押注的场次的id**\tarr_resultId");
            DebugLog.printInts(this.todayResultIds, "**RACE今天场次对应的id**arr_todayResultId");
            DebugLog.printInts(this.todayRacNums, "**RACE今天场次场次编号：**arr_todayRacNum");
            DebugLog.print(TAG + "=====对应的场次的编号playNumArr.getInt(1):"
                    + (playNumArr != null ? String.valueOf(playNumArr.optInt(1)) : "null"));
            DebugLog.print("=====对应的场次dayCount:" + this.roundIndex);
            DebugLog.print("***********服务器的时间" + currentTimeText() + "*****************");
            DebugLog.print("--------------------------------------");
            // Read by the loop in enter() or by draw(), whichever sees it first.
            this.dataLoaded = true;
            // A fresh record also lets the tier and claim buttons act on the next press.
            this.pendingReplay = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the ranking payload into per-lane and per-place arrays, stores them as the result, and
     * switches to the award page. Entries before the last are 1-based lanes in finish order; the
     * last entry is not read. Payload [3,1,2,6,5,4,x] gives sourceRanks [2,0,1,5,4,3] and
     * normalizedRanks [1,2,0,5,4,3].
     */
    final void parseRankings(String payload, int raceIndex) {
        try {
            int rank = 0;
            JSONArray rankingArray = new JSONArray(payload);
            int[] sourceRanks = new int[6];
            if (rankingArray != null) {
                for (int i = 0; i < rankingArray.length() - 1; i++) {
                    sourceRanks[i] = rankingArray.optInt(i) - 1;
                }
            }
            DebugLog.printInts(sourceRanks, "==========arr_reRankingNum=====");
            int[] normalizedRanks = new int[6];
            if (sourceRanks != null) {
                // Assumes six distinct lanes; with fewer entries the zero defaults point several
                // places at lane 0.
                for (; rank < 6; rank++) {
                    normalizedRanks[sourceRanks[rank]] = rank;
                }
            }
            DebugLog.printInts(normalizedRanks, "==========arr_reRankingNums=====");
            // Created here so that parseStakeCounts can store live counts per tier from now on.
            if (this.currentStakeCounts == null) {
                this.currentStakeCounts = new int[3][];
            }
            int[] currentStakesToUse;
            // Live counts for this tier take priority over the counts from the main reply.
            if (this.currentStakeCounts != null) {
                currentStakesToUse = this.currentStakeCounts[raceIndex] != null
                        ? this.currentStakeCounts[raceIndex] : this.stakeCounts[raceIndex];
            } else {
                currentStakesToUse = this.stakeCounts[raceIndex];
            }
            // normalizedRanks is passed as rankSlots and sourceRanks as resultRanks; the race
            // start time becomes the date shown on the award page.
            setResultData(this.playerNumbers[raceIndex], this.playerAnims[raceIndex], normalizedRanks, sourceRanks,
                    currentStakesToUse, this.raceSchedule[raceIndex][1]);
            this.stage = this.STAGE_AWARD;
            this.timeoutFlag = false;
            App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one line to a per-game text file or the action log, chosen by channel; any channel
     * other than 1, 2 or 3 writes nothing. Channel 1 with game "g" and folder "f" writes to
     * /rac_stake/g/f.txt.
     */
    public static void logLine(String gameName, String message, String folderName, int channel) {
        if (channel == 1) {
            FileAppender.appendToFile(stakePath + gameName + "/" + folderName + ".txt", message);
        } else if (channel == 2) {
            FileAppender.appendToFile(awardPath + gameName + "/" + folderName + ".txt", message);
        } else if (channel == 3) {
            ActLogger.logToFile(buttonInfoName, 0, 0, message, false);
        }
    }

    /**
     * Draws one 260-px tier column on the main page: prize, enter button and status lines for an
     * open tier, or the unlock level for a locked one. Index 2 gives slotX = originX + 533 and
     * centre originX + 663.
     */
    private void drawPlayerSlot(GL10 gl, int index, boolean active) {
        int slotX = this.originX + 13 + index * 260;
        int slotY = this.originY + 272;
        int centerX = slotX + 130;
        int awardY;
        if (active) {
            awardY = slotY + 20;
            int buttonX = centerX - this.enterPressed.getWidth() / 2;
            int buttonY = awardY + 25 + 15;
            this.tierButtons[index].setPosition(buttonX, buttonY);
            this.tierButtons[index].draw(gl);
            int timeTop = buttonY + 15 + this.enterPressed.getHeight();
            // Counts as having bet when the tier's bet is not yet in status 2, or when a past race
            // on this tier still has a pending award and its result has not been watched since it
            // started.
            boolean hasStaked = (this.todayStakeInfo != null && index != -1 && this.todayStakeInfo[index] != null
                    && this.todayStakeInfo[index][1] != 2)
                    || (this.startTimes != null && index < this.startTimes.length && resultTimes2 != null
                    && index < resultTimes2.length && resultTimes2[index] <= this.startTimes[index]
                    && this.hasAward != null && this.hasAward[index]
                    && GameData.getServerTime() > this.startTimes[index]);
            // A pending award whose race has already started replaces the status line with the
            // claim prompt and lights menu item 22.
            if (this.startTimes != null && index < this.startTimes.length && this.startTimes[index] > 0L
                    && this.hasAward != null && this.hasAward[index]
                    && GameData.getServerTime() > this.startTimes[index]) {
                FunctionMenu.getInstance().setFunctionNew(22, true);
                int drawYPos = buttonY + 15 + this.enterPressed.getHeight();
                int drawXPos = buttonX + this.enterPressed.getWidth() / 2;
                GlDrawer.getInstance(gl).drawText4(gl, "领取奖励！", drawXPos, drawYPos, 265172507, this.shadowColor, 1, 3,
                        this.textPaint);
            } else {
                // The status text follows the tier's window: before betting, betting open, betting
                // closed, or after the start.
                buttonY += 15;
                int drawYPos = buttonY + this.enterPressed.getHeight();
                int drawXPos = buttonX + this.enterPressed.getWidth() / 2;
                String text = "";
                int color = this.textColor;
                if (this.raceSchedule != null) {
                    if ((this.raceSchedule[index] != null) && (this.raceSchedule[index][0] <= GameData.getServerTime())
                            && (GameData.getServerTime() <= this.raceSchedule[index][2])) {
                        // The row is the same tier in the next round; past the table's end it
                        // falls back to row index, the first round. With 12 rows, round 3 and tier
                        // 1 give 13, so row 1 is used.
                        int row = (this.roundIndex + 1) * 3 + index >= raceTimeRows.length ? index
                                : (this.roundIndex + 1) * 3 + index;
                        // Column k + 2 of a clock row is phase k, so column 4 is the raw
                        // bet-opening clock text and column 3 the race start.
                        text = raceTimeRows[row][4] + "开始下注";
                        color = -15115882;
                    } else if ((this.raceSchedule[index] != null) && (this.raceSchedule[index][2] <= GameData.getServerTime())
                            && (GameData.getServerTime() <= this.raceSchedule[index][3])) {
                        if (hasStaked) {
                            text = "本场已押宝！";
                            color = -11024366;
                        } else {
                            text = "可以下注啦！";
                            color = -15115882;
                        }
                    } else if ((this.raceSchedule[index] != null) && (this.raceSchedule[index][3] <= GameData.getServerTime())
                            && (GameData.getServerTime() <= this.raceSchedule[index][1])) {
                        if (hasStaked) {
                            text = "押宝已结束" + "(已押宝)！";
                        } else {
                            text = "押宝已结束" + "(未押宝)！";
                        }
                        color = -2986671;
                    } else if (GameData.getServerTime() > this.raceSchedule[index][1]) {
                        if (hasStaked) {
                            text = "领取奖励";
                            color = 265172507;
                        } else {
                            int row = (this.roundIndex + 1) * 3 + index >= raceTimeRows.length ? index
                                    : (this.roundIndex + 1) * 3 + index;
                            text = "下场 " + raceTimeRows[row][2] + "开始";
                            color = -16648960;
                        }
                    }
                }
                GlDrawer.getInstance(gl).drawText4(gl, text, drawXPos, drawYPos, color, this.shadowColor, 1, 3,
                        this.textPaint);
            }
            // After the race starts, the bottom line shows the next round's start time; before
            // that, the current round's.
            int drawYPos = (int) (timeTop + this.textPaint.getTextSize() + 5.0F);
            if (this.raceSchedule[index][1] <= GameData.getServerTime()) {
                int pos = (this.roundIndex + 1) * 3 + index >= raceTimeRows.length ? index
                        : (this.roundIndex + 1) * 3 + index;
                GlDrawer.getInstance(gl).drawText4(gl, "下场 " + raceTimeRows[pos][3] + "开赛", centerX, drawYPos,
                        -16648960, this.shadowColor, 1, 3, this.textPaint);
            } else if (this.roundIndex * 3 + index < raceTimeRows.length) {
                GlDrawer.getInstance(gl).drawText4(gl, raceTimeRows[this.roundIndex * 3 + index][3] + "开赛", centerX,
                        drawYPos, -15115882, this.shadowColor, 1, 3, this.textPaint);
            }
        } else {
            awardY = slotY + 60;
            String restText = "";
            if (index == 1) {
                restText = middleNeedle + "级开启";
            } else if (index == 2) {
                restText = highNeedle + "级开启";
            }
            int restTextTop = awardY + 25 + 20;
            GlDrawer.getInstance(gl).drawText4(gl, restText, centerX, restTextTop, -4825, this.shadowColor, 1, 17,
                    this.textPaint);
        }
        // The prize is drawn at 25 px and the paint is set back to 15 px for the other text.
        this.textPaint.setTextSize(25.0F);
        GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatNumber((long) raceAwards[index][0], 1) + "铜钱",
                centerX, awardY, -4825, this.shadowColor, 1, 17, this.textPaint);
        this.textPaint.setTextSize(15.0F);
    }

    /**
     * Request 1404 is a short message id followed by the session key as UTF, or an empty string
     * when there is no key. The callback is created with no tier fields set.
     */
    final void sendRaceInfoRequest() {
        busy = true;
        try {
            ByteArrayOutputStream array2 = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(array2);
            out.writeShort(1404);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            NetManager.send(1404, array2.toByteArray(), new RaceRequestCallback(this), "获取赛马的基本信息", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same 1404 payload but with a RingDataListener, a false last argument and no busy flag; being
     * static, it works while the screen is closed.
     */
    static void sendCountdownRaceInfoRequest() {
        try {
            ByteArrayOutputStream array2 = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(array2);
            out.writeShort(1404);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            NetManager.send(1404, array2.toByteArray(), new RingDataListener(), "倒计时获取赛马的基本信息", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the timers and the menu item 22 mark from tier 0 of round dayCount. Before betting
     * opens, it times the opening; once betting has closed, or exactly at opening time, it times
     * each tier's unstarted race and the next opening; while betting is open, it times the close
     * and the next opening. It then lights the mark for any pending reward.
     */
    static void checkRaceStatus() {
        DebugLog.print(TAG + "=============关于赛马提示============开始");
        DebugLog.print(TAG + "系统时间:" + formatTime(GameData.getServerTime()) + "场次num_dayCount:" + dayCount);
        ActLogger.logToFile("ractiplog", 0, 0, "=============关于赛马提示============开始", false);
        ActLogger.logToFile("ractiplog", 0, 0,
                "系统时间:" + formatTime(GameData.getServerTime()) + "场次num_dayCount:" + dayCount, false);
        if (GameData.getServerTime() < computeRaceTime(dayCount, 0, 2)) {
            DebugLog.print(TAG + "=============还未押注的时间============");
            ActLogger.logToFile("ractiplog", 0, 0, "=============还未押注的时间============", false);
            startResultCountdown(dayCount);
        } else if ((computeRaceTime(dayCount, 0, 2) >= GameData.getServerTime())
                || (GameData.getServerTime() >= computeRaceTime(dayCount, 0, 3))) {
            DebugLog.print(TAG + "=============押注结束期间============");
            ActLogger.logToFile("ractiplog", 0, 0, "=============押注结束期间============", false);
            // Uses tier 0's closing time for every tier but each tier's own start time, so a timer
            // is added only for tiers still before their start.
            for (int i = 0; i < tierCount; i++) {
                if ((computeRaceTime(dayCount, 0, 3) < GameData.getServerTime())
                        && (GameData.getServerTime() < computeRaceTime(dayCount, i, 1))) {
                    DebugLog.print(TAG + "=============押注结束期间并且没有开赛的场次i：============" + i);
                    ActLogger.logToFile("ractiplog", 0, 0, "=============押注结束期间并且没有开赛的场次i：============" + i,
                            false);
                    startCountdown(dayCount, i);
                }
            }
            FunctionMenu.getInstance().setFunctionNew(22, false);
            DebugLog.print(TAG + "=光圈不亮了=");
            ActLogger.logToFile("ractiplog", 0, 0, "=光圈不亮了=", false);
            startResultCountdown(dayCount + 1);
        } else {
            DebugLog.print(TAG + "=============押注期间============");
            ActLogger.logToFile("ractiplog", 0, 0, "=============押注期间============", false);
            // During betting the mark lights when the stake list is null or any open tier has no
            // entry.
            if (todayStakes != null) {
                for (int i = 0; (todayStakes != null) && (i < todayStakes.length) && (i < tierCount); i++) {
                    if (todayStakes[i] == null) {
                        resetStakeInfo();
                        FunctionMenu.getInstance().setFunctionNew(22, true);
                        DebugLog.print(TAG + "光圈变亮arr2_todayStakeInfor[i] == null");
                        ActLogger.logToFile("ractiplog", 0, 0, "光圈变亮arr2_todayStakeInfor[i] == null", false);
                        break;
                    }
                }
            } else {
                resetStakeInfo();
                FunctionMenu.getInstance().setFunctionNew(22, true);
                DebugLog.print(TAG + "光圈变亮arr2_todayStakeInfor == null");
                ActLogger.logToFile("ractiplog", 0, 0, "光圈变亮arr2_todayStakeInfor == null", false);
            }
            startBetCountdown(dayCount);
            startResultCountdown(dayCount + 1);
        }

        // Runs after every branch, so a pending reward can light the mark again after it was
        // cleared above.
        for (int i = 0; (rewardStatus != null) && (i < rewardStatus.length) && (i < tierCount); i++) {
            if ((rewardStatus[i] != null) && (rewardStatus[i].length > 1)) {
                DebugLog.print(TAG + "=============有没有领奖的情况，光圈亮============");
                FunctionMenu.getInstance().setFunctionNew(22, true);
                ActLogger.logToFile("ractiplog", 0, 0, "光圈亮了=============有没有领奖的情况，光圈亮============", false);
                break;
            }
        }
        DebugLog.print(TAG + "=============关于赛马提示============结束");
        ActLogger.logToFile("ractiplog", 0, 0, "=============关于赛马提示============结束", false);
    }

    /**
     * Midnight of the current server day in GMT+8, in milliseconds.
     */
    static long todayStartMillis() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(GameData.getServerTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Widest text among places 2 to 6 of the selected tier: index 1 measures "lane + name", any
     * other index measures the stake-count label. drawAwardPhase uses the widths to line up its
     * columns; 0 when the tier has no prize row.
     */
    private int measureMaxWidth(int index) {
        if (raceAwards[this.selectedTier] != null) {
            int maxWidth = 0;
            for (int i = 1; i < raceAwards[this.selectedTier].length; i++) {
                int textWidth;
                if (index == 1) {
                    textWidth = Tools.measureText(this.textPaint,
                            (this.rankSlots[i] + 1) + "号" + racePlayers[this.playerOrder[this.rankSlots[i]] - 1][1]);
                } else {
                    textWidth = Tools.measureText(this.textPaint, "投注人数：" + this.stakeTotals[this.rankSlots[i]]);
                }
                if (textWidth > maxWidth) {
                    maxWidth = textWidth;
                }
            }
            return maxWidth;
        }
        return 0;
    }

    // 计算指定场次、档位、阶段的时刻（东八区，跨天时按前后一天修正）
    static long computeRaceTime(int round, int tier, int phase) {
        // Midnight of the current server day in GMT+8; table values up to 86400 seconds times 1000
        // still fit in an int.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(GameData.getServerTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long firstStart = cal.getTimeInMillis() + (int) raceTimes[0][0][0] * 1000;
        // A round past the table wraps to round 0: today if the day's first start is still ahead,
        // otherwise tomorrow. With four rounds and a first start at 08:00, asking for round 4 at
        // 23:50 gives round 0 at 08:00 the next day.
        if (round >= raceTimes.length) {
            if (GameData.getServerTime() < firstStart) {
                return cal.getTimeInMillis() + (int) raceTimes[0][tier][phase] * 1000;
            }
            return cal.getTimeInMillis() + (int) raceTimes[0][tier][phase] * 1000 + 86400000L;
        }
        // The last round counts as yesterday's while the day's first start has not been reached
        // yet, so after midnight its times stay in the past.
        if (round == raceTimes.length - 1) {
            if (GameData.getServerTime() < firstStart) {
                return cal.getTimeInMillis() + (int) raceTimes[round][tier][phase] * 1000 - 86400000L;
            }
            return cal.getTimeInMillis() + (int) raceTimes[round][tier][phase] * 1000;
        }
        return cal.getTimeInMillis() + (int) raceTimes[round][tier][phase] * 1000;
    }

    /**
     * Formats a millisecond time as a full date and time in GMT+8 for the logs.
     */
    public static String formatTime(long timestampMillis) {
        Date dateTime = new Date(timestampMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(dateTime);
    }

    /**
     * Request 1402: message id, session key, then the two values as one byte each. The callback
     * carries the tier that was selected when the bet was sent.
     */
    void sendBet(int clickIndex, int raceId) {
        busy = true;
        try {
            ByteArrayOutputStream array2 = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(array2);
            out.writeShort(1402);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeByte(clickIndex);
            out.writeByte(raceId);
            DebugLog.print("发送场次的编号:" + clickIndex + "赛道的编号：" + raceId);
            RaceRequestCallback call = new RaceRequestCallback(this);
            call.tier = this.selectedTier;
            NetManager.send(1402, array2.toByteArray(), call, "押注", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads stake counts from keys "1" to "6" into lanes 0 to 5; a missing key gives 0. The result
     * becomes currentStakes and, when parseRankings has created currentStakeCounts, that tier's
     * live counts too. The prize texture is released so the new counts appear on the next frame.
     */
    void parseStakeCounts(String data, int tier) {
        try {
            JSONObject object = new JSONObject(data);
            int[] stakes = new int[6];
            if (object != null) {
                for (int i = 0; i < 6; i++) {
                    stakes[i] = object.optInt(String.valueOf(i + 1));
                }
            }
            DebugLog.printInts(stakes, "<<<<<<<<<<<<<更新押注人数tempStake>>>>>>>>>>>>>>>");
            this.currentStakes = stakes;
            releaseRankBitmap();
            if (this.currentStakeCounts != null) {
                if (this.currentStakeCounts[tier] == null) {
                    this.currentStakeCounts[tier] = stakes;
                } else {
                    this.currentStakeCounts[tier] = stakes;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the main page: money and gold header, tier 0's schedule status, the three tier blurbs
     * and columns, then re-fetches data once the next round begins.
     */
    private void drawMain(GL10 gl) {
        this.bgMain.drawPart(gl, 0, 0, this.bgMain.getWidth(), this.bgMain.getHeight(), 0, this.originX, this.originY,
                20, 255, 1.0, 1.0);
        GlDrawer.getInstance(gl).drawText4(gl,
                String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getMoney())),
                this.originX + 100, this.originY + 28, this.textColor, this.shadowColor, 1, 3, this.textPaint);
        GlDrawer.getInstance(gl).drawText4(gl,
                String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getGoldHammer())),
                this.originX + 220, this.originY + 28, -334029, this.shadowColor, 1, 3, this.textPaint);
        int x = this.originX + 275;
        int y = this.originY + 20;
        this.textPaint.setColor(-3657693);
        // Runs before drawPlayerSlot, which can set the mark again for a claimable award.
        updateBetHint();
        String text = "";
        synchronized (this.syncLock) {
            if (this.raceSchedule != null) {
                String text2;
                // Branches are tested from tier 0's early phases and then from the latest start
                // down, so at a shared boundary the first branch wins: at exactly tier 2's start,
                // the high-tier text is shown.
                if (this.raceSchedule[0] != null && this.raceSchedule[0][0] <= GameData.getServerTime()
                        && GameData.getServerTime() <= this.raceSchedule[0][2]) {
                    text = "距下注开始：" + formatCountdown(this.raceSchedule[0][2]);
                    text2 = "";
                } else if (this.raceSchedule[0] != null && this.raceSchedule[0][2] <= GameData.getServerTime()
                        && GameData.getServerTime() <= this.raceSchedule[0][3]) {
                    text = "可以下注啦！";
                    text2 = "距下注结束：" + formatCountdown(this.raceSchedule[0][3]);
                } else if (this.raceSchedule[0] != null && this.raceSchedule[0][3] <= GameData.getServerTime()
                        && GameData.getServerTime() <= this.raceSchedule[0][1]) {
                    text = "下注已结束！";
                    text2 = "距初级场开赛开始：" + formatCountdown(this.raceSchedule[0][1]);
                } else if (this.raceSchedule[0] != null && this.raceSchedule[2] != null
                        && this.raceSchedule[2][1] <= GameData.getServerTime()
                        && GameData.getServerTime() <= this.nextStartTimes[0][0]) {
                    text = "高级场已开赛！";
                    text2 = "距下一场开始：" + formatCountdown(this.nextStartTimes[0][0]);
                } else if (this.raceSchedule[1] != null && this.raceSchedule[2] != null
                        && this.raceSchedule[1][1] <= GameData.getServerTime()
                        && GameData.getServerTime() <= this.raceSchedule[2][1]) {
                    text = "中级场已开赛！";
                    text2 = "距高级场开始：" + formatCountdown(this.raceSchedule[2][1]);
                } else if (this.raceSchedule[1] != null && this.raceSchedule[0] != null
                        && this.raceSchedule[0][1] <= GameData.getServerTime()
                        && GameData.getServerTime() <= this.raceSchedule[1][1]) {
                    text = "初级场已开赛！";
                    text2 = "距中级场开始：" + formatCountdown(this.raceSchedule[1][1]);
                } else {
                    text2 = "";
                }
                if (!text.equals("")) {
                    CommonUtils.drawGlText(gl, text, x, y, 20, this.textPaint);
                }
                if (!text2.equals("")) {
                    y += 25;
                    CommonUtils.drawGlText(gl, text2, x, y, 20, this.textPaint);
                }
            }
        }
        this.textPaint.setColor(-1);
        CommonUtils.drawGlTextLines(gl, "激情与速度的奇妙之旅~", this.originX + 30 + 10, this.originY + 140,
                this.lowTierText, 5, 100, -16777216, this.textPaint);
        CommonUtils.drawGlTextLines(gl, middleNeedle + "级以上才可以进入的呢~", this.originX + 290 + 10,
                this.originY + 140, this.middleTierText, 5, 100, -16777216, this.textPaint);
        CommonUtils.drawGlTextLines(gl, "快升到" + highNeedle + "级，奖金丰厚哦~", this.originX + 650 + 10,
                this.originY + 140, this.highTierText, 5, 100, -16777216, this.textPaint);
        // Each tier is drawn under its own hold of the lock; tiers at or past the number of tier
        // buttons are drawn locked.
        int tier = 0;
        while (tier < 3) {
            synchronized (this.syncLock) {
                if (tier < this.tierButtons.length) {
                    drawPlayerSlot(gl, tier, true);
                } else {
                    drawPlayerSlot(gl, tier, false);
                }
                tier++;
            }
        }
        //到达下一场的观看结束时间后重新拉取数据，之后每分钟最多一次
        if (this.firstEnter) {
            if (GameData.getServerTime() >= computeRaceTime(this.roundIndex + 1, 0, 0)) {
                this.lastSendTime = GameData.getServerTime();
                sendRaceInfoRequest();
                DebugLog.print(TAG + "场次dayCount:" + this.roundIndex + "系统毫秒数:" + GameData.getServerTime()
                        + "本场的结束观看的毫秒数:" + computeRaceTime(this.roundIndex, 0, 0)
                        + "下一场结束观看的毫秒数:" + computeRaceTime(this.roundIndex + 1, 0, 0));
                DebugLog.print(TAG + "场次dayCount:" + this.roundIndex + "系统毫秒数:" + GameData.getServerTime()
                        + "isFirstInOut paintOutState(GL10 gl) sendRace();");
            }
            this.firstEnter = false;
        } else if (GameData.getServerTime() >= this.lastSendTime + 60000L
                && GameData.getServerTime() >= computeRaceTime(this.roundIndex + 1, 0, 0)) {
            this.lastSendTime = GameData.getServerTime();
            sendRaceInfoRequest();
            DebugLog.print(TAG + "!isFirstInOut paintOutState(GL10 gl) sendRace();");
        }
    }

    /**
     * Draws one runner card on the detail page, grey when gray is set. The card centre steps by
     * width - 2, so neighbouring cards overlap by 2 px. The text layer is cached per lane and is
     * not redrawn until onStop or recycle frees it, so it keeps the tier it was built for.
     */
    private void drawPlayerCard(GL10 gl, int index, boolean gray) {
        int centerY = this.originY + 75 + this.bg82Normal.getHeight() / 2;
        int centerX = this.originX + 172 + this.bg82Normal.getWidth() / 2 + (this.bg82Normal.getWidth() - 2) * index;
        if (!gray) {
            this.bg82Normal.drawPart(gl, 0, 0, this.bg82Normal.getWidth(), this.bg82Normal.getHeight(), 0, centerX,
                    centerY, 3, 255, 1.0, 1.0);
        } else {
            this.bg82Tiled.drawPart(gl, 0, 0, this.bg82Tiled.getWidth(), this.bg82Tiled.getHeight(), 0, centerX,
                    centerY, 3, 255, 1.0, 1.0);
        }
        //首次绘制时把选手信息画到位图上缓存
        if (this.stakeBitmaps != null && this.stakeBitmaps[index] == null) {
            this.textPaint.setColor(-1);
            // The text layer is a software bitmap the size of the card, turned into a texture once
            // per lane.
            Bitmap bitmap = Bitmap.createBitmap(this.bg82Normal.getWidth(), this.bg82Normal.getHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            int titleX = this.bg82Normal.getWidth() / 2 - Tools.measureText(this.textPaint, (index + 1) + "号选手") / 2;
            int titleY = this.lineHeight + 10;
            canvas.drawText((index + 1) + "号选手", titleX, titleY, this.textPaint);
            // The name is drawn at 20 px and the paint is set back to 15 px for the stat rows.
            this.textPaint.setTextSize(20.0F);
            int fontHeight = Tools.getFontHeight(this.textPaint);
            String name = racePlayers[this.playerNumbers[this.selectedTier][index] - 1][1];
            int nameX = this.bg82Normal.getWidth() / 2 - Tools.measureText(this.textPaint, name) / 2;
            canvas.drawText(name, nameX, fontHeight + titleY + 5, this.textPaint);
            this.textPaint.setTextSize(15.0F);
            // Three stat rows start at lineHeight + 220, each lineHeight + 8 px apart; the values
            // are drawn in a second colour.
            for (int row = 0; this.playerQualities[this.selectedTier][index] != null && row < 3; row++) {
                int base = this.lineHeight + 220;
                int rowY = (this.lineHeight + 8) * row + base;
                canvas.drawText(row == 0 ? "速度" : row == 1 ? "爆发" : "状态", 22, rowY, this.textPaint);
                this.textPaint.setColor(-4012742);
                canvas.drawText(this.playerQualities[this.selectedTier][index][row], 64, rowY, this.textPaint);
                this.textPaint.setColor(-1);
            }
            this.stakeBitmaps[index] = GlDrawer.newTexture(bitmap);
        }
        int left = centerX - this.bg82Normal.getWidth() / 2;
        int top = centerY - this.bg82Normal.getHeight() / 2;
        this.stakeBitmaps[index].draw(gl, left, top, 20);
    }

    /**
     * Day-only GMT+8 date shown on the award page title.
     */
    private String formatDate(long timestampMillis) {
        Date dateTime = new Date(timestampMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(dateTime);
    }

    /**
     * Request 1406 with the race id as an int; the callback carries the selected tier as
     * stakeIndex.
     */
    void sendRankRequest(int raceId) {
        busy = true;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1406);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dos.writeInt(raceId);
            DebugLog.print("获得排名发送比赛过程的Id:" + raceId);
            RaceRequestCallback callLater = new RaceRequestCallback(this);
            callLater.stakeIndex = this.selectedTier;
            NetManager.send(1406, baos.toByteArray(), callLater, "比赛的排名", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces countdowns with a new array on each call and adds a race-start timer for the given
     * tier only. Nothing is added when 20 seconds or less remain, including a start already past.
     */
    private static void startCountdown(int roundIndex, int tier) {
        countdowns = new CountdownTimer[tierCount];
        for (int i = 0; (countdowns != null) && (i < countdowns.length); i++) {
            if (tier == i) {
                long num_time = computeRaceTime(roundIndex, i, 1) - GameData.getServerTime();
                DebugLog.print(TAG + "=============myTime_tempG的倒计时的 领奖时间:============" + num_time);
                ActLogger.logToFile("ractiplog", 0, 0, "=============myTime_tempG的倒计时的 领奖时间:============" + num_time,
                        false);
                if (num_time <= 20000L) {
                    DebugLog.print(TAG + "num_time <= 20000:倒计时时间num_time:" + num_time + "难度diff:" + tier);
                    ActLogger.logToFile("ractiplog", 0, 0,
                            "num_time <= 20000:倒计时时间num_time:" + num_time + "难度diff:" + tier, false);
                    return;
                }
                countdowns[i] = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), num_time,
                        new CountdownRewardCallback(i));
                TimerManager.getInstance().addTimer(countdowns[i]);
            }
        }
    }

    /**
     * Draws the runner-card page of selectedTier: refreshes stake counts, starts the race when its
     * time comes, and draws the header, prize texture, cards, stake buttons and the optional
     * popup.
     */
    private void drawDetail(GL10 gl) {
        // Uses the parsed counts until a live update fills currentStakes.
        if (this.stakeCounts != null && this.stakeCounts[this.selectedTier] != null && this.selectedTier != -1
                && this.currentStakes == null) {
            this.currentStakes = this.stakeCounts[this.selectedTier];
        }
        //定时刷新押注人数
        if (this.needsReset) {
            this.lastSendTime = GameData.getServerTime();
            sendStakeCountRequest(this.todayResultIds[this.selectedTier]);
            // Each visit draws a new delay of 30 s plus CommonUtils.randomInt(2, 10) seconds; a
            // draw of 5 gives 35000 ms.
            this.refreshInterval = CommonUtils.randomInt(2, 10) * 1000 + 30000;
            this.needsReset = false;
        } else if (GameData.getServerTime() - this.lastSendTime >= this.refreshInterval) {
            sendStakeCountRequest(this.todayResultIds[this.selectedTier]);
            this.lastSendTime = GameData.getServerTime();
        }
        // This runs on every frame after the start time until the stage changes. Each frame asks
        // for the race numbers, records the start as watched, saves game data and closes the
        // popup.
        if (GameData.getServerTime() >= this.raceSchedule[this.selectedTier][1]) {
            sendRandomRequest(this.todayResultIds[this.selectedTier]);
            resultTimes2[this.selectedTier] = this.raceSchedule[this.selectedTier][1];
            GameData.saveGameData();
            this.playerCard = null;
            this.playerCardShown = false;
        }
        this.bgSecond.drawPart(gl, 0, 0, this.bgSecond.getWidth(), this.bgSecond.getHeight(), 0, this.originX,
                this.originY, 20, 255, 1.0, 1.0);
        GlDrawer.getInstance(gl).drawText4(gl,
                String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getMoney())),
                this.originX + 100, this.originY + 28, this.textColor, this.shadowColor, 1, 3, this.textPaint);
        GlDrawer.getInstance(gl).drawText4(gl,
                String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getGoldHammer())),
                this.originX + 220, this.originY + 28, -334029, this.shadowColor, 1, 3, this.textPaint);
        int x = this.originX + 275;
        int y = this.originY + 20;
        String text = "";
        this.textPaint.setColor(-3657693);
        synchronized (this.syncLock) {
            String text2;
            long[] schedule = this.raceSchedule[this.selectedTier];
            if (schedule[0] <= GameData.getServerTime() && GameData.getServerTime() <= schedule[2]) {
                text = "距本场比赛押宝开始：" + formatCountdown(schedule[2]);
                text2 = "距本场比赛押宝结束：" + formatCountdown(schedule[3]);
            } else if (schedule[2] <= GameData.getServerTime() && GameData.getServerTime() <= schedule[3]) {
                text = "押宝开始啦！";
                text2 = "距本场比赛押宝结束：" + formatCountdown(schedule[3]);
            } else if (schedule[3] <= GameData.getServerTime() && GameData.getServerTime() <= schedule[1] + 1000L) {
                text = "押宝已结束！";
                text2 = "距本场比赛开始：" + formatCountdown(schedule[1] + 1000L);
            } else {
                text2 = "";
            }
            // Both lines are drawn only when both were set, so after the start the header stays
            // empty.
            if (text != "" && text2 != "") {
                CommonUtils.drawGlText(gl, text, x, y, 20, this.textPaint);
                y += 25;
                CommonUtils.drawGlText(gl, text2, x, y, 20, this.textPaint);
            }
        }
        this.textPaint.setColor(-1);
        if (this.selectedTier >= 0) {
            int titleX = this.originX + 580;
            int titleY = this.originY + 15;
            if (this.selectedTier == 0) {
                this.tt01.drawPart(gl, 0, 0, this.tt01.getWidth(), this.tt01.getHeight(), 0, titleX, titleY, 20, 255,
                        1.0, 1.0);
            } else if (this.selectedTier == 1) {
                this.tt02.drawPart(gl, 0, 0, this.tt02.getWidth(), this.tt02.getHeight(), 0, titleX, titleY, 20, 255,
                        1.0, 1.0);
            } else if (this.selectedTier == 2) {
                this.tt03.drawPart(gl, 0, 0, this.tt03.getWidth(), this.tt03.getHeight(), 0, titleX, titleY, 20, 255,
                        1.0, 1.0);
            }
            int infoY = this.originY + 460;
            int infoX = this.originX + 195;
            this.hasHistory = false;
            String history = "";
            if (this.haveStakeInfo != null && this.haveStakeInfo.length > this.selectedTier
                    && this.haveStakeInfo[this.selectedTier] != null) {
                this.hasHistory = true;
                history = "累计竞猜次数：" + this.haveStakeInfo[this.selectedTier][0] + "场";
            }
            if (!this.hasHistory) {
                history = "累计累计竞猜次数：0场";
            }
            GlDrawer.getInstance(gl).drawText4(gl, history, infoX, infoY, -6254570, this.shadowColor, 1, 6,
                    this.textPaint);
            // The cost label, icon and amount each start 10 px right of the piece before.
            int costLabelX = CommonUtils.measureText(this.textPaint, history) + infoX + 10;
            GlDrawer.getInstance(gl).drawText4(gl, "竞猜费用", costLabelX, infoY, -6254570, this.shadowColor, 1, 6,
                    this.textPaint);
            int iconX = Tools.measureText(this.textPaint, "竞猜费用") + costLabelX + 10;
            this.ybIcon.drawPart(gl, 0, 0, this.ybIcon.getWidth(), this.ybIcon.getHeight(), 0, iconX, infoY, 6, 255,
                    1.0, 1.0);
            int costX = this.ybIcon.getWidth() + iconX + 10;
            GlDrawer.getInstance(gl).drawText4(gl, String.valueOf(yuanbaoCosts[this.selectedTier]), costX, infoY,
                    -6254570, this.shadowColor, 1, 6, this.textPaint);
            //奖金与押注人数列表缓存成位图
            if (this.rankBitmap == null) {
                if (raceAwards == null || this.currentStakes == null) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(165, 360, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                this.textPaint.setTextSize(18.0F);
                int firstRowY = Tools.getFontHeight(this.textPaint);
                this.textPaint.setColor(-334029);
                Tools.drawOutlinedText(canvas, "第一名", 38 - Tools.measureText(this.textPaint, "第一名") / 2, firstRowY,
                        -1842391, this.shadowColor, 36, this.textPaint);
                this.textPaint.setColor(-1);
                String firstAward = CommonUtils.formatNumber((long) raceAwards[this.selectedTier][0], 1) + "铜钱";
                int firstAwardX = 118 - Tools.measureText(this.textPaint, firstAward) / 2;
                this.textPaint.setColor(-16384000);
                canvas.drawText(firstAward, firstAwardX, firstRowY, this.textPaint);
                this.textPaint.setTextSize(15.0F);
                this.textPaint.setColor(-1);
                int fontHeight = Tools.getFontHeight(this.textPaint);
                for (int rank = 1; rank < 6; rank++) {
                    // Rows below the first step by fontHeight + 5; with fontHeight 20 and
                    // firstRowY 24, place three (rank 2) lands at 74.
                    int rowY = (5 + fontHeight) * rank + firstRowY;
                    this.textPaint.setColor(-16384000);
                    int labelX = 38 - Tools.measureText(this.textPaint, "第" + this.ordinals[rank - 1] + "名") / 2;
                    canvas.drawText("第" + this.ordinals[rank - 1] + "名", labelX, rowY, this.textPaint);
                    String award = CommonUtils.formatNumber((long) raceAwards[this.selectedTier][rank], 1) + "铜钱";
                    int awardX = 118 - Tools.measureText(this.textPaint, award) / 2;
                    canvas.drawText(award, awardX, rowY, this.textPaint);
                }
                for (int lane = 0; lane < 6; lane++) {
                    int rowY = (this.lineHeight + 5) * lane + 200 + this.lineHeight;
                    canvas.drawText((lane + 1) + "号选手", 25, rowY, this.textPaint);
                    canvas.drawText(this.currentStakes[lane] + "人", 90, rowY, this.textPaint);
                }
                this.textPaint.setColor(-1);
                this.rankBitmap = GlDrawer.newTexture(bitmap);
            }
            int left = this.originX;
            int top = this.originY + 110;
            this.rankBitmap.draw(gl, left, top, 20);
            int cardY = this.originY + 75 + this.bg82Normal.getHeight() / 2;
            // With a bet on this tier, the chosen lane gets a normal card and "已押宝", the others
            // grey cards with the second animation, and no stake buttons are drawn.
            if (this.todayStakeInfo != null && this.todayStakeInfo[this.selectedTier] != null) {
                for (int lane = 0; lane < 6; lane++) {
                    int laneX = this.originX + 172 + this.bg82Normal.getWidth() / 2
                            + (this.bg82Normal.getWidth() - 2) * lane;
                    if (this.todayStakeInfo[this.selectedTier][0] == lane) {
                        drawPlayerCard(gl, lane, false);
                        int stakedY = this.originY + 392;
                        GlDrawer.getInstance(gl).drawText4(gl, "已押宝", laneX, stakedY, -1774553, this.shadowColor, 1,
                                17, this.textPaint);
                        if (this.playerAnims != null && this.playerAnims[this.selectedTier][lane] != null) {
                            // Runner animations advance only on even frames of the city counter,
                            // half the draw rate.
                            if (CityScene.frameCounter % 2 == 0) {
                                this.playerAnims[this.selectedTier][lane][0].advance(true);
                            }
                            this.playerAnims[this.selectedTier][lane][0].setAnim(0);
                            this.playerAnims[this.selectedTier][lane][0].setPosition(laneX, cardY + 10);
                            this.playerAnims[this.selectedTier][lane][0].draw(gl);
                        }
                    } else {
                        drawPlayerCard(gl, lane, true);
                        if (this.playerAnims != null && this.playerAnims[this.selectedTier][lane] != null) {
                            if (CityScene.frameCounter % 2 == 0) {
                                this.playerAnims[this.selectedTier][lane][1].advance(true);
                            }
                            this.playerAnims[this.selectedTier][lane][1].setAnim(0);
                            this.playerAnims[this.selectedTier][lane][1].setPosition(laneX, cardY + 10);
                            this.playerAnims[this.selectedTier][lane][1].draw(gl);
                        }
                    }
                }
            } else {
                for (int lane = 0; lane < 6; lane++) {
                    drawPlayerCard(gl, lane, false);
                    int laneX = this.originX + 172 + this.bg82Normal.getWidth() / 2
                            + (this.bg82Normal.getWidth() - 2) * lane;
                    int buttonY = this.originY + 375;
                    this.stakeButtons[lane].setPosition(laneX - this.btn05Pressed.getWidth() / 2, buttonY);
                    this.stakeButtons[lane].setVisible(true);
                    // Stake buttons turn on one second after betting opens and turn off at
                    // closing; all six share this state.
                    if (this.raceSchedule[this.selectedTier][2] + 1000L < GameData.getServerTime()
                            && GameData.getServerTime() < this.raceSchedule[this.selectedTier][3]) {
                        this.stakeButtons[lane].setEnabled(true);
                    } else {
                        this.stakeButtons[lane].setEnabled(false);
                    }
                    this.stakeButtons[lane].draw(gl);
                    if (this.playerAnims != null && this.playerAnims[this.selectedTier][lane] != null) {
                        if (CityScene.frameCounter % 2 == 0) {
                            this.playerAnims[this.selectedTier][lane][0].advance(true);
                        }
                        this.playerAnims[this.selectedTier][lane][0].setAnim(0);
                        this.playerAnims[this.selectedTier][lane][0].setPosition(laneX, cardY + 10);
                        this.playerAnims[this.selectedTier][lane][0].draw(gl);
                    }
                }
            }
            // The rank button sits at the bottom-right corner, 5 px in from the edge, with ccav01
            // drawn against the same corner.
            int buttonX = this.originX + this.bgSecond.getWidth() - 5 - this.ccav02.getWidth();
            int buttonY = this.originY + this.bgSecond.getHeight() - this.ccav02.getHeight();
            this.rankButton.setPosition(buttonX, buttonY);
            this.rankButton.draw(gl);
            int iconRight = this.originX + this.bgSecond.getWidth() - 5;
            int iconBottom = this.originY + this.bgSecond.getHeight();
            this.ccav01.draw(gl, iconRight, iconBottom, 40);
        }
        if (this.playerCardShown) {
            createHorseAnim();
            drawPlayerCardPopup(gl);
        }
    }

    public static GameContext getInstance() {
        return instance;
    }

    /**
     * Request 1405 with the race id as an int; the callback carries the selected tier as
     * dataIndex.
     */
    private void sendStakeCountRequest(int resultRaceNo) {
        busy = true;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1405);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dos.writeInt(resultRaceNo);
            DebugLog.print("为了获得押注人数发送比赛过程的Id:" + resultRaceNo);
            RaceRequestCallback callLater = new RaceRequestCallback(this);
            callLater.dataIndex = this.selectedTier;
            NetManager.send(1405, baos.toByteArray(), callLater, "比赛的选手押注人数", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the runner popup only while it is shown and has been created by createHorseAnim.
     */
    private void drawPlayerCardPopup(GL10 gl) {
        if (this.playerCardShown && this.playerCard != null) {
            this.playerCard.draw(gl);
        }
    }

    /**
     * Loads every static table from /data/rac.txt and /bin/role.txt and sets tierCount from the
     * current role level. It needs GameData's current role to be loaded.
     */
    public static void loadConfig() {
        playerLevel = GameData.getInstance().roles[GameData.roleIndex].getLevel();
        DebugLog.print(TAG + "=====当前主角的等级num_lv:" + playerLevel);
        String text = Tools.readTextResource("/data/rac.txt");
        racePlayers = text != null ? Tools.parseStringTable(text, "raceplayer:", "end", null, "\t") : null;
        String[][] awardRows = null;
        if (text != null) {
            awardRows = Tools.parseStringTable(text, "raceaward:", "end", null, "\t");
        }
        raceAwards = new int[3][];
        for (int i = 0; i < 3; i++) {
            raceAwards[i] = new int[6];
            // Tier i reads award rows i*6 to i*6 + 5, so the table needs at least 18 rows.
            for (int j = i * 6; j < (i + 1) * 6; j++) {
                int[] values = Tools.splitToInts(awardRows[j][2], ",");
                raceAwards[i][j - i * 6] = values[1];
            }
        }
        String conf = "";
        if (text != null) {
            conf = Tools.substringBetween(text, "conf:", "confEnd");
        }
        yuanbaoCosts = new int[3];
        yuanbaoCosts[0] = Tools.getIntValue(conf, "pyuanbao");
        yuanbaoCosts[1] = Tools.getIntValue(conf, "myuanbao");
        yuanbaoCosts[2] = Tools.getIntValue(conf, "hyuanbao");
        middleNeedle = Tools.getIntValue(conf, "mneedle");
        highNeedle = Tools.getIntValue(conf, "hneedle");
        //按主角等级决定开放的档位数
        if (playerLevel >= highNeedle) {
            tierCount = 3;
        } else if (playerLevel >= middleNeedle) {
            tierCount = 2;
        } else {
            tierCount = 1;
        }
        bgMusic = Tools.getValue(conf, "bg");
        overMusic = Tools.getValue(conf, "over");
        readyMusic = Tools.getValue(conf, "ready");
        goMusic = Tools.getValue(conf, "go");
        if (text != null) {
            raceTimeRows = Tools.parseStringTable(text, "racetime:", "end", null, "\t");
        }
        // Three clock rows per round; row round*3 + tier holds phases 0 to 3 in columns 2 to 5, so
        // round 1 tier 2 is row 5.
        int rounds = raceTimeRows.length / 3;
        raceTimes = new long[rounds][][];
        for (int i = 0; i < rounds; i++) {
            raceTimes[i] = new long[3][];
            for (int j = 0; j < 3; j++) {
                raceTimes[i][j] = new long[4];
                for (int k = 0; k < 4; k++) {
                    raceTimes[i][j][k] = CommonUtils.parseClock(raceTimeRows[i * 3 + j][k + 2]);
                }
            }
        }
        forecastInfo = Tools.parseStringTable(text, "raceforecast:", "end", null, "\t");
        roleInfo = Tools.parseStringTable(Tools.readTextResource("/bin/role.txt"), "role:", "roleEnd", null, "\t");
    }

    /**
     * Gets the race numbers for raceId. The first call of a visit records the id and sends request
     * 1401; a later call with the same id runs the race at once from the stored raceRandoms and
     * moves to the race stage; a new id is recorded and requested.
     */
    void sendRandomRequest(int raceId) {
        if (!this.firstResultReceived) {
            this.lastResultId = raceId;
            this.firstResultReceived = true;
            DebugLog.print("===================isFirstResultId = true");
        } else {
            //同一场次已有随机数时直接开始比赛
            if (this.lastResultId == raceId) {
                resetState();
                // When a bet-time lineup exists, the race uses it and its animations; otherwise it
                // uses the current runners.
                if ((this.beforePlayNums != null) && (this.beforePlayNums[this.selectedTier] != null)
                        && (this.beforePlayNums[this.selectedTier].length > 1)) {
                    initRaceScene(this.selectedTier, this.raceRandoms, this.playerAnimsAlt[this.selectedTier],
                            this.beforePlayNums[this.selectedTier]);
                } else {
                    initRaceScene(this.selectedTier, this.raceRandoms, this.playerAnims[this.selectedTier],
                            this.playerNumbers[this.selectedTier]);
                }
                DebugLog.print("====================rememberid == arr_resultId");
                this.stage = this.STAGE_RACE;
                return;
            }
            this.lastResultId = raceId;
        }
        try {
            ByteArrayOutputStream array2 = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(array2);
            out.writeShort(1401);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeInt(raceId);
            DebugLog.print("获得随机数发送比赛过程的Id:" + raceId);
            RaceRequestCallback call = new RaceRequestCallback(this);
            call.rank = this.selectedTier;
            NetManager.send(1401, array2.toByteArray(), call, "过程的随机数", true);
            // busy is set only after the send call returns.
            busy = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the countdown until the last phase flag is set, then moves on to drawBetPhase, which
     * runs the race and then the results.
     */
    private void drawCurrent(GL10 gl) {
        if (!this.phaseActive[this.phaseActive.length - 1]) {
            drawCountdownPhase(gl);
        } else {
            drawBetPhase(gl);
        }
    }

    /**
     * Request 1403 with the race id as an int; the callback carries the selected tier as
     * buttonIndex.
     */
    void sendAwardRequest(int resultRaceNo) {
        busy = true;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1403);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dos.writeInt(resultRaceNo);
            DebugLog.print("发送奖品Id:" + this.resultIds);
            RaceRequestCallback callLater = new RaceRequestCallback(this);
            callLater.buttonIndex = this.selectedTier;
            NetManager.send(1403, baos.toByteArray(), callLater, "奖品的Id", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the start line, the six runners and the countdown. Lane i stands at x = viewWidth/4 -
     * 10i, y = viewHeight/2 - 20 + i*viewHeight/10. Music is paused on every frame of this phase.
     */
    private void drawCountdownPhase(GL10 gl) {
        int halfH = GlDrawer.getViewHeight() / 2;
        int vGap = GlDrawer.getViewHeight() / 10;
        App.getInstance().pauseMusic();
        Texture2D.setSmooth(false);
        this.bgTrackStart.drawPart(gl, 0, 0, this.bgTrackStart.getWidth(), this.bgTrackStart.getHeight(), 0,
                this.originX, this.originY, 20, 255, 1.0, 1.0);
        this.bgTrack.drawPart(gl, 0, 0, this.bgTrack.getWidth(), this.bgTrack.getHeight(), 0,
                this.bgTrackStart.getWidth() + this.originX, this.originY, 20, 255, 1.0, 1.0);
        Texture2D.setSmooth(true);
        int centerX = GlDrawer.getViewWidth() / 2;
        int centerY = GlDrawer.getViewHeight() / 2;
        this.sta.drawPart(gl, 0, 0, this.sta.getWidth(), this.sta.getHeight(), 0, GlDrawer.getViewWidth() / 4 + 50,
                200, 17, 255, 1.0, 1.0);
        for (int i = 0; i < this.horseAnims.length; i++) {
            this.textPaint.setTextSize(25.0F);
            GlDrawer.getInstance(gl).drawText4(gl, (i + 1) + "号 " + racePlayers[this.playerIds[i] - 1][1],
                    GlDrawer.getViewWidth() / 4 + 200 - i * 10, vGap * i + halfH - 20, -4671312, this.shadowColor, 1,
                    6, this.textPaint);
            this.textPaint.setTextSize(15.0F);
            this.horseAnims[i][0].setPosition(GlDrawer.getViewWidth() / 4 - i * 10, vGap * i + halfH - 20);
            if (CityScene.frameCounter % 2 == 0) {
                this.horseAnims[i][0].advance(true);
            }
            this.horseAnims[i][0].setAnim(1);
            this.horseAnims[i][0].draw(gl);
        }
        //依次播放倒数数字，最后一段播放“开始”
        for (int i = 0; i < this.phaseActive.length - 1; i++) {
            if (this.phaseActive[i]) {
                // "Go" phase: zoomScale falls from 2.5 with a growing step (2.5, 2.45, 2.35, 2.2,
                // 2.0, 1.75...) and is clamped to 1. After that, the flash plays and the go sound
                // starts; ten frames later the race phase begins.
                if (i == this.phaseActive.length - 2) {
                    if (this.zoomScale > 1.0F) {
                        this.zoomScale -= this.speedStep;
                        if (this.zoomScale <= 1.0F) {
                            this.zoomScale = 1.0F;
                        }
                        this.speedStep += this.accelStep;
                        if (this.speedStep > this.zoomLimit) {
                            this.speedStep = this.zoomLimit;
                        }
                    }
                    if (this.zoomScale <= 1.0F) {
                        this.flashAnim.setPosition(centerX, centerY);
                        this.flashAnim.draw(gl);
                        this.flashAnim.advance(true);
                        if (this.frameCounter == 0 && CityScene.cfgMusicEnabled) {
                            this.countdownSoundHandle = this.soundPlayer.playWithLoop(this.soundIds[1], 100, 1);
                        }
                        this.frameCounter++;
                        if (this.frameCounter == 10) {
                            this.soundPlayer.pause(this.countdownSoundHandle);
                            this.frameCounter = 0;
                            this.phaseActive[i] = false;
                            this.phaseActive[i + 1] = true;
                            this.speedStep = 0.0F;
                        }
                    }
                    // Set only on the frame the last phase starts, so the race music begins once.
                    if (this.phaseActive[this.phaseActive.length - 1]) {
                        App.getInstance().playMusic(bgMusic, 100, true);
                    }
                    this.jsGo.drawPart(gl, 0, 0, this.jsGo.getWidth(), this.jsGo.getHeight(), 0, centerX, centerY, 3,
                            255, this.zoomScale, this.zoomScale);
                } else {
                    // Alpha rises 10 per frame and is capped at 255 once it passes 250.
                    if (this.bounceAlpha[i] > 250) {
                        this.bounceAlpha[i] = 255;
                    } else {
                        this.bounceAlpha[i] = this.bounceAlpha[i] + 10;
                    }
                    // Scale grows by an accelerating step: 0, 0.05, 0.15, 0.30, 0.50, 0.75, then
                    // 0.25 per frame, so it reaches 2.0 on the eleventh frame. It then holds for
                    // 20 frames with the ready sound.
                    if (this.bounceScale[i] >= 2.0F) {
                        if (this.frameCounter == 0 && CityScene.cfgMusicEnabled) {
                            this.countdownSoundHandle = this.soundPlayer.playWithLoop(this.soundIds[0], 100, 1);
                        }
                        this.frameCounter++;
                        if (this.frameCounter == 20) {
                            this.soundPlayer.pause(this.countdownSoundHandle);
                            this.frameCounter = 0;
                            this.bounceScale[i] = 1.0F;
                            this.phaseActive[i] = false;
                            this.phaseActive[i + 1] = true;
                            this.speedStep = 0.0F;
                        }
                    } else {
                        this.bounceScale[i] = this.bounceScale[i] + this.speedStep;
                        this.speedStep += this.accelStep;
                        if (this.speedStep >= this.zoomLimit) {
                            this.speedStep = this.zoomLimit;
                        }
                    }
                    int digitWidth = this.arnNum.getWidth() / 10;
                    // The digit strip has ten equal cells; phase 0 shows cell 3, phase 1 cell 2
                    // and phase 2 cell 1.
                    this.arnNum.drawPart(gl, (3 - i) * digitWidth, 0, digitWidth, this.arnNum.getHeight(), 0, centerX,
                            centerY, 3, this.bounceAlpha[i], this.bounceScale[i], this.bounceScale[i]);
                }
            }
        }
    }

    /**
     * Times the close of betting for tier 0 of the given round; nothing is added when 20 seconds
     * or less remain.
     */
    private static void startBetCountdown(int roundIndex) {
        long num_time = computeRaceTime(roundIndex, 0, 3) - GameData.getServerTime();
        DebugLog.print(TAG + "=============myTime_tempT的倒计时的下注时间:============" + num_time);
        ActLogger.logToFile("ractiplog", 0, 0, "=============myTime_tempT的倒计时的下注时间:============" + num_time, false);
        if (num_time <= 20000L) {
            DebugLog.print(TAG + "num_time <= 20000:倒计时时间num_time:" + num_time);
            ActLogger.logToFile("ractiplog", 0, 0, "num_time <=  20000:倒计时时间num_time:" + num_time, false);
        } else {
            betCountdown = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), num_time,
                    new CountdownTCallback());
            TimerManager.getInstance().addTimer(betCountdown);
        }
    }

    /**
     * Runs the race: it moves the camera, draws the track, names, finish and progress bar, and
     * ends the race once every lane has passed the finish. Once raceOver is set, it draws the
     * results instead.
     */
    private void drawBetPhase(GL10 gl) {
        int halfH = GlDrawer.getViewHeight() / 2;
        int vGap = GlDrawer.getViewHeight() / 10;
        int quarterW = GlDrawer.getViewWidth() / 4;
        int fifthW = GlDrawer.getViewWidth() / 5;
        //所有选手冲过终点后结束比赛
        if (this.raceRunning) {
            int finished = 0;
            for (int i = 0; i < this.raceView.lanes.length; i++) {
                // A lane counts as finished once its slide offset passes trackLength + viewWidth/4
                // + viewWidth/5 + 30.
                if (this.raceView.lanes[i].getSlideOffset() >= RaceView.trackLength + quarterW + fifthW + 30) {
                    finished++;
                }
            }
            if (finished == this.raceView.lanes.length) {
                App.getInstance().playMusic(overMusic, 100, false);
                this.raceRunning = false;
                instance.raceOver = true;
            }
        }
        if (!this.raceOver) {
            // Restores the "go" start scale for the next countdown.
            this.zoomScale = 2.5F;
            this.raceView.updateRace();
            // With an 800-px view, scroll = maxProgress - 480 + 200 = maxProgress - 280, kept at 0
            // or above.
            int scroll = Math.max(this.raceView.maxProgress - GlDrawer.getViewWidth() * 3 / 5 + quarterW, 0);
            // When the leader comes within viewWidth/5 of the track end, the camera locks 10 px
            // before its scroll at that moment and stays there.
            if (!this.scrollLocked && this.raceView.maxProgress + quarterW >= RaceView.trackLength - fifthW) {
                this.scrollLockX = Math.max(this.raceView.maxProgress - GlDrawer.getViewWidth() * 3 / 5 + quarterW, 0) - 10;
                this.scrollLocked = true;
            }
            // Every translate below is undone by its opposite, so world-space parts (track, names,
            // finish, runners) scroll while the progress bar stays fixed on screen.
            if (this.scrollLocked) {
                gl.glTranslatef(-this.scrollLockX, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(-scroll, 0.0F, 0.0F);
            }
            Texture2D.setSmooth(false);
            for (int off = 0; off < this.trackOffsets.length; off++) {
                if (off == 0) {
                    this.bgTrackStart.drawPart(gl, 0, 0, this.bgTrackStart.getWidth(), this.bgTrackStart.getHeight(), 0,
                            (int) this.trackOffsets[off], this.originY, 20, 255, 1.0, 1.0);
                } else {
                    this.bgTrack.drawPart(gl, 0, 0, this.bgTrack.getWidth(), this.bgTrack.getHeight(), 0,
                            (int) this.trackOffsets[off], this.originY, 20, 255, 1.0, 1.0);
                }
            }
            Texture2D.setSmooth(true);
            this.sta.drawPart(gl, 0, 0, this.sta.getWidth(), this.sta.getHeight(), 0,
                    GlDrawer.getViewWidth() / 4 + 50, 200, 17, 255, 1.0, 1.0);
            for (int i = 0; i < this.playerAnims[this.selectedTier].length; i++) {
                this.textPaint.setTextSize(25.0F);
                GlDrawer.getInstance(gl).drawText4(gl, (i + 1) + "号 " + racePlayers[this.playerIds[i] - 1][1],
                        GlDrawer.getViewWidth() / 4 + 200 - i * 10, vGap * i + halfH - 20, -4671312, this.shadowColor,
                        1, 6, this.textPaint);
                this.textPaint.setTextSize(15.0F);
            }
            this.fin.drawPart(gl, 0, 0, this.fin.getWidth(), this.fin.getHeight(), 0, RaceView.trackLength, 200, 17,
                    255, 1.0, 1.0);
            if (this.scrollLocked) {
                gl.glTranslatef(this.scrollLockX, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(scroll, 0.0F, 0.0F);
            }
            //顶部进度条上的选手编号
            int lineX = GlDrawer.getViewWidth() / 2;
            if (this.noImages != null) {
                this.trackLine.drawPart(gl, 0, 0, this.trackLine.getWidth(), this.trackLine.getHeight(), 0, lineX,
                        this.originY + this.noImages[0].getHeight() + 10, 17, 255, 1.0, 1.0);
                for (int i = 0; i < 6; i++) {
                    // Integer maths: with bar width 405, trackLength 4000, a lane at 2000 and the
                    // leader at 2400, x = 2000*400/4000 - 400/8 = 150.
                    int nox = this.raceView.lanes[i].intPosition * (this.trackLine.getWidth() - 5) / RaceView.trackLength
                            - (this.raceView.maxProgress - this.raceView.lanes[i].intPosition) / 8;
                    this.noImages[i].drawPart(gl, 0, 0, this.noImages[i].getWidth(), this.noImages[i].getHeight(), 0,
                            nox, this.originY + this.noImages[0].getHeight() + 10, 36, 255, 1.0, 1.0);
                }
            }
            if (this.scrollLocked) {
                gl.glTranslatef(-this.scrollLockX, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(-scroll, 0.0F, 0.0F);
            }
            this.raceView.loadTextures(gl);
            if (this.scrollLocked) {
                gl.glTranslatef(this.scrollLockX, 0.0F, 0.0F);
            } else {
                gl.glTranslatef(scroll, 0.0F, 0.0F);
            }
            if (this.timeoutFlag) {
                int x = GlDrawer.getViewWidth() - this.btn01Normal.getWidth();
                int y = GlDrawer.getViewHeight() - this.btn01Normal.getHeight();
                this.skipButton.setPosition(x, y);
                this.skipButton.draw(gl);
                return;
            }
            // Measured with the wall clock from waitStartTime, not server time.
            if (System.currentTimeMillis() - this.waitStartTime >= 10000L) {
                this.timeoutFlag = true;
            }
            return;
        }
        drawResultPhase(gl);
    }

    /**
     * Key of this screen's texture groups: the positive value for UI images, the negative for
     * backgrounds, and the negative times 1000 for runner animations.
     */
    public static int getImageFlag() {
        return 1022;
    }

    /**
     * Times the opening of betting for tier 0 of the given round and stores it as lightCountdown;
     * nothing is added when 20 seconds or less remain.
     */
    private static void startResultCountdown(int roundIndex) {
        long num_time = computeRaceTime(roundIndex, 0, 2) - GameData.getServerTime();
        DebugLog.print(TAG + "=============myTime_temp的倒计时的下注时间:============" + num_time);
        ActLogger.logToFile("ractiplog", 0, 0, "=============myTime_temp的倒计时的下注时间:============" + num_time, false);
        if (num_time <= 20000L) {
            DebugLog.print(TAG + "num_time <= 20000:倒计时时间num_time:" + num_time);
            ActLogger.logToFile("ractiplog", 0, 0, "num_time <= 20000:倒计时时间num_time:" + num_time, false);
        } else {
            lightCountdown = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), num_time,
                    new LightCountdownCallback());
            TimerManager.getInstance().addTimer(lightCountdown);
        }
    }

    /**
     * Draws the results panel. Rows slide in from the left one after another, each showing place,
     * lane and name, and time. Once the last row settles, music is paused.
     */
    private void drawResultPhase(GL10 gl) {
        int popupX = (GlDrawer.getViewWidth() - this.menuBg.getWidth()) / 2;
        int popupY = (GlDrawer.getViewHeight() - this.menuBg.getHeight()) / 2;
        Texture2D.setSmooth(false);
        this.bgTrackStart.drawPart(gl, 0, 0, this.bgTrackStart.getWidth(), this.bgTrackStart.getHeight(), 0,
                this.originX, this.originY, 20, 255, 1.0, 1.0);
        this.bgTrack.drawPart(gl, 0, 0, this.bgTrack.getWidth(), this.bgTrack.getHeight(), 0,
                this.bgTrackStart.getWidth() + this.originX, this.originY, 20, 255, 1.0, 1.0);
        Texture2D.setSmooth(true);
        if (this.rankNames == null) {
            this.rankPositions = new int[6];
            this.rankNames = new String[6];
            this.rankTimes = new String[6];
            for (int i = 0; i < 6; i++) {
                this.rankPositions[i] = popupX;
            }
            this.rankVisible = new boolean[7];
            this.rankVisible[0] = true;
        }
        if (this.rankOrder != null) {
            //绘制结果面板背景
            this.menuBg.drawPart(gl, 0, 0, this.menuBg.getWidth(), this.menuBg.getHeight(), 0, popupX, popupY, 20, 255,
                    1.0, 1.0);
            int titleX = popupX + this.menuBg.getWidth() / 2;
            GlDrawer.getInstance(gl).drawText4(gl, "榜单", titleX, popupY + 15, -857239, this.shadowColor, 1, 3,
                    this.textPaint);
            int buttonX = this.menuBg.getWidth() / 2 + popupX - 51;
            this.confirmButton.setPosition(buttonX, popupY + 250 + 12);
            this.confirmButton.draw(gl);
            float firstTime = 0.0F;
            for (int i = 0; i < this.rankOrder.length; i++) {
                String name = racePlayers[this.playerIds[this.rankOrder[i]] - 1][1];
                this.rankNames[i] = name;
                // Lane ticks plus the place index, divided by 10 for seconds: a winner at 300
                // ticks shows 30, and a runner-up at 305 ticks (306 with the index) shows +0.6.
                float curTime = this.raceView.lanes[this.rankOrder[i]].tickCount + i;
                if (i == 0) {
                    this.rankTimes[i] = "用时： " + Tools.formatDecimal(curTime / 10.0, 3) + "秒";
                    firstTime = curTime;
                } else {
                    this.rankTimes[i] = "用时： + " + Tools.formatDecimal((float) ((curTime - firstTime) / 10.0), 3) + "秒";
                }
            }
        }
        int nameBaseX;
        if (this.rankX == null) {
            if (this.rankNames != null) {
                for (int i = 0; i < this.rankNames.length; i++) {
                    // maxTextWidth only grows, so the time column never moves left between races.
                    if (Tools.measureText(this.textPaint,
                            (this.rankOrder[i] + 1) + "号 选手  " + this.rankNames[i]) >= this.maxTextWidth) {
                        this.maxTextWidth = Tools.measureText(this.textPaint,
                                (this.rankOrder[i] + 1) + "号 选手  " + this.rankNames[i]);
                    }
                }
            }
            this.rankX = new int[6][];
            for (int i = 0; i < 6; i++) {
                this.rankX[i] = new int[1];
                // Every row starts at popupX - 284 and moves 30 px per frame to popupX + 100; with
                // popupX 200 it starts at -84 and stops at 300 on the thirteenth frame.
                this.rankX[i][0] = popupX - 284;
            }
            nameBaseX = popupX - this.maxTextWidth - Tools.measureText(this.textPaint, "第" + this.ordinals[0] + "名 ")
                    - 20 - Tools.measureText(this.textPaint, this.rankTimes[2]);
        } else {
            // nameBaseX holds the measured offset only on the frame rankX is created; later frames
            // compare against 0.
            nameBaseX = 0;
        }
        //名次逐行从左侧滑入
        if (this.rankX != null) {
            for (int i = 0; i < this.rankX.length; i++) {
                if (this.rankVisible[i]) {
                    int row = popupY + 55 + i * 35;
                    this.rankX[i][0] = this.rankX[i][0] + 30;
                    int targetX = popupX + 100;
                    // The next row appears once this row is a fifth of the panel width past
                    // nameBaseX; the last row, on reaching its target, sets the extra seventh slot
                    // that signals the end.
                    if ((this.rankX[i][0] - nameBaseX >= this.menuBg.getWidth() / 5) && (i != this.rankX.length - 1)) {
                        this.rankVisible[i + 1] = true;
                    }
                    if (this.rankX[i][0] >= targetX) {
                        this.rankX[i][0] = targetX;
                        if (i == this.rankX.length - 1) {
                            this.rankVisible[i + 1] = true;
                        }
                    }
                    // Each column is drawn only once its x is at or past the panel's left edge, so
                    // text is not drawn left of the panel.
                    if ((i == 0) && (this.rankX[i][0] >= popupX)) {
                        GlDrawer.getInstance(gl).drawText4(gl, "冠军", this.rankX[i][0], row, -857239, this.shadowColor, 1,
                                6, this.textPaint);
                    } else if (this.rankX[i][0] >= popupX) {
                        GlDrawer.getInstance(gl).drawText4(gl, "第" + this.ordinals[i - 1] + "名 ", this.rankX[i][0], row,
                                this.textColor, this.shadowColor, 1, 6, this.textPaint);
                    }
                    int nameX = this.rankX[i][0] + Tools.measureText(this.textPaint, "第" + this.ordinals[0] + "名 ") + 10;
                    if (nameX >= popupX) {
                        GlDrawer.getInstance(gl).drawText4(gl,
                                (this.rankOrder[i] + 1) + "号 选手  " + this.rankNames[i], nameX, row, this.textColor,
                                this.shadowColor, 1, 6, this.textPaint);
                    }
                    int timeX = this.rankX[i][0] + Tools.measureText(this.textPaint, "第" + this.ordinals[0] + "名 ") + 10
                            + this.maxTextWidth + 10;
                    if (timeX >= popupX) {
                        GlDrawer.getInstance(gl).drawText4(gl, this.rankTimes[i], timeX, row, this.textColor,
                                this.shadowColor, 1, 6, this.textPaint);
                    }
                }
            }
        }
        if (this.rankVisible[this.rankVisible.length - 1]) {
            App.getInstance().pauseMusic();
        }
    }

    /**
     * Releases both texture groups, recycles the instance and clears all statics; the static parts
     * run only when an instance exists.
     */
    public static void destroy() {
        App.getInstance().getGameView().clearGroup(getImageFlag());
        App.getInstance().getGameView().clearGroup(-getImageFlag());
        App.getInstance().getGameView().releaseTextures(getImageFlag());
        App.getInstance().getGameView().releaseTextures(-getImageFlag());
        if (instance != null) {
            instance.recycle();
            resetStatics();
        }
    }

    /**
     * Draws the award page: header, date and tier title, a countdown, a cached results table, the
     * player's own result or the winner, and the replay and claim buttons.
     */
    private void drawAwardPhase(GL10 gl) {
        this.bgAward.drawPart(gl, 0, 0, this.bgAward.getWidth(), this.bgAward.getHeight(), 0, this.originX,
                this.originY, 20, 255, 1.0, 1.0);
        GlDrawer.getInstance(gl).drawText4(gl,
                String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getMoney())),
                this.originX + 100, this.originY + 28, this.textColor, this.shadowColor, 1, 3, this.textPaint);
        GlDrawer.getInstance(gl).drawText4(gl,
                String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getGoldHammer())),
                this.originX + 220, this.originY + 28, -70375, this.shadowColor, 1, 3, this.textPaint);
        String title = this.selectedTier == 0 ? "初级场" : this.selectedTier == 1 ? "中级场"
                : this.selectedTier == 2 ? "高级场" : "";
        GlDrawer.getInstance(gl).drawText4(gl, formatDate(this.raceDate) + " " + title, this.originX + 65,
                this.originY + 60, -7042794, this.shadowColor, 1, 20, this.textPaint);

        int x = this.originX + 275;
        int y = this.originY + 20;
        this.textPaint.setColor(-3657693);
        // While a request is pending the countdown is hidden; formatCountdown returns null once a
        // time has passed, so the line moves from the race start to the next round.
        if (!busy) {
            if (formatCountdown(this.raceSchedule[this.selectedTier][1]) != null) {
                CommonUtils.drawGlText(gl, "距本场比赛开始： " + formatCountdown(this.raceSchedule[this.selectedTier][1]), x,
                        y, 20, this.textPaint);
            } else if (formatCountdown(this.nextStartTimes[this.selectedTier][0]) != null) {
                CommonUtils.drawGlText(gl, "距下一场开始： " + formatCountdown(this.nextStartTimes[this.selectedTier][0]), x,
                        y, 20, this.textPaint);
            }
        }
        this.textPaint.setColor(-1);
        //比赛结果表缓存成位图
        if (this.awardTexture == null) {
            Bitmap bitmap = Bitmap.createBitmap(435, 320, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            this.textPaint.setTextSize(19.0F);
            this.textPaint.setColor(-329184);
            int lineY1 = 30 + Tools.getFontHeight(this.textPaint);
            int lineY2 = 10 + lineY1 + Tools.getFontHeight(this.textPaint);
            if (this.stakeTotals != null) {
                int x1 = 115 - Tools.measureText(this.textPaint, (this.rankSlots[0] + 1) + "号") / 2;
                canvas.drawText((this.rankSlots[0] + 1) + "号", x1, lineY1, this.textPaint);
                String winner = racePlayers[this.playerOrder[this.rankSlots[0]] - 1][1];
                x1 = 115 - Tools.measureText(this.textPaint, winner) / 2;
                canvas.drawText(winner, x1, lineY2, this.textPaint);
                canvas.drawText("投注人数", 250 - Tools.measureText(this.textPaint, "投注人数") / 2, lineY1, this.textPaint);
                String stakeText = String.valueOf(this.stakeTotals[this.rankSlots[0]]);
                x1 = 250 - Tools.measureText(this.textPaint, stakeText) / 2;
                canvas.drawText(stakeText, x1, lineY2, this.textPaint);
                canvas.drawText("奖金", 360 - Tools.measureText(this.textPaint, "奖金") / 2, lineY1, this.textPaint);
                String awardText = CommonUtils.formatNumber((long) raceAwards[this.selectedTier][0], 1) + "铜钱";
                x1 = 360 - Tools.measureText(this.textPaint, awardText) / 2;
                canvas.drawText(awardText, x1, lineY2, this.textPaint);
            }
            this.textPaint.setTextSize(15.0F);
            this.textPaint.setColor(-1);
            // rowGap makes the row pitch lineHeight + 40 - fontHeight, 40 px when both heights
            // match at 15 px.
            int rowGap = 40 - Tools.getFontHeight(this.textPaint);
            int w2 = measureMaxWidth(1);
            int w3 = measureMaxWidth(2);
            if (raceAwards[this.selectedTier] != null) {
                for (int i = 1; i < raceAwards[this.selectedTier].length; i++) {
                    int lineY = this.lineHeight / 2 + 135 + (this.lineHeight + rowGap) * (i - 1);
                    canvas.drawText("第" + this.ordinals[i - 1] + "名", 28, lineY, this.textPaint);
                    int nameX = 28 + Tools.measureText(this.textPaint, "第" + this.ordinals[i - 1] + "名") + 15;
                    canvas.drawText((this.rankSlots[i] + 1) + "号" + racePlayers[this.playerOrder[this.rankSlots[i]] - 1][1],
                            nameX, lineY, this.textPaint);
                    int stakeX = nameX + w2 + 15;
                    canvas.drawText("投注人数：" + this.stakeTotals[this.rankSlots[i]], stakeX, lineY, this.textPaint);
                    canvas.drawText("奖金：" + CommonUtils.formatNumber((long) raceAwards[this.selectedTier][i], 1) + "铜钱",
                            stakeX + w3 + 15, lineY, this.textPaint);
                }
            }
            this.awardTexture = GlDrawer.newTexture(bitmap);
        }
        this.awardTexture.draw(gl, this.originX + 50, this.originY + 130, 20);
        // With a bet on this tier, the player's lane, place, animation and the prize for that
        // place are shown; otherwise the winner is shown with the first prize.
        if ((this.todayStakeInfo != null) && (this.todayStakeInfo[this.selectedTier] != null)) {
            x = this.originX + 523;
            y = this.originY + 104;
            int myLane = this.todayStakeInfo[this.selectedTier][0];
            if (this.stakeTotals != null) {
                // resultRanks for the bet lane at 2 or below adds the congratulation prefix.
                String mySelectMsg = this.resultRanks[myLane] <= 2
                        ? "恭喜！您投注的" + (myLane + 1) + "号" + racePlayers[this.playerOrder[myLane] - 1][1]
                        : "您投注的" + (myLane + 1) + "号" + racePlayers[this.playerOrder[myLane] - 1][1];
                GlDrawer.getInstance(gl).drawText4(gl, mySelectMsg, x, y, -5, this.shadowColor, 1, 20, this.textPaint);
            }
            y += 25;
            if ((this.todayStakeInfo != null) && (this.todayStakeInfo[this.selectedTier] != null)) {
                if (this.resultRanks[this.todayStakeInfo[this.selectedTier][0]] == 0) {
                    GlDrawer.getInstance(gl).drawText4(gl, "获得冠军", x, y, -5, this.shadowColor, 1, 20, this.textPaint);
                } else {
                    GlDrawer.getInstance(gl).drawText4(gl,
                            "第" + this.ordinals[this.resultRanks[this.todayStakeInfo[this.selectedTier][0]] - 1] + "名", x,
                            y, -5, this.shadowColor, 1, 20, this.textPaint);
                }
            }
            x = this.originX + 605;
            y = this.originY + 301;
            SpriteAnimation anim;
            if ((this.todayStakeInfo != null) && (this.todayStakeInfo[this.selectedTier] != null)) {
                anim = this.resultAnims[this.todayStakeInfo[this.selectedTier][0]][0];
            } else {
                anim = this.resultAnims[this.resultRanks[0]][0];
            }
            anim.setPosition(x, y);
            if (CityScene.frameCounter % 2 == 0) {
                anim.advance(true);
            }
            anim.draw(gl);
            x = this.originX + 617;
            y = this.originY + 324;
            if (this.resultRanks[this.todayStakeInfo[this.selectedTier][0]] == 0) {
                this.textPaint.setTextSize(26.0F);
                GlDrawer.getInstance(gl).drawText4(gl,
                        "奖金 " + CommonUtils.formatNumber((long) raceAwards[this.selectedTier][0], 1) + "铜钱", x, y,
                        -463048, this.shadowColor, 1, 17, this.textPaint);
                this.textPaint.setTextSize(15.0F);
            } else {
                GlDrawer.getInstance(gl).drawText4(gl, "奖金 " + CommonUtils.formatNumber(
                        (long) raceAwards[this.selectedTier][this.resultRanks[this.todayStakeInfo[this.selectedTier][0]]], 1)
                        + "铜钱", x, y, -463048, this.shadowColor, 1, 17, this.textPaint);
            }
        } else {
            x = this.originX + 523;
            y = this.originY + 104;
            GlDrawer.getInstance(gl).drawText4(gl, (this.rankSlots[0] + 1) + "号  "
                    + racePlayers[this.playerOrder[this.rankSlots[0]] - 1][1] + "  获得冠军", x, y, -5, this.shadowColor,
                    1, 20, this.textPaint);
            x = this.originX + 605;
            y = this.originY + 301;
            SpriteAnimation anim = this.resultAnims[this.rankSlots[0]][0];
            anim.setPosition(x, y);
            if (CityScene.frameCounter % 2 == 0) {
                anim.advance(true);
            }
            anim.draw(gl);
            x = this.originX + 617;
            y = this.originY + 324;
            this.textPaint.setTextSize(26.0F);
            GlDrawer.getInstance(gl).drawText4(gl,
                    "奖金 " + CommonUtils.formatNumber((long) raceAwards[this.selectedTier][0], 1) + "铜钱", x, y, -463048,
                    this.shadowColor, 1, 17, this.textPaint);
            this.textPaint.setTextSize(15.0F);
        }
        // Claiming is enabled while the bet on this tier is not in status 2.
        if ((this.todayStakeInfo != null) && (this.todayStakeInfo[this.selectedTier] != null)
                && (this.todayStakeInfo[this.selectedTier][1] != 2)) {
            this.awardButton.setEnabled(true);
        } else {
            this.awardButton.setEnabled(false);
        }
        this.repeatButton.setPosition(this.originX + 418, this.originY + 77);
        this.repeatButton.draw(gl);
        this.awardButton.setPosition(this.originX + 557, this.originY + 360);
        this.awardButton.draw(gl);
    }

    /**
     * Reloads the static tables, then asks for fresh race data through the countdown listener.
     */
    public static void reloadData() {
        loadConfig();
        sendCountdownRaceInfoRequest();
    }

    /**
     * Creates the runner popup once, for a random lane, passing that lane's fourth quality string;
     * drawDetail drops it when the race starts.
     */
    private void createHorseAnim() {
        if (this.playerCard == null) {
            int randIndex = CommonUtils.randomInt(0, 5);
            String name = this.playerQualities[this.selectedTier][randIndex][3];
            this.playerCard = new PlayerCard(this, randIndex, name);
        }
    }

    /**
     * Formats the time left until the target as HH:MM:SS; hours do not wrap at 24. 3,725,000 ms
     * gives "01:02:05". Returns null when the target is now or past.
     */
    public String formatCountdown(long timestampMillis) {
        long num_time = timestampMillis - GameData.getServerTime();
        int num_second = (int) (num_time / 1000L % 60L);
        int num_minute = (int) (num_time / 1000L / 60L) % 60;
        int num_hour = (int) (num_time / 1000L / 60L / 60L);
        String num_timeTime;
        if (num_time > 0L) {
            if (num_hour >= 10) {
                num_timeTime = num_hour + ":";
            } else {
                num_timeTime = "0" + num_hour + ":";
            }
            if (num_minute >= 10) {
                num_timeTime = num_timeTime + num_minute + ":";
            } else {
                num_timeTime = num_timeTime + "0" + num_minute + ":";
            }
            if (num_second >= 10) {
                num_timeTime = num_timeTime + num_second;
            } else {
                num_timeTime = num_timeTime + "0" + num_second;
            }
        } else {
            num_timeTime = null;
        }
        return num_timeTime;
    }

    /**
     * Builds the RaceView for one race from the race numbers and the view size, marks the lane the
     * player bet on when there is one, and keeps the animations and runner ids for the name
     * labels.
     */
    public void initRaceScene(int resultIndex, int[] randoms, SpriteAnimation[][] anims, int[] ids) {
        this.raceView = new RaceView(randoms, (byte) resultIndex, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(),
                this.resultCallback, anims, racePlayers);
        this.raceView.setPanel(this.resLoader);
        this.raceView.setPaint(this.textPaint);
        this.raceView.setItemIndexes(ids);
        if ((this.todayStakeInfo != null) && (resultIndex < this.todayStakeInfo.length)) {
            this.raceView.setItemSprite(this.todayStakeInfo[resultIndex], this.arrowAnim);
        }
        this.horseAnims = anims;
        this.playerIds = ids;
    }

    /**
     * Per frame: rebuilds the runner animations when a new reply has arrived, centres the page for
     * the current stage, draws it, then draws back and help buttons on every stage but the race.
     */
    @Override
    public void draw(GL10 gl) {
        int backX = 0;
        if (isShown()) {
            if (this.dataLoaded) {
                DebugLog.print("=========从paint中loadPlayerAnimate（）开始：");
                instance.loadAnimations(false);
                DebugLog.print("=========从paint中loadPlayerAnimate（）结束：");
                this.dataLoaded = false;
            }
            int backY = this.originY + 20;
            int helpX;
            if (this.stage == this.STAGE_MAIN) {
                this.originX = (GlDrawer.getViewWidth() - this.bgMain.getWidth()) / 2;
                this.originY = (GlDrawer.getViewHeight() - this.bgMain.getHeight()) / 2;
                helpX = this.originX + 490;
                backX = this.originX + this.bgMain.getWidth() - this.rtnNormal.getWidth() - 15;
                drawMain(gl);
                FunctionMenu.getInstance().setFunctionNew(22, false);
            } else if (this.stage == this.STAGE_DETAIL) {
                this.originX = (GlDrawer.getViewWidth() - this.bgSecond.getWidth()) / 2;
                this.originY = (GlDrawer.getViewHeight() - this.bgSecond.getHeight()) / 2;
                helpX = this.originX + 532;
                backX = this.originX + this.bgSecond.getWidth() - this.rtnNormal.getWidth() - 15;
                drawDetail(gl);
            } else if (this.stage == this.STAGE_RACE) {
                this.originX = 0;
                this.originY = 0;
                drawCurrent(gl);
                helpX = 0;
            } else if (this.stage == this.STAGE_AWARD) {
                this.originX = (GlDrawer.getViewWidth() - this.bgAward.getWidth()) / 2;
                this.originY = (GlDrawer.getViewHeight() - this.bgAward.getHeight()) / 2;
                helpX = this.originX + 490;
                // The award page places the back button from bgMain's width, not bgAward's.
                backX = this.originX + this.bgMain.getWidth() - this.rtnNormal.getWidth() - 15;
                drawAwardPhase(gl);
            } else {
                helpX = 0;
            }
            if (this.stage != this.STAGE_RACE) {
                this.backButton.setPosition(backX, backY);
                this.backButton.draw(gl);
                int helpY = this.originY + 25;
                this.helpButton.setPosition(helpX, helpY - 2);
                this.helpButton.draw(gl);
                this.helpIcon.draw(gl, helpX, helpY - 2, 20);
            }
        }
    }

    /**
     * Stores the result shown on the award page and frees the cached results table so it is
     * redrawn.
     */
    public void setResultData(int[] playerOrder, SpriteAnimation[][] resultAnims, int[] rankSlots, int[] resultRanks,
            int[] stakeTotals, long raceDate) {
        this.playerOrder = playerOrder;
        this.resultAnims = resultAnims;
        this.rankSlots = rankSlots;
        this.resultRanks = resultRanks;
        this.stakeTotals = stakeTotals;
        this.raceDate = raceDate;
        if (this.awardTexture != null) {
            App.getInstance().getGameView().releaseTexture(this.awardTexture);
            this.awardTexture = null;
        }
    }

    /**
     * While shown, every touch is consumed; while a request is pending, none reaches a button.
     * Back and help are tried first, outside the race and popup, then the controls of the current
     * stage.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        if (!isShown()) {
            return false;
        }
        if (busy) {
            return true;
        }
        if ((this.stage != this.STAGE_RACE) && (!this.playerCardShown)) {
            if ((this.backButton != null) && (this.backButton.onTouchEvent2(event))) {
                return true;
            }
            if ((this.helpButton != null) && (this.helpButton.onTouchEvent2(event))) {
                return true;
            }
        }
        if ((this.stage == this.STAGE_MAIN) && (this.tierButtons != null)) {
            for (int i = 0; i < this.tierButtons.length; i++) {
                if ((this.tierButtons[i] != null) && (this.tierButtons[i].onTouchEvent2(event))) {
                    return true;
                }
            }
        }
        if (this.stage == this.STAGE_DETAIL) {
            if (this.playerCardShown && this.playerCard != null) {
                this.playerCard.onTouchEvent(event);
                return true;
            }
            if ((this.rankButton != null) && (this.rankButton.onTouchEvent2(event))) {
                return true;
            }
            // Stake buttons only take touches when there is no bet on this tier. A disabled button
            // ends the loop, and drawDetail enables all six together, so either all respond or
            // none do.
            if (((this.todayStakeInfo == null) || (this.todayStakeInfo[this.selectedTier] == null))
                    && (this.stakeButtons != null)) {
                for (int i = 0; i < this.stakeButtons.length; i++) {
                    if ((this.stakeButtons[i] != null) && (!this.stakeButtons[i].isEnabled())) {
                        return true;
                    }
                    if ((this.stakeButtons[i] != null) && (this.stakeButtons[i].onTouchEvent2(event))) {
                        return true;
                    }
                }
            }
        }
        // During the race, only the confirm button (after the finish) or the skip button (in the
        // race phase after the timeout) respond.
        if (this.stage == this.STAGE_RACE) {
            if (this.raceOver) {
                if ((this.confirmButton != null) && (this.confirmButton.onTouchEvent2(event))) {
                    return true;
                }
            } else if (this.phaseActive[this.phaseActive.length - 1] && this.timeoutFlag
                    && (this.skipButton != null) && (this.skipButton.onTouchEvent2(event))) {
                return true;
            }
        }
        if (this.stage == this.STAGE_AWARD) {
            if ((this.repeatButton != null) && (this.repeatButton.onTouchEvent2(event))) {
                return true;
            }
            if ((this.awardButton != null) && (this.awardButton.onTouchEvent2(event))) {
                return true;
            }
        }
        return true;
    }

    /**
     * Builds two animations per lane for every open tier (the second loaded with a true flag),
     * then one per lane for each tier with a bet record. Loading progress goes 35 + 15*tier +
     * 3*lane, so tier 1 lane 4 shows 62.
     */
    public void loadAnimations(boolean showProgress) {
        System.gc();
        DebugLog.print("==================loadPlayerAnimates====================");
        if (this.playerNumbers != null) {
            this.playerAnims = new SpriteAnimation[tierCount][][];
            for (int i = 0; i < this.playerAnims.length; i++) {
                this.playerAnims[i] = new SpriteAnimation[6][];
                if (showProgress) {
                    App.getInstance().getLoadView().setLoadingPercent(i * 15 + 35);
                }
                for (int j = 0; j < 6; j++) {
                    if (showProgress) {
                        App.getInstance().getLoadView().setLoadNote("加载选手中");
                    }
                    this.playerAnims[i][j] = new SpriteAnimation[2];
                    this.playerAnims[i][j][0] = new SpriteAnimation();
                    this.playerAnims[i][j][1] = new SpriteAnimation();
                    this.playerAnims[i][j][0].loadData("/pub/" + racePlayers[this.playerNumbers[i][j] - 1][2], "pics",
                            -getImageFlag() * 1000);
                    this.playerAnims[i][j][1].loadData("/pub/" + racePlayers[this.playerNumbers[i][j] - 1][2], "pics",
                            -getImageFlag() * 1000, true);
                    if (showProgress) {
                        App.getInstance().getLoadView().setLoadingPercent(i * 15 + 35 + j * 3);
                    }
                }
            }
        }
        if (this.beforePlayNums != null) {
            this.playerAnimsAlt = new SpriteAnimation[tierCount][][];
            // Indexed by each record's tier, which must be below tierCount; a tier without a bet
            // lineup falls back to its current runners.
            for (int i = 0; i < this.beforeDiffs.length; i++) {
                int tier = this.beforeDiffs[i];
                this.playerAnimsAlt[tier] = new SpriteAnimation[6][];
                for (int j = 0; j < 6; j++) {
                    if (showProgress) {
                        App.getInstance().getLoadView().setLoadNote("加载选手中");
                    }
                    this.playerAnimsAlt[tier][j] = new SpriteAnimation[1];
                    this.playerAnimsAlt[tier][j][0] = new SpriteAnimation();
                    if (this.beforePlayNums[tier] != null) {
                        this.playerAnimsAlt[tier][j][0].loadData("/pub/" + racePlayers[this.beforePlayNums[tier][j] - 1][2],
                                "pics", -getImageFlag() * 1000);
                    } else {
                        this.playerAnimsAlt[tier][j][0].loadData("/pub/" + racePlayers[this.playerNumbers[tier][j] - 1][2],
                                "pics", -getImageFlag() * 1000);
                    }
                }
                if (showProgress) {
                    App.getInstance().getLoadView().setLoadingPercent((i + 1) * 5 + 80);
                }
            }
        }
        DebugLog.print("--------------------------loadPlayerAnimates-------------------------");
    }

    /**
     * Releases all three texture groups, including the runner animations, and the cached textures.
     * The background fields are nulled so loadImages loads them again, and busy is cleared.
     */
    @Override
    public void recycle() {
        App.getInstance().getGameView().clearGroup(getImageFlag());
        App.getInstance().getGameView().clearGroup(-getImageFlag());
        App.getInstance().getGameView().releaseTextures(getImageFlag());
        App.getInstance().getGameView().releaseTextures(-getImageFlag() * 1000);
        App.getInstance().getGameView().releaseTextures(-getImageFlag());
        this.bgMain = null;
        this.bgSecond = null;
        this.bgTrack = null;
        this.bgTrackStart = null;
        this.menuBg = null;
        this.bgAward = null;
        busy = false;
        if (this.awardTexture != null) {
            App.getInstance().getGameView().releaseTexture(this.awardTexture);
            this.awardTexture = null;
        }
        releaseRankBitmap();
        if (this.stakeBitmaps != null) {
            for (int i = 0; i < this.stakeBitmaps.length; i++) {
                if (this.stakeBitmaps[i] != null) {
                    App.getInstance().getGameView().releaseTexture(this.stakeBitmaps[i]);
                    this.stakeBitmaps[i] = null;
                }
            }
            this.stakeBitmaps = null;
        }
    }

    /**
     * Recycles, hides the screen, gives the city scene its state back, and drops the singleton.
     * The static tables stay loaded, unlike with destroy.
     */
    @Override
    public void close() {
        recycle();
        instance.setRemoved(true);
        CityScene.getInstance().state = getGravity();
        FunctionMenu.getInstance().setFunctionSelected(22, false);
        instance = null;
    }

    /**
     * Creates the fixed buttons and their listeners; the textures must already be loaded by
     * loadImages.
     */
    public void createButtons() {
        this.backButton = new Button2(this.context);
        this.backButton.setFocusBackground(this.rtnPressed);
        this.backButton.setNormalBackground(this.rtnNormal);
        this.backButton.setClickListener(new BackButtonListener(this));
        this.helpButton = new HelpButton(this.context);
        this.helpButton.setNormalBackground(this.helpBackground);
        this.helpButton.setToggle(true);
        this.helpButton.setClickListener(new ShowTipListener(this));
        this.rankButton = new HelpButton(this.context);
        this.rankButton.setNormalBackground(this.ccav02);
        this.rankButton.setClickListener(new ClearPendingListener(this));
        this.repeatButton = new Button2(this.context);
        this.repeatButton.setFocusBackground(this.repPressed);
        this.repeatButton.setNormalBackground(this.repNormal);
        this.repeatButton.setClickListener(new SelectButtonHandler(this));
        this.awardButton = new Button2(this.context);
        this.awardButton.setFocusBackground(this.awdPressed);
        this.awardButton.setNormalBackground(this.awdNormal);
        this.awardButton.setDisabledBackground(this.awdTiled);
        this.awardButton.setClickListener(new ClaimRewardHandler(this));
        this.skipButton = new Button2(this.context);
        this.skipButton.setFocusBackground(this.btn01Pressed);
        this.skipButton.setNormalBackground(this.btn01Normal);
        this.skipButton.setText("跳过");
        this.skipButton.setClickListener(new StakeConfirmHandler(this));
        this.confirmButton = new Button2(this.context);
        this.confirmButton.setFocusBackground(this.btn01Pressed);
        this.confirmButton.setNormalBackground(this.btn01Normal);
        this.confirmButton.setText("确定");
        this.confirmButton.setClickListener(new PendingStakeHandler(this));
    }

    /**
     * Runs once per instance, guarded by loadState like init. The button arrays are built only
     * while null, so tierButtons keeps the tierCount in force when it was first made. All tier and
     * stake buttons share one handler; each IndexedButton carries its own index.
     */
    public void createLoaders() {
        if ((this.loadState == this.STATE_NONE) || (this.loadState != this.STATE_INIT)) {
            return;
        }
        PressButtonHandler callback = new PressButtonHandler(this);
        this.resultCallback = new ArrayMappingCallback(this);
        if (this.tierButtons == null) {
            this.tierButtons = new IndexedButton[tierCount];
            if (this.tierButtons != null) {
                for (int i = 0; i < this.tierButtons.length; i++) {
                    this.tierButtons[i] = new IndexedButton(this, this.context, i);
                    this.tierButtons[i].setFocusBackground(this.enterPressed);
                    this.tierButtons[i].setNormalBackground(this.enterNormal);
                    this.tierButtons[i].setClickListener(callback);
                }
            }
        }
        if (this.stakeButtons == null) {
            this.stakeButtons = new IndexedButton[6];
            for (int i = 0; i < 6; i++) {
                this.stakeButtons[i] = new IndexedButton(this, this.context, i);
                this.stakeButtons[i].setFocusBackground(this.btn05Pressed);
                this.stakeButtons[i].setNormalBackground(this.btn05Normal);
                this.stakeButtons[i].setDisabledBackground(this.btn05Tiled);
                this.stakeButtons[i].setText("押宝");
                this.stakeButtons[i].setClickListener(callback);
            }
        }
        this.loadState = this.STATE_NONE;
    }
}
