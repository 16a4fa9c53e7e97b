package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.graphics.Color;
import android.view.View;

import com.eldato.UI.GLGameView;
import com.eldato.UI.GiftBagUI;
import com.eldato.UI.FormationScreen;
import com.eldato.UI.PlayerPhotoPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.MountPanel;
import com.eldato.UI.FriendNoticeMenu;
import com.eldato.UI.PartnerSummonScreen;
import com.eldato.UI.HeroMenu;
import com.eldato.UI.MeridianPanel;
import com.eldato.UI.GameContext;
import com.eldato.UI.RecruitScreen;
import com.eldato.UI.SoulRefineScreen;
import com.eldato.UI.SecretShop;
import com.eldato.UI.ItemShopPanel;
import com.eldato.UI.SuperBattle;
import com.eldato.UI.FeedbackMenu;
import com.eldato.UI.AccountMenu;
import com.eldato.UI.SkillUpgradeView;
import com.eldato.UI.RewardPanel;
import com.eldato.UI.BossBattlePage;
import com.eldato.UI.WipeCopyPanel;
import com.eldato.UI.WorldBossUI;
import com.eldato.UI.StageSelectMenu;
import com.eldato.UI.HistoryMenu;
import com.eldato.UI.RefineDialog;
import com.eldato.UI.TaskPanel;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.EliteCopyPanel;
import com.eldato.UI.EquipSoulPanel;
import com.eldato.UI.EquipConvertPanel;
import com.eldato.UI.EquipAwakenPanel;
import com.eldato.UI.GuardFlowerView;
import com.eldato.UI.ExchangeActivityPanel;
import com.eldato.UI.GameData2;
import com.eldato.UI.GuildActivityScreen;
import com.eldato.UI.FactionCleanDialog;
import com.eldato.UI.FactionFightPanel;
import com.eldato.UI.FactionBattlePanel;
import com.eldato.UI.IncenseOfferingPanel;
import com.eldato.UI.FactionShop;
import com.eldato.UI.FactionTurnView;
import com.eldato.UI.FactionPanel;
import com.eldato.UI.FarmGardenView;
import com.eldato.UI.ForgeMenu;
import com.eldato.UI.ItemListView;
import com.eldato.UI.SocialPhotoScreen;
import com.eldato.UI.Button2;
import com.eldato.UI.HelpButton;
import com.eldato.UI.ItemList;
import com.eldato.UI.LoadingTextAnimator;
import com.eldato.UI.TextLabel;
import com.eldato.UI.DialogUtil;
import com.eldato.util.AppConfig;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;
import com.eldato.UI.ChatRoomView;
import com.eldato.UI.GameContext2;
import com.eldato.UI.LoginScreen;
import com.eldato.graphics.ResourcePool;
import com.eldato.UI.GiftBagPanel;
import com.eldato.graphics.TextureCache;
import com.eldato.UI.TreasureItem;
import com.eldato.UI.BagScreen;
import com.eldato.util.SoundPlayer;
import com.eldato.util.SoundPlayer2;
import com.eldato.UI.MapEvent;
import com.eldato.UI.Button2;
import com.eldato.UI.ItemList;
import com.eldato.UI.ResultPanel;
import com.eldato.UI.FieldBossPanel;
import com.eldato.UI.HelpMenuView;
import com.eldato.UI.TreasureHuntScreen;
import com.eldato.UI.BuyMoneyMenu;
import com.eldato.UI.TournamentBetScreen;

import java.util.Objects;
import java.util.Vector;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.DataInputStream;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// City scene: boss activity loading, function opening, the debug popup,
// the enter prompt and the scrolling notice text.
/**
 * 城市场景.
 *
 * Screen state for the city. The constructor sets the static instance and releaseResources2 clears
 * it, so only one scene is meant to be live at a time. The public static switches are not touched
 * by releaseResources2, so they keep their values when a new scene is built.
 *
 * Scene that holds the staged game-data load and the battle report overlay.
 *
 * Scene controller for a city map. It handles camera and layer scrolling, the fade overlay, reward
 * handling, city event loading and the requests the city sends to the server.
 *
 * Scene controller for the city and copy maps. Each draw method below is called once per frame and
 * moves its own animation or fade forward by itself, so the order of flag changes inside each one
 * decides what the next frame shows.
 */
public class CityScene {
    public static boolean globalSwitch;
    public static boolean showStaminaCountdown;
    public static boolean showTouchPoint;
    public static boolean showNetTime;
    static CityScene instance;
    public static boolean sceneSwitch;
    public static boolean menuSwitch;
    public static boolean guideSwitch;
    /**
     * The short frame counter drives the shake and animation cadences through modulo.
     */
    public static short frameCounter;
    public static boolean weatherEffectEnabled = true;
    public static boolean cfgOptionEnabled = true;
    public static int[] scrollOffsets = new int[2];
    SpriteAnimation[] effectAnims;
    byte[] stateData;
    boolean loaded;
    PathMover pathMover;
    boolean entering;
    SpriteAnimation cursorAnim;
    boolean moving;
    long lastUpdateTime;
    String pendingMessage;
    boolean messageShown;
    public SpriteAnimation animation;
    public Texture2D cachedImage;
	// 当前进入的场景
    public SceneData cityInfo;
    public BattleManager2 battle;
    public IconButton selectedIcon;
    public boolean layoutDirty;
    public boolean touchLocked;
    public boolean menuVisible;
    public boolean chatVisible;
    public boolean sceneReady;
    boolean repeatCopyEvent;
    public CountdownTimer buttonGroup;
    boolean touchHandled;
    boolean keyHandled;
    public int[] pendingRemoveIds;
    public int[] pendingAddIds;
    public boolean isAnimating;
    public boolean awardShown;
    public boolean awardClosed;
    public AutoPathSprite battleResult;
    private TileMap bgLayer;
    private TileMap fgLayer;
    boolean autoWalk;
    boolean walkFinished;
    boolean loadingDone;
    boolean mapLoaded;
    int targetX;
    int targetY;
    public boolean teachPending;
    byte facing;
    boolean hudHidden;
    public boolean npcTalking;
    public boolean noticePending;
    public boolean chatOpen;
    public boolean mapOpen;
    public boolean teamOpen;
    public boolean shopOpen;
    public boolean bagFull;
    public boolean taskUpdated;
    public boolean guideActive;
    boolean leaving;
    boolean entered;
    public ItemList scrollView;
    public Button2 actionButton;
    private boolean sitting;
    private byte sitState;
    private boolean bossAppeared;
    private byte bossState;
    long bossWaitStart;
    private HelpButton helpButton;
    private byte loadStage;
    private int noticeX;
    private int noticeY;
    private int noticeWidth;
    private boolean noticeShown;
    private ItemList noticeView;
    private Paint noticePaint;
    private String noticeText;
    private SpriteAnimation noticeBg;
    private SpriteAnimation noticeArrow;
    private int[] noticeColors;
    private long noticeTime;
    private int npcCount;
    private int loadProgress;
    private TileMap2 buildingLayer1;
    private TileMap2 buildingLayer2;
    byte weatherType;
    private int weatherX;
    private int weatherY;
    private int weatherSpeed;
    boolean raining;
    int rainCount;
    private int shakeTime;
    private Sprite2 actionTarget;
    private int targetIndex;
    private byte targetType;
    private int targetDistance;
    private boolean targetLocked;
    private SpriteAnimation targetMarker;
    WorldMap battleAi;
    private boolean bigMapOpen;
    private TaskData bigMapInfo;
    private int bigMapCityId;
    private SpriteAnimation bigMapCursor;
    private boolean bigMapMoving;
    private boolean bigMapArrived;
    private LoadingTextAnimator loadingView;
    private boolean loadingShown;
    public Paint paint;
    private int[] taskIconIds;
    private Texture2D taskIconAccept;
    private Texture2D taskIconComplete;
    private SpriteAnimation acceptTaskAnim;
    private int acceptAnimX;
    private int acceptAnimY;
    private PathMover autoPathMover;
    private HelpButton taskHelpButton;
    private SpriteAnimation completeTaskAnim;
    boolean waitingBattle;
    long battleWaitStart;
    private Texture2D battleBg;
    private boolean battleShown;
    private Texture2D battleBtnNormal;
    private Texture2D battleBtnPressed;
    boolean battleStarting;
    private SpriteAnimation battleStartAnim;
    TaskData currentTask;
    boolean taskChanged;
    private SpriteAnimation taskEffect;
    CityNpc selectedNpc;
    private Texture2D chatBg;
    private int chatLines;
    private Texture2D btnClaimNormal;
    private Texture2D btnClaimPressed;
    private Texture2D btnOkPressed;
    private Button2 okButton;
    Button2 cancelButton;
    AutoPathSprite bossDialog;
    private int[] bossIds;
    private int[] bossLevels;
    private CharacterData[] bossList;
    private CharacterData[] partnerList;
    private boolean bossListLoaded;
    private Texture2D bossFrame;
    private HelpButton bossHelp;
    private HelpButton bossClose;
    private Texture2D bossTitle;
    private String bossName;
    public TileMap background;
    private Texture2D btnClosePressed;
    private Texture2D btnCloseNormal;
    private boolean repeatCityEvent;
    private boolean battleOutputEnabled;
    private boolean battleTestMode;
    private int debugMenuX;
    private int debugMenuY;
    private long debugTime;
    boolean cityReady;
    private Texture2D onlineAwardBg;
    private Texture2D onlineAwardTitle;
    private Texture2D onlineAwardItem;
    private Button2 onlineClaimButton;
    private Button2 onlineCloseButton;
    boolean changed;
    private Texture2D salaryBg;
    private Texture2D salaryTitle;
    private Button2 salaryClaimButton;
    private Button2 salaryCloseButton;
    boolean copyReady;
    private Texture2D privilegeTitle;
    private Button2 privilegeClaimButton;
    private Button2 privilegeCloseButton;
    private Texture2D privilegeBg;
    private Texture2D privilegeBgGoldOnly;
    private boolean debugMenuOpen;
    private SpriteAnimation debugAnim;
    private SpriteAnimation debugCursor;
    private boolean debugDragging;
    private boolean debugScrolled;
    private int debugScroll;
    private boolean debugConfirm;
    private boolean debugShown;
    private String[] debugInput;
    private long lastSecond;
    private long serverTime;
    private long netTime;
    private long resetCountdown;
    private byte alphaDirection;
    private boolean fading;
    private int bannerAlpha;
    private TextLabel[] bannerLabels;
    /**
     * Top-left corner of the view in map pixels. updateScrollPosition keeps it within [0, map size
     * - view size], or at 0 when the map is smaller than the view.
     */
    public int cameraX;
    private int rankCount;
    private Texture2D rankBg;
    private int[] rankIds;
    private byte[] rankTypes;
    private String[] rankNames;
    CopyMap copyMap;
    boolean copyEntered;
    private boolean waitingReply;
    private long replyTime;
    private SpriteAnimation awardAnim;
    // 1 = salary, 2 = online reward, 3 = privilege gold return
    byte awardType;
    HelpButton awardHelp;
    private Texture2D eventBg;
    Texture2D eventTitle;
    private Button2 eventButton;
    String[] eventNames;
    private int[] eventIds;
    String[] eventDescs;
    private int[] eventStates;
    String[][] eventRewards;
    private int[][] eventRewardIds;
    String eventTip;
    private int[] eventTimes;
    Texture2D eventFrame;
    private Button2 eventPrevButton;
    private Button2 eventNextButton;
    private String[] rewardNames;
    private Texture2D rewardBg;
    public int cameraY;
    public TileMap2 enemyManager;
    public boolean sceneLocked;
	// 保存完成任务
    TaskItem completedTask;
    boolean dialogOpen;
    DialogBox dialogBox;
    public int sceneId;
    boolean scriptRunning;
    public byte appearDirection;
    public EscortEventData autoFightHandler;
    SpriteAnimation appearAnim;
    short[] appearPath;
    boolean appearing;
    Sprite2 activeNpc;
    short appearX;
    short appearY;
    int appearFrame;
    boolean firstFrame = true;
    long messageDuration = 1500L;
    private byte fadeMin = 60;
    private byte fadeMax = 75;
    private long shortInterval = 30000L;
    private long longInterval = 60000L;
    private int gap = 4;
    /**
     * These listeners get this scene during field initialisation, before the constructor body and
     * init() have run. They must not use scene state from their constructors.
     */
    private ResultCallback bigMapListener = new BigMapCityListener(this);
    ResultCallback taskIconListener = new TaskIconRefresher(this);
    private int frameRate = 1;
    long bossDialogDuration = 5000L;
    private int[] bossSlots = {1, 2, 3, 4, 5};
    private int[] partnerSlots = {10, 11, 12, 13, 14};
    ResultCallback battleEndListener = new BattleEndListener(this);
    private long battleWaitInterval = 500L;
    public boolean canMove = true;
    private int debugPageSize = 5;
    private byte alphaStep = 2;
    private int bannerHeight = 60;
    private int bannerTop = 100;
    /**
     * Field initialisers run in textual order, so bannerTop must stay declared above this line.
     * With the values here, bannerBottom is 100 + 60 = 160.
     */
    private int bannerBottom = bannerTop + bannerHeight;
    /**
     * The banner is centred vertically. For a 480-pixel view, bannerY is 240 - 30 = 210 and
     * bannerEndY is 270.
     */
    private int bannerY = GlDrawer.getViewHeight() / 2 - bannerHeight / 2;
    private int bannerEndY = bannerY + bannerHeight;
    private int bannerDuration = 600;
    private int bannerDelay = 400;
    /**
     * Each label joins the text to the flag's value when the scene is built. The text is a
     * snapshot and does not follow later changes to the flags.
     */
    private String[] debugMenuItems = {"\u663e\u793a\u8054\u7f51\u65f6\u95f4" + CityScene.showNetTime,
            "\u663e\u793a\u670d\u52a1\u5668\u65f6\u95f4" + GLGameView.showServerTime, "\u663e\u793a\u5185\u5b58" + GLGameView.showMemory,
            "\u663e\u793a\u5e27\u6570" + GLGameView.showFps, "\u91cd\u590d\u57ce\u5e02\u4e8b\u4ef6" + repeatCityEvent,
            "\u91cd\u590d\u526f\u672c\u4e8b\u4ef6" + repeatCopyEvent, "\u6253\u5f00\u6218\u6597\u8f93\u51fa\u6309\u94ae" + battleOutputEnabled,
            "\u663e\u793a\u78b0\u649e\u6846" + AppConfig.debugLog, "\u987a\u5e8f\u6362\u57ce", "\u6253\u5370\u7f13\u5b58",
            "\u6253\u5370Socket\u76d1\u542c\u5217\u8868", "\u5929\u6c14\u6548\u679c" + CityScene.weatherEffectEnabled,
            "\u6218\u6597\u6d4b\u8bd5" + battleTestMode, "\u5bfc\u51fa\u6570\u636e",
            "\u663e\u793a\u534a\u5c0f\u65f6\u56de5\u4f53\u529b\u5012\u8ba1\u65f6" + CityScene.showStaminaCountdown,
            "\u663e\u793a\u6bcf\u5929\u91cd\u7f6e\u65f6\u95f4\u5012\u8ba1\u65f6Debug",
            "\u663e\u793a\u89e6\u6478\u70b9" + CityScene.showTouchPoint};
    public short[] intervals = {100, 300, 1500, 140};
    private final byte phaseStart;
    private final byte phaseRun;
    private final byte phaseEnd;
    private final byte phaseDone;
    private int frameInterval;

    public static boolean showTrafficTip;
    public static boolean sceneFlag;
    public static boolean markNewFunction;
    public static short sceneValue;
    private byte animPhase;
    Texture2D cachedImageEg;
    Button2 buttonEh;
    private int[] choiceAreaA;
    private int[] choiceAreaB;
    private int[][] cellValues;
    public int battleOverCode;
    boolean isPathing;
    boolean busy2;
    long sitStartTime;
    SpriteAnimation animSprite;
    short[] bossPos;
    PathMover battleData = null;
    public boolean flagA;
    public boolean flagAA;
    boolean flagAx;
    public static boolean debugFlagG;
    String[] choiceLabelsA;
    String[] choiceLabelsB;
    String[][] gridLabels;

	public static boolean debugFlagA = false;
	public static boolean debugFlagB = false;
	public static boolean debugCondA = true;

	private Texture2D badgeTexture1;
	private Texture2D badgeTexture2;
	public boolean autoMove;
	public boolean bossWaiting;
	int loadStep;			// 加载步骤
	
	private int returnX;
	private int animationBatch;
	private int returnMode;
	int counter;

	/* 正在加载标志 */
	boolean busyFlag;
	long startTime2;
	String messageText;

	byte byteAk;
	boolean alphaDecreasing;
	public int state;		// 状态
	public boolean functionPending;
	private boolean announcementShown;
	public boolean factionMapFlag;					// 标识加载的是否为帮派地图
	int copyX;
	int copyY;
	boolean hasExpandPos;
	boolean hasExpandTime;
	private long copyTime;
	ScriptRunner scriptRunner;						// 剧情对话状态
	public Weather backdrop;
	public SpriteAnimation loadingAnim;
	public boolean bossActive;
	private int delay;
	public boolean dirty;
	private int savedMode;
	private int lastCityId;
	private int savedY;
	public IconButton[] awardsA;
	public IconButton[] awardsD;
	public IconButton[] awardsE;
	private short[] npcIds;				// 本场景的NPC编号列表

	public IconButton awardHolder;
	public Button2 labelView;
	private int savedX;

	private Texture2D taskFrameTexture;
	private Texture2D taskHeadNameTexture;
	private int[] taskHeadValues;
	private HelpButton cityView;
	boolean hasTarget;
	private boolean hasTask;

	public boolean flagAn;
	private boolean copyClosing;
	private HelpButton copyCloseButton;
	HelpButton copyBackButton;
	private Texture2D bgImage;		// 全屏背景图片

	private Texture2D copyIconTexture;
	private HelpButton exitLabel;
	
    /**
     * Passed to stepFadeIn and stepFadeOut on every frame of the overlay fade.
     */
	private int alphaBgMax = 5;
	ResultCallback taskIconRefresher = new TaskIconRefresher(this);

    byte autoState;
    ResultCallback battleListener = new BattleEndListener(this);

    public Context context;// Android系统上下文
    private boolean targetGiven;
    public boolean barHiding;
    public boolean barShowing;
    private PathMover menuLayer;
    private SpriteAnimation touchAnimation;
    private SpriteAnimation boxAnimation;
    private TreasureItem bottomBar;
    private Button2 battleOutputButton;
    private boolean autoBattleOn;
    private int[] guideNpcIds;
    /**
     * This is fixed when the scene is built. A later change of view height does not move the
     * bottom bar.
     */
    private int bottomBarY = GlDrawer.getViewHeight() - 88;// 底部条Y坐标
    boolean battleOverPending;
    long battleOverTime;
    private long battleOverDelay = 500L;
    private int[] enemyIds = new int[]{1, 2, 3, 4, 5};
    private int[] enemyPos = new int[]{10, 11, 12, 13, 14};
    private int[] partnerIds;
    private CharacterData[] selfBox;
    private int[] battleSelfPos;
    private CharacterData[] enemyBox;
    Button2 actionWidget;
    private HelpButton exitButton;
    private Texture2D taskNameTexture;
    private String taskHeadName;
    private String[] tipTexts;
    private int[][] areaTable;

    // 是否是新游戏
    public static boolean isNewGame;
    private boolean isSitting;

    byte menuMode;
    /**
     * Horizontal offset for bgLayer and buildingLayer1, scaled from cameraX so those layers scroll
     * at their own rate.
     */
    private int bgLayerX;//坐标转换

    boolean specialMode;
    int animCounter;

    private SpriteAnimation menuEffectAnim;

    CityNpc currentNpc;

    private SpriteAnimation levelUpAnim; /**人物升级动画*/

    public boolean busy;

    //-------------------------------------系统选项----------------------------------------------

    /**
     * Drawing of the backdrop is gated on this flag.
     */
    public static boolean cfgFlagOne = true;

    public static boolean cfgFlagTwo = true;

    public static boolean cfgSoundEnabled = true; //音效开关

    public static boolean cfgMusicEnabled = true; //音乐开关

    boolean fadeIn;
    int waitCounter;
    public boolean completeTaskAnimPlaying;
    boolean pendingClose;

    private boolean alwaysRunCityEvent;
    boolean hasExpandPosition;
    public static boolean showDebugPanel;
    public static boolean debugEnabled;
    public static boolean testModeEnabled;
    private boolean alphaBgVisible, skipFadeIn;
    private String[] copyNames;

    byte rewardAnimType;
    private String[] pendingOpData;
    public boolean animEnabled = true;
    private long spawnStartTime;
    public IconButton[] topButtons;
    private int[] extraIds;

    private String cachedText;

    private boolean otherPlayersMoving;
    public Button2 titleLabel;
    boolean paused;
    boolean dialogShown;
    DialogBox dialog;
    public boolean menuShown;
    public boolean chatShown;

    String initJson;

    public boolean mapShown;
    byte sceneMode;
    /**
     * 位置信息 [x,y,width,height]
     */
    public short[] cityRect = new short[]{100, 300, 1500, 140};
    public boolean tipShown;

	private int cityIndex;

	private byte[] pendingOpStates;
	private int[] pendingOpCodes;


	private byte tipSpacing = 60;
	private TextLabel[] buttons;
	private boolean tipsSliding;
	private byte tipsDelay;
	long copyTimeout = 5000L;

	byte[] byteData;
	short[] params;

	boolean popupFlag;

	public TaskData acceptedTask;

	// 动画播放
	public boolean acceptTaskAnimPlaying;

	// NPC信息
	CityNpc taskNpc;

    /**
     * Class simple name plus a trailing space, e.g. "CityScene ".
     */
	static final String logTag = CityScene.class.getSimpleName() + " "; // 本类的日志
	public int amountNum;
	SpriteAnimation sceneAnimation;
	/** 淡入淡出结束后的刷新类型 */
	byte refreshType;
	/** 幕布展开的最大高度 */
	int curtainHeight;
	/** 幕布移动的速度 */
	int curtainSpeed;

	private int targetCopyNum;
	private boolean alphaIncreasing; // 渐显动画是否已开始
	private int alpha; // 渐变透明度值，0全透明-255全不透明
	private int curtainOffset; // 幕布当前遮盖的高度
	boolean curtainShown;
	boolean flagE;
	private boolean bossFound;
	boolean fadeOut;
	boolean busy3;
	boolean autoMove2 = true;
	public IconButton[] awardButtons; // 功能按钮
	private boolean slotAnimating; // 功能按钮预显效果是否进行中
	private byte slotDelay;
	private Texture2D curtainTexture;
	private Texture2D taskHeadTexture;
	private byte slotHeight = 75;
	/** Side of the debug square drawn while AppConfig.debugLog is on. */
	private int debugRectSize = 100;
	private int debugRectLeft = 100;
	/**
	 * Bounds are fixed at construction, so later view size changes do not move the debug square.
	 */
	private int debugRectRight = debugRectLeft + debugRectSize;
	private int debugRectTop = GlDrawer.getViewHeight() / 2 - debugRectSize / 2;
	private int debugRectBottom = debugRectTop + debugRectSize;

	private SpriteAnimation stageGoAnim;

	public boolean flagAr;
	boolean flagAM;
	CountdownTimer battleHud;

	/**
	 * buffer[i] is the remaining play count for effectAnims[i]; the two arrays are paired by
	 * index.
	 */
	byte[] buffer;

   public static boolean chatActive;
   boolean appearPlaying;
   boolean disappearPlaying;
   boolean messageShowing;
   long lastTick;
   String copyMapName;
   public boolean roleLevelUp;
   public boolean levelUpFromSitPlaying;
   boolean outlineText;
   boolean keepBlackBackground;
   private int savedRoleCode;
   private int sceneParam;
   private boolean appearFading;
   private boolean copyAnimDone;
   private Texture2D copyTitleBg;
   private boolean cityTitleShowing;
   private Texture2D cityTitleBg;
   private Texture2D btnClaimDisabled;
   private Texture2D btnClaimDisabledPressed;
   private CharacterData[] characters;
   private Texture2D rewardBg1;
   private Texture2D rewardBg2;
   private Texture2D rewardTitle;
   private Button2 btnClaim;
   private Button2 btnClose;
   private boolean textShowing;
	/** 滚动信息显示的开始时间 */
   private long infoStartTime;
   private long infoEndTime;
   private long infoDuration;
   private long infoElapsed;
   private byte currentLine;
   private boolean blackBackground;
   public int subState;
   int appearStep;
   private int[] stepValues = {1, 2, 3, 4, 5};
   private byte textMode = 2;

	public static int[] tempPoint = new int[2];
	boolean activeFlag;
	SpriteAnimation extraAnim;
	long lastTime;
	public boolean sceneVisible;
	/** 镜头是否固定在指定位置 */
	boolean cameraLocked;
	boolean movingFlag;
	/** 换地图时是否保留精灵层 */
	boolean keepSprites;
	boolean waitingFlag;
	/** 战斗结束后要执行的事件 */
	byte afterBattleEvent;
	private int factionX;
	private int factionY;
	private int factionDir;
	private ItemList announcementView;
	private Paint titlePaint;
	private String announcement;
	private SpriteAnimation announcementBg;
	private SpriteAnimation announcementArrow;
	private int bgOffsetX;
	private int savedDir;
	int battleType;
	private int targetMapId;
	private boolean taskPathPending;
	private TaskData pathTask;
	private boolean lockedFlag;
	boolean taskSubmitting;
	boolean autoEnterCopy;
	/** 材料目标副本编号 */
	private int itemCopyNum;
	private int[] values;
	private int lockedCameraX;

	private int lockedCameraY;
	private boolean effectPlaying;
	private boolean drawAlphaBg;
	private byte infoOffset;
	private int[][] pathPoints;
	private String[] scrollInfos;
	boolean opened;
	short[] region;
	boolean appearActive;
	private int scrollCount = 5;
	// 屏外文字走动的速率
	private byte scrollSpeed = 2;

	public boolean teamMode;
	public boolean towerBusy;
	public boolean topButtonsTouched;
	public boolean menuExpanded;
	public boolean panelExpanded;
	private byte pendingEnterState;
	private int savedPosX;
	private int savedPosY;
	private int savedBagSize;
	private int pendingMode;
	private int previousSceneId;
	private byte pendingSwitchState;
	boolean acceptingTask;
	boolean npcDialogShown;
	boolean needsRefresh;
	DialogBox chatDialog;
	boolean sceneChanged;

    SpriteAnimation[] animList;
    byte[] dataBytes;
    boolean blackScreen;
    public boolean bigMapMode;
    public boolean viewingBattleLog;
    public boolean waitingResponse;
    boolean changeMapByOrder;
    public boolean hasTaskShortcut;
    public boolean teachingBlocked;
    public boolean changePartnerStart;
    public ItemList infoScroll;
    private int[] closeButtonArea;
    private boolean sceneInited;
    private SpriteAnimation autoWalkAnim;
    private boolean showAutoWalk;
    boolean popupOpen;
    boolean panelOpen;
    private int savedDelay;
    private long overlayColor;
    private boolean dialogPending;
    private boolean levelUpShown;
    CopyMap enteringCopy;
    private int[] replayRandoms;
    Texture2D resultPanelBg;
    private Button2 confirmButton;
    boolean showDialogBox;
    boolean shaking;
    public byte shakeOffset;
    SpriteAnimation effectAnim;
    short[] mapData;
    boolean bossMode;
    byte direction;
    int tabCount;
    boolean soundOn = true;
    long stepInterval = 1500L;
    /** Idle time in the city after which checkAutoSit starts meditation, in ms. */
    long sitDelay = 30000L;

	public boolean popupVisible;


	
	private boolean hideNpcName;

	byte[] rawData;

	short[] savedPos;
	
	public ItemList buttonA;
	public Button2 buttonB;
	private String[] noticeTexts;

	private GLSprite[] scrollSprites;
	private Paint textPaint;
	private Texture2D scrollBg;
	private Texture2D noticeIcon;

	private int scrollGap, scrollTextCounter;
	private int[] enterBounds;

	private int popupWidth = 600;
	private int popupHeight = 400;

  private EmptyNotifier notifier;

    private CityScene(Context context) {
        phaseStart = 0;
        phaseRun = 1;
        phaseEnd = 2;
        phaseDone = 3;
        frameInterval = 60;
        this.context = context;
        // The static instance already points at this scene while init() runs. Anything init()
        // reaches through it sees this object, not a previous one.
        instance = this;
        init();
    }

    /**
     * Builds what every later draw needs before the first frame: the shared paint and the paint
     * of the announcement prompt.
     */
    private void init() {
        initPaint();
        textPaint = Tools.createPaint(Paint.Style.FILL, GameData.fontSize);
    }

    /**
     * Draws the daily salary panel while changed is true. drawAwardAnimation clears changed once
     * the salary animation finishes. A null salary pair for the current level draws nothing.
     */
    private void drawSalaryAward(GL10 gl) {
        if (changed) {
            // The pair is read as copper in is[0] and prestige in is[1], the same order used when
            // the reward is granted.
            int[] is = LiveAndChallengeData.getSalaryPair(GameData.getInstance().roles[GameData.roleIndex].getLevel());
            if (is != null) {
                // The title is loaded together with the background, so only the background is
                // tested. Both stay cached for later frames.
                if (salaryBg == null) {
                    salaryBg = ResourcePool.getTexture("/ui/menu_mrflbg.png", 10);
                    salaryTitle = ResourcePool.getTexture("/ui/menu_tt_27.png", 10);
                }
                // The buttons reuse the shared claim and close textures. They are built once and
                // then only repositioned each frame.
                if (salaryClaimButton == null) {
                    salaryClaimButton = new Button2(context);
                    salaryClaimButton.setText("\u9886\u53d6");
                    salaryClaimButton.setNormalBackground(btnClaimNormal);
                    salaryClaimButton.setFocusBackground(btnClaimPressed);
                    salaryClaimButton.setClickListener(new ShowBattleButtonListener(this));
                }
                if (salaryCloseButton == null) {
                    salaryCloseButton = new Button2(context);
                    salaryCloseButton.setNormalBackground(btnCloseNormal);
                    salaryCloseButton.setFocusBackground(btnClosePressed);
                    salaryCloseButton.setClickListener(new ResetChangedButtonListener(this));
                }
                if (salaryBg != null) {
                    // The panel is centred on screen. For an 800-pixel view and a 400-pixel
                    // background, x is 200.
                    int x = (GlDrawer.getViewWidth() - salaryBg.getWidth()) / 2;
                    int y = (GlDrawer.getViewHeight() - salaryBg.getHeight()) / 2;
                    salaryBg.draw(gl, x, y, 20);
                    salaryTitle.draw(gl, salaryBg.getWidth() / 2 + x, y + 6, 17);
                    salaryCloseButton.setPosition(x + salaryBg.getWidth() - salaryCloseButton.getWidth2(), y);
                    salaryCloseButton.draw(gl);
                    paint.setColor(-71107);
                    paint.setTextSize(15.0F);
                    GlDrawer.getInstance(gl)
                            .drawText5(gl,
                            "\u6bcf\u5929\u514d\u8d39\u9886\u53d6\uff0c\u5956\u52b1\u4f1a\u968f\u7b49\u7ea7\u63d0\u5347",
                            GlDrawer.getViewWidth() >> 1, 160, 17, paint);
                    paint.setColor(-1);
                    // These values sit at fixed screen coordinates, not offsets from x and y. They
                    // line up with the background only at the layout they were placed for.
                    GlDrawer.getInstance(gl).drawText5(gl, "" + is[0], 337, 278, 17, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "" + is[1], 460, 278, 17, paint);
                    // paint is a shared public field. The text size is restored so later drawing
                    // does not inherit 15.
                    paint.setTextSize(GameData.fontSize);
                    if (salaryClaimButton != null) {
                        salaryClaimButton.setPosition(GlDrawer.getViewWidth() / 2 - salaryClaimButton.getWidth2() / 2, 310);
                        salaryClaimButton.draw(gl);
                    }
                }
            }
        }
    }

    /**
     * Draws the privilege return panel while copyReady is true. The flag is cleared when the type
     * 3 animation ends.
     */
    private void drawPrivilegeAward(GL10 gl) {
        if (copyReady) {
            // All three textures load together, so a set title means the backgrounds were
            // attempted too.
            if (privilegeTitle == null) {
                privilegeBg = ResourcePool.getTexture("/ui/menu_tqfhbg.png", 10);
                privilegeBgGoldOnly = ResourcePool.getTexture("/ui/menu_zxjlbg02.png", 10);
                privilegeTitle = ResourcePool.getTexture("/ui/menu_tt_30.png", 10);
            }
            if (privilegeClaimButton == null) {
                privilegeClaimButton = new Button2(context);
                privilegeClaimButton.setText("\u9886\u53d6");
                privilegeClaimButton.setNormalBackground(btnClaimNormal);
                privilegeClaimButton.setFocusBackground(btnClaimPressed);
                privilegeClaimButton.setClickListener(new AIBattleButtonListener(this));
            }
            if (privilegeCloseButton == null) {
                privilegeCloseButton = new Button2(context);
                privilegeCloseButton.setNormalBackground(btnCloseNormal);
                privilegeCloseButton.setFocusBackground(btnClosePressed);
                privilegeCloseButton.setClickListener(new ResetCopyReadyButtonListener(this));
            }
            // Nothing is drawn until both backgrounds exist, because either one may be chosen
            // below.
            if (privilegeBg != null && privilegeBgGoldOnly != null) {
                // Entry 7 of the privilege text is read as the stamina amount and entry 0 as the
                // gold amount. drawAwardAnimation grants the same two values.
                int stamina = Tools.parseInt(com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.roleIndex].privilegeId, 7));
                int x = (GlDrawer.getViewWidth() - privilegeBg.getWidth()) / 2;
                int y = (GlDrawer.getViewHeight() - privilegeBg.getHeight()) / 2;
                // the plain background is used when the privilege gives no stamina
                if (stamina > 0) {
                    privilegeBg.draw(gl, x, y, 20);
                } else {
                    privilegeBgGoldOnly.draw(gl, x, y, 20);
                }
                // The title and close button are placed from privilegeBg's width even when the
                // gold-only background is drawn. The two images must share the same size.
                privilegeTitle.draw(gl, privilegeBg.getWidth() / 2 + x, y + 6, 17);
                privilegeCloseButton.setPosition(x + privilegeBg.getWidth() - privilegeCloseButton.getWidth2(), y);
                privilegeCloseButton.draw(gl);
                paint.setTextSize(15.0F);
                paint.setColor(-65536);
                GlDrawer.getInstance(gl)
                        .drawText4(gl,
                        com.eldato.UI.VipPayView.getPrivilegeName(GameData.getInstance().roles[GameData.roleIndex].privilegeId)
                        + "\u6bcf\u65e5\u8fd4\u8fd8", GlDrawer.getViewWidth() >> 1, 155, -65536, 0, 2,
                        17, paint);
                GlDrawer.getInstance(gl)
                        .drawText4(gl,
                        CommonUtils.formatDate(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime) + "\u5230\u671f",
                        GlDrawer.getViewWidth() >> 1, Tools.getFontHeight(paint) + 155, -3420669, 0, 2, 17, paint);
                paint.setColor(-1);
                if (stamina > 0) {
                    GlDrawer.getInstance(gl).drawText5(gl, "" + com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.roleIndex].privilegeId, 0), 337, 278, 17, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "" + stamina, 460, 278, 17, paint);
                } else {
                    // With no stamina there is one value only, so it is centred instead of placed
                    // in the left column.
                    GlDrawer.getInstance(gl)
                            .drawText5(gl, "" + com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.roleIndex].privilegeId, 0), GlDrawer.getViewWidth() >> 1, 278, 17, paint);
                }
                paint.setTextSize(GameData.fontSize);
                if (privilegeClaimButton != null) {
                    privilegeClaimButton.setPosition(GlDrawer.getViewWidth() / 2 - privilegeClaimButton.getWidth2() / 2, 310);
                    privilegeClaimButton.draw(gl);
                }
            }
        }
    }

    // Clears the static state of the scene, the menus and the game data when leaving the game.
    public static void releaseResources2() {
        GameData.getInstance().sceneCache = null;
        TextureCache.releaseAll(ResourcePool.getGl());
        TimerManager.getInstance().clear();
        FunctionMenu.sceneId = 0;
        App.getInstance().getGameView().clearRunnables();
        com.eldato.UI.HelpMenuView.destroyInstance();
        com.eldato.UI.BagScreen.destroyInstance();
        com.eldato.UI.ResultPanel.releaseMenu();
        com.eldato.UI.TreasureHuntScreen.release();
        com.eldato.UI.BuyMoneyMenu.releaseIfActive();
        com.eldato.UI.VipPayView.clearPayState();
        com.eldato.UI.ChatRoomView.resetChat();
        com.eldato.UI.MapEvent.releaseInstance();
        StageSelectMenu.release();
        HistoryMenu.dismiss();
        RefineDialog.release();
        TaskPanel.release();
        NpcDialog.release();
        EliteCopyPanel.release();
        EquipSoulPanel.releaseInstance();
        EquipConvertPanel.destroyInstance();
        EquipAwakenPanel.release();
        GuardFlowerView.reset();
        ExchangeActivityPanel.release();
        GameData2.release();
        GuildActivityScreen.refreshScreen();
        FactionCleanDialog.refreshInstance();
        FactionFightPanel.releaseInstance();
        FactionBattlePanel.destroyInstance();
        IncenseOfferingPanel.releaseInstance();
        FactionShop.recycleCurrent();
        FactionTurnView.resetInstance();
        FactionPanel.destroyInstance();
        FarmGardenView.release();
        ForgeMenu.releaseInstance();
        ItemListView.clampOffset();
        SocialPhotoScreen.releaseAll();
        GiftBagUI.release();
        FormationScreen.destroy();
        PlayerPhotoPanel.release();
        FunctionMenu.release();
        MountPanel.clearInstance();
        FriendNoticeMenu.resetAll();
        PartnerSummonScreen.destroyInstance();
        HeroMenu.reset();
        MeridianPanel.release();
        GameContext.destroy();
        RecruitScreen.destroy();
        SoulRefineScreen.reset();
        SecretShop.release();
        ItemShopPanel.dispose();
        SuperBattle.reset();
        FeedbackMenu.clearLayers();
        AccountMenu.dismiss();
        SkillUpgradeView.destroy();
        RewardPanel.reset();
        WipeCopyPanel.release();
        WorldBossUI.releaseResources();
        WorldMap.reset();
        TeachGuide.stop();
        CopyMap.resetAll();
        Equip.reloadAll();
        LiveAndChallengeData.resetAll();
        WorldBossUI.releaseResources();
        GameData2.release();
        BossBattlePage.reset();
        com.eldato.UI.FieldBossPanel.reset();
        com.eldato.UI.GameContext2.release();
        // instance stays null after this until the private constructor runs again.
        instance = null;
    }

    /**
     * Plays the claim animation and grants the reward once it reaches its last frame. awardType
     * picks which reward is granted.
     */
    private void drawAwardAnimation(GL10 gl) {
        if (isAnimating) {
            if (awardAnim == null) {
                awardAnim = new SpriteAnimation();
                awardAnim.loadData("/sys/menuef01.av", "pics", 10);
            }

            if (awardAnim != null) {
                awardAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
                awardAnim.draw(gl);
                // The animation advances every second draw call, so it runs at half the draw rate.
                // A 10-frame animation takes about 20 calls.
                if (frameCounter % 2 == 0) {
                    awardAnim.advance(false);
                }

                if (awardType == 1) {
                    // The event codes 332, 328 and 352 used in these logs are also passed to the
                    // matching add calls below.
                    ActLogger.logEvent(332, 1, "领俸禄成功后的动画当前帧=" + awardAnim.getFrame());
                } else if (awardType == 2) {
                    ActLogger.logEvent(328, 1, "领在线奖励成功后的动画当前帧=" + awardAnim.getFrame());
                } else if (awardType == 3) {
                    ActLogger.logEvent(352, 1, "领特权返还金锭成功后的动画当前帧=" + awardAnim.getFrame());
                }

                // isAnimating is cleared in the same frame the reward is granted. That is why each
                // completed animation grants its reward only once.
                if (awardAnim.getFrame() >= awardAnim.getFrameCount() - 1) {
                    isAnimating = false;
                    if (awardType == 1) {
                        // Clearing changed hides the salary panel from the next frame on.
                        changed = false;
                        GameData.getInstance().getSalary = true;
                        int[] is = LiveAndChallengeData.getSalaryPair(GameData.getInstance().roles[GameData.roleIndex].getLevel());
                        if (is != null) {
                            GameData.getInstance().addMoney(332, 1, is[0]);
                            GameData.getInstance().addReputation(332, 1, is[1]);
                            DialogUtil.showMessage("", "获得声望" + is[1] + "，铜钱" + is[0], null, 0XC);
                            App.getInstance().playSound(GameData.rewardSound, 100, 1);
                        }

                        // If function 33 has sub-entries, its icon is removed from activityIcons
                        // and it is unlocked. Otherwise it is only unlocked when there is no
                        // privilege return.
                        if (FunctionMenu.getInstance().getFunctionSubIds(33) != null) {
                            awardButtons = FunctionMenu.removeFunctionById(awardButtons, 33);
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        } else if (!GameData.getInstance().hasPrivilegeReturn) {
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        }

                        // Types 1 and 3 return state to 0. Type 2 leaves state as it is.
                        state = 0;
                    } else if (awardType == 2) {
                        int[] is = LiveAndChallengeData.getOnlineReward(GameData.getInstance().olAwardNum);
                        // A null table entry grants nothing and plays no sound, but the index
                        // still advances below.
                        if (is != null) {
                            // reward kind 1 is copper, 3 is gold
                            if (is[0] == 1) {
                                GameData.getInstance().addMoney(328, 1, is[1]);
                                DialogUtil.showMessage("", "领奖成功，获得" + is[1] + "铜钱", null, 0XC);
                            } else if (is[0] == 3) {
                                GameData.getInstance().addGoldIngot(328, 1, is[1]);
                                DialogUtil.showMessage("", "领奖成功，获得" + is[1] + "金锭", null, 0XC);
                            }

                            App.getInstance().playSound(GameData.rewardSound, 100, 1);
                        }

                        DebugLog.logDebugCall(logTag, "paintAni_successful", "领取在线奖励成功，编号" + (int) GameData.getInstance().olAwardNum);
                        // The index moves to the next reward and the elapsed time restarts.
                        // updateOnlineReward runs afterwards, so it sees the new index.
                        GameData.getInstance().olAwardNum++;
                        GameData.getInstance().olAwardLen = 0L;
                        updateOnlineReward();
                    } else if (awardType == 3) {
                        // Clearing copyReady hides the privilege panel from the next frame on.
                        copyReady = false;
                        GameData.getInstance().tqGetCoin = true;
                        int yuanBao = Tools.parseInt(com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.roleIndex].privilegeId, 0));
                        // Stamina is granted only inside this branch, so zero gold also means no
                        // stamina.
                        if (yuanBao > 0) {
                            GameData.getInstance().addGoldIngot(352, 1, yuanBao);
                            int energy = Tools.parseInt(com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.roleIndex].privilegeId, 7));
                            if (energy > 0) {
                                GameData.getInstance().addPower(352, 1, energy);
                                DialogUtil.showMessage("", "获得" + yuanBao + "金锭，体力" + energy, null, 0XC);
                            } else {
                                DialogUtil.showMessage("", "领奖成功，获得" + yuanBao + "金锭", null, 0XC);
                            }

                            App.getInstance().playSound(GameData.rewardSound, 100, 1);
                        }

                        DebugLog.logDebugCall(logTag, "paintAni_successful", "领特权返还金锭成功");
                        if (FunctionMenu.getInstance().getFunctionSubIds(33) != null) {
                            awardButtons = FunctionMenu.removeFunctionById(awardButtons, 33);
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        } else if (GameData.getInstance().getSalary && GameData.getInstance().allRewardsClaimed) {
                            awardButtons = FunctionMenu.removeFunctionById(awardButtons, 33);
                        }

                        state = 0;
                    }

                    DebugLog.logCall(logTag, "paintAni_successful", "画领俸禄和在线奖励成功后的动画完毕，isDrawSalaryAward=" + changed + ",isDrawOnLineAward=" + cityReady + ",isDrawPrivilegeGetYuanBao=" + copyReady);
                    DebugLog.logCall(logTag, "paintAni_successful", "画领俸禄和在线奖励成功后的动画完毕，俸禄是否领取=" + GameData.getInstance().getSalary);
                }
            }
        }
    }

    // Draws the kill report panel: first kill, lowest-level kill and recent kills, each with a replay link.
    private void drawBattleReport(GL10 gl) {
        // Nothing is drawn unless viewingBattleLog is set. The panel body is skipped until the background
        // texture is available.
        if (this.viewingBattleLog) {
            if (this.cachedImageEg == null) {
                this.cachedImageEg = ResourcePool.getTexture("/ui/menu_jhbg03.png", 12);
            }

            if (this.buttonEh == null) {
                this.buttonEh = new Button2(this.context);
                this.buttonEh.setFocusBackground(this.btnClosePressed);
                this.buttonEh.setNormalBackground(this.btnCloseNormal);
                this.buttonEh.setClickListener(new ClearStateButtonListener(this));
            }

            if (this.cachedImageEg != null) {
                // Centres the background: an 800-wide view with a 400-wide texture gives left =
                // 200.
                int left = (GlDrawer.getViewWidth() - this.cachedImageEg.getWidth()) / 2;
                int top = (GlDrawer.getViewHeight() - this.cachedImageEg.getHeight()) / 2;
                this.cachedImageEg.draw(gl, left, top, 20);
                this.paint.setColor(-610276);
                GlDrawer.getInstance(gl).drawText5(gl, "战报", GlDrawer.getViewWidth() / 2, top + 7, 17, this.paint);
                if (this.buttonEh != null) {
                    // Places the close button in the top-right corner of the background.
                    this.buttonEh.setPosition(left + this.cachedImageEg.getWidth() - this.buttonEh.getWidth2(), top);
                    this.buttonEh.draw(gl);
                }

                // Rows are drawn at text size 16. The size is reset to GameData.defaultTextSize at
                // the end, the same size initPaint uses.
                this.paint.setTextSize(16f);
                int y = top + 45;
                this.paint.setColor(-2761448);
                GlDrawer.getInstance(gl).drawText5(gl, "最先击杀", GlDrawer.getViewWidth() / 2, y, 17, this.paint);
                int nameX = left + 30;
                int levelX = left + 135;
                int replayX = left + 245;
                // Each line advances by the font height plus 5 pixels, and recent-kill rows use
                // the same pitch.
                y += Tools.getFontHeight(this.paint) + 5;
                if (this.choiceLabelsA != null) {
                    this.paint.setColor(-1);
                    // Label arrays hold the name at index 2 and the level at index 3.
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsA[2], nameX, y, 20, this.paint);
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsA[3] + "级", levelX, y, 20, this.paint);
                    this.paint.setColor(-12997944);
                    GlDrawer.getInstance(gl).drawText5(gl, "查看回放", replayX, y, 20, this.paint);
                    // Hit area of the replay link, stored as {x, y, width, height} of its text.
                    if (this.choiceAreaA == null) {
                        this.choiceAreaA = new int[]{replayX, y, Tools.measureText(this.paint, "查看回放"),
                                Tools.getFontHeight(this.paint)};
                    }
                }

                y = y + Tools.getFontHeight(this.paint) + 5;
                this.paint.setColor(-2761448);
                GlDrawer.getInstance(gl).drawText5(gl, "最低等级击杀", GlDrawer.getViewWidth() / 2, y, 17, this.paint);
                y += Tools.getFontHeight(this.paint) + 5;
                if (this.choiceLabelsB != null) {
                    this.paint.setColor(-1);
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsB[2], nameX, y, 20, this.paint);
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsB[3] + "级", levelX, y, 20, this.paint);
                    this.paint.setColor(-12997944);
                    GlDrawer.getInstance(gl).drawText5(gl, "查看回放", replayX, y, 20, this.paint);
                    if (this.choiceAreaB == null) {
                        this.choiceAreaB = new int[]{replayX, y, Tools.measureText(this.paint, "查看回放"),
                                Tools.getFontHeight(this.paint)};
                    }
                }

                y = y + Tools.getFontHeight(this.paint) + 5;
                this.paint.setColor(-2761448);
                GlDrawer.getInstance(gl).drawText5(gl, "最近击杀", GlDrawer.getViewWidth() / 2, y, 17, this.paint);
                y += Tools.getFontHeight(this.paint) + 5;
                if (this.gridLabels != null) {
                    // cellValues is rebuilt on every frame, so the recent-kill hit areas always
                    // follow the current rows. choiceAreaA and choiceAreaB are computed on the
                    // first draw and kept while non-null.
                    this.cellValues = new int[this.gridLabels.length][];

                    for (byte i = 0; i < this.gridLabels.length; ++i) {
                        int rowY = y + (Tools.getFontHeight(this.paint) + 5) * i;
                        this.paint.setColor(-1);
                        GlDrawer.getInstance(gl).drawText5(gl, this.gridLabels[i][2], nameX, rowY, 20, this.paint);
                        GlDrawer.getInstance(gl).drawText5(gl, this.gridLabels[i][3] + "级", levelX, rowY, 20, this.paint);
                        this.paint.setColor(-12997944);
                        GlDrawer.getInstance(gl).drawText5(gl, "查看回放", replayX, rowY, 20, this.paint);
                        if (this.cellValues[i] == null) {
                            this.cellValues[i] = new int[]{replayX, rowY, Tools.measureText(this.paint, "查看回放"),
                                    Tools.getFontHeight(this.paint)};
                        }
                    }
                }

                this.paint.setTextSize(GameData.fontSize);
            }
        }

    }

    /**
     * Shared paint for the scene's drawing; fake bold is set once here.
     */
    private void initPaint() {
        this.paint = Tools.createPaint(Paint.Style.FILL, GameData.fontSize);
        this.paint.setFakeBoldText(true);
    }

    // Runs one step of the loading sequence per call and reports the step as the loading percentage.
    private void loadGameData() {
        // Used only by the push loop in step 100.
        int pushIndex = 0;
        if (loadStep == 0) {
            App.getInstance().getLoadView().setLoadNote("初始化游戏资源");
            GameData.loadGameData();
            ChatRoomView.getInstance(context);
            ChatRoomView.peekInstance().onOpen();
            FriendNoticeMenu.obtain(context);
            LoginScreen.release();
            GameData.getInstance().loadCommonData(context);
            GameData.loadSounds();
            loadStep = 5;
        } else if (loadStep == 5) {
            GameData.getInstance().loadLoginData(context);
            loadStep = 10;
        } else if (loadStep == 10) {
            // Roles are parsed first because every later line in this step indexes
            // roles[roleIndex].
            GameData.getInstance().roles = GameData.setTeamDataByJson(GameData.responseJson, 10);
            FunctionMenu.obtain(context);
            FunctionMenu.getInstance().recycle();
            App.getInstance().getGameView().dialogLayer.addView(FunctionMenu.getInstance());
            FunctionMenu.getInstance().initFunctions();
            GameData.getInstance().setOtherDataByJson(GameData.responseJson);
            FunctionMenu.getInstance().checkFunctionUnlocks();

            LoginScreen.registerServices();
            SocketConnection.getInstance().pushReady = true;
            // The timer's duration is endTime minus the current server time.
            GameData.getInstance().timer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
                    GameData.getInstance().meridianFinishTime - GameData.getServerTime(), new VeinUpgradeHintListener(this));
            TimerManager.getInstance().addTimer(GameData.getInstance().timer);
            DebugLog.logCall(logTag, "setDataByJson", "翻翻乐冷却时间" + GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd
                    + "," + CommonUtils.formatDateTime(GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd));
            DebugLog.logCall(logTag, "setDataByJson", "帮派打扫的时间" + GameData.getInstance().roles[GameData.roleIndex].sweepEndTime
                    + "," + CommonUtils.formatDateTime(GameData.getInstance().roles[GameData.roleIndex].sweepEndTime));
            if (GameData.getInstance().hasGuildLeader()) {
                // Cooldown timers start only for roles with VIP level 2 or higher. Each one is
                // given its end time minus the current server time.
                if (GameData.getInstance().vipLevel >= 2) {
                    FactionCleanDialog.startCooldown(
                            GameData.getInstance().roles[GameData.roleIndex].sweepEndTime - GameData.getServerTime());
                    FactionTurnView.scheduleCooldown(
                            GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd - GameData.getServerTime());
                    // Guild battle countdowns start only while the reward window is still open.
                    // The start countdown is skipped once the role has signed up (factionBattle).
                    if (GuildActivityScreen.rewardWindowEnd > GameData.getServerTime()) {
                        if (!GameData.getInstance().roles[GameData.roleIndex].factionBattle) {
                            FactionBattlePanel
                                    .startCountdown(GuildActivityScreen.eventStartTime - GameData.getServerTime());
                        }

                        FactionBattlePanel
                                .startBattleCountdown(GuildActivityScreen.rewardWindowStart - GameData.getServerTime());
                        FactionBattlePanel
                                .startRankCountdown(GuildActivityScreen.rewardWindowEnd - GameData.getServerTime());
                    }
                }

                if (!GameData.getInstance().roles[GameData.roleIndex].factionWelfare) {
                    NoticeCenter.getInstance().addNotice("帮派福利", "您今日<0xff9afc00>帮派福利</>尚未领取，请前往领取。", 46,
                            GameData.getServerTime(), 2);
                }

                if (GameData.getInstance().roles[GameData.roleIndex].offerLevel == 0) {
                    NoticeCenter.getInstance().addNotice("帮派上香",
                            "您今日还未<0xff9afc00>帮派上香</>，请前往上一炷香提升帮派功勋及声望吧。", 46,
                            GameData.getServerTime(), 4);
                }

                if (!GameData.getInstance().roles[GameData.roleIndex].dungeonDone && GuildActivityScreen
                        .checkActivityAvailable(1, false)) {
                    DebugLog.logDebugCall(logTag, "loadGameData", "上线可以帮派降妖除魔");
                    NoticeCenter.getInstance().addNotice("帮派降妖除魔",
                            "您今日的帮派活动<0xff9afc00>降妖除魔</>尚未完成，请前往召集帮众助您一臂之力吧。", 46,
                            GameData.getServerTime(), 1);
                }
            }

            WorldMap.loadData(GameData.getInstance().allowNewCityNum, GameData.getInstance().newCityNum);
            GameData.getInstance().moneyLabel = new ElapsedTimeLabel(GameData.getInstance().getMoney());
            GameData.getInstance().goldLabel = new ElapsedTimeLabel(GameData.getInstance().getGoldHammer());
            GameData.getInstance().goldLabel.setColor(-1513935);
            GameData.getInstance().reputationLabel = new ElapsedTimeLabel(GameData.getInstance().getReputation());
            GameData.getInstance().reputationLabel.setColor(-1513935);
            loadStep = 20;
        } else if (loadStep == 20) {
            App.getInstance().getLoadView().setLoadNote("联网获取数据中");
            sendGetTaskList();
            sendGetItemList();
            sendEscortIng();
            if (FunctionMenu.getInstance().getFunctionSubIds(11) == null) {
                SecretShop.show(context);
                SecretShop.requestShopData();
            }

            loadStep = 30;
        } else if (loadStep == 30) {
            handleServerPackets();
            // Until clearTempData() returns true, loadStep stays at 30 and every call handles the
            // pending server packets again.
            if (clearTempData()) {
                // The pending box is added only when its id is positive, its flag is nonzero and
                // the item store does not already hold it. This keeps it from being added twice.
                if (GameData.getInstance().pendingBoxId > 0 && GameData.getInstance().pendingBoxFlag != 0
                        && !TaskData.manager.hasTaskWithId(TaskData.manager.getTasks(),
                        GameData.getInstance().pendingBoxId)) {
                    TaskData.manager.acceptRewardTask(GameData.getInstance().pendingBoxId);
                }

                // A reward is requested only while reward times remain and no NPC task is current.
                if (GameData.getInstance().rewardTaskTimes > 0 && NpcDialog.getCurrentTask() == null) {
                    requestReward(false);
                }

                loadStep = 40;
            }
        } else if (loadStep == 40) {
            App.getInstance().getLoadView().setLoadNote("加载游戏资源");
            loadBoxAnimation();
            loadStep = 60;
        } else if (loadStep == 60) {
            loadStep = 71;
        } else if (loadStep == 71) {
            loadStep = 80;
        } else if (loadStep == 80) {
            loadStep = 81;
        } else if (loadStep == 81) {
            handleServerPackets();
            // Same gate as step 30: the menu refresh and alert check run only after
            // clearTempData() returns true.
            if (clearTempData()) {
                FunctionMenu.getInstance().refresh();
                GameData.checkAlerts(0);
                loadStep = 82;
            }
        } else if (loadStep == 82) {
            updateOnlineReward();
            DebugLog.logCall(logTag, "loadGameData", "特权到期时间=" + GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime
                    + ",系统时间=" + GameData.getServerTime());
            DebugLog.logCall(logTag, "loadGameData",
                    "特权是否到期=" + GameData.getInstance()
                            .isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime));
            DebugLog.logCall(logTag, "loadGameData", "特权返还是否领了=" + GameData.getInstance().tqGetCoin);
            // && binds before ||, so function 33 is added and locked in two cases. One is when the
            // guild is not ready. The other is when the privilege coin is unclaimed and the
            // privilege has not yet expired.
            if (!GameData.getInstance().guildReady || !GameData.getInstance().tqGetCoin && !GameData.getInstance()
                    .isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
                this.awardButtons = FunctionMenu.ensureFunctionPresent(this.awardButtons, 33);
                FunctionMenu.getInstance().setFunctionLocked(33, true);
            }

            if (markNewFunction) {
                FunctionMenu.getInstance().setFunctionNew(61, true);
            }

            loadStep = 100;
        } else if (loadStep == 100) {
            // A positive pendingCopyMapId resumes a copy-map battle. The city scene data is still
            // built, the battle is restored with its saved state, and battleOverCode is set to -2.
            // Otherwise the role's city is entered directly.
            if (GameData.getInstance().copyMapFirst > 0) {
                cityInfo = new SceneData(GameData.getInstance().roles[GameData.roleIndex].getCityId());
                animPhase = 1;
                CopyMap copyMapInfo = new CopyMap(GameData.getInstance().copyMapFirst);
                setBattle(copyMapInfo);
                copyMapInfo.setBattleState(GameData.getInstance().copyMapSecond);
                battleOverCode = -2;
                sitStartTime = System.currentTimeMillis();
            } else {
                switchScene(GameData.getInstance().roles[GameData.roleIndex].getCityId(), 1);
            }

            // Each of these hints runs only when getFunctionSubIds returns null for its function
            // id.
            if (FunctionMenu.getInstance().getFunctionSubIds(32) == null) {
                Farm.notifyFarmEvents();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(7) == null) {
                Meridian.notifyActivatable();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(24) == null) {
                MountData.checkUpgrade();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(26) == null) {
                LiveAndChallengeData.refreshLoginWealTip(true);
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(22) == null) {
                GameContext.reloadData();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(57) == null) {
                SuperBattle.checkSignUp();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(74) == null) {
                GameContext2.enterState();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(47) == null) {
                WorldBossUI.refreshSchedule();
            }

            GameData.getInstance().checkEquipWearing();
            GameData.getInstance().checkExpPoolUpgrade();
            if (FunctionMenu.getInstance().getFunctionSubIds(25) == null) {
                GuardFlowerView.showFlowerBonusNotice();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(6) == null) {
                // The null checks in the loop condition end the scan without a notice when roles
                // or psychic skills are missing.
                for (int skillIndex = 0; GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex]
                        != null && GameData
                        .getInstance().roles[GameData.roleIndex].mentalArts != null && skillIndex < GameData
                        .getInstance().roles[GameData.roleIndex].mentalArts.length; ++skillIndex) {
                    if (GameData.getInstance().roles[GameData.roleIndex].mentalArts[skillIndex] != null && GameData
                            .getInstance().roles[GameData.roleIndex].mentalArts[skillIndex].unlocked && GameData
                            .getInstance().roles[GameData.roleIndex].getLevel() >= GameData
                            .getInstance().roles[GameData.roleIndex].mentalArts[skillIndex]
                            .getRequirement() && GameData.getInstance()
                            .getReadValue()
                            >= GameData.getInstance().roles[GameData.roleIndex].mentalArts[skillIndex].getCost()) {
                        NoticeCenter.getInstance().addNotice("升级心法",
                                "有心法可以升级了，快去升级提升能力吧。|注：心法界面左右拖拽可进行翻页。", 6,
                                GameData.getServerTime());
                        // At most one upgrade notice is posted. It is for the first skill that is
                        // unlocked, within the role's level, and whose gold requirement
                        // getReadValue() covers.
                        break;
                    }
                }
            }

            showTrafficTip = true;
            // showTrafficTip was just set, so whether the tip is posted depends only on
            // LoginScreen.loadStep.
            if (LoginScreen.loadStep != 1 && showTrafficTip) {
                NoticeCenter.getInstance().addNotice("友情提示", "亲，您可以在系统中设置不接收系统消息来节省流量哦！", 23,
                        GameData.getServerTime());
            }

            FunctionMenu.getInstance().saveQuickAddRecord();
            Equip[] equips = Equip.getEquipsByType(2);

            boolean found = false;
            for (int i = 0; equips != null && i < equips.length; ++i) {
                // Only bound equips of type 2 are checked, and column 1 of each soul attribute row
                // is compared with 1.
                if (equips[i].bound) {
                    int[][] soulAttrs = equips[i].getSoulAttrsList();
                    for (int i2 = 0; soulAttrs != null && i2 < soulAttrs.length; ++i2) {
                        if (soulAttrs[i2][1] == 1) {
                            NoticeCenter.getInstance()
                                    .addNotice("印魂", "亲，您有装备印魂等级仍为1级，赶紧去印魂提升能力吧！", 4, GameData.getServerTime());
                            found = true;
                            break;
                        }
                    }
                }

                // found also breaks the outer loop, so only one imprint notice is posted however
                // many level-1 soul attributes exist.
                if (found) {
                    break;
                }
            }

            if (GameData.getInstance().hasNewReward) {
                NoticeCenter.getInstance().addNotice("奖励领取",
                        "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0,
                        GameData.getServerTime());
            }

            JSONArray pushArray = GameData.responseJson.optJSONArray("push");
            if (pushArray != null) {
                while (pushIndex < pushArray.length()) {
                    try {
                        JSONArray entry = pushArray.getJSONArray(pushIndex);
                        int pushType = entry.optInt(0);
                        String pushText = entry.optString(1);
                        long pushTime = entry.optLong(2);
                        SocketConnection.getInstance().dispatchPush(pushType, pushText, pushTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ++pushIndex;
                }
            }

            if (GameData.getInstance().roles[GameData.roleIndex].privilegeId > 0) {
                if (!GameData.getInstance()
                        .isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
                    // Counts whole hours left, truncated. With 23 h 59 min left this gives 23 and
                    // posts the warning; with exactly 24 h it gives 24 and does not.
                    if ((GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime
                            - GameData.getServerTime()) / 1000 / 60 / 60 < 24) {
                        NoticeCenter.getInstance().addNotice("特权到期",
                                "尊敬的玩家，您购买的特权即将到期，您享有的众多特权将在到期时消失，如果您想继续享有特权能力，请续费购买。", 45,
                                GameData.getServerTime());
                    }
                } else {
                    NoticeCenter.getInstance().addNotice("特权到期",
                            "尊敬的玩家，您购买的特权已经到期了，如果您想继续享有特权能力，请续费购买。", 45, GameData.getServerTime());
                }
            }

            // Cleared last because steps 10 and 100 both read responseJson. This branch leaves
            // loadStep at 100, so the caller must stop calling once loading reports 100. A repeat
            // call would run this branch again against the cleared field.
            GameData.responseJson = null;
        }

        // The step number doubles as the loading percentage, so step values must stay within
        // 0..100 and only increase.
        App.getInstance().getLoadView().setLoadingPercent(loadStep);
    }

	private void loadCity() {
		DebugLog.print(logTag+"loadCity()"+loadStep);
		// Each call runs one step and returns. loadStep also serves as the loading percentage
		// shown at the end, so step values must stay within 0..100 and increase.
		if (loadStep == 0) {
			App.getInstance().getLoadView().setLoadNote("加载城市资源");
			// 释放缓存
			TextureCache.releaseAll(ResourcePool.getGl());
			
			FunctionMenu.getInstance().refreshMenus(1);

			taskHeadTexture = null;
			DebugLog.logCall(logTag, "loadCity", "texture_taskHeadName 2222");

			guideNpcIds = null;
			currentTask = null;

			cityView = null;
			
			// The last argument to loadMap is the resource group. City assets use 11, so the
			// previous city's group is released before it is reloaded. Copy, faction and boss maps
			// use 12, 22 and 25, and shared UI uses 10.
			GlDrawer.releaseGroup(11);
			loadMap(cityInfo.getBgmFile(), cityInfo.getSceneName(), cityInfo.getBackgroundFile(), cityInfo.getMapPath(), cityInfo.getMusicFile(), cityInfo.getNpcFile(), 11);
			loadStep = 5;
		} else if (loadStep == 5) {
			DebugLog.logCall(logTag, "loadCity", "loadingPercent=5");
			App.getInstance().getLoadView().setLoadNote("联网获取数据中");
			// Leaving a different city drops the stage and elite panels. The server is told about
			// the change unless animPhase is 1.
			if (cityInfo.getId() != lastCityId) {
				StageSelectMenu.release();
				EliteCopyPanel.release();
				if (animPhase != 1)	{
					sendChangeCity(cityInfo.getId());
				}
			}
			DebugLog.logCall(logTag, "loadCity", "加载本城的副本数据");
			// Type 2 lists are skipped for special cities and type 1 lists for cleared cities. The
			// same rule is applied to every city in steps 41 and 60.
			if (!CopyMap.isSpecial(cityInfo.getId())) {
				sendGetCopyMapList(cityInfo.getId(), 2, true, 1);
			}
			if (!CopyMap.isCleared(cityInfo.getId())) {
				sendGetCopyMapList(cityInfo.getId(), 1, true, 1);
			}
	    	sendGetCityOtherPlayer();
	    	
			loadStep = 10;
		} else if (loadStep == 10) {
			handleServerPackets();
			if (clearTempData()) {
				loadStep = 20;
			}
		} else if (loadStep == 20) {
			App.getInstance().getLoadView().setLoadNote("加载城市资源");
			GameData.getInstance().roles[GameData.roleIndex].setPosition(cityInfo.getExits()[0], cityInfo.getExits()[1]);
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().roles[GameData.roleIndex]);
				enemyManager.setExtraSprites(GameData.getInstance().roles);
			}
			loadStep = 40;
		} else if (loadStep == 40) {
			npcIds = null;
			CityNpc[] npcs = loadCityNpcs();
			for(int i=0; enemyManager!=null && npcs!=null && i<npcs.length; i++) {
				enemyManager.addSprite(npcs[i]);
			}
			// Set by the copy, faction and boss loaders (bossWaiting, factionMapFlag, bossActive)
			// and cleared in step 80, so the return position is applied only on the first city
			// load after leaving one of those maps.
			if (bossWaiting || factionMapFlag || bossActive || battleType == cityInfo.getId()) {
				// A saved position is restored only when both coordinates are nonzero, so a saved
				// x or y of 0 counts as no saved position. Animation kinds 2 and 3 then override
				// the saved mode with 0 and 1.
				if (returnX != 0 && animationBatch != 0) {
					GameData.getInstance().roles[GameData.roleIndex].posX = (short)returnX;
					GameData.getInstance().roles[GameData.roleIndex].posY = (short)animationBatch;
					GameData.getInstance().roles[GameData.roleIndex].setAction(returnMode);
					if (GameData.getInstance().roles[GameData.roleIndex].owner.getAnimIndex() == 2) {
						GameData.getInstance().roles[GameData.roleIndex].setAction(0);
					} else if (GameData.getInstance().roles[GameData.roleIndex].owner.getAnimIndex() == 3) {
						GameData.getInstance().roles[GameData.roleIndex].setAction(1);
					}
				} else if (bossWaiting) {
					PathMover npc = findEntity(GameData.fubenNpcNumber, 3);
					if (npc != null) {
						short[] rect = npc.owner.getQuadsOffset(0, 1, 0, 0);
						// 取不到范围时使用默认尺寸
						if (rect == null) {
							rect = new short[4];
							rect[2] = 50;
							rect[3] = 50;
						}
						// Puts the player half the NPC's bounds width to its left and 30 below its
						// y. With the default 50x50 bounds and an NPC at (400,300), the player
						// lands at (375,330).
						GameData.getInstance().roles[GameData.roleIndex].posX = (short)(npc.posX - rect[2]/2);
						GameData.getInstance().roles[GameData.roleIndex].posY = (short)(npc.posY+30);
					}
				}
				// Reset so that a later city load does not match battleType against this city
				// again.
				battleType = 0;
			}
			taskIconRefresher.onResult(0, null);
			loadStep = 41;
		} else if (loadStep == 41) {
			handleServerPackets();
			if (clearTempData()) {
				// 加载非本城的副本数据
				for(int cityId=1; cityId<=GameData.getInstance().newCityNum; cityId++) {
					if (!CopyMap.isCleared(cityId)) {
						sendGetCopyMapList(cityId, 1, false, 1);
					}
				}
				loadStep = 60;
			}
		} else if (loadStep == 60) {
			// maxCityId is only raised in step 100, so this loop and the one in step 41 cover
			// cities 1..previous maximum. The current city's lists were already requested in step
			// 5.
			for (int cityId=1; cityId<=GameData.getInstance().newCityNum; cityId++) {
				if (!CopyMap.isSpecial(cityId)) {
					sendGetCopyMapList(cityId, 2, false, 1);
				}
			}
			// 加载城市事件
			loadCityEvents();
			
			if (autoFightHandler != null) {
				Sprite2[] autoFighters = loadCityEventSprites();
				for(int i=0; enemyManager!=null && autoFighters!=null && i<autoFighters.length; i++) {
					enemyManager.addSprite(autoFighters[i]);
				}
			}
			
			updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
					GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());
			loadStep = 80;
		} else if (loadStep == 80) {
			initCityUi();
			
			initTouchEffect();
    
			loadMenuAnimations();
			
			showLoadingView(cityInfo.getFlags());

			
			TaskData.manager.onTasksChanged();
			DebugLog.logCall(logTag, "loadCity", "updateTaskGuide()");
			updateTaskGuide();
			TaskItem[] ts = TaskData.manager.getTasks();
			for(int i=0; ts!=null && i<ts.length; i++) {
				DebugLog.logCall(logTag, "loadCity", "task="+i+"="+ts[i].name);
			}

			bossWaiting = false;
			factionMapFlag = false;
			bossActive = false;
			
			// Phase 2 resets the scene state to 0 after loading.
			if(animPhase == 2) {
				state = 0;
			}

			loadStep = 100;
		} else if (loadStep == 100) {
			if (!applyPlayerState()) {
				if (!announcementShown) {
					applyPendingEvent();
					pauseScene();
				}
				// Starts the teaching for award 37 once. teachPending is set so that a repeated
				// step 100 does not start it again.
				if (!functionPending && !teachPending && getInstance().awardHolder!=null && awardHolder.id==37 && awardHolder.hasTeach) {
					DebugLog.logCall(logTag, "loadCity", "有教学，打开教学h");
					TeachGuide.start(awardHolder.id);		// 打开教学
					awardHolder.animating = false;
					getInstance().teachPending = true;
				}
			} else {
				announcementShown = false;
			}
			
			busyFlag = false;
			App.getInstance().playMusic(cityInfo.getScriptFile(), 100, true);
			
			if (instance.isIdle()) {
				FunctionMenu.getInstance().paused = false;
				FunctionMenu.getInstance().setModeCollapsed();
				flagAn = true;
			}
			
			// 如果玩家到达了新城
			if (GameData.getInstance().newCityNum < cityInfo.getId()) {
				GameData.getInstance().newCityNum = cityInfo.getId();
				if (GameData.getInstance().newCityNum > 1 || (GameData.getInstance().newCityNum==1 && debugFlagA)) {
					FunctionMenu.getInstance().setFunctionNew(61, true);
				}
			}
			
			GameData.getInstance().checkEquipWearing();
			
			// 如果玩家未加入帮派，提示一下
			if (FunctionMenu.getInstance().getFunctionSubIds(46) == null && GameData.getInstance().roles[GameData.roleIndex].factionId<=0) {
				NoticeCenter.getInstance().addNotice("帮派", "亲，您当前还未加入帮派，独乐乐不如众乐乐，快去<img>/ui/menu_icon32.png</>，加入帮派和大家一起冒险吧。", 46, GameData.getServerTime());
			}

			// 如果礼包界面存在，则更新礼包任务图标
			if (GiftBagPanel.getInstance() != null) {
				GiftBagPanel.getInstance().updateTaskIcon();
			}
			CityScene.debugFlagB = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}

	private void initCityUi() {
		// Textures and buttons are created only once, while taskFrameTexture is still null. Group
		// 10 is never released by these loaders.
		if (taskFrameTexture == null) {
			taskFrameTexture = ResourcePool.getTexture("/ui/menu_stgfr.png", 10);
			exitButton = new HelpButton(context);
			exitButton.setImage(taskFrameTexture);
			exitButton.setEnabled(true);
			exitButton.setVisible(false);
	    	
	    	badgeTexture1 = ResourcePool.getTexture("/ui/menu_stg_null.png", 10);
	    	// The stroked "无任务" text is built only once and reused.
	    	if (this.badgeTexture2 == null) {
	    		badgeTexture2 = GlDrawer.createStrokedText("无任务", 0xfff0ff00, 0xff461a09, 2, 255, paint, 10);
	    	}
	    	btnCloseNormal = ResourcePool.getTexture("/btn/menu_close.png", 10);
	    	btnClosePressed = ResourcePool.getTexture("/btn/menu_closepress.png", 10);
	    	btnClaimNormal = ResourcePool.getTexture("/btn/menu_btn01.png", 10);
	    	btnClaimPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", 10);
	    	btnClaimDisabled = ResourcePool.getTexture("/btn/menu_btn01.png", 10, true);
	    	btnClaimDisabledPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", 10, true);
	    	bgImage = ResourcePool.getTexture("/ui/menu_bg09new.png", 10);
	    }
		
		if (loadingAnim == null) {
			loadingAnim = new SpriteAnimation();
			loadingAnim.loadData("/sys/btstart.av", "pics", 10);
			// Centres the loading animation in the view.
			loadingAnim.setPosition(GlDrawer.getViewWidth()/2, GlDrawer.getViewHeight()/2);
			cachedImage = CommonUtils.loadImage((Texture2D)null, "/sys/menu_bg10.png", 10, false);
		}
	}
	
	/**
	 * 加载本城的NPC
	 * @return 本城的NPC列表，没有时返回null
	 */
	private CityNpc[] loadCityNpcs() {
		Vector vector = new Vector();
		
		CityNpc.loadData();
		// posX2, posY2 and routes are parallel arrays. Entries whose posX2 equals this city's id
		// supply the NPC id from posY2 and the position from routes.
		for(int i=0; CityNpc.posX2!=null && i<CityNpc.posX2.length; i++) {
			if (CityNpc.posX2[i] == cityInfo.getId()) {
				short npcId = CityNpc.posY2[i];
				DebugLog.logCall(logTag, "loadCityNPC", "城市NPC编号为"+npcId);

				short[] xy = CityNpc.routes[i];
				CityNpc npc = new CityNpc(npcId, cityInfo.getId(), 11);
				npc.setPosition(xy[0], xy[1]);
				npc.setVisible(true);
				
				vector.addElement(npc);
				// Collects this city's NPC ids. Step 40 resets npcIds to null before this call, so
				// ids do not pile up across loads.
				npcIds = Tools.appendShort(npcIds, npcId);
			}
		}

		// Returns null rather than an empty array when the city has no NPCs.
		CityNpc[] npcs = null;
		if (vector.size() > 0) {
			npcs = new CityNpc[vector.size()];
			vector.copyInto(npcs);
		}
		
		return npcs;
	}
    
	private void loadCopyMap() {
		// The note is set on every call, not only on step 0. The faction and boss loaders do the
		// same.
		App.getInstance().getLoadView().setLoadNote("加载副本资源");
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(2);
			// Marks the copy map as visited. loadCity step 40 reads this flag to restore the
			// player's position on return.
			bossWaiting = true;
			hasTarget = false;
			activeNpc = null;
			loadMap(copyMap.getBgImage(), copyMap.getMapName(), copyMap.getBgm(), copyMap.getSubTitle(), copyMap.getIcon(), copyMap.getDialog(), 12);
			loadStep = 20;
		} else if (loadStep == 20) {
			GameData.getInstance().roles[GameData.roleIndex].setPosition(copyMap.extraA[0], copyMap.extraA[1]);
			// 把玩家加入到精灵管理器
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().roles[GameData.roleIndex]);
				enemyManager.setExtraSprites(GameData.getInstance().roles);
			}
			updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
					GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());

			copyMap.loadAll();
			addSpritesFrom(1);

			if (copyMap!=null && copyMap.hasStartEvent()) {
				DebugLog.logCall(logTag, "loadCopyMap", "curCopyMap.startEvent.script="+copyMap.startEvent.script);
				// expand has the form "x,y[,time]" and needs at least two fields. For example,
				// "300,200,5000" gives copyX=300, copyY=200 and copyTime=5000, and the camera
				// centres on (300,200).
				if (!CommonUtils.isNullOrEmpty(copyMap.startEvent.script)) {
					String[] zbAndTime = Tools.split2(copyMap.startEvent.script, ",");
					hasExpandPos = true;
					copyX = Tools.parseInt(zbAndTime[0]);
					copyY = Tools.parseInt(zbAndTime[1]);
					updateCamera(copyX, copyY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
					if (zbAndTime.length >= 3) {
						hasExpandTime = true;
						copyTime = Tools.parseLong(zbAndTime[2]);
					}
				}
			}
			loadStep = 40;
		} else if (loadStep == 40) {
			loadCopyMapNpcs();
			if (copyMap.getBattleState() > 0) {
				// Copy entities are looked up by battleState-3. With battleState 2, the player is
				// moved 150 left of hitRect[0] of entity -1, and the loop below hides entities -3
				// and -2.
				PathMover npc = this.findPathMover(copyMap.getBattleState()-3, 5);
				if (npc != null) {
					GameData.getInstance().roles[GameData.roleIndex].posX = 
						(short)(((AutoPathSprite)npc).hitRect[0]-150);
					updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
						GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());
				}
				for(byte i=0; i<copyMap.getBattleState(); i++) {
					npc = this.findPathMover(i-3, 5);
					if (npc != null) {
						npc.setVisible(false);
					}
				}
			}
			loadStep = 60;
		} else if (loadStep == 60) {
			loadStep = 80;
		} else if (loadStep == 80) {
			Texture2D exitImage = ResourcePool.getTexture(cityInfo.getEventFile(), 12);
	    	copyCloseButton = new HelpButton(context);
			copyCloseButton.setImage(exitImage);
			copyCloseButton.setTouchListener(new LeaveCopyMapTouchListener(this));

			initCityUi();
			
			initTouchEffect();
			
			if (copyIconTexture == null) {
				copyIconTexture = ResourcePool.getTexture("/ui/menu_icon54.png", 12);
		    	copyBackButton = new HelpButton(context);
				copyBackButton.setImage(copyIconTexture);
				copyBackButton.setTouchListener(new BattleTouchListener(this));
			}
			
			resumeScene();
			loadStep = 100;
		} else if (loadStep == 100) {
			// The start event runs only after loading finishes. Its NPCs were hidden in
			// loadCopyMapNpcs.
			if (copyMap!=null&&copyMap.hasStartEvent()) {
				startCopyMapEvent();
			}
			App.getInstance().playMusic(instance.copyMap.extraC, 100, true);
			if (instance.isIdle()) {
				FunctionMenu.getInstance().setModeCollapsed();
			}
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	private void loadCopyMapNpcs() {
		Sprite2[] sprites = copyMap.createEnemySprites();
		for(short i=0; enemyManager!=null && sprites!=null && i<sprites.length; i++) {
			// NPCs stay hidden while a start event exists, so they do not show before the script
			// runs.
			if (copyMap!=null && copyMap.hasStartEvent()) {
				sprites[i].setVisible(false);
			}
			enemyManager.addSprite(sprites[i]);
		}
	}

	private void loadFactionMap() {
		App.getInstance().getLoadView().setLoadNote("加载帮派地图资源");
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(3);
			hasTarget = false;
			activeNpc = null;
			loadMap(null, Faction.mapName, null, null, null, null, 22);
			loadStep = 20;
		} else if (loadStep == 20) {
			// The first entry into the faction map uses the fixed spawn point. Reloading while
			// factionMapFlag is still set restores savedX, savedY and savedMode.
			if (!factionMapFlag) {
				GameData.getInstance().roles[GameData.roleIndex].setPosition(Faction.enterPos[0], Faction.enterPos[1]);
				GameData.getInstance().roles[GameData.roleIndex].setAction(1);
			} else {
				GameData.getInstance().roles[GameData.roleIndex].setPosition(savedX, savedY);
				GameData.getInstance().roles[GameData.roleIndex].setAction(savedMode);
			}
			// 把玩家加入到精灵管理器
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().roles[GameData.roleIndex]);
			}
			updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
					GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());

			loadFactionOtherPlayers();
			
			loadStep = 40;
			// Set after placement so that only this load uses the spawn point. loadCity step 40
			// also treats it as a return from the faction map.
			factionMapFlag = true;
		} else if (loadStep == 40) {
			for (int i=0; enemyManager!=null && Faction.npcPositions!=null && i<Faction.npcPositions.length; i++, i=(short)i) {
				// Each npcData row is {id, x, y}.
				int npcId = Faction.npcPositions[i][0];
				DebugLog.logCall(logTag, "loadFactionMap", "帮派地图NPC编号为"+npcId);

				CityNpc npc = new CityNpc(npcId, cityInfo.getId(), 22);
				npc.setPosition(Faction.npcPositions[i][1], Faction.npcPositions[i][2]);
				npc.setVisible(true);
				enemyManager.addSprite(npc);
			}
			loadStep = 60;
		} else if (loadStep == 60) {
			loadStep = 80;
		} else if (loadStep == 80) {
			Texture2D exitImage = ResourcePool.getTexture(cityInfo.getEventFile(), 22);
	    	exitLabel = new HelpButton(context);
			exitLabel.setImage(exitImage);
			exitLabel.setTouchListener(new LeaveHelperTouchListener(this));

			initTouchEffect();
			
			resumeScene();
			loadStep = 100;
		} else if (loadStep == 100) {
			App.getInstance().playMusic(Faction.musicName, 100, true);
			FunctionMenu.getInstance().setModeCollapsed();
			FunctionMenu.getInstance().paused = false;
			state = 0;
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	private int getDelay() {
		return delay;
	}
	
	/**
	 * 开始执行副本剧情
	 * @return 有剧情时返回true，无剧情时返回false
	 */
	private boolean startCopyMapEvent() {
		boolean hasEvent = true;
		if (copyMap!=null && copyMap.hasStartEvent()) {
			// The script runner is created lazily and reused by both start and end events.
			if (scriptRunner == null) {
				scriptRunner = new ScriptRunner();
			}
			setNpcVisible((byte)1, false, false);
			scriptRunner.start(copyMap.startEvent);
		} else {
			hasEvent = false;
		}
		return hasEvent;
	}
	
	/**
	 * 执行副本结束剧情
	 * @return 有结束剧情时返回true，否则返回false
	 */
	private boolean executeEndEvent() {
		boolean hasEndEvent = true;
		if (copyMap!=null && copyMap.hasEndEvent()) {
			DebugLog.logCall(logTag, "executeEndEvent", "curCopyMap.endEvent.script="+copyMap.endEvent.script);
			if (!CommonUtils.isNullOrEmpty(copyMap.endEvent.script)) {
				// Same "x,y[,time]" format as the start event's expand.
				String[] zbAndTime = Tools.split2(copyMap.endEvent.script, ",");
				hasExpandPos = true;
				copyX = Tools.parseInt(zbAndTime[0]);
				copyY = Tools.parseInt(zbAndTime[1]);
				updateCamera(copyX, copyY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
				if (zbAndTime.length >= 3) {
					hasExpandTime = true;
					copyTime = Tools.parseLong(zbAndTime[2]);
				}
			}
			if (scriptRunner == null) {
				scriptRunner = new ScriptRunner();
			}
			setNpcVisible((byte)1, false, false);
			scriptRunner.start(copyMap.endEvent);
		} else {
			hasEndEvent = false;
		}
		
		return hasEndEvent;
	}
	
	private void loadBigMap() {
		App.getInstance().getLoadView().setLoadNote("加载大地图资源");
		if (loadStep == 0) {
			// With a task, the map height mapSize[1] is passed to WorldMap. Otherwise the shorter
			// constructor is used.
			if (hasTask) {
				int[] mapSize = bigMapInfo.getNextTarget();
				battleAi = new WorldMap(context, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), battleType, mapSize[1], bigMapListener);
			} else {
				battleAi = new WorldMap(context, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), battleType, bigMapListener);
			}
			// The big map needs no data steps, so loading jumps from 0 straight to 100.
			loadStep = 100;
		} else if (loadStep == 100) {
			resumeScene();
			
			state = 38;
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	private void loadBossResources() {
		if (WorldBossUI.bossType == WorldBossUI.BOSS_TYPE_3) {
			App.getInstance().getLoadView().setLoadNote("加载帮派boss资源");
		} else {
			App.getInstance().getLoadView().setLoadNote("加载世界boss资源");
		}
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(4);
			hasTarget = false;
			activeNpc = null;
			// bossType is 1-based and indexes bossMaps, bossAnimPaths and bossIds with bossType-1.
			loadMap(null, GameData.getInstance().bossMaps[WorldBossUI.bossType-1], null, null, null, null, 25);
			loadStep = 20;
		} else if (loadStep == 20) {
			// 把玩家加入到精灵管理器
			GameData.getInstance().roles[GameData.roleIndex].setPosition(GameData.getInstance().enterPositions[0], GameData.getInstance().enterPositions[1]);
			GameData.getInstance().roles[GameData.roleIndex].setAction(1);
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().roles[GameData.roleIndex]);
			}
			updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
					GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());

			loadStep = 40;
			bossActive = true;
		} else if (loadStep == 40) {
			// Centre of bossSpawnRect {x, y, w, h}. For {100,200,60,40} the boss is placed at
			// (130,220).
			short[] rect = {(short)(GameData.getInstance().bossSpawnRect[0]+GameData.getInstance().bossSpawnRect[2]/2), (short)(GameData.getInstance().bossSpawnRect[1]+GameData.getInstance().bossSpawnRect[3]/2)};
			
			SpriteAnimation animation = new SpriteAnimation();
			animation.loadData(GameData.getInstance().bossAvatars[WorldBossUI.bossType-1], "pics", 25);
			AutoPathSprite sprite = new AutoPathSprite();
			sprite.serial = -1;
			sprite.setBody(animation);
			sprite.setPosition(rect[0], rect[1]);
			
			sprite.pathPoints = new short[]{rect[0], rect[1]};
			byte randomFacing = (byte) CommonUtils.randomInt(0, 1);
			sprite.setAction(0);
			sprite.setStep(AutoPathSprite.STEP_SIZE);
			sprite.hitRect = GameData.getInstance().bossSpawnRect;
			sprite.hasHitRect = GameData.getInstance().bossMove;
			
			sprite.cachedPos = new int[]{GameData.getInstance().enemyNums[WorldBossUI.bossType-1]};
			sprite.cachedSize = GameData.getInstance().enemyPos;
			enemyManager.addSprite(sprite);
			
			loadStep = 60;
		} else if (loadStep == 60) {
			WorldBossUI.createInstance(context);
			// Stays on step 60 until the boss UI instance exists.
			if (WorldBossUI.getInstance() != null) {
				WorldBossUI.getInstance().onEnter();
				loadStep = 70;
			}
		} else if (loadStep == 70) {
			if (WorldBossUI.getInstance() != null) {
				// Initial requests are sent again on every call until the UI reports ready.
				WorldBossUI.getInstance().sendInitialRequests();
			}
			if (WorldBossUI.getInstance().needsInit) {
				loadStep = 80;
			}
		} else if (loadStep == 80) {
			initTouchEffect();
			
			resumeScene();
			loadStep = 100;
		} else if (loadStep == 100) {
			App.getInstance().playMusic(GameData.getInstance().bossMusic, 100, true);
			// The function menu stays paused on the boss map, unlike the city and faction maps,
			// which unpause it.
			FunctionMenu.getInstance().paused = true;
			state = 0;
			busyFlag = false;
			
			TeachGuide.checkTrigger(2, 47, 0);
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}


    /**
     * Builds the battle one step per call: 0→20 makes the buttons, 40 loads our side, 60 loads the
     * enemies, 80 creates the manager, and 100 sets autoState to 1. When autoMove is set, the
     * manager is built at once from whatever boxes are already held. It then jumps to 100, so the
     * same call also reaches the final step.
     */
    private void loadBattle() {
        if (autoMove) {
            battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), selfBox, battleSelfPos, enemyBox, enemyPos, copyMap.hasBattleSoul(copyMap.mapIndex), battleListener);
            loadStep = 100;
        }
        if (loadStep == 0) {
            loadStep = 20;
        } else if (loadStep == 20) {
            // Both buttons are created once, keyed on actionWidget. Later passes only reset their
            // visibility: output follows autoBattleOn and skip starts hidden.
            if (actionWidget == null) {
                battleOutputButton = new Button2(context);
                battleOutputButton.setText("输出");
                battleOutputButton.setFocusBackground(btnClaimNormal);
                battleOutputButton.setNormalBackground(btnClaimPressed);
                battleOutputButton.setClickListener(new ConfirmBackListener(this));

                actionWidget = new Button2(context);
                actionWidget.setText("跳过");
                actionWidget.setFocusBackground(btnClaimNormal);
                actionWidget.setNormalBackground(btnClaimPressed);
                actionWidget.setClickListener(new ConfirmSendListener(this));
            }
            battleOutputButton.setVisible(autoBattleOn);
            actionWidget.setVisible(false);
            loadStep = 40;
        } else if (loadStep == 40) {// 战斗我方人员数据 和 位置
            selfBox = null;
            battleSelfPos = Formation.getActiveAttributeIds(GameData.getInstance().roles[GameData.roleIndex]);
            partnerIds = Formation.getActiveAttributeValues(GameData.getInstance().roles[GameData.roleIndex]);
            for (int a = 0; a < battleSelfPos.length; a++) {
                Partner2 p = GameData.getInstance().findPartner(GameData.getInstance().roles, partnerIds[a]);
                DebugLog.logCall(logTag, "loadBattle", "我方阵位排序前数据，位置" + battleSelfPos[a] + "，人id=" + partnerIds[a] + "，人编号=" + p.getTypeId() + "，人名=" + p.label);
            }
            // Rebuilds the formation in ascending slot order 1..9 while keeping each partner
            // paired with its slot. For example, slots {7,1,4} with ids {a,b,c} become {1,4,7}
            // with {b,c,a}. A slot outside 1..9 is dropped. If two entries share a slot, only the
            // first one found is kept.
            int[] occupied = new int[9];
            int[] partnerAtPos = new int[9];
            for (int i = 1; i <= 9; i++) {
                for (int j = 0; j < battleSelfPos.length; j++) {
                    if (i == battleSelfPos[j]) {
                        occupied[i - 1] = 1;
                        partnerAtPos[i - 1] = partnerIds[j];
                        break;
                    }
                }
            }
            // 排序
            battleSelfPos = null;
            partnerIds = null;
            for (int i = 1; i <= 9; i++) {
                if (occupied[i - 1] == 1) {
                    battleSelfPos = Tools.appendInt(battleSelfPos, i);
                    partnerIds = Tools.appendInt(partnerIds, partnerAtPos[i - 1]);
                }
            }

            for (int a = 0; a < battleSelfPos.length; a++) {
                Partner2 p = GameData.getInstance().findPartner(GameData.getInstance().roles, partnerIds[a]);
                DebugLog.logCall(logTag, "loadBattle", "我方阵位排序后数据，位置" + battleSelfPos[a] + "，人id=" + partnerIds[a] + "，人编号=" + p.getTypeId() + "，人名=" + p.label);
            }

            // If no partners are found, selfBox stays null and the loop below does nothing. A null
            // partner leaves its slot in selfBox null.
            Partner2[] partners = GameData.getInstance().getBattleRoleByIdArr(GameData.getInstance().roles, partnerIds);
            if (partners != null) {
                selfBox = new CharacterData[partners.length];
            } else {
                DebugLog.logCall(logTag, "loadBattle", "我方入战人物为空");
            }
            Formation selfPos = Formation.getEquipped(GameData.getInstance().roles[GameData.roleIndex]);
            DebugLog.logCall(logTag, "loadBattle", "当前启用的阵法" + selfPos);
            for (int k = 0; (selfBox != null) && (k < selfBox.length); k++) {//我方人物信息
                Partner2 element = partners[k];
                if (element != null) {
                    selfBox[k] = new CharacterData();
                    selfBox[k].number = element.getTypeId();
                    selfBox[k].name = element.label;
                    selfBox[k].profession = element.getProfession();
                    selfBox[k].skillName = element.getBattleSprite();
                    selfBox[k].isNpc = false;
                    selfBox[k].hp = element.getLevel();
                    // maxHp and equipIds stay empty for the player's own heroes, as in the arena
                    // battle boxes.
                    selfBox[k].maxHp = 0;
                    selfBox[k].force = element.getForce(true, false);
                    selfBox[k].currentHp = element.getCurrentHp(false);
                    selfBox[k].skill = element.getSkill();
                    selfBox[k].magic = element.getMagic();
                    selfBox[k].speed = element.getSpeed();
                    selfBox[k].mom = element.getSpeed(true);
                    // The box fields fill BattleUnit's stat slots (hp is the level, mom the speed, crit
                    // the starting momentum, tough..magicDef stats 7-10, 1-6, 11-13).
                    selfBox[k].tough = element.getCrit();
                    selfBox[k].hit = element.getTough(true);
                    selfBox[k].dodge = element.getHit(true);
                    selfBox[k].blocking = element.getDodge(true);
                    selfBox[k].destroy = element.getCommonAtk(true);
                    selfBox[k].kill = element.getCommonDef(true);
                    selfBox[k].skillNum = element.getSkillAtk(true);
                    selfBox[k].commonAtk = element.getSkillDef(true);
                    selfBox[k].commonDef = element.getMagicAtk(true);
                    selfBox[k].skillAtk = element.getMagicDef(true);
                    selfBox[k].skillDef = element.getDestroy(true);
                    selfBox[k].magicAtk = element.getBlocking(true);
                    selfBox[k].magicDef = element.getKill(true);
                    selfBox[k].magicDef2 = element.skillNum;
                    selfBox[k].equipIds = null;

                    // uid holds the detail lines, each ending with CRLF, including the last. For
                    // example, {"A","B"} gives "A\r\nB\r\n", and null statDetails gives "".
                    String v2 = "";
                    if (element.statDetails != null) {
                        for (int dd = 0; dd < element.statDetails.length; dd++) {
                            v2 += element.statDetails[dd] + "\r\n";
                        }
                    }
                    selfBox[k].uid = v2;
                }
            }
            loadStep = 60;
        } else if (loadStep == 60) {// 战斗数据敌人
            // Enemy ids and slots come from battleResult when present. Otherwise the defaults
            // {1..5} and {10..14} are used.
            if (battleResult != null) {
                enemyIds = battleResult.cachedPos;
                enemyPos = battleResult.cachedSize;
            }
            DebugLog.logInts(logTag, "loadBattle", enemyIds, "敌方编号");
            DebugLog.logInts(logTag, "loadBattle", enemyPos, "敌方阵位数据");

            // In boss mode enemyBox is not rebuilt here and keeps its previous value.
            if (!bossActive) {
                enemyBox = new CharacterData[enemyIds.length];
                for (int k = 0; k < enemyBox.length; k++) {
                    enemyBox[k] = new CharacterData(enemyIds[k]);
                    enemyBox[k].level = 17;
                }
            }
            loadStep = 80;
        } else if (loadStep == 80) {
            DebugLog.logCall(logTag, "loadBattle", "我方入战人物selfBox=" + selfBox);
            DebugLog.logCall(logTag, "loadBattle", "我方入战人物battleSelfPos=" + battleSelfPos);
            DebugLog.logCall(logTag, "loadBattle", "敌方enemyBox=" + enemyBox);
            DebugLog.logCall(logTag, "loadBattle", "敌方enemyPos=" + enemyPos);
            battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), selfBox, battleSelfPos, enemyBox, enemyPos, copyMap.hasBattleSoul(copyMap.mapIndex), battleListener);
            loadStep = 100;
        } else if (loadStep == 100) {
            autoState = 1;
        }
    }

    /**
     * Chooses which task drives the top-right guide. The order is: a finished task in state 2;
     * then the first type-1 task if it is in state 1 or 2 and can be accepted; then the first
     * state-2 task; then the first acceptable state-1 task; then simply the first task.
     */
    private void updateTaskGuide() {
        TaskItem taskToUse = null;// 要显示的任务
        TaskItem[] tasks = TaskData.manager.getTasks();
        for (int i = 0; tasks != null && i < tasks.length; i++) {
            if (((TaskData) tasks[i]).state == 2 && ((TaskData) tasks[i]).done) {
                taskToUse = tasks[i];
                break;
            }
        }
        boolean flag = false;
        if (taskToUse == null) {
            TaskItem[] tempTasks = TaskData.manager.filterByType((byte) 1);
            if (tempTasks == null || (((TaskData) tempTasks[0]).state != 2 && ((TaskData) tempTasks[0]).state != 1)
                    || !((TaskData) tempTasks[0]).isLevelMet()) {
                flag = true;
            } else {
                taskToUse = tempTasks[0];
            }
            if (flag) {
                tasks = TaskData.manager.getTasks();
                for (int i = 0; tasks != null && i < tasks.length; i++) {
                    if (((TaskData) tasks[i]).state == 2) {
                        taskToUse = tasks[i];
                        break;
                    }
                }
                if (taskToUse == null && tasks != null) {
                    for (int i = 0; tasks != null && i < tasks.length; i++) {
                        if (((TaskData) tasks[i]).state == 1 && ((TaskData) tasks[i]).isLevelMet()) {
                            taskToUse = tasks[i];
                            break;
                        }
                    }
                }
                if (taskToUse == null && tasks != null) {
                    taskToUse = tasks[0];
                }

            }
        }

        // 是否要更新引导
        boolean shouldUpdate = true;
        // Redraws only when the chosen task's id differs from currentTask or its guide NPC ids
        // differ element by element. A task with no guide ids always forces a redraw, which clears
        // the head.
        if (taskToUse != null) {
            if (currentTask != null && currentTask.getId() != taskToUse.getId()) {
                shouldUpdate = true;
            } else {
                shouldUpdate = false;
            }
            int[] earlier2 = ((TaskData) taskToUse).getNextTarget();
            if (earlier2 != null) {
                if (guideNpcIds != null) {
                    if (earlier2.length == guideNpcIds.length) {
                        for (int j = 0; j < earlier2.length; j++) {
                            if (earlier2[j] != guideNpcIds[j]) {
                                shouldUpdate = true;
                                guideNpcIds = earlier2;
                                break;
                            }
                        }
                    } else {
                        shouldUpdate = true;
                        guideNpcIds = earlier2;
                    }
                } else {
                    shouldUpdate = true;
                    guideNpcIds = earlier2;
                }
            } else {
                shouldUpdate = true;
                guideNpcIds = null;
            }
        } else {
            // With no task at all, the head is cleared only once, the first time guideNpcIds goes
            // from set to null.
            if (guideNpcIds != null) {
                guideNpcIds = null;
            } else {
                shouldUpdate = false;
            }
        }
        // 更新界面
        if (shouldUpdate) {
            if (guideNpcIds != null) {
                DebugLog.logCall(logTag, "updateTaskGuide", "更新右上角任务引导");
                currentTask = (TaskData) taskToUse;
                String taskImage = ((TaskData) taskToUse).getHeadPath();
                DebugLog.logCall(logTag, "updateTaskGuide", "任务名=" + ((TaskData) taskToUse).getDisplayTitle());
                DebugLog.logCall(logTag, "updateTaskGuide", "任务图像=" + taskImage);
                Texture2D taskIcon = taskImage != null ? ResourcePool.getTexture(taskImage, 11) : null;
                String taskLabel = ((TaskData) taskToUse).getHeadName();
                DebugLog.logCall(logTag, "updateTaskGuide", "str_nameOfTaskGuide=" + taskLabel);
                setTaskHead(taskIcon, taskLabel);
            } else {
                currentTask = null;
                DebugLog.logCall(logTag, "updateTaskGuide", "无右上角任务引导了");
                setTaskHead((Texture2D) null, (String) null);
            }
        }
    }

    /**
     * The animation and marker are created only once, but the marker is added to enemyManager on
     * every call.
     */
    private void initTouchEffect() {
        if (touchAnimation == null) {
            touchAnimation = new SpriteAnimation();
            touchAnimation.loadData("/sys/touch_pnt.av", "pics", 10);
            menuLayer = new PathMover();
            menuLayer.setBody(touchAnimation);
            menuLayer.setVisible(false);
        }
        enemyManager.addSprite(menuLayer);
    }

    private void checkWalkTimeout() {
        // Fires once the 500 ms delay has passed. The flag is cleared first so the result UI opens
        // only once per battle.
        if (battleOverPending) {
            if (System.currentTimeMillis() - battleOverTime > battleOverDelay) {
                battleOverPending = false;
                battleOverTime = 0L;
                openBattleOverUI(copyMap.getBattleResult(copyMap.mapIndex));
            }
        }
    }

    private void loadBoxAnimation() {
        if (boxAnimation == null) {
            DebugLog.logCall(logTag, "loadBoxAni", "loadBoxAni");
            boxAnimation = new SpriteAnimation();
            boxAnimation.loadData("/sys/boxani.av", "pics", 10);
            boxAnimation.setAnim(0);
            boxAnimation.setFrame(0);
        }
    }

    private void pauseScene() {// 暂停
        paused = true;
        startFadeIn();
    }

    /**
     * Restores full opacity and stops any fade that is running.
     */
    private void resumeScene() {// 继续
        paused = false;
        paint.setAlpha(0xff);
        alphaIncreasing = false;
        alphaDecreasing = false;
    }

    /**
     * Moves the bottom bar 15 px per call. Hiding stops 5 px below the view. Showing stops at view
     * height minus the image height, e.g. 480 - 88 = 392.
     */
    private void updateScrollAnim() {
        if (barHiding) {
            bottomBarY += 15;
            if (bottomBarY >= GlDrawer.getViewHeight() + 5) {
                bottomBarY = GlDrawer.getViewHeight() + 5;
                barHiding = false;
            }
        } else if (barShowing) {
            bottomBarY -= 15;
            if (bottomBarY <= GlDrawer.getViewHeight() - bgImage.getHeight()) {
                bottomBarY = GlDrawer.getViewHeight() - bgImage.getHeight();
                barShowing = false;
            }
        }
    }

    /**
     * Returns the first status-3 NPC, in sprite array order, whose hit area meets rect, or null.
     */
    private CityNpc findNpcAt(short[] rect) {
        for (short n = 0; enemyManager != null &&
                enemyManager.sprites != null && n < enemyManager.sprites.length; n++) {
            final Sprite2 s = enemyManager.sprites[n];
            if (s != null && s.kind == 1) {
                final PathMover pm = (PathMover) s;
                if (pm.getStatus() == 3) {
                    CityNpc cn = (CityNpc) pm;
                    if (cn.checkHit(rect)) {
                        return cn;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Null until getInstance(Context) has run.
     */
    public static CityScene getInstance() {
        return instance;
    }

    /**
     * Creates the single instance on first use; later calls ignore the context.
     */
    public static CityScene getInstance(Context context) {
        if (instance == null) {
            instance = new CityScene(context);
        }
        return instance;
    }


    /**
     * Emptied slots stay null during the loop so indices remain valid. compactSprites runs once
     * afterwards, and only if something was removed. Removal checks isVisible after the set, so it
     * applies only to NPCs left hidden.
     */
    private void setNpcVisible(byte npcState, boolean visible, boolean removeInvisible) {
        if (enemyManager == null) {
            return;
        }
        boolean compact = false;
        for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
            final Sprite2 sprite = enemyManager.sprites[i];
            if (sprite != null && sprite.kind == 1) {
                DebugLog.logCall(logTag, "setNpcVisible", "前" + ((PathMover) sprite).getCampId());
            }
        }
        for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
            final Sprite2 sprite = enemyManager.sprites[i];
            if (sprite != null && sprite.kind == 1) {
                final PathMover npc = (PathMover) sprite;

                if (npc.getStatus() == npcState) {
                    npc.setVisible(visible);
                    if (!npc.isVisible() && removeInvisible) {
                        enemyManager.sprites[i] = null;
                        compact = true;
                    }
                }
            }
        }
        if (compact) {
            enemyManager.compactSprites();
        }
        for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites
                .length; i++) {
            final Sprite2 sprite = enemyManager.sprites[i];
            if (sprite != null && sprite.kind == 1) {
                DebugLog.logCall(logTag, "setNpcVisible", "后"
                        + ((PathMover) sprite).getCampId());
            }
        }

    }

    /**
     * Picks a walk destination and starts the hero moving. d is the facing passed to moveTo and
     * stays -1 unless a target sprite was found in the city.
     */
    private void walkTo(int x, int y, Sprite2 myLayer, MotionEvent evt) {
        DebugLog.logCall(logTag, "walkTo", "x=" + x + ",y=" + y + ",myLayer=" + myLayer);
        int d = -1;
        if (!bossWaiting) {//在城市的情况
            actionTarget = null;
            if (myLayer != null) {
                targetGiven = true;
                actionTarget = myLayer;
            } else {
                targetGiven = false;
                if (enemyManager != null) {
                    // Touch box is 50x50 and centred on the touch point. Status-3 NPCs are tested
                    // first. Only when none is hit are status-5 NPCs and then the heroes passed to
                    // findHitSprite.
                    short[] rect = new short[]{(short) (x - 25), (short) (y - 25), 50, 50};
                    actionTarget = findNpcAt(rect);
                    if (actionTarget == null) {
                        Sprite2[] dynSprites = null;

                        for (short k = 0; enemyManager.sprites != null && k < enemyManager.sprites.length; k++) {
                            final Sprite2 sprite = enemyManager.sprites[k];
                            if (sprite != null && sprite.kind == 1) {
                                final PathMover pm = (PathMover) sprite;
                                if (pm.getStatus() == 5) {
                                    dynSprites = CommonUtils.append4(dynSprites,
                                            enemyManager.sprites[k]);
                                }
                            }
                        }
                        for (short k = 0; GameData.getInstance().roles != null && k < GameData.getInstance().roles.length; k++) {
                            dynSprites = CommonUtils
                                    .append4(dynSprites, GameData.getInstance().roles[k]);
                        }
                        actionTarget = enemyManager.findHitSprite(rect,
                                dynSprites, 2);
                    }
                    DebugLog.logCall(logTag, "walkTo",
                            "触摸到"
                                    + (actionTarget != null ? (actionTarget.label + "编号" + ((PathMover) actionTarget)
                                    .getCampId()) : actionTarget));
                }
            }

            if (actionTarget != null) {
                short[] hitRect = actionTarget.owner.getQuadsOffset(0, 1, 0, 0);
                // Falls back to a 50x50 hit size when the owner gives no rect.
                if (hitRect == null) {
                    hitRect = new short[4];
                    hitRect[2] = 50;//宽
                    hitRect[3] = 50;//高
                }
                // The hero stops 30 below the target and half its hit width to the side it is
                // coming from. For example, with target posX 200 and width 60, a hero at 300 goes
                // to 230 with d 0, and a hero at 100 goes to 170 with d 1.
                if (GameData.getInstance().roles[GameData.roleIndex].posX >= actionTarget.posX) {
                    short tmpX = actionTarget.posX;
                    targetX = tmpX + hitRect[2] / 2;
                    targetY = actionTarget.posY + 30;
                } else {
                    targetX = actionTarget.posX - hitRect[2] / 2;
                    targetY = actionTarget.posY + 30;
                }
                if (targetX < actionTarget.posX) {
                    d = 1;
                } else {
                    d = 0;
                }
            } else {
                targetX = x;
                targetY = y;
            }
        } else {
            PathMover npc = null;
            if (copyMap != null) {
                npc = findPathMover(copyMap.getBattleState() - 3,
                        5);
                if (npc != null && !npc.isVisible()) {
                    npc = null;
                }
            }
            targetX = x;
            targetY = y;

            // While waiting for the boss, the destination is capped at the right edge (x + width)
            // of the visible boss-area NPC's hitRect. Any target further right is pulled back to
            // that edge.
            if (npc != null && npc instanceof AutoPathSprite) {
                AutoPathSprite target = (AutoPathSprite) npc;

                if (target.hitRect != null) {
                    short tmpX = target.hitRect[0];
                    int right = target.hitRect[2] + tmpX;
                    if (right < targetX) {
                        targetX = right;
                    }
                }
            }
        }
        autoWalk = true;
        if (menuLayer != null) {
            menuLayer.setPosition(targetX, targetY);
            menuLayer.setVisible(true);
        }
        if (!bossActive) {
            FunctionMenu.getInstance().setModeCollapsed();
        }
        barShowing = true;
        GameData.getInstance().roles[GameData.roleIndex].inSpecialArea = false;

        // Rects come packed as x,y,w,h quadruples. The destination counts as a point (1x1) that
        // marks the hero inSpecialArea if it falls in any of them.
        short[] hitRect = background.getInformation(1);
        if (hitRect != null) {
            for (int i = 0; i < hitRect.length; i += 4) {
                if (Tools.rectIntersects(hitRect[i], hitRect[i + 1], hitRect[i + 2],
                        hitRect[i + 3], targetX, targetY, 1, 1)) {
                    GameData.getInstance().roles[GameData.roleIndex].inSpecialArea = true;
                    break;
                }
            }
        }
        // 首领场景中限制行走目标的横坐标
        if (battleOverCode == -5) {
            // World boss: while a start or revive timer runs, targetX is capped at the right end
            // of bossArea. The cap shrinks by blockArea[0] once the hero is at or below
            // blockArea[1].
            if (getInstance().bossActive
                    && WorldBossUI.getInstance() != null
                    && WorldBossUI.getInstance().state != 2
                    && (WorldBossUI.reviveTimer != null || WorldBossUI.worldBossStartTimer != null)) {
                short heroY = GameData.getInstance().roles[GameData.roleIndex].posY;
                int maxX = GameData.getInstance().bossRect[0] + GameData.getInstance().bossRect[2];
                if (WorldBossUI.getInstance().anchor != null && heroY >= WorldBossUI.getInstance().anchor[1]) {
                    maxX -= WorldBossUI.getInstance().anchor[0];
                }
                if (targetX > maxX) {
                    targetX = maxX;
                    GameData.getInstance().roles[GameData.roleIndex].blocked = true;
                    // The dialog appears only on ACTION_DOWN, so dragging a finger past the limit
                    // doesn't reopen it on every move event.
                    if (evt != null && evt.getAction() == MotionEvent.ACTION_DOWN) {
                        if (WorldBossUI.worldBossStartTimer != null) {
                            DialogUtil.showMessage("提示", "尚未开始！", null);
                        } else {
                            DialogUtil.showMessage("提示", "复活中！", null);
                        }
                    }
                }
            }
        } else if (battleOverCode == -6) {
            // Same cap for the other boss page, measured from bottomBar.ranges and reduced by
            // hpSlots[0] below hpSlots[1].
            if (getInstance().bossActive
                    && BossBattlePage.getInstance() != null
                    && BossBattlePage.getInstance().pageState != 3
                    && BossBattlePage.currentBattle != null
                    && BossBattlePage.reviveTimer != null
                    && BossBattlePage.reviveTimer.getTimeText(0) != null) {

                short heroY = GameData.getInstance().roles[GameData.roleIndex].posY;
                int maxX = bottomBar.ranges[0] + bottomBar.ranges[2];
                if (BossBattlePage.getInstance().hpSlots != null && heroY >= BossBattlePage.getInstance().hpSlots[1]) {
                    maxX -= BossBattlePage.getInstance().hpSlots[0];
                }
                if (targetX > maxX) {
                    targetX = maxX;
                    GameData.getInstance().roles[GameData.roleIndex].blocked = true;
                    if (evt != null && evt.getAction() == MotionEvent.ACTION_DOWN) {
                        DialogUtil.showMessage("提示", "复活中！", null);
                    }
                }
            }
        }

        GameData.getInstance().roles[GameData.roleIndex].planPath(targetX, targetY, d);
    }

    /**
     * pendingOpCodes, pendingOpStates and pendingOpData are parallel arrays that share one index. An existing
     * key is overwritten in place, a new key is appended to all three, and key2 is truncated to a
     * byte.
     */
    void putEntry(int key, int key2, String val) {
        int idx = CommonUtils.indexOfInt(pendingOpCodes, key);
        if (idx >= 0) {
            pendingOpStates[idx] = (byte) key2;
            pendingOpData[idx] = val;
        } else {
            pendingOpCodes = Tools.appendInt(pendingOpCodes, key);
            pendingOpStates = Tools.appendByte(pendingOpStates, key2);
            pendingOpData = Tools.appendString(pendingOpData, val);
        }
    }

    /**
     * Request body: short 801, the account as writeUTF (empty if null), then city id and map type
     * as ints. writeUTF throws UTFDataFormatException, an IOException, if the text encodes to more
     * than 65535 bytes, and then nothing is sent.
     */
    private void sendGetCopyMapList(int cityId, int copyType, boolean clearCache, int sendType) {
        try {
            if (clearCache) {
                putEntry(801, 0, null);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(801);
            dos.writeUTF(GameData.account != null ? GameData.account : "");// 用户帐号
            dos.writeInt(cityId);// 城市ID
            dos.writeInt(copyType);// 地图的类型
            String str_caption = "发送获取城市" + cityId + "的普通副本列表";
            // Type 2 is logged as the elite list; every other type is logged as the normal list.
            if (copyType == 2) {
                str_caption = "发送获取城市" + cityId + "的精英副本列表";
            }
            DebugLog.logCall(logTag, "sendGetCopyMapList", str_caption);
            // The listener carries copyType and cityId so the reply can be tied to this request.
            HttpResultListener listener = new HttpResultListener(this);
            listener.mode = copyType;
            listener.cityId = cityId;
            // sendType 1 goes out through sendDirect; any other value uses send.
            if (sendType == 1) {
                NetManager.send(801, baos.toByteArray(), listener,
                        str_caption, false, true);// 发送
            } else {
                NetManager.send(801, baos.toByteArray(), listener,
                        str_caption, true, true, 0L);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null head hides the task button and exit button and drops the name texture. The task
     * button is created lazily on the first non-null head.
     */
    private void setTaskHead(Texture2D head, String name) {
        if (head != null) {
            if (cityView == null) {
                cityView = new HelpButton(context);
                cityView.setTouchListener(new PressListener(this));
            }
            cityView.setImage(head);
            taskHeadName = name;
            DebugLog.logCall(logTag, "setTaskHead", "texture_taskHeadName 3333");
            taskNameTexture = GlDrawer
                    .createStrokedText(
                            taskHeadName,
                            -983296,
                            -12183031,
                            2, 0xff, paint, 11);
            cityView.setVisible(true);// 显示按钮
            exitButton.setVisible(true);// 显示按钮
        } else {
            taskHeadName = null;
            DebugLog.logCall(logTag, "setTaskHead", "texture_taskHeadName 4444");
            taskNameTexture = null;
            if (cityView != null) {
                cityView.setVisible(false);// 隐藏按钮
            }
            exitButton.setVisible(false);// 隐藏按钮
        }
    }

    /**
     * Reads the four options in the order writeConfig writes them; changing one without the other
     * shifts every later flag. If a read fails, the flags already read keep their new values and
     * the rest keep their old ones. The sound players are then not updated.
     */
    public static void readConfig(DataInputStream dis) {
        try {
            cfgFlagOne = dis.readBoolean();
            cfgFlagTwo = dis.readBoolean();
            cfgSoundEnabled = dis.readBoolean();
            cfgMusicEnabled = dis.readBoolean();
            SoundPlayer.setSoundEnabled(cfgSoundEnabled);
            SoundPlayer2.setEnabled(cfgMusicEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the options in the fixed order readConfig expects. Only the flags are stored; the
     * sound players are set again on read.
     */
    public static void writeConfig(DataOutputStream dos) {
        try {
            dos.writeBoolean(cfgFlagOne);
            dos.writeBoolean(cfgFlagTwo);
            dos.writeBoolean(cfgSoundEnabled);
            dos.writeBoolean(cfgMusicEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the full-screen fade overlay each frame and advances it. While pendingClose is set,
     * the overlay only fades out, or with skipFadeIn jumps straight to the opaque start of the
     * fade-out. Otherwise a finished fade-in fires onAnimationEnd(0), resets state to 0 and starts
     * the fade-out, and a finished fade-out fires onAnimationEnd(1) and hides the overlay.
     */
    private void drawAlphaBg(GL10 gl, int x, int y, int w, int h) {
        if (copyClosing) {
            if (pendingClose) {

                // skipFadeIn reports the fade-in as ended without stepping it, and is cleared so
                // this happens only once.
                if (skipFadeIn) {
                    onAnimationEnd(0);
                    skipFadeIn = false;
                    startFadeOut();
                } else if (stepFadeOut(alphaBgMax)) {
                    onAnimationEnd(1);
                    DebugLog.logCall(logTag, "drawAlphaBg", "closeDrawAlphaBg 111");
                    hideAlphaBg();
                    // Cleared only here, after the fade-out finishes, so the close path keeps
                    // running across frames.
                    pendingClose = false;
                }
            } else {
                if (stepFadeIn(alphaBgMax)) {
                    onAnimationEnd(0);
                    startFadeOut();
                    state = 0;
                } else if (stepFadeOut(alphaBgMax)) {
                    onAnimationEnd(1);
                    DebugLog.logCall(logTag, "drawAlphaBg", "closeDrawAlphaBg 222");
                    hideAlphaBg();
                }
            }
            // alpha (0 to 255) goes into the top byte of an ARGB color with zero RGB, so the
            // rectangle is black at that opacity; alpha 128 gives 0x80000000.
            GlDrawer.getInstance(gl).drawRect(gl, x, y, w, h, alpha << 24, true);
        }
    }

    /**
     * Turns one reward JSON entry into a bag object: type 6 becomes an Equip, anything else an
     * InventoryItem. rewardState 1 marks it as in the bag, 2 as not in the bag, and any other
     * value leaves inBag as the constructor set it. A null item does nothing, and a missing type,
     * id or num reads as 0.
     */
    private void applyReward(JSONObject item, int rewardState) {
        if (item != null) {
            int rewardType = item.optInt("type");
            int rewardEntityId = item.optInt("id");
            int rewardCount = item.optInt("num");
            if (rewardType == 6) {
                Equip equip = new Equip(item.optJSONArray("extend"), rewardEntityId,
                        rewardCount);
                equip.setIcon(ResourcePool
                        .getTexture(equip.getIconName(), BagScreen
                                .getLayer3()));
                Equip.addToBag(equip);
                equip.selected = false;
                if (rewardState == 1) {
                    equip.locked = true;
                } else if (rewardState == 2) {
                    equip.locked = false;
                }
            } else {
                InventoryItem entryItem = new InventoryItem(
                        item); // 新建一个物品
                // The gift-box notice is queued only when the bag (function 2) is open, the item is of type

                // 5 and the current role's level reaches the item's use level. State 1 gets the
                // bag wording and state 2 the warehouse wording.
                if (FunctionMenu.getInstance().getFunctionSubIds(2) == null && entryItem.getType() == 5) {
                    int useLevel = entryItem.getUseLevel();
                    if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= useLevel) {
                        if (rewardState == 1) {
                            NoticeCenter.getInstance().addNotice("开启礼包",
                                    "亲，背包中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
                                    2, GameData.getServerTime());
                        } else if (rewardState == 2) {
                            NoticeCenter.getInstance().addNotice("开启礼包",
                                    "亲，仓库中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
                                    2, GameData.getServerTime());
                        }
                    }
                }
                entryItem.setIcon(ResourcePool.getTexture(
                        entryItem.getIconName(), BagScreen.getLayer3()));
                InventoryItem.addItem(entryItem);
                entryItem.selected = false;
                if (rewardState == 1) {
                    entryItem.locked = true;
                } else if (rewardState == 2) {
                    entryItem.locked = false;
                }
            }
        }
    }

    /**
     * Moves the camera one step toward centering on (targetX, targetY) and pushes the new viewport
     * to every layer. Returns true only on a call where neither axis moved. The call that snaps
     * onto the target still returns false, and the next one returns true.
     */
    private boolean updateScrollPosition(
            int targetX, int targetY, float speedFactorA,
            float speedFactorB, int width, int height) {
        boolean reached;
        // Converts the center point to the top-left corner. A target of 1900 with view width 800
        // gives 1500, which a 2000-pixel map then clamps to 1200.
        targetX -= width / 2;
        targetY -= height / 2;

        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > background.getWidth() - width) {
            targetX = background.getWidth() - width;
            // A map narrower than the view makes the upper bound negative; this pins the target to
            // 0.
            if (targetX < 0) {
                targetX = 0;
            }
        }
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY > background.getHeight() - height) {
            targetY = background.getHeight() - height;
            if (targetY < 0) {
                targetY = 0;
            }
        }

        int dirn = 0;
        if (cameraX < targetX
                && cameraX < background
                .getWidth() - width) {
            // The compound assignment narrows the float sum back to int by truncation, so the
            // camera only lands on whole pixels.
            cameraX += speedFactorA;
            // Snaps to the target instead of overshooting when the step is larger than the
            // remaining distance.
            if (cameraX > targetX) {
                cameraX = targetX;
            }
        } else if (cameraX > targetX && cameraX > 0) {
            cameraX -= speedFactorA;
            if (cameraX < targetX) {
                cameraX = targetX;
            }
        } else {
            // Counts an axis as settled only when it did not move on this call.
            dirn++;
        }
        if (bgLayer != null) {
            // Maps cameraX from the main map's scroll range onto the back layer's range. With a
            // 2000 main map, a 1200 back layer and an 800 view, cameraX 600 gives 600 * 400 / 1200
            // = 200. Multiplying before dividing keeps integer precision.
            bgLayerX = cameraX * (bgLayer.getWidth() - width)
                    / (background.getWidth() - width);
        }
        int dirm = 0;
        if (cameraY < targetY
                && cameraY < background
                .getHeight() - height) {
            cameraY += speedFactorB;
            if (cameraY > targetY) {
                cameraY = targetY;
            }
        } else if (cameraY > targetY && cameraY > 0) {
            cameraY -= speedFactorB;
            if (cameraY < targetY) {
                cameraY = targetY;
            }
        } else {
            dirm++;
        }

        if (bgLayer != null) {
            bgLayer.setViewport
                    (bgLayerX, cameraY, width,
                            height);
        }
        if (buildingLayer1 != null) {
            // Scrolls with the back layer's horizontal offset, not with cameraX.
            buildingLayer1.setViewport
                    (
                            bgLayerX, cameraY, width,
                            height);
        }

        if (background != null) {
            background.setViewport
                    (cameraX, cameraY, width,
                            height);
        }

        if (fgLayer != null) {
            //前景层只水平滚动
            fgLayer.setViewport
                    (cameraX, 0, width,
                            height);
        }

        if (enemyManager != null) {
            enemyManager.setViewport
                    (cameraX, cameraY, width, height);
        }
        if (buildingLayer2 != null) {
            buildingLayer2.setViewport
                    (cameraX, cameraY, width, height);
        }

        if (backdrop != null) {
            // Weather follows the camera and is sized to the view.
            backdrop.setOffset
                    (cameraX, cameraY);
            backdrop.setFlashSize(width, height);
        }


        // 注意：这里要两个都到达标志才算到达
        reached = dirn == 0 ? false : true;
        if (dirm == 0) {
            reached = false;
        }
        return reached;
    }

    /**
     * True when the current task's path data points at this city and this npc: element 0 equals 1,
     * element 1 equals the city id and element 2 equals the npc index. Non-null path data needs at
     * least three elements.
     */
    private boolean isContinueOpenNpcDialog(CityNpc npc) {
        boolean result = false;
        if (currentTask != null) {
            int[] mainTaskPahtData = currentTask.getNextTarget();
            DebugLog.logInts(logTag, "isContinueOpenNpcDialogUI", mainTaskPahtData, "mainTaskPahtData");
            if (npc != null && mainTaskPahtData != null) {
                if (mainTaskPahtData[0] == 1
                        && mainTaskPahtData[1] == this.cityInfo.getId()
                        && mainTaskPahtData[2] == npc.getCampId()) {
                    DebugLog.logCall(logTag, "isContinueOpenNpcDialogUI", "完成任务后，不同的任务在同一个NPC处直接再次弹出Npc对话界面");
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Every request below shares one layout: the command id as a short, then the token as modified
     * UTF-8, or an empty string when no token is set. writeUTF throws UTFDataFormatException when
     * the encoded token exceeds 65535 bytes. That is the only IOException these in-memory writes
     * can raise, and it is only printed.
     */
    private void sendGetTaskList() {

        try {
            putEntry(701, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(701);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendGetTaskList", "发送获取任务列表");
            NetManager.send(
                    701, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取任务列表");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendGetItemList() {
        try {
            putEntry(501, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(501);

            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendGetItemList", "发送获取物品列表");
            NetManager.send(
                    501, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取物品列表");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendGetCityOtherPlayer() {
        try {
            // Cleared before sending, so the old list of nearby players is not kept while the
            // reply is pending.
            GameData.getInstance().otherPlayers = null;
            putEntry(324, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(324);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            // One extra byte follows the token, in this request only.
            dos.writeByte(10);
            DebugLog.logCall(logTag, "sendGetCityOtherPlayer", "发送获取城市周围玩家");
            NetManager.send(
                    324, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取城市周围玩家", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendDebugResetData() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(10001);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendDebugResetData", "发送到第二天Debug数据重置");
            NetManager.send(
                    10001, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送到第二天Debug数据重置", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendJjcRanking() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(906);

            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendJjcRanking", "发送获取竞技场排名");
            NetManager.send(
                    906, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取竞技场排名", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendAddPowerHalfHour() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(326);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendAddPowerHalfHour", "发送半小时加体力");
            NetManager.send(
                    326, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送半小时加体力", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendGetOnLineAward() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(328);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendGetOnLineAward", "发送领取在线奖励");
            NetManager.send(
                    328, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送领取在线奖励", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendGetSalary() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(332);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendGetSalary", "发送领取每日俸禄");
            NetManager.send(
                    332, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送领取每日俸禄", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendGetPrivilegeYuanBao() {
        try {
            waitingResponse = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(352);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendGetPrivilegeYuanBao", "发送领取每日特权金锭");
            NetManager.send(
                    352, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送领取每日特权金锭", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void sendStopSit() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(335);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendStopSit", "发送结束打坐");
            NetManager.send(
                    335, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送结束打坐", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendEscortIng() {
        try {
            putEntry(1701, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1701);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendEscortIng", "发送获取正在护花的人的数据");
            NetManager.send(
                    1701, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取正在护花的人的数据", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始进帮派地图，发送协议
     */
    private void sendGoFactionMap() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1920);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendGoFactionMap", "发送进入帮派地图");
            NetManager.send(
                    1920, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送进入帮派地图", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendLeaveFactionMap() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1921);
            // 1.token
            String token = "";
            if (GameData.sessionKey != null) {
                token = GameData.sessionKey;
            }
            dos.writeUTF(token);
            DebugLog.logCall(logTag, "sendLeaveFactionMap", "发送离开帮派地图");
            NetManager.send(
                    1921, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送离开帮派地图", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the npc dialog when the next task continues at the same npc. It then clears
     * completeTaskAnimPlaying and busy in every case.
     */
    private void resumeNpcDialog() {
        boolean isOpen = isContinueOpenNpcDialog(currentNpc);
        DebugLog.logCall(logTag, "setContinueOpenNpcDialogUI",
                "isOpen=" + isOpen);
        if (isOpen) {
            resetToMap(currentNpc);
        }

        completeTaskAnimPlaying = false;
        busy = false;
    }

    /**
     * Loads each animation once; later calls skip any that are already loaded.
     */
    private void loadMenuAnimations() {
        if (acceptTaskAnim == null) {
            acceptTaskAnim = new SpriteAnimation();
            acceptTaskAnim.loadData("/sys/menu_msgef01.av", "pics",
                    10);
        }
        if (completeTaskAnim == null) {
            completeTaskAnim = new SpriteAnimation();
            completeTaskAnim.loadData("/sys/menu_msgef02.av", "pics",
                    10);
        }
        if (levelUpAnim == null) {
            levelUpAnim = new SpriteAnimation();
            levelUpAnim.loadData("/sys/menu_rolelu.av", "pics",
                    10);
        }
        if (effectAnim == null) {
            effectAnim = new SpriteAnimation();
            effectAnim.loadData("/sys/levelups.av", "pics",
                    10);
        }
        if (menuEffectAnim == null) {
            menuEffectAnim = new SpriteAnimation();
            menuEffectAnim.loadData("/sys/menuef01.av", "pics",
                    10);
        }
    }

    /**
     * Sets busy, which resumeNpcDialog clears again.
     */
    private void startLevelUpAnim() {
        if (this.levelUpAnim == null) {
            this.levelUpAnim = new SpriteAnimation();
            this.levelUpAnim.loadData("/sys/menu_rolelu.av", "pics",
                    10);
        }
        this.busy = true;
        DebugLog.logCall(logTag, "startPaint_Ani_lvup",
                "开始画交任务后主角升级动画");
        App.getInstance().playSound(GameData.levelUpSound, 100, 1);
    }

    private void hideAlphaBg() {
        copyClosing = false;
        // In menuMode 2 the function menu is left as it is. While bossWaiting is set the menu
        // stays paused, but it is still collapsed.
        if (menuMode != 2) {
            if (!bossWaiting) {
                FunctionMenu.getInstance().paused = false;
            }
            FunctionMenu.getInstance()
                    .setModeCollapsed();
        }
    }

    /**
     * Fade-in starts from fully transparent.
     */
    private void startFadeIn() {
        alpha = 0;
        alphaIncreasing = true;
    }

    private void stopFadeIn() {
        alphaIncreasing = false;
    }

    /**
     * Fade-out starts from fully opaque, whatever alpha was before.
     */
    private void startFadeOut() {
        alpha = 255;
        alphaDecreasing = true;
    }

    private void stopFadeOut() {
        alphaDecreasing = false;
    }

    /**
     * Reads the event file of the current city. autoFightHandler is reset first, so a city without a file

     * ends with no event. Each event sits between "eventN:" and "eventNEnd", with N counted from 1
     * up to eventAmount. Only events with an area are kept, and each kept event replaces the
     * previous one, so the last one in the file wins.
     */
    private void loadCityEvents() {
        autoFightHandler = null;

        String eventData = Tools.readTextResource("/bin/city" + cityInfo.getId() + "e.txt");
        if (eventData != null) {
            DebugLog.logCall(logTag, "readCityEventFile",
                    "当前到达的最后的城市编号="
                            + GameData.getInstance().newCityNum);
            DebugLog.logCall(logTag, "readCityEventFile", "当前城市编号="
                    + cityInfo.getId());
            DebugLog.logCall(logTag, "readCityEventFile", "是否是新游戏="
                    + isNewGame);
            DebugLog.logCall(logTag, "readCityEventFile", "是否总是执行城市事件="
                    + alwaysRunCityEvent);
            short eventCount = Tools.getShortValue(eventData, "eventAmount");
            for (byte eventIndex = 0; eventIndex < eventCount; eventIndex++) {
                String subData = Tools
                        .substringBetween(eventData,
                                "event" + (eventIndex + 1) + ":",
                                "event" + (eventIndex + 1)
                                        + "End");
                if (subData != null) {
                    short eventId = Tools.getShortValue(subData,
                            "id");

                    // 未到过该城市、新游戏或总是执行城市事件时才读取事件
                    // An event that has already run once (ScriptRunner's 去除事件) is skipped.
                    if ((GameData.getInstance().newCityNum < cityInfo
                            .getId()
                            || isNewGame || alwaysRunCityEvent) && !GameData.getInstance().isEventRemoved(eventId)) {


                        byte eventType = Tools.getByteValue(subData,
                                "type");
                        String eventName = Tools.getValue(subData,
                                "name");
                        short[] area = Tools.getShortArray(
                                subData, "area");
                        boolean auto = Tools.isTrueValue(
                                subData, "auto");
                        boolean loop = Tools.isTrueValue(
                                subData, "loop");
                        boolean enable = Tools.isTrueValue(
                                subData, "enable");
                        String expandData = Tools.getValue(subData,
                                "expand");
                        String[][] scriptSteps = Tools
                                .parseStringTableDefault(subData, "script:",
                                        "scriptEnd", null);

                        if (area != null) {

                            EscortEventData event = new EscortEventData();
                            event.talkerId = eventId;
                            event.text = eventName;
                            event.gender = eventType;
                            event.itemIds = area;
                            event.visible = auto;
                            event.enabled = loop;
                            event.repeatable = enable;
                            event.options = scriptSteps;
                            event.script = expandData;
                            autoFightHandler = event;
                            DebugLog.logCall(logTag, "readCityEventFile", "event_city.expand=" + autoFightHandler.script);

                            // expand holds "x,y" with an optional third part for time, and needs
                            // at least two parts. The position is stored and passed to
                            // updateCamera with the view size.
                            if (!CommonUtils
                                    .isNullOrEmpty(autoFightHandler.script)) {
                                String[] expandParts = Tools
                                        .split2(autoFightHandler.script, ",");
                                hasExpandPosition = true;
                                copyX = Tools.parseInt(expandParts[0]);
                                copyY = Tools.parseInt(expandParts[1]);
                                updateCamera(copyX, copyY,
                                        GlDrawer
                                                .getViewWidth(),
                                        GlDrawer
                                                .getViewHeight());
                                // When the third part is missing, hasExpandTime and copyTime stay
                                // as they were.
                                if (expandParts.length >= 3) {
                                    hasExpandTime = true;
                                    copyTime = Tools.parseLong(expandParts[2]);
                                }
                            }
                        }

                    }
                }
            }
            DebugLog.logCall(logTag, "readCityEventFile", "城市事件="
                    + autoFightHandler);
        }
    }

    /**
     * Builds the event npcs of the current city from /bin/city<id>r.txt. Each role id listed under
     * roles has a block "role<id>:" … "role<id>End" holding amount groups, numbered from 1.
     * Returns null when no group yields a row.
     */
    private Sprite2[] loadCityEventSprites() {
        int[][] spriteData = ((int[][]) null);
        String[] expands = ((String[]) null);
        String content = Tools.readTextResource("/bin/city" + this.cityInfo.getId() + "r.txt");
        short[] roleIds = Tools.getShortArray(content, "roles");
        byte roleIndex = 0;
        while (roleIds != null && roleIndex < roleIds.length) {
            int roleId = roleIds[roleIndex];
            String roleBlock = Tools.substringBetween(content, "role" + roleId + ":", "role" + roleId + "End");
            if (roleBlock != null) {
                byte amount = Tools.getByteValue(roleBlock, "amount");
                byte group = 0;
                while (group < amount) {
                    String groupBlock = Tools.substringBetween(roleBlock, "group" + (group + 1) + ":", "group" + (group + 1) + "End");
                    if (groupBlock != null) {
                        short[] pos = Tools.getShortArray(groupBlock, "pos");
                        Tools.getIntArray(groupBlock, "preEvent");
                        String walk = Tools.getValue(groupBlock, "walk");
                        String expand = Tools.getValue(groupBlock, "expand");
                        int visibleFlag = 1;
                        if (walk != null) {
                            visibleFlag = 0;
                        }
                        // The row layout is {roleId, pos[0], pos[1], pos[2], visible}, so pos
                        // needs at least three values. A group with a walk key starts hidden.
                        spriteData = Tools.appendIntRow(spriteData, new int[] {roleId, pos[0], pos[1], pos[2], visibleFlag});
                        // expands is appended together with spriteData, so row i and expands[i]
                        // always come from the same group, even when expand is null.
                        expands = Tools.appendString(expands, expand);
                    }
                    ++group;
                }
            }
            ++roleIndex;
        }
        DebugLog.logInts2D(logTag, " loadCityEventSprite", spriteData, "spriteData");
        Vector vector = new Vector();
        byte index = 0;
        while (spriteData != null && index < spriteData.length) {
            EventNpc npc;
            int roleId = spriteData[index][0];
            int x = spriteData[index][1];
            int y = spriteData[index][2];
            int walkFlag = spriteData[index][3];
            byte visibleFlag = (byte) spriteData[index][4];
            if (roleId == 1) {
                // An npc already in the scene with this id is reused and only repositioned.
                npc = (EventNpc) instance.findEntity(roleId, 4);
                if (npc == null) {
                    npc = new EventNpc(1, 18);
                    npc.label = GameData.getInstance().roles[GameData.roleIndex].label;
                    npc.label2 = GameData.getInstance().roles[GameData.roleIndex].roleFile;
                    SpriteAnimation body = new SpriteAnimation();
                    // A bare name without a slash is looked up under /role/. A value with a slash
                    // is used as a full path.
                    if (npc.label2 != null && npc.label2.indexOf("/") < 0) {
                        body.loadData("/role/" + npc.label2, "pics", 18);
                    } else {
                        body.loadData(npc.label2, "pics", 18);
                    }
                    npc.setBody(body);
                }
                npc.setAction(walkFlag);
                if (expands != null && !CommonUtils.isNullOrEmpty(expands[index])) {
                    Tools.split2(expands[index], ",");
                    // stateCode keeps the animation index that was in use before the battle
                    // animation replaces it.
                    npc.actRestoreId = ((byte) npc.owner.getAnimIndex());
                    npc.owner.loadData("/battle/" + GameData.getInstance().roles[GameData.roleIndex].getBattleSprite(), "pics", 18);
                    // For role 1 the whole expand value is read as the walk flag, and the battle
                    // art comes from the current map.
                    npc.setAction(Tools.parseByte(expands[index]));
                    npc.visible2 = true;
                }
            } else {
                npc = (EventNpc) instance.findEntity(roleId, 4);
                if (npc == null) {
                    npc = new EventNpc(roleId, 18);
                }

                npc.setAction(walkFlag);
                if (expands != null && !CommonUtils.isNullOrEmpty(expands[index])) {
                    // Other roles read expand as name,flip,walkFlag, and fewer than three parts
                    // fails on the index. A flip value of 1 mirrors the battle animation.
                    String[] parts = Tools.split2(expands[index], ",");
                    npc.actRestoreId = ((byte) npc.owner.getAnimIndex());
                    String battleName = parts[0];
                    npc.owner.loadData("/battle/" + battleName, "pics", 18);
                    byte flip = Tools.parseByte(parts[1]);
                    npc.owner.setFlipX(flip == 1);
                    npc.setAction(Tools.parseByte(parts[2]));
                    npc.visible2 = true;
                }
            }

            npc.setPosition(x, y);
            npc.setVisible(visibleFlag == 1);
            vector.addElement(npc);
            ++index;
        }

        Sprite2[] sprites = ((Sprite2[]) null);
        if (vector.size() > 0) {
            sprites = new Sprite2[vector.size()];
            vector.copyInto(sprites);
        }
        return sprites;
    }

    /**
     * Returns false and does nothing when there is no autoFightHandler. Otherwise it starts the
     * script, creating the runner on first use, and calls setNpcVisible with false for 3, 5 and 1.
     */
    private boolean applyPlayerState() {
        boolean applied = true;
        if(this.autoFightHandler != null) {
            if(this.scriptRunner == null) {
                this.scriptRunner = new ScriptRunner();
            }

            this.scriptRunner.start(this.autoFightHandler);
            this.setNpcVisible(((byte) 3), false, false);
            this.setNpcVisible(((byte) 5), false, false);
            this.setNpcVisible(((byte) 1), false, false);
        }
        else {
            applied = false;
        }

        return applied;
    }

    private void applyPendingEvent() {
        // hasTask is cleared first, so the path search runs at most once per request. It runs
        // only when index 1 of the task target equals this city's id.
        if(this.hasTask) {
            this.hasTask = false;
            int[] target = this.bigMapInfo.getNextTarget();
            if(target != null && this.cityInfo.getId() == target[1]) {
                this.findPathByTask(this.bigMapInfo);
            }
        }
    }

    private boolean isIdle() {
        return this.isBusy() ? false : true;
    }

    /**
     * This does its work only while function 33 has no sub-functions. Otherwise it only takes
     * button 33 off the bottom bar when liveTipActive is set.
     */
    final void updateOnlineReward() {
        if (FunctionMenu.getInstance().getFunctionSubIds(33) == null) {
            // A missing reward code, or one not in the online list, leaves nothing to count down.
            // The reward is marked ready, done is cleared and button 33 is removed.
            if (GameData.getInstance().olAwardNum <= 0
                    || !Tools.containsByte(LiveAndChallengeData.getOnlineIds(), (GameData.getInstance()).olAwardNum)) {
                GameData.getInstance().rewardReady = true;
                GameData.getInstance().rewardDone = false;
                FunctionMenu.getInstance().setFunctionLocked(33, false);
                awardButtons = FunctionMenu.removeFunctionById(awardButtons, 33);
            } else {
                DebugLog.logCall(logTag, "setOnLineTime", (new StringBuilder("\u9886\u5956\u7f16\u53f7=")).append((int) GameData.getInstance().olAwardNum).toString());
                // Remaining milliseconds = award minutes × 60000 − elapsed server seconds × 1000.
                // For example, a 30-minute award with serverSeconds 600 gives 1,800,000 − 600,000
                // = 1,200,000 ms.
                long olTime = LiveAndChallengeData.getOnlineAward(GameData.getInstance().olAwardNum) * 60 * 1000
                        - GameData.getInstance().olAwardLen * 1000L;
                DebugLog.logCall(logTag, "setOnLineTime", (new StringBuilder("\u5012\u8ba1\u65f6=")).append(olTime).toString());
                if (olTime > 0L) {
                    GameData.getInstance().rewardReady = false;
                    // One timer is kept in GameData, and later calls restart it instead of
                    // registering a second one.
                    if (GameData.getInstance().onlineTimer == null) {
                        GameData.getInstance().onlineTimer = new CountdownTimer(
                                Objects.requireNonNull(TimerManager.getInstance()),
                                olTime, new BattleFlagUnlockListener(this));
                        TimerManager.getInstance().addTimer((GameData.getInstance()).onlineTimer);
                    } else {
                        GameData.getInstance().onlineTimer.restart(olTime);
                    }
                    GameData.getInstance().rewardDone = false;
                    FunctionMenu.getInstance().setFunctionLocked(33, false);
                } else if (instance != null) {
                    GameData.getInstance().rewardDone = true;
                    FunctionMenu.getInstance().setFunctionLocked(33, true);
                    awardButtons = FunctionMenu.ensureFunctionPresent(awardButtons, 33);
                }
            }
            // Whichever branch ran, cityReady is cleared and a current state of 33 falls back to
            // 0.
            cityReady = false;
            if (state == 33) {
                state = 0;
            }
        } else if (GameData.getInstance().liveTipActive) {
            awardButtons = FunctionMenu.removeFunctionById(awardButtons, 33);
        }
    }

    /**
     * True as soon as any task has state 2 and is done. False when there are no tasks.
     */
    private boolean hasActiveFight() {
        boolean found = false;
        TaskItem[] tasks = TaskData.manager.getTasks();
        if (tasks != null) {
            int i = 0;
            while (i < tasks.length) {
                if (tasks[i].getState() == 2
                        && tasks[i].done) {
                    return true;
                }
                ++i;
            }
        }
        return found;
    }

    /**
     * This runs only when no boss, faction map, function or teaching step is pending and an award
     * button is held. The held button's state picks the path. State 0 starts its teaching. States
     * 1 and 4 animate and insert its parent. States 2 and 5 teach at once under a parent with
     * direction 1 or 2, or open the side menu first. State 3 teaches ids 42 and 18 directly and
     * otherwise inserts the button itself.
     */
    private void checkTeachingStart() {
        IconButton button = null;
        if (!bossWaiting && !factionMapFlag && !bossActive && !functionPending
                && !teachPending && (getInstance()).awardHolder != null) {
            if (awardHolder.getState() == 0) {
                if (awardHolder.hasTeach) {
                    DebugLog.logCall(logTag, "checkStartTeachIng", "有教学，打开教学a");
                    TeachGuide.start(awardHolder.id);
                    awardHolder.animating = false;
                    (getInstance()).functionPending = true;
                } else {
                    // Without teaching the held button is dropped, so later calls do nothing.
                    awardHolder = null;
                }
            } else if ((awardHolder.getState() == 1)
                    || (awardHolder.getState() == 4)) {
                button = FunctionMenu.getInstance().findFunction(awardHolder.parentId);
                if (button != null) {
                    button.animating = true;
                }
            } else if ((awardHolder.getState() == 2)
                    || (awardHolder.getState() == 5)) {
                FunctionMenu functionMenu = FunctionMenu.getInstance();
                IconButton parent = functionMenu.findFunction(awardHolder.parentId);
                if (parent != null) {
                    // Parents on the left (direction 0) or right (direction 3) need the side menu
                    // expanded first. teachPending keeps this branch from repeating until that is
                    // done.
                    if ((parent.direction != 0) && (parent.direction != 3)) {
                        functionMenu.setFunctionSelected(awardHolder.id, true);
                        functionMenu.setFunctionSelected(awardHolder.parentId, true);
                        if (awardHolder.hasTeach) {
                            DebugLog.logCall(logTag, "checkStartTeachIng",
                                    "有教学，打开教学b");
                            TeachGuide.start(awardHolder.id);
                            awardHolder.animating = false;
                            (getInstance()).functionPending = true;
                        } else {
                            awardHolder = null;
                        }
                    } else {
                        resetPlayerState();
                        teachPending = true;
                        functionMenu.setModeExpanded();
                    }
                }
            } else if (awardHolder.getState() == 3) {
                if ((awardHolder.id == 42)
                        || (awardHolder.id == 18)) {
                    if (awardHolder.hasTeach) {
                        DebugLog.logCall(logTag, "checkStartTeachIng",
                                "有教学，打开教学i");
                        TeachGuide.start(awardHolder.id);
                        awardHolder.animating = false;
                        (getInstance()).functionPending = true;
                    } else {
                        awardHolder = null;
                    }
                } else {
                    button = awardHolder;
                }
            }
            if (button != null) {
                // Inserting a button resets the player state and sets teachPending, which blocks
                // this method from inserting it again.
                resetPlayerState();
                teachPending = true;
                if (button.direction == 0) {
                    awardsD = FunctionMenu.appendFunction(awardsD, button);
                    FunctionMenu.getInstance().leftNeedsUpdate = true;
                    FunctionMenu.getInstance().setModeExpanded();
                } else {
                    IconButton entry;
                    if (button.direction == 1) {
                        topButtons = FunctionMenu.appendFunction(topButtons, button);
                        tipsSliding = true;
                        tipsDelay = 0;
                        // Each top button that is not animating gets a gridIndex equal to the
                        // number of animating buttons to its right. For example, [A, B*, C*] with
                        // B and C animating gives A index 2. Animating buttons keep their old
                        // index, and the button just appended is included in the scan.
                        int i = 0;
                        while (i < (getInstance()).topButtons.length) {
                            if (!(getInstance()).topButtons[i].animating) {
                                (getInstance()).topButtons[i].gridIndex = 0;
                                // count the animating buttons after this one
                                int j = i + 1;
                                while (j < (getInstance()).topButtons.length) {
                                    if ((getInstance()).topButtons[j].animating) {
                                        entry = (getInstance()).topButtons[i];
                                        ++entry.gridIndex;
                                    }
                                    ++j;
                                }
                            }
                            ++i;
                        }
                    } else if (button.direction == 2) {
                        awardButtons = FunctionMenu.appendFunction(awardButtons, button);
                        slotAnimating = true;
                        slotDelay = 0;
                        // Bottom buttons count the other way, looking at animating buttons to
                        // their left. For example, [A*, B, C*] gives B index 1, while A and C keep
                        // their own index.
                        int i = 0;
                        while (i < (getInstance()).awardButtons.length) {
                            if (!(getInstance()).awardButtons[i].animating) {
                                (getInstance()).awardButtons[i].gridIndex = 0;
                                // count the animating buttons before this one
                                int j = 0;
                                while (j < i) {
                                    if ((getInstance()).awardButtons[j].animating) {
                                        entry = (getInstance()).awardButtons[i];
                                        ++entry.gridIndex;
                                    }
                                    ++j;
                                }
                            }
                            ++i;
                        }
                    } else if (button.direction == 3) {
                        awardsE = FunctionMenu.appendFunction(awardsE, button);
                        FunctionMenu.getInstance().rightNeedsUpdate = true;
                        FunctionMenu.getInstance().setModeExpanded();
                    }
                }
            }
        }
    }

    /**
     * Adds every other player to the sprite layer, hiding them while the scene is busy or
     * cfgFlagTwo is off. Nothing is added without a layer. The spawn timer is reset, so
     * moveOtherPlayers waits again before anyone walks.
     */
    private void addOtherPlayers() {
        DebugLog.logCall(logTag, "addOtherPlayer", (new StringBuilder("GameData.getInstance().otherPlayers=")).append(GameData.getInstance().otherPlayers).toString());
        if(GameData.getInstance().otherPlayers != null) {
            DebugLog.logCall(logTag, "addOtherPlayer", (new StringBuilder("GameData.getInstance().otherPlayers=")).append(GameData.getInstance().otherPlayers.length).append(",midSpriteLayer=").append(this.enemyManager).toString());
            int i = 0;
            while(true) {
                if(i >= GameData.getInstance().otherPlayers.length) {
                    break;
                }

                if(this.enemyManager != null) {
                    if(this.isBusy() || !CityScene.cfgFlagTwo) {
                        GameData.getInstance().otherPlayers[i].setVisible(false);
                    }

                    this.enemyManager.addSprite(GameData.getInstance().otherPlayers[i]);
                }

                ++i;
            }

            this.otherPlayersMoving = false;
            this.spawnStartTime = 0;
        }
    }

    private void moveOtherPlayers() {
        int i = 0;
        if(CityScene.cfgFlagTwo && GameData.getInstance().otherPlayers != null && !this.isBusy()) {
            if(!this.otherPlayersMoving) {
                if(this.spawnStartTime == 0) {
                    this.spawnStartTime = System.currentTimeMillis();
                }

                // Other players stand still for 2.5 s after being added. When the wait ends,
                // even-indexed players get a 10 to 20 s delay counted from now. Odd-indexed
                // players keep lastMoveTime 0 and so walk on the next call.
                if(System.currentTimeMillis() - this.spawnStartTime > 2500) {
                    this.otherPlayersMoving = true;
                    // every second player waits before its first move
                    for(; i < GameData.getInstance().otherPlayers.length; i++) {
                        if(i % 2 == 0) {
                            GameData.getInstance().otherPlayers[i].moveInterval = CommonUtils.randomInt(10000, 20000);
                            GameData.getInstance().otherPlayers[i].lastMoveTime = System.currentTimeMillis();
                        }
                    }
                    // Returning here makes the first moves happen on a later call, not in the call
                    // that ends the wait.
                    return;
                }
            }
            else {
                for(int j = 0; j < GameData.getInstance().otherPlayers.length; j++) {
                    // A lastMoveTime of 0 means the player has never moved and is due at once.
                    // Otherwise the player waits its own interval, which is redrawn before each
                    // move.
                    if(GameData.getInstance().otherPlayers[j].lastMoveTime == 0 || System.currentTimeMillis() - GameData.getInstance().otherPlayers[j].lastMoveTime > GameData.getInstance().otherPlayers[j].moveInterval) {
                        int direction = -1;
                        GameData.getInstance().otherPlayers[j].moveInterval = CommonUtils.randomInt(10000, 20000);
                        int targetX;
                        int targetY;
                        // Half the moves go to a random point inside cityRect, with the default
                        // rect x from 100 to 1600 and y from 300 to 440. Direction stays -1 for
                        // these moves.
                        if(CommonUtils.randomInt(0, 1) == 0) {
                            targetX = CommonUtils.randomInt(this.cityRect[0], this.cityRect[0] + this.cityRect[2]);
                            targetY = CommonUtils.randomInt(this.cityRect[1], this.cityRect[1] + this.cityRect[3]);
                        }
                        else {
                            // walk up to a random city npc
                            int npcIndex = CommonUtils.randomInt(0, this.npcIds.length - 1);
                            // npcIds must be non-null and non-empty here, or picking an npc
                            // throws.
                            PathMover npc = this.findEntity(this.npcIds[npcIndex], 3);
                            if(npc != null) {
                                short npcX = npc.posX;
                                short npcY = npc.posY;
                                short[] quads = npc.owner.getQuadsOffset(0, 1, 0, 0);
                                // Without quad data the npc is treated as 50 wide, so the stop
                                // point sits 25 px to its side.
                                if(quads == null) {
                                    quads = new short[4];
                                    quads[2] = 50;
                                    quads[3] = 50;
                                }

                                // The player stops on the side of the npc it is already on, 30 px
                                // below the npc's y. At or right of the npc it targets the right
                                // edge, otherwise the left edge. For example, an npc at (400, 350)
                                // with width 50 and a player at x 500 gives target (425, 380).
                                if(GameData.getInstance().otherPlayers[j].posX >= npc.posX) {
                                    targetX = npc.posX + quads[2] / 2;
                                    targetY = npc.posY + 30;
                                }
                                else {
                                    targetX = npc.posX - quads[2] / 2;
                                    targetY = npc.posY + 30;
                                }

                                // Direction is 0 when the stop point is at or right of the npc,
                                // otherwise 1.
                                direction = targetX >= npc.posX ? 0 : 1;
                            }
                            else {
                                // If no npc with that id is found, the player is sent to (0, 0).
                                targetY = 0;
                                targetX = 0;
                            }
                        }

                        // The target is stored in position as shorts, and moveTo reads it back
                        // from there.
                        GameData.getInstance().otherPlayers[j].target[0] = ((short)targetX);
                        GameData.getInstance().otherPlayers[j].target[1] = ((short)targetY);
                        GameData.getInstance().otherPlayers[j].planPath(GameData.getInstance().otherPlayers[j].target[0], GameData.getInstance().otherPlayers[j].target[1], direction);
                        GameData.getInstance().otherPlayers[j].lastMoveTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds otherPlayers from scratch out of the unlocked faction members with access. The
     * member whose id equals the map's mapId is skipped. Each player gets a random spot inside
     * cityRect. When the faction or its member list is missing, otherPlayers stays null.
     */
    private void loadFactionOtherPlayers() {
        GameData.getInstance().otherPlayers = null;
        if(GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex] != null) {
            Faction faction = GameData.getInstance().roles[GameData.roleIndex].faction;
            if(faction != null && faction.members != null) {
                int i = 0;
                while(i < faction.members.length) {
                    if(faction.members[i].online) {
                        int memberId = faction.members[i].id;
                        if(memberId != GameData.getInstance().roles[GameData.roleIndex].roleId && faction.members[i].flagged) {
                            String name = faction.members[i].name;
                            int rank = faction.members[i].rank;
                            int level = faction.members[i].level;
                            int maxPower = faction.members[i].total;
                            int bonus = faction.members[i].amount;
                            Partner2 partner = new Partner2(rank, 5, 22);
                            partner.serial = (memberId);
                            partner.label = (name);
                            partner.setLevel(level);
                            partner.maxPower = (maxPower);
                            partner.bonus = (bonus);
                            if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                                partner.factionName = (GameData.getInstance().roles[GameData.roleIndex].faction.name);
                            }

                            partner.nameTexture = (GlDrawer.createStrokedText(name, -11560193, -12183031, 2, 255, this.paint, 22));
                            partner.setPosition(CommonUtils.randomInt(this.cityRect[0], this.cityRect[0] + this.cityRect[2]), CommonUtils.randomInt(this.cityRect[1], this.cityRect[1] + this.cityRect[3]));
                            GameData.getInstance().otherPlayers = Partner2.appendPartner(GameData.getInstance().otherPlayers, partner);
                        }
                    }

                    ++i;
                }

                DebugLog.logCall(CityScene.logTag, "loadFactionOtherPlayer", (new StringBuilder("帮派地图其他玩家otherPlayers=")).append(GameData.getInstance().otherPlayers).toString());
                if(GameData.getInstance().otherPlayers != null) {
                    DebugLog.logCall(CityScene.logTag, "loadFactionOtherPlayer", (new StringBuilder("帮派地图其他玩家数=")).append(GameData.getInstance().otherPlayers.length).toString());
                }

                this.addOtherPlayers();
            }
        }
    }

    /**
     * Applies queued faction joins and leaves. Without a faction both queues are kept for a later
     * call.
     */
    private void loadPendingOtherPlayers() {
        if(GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex] != null) {
            Faction faction = GameData.getInstance().roles[GameData.roleIndex].faction;
            if(faction != null) {
                int i;
                if(this.pendingAddIds != null) {
                    for(i = 0; i < this.pendingAddIds.length; ++i) {
                        int memberId = this.pendingAddIds[i];
                        boolean found = false;
                        int j;
                        for(j = 0; true; ++j) {
                            if(GameData.getInstance().otherPlayers == null || j >= GameData.getInstance().otherPlayers.length) {
                                break;
                            }

                            if(memberId == GameData.getInstance().otherPlayers[j].serial) {
                                found = true;
                                break;
                            }
                        }

                        // Ids already on screen are skipped, and ids the faction does not know are
                        // dropped.
                        if(!found) {
                            FarmStatus member = faction.findMember(memberId);
                            if(member != null) {
                                String name = member.name;
                                int rank = member.rank;
                                int level = member.level;
                                int maxPower = member.total;
                                int bonus = member.amount;
                                Partner2 partner = new Partner2(rank, 5, 22);
                                partner.serial = (memberId);
                                partner.label = (name);
                                partner.setLevel(level);
                                partner.maxPower = (maxPower);
                                partner.bonus = (bonus);
                                if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                                    partner.factionName = (GameData.getInstance().roles[GameData.roleIndex].faction.name);
                                }

                                partner.nameTexture = (GlDrawer.createStrokedText(name, -11560193, -12183031, 2, 255, this.paint, 22));
                                partner.setPosition(CommonUtils.randomInt(this.cityRect[0], this.cityRect[0] + this.cityRect[2]), CommonUtils.randomInt(this.cityRect[1], this.cityRect[1] + this.cityRect[3]));
                                GameData.getInstance().otherPlayers = Partner2.appendPartner(GameData.getInstance().otherPlayers, partner);
                                if(this.enemyManager != null) {
                                    // Players added here are hidden only when cfgFlagTwo is off,
                                    // not when the scene is busy.
                                    if(!CityScene.cfgFlagTwo) {
                                        partner.setVisible(false);
                                    }

                                    this.enemyManager.addSprite(partner);
                                }
                            }
                        }
                    }

                    // The join queue is cleared after one pass, so each id is handled once.
                    this.pendingAddIds = null;
                }

                if(this.pendingRemoveIds != null) {
                    for(i = 0; i < this.pendingRemoveIds.length; ++i) {
                        int memberId = this.pendingRemoveIds[i];
                        int found = -1;
                        int j;
                        for(j = 0; true; ++j) {
                            if(GameData.getInstance().otherPlayers == null || j >= GameData.getInstance().otherPlayers.length) {
                                break;
                            }

                            if(memberId == GameData.getInstance().otherPlayers[j].serial) {
                                found = j;
                                break;
                            }
                        }

                        if(found >= 0) {
                            GameData.getInstance().otherPlayers[found].setVisible(false);
                            if(this.enemyManager != null) {
                                this.enemyManager.removeSprite(GameData.getInstance().otherPlayers[found]);
                            }

                            GameData.getInstance().otherPlayers = Partner2.removePartner(GameData.getInstance().otherPlayers, GameData.getInstance().otherPlayers[found]);
                        }
                    }

                    // The sprite layer is compacted once, after all removals.
                    if(this.enemyManager != null) {
                        this.enemyManager.compactSprites();
                    }

                    // The leave queue is also cleared after one pass.
                    this.pendingRemoveIds = null;
                }
            }
        }
    }

    final void playRewardAnimation() {
        isAnimating = true;
        // The effect animation is rewound so it plays from its first frame.
        if(this.awardAnim != null) {
            this.awardAnim.setFrame(0);
        }

        DebugLog.logCall(CityScene.logTag, "startPaint_Ani_successful", "开始画领俸禄和在线奖励成功后的动画");
        // Types other than 1, 2 and 3 start the animation without a log entry.
        if(this.rewardAnimType == 1) {
            ActLogger.logEvent(332, 1, "开始画领俸禄成功后的动画");
        }
        else if(this.rewardAnimType == 2) {
            ActLogger.logEvent(328, 1, "开始画领在线奖励成功后的动画");
        }
        else if(this.rewardAnimType == 3) {
            ActLogger.logEvent(352, 1, "开始画领特权返还金锭成功后的动画");
        }
    }

    /**
     * Each call advances the battle setup by one step: 0, 20, 40, 60, 80, then 100. At 100 it sets
     * autoState to 1 and stays there. An exception is printed and leaves loadStep where it was.
     */
    private void stepInitState() {
        try {
            if(this.loadStep == 0) {
                this.loadStep = 20;
            }
            else if(this.loadStep == 20) {
                // The skip button is built only once and then reused.
                if(this.actionButton == null) {
                    this.actionButton = new Button2(this.context);
                    this.actionButton.setText("跳过");
                    this.actionButton.setFocusBackground(this.btnClaimNormal);
                    this.actionButton.setNormalBackground(this.btnClaimPressed);
                    this.actionButton.setClickListener(new NextBattleButtonListener(this));
                }

                this.loadStep = 40;
            }
            else if(this.loadStep == 40) {
                JSONObject root = new JSONObject(this.initJson);
                // initJson is released as soon as it has been parsed.
                this.initJson = null;
                this.replayRandoms = CommonUtils.getIntArray(root, "random");
                JSONObject initData = root.getJSONObject("initdata");
                CharacterData[] selfBox = MapEvent.parseBoxes(initData.getJSONArray("selfbox"), 12);
                int[] selfPos = CommonUtils.getIntArray(initData, "selfpos");
                CharacterData[] enemyBox = ((CharacterData[]) null);
                JSONArray enemyArray = initData.getJSONArray("enemybox");
                if(enemyArray != null) {
                    enemyBox = new CharacterData[enemyArray.length()];
                    int i = 0;
                    while(i < enemyBox.length) {
                        JSONArray entry = enemyArray.optJSONArray(i);
                        // Each enemy entry holds its character id at index 1, and every enemy is
                        // set to level 12.
                        int characterId = entry.optInt(1);
                        enemyBox[i] = new CharacterData(characterId);
                        enemyBox[i].fromJsonArray(entry);
                        enemyBox[i].level = (12);
                        ++i;
                    }
                }

                int[] enemyPos = CommonUtils.getIntArray(initData, "enemypos");
                this.battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), selfBox, selfPos, enemyBox, enemyPos, false, new CopyMapReportEndListener(this));
                this.loadStep = 60;
            }
            else if(this.loadStep == 60) {
                this.loadStep = 80;
            }
            else if(this.loadStep == 80) {
                this.loadStep = 100;
            }
            else if(this.loadStep == 100) {
                this.autoState = 1;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private boolean clearTempData() {
        boolean cleared;
        // The three pending arrays are parallel and are cleared together. They are cleared only
        // when no entry of type 0 or 1 is left, and the result tells whether they were cleared.
        if(!Tools.containsByte(this.pendingOpStates, 0) && !Tools.containsByte(this.pendingOpStates, 1)) {
            this.pendingOpCodes = null;
            this.pendingOpStates = null;
            this.pendingOpData = null;
            cleared = true;
        }
        else {
            cleared = false;
        }

        return cleared;
    }

	/**
	 * Entries whose state is 1 are handled and then set to 2, so each one is applied only once;
	 * unknown op codes are also set to 2. An exception stops the pass for all later entries.
	 */
	private void handleServerPackets() {
		// 处理服务器返回的数据
		try {
			if (pendingOpCodes == null || pendingOpStates == null) {
				return;
			}
			for (int i = 0; i < pendingOpCodes.length; i++) {
				if (pendingOpStates[i] == 1) {
					switch (pendingOpCodes[i]) {
					case 324:
						// 加载城镇中的其他玩家信息列表
						loadCityOtherPlayers(new JSONArray(
								pendingOpData[i]));
						break;
					// The bag cache is cleared first so the applyReward calls below rebuild it
					// from this reply.
					case 501: {
						// 清空背包缓存
						GameData.getInstance().bagItems = null;
						JSONArray jsonArray = new JSONArray(
								pendingOpData[i]);
						// A two-element reply is read as [bag items, store items], applied with
						// target 1 and 2. Any other length is read as a flat list of bag items.
						if (jsonArray != null && jsonArray.length() == 2) {
							JSONArray bag = jsonArray.optJSONArray(0);
							DebugLog.logDebugCall(CityScene.logTag, "manageNetSign", "发送获取背包物品列表array数量为" + 
									(bag != null ? bag.length() : "0"));
							for (int j = 0; bag != null && j < bag.length(); j++) {
								applyReward((JSONObject) bag.get(j),
										1);
							}
							JSONArray store = jsonArray.optJSONArray(1);
							DebugLog.logDebugCall(CityScene.logTag, "manageNetSign", "发送获取仓库物品列表array数量为" + 
									(store != null ? store.length() : "0"));
							for (int j = 0; store != null && j < store.length(); j++) {
								applyReward((JSONObject) store.get(j),
										2);
							}
						} else {
							DebugLog.logDebugCall(CityScene.logTag, "manageNetSign", "发送获取物品列表array数量为" + 
									(jsonArray != null ? jsonArray.length() : "0"));
							for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
								applyReward(
										(JSONObject) jsonArray.get(j),
										1);
							}
						}
					}

						break;
					default:
						break;
					}
					pendingOpStates[i] = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload layout: short op code 803, then the user name as writeUTF (two-byte length plus
	 * modified UTF-8). A null name is sent as an empty string so the layout does not change.
	 */
	private void sendCopyMapBattle() {
		try {
			waitingResponse = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(
					baos);
			dos.writeShort(803);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			String str = "发送副本战斗";
			DebugLog.logCall(logTag, "sendCopyMapBattle", str);
			NetManager.send(803, baos.toByteArray(),
					new HttpResultListener(this), str, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as the battle request but with op code 804. currentCopy must be non-null:
	 * getName() is called outside the IOException handler.
	 */
	final void sendCopyMapLeave() {
		try {
			waitingResponse = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(
					baos);
			dos.writeShort(804);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			String str = "发送离开副本" + copyMap.getName();
			DebugLog.logCall(logTag, "sendCopyMapLeave", str);
			NetManager.send(804, baos.toByteArray(),
					new HttpResultListener(this), str, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * NpcDialog takes FunctionMenu.sceneId before it is set to 37, so it gets the id of the scene
	 * being left. Reordering these lines would give it 37.
	 */
	private void resetToMap(CityNpc npc) {
		NpcDialog.open(this.context, npc);
		releaseResources();
		cityReady = false;
		changed = false;
		this.copyReady = false;
		this.state = 0;
		FunctionMenu.getInstance().updateFunctions();
		NpcDialog.getInstance().setGravity(FunctionMenu.sceneId);
		App.getInstance().getGameView()
				.queueRunnable(NpcDialog.getInstance());
		FunctionMenu.sceneId = 37;
		TeachGuide.checkTrigger(2, 37, 0);
	}

	/**
	 * The animation is loaded on first use and reused on later calls.
	 */
	void startCompleteTaskAnim(TaskItem task, CityNpc npc) {
		if (this.completeTaskAnim == null) {
			this.completeTaskAnim = new SpriteAnimation();
			this.completeTaskAnim.loadData("/sys/menu_msgef02.av", "pics",
					10);
		}
		this.completedTask = task;
		DebugLog.logCall(logTag, "paint_Ani_completeTask", "开始画完成任务动画task_complete="
				+ this.completedTask);
		this.taskNpc = npc;
		this.completeTaskAnimPlaying = true;
		App.getInstance().playSound(GameData.completeSoundId,
				100, 1);
	}

	/**
	 * This replaces the whole other-player list. Each entry must be a JSON array, or jo is null
	 * and the loop throws.
	 */
	private void loadCityOtherPlayers(JSONArray jsonArray) {
		DebugLog.logCall(logTag, "loadCityOtherPlayer", "jsonArray="
				+ jsonArray);
		GameData.getInstance().otherPlayers = null;
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONArray jo = jsonArray.optJSONArray(i);
			int id = jo.optInt(0);
			String name = jo.optString(1);
			int kind = jo.optInt(2);
			int level = jo.optInt(3);
			int combat = jo.optInt(4);
			int iconLevel = jo.optInt(4);
			int iconRotation = jo.optInt(5);
			String title = jo.optString(6);
			Partner2 partner = new Partner2(kind, 5, 11);
			partner.roleId = id;
			partner.name = name;
			partner.online = true;
			partner.setLevel(level);
			MountData.attachMount(combat, false, partner, 11);

			partner.nameTexture = GlDrawer.createStrokedText(name, -11560193,
					-12183031, 2, 255, this.paint, 11);

			partner.nameText = title;
			if (title != null) {
				partner.nameLabel = GlDrawer.createStrokedText(title,
						-16450054, -12183031, 2, 255, this.paint,
						11);
			} else {
				partner.nameLabel = null;
			}
			if (iconLevel > 0) {
				partner.levelValue = iconLevel;
				// Levels below 10 get a leading zero: level 3 gives "/ui/menu_icon_v03.png", level
				// 12 gives "/ui/menu_icon_v12.png".
				String icon = "/ui/menu_icon_v0" + iconLevel + ".png";
				if (iconLevel > 9) {
					icon = "/ui/menu_icon_v" + iconLevel + ".png";
				}
				partner.levelIcon = ResourcePool.getTexture(icon, 11);
			} else {
				partner.levelValue = iconLevel;
				partner.levelIcon = null;
			}
			if (iconRotation > 0) {
				partner.rotationType = iconRotation;
				// Rotation 2 maps to t90 and 3 to t180. Any other positive value uses t30.
				String rotation = "/ui/menu_icon_t30.png";
				if (iconRotation == 2) {
					rotation = "/ui/menu_icon_t90.png";
				} else if (iconRotation == 3) {
					rotation = "/ui/menu_icon_t180.png";
				}
				partner.rotationIcon = ResourcePool.getTexture(rotation, 11);
			} else {
				partner.rotationType = iconRotation;
				partner.rotationIcon = null;
			}
			// cityRect is {x, y, width, height}. With the default {100, 300, 1500, 140}, x is
			// drawn between 100 and 1600 and y between 300 and 440.
			partner.setPosition(
					CommonUtils.randomInt(this.cityRect[0], this.cityRect[0]
							+ this.cityRect[2]),
					CommonUtils.randomInt(this.cityRect[1], this.cityRect[1]
							+ this.cityRect[3]));
			GameData.getInstance().otherPlayers = Partner2.appendPartner(
					GameData.getInstance().otherPlayers, partner);
		}
		DebugLog.logCall(logTag, "loadCityOtherPlayer", "城市其他玩家otherPlayers="
				+ GameData.getInstance().otherPlayers);
		if (GameData.getInstance().otherPlayers != null) {
			DebugLog.logCall(logTag, "loadCityOtherPlayer", "城市其他玩家数="
					+ GameData.getInstance().otherPlayers.length);
		}
		addOtherPlayers();
	}

	/**
	 * Returns null when no label has this text. Every label in buttons must be non-null.
	 */
	private TextLabel findMenuItem(String text) {
		for (int i = 0; (this.buttons != null) && (i < this.buttons.length); i++)
			if (this.buttons[i].getText().equals(text))
				return this.buttons[i];
		return null;
	}

	void startAcceptTaskAnim(TaskData task) {
		if (this.acceptTaskAnim == null) {
			this.acceptTaskAnim = new SpriteAnimation();
			this.acceptTaskAnim.loadData("/sys/menu_msgef01.av", "pics",
					10);
		}
		this.acceptedTask = task;
		DebugLog.logCall(logTag, "startPaint_Ani_acceptTask",
				"开始画接受任务动画task_accept=" + this.acceptedTask);
		this.acceptTaskAnimPlaying = true;
		App.getInstance().playSound(GameData.completeSoundId,
				100, 1);
		// recruitStage only moves forward. A task id at or below the stored stage changes nothing.
		if (this.acceptedTask.id <= GameData.getInstance().recruitPhase)
			return;
		GameData.getInstance().recruitPhase = this.acceptedTask.id;
		// No recruit notice is posted when the stage reaches 1.
		if (GameData.getInstance().recruitPhase == 1)
			return;
		NoticeCenter
				.getInstance()
				.addNotice(
						"招募新伙伴",
						"酒馆中出现<0xff9afc00>新伙伴</>，正在寻找声望显赫的英明之主，快去<0xff9afc00>酒馆</>招募中意的伙伴一起闯荡仙魔世界吧。",
						12, GameData.getServerTime());
	}

	/**
	 * Toggle labels carry their current value in the text, e.g. "显示内存false". A match needs the
	 * current value, and the label is rewritten after each toggle so the next click matches again.
	 * findMenuItem must find a label for every toggle text shown.
	 */
	void handleDebugOption(String option) {
		if (this.debugMenuItems == null){
			return;
		}
		if (option.equals("显示联网时间" + showNetTime)) {
			showNetTime = !showNetTime;
			findMenuItem(option).setText("显示联网时间" + showNetTime, this.paint);
		} else if (option.equals("显示服务器时间" + GLGameView.showServerTime)) {
			GLGameView.showServerTime = !GLGameView.showServerTime;
			findMenuItem(option).setText(
					"显示服务器时间" + GLGameView.showServerTime, this.paint);
		} else if (option.equals("显示内存" + GLGameView.showMemory)) {
			GLGameView.showMemory = !GLGameView.showMemory;
			findMenuItem(option).setText("显示内存" + GLGameView.showMemory,
					this.paint);
		} else if (option.equals("显示帧数" + GLGameView.showFps)) {
			GLGameView.showFps = !GLGameView.showFps;
			findMenuItem(option).setText("显示帧数" + GLGameView.showFps,
					this.paint);
		} else if (option.equals("重复城市事件" + this.repeatCityEvent)) {
			this.repeatCityEvent = !this.repeatCityEvent;
			findMenuItem(option).setText("重复城市事件" + this.repeatCityEvent,
					this.paint);
		} else if (option.equals("重复副本事件" + this.isPathing)) {
			this.isPathing = !this.isPathing;
			findMenuItem(option).setText("重复副本事件" + this.isPathing,
					paint);
		} else if (option.equals("打开战斗输出按钮" + this.autoBattleOn)) {
			this.autoBattleOn = !this.autoBattleOn;
			findMenuItem(option).setText("打开战斗输出按钮" + this.autoBattleOn,
					paint);
			if (this.battleOutputButton != null) {
				this.battleOutputButton.setVisible(this.autoBattleOn);
			}
			if (MapEvent.instance != null) {
				MapEvent.instance.setOutputVisible(this.autoBattleOn);
			}
		} else if (option.equals("显示碰撞框" + AppConfig.debugLog)) {
			AppConfig.debugLog = !AppConfig.debugLog;
			findMenuItem(option).setText(
					"显示碰撞框" + AppConfig.debugLog, paint);
		} else if (option.equals("顺序换城")) {
			// Steps through SceneData.sceneIds and wraps back to index 0 after the last one.
			if (this.cityIndex < SceneData.sceneIds.length - 1) {
				this.cityIndex++;
			} else {
				this.cityIndex = 0;
			}
			switchScene(SceneData.sceneIds[this.cityIndex], 2);
		} else if (option.equals("打印缓存")) {
			DebugLog.logCall(logTag, "openDebug", "-------------缓存AV-------------------");
			ResourcePool.logAnims();
			DebugLog.logCall(logTag, "openDebug", "-------------缓存图片-------------------");
			ResourcePool.logBitmaps();
			DebugLog.logCall(logTag, "openDebug", "-------------缓存贴图-------------------");
			ResourcePool.logTextures();
		} else if (option.equals("打印Socket监听列表")) {
			SocketConnection.getInstance().printListeners();
		} else if (option.equals("天气效果" + CityScene.cfgFlagOne)) {
			CityScene.cfgFlagOne = !CityScene.cfgFlagOne;
			findMenuItem(option).setText("天气效果" + CityScene.cfgFlagOne,
					paint);
		} else if (option.equals("战斗测试" + battleTestMode)) {
			battleTestMode = !battleTestMode;
			findMenuItem(option).setText("战斗测试" + battleTestMode, paint);
		} else if (option.equals("导出数据")) {
			HeroMenu.exportData();
		} else if (option.equals("显示半小时回5体力倒计时" + showStaminaCountdown)) {
			showStaminaCountdown = !showStaminaCountdown;
			findMenuItem(option).setText("显示半小时回5体力倒计时" + showStaminaCountdown, paint);
		} else if (option.equals("显示每天重置时间倒计时Debug")) {
			buttonGroup = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 5000L, new AnimationStopListener(this));
			TimerManager.getInstance().addTimer(buttonGroup);
		} else if (option.equals("显示触摸点" + showTouchPoint)) {
			showTouchPoint = !showTouchPoint;
			findMenuItem(option).setText("显示触摸点" + showTouchPoint, paint);
		}
	}

	/**
	 * Only sprites of kind 1 are checked, and each one is cast to PathMover. Returns the first one
	 * matching both serial and status, or null.
	 */
	private PathMover findPathMover(int serial, int status) {
		for (short i = 0; (this.enemyManager != null)
				&& (this.enemyManager.sprites != null)
				&& (i < this.enemyManager.sprites.length); i = (short) (i + 1)) {
			Sprite2 sprite = this.enemyManager.sprites[i];
			if ((sprite != null) && ((sprite.kind == 1))
					&& (((PathMover) sprite).getStatus() == status)
					&& (sprite.serial == serial))
				return (PathMover) sprite;
		}
		return null;
	}

	/**
	 * Layout: short 807, user name, int copy id, then the wave as one byte. writeByte keeps only
	 * the low 8 bits, so wave 256 is sent as 0.
	 */
	final void sendCopyMapReport(int copyId, int wave) {
		try {
			this.waitingResponse = true;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(
					baos);
			dos.writeShort(807);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			dos.writeInt(copyId);
			dos.writeByte(wave);
			String str = "发送获取副本战报，副本" + copyId + "，第" + wave
					+ "波怪";
			DebugLog.logCall(logTag, "sendGetCopyMapReport", str);
			NetManager.send(807, baos.toByteArray(),
					new HttpResultListener(this), str, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 绘制功能提示列表，提示在滑动时逐个移动到位
	private void drawFunctionTips(GL10 gl) {
		boolean allSettled = true;
		// The top row ends 125 px left of the view's right edge, one step per button, at y 35.
		// With an 800 px view, stepSize 5 and spacing 60: step is 65, and with 3 buttons the row
		// starts at 675 - 195 = 480.

		int baseY = GlDrawer.getViewWidth() - 125;
		if (this.topButtons == null) {
			return;
		}
		CityScene scene = getInstance();
		int count = scene.topButtons.length;
		int step = FunctionMenu.stepSize + this.tipSpacing;

		int topY = baseY - count * step;
		boolean drawInPlace;
		if (!this.tipsSliding) {
			drawInPlace = true;
		} else {
			// While sliding, tips stay in place for the first 9 frames. The counter is then held
			// at 10 so it cannot overflow the byte.
			this.tipsDelay++;
			if (this.tipsDelay < 10) {
				drawInPlace = true;
			} else {
				this.tipsDelay = 10;
				// 检查是否开始教学
				if (scene.awardHolder != null && scene.teachPending
						&& (scene.awardHolder.getState() == 2 || scene.awardHolder.getState() == 5)) {
					IconButton tip = FunctionMenu.getInstance().findFunction(scene.awardHolder.parentId);
					if (tip != null && tip.direction == 1) {
						FunctionMenu.getInstance().setFunctionSelected(scene.awardHolder.id, true);
						FunctionMenu.getInstance().setFunctionSelected(scene.awardHolder.parentId, true);
						if (scene.awardHolder.hasTeach) {
							DebugLog.logCall(logTag, "checkStartTeachIng", "有教学，打开教学f");
							TeachGuide.start(scene.awardHolder.id);
							scene.awardHolder.animating = false;
							scene.functionPending = true;
						} else {
							scene.awardHolder = null;
						}
						this.tipsSliding = false;
						scene.teachPending = false;
					}
				}
				drawInPlace = false;
			}
		}
		if (drawInPlace) {
			int shownCount = 0;
			for (int i = 0; i < scene.topButtons.length; i++) {
				if (!scene.topButtons[i].animating) {
					shownCount++;
				}
			}
			// Visible tips are packed at the bottom of the block. With 3 tips and 2 visible,
			// drawing starts one step below topY.
			int y = (count - shownCount) * step + topY;
			for (int i = 0; i < scene.topButtons.length; i++) {
				if (!scene.topButtons[i].animating) {
					scene.topButtons[i].draw(gl, y, 35);
					y += step;
				}
			}
			return;
		}
		IconButton[] tips = scene.topButtons;
		for (int i = 0; i < tips.length; i++) {
			int y = topY + i * step;
			if (!tips[i].animating) {
				if (tips[i].gridIndex > 0) {
					// A shifting tip is drawn shiftCount slots lower and rises 10 px per frame.
					// Each time it has risen a full step, one slot of the shift is used up.
					int shiftedY = (tips[i].gridIndex + i) * step + topY - tips[i].rowIndex;
					tips[i].rowIndex += 10;
					if (tips[i].rowIndex >= step) {
						// When a tip lands, the hidden tip in its target slot is revealed, but
						// only if the next tip is not shifting.
						if (i + 1 < tips.length && tips[i + 1].gridIndex <= 0
								&& tips[i].gridIndex + i < tips.length
								&& tips[tips[i].gridIndex + i].animating) {
							tips[tips[i].gridIndex + i].playingAnimation = true;
						}
						tips[i].gridIndex--;
						tips[i].rowIndex = 0;
						if (tips[i].gridIndex <= 0) {
							tips[i].gridIndex = 0;
						}
					}
					tips[i].draw(gl, shiftedY, 35);
				} else {
					tips[i].draw(gl, y, 35);
				}
			} else {
				// A hidden first tip is revealed only once every other tip is visible.
				if (i == 0) {
					boolean othersShown = true;
					for (int j = 1; j < tips.length; j++) {
						if (tips[j].animating) {
							othersShown = false;
							break;
						}
					}
					if (othersShown) {
						tips[i].playingAnimation = true;
					}
				}
				if (tips[i].playingAnimation) {
					tips[i].draw(gl, y, 35);
				}
			}
		}
		// The slide ends only when no tip is hidden and no tip has an effect running.
		for (int i = 0; i < tips.length; i++) {
			if (tips[i].animating) {
				allSettled = false;
				break;
			}
			if (tips[i].sparkle != null) {
				allSettled = false;
				break;
			}
		}
		if (allSettled) {
			this.tipsSliding = false;
		}
	}

	/** 绘制功能按钮预显效果 */
	private void drawAnimatedSlots(GL10 gl) {
		if (awardButtons != null) {
			int maxY = 110;
			int step = slotHeight + FunctionMenu.stepSize;
			int dstY = maxY;
			boolean isStatic = false;
			if (!slotAnimating) {
				isStatic = true;
			} else {
				// slotDelay holds the first 9 frames of a reveal on the static layout, then is
				// pinned at 10 so the byte never wraps.
				slotDelay++;
				if (slotDelay < 10) {
					isStatic = true;
				} else {
					slotDelay = 10;
					// The teaching handoff fires once, only for holder types 2 or 5 whose function
					// has direction 2, because teachPending is cleared afterwards.
					if (getInstance().awardHolder != null && getInstance().teachPending
							&& (getInstance().awardHolder.getState() == 2
									|| getInstance().awardHolder.getState() == 5)) {
						IconButton relationF = FunctionMenu.getInstance()
								.findFunction(getInstance().awardHolder.parentId);
						if (relationF != null && relationF.direction == 2) {
							FunctionMenu.getInstance().setFunctionSelected(getInstance().awardHolder.id, true);
							FunctionMenu.getInstance().setFunctionSelected(getInstance().awardHolder.parentId, true);
							// With a teaching step the holder is kept but disabled; without one it
							// is dropped.
							if (getInstance().awardHolder.hasTeach) {
								DebugLog.logCall(logTag, "checkStartTeachIng", "有教学，打开教学g");
								// 有教学，打开教学
								TeachGuide.start(getInstance().awardHolder.id);
								getInstance().awardHolder.animating = false;
								getInstance().functionPending = true;
							} else {
								getInstance().awardHolder = null;
							}
							dialogShown = false;
							getInstance().teachPending = false;
						}
					}
				}
			}
			// 静态绘制
			if (isStatic) {
				for (int index = 0; index < getInstance().awardButtons.length; index++) {
					if (getInstance().awardButtons[index].animating) {
						continue;
					}
					getInstance().awardButtons[index].draw(gl, 5, dstY);
					dstY += step;
				}
				return;
			}

			for (int count = 0; count < getInstance().awardButtons.length; count++) {
				int curY = maxY + count * step;
				if (!getInstance().awardButtons[count].animating) {
					if (getInstance().awardButtons[count].gridIndex > 0) {
						// An icon with gridIndex > 0 is drawn gridIndex slots above its own slot
						// plus rowIndex, and slides down 10 px per frame; when rowIndex reaches
						// step it drops one slot and restarts. With step 80 that is 8 frames per
						// slot.
						int yy = (count - getInstance().awardButtons[count].gridIndex) * step + maxY
								+ getInstance().awardButtons[count].rowIndex;
						getInstance().awardButtons[count].rowIndex = getInstance().awardButtons[count].rowIndex + 10;
						if (getInstance().awardButtons[count].rowIndex >= step) {
							// 移到位后让目标位置上等待的图标开始显示
							if (count - 1 < getInstance().awardButtons.length
									&& getInstance().awardButtons[count - 1].gridIndex <= 0
									&& count - getInstance().awardButtons[count].gridIndex < getInstance().awardButtons.length
									&& getInstance().awardButtons[count
											- getInstance().awardButtons[count].gridIndex].animating) {
								getInstance().awardButtons[count
										- getInstance().awardButtons[count].gridIndex].playingAnimation = true;
							}
							getInstance().awardButtons[count].gridIndex--;
							getInstance().awardButtons[count].rowIndex = 0;
							// Clamped at 0 so the icon stops sliding and is then drawn at its own
							// slot.
							if (getInstance().awardButtons[count].gridIndex <= 0)
								getInstance().awardButtons[count].gridIndex = 0;
						}
						getInstance().awardButtons[count].draw(gl, 5, yy);
					} else {
						getInstance().awardButtons[count].draw(gl, 5, curY);
					}
				} else {
					// The last button starts its own animation only after every earlier button has
					// stopped animating; other animating buttons stay hidden until
					// playingAnimation is set.
					if (count == getInstance().awardButtons.length - 1) {
						boolean flag = true;
						for (int tmp = 0; tmp < getInstance().awardButtons.length - 1; tmp++) {
							if (getInstance().awardButtons[tmp].animating) {
								flag = false;
								break;
							}
						}
						if (flag) {
							getInstance().awardButtons[count].playingAnimation = true;
						}
					}
					if (getInstance().awardButtons[count].playingAnimation) {
						getInstance().awardButtons[count].draw(gl, 5, curY);
					}
				}
			}

			// 所有图标都已到位且无特效时结束预显
			boolean finished = true;
			for (int i = 0; i < getInstance().awardButtons.length; i++) {
				if (getInstance().awardButtons[i].animating) {
					finished = false;
					break;
				}

				// A remaining sparkle also keeps the reveal running, so slotAnimating stays true
				// until it ends.
				if (getInstance().awardButtons[i].sparkle != null) {
					finished = false;
					break;
				}
			}
			if (finished) {
				slotAnimating = false;
			}
		}
	}

	/** 刷新并同步地图上的各精灵 */
	private void updateSprites(GL10 gl) {
		// Any exception is printed and swallowed, so the remaining sprites miss this frame but the
		// render loop keeps going.
		try {
			if (enemyManager != null) {

				if (bossActive) {
					if (!isBossReady()) {
						// Only while the boss is not ready: code -5 hands the sprite from
						// findPathMover(-1, 5) to WorldBossUI, code -6 hands the one from
						// findPathMover(-10000, 5) to BossBattlePage.
						if (battleOverCode == -5) {
							PathMover boss = findPathMover(-1, 5);
							if (WorldBossUI.getInstance() != null) {
								WorldBossUI.getInstance().onMonsterTouched(boss);
							}
						} else if (battleOverCode == -6) {
							PathMover target = findPathMover(-10000, 5);
							if (BossBattlePage.getInstance() != null) {
								BossBattlePage.getInstance().onTouchAttack(target);
							}
						}
					}
				} else {
					// Other players only move when no boss is active.
					moveOtherPlayers();
				}

				// enemyManager is re-checked on each pass, so the loop stops if it becomes null
				// partway through.
				for (int cnt = 0; enemyManager != null && enemyManager.sprites != null
						&& cnt < enemyManager.sprites.length; cnt++) {
					Sprite2 sprite = enemyManager.sprites[cnt];
					if (sprite == null)
						continue;

					// While busy, kind-1 sprites in status 3 or 5 are neither moved nor animated
					// this frame.
					if (isBusy() && sprite.kind == 1) {
						byte status = ((PathMover) enemyManager.sprites[cnt]).getStatus();
						if (status == 3 || status == 5 || status == 5) {
							continue;
						}
					}

					if (sprite.kind == 1 && sprite.owner != null) {
						if (sprite instanceof AutoPathSprite) {
							((AutoPathSprite) sprite).syncFrame();
						} else if (sprite instanceof EventNpc) {
							if (((EventNpc) sprite).appearing) {
								// Appear and vanish effects draw in map coordinates; the
								// translation must be undone right after, and continue skips the
								// frame sync below.
								gl.glTranslatef(-cameraX, -cameraY, 0);
								((EventNpc) sprite).drawAppear(gl);
								gl.glTranslatef(cameraX, cameraY, 0);
								continue;
							} else {
								if (((EventNpc) sprite).actRunning) {
									((EventNpc) sprite).updateAct();
								} else if (((EventNpc) sprite).walking) {
									((EventNpc) sprite).updateWalk();
								} else if (((EventNpc) sprite).moving2) {
									((EventNpc) sprite).updateMove();
								} else if (((EventNpc) sprite).pending) {
									((EventNpc) sprite).resumePending();
								} else if (((EventNpc) sprite).vanishing) {
									gl.glTranslatef(-cameraX, -cameraY, 0);
									((EventNpc) sprite).drawVanish(gl);
									gl.glTranslatef(cameraX, cameraY, 0);
									continue;
								}
							}

						} else {
							// updateMovement is only called while moving; a true result for the
							// controlled hero means the walk ended, so the pending action target
							// is acted on.
							if (((PathMover) sprite).moving && ((PathMover) sprite).updateMovement()
									&& (PathMover) sprite == GameData.getInstance().roles[GameData.roleIndex]) {
								if (actionTarget != null) {
									if (actionTarget instanceof CityNpc) {
										int num = ((CityNpc) actionTarget).getCampId();
										DebugLog.logCall(logTag, "doSpriteAction",
												"num=" + num + ",GameData.fubenNpcNumber=" + GameData.fubenNpcNumber
														+ ",GameData.fuben2NpcNumber=" + GameData.fuben2NpcNumber);
										if (num == GameData.fubenNpcNumber) {
											openGeneralCopyMap(cityInfo.getId(), 0);
										} else if (num == GameData.fuben2NpcNumber) {
											// null means no level gate, so the boss scene opens;
											// otherwise a first row of {1, level} shows the
											// required level.
											int[][] funtion = FunctionMenu.getInstance().getFunctionSubIds(18);
											if (funtion == null) {
												enterBossScene(cityInfo.getId(), 0);
											} else {
												if (funtion.length > 0 && funtion[0].length >= 2
														&& funtion[0][0] == 1) {
													DialogUtil.showMessage("提示", "精英副本" + funtion[0][1] + "级开启", null);
												} else {
													DialogUtil.showMessage("提示", "精英副本暂未开启", null);
												}
											}
										} else {
											String s = ((CityNpc) actionTarget).getDialogText();
											if (s != null && !s.equals("")) {
												DebugLog.logCall(logTag, "doSpriteAction", "openDialog");
												resetToMap((CityNpc) actionTarget);
											}
										}
									} else if (actionTarget instanceof Partner2) {

									}
									// Cleared after one use so the next finished walk does not
									// repeat the action.
									actionTarget = null;
								}
								autoWalk = false;
								GameData.getInstance().roles[GameData.roleIndex].refreshFrames();
							}
						}

						boolean shouldSync = true;

						// For a partner whose owner is in state 2 or 3, the name up to the first
						// dot plus "rd0" is looked up, e.g. "walk.av" gives "walkrd0"; if the
						// owner has that action it advances every frame instead of every third.
						if (sprite instanceof Partner2) {
							if (sprite.owner.getAnimIndex() == 2 || sprite.owner.getAnimIndex() == 3) {
								String dialogStandAnim = ((Partner2) sprite).walkAni.getName();
								String dialogStandAnim2 = "";

								if (!CommonUtils.isNullOrEmpty(dialogStandAnim)) {
									Pattern patter = Pattern.compile("[.]");
									String[] strArr = patter.split(dialogStandAnim);
									if (strArr != null) {
										dialogStandAnim2 = strArr[0] + "rd0";
									}
								}
								if (sprite.owner.data.fileName.indexOf(dialogStandAnim2) >= 0) {
									sprite.owner.advance(true);
									shouldSync = false;
								}
							}
						}

						// Regular sprites advance one animation frame every third render frame.
						if (shouldSync && frameCounter % 3 == 0) {
							sprite.owner.advance(true);// 每3帧推进一次序列帧
						}
					}
				}
				// Map marks update at the same one-in-three cadence.
				if (frameCounter % 3 == 0) {
					buildingLayer1.update();
					enemyManager.update();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the counter value before it is incremented; needs instance to be set.
	 */
	public static int nextFrame() {
		return instance.frameRate++;
	}

	/**
	 * Nothing is added when either the sprite batch or enemyManager is null.
	 */
	private void addSpritesFrom(int spriteBatchType) {
		Sprite2[] sprites = copyMap.getEventSprites(spriteBatchType);
		for (short cnt = 0; enemyManager != null && sprites != null && cnt < sprites.length; cnt++) {
			enemyManager.addSprite(sprites[cnt]);
		}
	}

	private void drawDebugInfo(GL10 gl) {
		try {
			if (AppConfig.debugLog) {
				String title = "";
				// A copy title takes precedence over the city title while bossWaiting.
				if (bossWaiting && copyMap != null) {
					title = "副本" + copyMap.getId() + copyMap.getName();
				} else if (cityInfo != null) {
					title = "城市" + cityInfo.getId() + cityInfo.getTitle();
				}
				GlDrawer.getInstance(gl).drawText5(gl, title, GlDrawer.getViewWidth() / 2,
						GlDrawer.getViewHeight() / 2, 17, paint);
				GlDrawer.getInstance(gl).drawRect(gl, debugRectLeft, debugRectTop, debugRectRight - debugRectLeft,
						debugRectBottom - debugRectTop, 0xFFFF0000, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTargetCopyNum(int targetCopyNum) {
		DebugLog.logCall(logTag, "setObjCopyMapNum", "设置进入的目标副本为" + targetCopyNum);
		this.targetCopyNum = targetCopyNum;
	}

	private void drawMapLayers(GL10 gl) {
		try {
			if (AppConfig.debugLog) {

				// Drawn in order so buildings cover the background and sprites cover both.
				if (background != null) {
					background.drawObjects(gl);
				}

				if (buildingLayer1 != null) {
					buildingLayer1.draw(gl);
				}

				if (enemyManager != null) {
					enemyManager.draw(gl);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * runStatus 0 ends a fade-in and rebuilds the map for refreshType; any other value ends a
	 * fade-out, where only types 3 and 4 act.
	 */
	private void onAnimationEnd(int runStatus) {
		DebugLog.logCall(logTag, "endAnimation", "淡入淡出阶段=" + runStatus + ",refurbishType=" + refreshType);
		if (runStatus == 0) {// 渐显效果结束
			recoverMap();

			if (refreshType == 1) {
				setNpcVisible((byte) 1, true, false);
				setNpcVisible((byte) 5, true, false);
				setNpcVisible((byte) 4, false, true);
				ResourcePool.clearGroup(12);
				// Types 1, 3 and 4 all place the hero, stop it, set action 1, rebuild its frames
				// and recentre the camera on it, then reset the movement flags.
				GameData.getInstance().roles[GameData.roleIndex].setPosition(copyMap.extraA[0], copyMap.extraA[1]);
				GameData.getInstance().roles[GameData.roleIndex].moving = false;
				GameData.getInstance().roles[GameData.roleIndex].setAction(1);
				GameData.getInstance().roles[GameData.roleIndex].refreshFrames();
				updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
						GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());

				instance.flagAM = false;
				instance.autoMove2 = true;
				instance.bigMapMode = false;
				hasExpandTime = false;
			} else if (refreshType == 2) {
				setNpcVisible((byte) 4, false, true);
				setNpcVisible((byte) 1, false, false);
				addSpritesFrom(2);

				// The camera only moves if that event NPC exists.
				EventNpc target = (EventNpc) findEntity(1, 4);
				if (target != null) {
					updateCamera(target.posX, target.posY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
				}

				executeEndEvent();
			} else if (refreshType == 3) {
				setNpcVisible((byte) 4, false, true);
				setNpcVisible((byte) 1, true, false);
				ResourcePool.clearGroup(12);
				ResourcePool.clearTextureGroup(18);
				// Type 3 places the hero 180 px left of extraB.
				GameData.getInstance().roles[GameData.roleIndex].setPosition(copyMap.extraB[0] - 180,
						copyMap.extraB[1]);
				GameData.getInstance().roles[GameData.roleIndex].moving = false;
				GameData.getInstance().roles[GameData.roleIndex].setAction(1);
				GameData.getInstance().roles[GameData.roleIndex].refreshFrames();
				updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
						GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());
				instance.flagAM = false;
				instance.autoMove2 = true;
				instance.bigMapMode = false;
				hasExpandTime = false;
				bossFound = false;
			} else if (refreshType == 4) {
				// Status-4 sprites are logged before and after the visibility changes to compare
				// them.
				for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
					Sprite2 sprite = enemyManager.sprites[i];
					if (sprite != null && sprite.kind == 1) {
						PathMover hero = (PathMover) sprite;
						if (hero.getStatus() == 4) {
							DebugLog.logCall(logTag, "endAnimation", "前" + i + "=编号" + hero.getCampId());
						}
					}
				}
				setNpcVisible((byte) 4, false, true);
				setNpcVisible((byte) 3, true, false);
				setNpcVisible((byte) 5, true, false);
				setNpcVisible((byte) 1, true, false);
				ResourcePool.clearGroup(11);
				ResourcePool.clearTextureGroup(18);
				for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
					Sprite2 sprite = enemyManager.sprites[i];
					if (sprite != null && sprite.kind == 1) {
						PathMover hero = (PathMover) sprite;
						if (hero.getStatus() == 4) {
							DebugLog.logCall(logTag, "endAnimation", "后" + i + "=编号" + hero.getCampId());
						}
					}
				}

				GameData.getInstance().roles[GameData.roleIndex].setPosition(cityInfo.getExits()[0],
						cityInfo.getExits()[1]);
				GameData.getInstance().roles[GameData.roleIndex].moving = false;
				GameData.getInstance().roles[GameData.roleIndex].setAction(1);
				GameData.getInstance().roles[GameData.roleIndex].refreshFrames();
				updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
						GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());
				instance.flagAM = false;
				instance.autoMove2 = true;
				instance.bigMapMode = false;
				hasExpandTime = false;

			}
		} else {
			if (refreshType == 3) {
				loadBoxAnimation();
				bossMode = true;
			} else if (refreshType == 4) {
				// With an announcement pending it is shown first; otherwise the pending event is
				// applied and the scene paused.
				if (announcementView != null) {
					announcementShown = true;
				} else {
					applyPendingEvent();
					pauseScene();
				}
			}
		}
	}

	/**
	 * Effects advance every second frame; on the last frame buffer holds the plays left, so a
	 * value of 3 plays three times before the effect is removed and the script step reported.
	 */
	private void drawEffects(GL10 gl) {
		boolean show = false;
		for (byte cnt = 0; effectAnims != null && cnt < effectAnims.length; cnt++) {
			if (effectAnims[cnt] != null) {
				show = true;
				effectAnims[cnt].draw(gl);
				if (frameCounter % 2 == 0) {
					if (effectAnims[cnt].getFrame() < effectAnims[cnt].getCurrentFrameCount() - 1)
						effectAnims[cnt].advance(false);
					else {
						// 播放次数用完后移除特效
						if (buffer[cnt] <= 1) {
							effectAnims[cnt].setVisible(false);
							effectAnims[cnt] = null;
							scriptRunner.onStepDone(2, 3);
						} else {
							buffer[cnt]--;
							effectAnims[cnt].setFrame(0);
						}
					}
				}
			}
		}
		// Once every slot is empty both arrays are dropped together.
		if (effectAnims != null && !show) {
			buffer = null;
			effectAnims = null;
		}
	}

	private void openBattleOverUI(int result) {
		if (actionWidget != null) {
			actionWidget.setVisible(false);
			battleHud.setFinished(true);
		}
		DebugLog.logCall(logTag, "openBattleOverUI", "打开战斗后界面" + result);
		ResultPanel.show(context, GameData.getInstance().getBattleRoles(GameData.getInstance().roles), copyMap, result);
		// Live progress counts only a result of 3 at difficulty 1.
		if (copyMap.getDifficulty() == 1) {
			if (result == 3) {
				LiveAndChallengeData.addLiveProgress(23, 1, 1, true);
			}
		}
		ResultPanel.getInstance().setGravity(FunctionMenu.sceneId);
		App.getInstance().getGameView().queueRunnable(ResultPanel.getInstance());
		// The old FunctionMenu.sceneId must be handed to the result panel before it is overwritten
		// with 34.
		FunctionMenu.sceneId = 34;
		DebugLog.logCall(logTag, "openBattleOverUI", "打开战斗后界面完成" + result);
	}

	// 幻灯片电影绘制处理
	private void drawSlowlyCurtain(GL10 gl) {
		if (curtainShown) {
			if (curtainTexture == null) {
				curtainTexture = ResourcePool.getTexture("/sys/slowly.png", 18);
			}
			if (curtainTexture != null) {
				// One extra tile covers the remainder, e.g. width 800 with a 128 px texture gives
				// 7 tiles, 896 px.
				int count = (GlDrawer.getViewWidth() / curtainTexture.getWidth()) + 1;
				for (int cnt = 0; cnt < count; cnt++) {
					curtainTexture.draw(gl, curtainTexture.getWidth() * cnt, curtainOffset + curtainTexture.getHeight() / 2,
							20);
					curtainTexture.drawPart(gl, 0, 0, curtainTexture.getWidth(), curtainTexture.getHeight(),
							3, cnt * curtainTexture.getWidth(),
							GlDrawer.getViewHeight() - curtainOffset - curtainTexture.getHeight() / 2,
							20, 255, 1.0, 1.0);
				}

				// Black bars fill the space outside the two textured edges.
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(),
						curtainOffset - curtainTexture.getHeight() / 2, 0xff000000, false);
				GlDrawer.getInstance(gl).drawRect(gl, 0, GlDrawer.getViewHeight() - curtainOffset
						+ curtainTexture.getHeight() / 2, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 0xff000000,
						false);
			} else {
				// Without the texture plain black bars of height curtainOffset are used.
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), curtainOffset, 0xff000000, false);
				GlDrawer.getInstance(gl).drawRect(gl, 0, GlDrawer.getViewHeight() - curtainOffset, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight(), 0xff000000, false);
			}

			if (fadeIn) {// 渐入
				// The offset grows by curtainSpeed and may overshoot: height 100 at speed 30 stops
				// at 120.
				if (curtainOffset < curtainHeight) {
					curtainOffset += curtainSpeed;
				} else {
					fadeIn = false;
					scriptRunner.onStepDone(0, 4);
				}
			} else if (fadeOut) {// 渐出
				// Fading out can leave the offset below 0; the curtain is hidden and the script
				// step reported once it is not positive.
				if (curtainOffset > 0) {
					curtainOffset -= curtainSpeed;
				} else {
					fadeOut = false;
					curtainShown = false;
					scriptRunner.onStepDone(0, 4);
				}
			}
		}
	}

	// 绘制副本提示头
	private void drawTaskHead(GL10 gl) {
		int txtX = GlDrawer.getViewWidth() + 15;
		int txtY = 8;
		int menuX = GlDrawer.getViewWidth() - 8;
		if (exitButton != null) {
			txtX = GlDrawer.getViewWidth() - exitButton.getWidth2() + 15;

			exitButton.setPosition(txtX, -15);

			txtX = GlDrawer.getViewWidth() - exitButton.getWidth2() + 15;
			if (cityView != null && cityView.isShown()) {

				cityView.setPosition(exitButton.getX()
						+ (exitButton.getWidth2() - cityView.getWidth2()) / 2, exitButton.getY()
						+ (exitButton.getHeight2() - cityView.getHeight2()) / 2);

				cityView.draw(gl);
				exitButton.draw(gl);

				// The text texture is built once and cached, so a new taskHeadName has no effect
				// until taskHeadTexture is cleared.
				if (taskHeadTexture == null && !CommonUtils.isNullOrEmpty(taskHeadName)) {
					DebugLog.logCall(logTag, "drawTaskHead", "texture_taskHeadName 1111");
					taskHeadTexture = GlDrawer.createStrokedText(taskHeadName, -983296, -12183031, 2, 255, paint,
							11);
				}

				int dstY = cityView.getY() + cityView.getHeight2() - 3;
				taskHeadTexture.draw(gl, cityView.getX() + cityView.getWidth2() / 2, dstY, 33);
				// The level requirement is shown only while the task's level is not reached.
				if (currentTask != null && !currentTask.isLevelMet()) {
					int h = cityView.getY() + cityView.getHeight2() - 3 - taskHeadTexture.getHeight() - 2;

					paint.setColor(0xffff0000);

					GlDrawer.getInstance(gl)
							.drawText5(gl, "需" + currentTask.limit + "级", cityView.getX() + cityView.getWidth2()
									/ 2, h, 33, paint);
				}
			} else if (badgeTexture1 != null && badgeTexture2 != null) {
				int x = GlDrawer.getViewWidth() - 5 - badgeTexture1.getWidth();
				badgeTexture1.draw(gl, x, 5, 20);
				badgeTexture2.draw(gl, x + badgeTexture1.getWidth() / 2, 5 + badgeTexture1.getWidth() / 2, 3);
			}
			txtY = exitButton.getY() + exitButton.getHeight2() - 15;
		}

		if (FunctionMenu.getInstance() == null) {
			return;
		}

		// 绘制开启功能引导键
		IconButton function = FunctionMenu.getInstance().findFunction(8);
		if (function != null) {
			// Function 62 is drawn below function 8 and only when function 8 exists.
			function.draw(gl, menuX - function.getWidth(), txtY);

			IconButton function2 = FunctionMenu.getInstance().findFunction(62);
			if (function2 != null) {
				function2.draw(gl, menuX - function2.getWidth() + 3,
						txtY + FunctionMenu.stepSize + function2.getHeight());
			}
		}
	}

	// 渐显动画绘制流程调控
	private boolean stepFadeIn(int deltaT) {
		// Returns true only on the step that reaches full opacity, e.g. alpha 240 plus 20 clamps
		// to 255.
		if (alphaIncreasing) {
			alpha += deltaT;
			if (alpha >= 255) {
				alpha = 255;
				stopFadeIn();
				return true;
			}
		}
		return false;
	}

	/** 副本中绘制离开副本按钮和前进提示 */
	private void drawLeaveCopyHint(GL10 gl) {

		// Shown only while waiting in a copy, not closing it, and with no script running.
		if (bossWaiting && !copyClosing && (scriptRunner == null || !scriptRunner.running)) {

			// The back button appears only at difficulty 2.
			if (copyMap != null && copyMap.getDifficulty() == 2) {
				if (copyBackButton != null) {
					copyBackButton.setPosition(16, 16);
					copyBackButton.draw(gl);
				}

			}
			// 离开副本
			if (copyCloseButton != null) {

				// exitButton is used unchecked here, so it must exist whenever copyCloseButton
				// does.
				exitButton.setPosition(GlDrawer.getViewWidth() - exitButton.getWidth2() + 15, -15);

				copyCloseButton.setPosition(exitButton.getX()
						+ (exitButton.getWidth2() - copyCloseButton.getWidth2()) / 2, exitButton.getY()
						+ (exitButton.getHeight2() - copyCloseButton.getHeight2()) / 2);

				copyCloseButton.draw(gl);

				exitButton.draw(gl);

				GlDrawer.getInstance(gl).drawText4(gl, "离开副本",
						copyCloseButton.getX() + copyCloseButton.getWidth2() / 2,
						copyCloseButton.getY() + copyCloseButton.getHeight2() - 3, -983296, -12183031,
						33, paint);

			}

			// The forward hint shows while fewer battles are done than there are enemies; it is
			// loaded once and kept.
			if (copyMap != null && copyMap.getBattleState() < copyMap.getEnemyCount()) {
				if (stageGoAnim == null) {
					stageGoAnim = new SpriteAnimation();
					stageGoAnim.loadData(
							"/sys/stage_go.av", "pics", 10);
				}
				if (stageGoAnim != null) {
					stageGoAnim.setPosition(GlDrawer.getViewWidth() - 150, GlDrawer.getViewHeight() / 2);
					stageGoAnim.draw(gl);
					if (frameCounter % 2 == 0) {
						stageGoAnim.advance(true);
					}
				}
			}

			drawBattleReport(gl);

		}
	}

	// 渐隐效果渲染
	private boolean stepFadeOut(int deltaT) {
		boolean done = false;
		// Mirrors stepFadeIn: alpha is clamped to 0 and true is returned on that step.
		if (alphaDecreasing) {
			alpha -= deltaT;
			if (alpha <= 0) {
				alpha = 0;
				stopFadeOut();
				done = true;
			}
		}
		return done;
	}

   /**
    * Each branch sets a loading note, opens that screen and passes it sceneParam. It then sets
    * state to the scene id and clears busyFlag. Any other id does nothing and leaves state and
    * busyFlag as they were.
    */
   private void loadSceneRes(int sceneId) {
      this.sceneParam = this.pendingMode;
      if(sceneId == 19) {
         App.getInstance().getLoadView().setLoadNote("加载竞技场资源");
         MapEvent.getInstance(this.context);
         MapEvent.getActiveInstance().setGravity(this.sceneParam);
         MapEvent.getActiveInstance().loadData();
         this.state = 19;
         this.busyFlag = false;
      } else if(sceneId == 22) {
         App.getInstance().getLoadView().setLoadNote("加载极速竞猜资源");
         GameContext.enter(this.context);
         GameContext.getInstance().setGravity(this.sceneParam);
         this.state = 22;
         this.busyFlag = false;
         // The guide check runs only after state is switched, so it sees the new scene.
         TeachGuide.checkTrigger(2, 22, 0);
      } else if(sceneId == 25) {
         App.getInstance().getLoadView().setLoadNote("加载护花资源");
         GuardFlowerView.open(this.context);
         GuardFlowerView.getInstance().setGravity(this.sceneParam);
         GuardFlowerView.getInstance().onEnter();
         this.state = sceneId;
         this.busyFlag = false;
         TeachGuide.checkTrigger(2, 25, 0);
      } else if(sceneId == 13) {
         App.getInstance().getLoadView().setLoadNote("加载炼魄资源");
         SoulRefineScreen.openScreen(this.context);
         SoulRefineScreen.getInstance().setGravity(this.sceneParam);
         this.state = sceneId;
         this.busyFlag = false;
      }

   }

   /**
    * Plays a one-shot script animation, stepping a frame on every second frame. On its last frame
    * it spawns the pending boss and tells the script runner that step (0, 4) is done.
    */
   private void playAnimation(GL10 gl) {
      if(this.animation != null) {
         this.animation.draw(gl);
         if(frameCounter % 2 == 0) {
            if(this.animation.getFrame() < this.animation.getCurrentFrameCount() - 1) {
               this.animation.advance(false);
            } else {
               this.animation = null;
               // Only a full five-value entry spawns a sprite. Clearing it afterwards makes the
               // spawn happen once per animation.
               if(this.bossPos != null && this.bossPos.length == 5) {
                  this.scriptRunner.loadSpriteByOrder(this.bossPos[0], this.bossPos[1], this.bossPos[2], this.bossPos[3], this.bossPos[4]);
                  this.bossPos = null;
               }

               this.scriptRunner.onStepDone(0, 4);
            }
         }
      }

   }

   /**
    * Packet layout: short 323, session as writeUTF (2-byte length, then modified UTF-8, empty when
    * there is no session), then one byte of cityId. writeByte keeps only the low 8 bits, so ids
    * must fit in a byte.
    */
   private void sendChangeCity(int cityId) {
      try {
         // The entry for 323 is put before the request is built, so it exists before any reply can
         // arrive.
         this.putEntry(323, 0, null);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(323);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeByte(cityId);
         String note = "发送换城" + cityId;
         DebugLog.logCall(logTag, "sendChangeCity", note);
         NetManager.send(323, stream.toByteArray(), new HttpResultListener(this), note, false, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Full-screen black card showing copyMapName. It closes itself after messageDuration ms counted
    * from lastTick.
    */
   private void drawMessageBox(GL10 gl) {
      if(this.messageShowing && this.copyMapName != null) {
         this.paint.setColor(Color.BLACK);
         GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), Color.BLACK, true);
         this.paint.setColor(Color.WHITE);
         // A "|" splits the name into separate lines, each wrapped to the view width minus 40 px.
         String[] lines = Tools.wrapTextSegments(this.paint, this.copyMapName, "|", GlDrawer.getViewWidth() - 40);
         if(lines != null) {
            // Centres the block vertically. For example, a 480 px view with 3 lines of 20 px gives
            // top = 240 - 30 = 210.
            int top = GlDrawer.getViewHeight() / 2 - lines.length * Tools.getFontHeight(this.paint) / 2;

            for(byte line = 0; line < lines.length; ++line) {
               GlDrawer.getInstance(gl).drawText5(gl, lines[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, 17, this.paint);
            }
         }

         if(System.currentTimeMillis() - this.lastTick >= this.messageDuration) {
            this.messageShowing = false;
            this.lastTick = 0L;
            // The duration is zeroed here, so whoever shows the next message must set it again.
            // Otherwise the box closes on its first frame.
            this.messageDuration = 0L;
            this.copyMapName = null;
            // Reports script step (2, 3) only after the fields are cleared, so the runner can
            // start a new message straight away.
            this.scriptRunner.onStepDone(2, 3);
         }
      }

   }

   /**
    * Packet layout: short 808, session string, int copyId. The flag is raised before sending so
    * callers can see a request is pending.
    */
   private void sendGetCopyMapBattleLog(int copyId) {
      try {
         this.waitingResponse = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(808);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         out.writeInt(copyId);
         DebugLog.logCall(logTag, "sendGetCopyMapBattleLog", "发送获取副本日志");
         NetManager.send(808, stream.toByteArray(), new HttpResultListener(this), "发送获取副本日志", true, false, 0L);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Two-phase box animation. Anim 0 plays and then switches to anim 1. At the end of anim 1 the
    * battle-over UI opens.
    */
   private void drawCopyAnim(GL10 gl) {
      if(this.bossMode && this.boxAnimation != null) {
         this.boxAnimation.setPosition(this.copyMap.extraB[0], this.copyMap.extraB[1]);
         this.boxAnimation.draw(gl);
         if(frameCounter % 2 == 0) {
            this.boxAnimation.advance(true);
         }

         // This end check runs every frame, not only on frames where the animation advances.
         if(this.boxAnimation.getFrame() >= this.boxAnimation.getCurrentFrameCount() - 1) {
            if(this.boxAnimation.getAnimIndex() == 0) {
               this.boxAnimation.setAnim(1);
               this.boxAnimation.setFrame(0);
            } else if(!this.copyAnimDone) {
               this.bossMode = false;
               this.boxAnimation.setAnim(0);
               this.boxAnimation.setFrame(0);
               this.copyAnimDone = true;
               // Resource group 12 is released before the UI opens.
               ResourcePool.clearGroup(12);
               this.openBattleOverUI(3);
            }
         }
      }

   }

   private void drawMenuBg(GL10 gl) {
      // The copy title shows only while the boss is waiting, the scene is not busy and the copy is
      // not closing.
      if(this.bossWaiting && this.copyMap != null && !this.isBusy() && !this.copyClosing) {
         // The texture is only fetched on this frame. Drawing starts on the next frame.
         if(this.copyTitleBg == null) {
            this.copyTitleBg = ResourcePool.getTexture("/sys/menu_bg85.png", 10);
         } else {
            String name = this.copyMap.getName();
            this.paint.setColor(Color.WHITE);
            this.copyTitleBg.draw(gl, (GlDrawer.getViewWidth() - this.copyTitleBg.getWidth()) / 2, 0, 20);
            GlDrawer.getInstance(gl).drawText5(gl, name, GlDrawer.getViewWidth() / 2, this.copyTitleBg.getHeight() / 2 + 0, 3, this.paint);
         }
      }

   }

   /**
    * City title card: it fades in up to alphaBgMax, then fades out, then resumes the scene.
    */
   private void drawTaskBg(GL10 gl) {
      if(this.cityTitleShowing) {
         String title = this.cityInfo.getTitle();
         if(title != null) {
            if(this.cityTitleBg == null) {
               this.cityTitleBg = ResourcePool.getTexture("/sys/menu_bg10.png", 10);
            }

            if(this.cityTitleBg != null) {
               if(this.stepFadeIn(this.alphaBgMax)) {
                  this.startFadeOut();
               } else if(this.stepFadeOut(this.alphaBgMax)) {
                  this.resumeScene();
               }

               if(this.cityTitleBg != null) {
                  int top = (GlDrawer.getViewHeight() - this.cityTitleBg.getHeight()) / 2;
                  this.paint.setColor(Color.WHITE);
                  // Paint alpha follows the fade and is set back to 255 afterwards, so later text
                  // is not drawn faded.
                  this.paint.setAlpha(this.alpha);
                  this.cityTitleBg.drawPart(gl, 0, 0, this.cityTitleBg.getWidth(), this.cityTitleBg.getHeight(), 0, (GlDrawer.getViewWidth() - this.cityTitleBg.getWidth()) / 2, top, 20, this.alpha, 1.0D, 1.0D);
                  GlDrawer.getInstance(gl).drawText5(gl, title, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3, this.paint);
                  this.paint.setAlpha(255);
               }
            }
         }
      }

   }

   private void drawTaskAnims(GL10 gl) {
      // Accept and hand-in animations each finish the matching task step on their last frame.
      if(this.acceptTaskAnimPlaying && this.acceptTaskAnim != null) {
         this.acceptTaskAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
         this.acceptTaskAnim.draw(gl);
         if(frameCounter % 2 == 0) {
            this.acceptTaskAnim.advance(false);
         }

         if(this.acceptTaskAnim.getFrame() >= this.acceptTaskAnim.getCurrentFrameCount() - 1) {
            // The flag is cleared before the task callbacks run, so they do not see the animation
            // as still playing.
            this.acceptTaskAnimPlaying = false;
            this.acceptTaskAnim.setFrame(0);
            DebugLog.logCall(logTag, "paintAni_Task", "画完接任务动画");
            TaskData.manager.activateTask(this.acceptedTask);
            this.sendPendingFunctions();
            GameData.checkAlerts(1);
            WorldMap.unlockCities(this.acceptedTask);
            TeachGuide.checkTrigger(3, this.acceptedTask.id, 0);
            // While a newly opened tutorial button is animating, the follow-up start is skipped so
            // the tutorial is not interrupted.
            if(this.awardHolder != null && this.awardHolder.animating) {
               DebugLog.logCall(logTag, "paintAni_Task", "画完接任务动画，有新开教学" + this.awardHolder.id + "，不自动寻路");
            } else {
               this.findPathByTask(this.acceptedTask);
            }
         }
      }

      // The hand-in animation draws only while busy is false.
      if(this.completeTaskAnimPlaying && !this.busy && this.completeTaskAnim != null) {
         this.completeTaskAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
         this.completeTaskAnim.draw(gl);
         if(frameCounter % 2 == 0) {
            this.completeTaskAnim.advance(false);
         }

         if(this.completeTaskAnim.getFrame() >= this.completeTaskAnim.getCurrentFrameCount() - 1) {
            DebugLog.logCall(logTag, "paintAni_Task", "画完交任务动画");
            TaskData.manager.addTask(this.completedTask);
            DebugLog.logCall(logTag, "paintAni_Task", "updateTaskGuide()");
            instance.updateTaskGuide();
            this.sendPendingFunctions();
            GameData.checkAlerts(1);
            // Function 8 is unlocked only when no fight is active.
            if(!this.hasActiveFight()) {
               FunctionMenu.getInstance().setFunctionLocked(8, false);
            }

            this.completeTaskAnim.setFrame(0);
            DebugLog.logCall(logTag, "paintAni_Task", "画完交任务动画，是否有主角升级=" + this.roleLevelUp);
            // completeTaskAnimPlaying stays set on this path. drawLevelUpAnim checks it to finish
            // the hand-in after the level-up animation, including the tutorial trigger skipped
            // here.
            if(this.roleLevelUp) {
               this.roleLevelUp = false;
               this.startLevelUpAnim();
            } else {
               TeachGuide.checkTrigger(4, this.completedTask.id, 0);
               if(this.awardHolder != null && this.awardHolder.animating) {
                  this.completeTaskAnimPlaying = false;
                  this.busy = false;
                  DebugLog.logCall(logTag, "paintAni_Task", "画完交任务动画，有新开教学" + this.awardHolder.id + "，不自动寻路");
               } else {
                  this.resumeNpcDialog();
               }
            }
         }
      }

   }

   private void drawLevelUpAnim(GL10 gl) {
      // Level-up after a task hand-in. It runs only while busy is set.
      if(this.busy && this.levelUpAnim != null) {
         this.levelUpAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
         this.levelUpAnim.draw(gl);
         if(frameCounter % 2 == 0) {
            this.levelUpAnim.advance(false);
         }

         if(this.levelUpAnim.getFrame() >= this.levelUpAnim.getCurrentFrameCount() - 1) {
            DebugLog.logCall(logTag, "paintAni_LvUp", "画完交任务后主角升级动画");
            this.levelUpAnim.setFrame(0);
            if(this.completeTaskAnimPlaying) {
               if(this.awardHolder != null && this.awardHolder.animating) {
                  this.completeTaskAnimPlaying = false;
                  this.busy = false;
                  TeachGuide.checkTrigger(4, this.completedTask.id, 0);
                  DebugLog.logCall(logTag, "paintAni_Task", "画完交任务后主角升级动画，有新开教学" + this.awardHolder.id + "，不自动寻路");
               } else {
                  this.resumeNpcDialog();
               }
            } else {
               this.busy = false;
            }
         }
      }

   }

   /**
    * Level-up from sitting shares levelUpAnim with the hand-in level-up. It does not touch busy.
    */
   private void drawLevelUpFromSitAnim(GL10 gl) {
      if(this.levelUpFromSitPlaying) {
         if(this.levelUpAnim == null) {
            this.levelUpAnim = new SpriteAnimation();
            this.levelUpAnim.loadData("/sys/menu_rolelu.av", "pics", 10);
         }

         if(this.levelUpAnim != null) {
            this.levelUpAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
            this.levelUpAnim.draw(gl);
            if(frameCounter % 2 == 0) {
               this.levelUpAnim.advance(false);
            }

            if(this.levelUpAnim.getFrame() >= this.levelUpAnim.getCurrentFrameCount() - 1) {
               this.levelUpFromSitPlaying = false;
               DebugLog.logCall(logTag, "paintAni_LvUpFromSit", "主角因打坐升级的动画播放完");
               // The frame is rewound so the next level-up starts from the beginning.
               this.levelUpAnim.setFrame(0);
            }
         }
      }

   }

   // Plays the vanish animation first, then the appear animation at the entity's position.
   private void drawAppearAnim(GL10 gl) {
      if(this.appearPlaying) {
         if(this.disappearPlaying && this.animSprite != null) {
            this.animSprite.draw(gl);
            if(frameCounter % 2 == 0) {
               if(this.animSprite.getFrame() < this.animSprite.getCurrentFrameCount() - 1) {
                  this.animSprite.advance(false);
               } else {
                  this.disappearPlaying = false;
                  if(this.appearAnim == null) {
                     this.appearAnim = new SpriteAnimation();
                     this.appearAnim.loadData("/sys/appear.av", "pics", 18);
                  }

                  // The appear animation and appearX/appearY take the entity's current position.
                  this.appearAnim.setPosition(this.battleData.posX, this.battleData.posY);
                  this.appearAnim.setFrame(0);
                  this.appearX = this.battleData.posX;
                  this.appearY = this.battleData.posY;
                  this.appearDirection = 0;
                  this.autoMove2 = false;
                  this.bigMapMode = true;
               }
            }
         } else if(this.appearFading && this.appearAnim != null) {
            this.appearAnim.draw(gl);
            if(frameCounter % 2 == 0) {
               if(this.appearAnim.getFrame() < this.appearAnim.getCurrentFrameCount() - 1) {
                  this.appearAnim.advance(false);
               } else {
                  this.appearFading = false;
                  this.battleData.setVisible(true);
                  this.appearPlaying = false;
                  // The entity becomes visible only when the appear animation ends. Then script
                  // step (0, 8) is reported.
                  this.scriptRunner.onStepDone(0, 8);
               }
            }
         }
      }

   }

   // textMode 1 fades all lines in together, textMode 2 reveals them one line at a time.
   private void drawTextDialog(GL10 gl) {
      // The black background is drawn whenever the flag is set, even when no text is showing.
      if(this.blackBackground) {
         GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), Color.BLACK, true);
      }

      if(this.textShowing && this.copyNames != null) {
         if(this.copyNames != null) {
            int top = GlDrawer.getViewHeight() / 2 - this.copyNames.length * Tools.getFontHeight(this.paint) / 2;
            if(!this.outlineText) {
               // infoStartTime holds the text colour, cast to int. With outlined text, both it and
               // infoEndTime are passed to drawOutlinedText instead.
               this.paint.setColor((int)this.infoStartTime);
            }

            if(this.textMode == 1) {
               if(!this.outlineText) {
                  this.paint.setAlpha(this.alpha);
               }

               for(byte line = 0; line < this.copyNames.length; ++line) {
                  if(!this.outlineText) {
                     GlDrawer.getInstance(gl).drawText5(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, 17, this.paint);
                  } else {
                     GlDrawer.getInstance(gl).drawText4(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, this.alpha);
                  }
               }
            } else if(this.textMode == 2) {
               // During fade-out, every line shares the fading alpha.
               if(!this.outlineText && this.alphaDecreasing) {
                  this.paint.setAlpha(this.alpha);
               }

               for(byte line = 0; line < this.copyNames.length; ++line) {
                  if(!this.outlineText) {
                     if(!this.alphaDecreasing) {
                        // While revealing in mode 2, only currentLine gets the fading alpha.
                        // Earlier lines keep the colour's own alpha, or 255 when outlined. Later
                        // lines are not drawn.
                        if(line == this.currentLine) {
                           this.paint.setAlpha(this.alpha);
                        } else if(line > this.currentLine) {
                           break;
                        }
                     }

                     GlDrawer.getInstance(gl).drawText5(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, 17, this.paint);
                  } else if(!this.alphaDecreasing) {
                     if(line == this.currentLine) {
                        GlDrawer.getInstance(gl).drawText4(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, this.alpha);
                     } else {
                        if(line > this.currentLine) {
                           break;
                        }

                        GlDrawer.getInstance(gl).drawText4(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, 255);
                     }
                  } else {
                     GlDrawer.getInstance(gl).drawText4(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, this.alpha);
                  }
               }
            }
         }

         // Mode 1: fade in, hold for infoDuration ms, fade out, then finish. An infoElapsed of 0
         // means no hold is running.
         if(this.textMode == 1) {
            if(this.stepFadeIn(this.alphaBgMax)) {
               this.infoElapsed = System.currentTimeMillis();
            } else if(this.infoElapsed > 0L) {
               if(System.currentTimeMillis() - this.infoElapsed >= this.infoDuration) {
                  this.infoElapsed = 0L;
                  this.startFadeOut();
               }
            } else if(this.stepFadeOut(this.alphaBgMax)) {
               this.textShowing = false;
               this.copyNames = null;
               this.scriptRunner.onStepDone(2, 3);
               // Unless keepBlackBackground is set, the black card is dropped with the text.
               if(!this.keepBlackBackground) {
                  this.blackBackground = false;
               }
            }
         } else if(this.textMode == 2) {
            if(this.stepFadeIn(this.alphaBgMax)) {
               if(this.currentLine > this.copyNames.length - 1) {
                  this.infoElapsed = System.currentTimeMillis();
               } else {
                  this.startFadeIn();
                  ++this.currentLine;
               }
            } else if(this.infoElapsed > 0L) {
               if(System.currentTimeMillis() - this.infoElapsed >= this.infoDuration) {
                  this.infoElapsed = 0L;
                  this.startFadeOut();
               }
            } else if(this.stepFadeOut(this.alphaBgMax)) {
               this.textShowing = false;
               this.copyNames = null;
               this.scriptRunner.onStepDone(2, 3);
               if(!this.keepBlackBackground) {
                  this.blackBackground = false;
               }
            }
         }
      }

   }

   /**
    * Only reward types 1 and 3 have a background. For any other type nothing is drawn, although
    * the buttons are still created.
    */
   private void drawRewardPanel(GL10 gl) {
      if(this.cityReady) {
         int[] rewardInfo = LiveAndChallengeData.getOnlineReward(GameData.getInstance().olAwardNum);
         if(rewardInfo != null) {
            Texture2D panelBg = null;
            if(rewardInfo[0] == 1) {
               if(this.rewardBg1 == null) {
                  this.rewardBg1 = ResourcePool.getTexture("/ui/menu_zxjlbg01.png", 10);
                  this.rewardTitle = ResourcePool.getTexture("/ui/menu_tt_26.png", 10);
               }

               panelBg = this.rewardBg1;
            } else if(rewardInfo[0] == 3) {
               // Type 3 also reloads when the title is missing. Type 1 checks only its own
               // background.
               if(this.rewardBg2 == null || this.rewardTitle == null) {
                  this.rewardBg2 = ResourcePool.getTexture("/ui/menu_zxjlbg02.png", 10);
                  this.rewardTitle = ResourcePool.getTexture("/ui/menu_tt_26.png", 10);
               }

               panelBg = this.rewardBg2;
            }

            // Buttons are created once. The claim button's images are then swapped every frame to
            // match rewardReady.
            if(this.btnClaim == null) {
               this.btnClaim = new Button2(this.context);
               this.btnClaim.setText("领取");
               this.btnClaim.setNormalBackground(this.btnClaimNormal);
               this.btnClaim.setFocusBackground(this.btnClaimPressed);
               this.btnClaim.setClickListener(new RewardClaimButtonListener(this));
            }

            if(this.btnClose == null) {
               this.btnClose = new Button2(this.context);
               this.btnClose.setNormalBackground(this.btnCloseNormal);
               this.btnClose.setFocusBackground(this.btnClosePressed);
               this.btnClose.setClickListener(new ResetBattleButtonListener(this));
            }

            if(panelBg != null) {
               int left = (GlDrawer.getViewWidth() - panelBg.getWidth()) / 2;
               int top = (GlDrawer.getViewHeight() - panelBg.getHeight()) / 2;
               panelBg.draw(gl, left, top, 20);
               this.rewardTitle.draw(gl, panelBg.getWidth() / 2 + left, top + 6, 17);
               // The close button is pinned to the panel's top-right corner.
               this.btnClose.setPosition(panelBg.getWidth() + left - this.btnClose.getWidth2(), top);
               this.btnClose.draw(gl);
               // The reward text is drawn at size 15, then the size goes back to GameData.fontSize
               // for the rest of the frame.
               this.paint.setTextSize(15.0F);
               if(!GameData.getInstance().rewardReady) {
                  this.paint.setColor(Color.RED);
                  // The countdown, reward amount and claim button sit at fixed y positions (160,
                  // 278, 310), not relative to the panel.
                  GlDrawer.getInstance(gl).drawText4(gl, "距下次领奖还有" + GameData.getInstance().onlineTimer.getTimeText(1), GlDrawer.getViewWidth() >> 1, 160, Color.RED, 0, 2, 17, this.paint);
               }

               this.paint.setColor(Color.WHITE);
               GlDrawer.getInstance(gl).drawText5(gl, "" + rewardInfo[1], GlDrawer.getViewWidth() >> 1, 278, 17, this.paint);
               this.paint.setTextSize(GameData.fontSize);
               if(this.btnClaim != null) {
                  this.btnClaim.setPosition(GlDrawer.getViewWidth() / 2 - this.btnClaim.getWidth2() / 2, 310);
                  if(!GameData.getInstance().rewardReady) {
                     this.btnClaim.setNormalBackground(this.btnClaimDisabled);
                     this.btnClaim.setFocusBackground(this.btnClaimDisabledPressed);
                  } else {
                     this.btnClaim.setNormalBackground(this.btnClaimNormal);
                     this.btnClaim.setFocusBackground(this.btnClaimPressed);
                  }

                  this.btnClaim.draw(gl);
               }
            }
         }
      }

   }

   /**
    * Packet layout: short 349 followed by the session string.
    */
   public void sendAddRewardTaskTimes() {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(349);
         out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
         DebugLog.logCall(logTag, "sendAddRewardTaskTimes", "发送加悬赏任务次数");
         NetManager.send(349, stream.toByteArray(), new HttpResultListener(this), "发送加悬赏任务次数", true, false, 0L);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Closes text input and any open hero, equip soul, history or skill panels, then sets
    * FunctionMenu.sceneId back to 0.
    */
   public void releaseResources() {
      App.getInstance().getGameView().updateMessageViewGroup();
      if(HeroMenu.getInstance() != null) {
         HeroMenu.getInstance().close();
      }

      if(EquipSoulPanel.getInstance() != null) {
         EquipSoulPanel.getInstance().close();
      }

      if(HistoryMenu.getInstance() != null) {
         HistoryMenu.getInstance().close();
      }

      if(SkillUpgradeView.getInstance() != null) {
         SkillUpgradeView.getInstance().close();
      }

      FunctionMenu.sceneId = 0;
   }

   /**
    * Returns the first kind-1 sprite whose status and camp both match, or null when there is no
    * manager, no sprite list or no match. Only kind-1 sprites are cast to PathMover.
    */
   public PathMover findEntity(int campId, int status) {
      for(short index = 0; this.enemyManager != null && this.enemyManager.sprites != null && index < this.enemyManager.sprites.length; ++index) {
         Sprite2 sprite = this.enemyManager.sprites[index];
         if(sprite != null && sprite.kind == 1) {
            PathMover mover = (PathMover)sprite;
            if(mover.getStatus() == status && mover.getCampId() == campId) {
               return (PathMover)sprite;
            }
         }
      }

      return null;
   }

   public void enterScene(byte sceneType) {
      // The load step is reset before loading starts, so the timed listener begins from step 0.
      this.loadStep = 0;
      App.getInstance().getLoadView().showLoadBar(new TimedActionListener(this, sceneType));
      this.resetPlayerState();
      // On a faction map the saved position and role id are left as they were, so the values from
      // before entering it are kept.
      if(!this.factionMapFlag) {
         this.savedX = GameData.getInstance().roles[GameData.roleIndex].posX;
         this.savedY = GameData.getInstance().roles[GameData.roleIndex].posY;
         this.savedRoleCode = GameData.getInstance().roles[GameData.roleIndex].getTypeId();
      }

   }

	/**
	 * result 1 is handled as a victory and any other value as a defeat. The music switches back to
	 * the copy map first, whatever the result.
	 */
	public void onBattleResult(int result) {
		autoMove = false;
		App.getInstance().playMusic(copyMap.extraC, 100, true);
		DebugLog.logCall(logTag, "returnCopyMap", "战斗结束返回副本，战斗结果="
				+ result);
		if (result == 1) {
			// All waves are cleared once the battle state reaches the enemy count. Only then is
			// the copy submitted, in both the event and no-event cases.
			if (copyMap.getBattleState() >= copyMap.getEnemyCount()) {
				if (copyMap != null && copyMap.hasEndEvent()) {
					DebugLog.logCall(logTag, "returnCopyMap",
							"战斗胜利，副本所有波怪杀完，开始执行战斗后事件");
					// The after-battle event is set on the shared instance, not on this, and then
					// the scene is suspended. The value 2 marks the end-of-copy event; 1 marks the
					// event-battle case.
					instance.refreshType = 2;
					suspend();
				} else {
					DebugLog.logCall(logTag, "returnCopyMap",
							"战斗胜利，副本所有波怪杀完，无事件掉宝箱");
					// The player is placed 180 to the left of the copy's end position. The camera
					// is recentred on that spot before the box animation loads.
					GameData.getInstance().roles[GameData.roleIndex].setPosition(
							copyMap.extraB[0] - 180, copyMap.extraB[1]);
					GameData.getInstance().roles[GameData.roleIndex].moving = false;
					GameData.getInstance().roles[GameData.roleIndex].setAction(1);

					updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
							GameData.getInstance().roles[GameData.roleIndex].posY,
							GlDrawer.getViewWidth(),
							GlDrawer.getViewHeight());

					loadBoxAnimation();
					bossMode = true;
					state = 0;
				}
				// 提交副本；
				TaskData.manager.completeByTargets(copyMap.getId());
				if (copyMap.getDifficulty() == 2) {
					LiveAndChallengeData.addLiveProgress(16, 1, 1, true);
					LiveAndChallengeData.addLiveProgress(16, 1, 2, true);
				}
			} else {
				DebugLog.logCall(logTag, "returnCopyMap", "isDrawAlphaBg="
						+ drawAlphaBg);
				DebugLog.logCall(logTag, "returnCopyMap", "eventBattle="
						+ bossFound);
				DebugLog.logCall(logTag, "returnCopyMap", "战斗胜利，杀了"
						+ (int) copyMap.getBattleState() + "波怪");
				if (bossFound) {
					instance.refreshType = 1;
					suspend();
					bossFound = false;
				} else {
					// 战斗没有结束
					GameData.getInstance().roles[GameData.roleIndex].moving = false;
					GameData.getInstance().roles[GameData.roleIndex].setAction(1);

					FunctionMenu.getInstance().setModeCollapsed();

					state = 0;

				}
			}
			// The finished battle sprite is hidden and removed only after a victory. The defeat
			// branch below still reads it.
			if (battleResult != null) {
				battleResult.setVisible(false);
				removeSpritesById(battleResult.serial);
				battleResult = null;
			}
		} else {
			DebugLog.logCall(logTag, "returnCopyMap", "战斗失败");
			if (bossFound) {
				instance.refreshType = 1;
				suspend();
				bossFound = false;
			} else {
				// 战斗失败
				GameData.getInstance().roles[GameData.roleIndex].setPosition(
						battleResult.hitRect[0] - 150,
						GameData.getInstance().roles[GameData.roleIndex].posY);
				GameData.getInstance().roles[GameData.roleIndex].moving = false;
				GameData.getInstance().roles[GameData.roleIndex].setAction(1);

				updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX,
						GameData.getInstance().roles[GameData.roleIndex].posY,
						GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());

				FunctionMenu.getInstance().setModeCollapsed();

				state = 0;

			}
		}
	}

	/**
	 * Centres the camera on (x, y), then clamps it to [0, map size - screen size]. A map smaller
	 * than the screen pins the camera at 0. For example, x=100 with width 800 gives -300, clamped
	 * to 0. The background map is read here before any null check, so it must already be loaded.
	 */
	public void updateCamera(int x, int y, int width, int height) {
		cameraX = x - width / 2;
		cameraY = y - height / 2;
		if (cameraX < 0) {
			cameraX = 0;
		} else if (cameraX > background.getWidth() - width) {
			cameraX = background.getWidth() - width;
			if (cameraX < 0)
				cameraX = 0;
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if (cameraY > background.getHeight() - height) {
			cameraY = background.getHeight() - height;
			if (cameraY < 0)
				cameraY = 0;
		}

		// The far layer scrolls in proportion to the main map. With a main map 2000 wide, a far
		// layer 1200 wide and a screen 800 wide, cameraX=600 gives 600*400/1200 = 200. Without a
		// far layer, bgOffsetX keeps its last value, which loadMap resets to 0.
		if (bgLayer != null) {
			bgOffsetX = cameraX * (bgLayer.getWidth() - width)
					/ (background.getWidth() - width);
			bgLayer.setViewport(bgOffsetX, 0, width, height);
		}
		// 建筑
		if (buildingLayer1 != null)
			buildingLayer1.setViewport(bgOffsetX, 0, width, height);
		if (background != null)
			background.setViewport(cameraX, cameraY, width, height);
		if (fgLayer != null)
			fgLayer.setViewport(cameraX, cameraY, width, height);
		if (enemyManager != null)
			enemyManager.setViewport(cameraX, cameraY, width, height);
		if (buildingLayer2 != null)
			buildingLayer2.setViewport(cameraX, cameraY, width, height);
	}

	public void openShop(int flag, CityNpc npcEntity) {
		DebugLog.logCall(logTag, "openShop", "打开普通商店界面");
		ItemShopPanel.open(context, flag, npcEntity);
		releaseResources();
		dialogOpen = false;

		changed = false;
		copyReady = false;
		state = 0;

		FunctionMenu.getInstance().updateFunctions();
		// The return scene is read from FunctionMenu.sceneId before the next statement overwrites
		// it with flag. Swapping these two lines would return the shop to itself.
		ItemShopPanel.instance.setGravity(FunctionMenu.sceneId);
		App.getInstance().getGameView().queueRunnable(ItemShopPanel.instance);

		FunctionMenu.sceneId = flag;
	}

	/**
	 * 进入地图
	 * 
	 * @param mapId
	 *            地图编号
	 */
	public void enterBattle(int mapId, TaskData task) {
		releaseResources();
		battleType = 0;
		App.getInstance().getLoadView().showLoadBar(new MapRefreshListener(this));
		// The position is saved in the faction slot or the regular slot depending on
		// factionMapFlag, so each kind of map restores its own spot.
		if (factionMapFlag) {
			factionX = GameData.getInstance().roles[GameData.roleIndex].posX;
			factionY = GameData.getInstance().roles[GameData.roleIndex].posY;
			factionDir = GameData.getInstance().roles[GameData.roleIndex].owner.getAnimIndex();
		} else {
			returnX = GameData.getInstance().roles[GameData.roleIndex].posX;
			animationBatch = GameData.getInstance().roles[GameData.roleIndex].posY;
			returnMode = GameData.getInstance().roles[GameData.roleIndex].owner.getAnimIndex();
		}
		this.battleType = mapId;
		// A path request is queued only when a task is given. A null task just switches maps.
		if (task != null) {
			hasTask = true;
		}
		FunctionMenu.getInstance().setFunctionSelected(38, false);
		beginMapSwitch();
	}

	/**
	 * Starts the load steps of the coming map from 0 and stops the player where it stands, as
	 * enterScene does for the other maps.
	 */
	private void beginMapSwitch() {
		loadStep = 0;
		resetPlayerState();
	}

	/**

	 * Moves the camera toward the view centred on (x, y) by at most stepX and stepY pixels this
	 * frame, kept inside the map as updateCamera keeps it, and returns true once it is there. The
	 * callers pass the followed sprite's walk step, or appearStep while a script pans the camera.
	 */
	private boolean scrollCameraTo(int x, int y, int stepX, int stepY, int width, int height) {
		int targetX = Math.max(0, Math.min(x - width / 2, background.getWidth() - width));
		int targetY = Math.max(0, Math.min(y - height / 2, background.getHeight() - height));
		int moveX = Math.max(-stepX, Math.min(stepX, targetX - cameraX));
		int moveY = Math.max(-stepY, Math.min(stepY, targetY - cameraY));
		updateCamera(cameraX + moveX + width / 2, cameraY + moveY + height / 2, width, height);
		return cameraX == targetX && cameraY == targetY;
	}

	public void openPowerAddTime(long time) {

		if (GameData.getInstance().getEnergy() < GameData.energyLimit) {
			// Only one power timer is kept. It is created on first use and reset afterwards. At
			// full power it is stopped but the reference is kept, so a later call resets the same
			// timer.
			if (GameData.getInstance().powerTimer == null) {
				GameData.getInstance().powerTimer = new CountdownTimer(TimerManager.getInstance(), time,
						new BigMapRefreshListener(this));
				TimerManager.getInstance().addTimer(GameData.getInstance().powerTimer);
			} else {
				GameData.getInstance().powerTimer.restart(time);
			}
			DebugLog.logCall(logTag, "openPowerAddTime",
					"开启半小时加体力时间倒计时" + CommonUtils.formatTime(time));
		} else {
			if (GameData.getInstance().powerTimer != null) {
				GameData.getInstance().powerTimer.setFinished(true);
			}
			DebugLog.logCall(logTag, "openPowerAddTime",
					"关闭半小时加体力时间倒计时");
		}
	}

	public void setListener(TreasureItem bottomBar) {
		this.bottomBar = bottomBar;
		enterScene((byte) -6);
	}

	/**
	 * 设置进入的副本
	 */
	public void setBattle(CopyMap fb) {
		battleType = 0;
		loadStep = 0;
		App.getInstance().getLoadView().showLoadBar(new ResetListener(this));


		returnX = GameData.getInstance().roles[GameData.roleIndex].posX;
		animationBatch = GameData.getInstance().roles[GameData.roleIndex].posY;
		returnMode = GameData.getInstance().roles[GameData.roleIndex].owner.getAnimIndex();
		this.copyMap = fb;
		// The wave count restarts at 0 for every copy entered, which the victory check in
		// onBattleResult relies on.
		this.copyMap.setBattleState(0);
	}

	/**
	 * 根据任务数据进行寻路动作和战斗处理
	 * 
	 * @param taskData
	 */
	public void findPathByTask(TaskData taskData) {
		if (taskData != null) {
			DebugLog.logCall(
					logTag,
					"findPathByTask",
					"任务“" + taskData.name
							+ "”寻路");
			bigMapInfo = taskData;
			int request[] = taskData.getNextTarget();
			DebugLog.logInts(logTag, "findPathByTask", request, "寻路数据");
			// request[0] picks the kind of path: 1 an NPC, 2 the copy NPC, 3 an elite copy, 4 and
			// 5 fixed NPCs. request[1] is a map id and request[2] an NPC or copy id. Any other
			// kind does nothing.
			if (request != null) {
				if (request[0] == 1) {
					int mapId = request[1];
					int npcId = request[2];
					if (mapId == cityInfo.getId()) {
						PathMover i = findEntity(npcId, 3);

						if (i != null) {
							walkTo(0, 0, i, null);
						}
					} else {
						enterBattle(cityInfo.getId(), taskData);
					}
				} else if (request[0] == 2) {
					int mapId = request[1];
					int copyMapId = request[2];
					setTargetCopyNum(copyMapId);
					if (mapId == cityInfo.getId()) {
						PathMover i = findEntity(GameData.fubenNpcNumber, 3);
						if (i != null) {
							walkTo(0, 0, i, null);
						}
					} else {
						enterBattle(cityInfo.getId(), taskData);
					}
				} else if (request[0] == 3) {
					int j[][] = FunctionMenu.getInstance().getFunctionSubIds(18);// 精英副本
					// A null result is taken to mean the elite copy may be entered. Otherwise a
					// tip is shown, naming the level from j[0][1] when the first row starts with
					// 1.
					if (j == null) {
						int mapId = request[1];
						int copyMapId = request[2];
						setTargetCopyNum(copyMapId);
						if (getDelay() > 0 && !CopyMap.isSpecial(mapId)) {
							autoEnterCopy = true;
							// 跳转到精英副本界面
							sendGetCopyMapList(mapId, 2, false, 2);
						} else {
							enterBossScene(mapId, 0);
						}
					} else {
						if (j.length > 0 && j[0].length >= 2 && j[0][0] == 1) {
							DialogUtil.showMessage(
									"提示",
									"精英副本"
											+ j[0][1]
											+ "级开启", null);
						} else {
							DialogUtil.showMessage("提示", "精英副本暂未开启",
									null);
						}
					}
				} else if (request[0] == 4) {
					PathMover i = findEntity(GameData.recruitNpcNumber, 3);
					if (i != null) {
						walkTo(0, 0, i, null);
					}
				} else if (request[0] == 5) {
					PathMover i = findEntity(GameData.rewardTaskNpc, 3);
					if (i != null) {
						walkTo(0, 0, i, null);
					}
				}
			}
		}

	}

	public void findPathByItem(InventoryItem item) {
		itemCopyNum = item.getRank();
		short copyId = CopyMap
				.getBonusById(itemCopyNum);

		DebugLog.logCall(logTag, "itemFindPath", "材料目标副本编号=" + itemCopyNum);
		// A source id of 0 or less, or a copy that is already open, opens the copy directly
		// without asking the server for the list.
		if (itemCopyNum > 0 && !CopyMap.isCleared(copyId)) {
			autoEnterCopy = true;
			sendGetCopyMapList(copyId, 1, false, 2);
		} else {

			openGeneralCopyMap(copyId, 1);

		}
	}

	public void sendCompleteTask(TaskItem taskInfo, CityNpc nd) {
		if (taskInfo != null && nd != null) {
			try {
				// The task and NPC are held on the scene and the submitting flag is raised before
				// the request goes out.
				taskSubmitting = true;
				this.completedTask = taskInfo;
				this.taskNpc = nd;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(bos);

				// Packet layout: a short code, the UTF session key (an empty string when there is
				// none), then the int task id. The same code is passed to send.
				dos.writeShort(703);
				dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
						: "");
				// 任务id
				dos.writeInt(taskInfo.getId());

				String actionInfo = "发送向NPC" + nd.label
						+ "交任务" + taskInfo.getId();
				DebugLog.logCall(logTag, "sendCompleteTask",
						actionInfo);
				NetManager.send(703,
						bos.toByteArray(),
						new HttpResultListener(this),
						actionInfo,
						true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void addScrollInfo(String str) {
		// Null or empty strings are never appended.
		if (!CommonUtils.isNullOrEmpty(str)) {
			this.scrollInfos = Tools.appendString(this.scrollInfos, str);
			DebugLog.logDebugCall(logTag, "addScrollInfo", "string="
					+ str.length() + "," + str);
		}
	}

	/**
	 * Starts the centred text card of the script command that drawTextDialog shows: color is the
	 * text colour, outlineColor the outline used while outlineText is set, duration the hold in ms
	 * between fade-in and fade-out, mode the textMode (1 all lines at once, 2 line by line) and
	 * blackCard whether a black card covers the scene behind the text.
	 */
	public void startScrollInfo(String text, long color, long outlineColor, int count,
			long duration, int mode, boolean blackCard) {
		textShowing = true;
		startFadeIn();
		currentLine = 0;
		this.infoStartTime = color;
		this.infoEndTime = outlineColor;
		scrollCount = count;
		infoDuration = duration;
		infoOffset = 0;
		textMode = (byte) mode;
		blackBackground = blackCard;
		// The text is split at "|" and wrapped to the screen width minus 40. Line and elapsed
		// time restart at 0.
		copyNames = Tools.wrapTextSegments(paint, text, "|", GlDrawer.getViewWidth() - 40);
		infoElapsed = 0L;
	}

	/**
	 * 设置背景地图、主地图、前景地图、精灵和上下层建筑物
	 * 
	 * @param bgMap
	 *            背景地图
	 * @param mainMap
	 *            主要地图
	 * @param fgMap
	 *            前景地图
	 * @param res
	 *            精灵资源
	 * @param buildingA
	 *            下层建筑物
	 * @param buildingB
	 *            上层建筑物
	 * @param sceneId
	 *            加载类型
	 */
	public void loadMap(String bgMap, String mainMap, String fgMap, String res,
			String buildingA, String buildingB, int sceneId) {
		App.getInstance().getGameView().clearRunnables();
		background = null;
		bgLayer = null;
		fgLayer = null;
		// Old maps are cleared before any new ones load. With keepSprites, the sprite layer object
		// is reused but emptied, and both building layers are detached because they are rebuilt
		// below.
		App.getInstance().getGameView().clearPicFrames();
		if (!keepSprites) {
			enemyManager = null;
			App.getInstance().getGameView().clearListeners();
		} else {

			App.getInstance().getGameView().removeListener(buildingLayer1);
			App.getInstance().getGameView().removeListener(buildingLayer2);
			if (enemyManager != null) {
				DebugLog.logCall(logTag, "loadMap", "换地图前的精灵数量为"
						+ enemyManager.sprites.length);
				enemyManager.clearSprites();
				DebugLog.logCall(logTag, "loadMap", "换地图前的精灵数量为"
						+ enemyManager.sprites.length);
			}
		}

		cameraX = 0;
		cameraY = 0;
		bgOffsetX = 0;

		if (bgMap != null && !bgMap.equals("")) {
			bgLayer = App.getInstance().getGameView().addPicFrame(bgMap, sceneId);
		} else {
			bgLayer = null;
		}

		buildingLayer1 = new TileMap2();
		if (buildingA != null && !buildingA.equals("") && buildingLayer1 != null) {
			buildingLayer1.load("/building/" + buildingA + ".dat",
					"/sprite/", "/sprite/pics");
			App.getInstance().getGameView().addListenerR(buildingLayer1);
		}

		if (mainMap != null && !mainMap.equals("")) {
			// 获得大地图
			background = App.getInstance().getGameView().addPicFrameB(mainMap, sceneId);
			// The walk area comes from region 2 of the main map. It falls back to the same default
			// as the field initializer when the map has none.
			cityRect = background.getInformation(2);
			DebugLog.logShorts(logTag, "loadMap", cityRect, "周围玩家行走区域");
			if (cityRect == null) {
				cityRect = new short[] { 100, 300, 1500, 140 };
			}
		} else {
			background = null;
		}

		if (fgMap != null && !fgMap.equals("")) {
			fgLayer = App.getInstance().getGameView().addPicFrameC(fgMap, sceneId);
		} else {
			fgLayer = null;
		}

		buildingLayer2 = new TileMap2();
		if (buildingB != null && !buildingB.equals("") && buildingLayer2 != null) {
			buildingLayer2.load("/building/" + buildingB + ".dat",
					"/sprite/", "/sprite/pics");
			App.getInstance().getGameView().addListenerT(buildingLayer2);
		}

		// A new sprite layer is made only when none was kept, so a kept layer is not added to the
		// view twice.
		if (enemyManager == null) {
			enemyManager = new TileMap2();
			App.getInstance().getGameView().addListenerS(enemyManager);
		}
		if (enemyManager != null && res != null && !res.equals("")) {
			enemyManager.load("/building/" + res + ".dat",
					"/sprite/", "/sprite/pics");
		}

		// The script event fires only after every layer has loaded.
		if (scriptRunner != null) {
			scriptRunner.onStepDone(2, 3);
		}

	}

	public void draw(GL10 gl) {
		// Nothing updates while load view 0 is loading.
		if (!App.getInstance().getLoadView().isTypeShown(0)) {

			try {
				if (!busyFlag) {
					if (state == 0 || state == 33) {
						if ((autoFightHandler != null)
								|| (teachPending && copyMap != null && (copyMap
										.hasStartEvent() || copyMap.hasEndEvent()))) {
							short rx = GameData.getInstance().roles[GameData.roleIndex].posX;
							short ry = GameData.getInstance().roles[GameData.roleIndex].posY;
							byte ww = GameData.getInstance().roles[GameData.roleIndex]
									.getStep();
							byte hh = GameData.getInstance().roles[GameData.roleIndex]
									.getStep();
							// 有打怪的NPC时以NPC为镜头中心
							EventNpc et = (EventNpc) findEntity(1, 4);
							int width;
							int height;
							if (et != null) {
								rx = et.posX;
								ry = et.posY;
								width = et.getStep();
								height = et.getStep();
							} else {
								height = hh;
								width = ww;
							}
							if (appearActive) {
								if (appearStep > 0) {
									width = appearStep;
									height = appearStep;
								}

								if (appearDirection == 0) {
									rx = appearX;
									ry = appearY;
								} else if (appearDirection == 1) {
									rx = activeNpc.posX;
									ry = activeNpc.posY;
								}
							}
							if (cameraLocked) {
								updateCamera(lockedCameraX, lockedCameraY, GlDrawer.getViewWidth(),
										GlDrawer.getViewHeight());
							} else {
								// When the camera reaches its target with autoMove2 off, the
								// appear sequence ends. It either starts the appear fade or lets
								// the script continue.
								if (scrollCameraTo(rx, ry, width, height,
										GlDrawer.getViewWidth(), GlDrawer.getViewHeight())
										&& !autoMove2) {
									appearStep = 0;
									autoMove2 = true;
									if (appearPlaying) {
										if (appearAnim != null)
											appearFading = true;
									} else
										scriptRunner.onStepDone(0, 8); // 继续执行其他脚本；
								}
							}
						} else {
							// 在大地图界面一直刷新
							scrollCameraTo(
									GameData.getInstance().roles[GameData.roleIndex].posX,
									GameData.getInstance().roles[GameData.roleIndex].posY,
									GameData.getInstance().roles[GameData.roleIndex].getStep(),
									GameData.getInstance().roles[GameData.roleIndex].getStep(),
									GlDrawer.getViewWidth(),
									GlDrawer.getViewHeight());
						}

						if (scriptRunner != null && !copyClosing)
							scriptRunner.update();
						checkAutoSit();


						// Task store and guide update on every second frame only.
						if (frameCounter % 2 == 0) {
							TaskData.manager.refreshTaskStates();
							updateTaskGuide();
						}

					} else if (state == 38) {
						if (battleAi != null)
							battleAi.update();
					} else if (state == -1) {
						if (battle != null) {
							// 自动战斗
							if (autoState == 0 || autoState == 1)
								;
							else {

								if (frameCounter % 2 == 0)
									battle.tickUnits();
							}
							if (frameCounter % 3 == 0) {
								buildingLayer1.update();
								enemyManager.update();
							}
							checkWalkTimeout();

						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 绘制动画
	 * 
	 * @param gl
	 */
	public void drawEffect(GL10 gl, int x, int y) {
		if (effectPlaying) {
			if (effectAnim != null) {
				effectAnim.setPosition(x, y);
				effectAnim.draw(gl);

				// The effect advances one frame every two draws. It stops and rewinds when it
				// reaches its last frame; with 4 frames, it stops at frame 3.
				if (frameCounter % 2 == 0)
					effectAnim.advance(false);
				if (effectAnim.getFrame() >= effectAnim.getFrameCount() - 1) {
					effectAnim.setFrame(0);
					effectPlaying = false;
				}
			}
		}
	}

	/**
	 * 绘制loading文字
	 * 
	 * @param gl
	 */
	public void drawLoadingText(GL10 gl, String string, boolean showAnimation) {
		if (!showAnimation) {
			// The text is centred by the width of a fixed string, not the drawn one, so its x
			// stays put while the dots change. The size is set to 16 and restored to the game font
			// size afterwards.
			paint.setTextSize(16.0F);
			GlDrawer
					.getInstance(gl)
					.drawText4(
							gl,
							string + "...",
							GlDrawer.getViewWidth() / 2
									- Tools.measureText(paint,
											"联网中...") / 2,
							GlDrawer.getViewHeight() - 100, 0xFFF2EE80,
							0xff000000,
							20, paint);
			paint.setTextSize(GameData.fontSize);
		} else {
			if (loadingView == null) {
				loadingView = new LoadingTextAnimator(
						App.getInstance()
								.getLoadView());
				loadingView.setText(string);
			} else {
				loadingView.setText(string);
			}
			if (loadingView != null) {
				paint.setTextSize(16.0F);
				GlDrawer
						.getInstance(gl)
						.drawText4(
								gl,
								loadingView.getAnimatedText(),
								GlDrawer.getViewWidth()
										/ 2
										- Tools.measureText(
												paint, "联网中...") / 2,
								GlDrawer.getViewHeight() - 100,
								0xFFF2EE80,
								0xff000000,
								20, paint);
				paint.setTextSize(GameData.fontSize);
			}
		}
	}

	/**
	 * 设置刚进入游戏时的公告
	 * 
	 * @param array
	 */
	public void setAnnouncement(JSONArray array) {
		DebugLog.logCall(logTag, "setAnnouncement", "刚进入游戏时的公告="
				+ array);
		if (array != null) {

			announcement = array.optString(0);
			String content = array.optString(1);
			announcementBg = new SpriteAnimation();
			announcementBg.loadData("/sys/msgbg01.av",
					"pics", 23);

			announcementBg.setFrame(0);
			announcementArrow = new SpriteAnimation();
			announcementArrow.loadData("/teach/ttl_arw.av",
					"pics", 23);

			titlePaint = Tools.createPaint(
					Paint.Style.FILL,
					22.0F);
			titlePaint.setFakeBoldText(true);

			// This is the height left for the body. With a font height of 26 and gap 4: 220 - 30 -
			// 26 = 164.
			int find = 220 - (Tools.getFontHeight(titlePaint) + gap)
					- (gap + 22);
			paint.setFakeBoldText(false);
			TextLayout layout = new TextLayout(
					context,
					paint,
					23);
			// The layout is first sized 365 wide to wrap the text, then resized to 375 by its
			// content height. The 375 by find container scrolls over it.
			layout.setSize(365, find);
			layout.addText(content, "\r\n", 0xFF000000);
			layout.setSize(375, layout.getTotalHeight());

			// The shared paint is left bold after this method.
			paint.setFakeBoldText(true);
			announcementView = new ItemList(context);
			announcementView.setSize(375, find);
			announcementView.setOffset(0);
			announcementView.addChild(layout);
			layout.setClipArea(announcementView);
			announcementShown = true;
		}
	}

	public void setAllRolesState(boolean state) {
		// With no roles loaded, nothing changes.
		if (GameData.getInstance().otherPlayers != null) {
			for (int i = 0; i < GameData.getInstance().otherPlayers.length; i++) {
				GameData.getInstance().otherPlayers[i].setVisible(state);
			}
		}
	}

    /**
     * Rewrites scripts in place from startIndex onward, so the caller's array holds the
     * substituted text afterwards. Each "&" becomes the current role's name. scriptRunner.npc must
     * be non-null here. When startIndex is at or past the end, texts is set to null.
     */
    public void processChatScript(String[] scripts, int startIndex) {
		if (chatDialog == null) {
			chatDialog = new DialogBox();
		}
        Vector vector = new Vector();
        String scripts2[] = null;
        for (int m = startIndex; m < scripts.length; m++) {
    		DebugLog.logCall(logTag, "doChat", "script[" + m + "]=" + scripts[m]);
    		if (scripts[m].indexOf("&") != -1) {
    			scripts[m] = CommonUtils.replaceAllLiteral(scripts[m], "&", GameData.getInstance().roles[GameData.roleIndex].name);
    		}
			// Only the first "$1" and the first "1$" in a line are located. replaceAll then
			// replaces every copy of that exact marker, but a second marker with different text
			// stays in the line.
			int index_start = scripts[m].indexOf("$1");
			DebugLog.logCall(logTag, "doChat", "index_start=" + index_start);
			if (index_start != -1) {
				int index_end = scripts[m].indexOf("1$");
				DebugLog.logCall(logTag, "doChat", "index_end=" + index_end);
				if(index_end != -1) {
					// fromStr runs from the "1" after "$" up to the closing "1$", so "$" + fromStr
					// + "1$" rebuilds the whole marker. For "$1he|she1$" at index 0, fromStr is
					// "1he|she", index_split is 3 and the marker is replaced as a unit.
					String fromStr = scripts[m].substring(index_start + 1, index_end);
					DebugLog.logCall(logTag, "doChat", "fromStr=" + fromStr);
					String toStr = null, toStr1 = null;
					int index_split = fromStr.indexOf("|");
					DebugLog.logCall(logTag, "doChat", "index_split=" + index_split);
					if (index_split != -1) {
						int sex = GameData.getInstance().roles[GameData.roleIndex].getSex();
						DebugLog.logCall(logTag, "doChat", "sex=" + sex);
						if (sex == 1) {
							// Sex 1 takes the text between "$1" and "|". In the "$1he|she1$"
							// example this is substring(2, 4), which is "he".
							toStr = scripts[m].substring(index_start + 2, index_start + index_split + 1);
							DebugLog.logCall(logTag, "doChat", "111toStr1=" + toStr);
							scripts[m] = CommonUtils.replaceAllLiteral(scripts[m], "$" + fromStr + "1$", toStr);
						} else if (sex == 2) {
							// Sex 2 takes the text between "|" and "1$". In the same example this
							// is substring(5, 8), which is "she". Any other sex value leaves the
							// marker in the line unchanged.
							toStr1 = scripts[m].substring(index_start + index_split + 2, index_end);
							DebugLog.logCall(logTag, "doChat", "222toStr1=" + toStr1);
							scripts[m] = CommonUtils.replaceAllLiteral(scripts[m], "$" + fromStr + "1$", toStr1);
						}
					}
				}
			}
			vector.addElement(scripts[m]);
		}
        if (vector.size() > 0) {
			scripts2 = new String[vector.size()];
			vector.copyInto(scripts2);
		}
		chatDialog.texts = scripts2;
		chatDialog.textIndex = 0;
		chatDialog.load();
		chatDialog.visible = true;
		chatVisible = true;
	}
	
	/**
	 * 
	 * @param num
	 *            界面编号
	 * @param mode
	 *            界面模式
	 * @param taskFlag
	 */
	public boolean openUI(int num, int mode, int taskFlag) {
        boolean openView = true;
		DebugLog.logCall(logTag, "==openUI", "num=" + num);
        // When FunctionMenu handles the number, nothing below runs and state is left untouched.
        // The method returns false only on the explicit refusals; every other path returns true.
        if (FunctionMenu.getInstance().openFunctionByType(num)) {
        	DebugLog.logVerbose(logTag, "MenuPanUI.getInstance().openMenuUI(num)");
        } else {
            if (num == 38) {
                getInstance().enterBattle(getInstance().cityInfo.getId(), (TaskData) null);
            } else if (num == 19) {
                if(GameData.getInstance().roles[GameData.roleIndex].jjcRanking > 0 &&
                        GameData.getInstance().roles[GameData.roleIndex].getLevel() >= 10) {
                    // Arena, guessing (22), 13 and 25 do not open a view here and do not change
                    // state. They reset loadStep, drop the load listener and stash num and mode in
                    // battleOverCode and pendingMode. busyFlag then marks a deferred load that is
                    // handled elsewhere.
                    loadStep = 0;
                    App.getInstance().getLoadView().showLoadBar((ResultCallback) null);
                    battleOverCode = num;
                    pendingMode = mode;
                    busyFlag = true;
                } else {
                    // The level check is repeated so that a low level is reported first and
                    // returns false. Level 10 or above without a rank asks for it (cmd 906),
                    // whose reply opens the arena again, and the method still returns true.

                    if(GameData.getInstance().roles[GameData.roleIndex].getLevel() < 10) {
                        DialogUtil.showMessage("\u63d0\u793a", "10\u7ea7\u624d\u53ef\u8fdb\u5165\u7ade\u6280\u573a", null);
                        return false;
                    }
                    sendJjcRanking();
                }
            } else if (num == 29) {
            	TreasureHuntScreen.obtain(context);
            	TreasureHuntScreen.getInstance().setGravity(mode);
            	TreasureHuntScreen.getInstance().restart();
                state = 29;
                App.getInstance().pauseMusic();
                TeachGuide.checkTrigger(2, 29, 0);
            }
            else if (num == 30) {
            	PartnerSummonScreen.obtain(context);
            	PartnerSummonScreen.getInstance().setGravity(mode);
            	PartnerSummonScreen.getInstance().resetState();
                state = num;
            }
            else if (num == 22) {
                int[][] openData = FunctionMenu.getInstance().getFunctionSubIds(22);
                if(openData != null) {
                    // Any non-null sub-id table blocks opening and returns false. When its first
                    // row starts with 1, the second entry is shown in the message; otherwise a
                    // generic message is shown.
                    if (openData.length > 0 && openData[0].length >= 2 && openData[0][0] == 1) {
                        DialogUtil.showMessage("\u63d0\u793a", "\u6781\u901f\u7ade\u731c" + openData[0][1] + "\u7ea7\u5f00\u542f", null);
                        return false;
                    }
                    DialogUtil.showMessage("\u63d0\u793a", "\u6781\u901f\u7ade\u731c\u6682\u672a\u5f00\u542f", null);
                    return false;
                }
                loadStep = 0;
                App.getInstance().getLoadView().showLoadBar((ResultCallback) null);
                battleOverCode = num;
                pendingMode = mode;
                busyFlag = true;
            }
            else if (num == 26) {
            	RewardPanel.getInstance(context);
            	RewardPanel.peekInstance().setGravity(mode);
                state = num;
            }
            else if (num == 32) {
            	FarmGardenView.create(context);
            	FarmGardenView.getInstance().setGravity(mode);
            	FarmGardenView.getInstance().reset();
                state = num;
                TeachGuide.checkTrigger(2, 32, 0);
            }
            else if (num == 33) {
                // The three prompts are exclusive and checked in this order: copyReady, then
                // changed, then cityReady. handleTouch treats each one as modal. If none applies,
                // state stays as it was.
                if (!GameData.getInstance().tqGetCoin && !GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
                    copyReady = true;
                    state = num;
                } else if (!GameData.getInstance().getSalary) {
                    changed = true;
                    state = num;
                } else if (!GameData.getInstance().equipUnlocked) {
                    cityReady = true;
                    state = num;
                }
            }
            else if(num == 13) {
                loadStep = 0;
                App.getInstance().getLoadView().showLoadBar((ResultCallback) null);
                battleOverCode = num;
                pendingMode = mode;
                busyFlag = true;
            }
            else if(num == 31) {
	        	ChatRoomView.getInstance(context);
	        	ChatRoomView.peekInstance().onOpen();
	        	ChatRoomView.peekInstance().setGravity(mode);
                state = num;
            }
            else if(num == 25) {
            	loadStep = 0;
                App.getInstance().getLoadView().showLoadBar((ResultCallback) null);
                battleOverCode = num;
                pendingMode = mode;
                busyFlag = true;
            }
            else if (num == 43) {
            	SocialPhotoScreen.open(context, SocialPhotoScreen.MODE_SEARCH);
            	SocialPhotoScreen.getInstance().setGravity(mode);
            	state = num;
            }
            else if(num == 57) {
            	SuperBattle.getInstance(context);
            	SuperBattle.peekInstance().setGravity(mode);
            	state = num;
                TeachGuide.checkTrigger(2, 57, 0);
            }
            // 帮派：已加入帮派时进入帮派场景，否则打开帮派列表
            else if(num == 46) {
            	if (GameData.getInstance().roles[GameData.roleIndex].factionId > 0) {
                    // On the guild map, a member of a guild is sent to the guild activity screen (53)
                    // with mode 0 instead of the guild scene.
                    if(factionMapFlag) {
                        return openUI(53, 0, taskFlag);
                    }
                    sendGoFactionMap();
                    enterScene(0);
            	} else {
            		if (mode == 31) {
            			FactionPanel.openAt(context, taskFlag);
                    } else {
                    	FactionPanel.openAt(context, 0);
                    }
            		FactionPanel.getInstance().setGravity(mode);
                    // state is set to 52, not 46, so handleTouch routes input to FactionPanel.
                    state = 52;
            	}
            }
            else if (num == 52) {
                int[][] openData = FunctionMenu.getInstance().getFunctionSubIds(46);
                if(openData != null) {
                    if (openData.length > 0 && openData[0].length >= 2 && openData[0][0] == 1) {
                        DialogUtil.showMessage("\u63d0\u793a", "\u5e2e\u6d3e" + openData[0][1] + "\u7ea7\u5f00\u542f", null);
                        return false;
                    }
                    DialogUtil.showMessage("\u63d0\u793a", "\u5e2e\u6d3e\u6682\u672a\u5f00\u542f", null);
                    return false;
                }
            	// Mode 31 is refused for a role that already belongs to a guild. Other modes open
            	// the panel regardless.
            	if(mode == 31 && GameData.getInstance().roles[GameData.roleIndex].factionId > 0) {
                    DialogUtil.showMessage("\u63d0\u793a", "\u5df2\u52a0\u5165\u5e2e\u6d3e", null);
                    return false;
                }
            	FactionPanel.openAt(context, taskFlag);
            	FactionPanel.getInstance().setGravity(mode);
                state = num;
            } else if (num == 53) {
                if (GameData.getInstance().roles[GameData.roleIndex].factionId <= 0) {
                    DialogUtil.showMessage("\u63d0\u793a", "\u672a\u52a0\u5165\u5e2e\u6d3e", null);
                    return false;
                }
                GuildActivityScreen.openForActivity(context, taskFlag);
                if(GuildActivityScreen.getSharedInstance() != null) {
                    GuildActivityScreen.getSharedInstance().setGravity(mode);
                    GuildActivityScreen.getSharedInstance().resetAnimation();
                }
                state = num;
            }
            else if (num == 41 || num == 63 || num == 76) {
            	// setKind runs before getOrCreate, so the kind is in place when the view is
            	// obtained. States 41, 63 and 76 share this one view.
            	HelpMenuView.setMode(num);
            	HelpMenuView.getOrCreate(context);
            	HelpMenuView.getInstance().setGravity(mode);
                state = num;
            }
            else if (num == 47) {
                // Milliseconds elapsed since the start of the GMT+8 day, compared against the two
                // daily boss windows. timeOffset is added to the current time before each start
                // comparison.
                long time = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
                // The boss is refused only when the time is outside both windows. The ended flag
                // is cleared in that case, so it does not carry into the next window.
                if ((WorldBossUI.THREE_MINUTES_MS + time < WorldBossUI.worldBossTimeA || time > WorldBossUI.worldBossEndA)
                        && (WorldBossUI.THREE_MINUTES_MS + time < WorldBossUI.worldBossTimeB || time > WorldBossUI.worldBossEndB)) {
                    WorldBossUI.bossAllowed = false;
                    DialogUtil.showMessage("\u63d0\u793a", "\u4e0d\u5728\u6d3b\u52a8\u65f6\u95f4\u5185\uff01", null);
                    return false;
                }
                if (WorldBossUI.bossAllowed) {
                    DialogUtil.showMessage("\u63d0\u793a", "\u4e16\u754cBOSS\u5df2\u7ed3\u675f\uff01", null);
                    return false;
                }
                // The first session is the default. It switches to the second only when the offset
                // time falls inside the second window.
                WorldBossUI.bossType = WorldBossUI.BOSS_TYPE_1;
                if (WorldBossUI.THREE_MINUTES_MS + time >= WorldBossUI.worldBossTimeB && time <= WorldBossUI.worldBossEndB) {
                    WorldBossUI.bossType = WorldBossUI.BOSS_TYPE_2;
                }
                enterScene((byte) -5);
            } else if(num == 44) {
                BuyMoneyMenu.getInstance(context);
                state = num;
            } else if(num == 67) {
                DebugLog.logCall(logTag, "==openUI", "num == MenuPanUI.STATE_ExpeditionUI");
                GameData2.obtain(context);
                GameData2.getInstance().setGravity(mode);
                state = num;
            }
            else if(num == 74) {
            	GameContext2.open(context);
            	GameContext2.getInstance().setGravity(mode);
                state = num;
            }
            else if(num == 62) {
                if(!App.effectEnabled) {
                    DialogUtil.showMessage("\u63d0\u793a", "\u6682\u672a\u5f00\u653e\u8bba\u575b\uff01", null);
                    return false;
                }
                App.getInstance().initSdk();
            }
            else if (num == 72) {
            	FieldBossPanel.open(context);
                state = num;
            }
            else if (num == 77) {
            	TournamentBetScreen.create(context);
            	TournamentBetScreen.getInstance().setGravity(mode);

                state = num;
            }
            DebugLog.logCall(logTag, "==openUI", "state=" + state);
        }
        return openView;
	}
	
    public boolean handleTouch(MotionEvent evt) {
        boolean map_handled = false;
        // While the top buttons own the gesture, the event is reported as handled without being
        // dispatched anywhere.
        if (topButtonsTouched) {
        	map_handled = true;
        } else {
	    	if (evt.getAction() == MotionEvent.ACTION_DOWN) {// 按下
	    		DebugLog.logCall(logTag, "onTouchEvent", "MenuPanUI.state=" + FunctionMenu.sceneId + ",state=" + state);
	    	}
	        // An open FunctionMenu scene takes priority over every local state.
	        if (FunctionMenu.sceneId > 0) {
	        	map_handled = true;
	        } else {
		        if (state == 38) {
		        	if(battleAi != null) {
		        		return battleAi.onTouch(evt);
		        	}
		        } else if (state == 0) {// 在城镇中
		        	// These early returns consume the touch so that the map cannot walk while a
		        	// task request, an NPC dialog, a task animation or a copy close is in
		        	// progress.
		        	if (acceptingTask || npcDialogShown) {
		        		return true;
		        	}
		        	if (acceptTaskAnimPlaying || completeTaskAnimPlaying) {
		        		return true;
		        	}
		        	if (busy || copyClosing) {
		        		return true;
		        	}
		        	//在载入中时，不响应
		            if (!isBusy() && !copyClosing) {
		                if (!bossMode && FunctionMenu.getInstance() != null && animEnabled) {
		                    IconButton chatButton = FunctionMenu.getInstance().findFunction(31);
		                    if (!panelExpanded && !menuExpanded && chatButton != null && chatButton.handleTouch(evt)) {
		                        return true;
		                    }
		                }

		                if (!bossWaiting && !bossActive) {
		                    if (getInstance().topButtons != null) {
		                        int id = 0;
		                        for (int i = 0; i < getInstance().topButtons.length; i++) {
		                            if (getInstance().topButtons[i].handleTouch(evt)) {
		                                id = getInstance().topButtons[i].id;
		                                break;
		                            }
		                        }
		                        // An id of 0 means no button was hit. A button whose id is 0
		                        // therefore never triggers hiding the others.
		                        if (id > 0) {// 互斥处理，隐藏其他按钮
		                            for (int i = 0; i < getInstance().topButtons.length; i++) {
		                                if(getInstance().topButtons[i].id != id) {
		                                    getInstance().topButtons[i].hide();
		                                }
		                            }
		                            return true;
		                        }
		                    }
		                    if(getInstance().awardButtons != null) {
		                        int id = 0;
		                        for(int i = 0; i < getInstance().awardButtons.length; i ++) {
		                            if(getInstance().awardButtons[i].handleTouch(evt)) {
		                                id = getInstance().awardButtons[i].id;
		                                break;
		                            }
		                        }
		                        if(id > 0) {
		                            for(int i = 0; i < getInstance().awardButtons.length; i ++) {
		                                if(getInstance().awardButtons[i].id != id) {
		                                    getInstance().awardButtons[i].hide();
		                                }
		                            }
		                            return true;
		                        }
		                    }
		                }

		                if (bossWaiting) {
		                    if(bossMode) {
		                        return true;
		                    }
		                    if (state != -1) {
		                        if (copyCloseButton != null && copyCloseButton.onTouchEvent2(evt)) {
		                            return true;
		                        }
		                        if (copyMap != null && copyMap.getDifficulty() == 2 && copyBackButton != null && copyBackButton.onTouchEvent2(evt)) {
		                            return true;
		                        }
		                    }
		                } else if(factionMapFlag) {
		                    if(exitLabel != null && exitLabel.onTouchEvent2(evt)) {
		                        return true;
		                    }
		                } else if (bossActive) {
		                    if (battleOverCode == -5) {
		                        if (WorldBossUI.getInstance() != null && WorldBossUI.getInstance().onTouchEvent2(evt)) {
		                            return true;
		                        }
		                    } else if (battleOverCode == -6 && BossBattlePage.getInstance() != null && BossBattlePage.getInstance().onTouchEvent2(evt)) {
		                        return true;
		                    }
		                } else {
		                    if (cityView != null && cityView.onTouchEvent2(evt)) {
		                        return true;
		                    }
		                    if(FunctionMenu.getInstance() != null) {
		                        IconButton menuButton = FunctionMenu.getInstance().findFunction(8);
		                        if(menuButton != null && menuButton.handleTouch(evt)) {
		                            return true;
		                        }
		                        IconButton button = FunctionMenu.getInstance().findFunction(62);
		                        if(button != null && button.handleTouch(evt)) {
		                            return true;
		                        }
		                    }
		                }
		                if (!bossWaiting && !bossActive && FunctionMenu.getInstance() != null) {
		                    IconButton button = FunctionMenu.getInstance().findFunction(51);
		                    if (button != null && button.handleTouch(evt)) {
		                        return true;
		                    }
		                }
		            }
					// The chat dialog is checked even when isBusy() is true, so it can be advanced
					// during loading.
					if (chatVisible && chatDialog != null && chatDialog.visible && chatDialog.handleTouch(evt)) {
		                return true;
		            }
		            if (!isBusy() && (evt.getAction() == MotionEvent.ACTION_DOWN || evt.getAction() == MotionEvent.ACTION_MOVE)) {
		                // Screen coordinates plus the camera offset give map coordinates. With
		                // cameraX = 200, a touch at x = 50 walks to x = 250.
		                int x = (int) (evt.getX() + cameraX);
		                int y = (int) (evt.getY() + cameraY);
		                // The copy target is cleared first, so a tap on the map replaces any
		                // pending walk toward a copy.
		                setTargetCopyNum(0);
		                walkTo(x, y, null, evt);
		                if (evt.getAction() == MotionEvent.ACTION_MOVE) {
		                	FunctionMenu.getInstance().updateFunctions();
		                }
		                return true;
		            }
		        } else if (state == -1) {
		            if (autoState == 2) {
						if (battle != null) {
							battle.onTouch(evt);
						}
		                if(battleOutputButton != null) {
		                    battleOutputButton.onTouchEvent2(evt);
		                }
		                if (viewingBattleLog) {
		                     if(actionButton != null) {
		                         actionButton.onTouchEvent2(evt);
		                     }
		                } else if(actionWidget != null) {
		                    actionWidget.onTouchEvent2(evt);
		                }
		                // In auto battle every touch is consumed, so nothing falls through to the
		                // menu update below.
		                return true;// 不管事件是否处理，都返回true
		            }
		            if (autoState == 3 && viewingBattleLog && confirmButton != null && confirmButton.onTouchEvent2(evt)) {
		                return true;
		            }
		        } else if (state == 29) {
		            if(TreasureHuntScreen.getInstance() != null) {
		                return TreasureHuntScreen.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 19) {
		            if(MapEvent.instance != null) {
		                return MapEvent.instance.onTouchEvent2(evt);
		            }
		        } else if(state == 13) {
		            if(SoulRefineScreen.getInstance() != null) {
		                return SoulRefineScreen.getInstance().onTouchEvent2(evt);
		            }
		        } else if(state == 30) {
		            if(PartnerSummonScreen.getInstance() != null) {
		                return PartnerSummonScreen.getInstance().onTouchEvent2(evt);
		            }
		        } else if(state == 31) {
		        	if (ChatRoomView.peekInstance() != null) {
		        		return ChatRoomView.peekInstance().onTouchEvent2(evt);
		        	}
		        } else if (state == 22) {
		            if (GameContext.getInstance() != null) {
		                return GameContext.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 26) {
		            if (RewardPanel.peekInstance() != null) {
		                return RewardPanel.peekInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 25) {
		            if (GuardFlowerView.getInstance() != null) {
		                return GuardFlowerView.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 33) {
		            if (towerBusy) {
		            	return true;
					}
		            if (cityReady) {
		                if (btnClaim != null && btnClaim.onTouchEvent2(evt)) {
		                    return true;
						}
						if (btnClose != null && btnClose.onTouchEvent2(evt)) {
							return true;
		                }
						// While the online reward panel is up, all touches are swallowed, including ones
						// that miss both buttons.
						return true;
					}
		            if (changed) {
		                if (salaryClaimButton != null && salaryClaimButton.onTouchEvent2(evt)) {
		                    return true;
						}
		                if (salaryCloseButton != null && salaryCloseButton.onTouchEvent2(evt)) {
		                    return true;
		                }
						return true;
					}
		            if (copyReady) {
		                if (privilegeClaimButton != null && privilegeClaimButton.onTouchEvent2(evt)) {
							return true;
						}
						if (privilegeCloseButton != null && privilegeCloseButton.onTouchEvent2(evt)) {
							return true;
						}
						return true;
					}
		        } else if (state == 32) {
		            if(FarmGardenView.getInstance() != null) {
		                return FarmGardenView.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 43) {
		            if (SocialPhotoScreen.getInstance() != null) {
		                return SocialPhotoScreen.getInstance().onTouchEvent2(evt);
		            }
		        }
		        else if (state == 57) {
		            if (SuperBattle.peekInstance() != null) {
		                return SuperBattle.peekInstance().onTouchEvent2(evt);
		            }
		    	}
		        else if (state == 52) {
		            if (FactionPanel.getInstance() != null) {
		                return FactionPanel.getInstance().onTouchEvent2(evt);
		            }
		    	} else if (state == 53) {
		            if (GuildActivityScreen.getSharedInstance() != null) {
		                return GuildActivityScreen.getSharedInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 41 || state == 63 || state == 76) {
		            if (HelpMenuView.getInstance() != null) {
		                return HelpMenuView.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 44) {
		            if (BuyMoneyMenu.getInstance() != null) {
		                return BuyMoneyMenu.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 67) {
		            if(GameData2.getInstance() != null) {
		                return GameData2.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 74) {
		            if (GameContext2.getInstance() != null) {
		                return GameContext2.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 72) {
		                if(FieldBossPanel.getInstance() != null) {
		                    return FieldBossPanel.getInstance().onTouchEvent2(evt);
		                }
		        }
		        else if (state == 77) {
		            if(TournamentBetScreen.getInstance() != null) {
		                return TournamentBetScreen.getInstance().onTouchEvent2(evt);
		            }
		        }
		        // This is reached only when no branch above returned. In that case the menu is
		        // refreshed, the copy back button is unchecked and false is returned.
		        FunctionMenu.getInstance().updateFunctions();
		        if (copyBackButton != null) {
		            copyBackButton.setHighlighted(false);
		        }
	        }
        }
        return map_handled;
	}

    /**
     * 根据任务数据和当前副本，计算需要杀怪的次数，涉及到寻杀任务的杀怪扫章统计
     * @param currentCopy 当前关卡数据
     * @return 需要杀怪的次数
     */
    public int getWipeTimes(CopyMap currentCopy) {
        int timesOfWipe = 0;
        if (currentCopy != null) {
            if (bigMapInfo != null) {
                int enemyId = 0;// 任务中要杀的怪
                int needMobs = 0;// 任务中要杀多少怪
                if (bigMapInfo.state == 2 && !bigMapInfo.done) {
                    // 只看第一个未完成的条件
                    for (int i = 0; bigMapInfo.conditions != null && i < bigMapInfo.conditions.length; i++) {
                        if (!bigMapInfo.checkCondition(i)) {
                            // Condition rows of type 2 hold the enemy id at [3] and the required
                            // count at [4]. If the first unfinished condition is any other type,
                            // needMobs stays 0 and the result is 0.
                            if(bigMapInfo.conditions[i][0] == 2) {
                                enemyId = bigMapInfo.conditions[i][3];
                                needMobs = bigMapInfo.conditions[i][4] - bigMapInfo.progress[i];
                            }
                            break;
                        }
                    }
                }
                // The result is also 0 when the enemy is not listed in the copy's enemy counts.
                if (needMobs > 0) {
                	int[][] enemyCounts = currentCopy.getEnemyCounts();
                	if (enemyCounts != null) {
	                    for (int i = 0; i < enemyCounts.length; i++) {
	                        if (enemyId == enemyCounts[i][0]) {
	                            // This is ceiling division, so a partial last wipe still counts.
	                            // With 7 kills needed and 3 of that enemy per wipe, the result is
	                            // 7 / 3 = 2 plus 1 for the remainder, giving 3. Per-wipe counts
	                            // must be non-zero.
	                            timesOfWipe = needMobs / enemyCounts[i][1];
	                            if (needMobs % enemyCounts[i][1] != 0) {
	                            	timesOfWipe ++;
	                            }
	                            break;
	                        }
	                    }
                	}
                }
                DebugLog.logCall(logTag, "getTimesOfWipe", "当前寻路任务="+bigMapInfo.name);
            }
            DebugLog.logCall(logTag, "getTimesOfWipe", "当前寻路任务完成杀怪扫荡次数="+timesOfWipe);
        }
        return timesOfWipe;
    }

	public Context getContext() {
		return context;
	}
	
    // 进入场景前记录角色位置
    public void enterScene(int stopState) {
        loadStep = 0;
        App.getInstance().getLoadView().showLoadBar(new ExitListener(this));
        resetPlayerState();
        // The position is recorded only outside team mode. In team mode the previous
        // saved values stay.
        if (!teamMode) {
            savedPosX = GameData.getInstance().roles[GameData.roleIndex].posX;
            savedPosY = GameData.getInstance().roles[GameData.roleIndex].posY;
        }
        // stopState is truncated to a byte.
        pendingEnterState = (byte) stopState;
	}

	// method to switch from one MAP to another MAP
    public void switchScene(int sceneId, int stopState) {
        loadStep = 0;
        battleOverCode = -1;

        // With stopState 1 the load view keeps whatever listener it already had.
        if (stopState != 1) {
            App.getInstance().getLoadView().showLoadBar(new ReturnListener(this));
        }

        resetPlayerState();
        // lastCityId changes only when a scene was already loaded. On the first switch it
        // keeps its prior value.
        if (cityInfo != null) {
            lastCityId = cityInfo.getId();
        }
        // cityInfo is replaced before the load runs, so anything reading it sees the new scene id
        // at once.
        cityInfo = new SceneData(sceneId);
        animPhase = (byte) stopState;
    }

    /**
     * Starts, or restarts, the meditation countdown for the practice time left in ms. Sitting
     * earns nothing past it, so the end of the countdown stops the sitting.
     */
    public void startPracticeCountdown(long remaining) {
        if (GameData.getInstance().practiceTimer == null) {
            GameData.getInstance().practiceTimer = new CountdownTimer(TimerManager.getInstance(), remaining,
                    new PracticeEndListener(this));
            TimerManager.getInstance().addTimer(GameData.getInstance().practiceTimer);
        } else {
            GameData.getInstance().practiceTimer.restart(remaining);
        }
    }

    
	// 接任务
    public void sendAcceptTask(TaskData task) {
		if (task != null) {
    		try {
				// acceptingTask is set before sending, and handleTouch blocks map input while it
				// is true.
				acceptingTask = true;
				acceptedTask = task;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// Packet layout: short 702, then the account name as UTF (empty when null), then
				// the task id as an int.
				dos.writeShort(702);
				dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
				dos.writeInt(task.getId());
				String message = "发送接任务" + task.getId();
				DebugLog.logCall(logTag, "sendAcceptTask", message);
				NetManager.send(702, baos.toByteArray(), new HttpResultListener(this), message,true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    public void drawScene(GL10 gl) {
        if (busyFlag) {
            // While busy, nothing is drawn this frame and only the pending load runs. Negative
            // targets name special maps. The values 38, 19, 13, 22 and 25 match state numbers used
            // below.
            if (battleOverCode == -1) {
                this.loadCity();
            } else if (battleOverCode == -2) {
                this.loadCopyMap();
            } else if (battleOverCode == -3) {
                this.loadGameData();
            } else if (battleOverCode == 38) {
                this.loadBigMap();
            } else if (battleOverCode == -4) {
                this.loadFactionMap();
            } else if (battleOverCode == -5) {
                this.loadBossResources();
            } else if (battleOverCode == 19 || battleOverCode == 13 || battleOverCode == 22 || battleOverCode == 25) {
                this.loadSceneRes(battleOverCode);
            } else if (battleOverCode == -6) {
                this.loadBossActivity();
            }
        } else {
            if (state == 0 || state == 33) {
                if (hasExpandTime) {
                    GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), (int) overlayColor, true);
                }
                if (shaking) {
                    // The screen jitters by shifting 4 pixels every fourth frame while shaking.
                    // For example, frames 0, 4 and 8 get offset 4 and the frames between get 0.
                    // Negative counter values that are multiples of 4 also give 0 here, so the
                    // cadence continues if the short counter wraps.
                    if (frameCounter % 4 == 0) {
                        shakeOffset = 4;
                    } else {
                        shakeOffset = 0;
                    }
                } else {
                    shakeOffset = 0;
                }
                drawMapLayers(gl);
                drawSlowlyCurtain(gl);
                if (chatVisible && chatDialog != null && chatDialog.visible) {
                    chatDialog.draw(gl);
                }
                // Everything until the matching translate below is drawn in world space, offset by
                // the camera. The two translates must stay paired, or the backdrop and all later
                // UI would be shifted by the camera position.
                gl.glTranslatef(-cameraX, -cameraY, 0.0f);
                playAnimation(gl);
                drawEffects(gl);
                drawCopyAnim(gl);
                drawAppearAnim(gl);
                gl.glTranslatef(cameraX, cameraY, 0.0f);
                // The backdrop is drawn after the camera is undone, so it stays fixed to the
                // screen.
                if (backdrop != null && cfgFlagOne) {
                    backdrop.drawWeather(gl);
                }
                drawMenuBg(gl);
                drawMessageBox(gl);
                drawTextDialog(gl);
                // The black cover is drawn after the map and dialogs but before the exit button,
                // chat bar and icons below, so those still show on top of it.
                if (blackScreen) {
                    GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 0xff000000, true);
                }
                if (!isBusy() && !copyClosing) {
                    if (!bossWaiting) {
                        if (factionMapFlag) {
                            if (exitLabel != null) {
                                // The exit button hangs 15 px past the right and top edges, and
                                // the label is centred on it.
                                exitButton.setPosition(GlDrawer.getViewWidth() - exitButton.getWidth2() + 15, -15);
                                exitLabel.setPosition(
                                        exitButton.getX() + (exitButton.getWidth2() - exitLabel.getWidth2()) / 2,
                                        exitButton.getY() + (exitButton.getHeight2() - exitLabel.getHeight2()) / 2);
                                exitLabel.draw(gl);
                                exitButton.draw(gl);
                                // The text is centred on the label, with its baseline 3 px above
                                // the label bottom.
                                GlDrawer.getInstance(gl).drawText4(gl, "离开", exitLabel.getX() + exitLabel.getWidth2() / 2, exitLabel.getY() + exitLabel.getHeight2() - 3, 0xfff0ff00, 0xff461a09, 33, paint);
                            }

                            loadPendingOtherPlayers();
                        } else if (bossActive) {
                            if (battleOverCode == -5) {
                                if (WorldBossUI.getInstance() != null) {
                                    WorldBossUI.getInstance().draw(gl);
                                }
                            } else if (battleOverCode == -6) {
                                if (BossBattlePage.getInstance() != null) {
                                    BossBattlePage.getInstance().draw(gl);
                                }
                            }
                        } else {
                            drawTaskHead(gl);
                            if (autoWalk && showAutoWalk) {
                                // The auto-walk animation loads lazily on first use. It then
                                // advances every other frame, which plays it at half the frame
                                // rate.
                                if (autoWalkAnim == null) {
                                    autoWalkAnim = new SpriteAnimation();
                                    autoWalkAnim.loadData("/sys/autowalk01.av", "pics", 10);
                                }
                                if (autoWalkAnim != null) {
                                    autoWalkAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
                                    autoWalkAnim.draw(gl);
                                    if (frameCounter % 2 == 0) {
                                        autoWalkAnim.advance(true);
                                    }
                                }
                            }
                        }
                    }
                    drawLeaveCopyHint(gl);
                    if (!bossWaiting && !bossActive) {
                        drawFunctionTips(gl);
                        drawAnimatedSlots(gl);
                    }
                    if (!waitingResponse && !popupOpen && !panelOpen && !acceptTaskAnimPlaying && !completeTaskAnimPlaying && !teachingBlocked
                            && FunctionMenu.sceneId == 0) {
                        checkTeachingStart();
                    }
                    // The ad icon is hidden only while a boss is both active and ready. It sits 10
                    // px from the left and 5 px above a strip the height of the chat background.
                    if (((bossActive && isBossReady()) ? false : true) && GameData.getInstance().adFlag == 1) {
                        IconButton ad_view = FunctionMenu.getInstance().findFunction(42);
                        if (ad_view != null) {
                            if (bgImage != null) {
                                ad_view.draw(gl, 10, GlDrawer.getViewHeight() - bgImage.getHeight() - 5 - ad_view.getHeight());
                            }
                        }
                    }
                    if (FunctionMenu.getInstance() != null && animEnabled) {
                        IconButton chat = FunctionMenu.getInstance().findFunction(31);
                        if (ChatRoomView.peekInstance() != null && chat != null && bgImage != null) {
                            updateScrollAnim();
                            // updateScrollAnim moves bottomBarY. The chat bar is drawn only while
                            // its top is less than 5 px below the view bottom. It starts at view
                            // height minus 88.
                            if (bottomBarY < (GlDrawer.getViewHeight() + 5)) {
                                if (animEnabled && ChatRoomView.peekInstance().hasMessages()) {
                                    int startX = 0, endX;
                                    // In a boss view other than the main one, the message strip
                                    // starts 147 px left of the screen and text stops at x = 370
                                    // instead of 517.
                                    if (bossActive && ((WorldBossUI.getInstance() != null && WorldBossUI.getInstance().state == 1)
                                            || (BossBattlePage.getInstance() != null && BossBattlePage.getInstance().pageState == 2))) {
                                        startX = -147;
                                        endX = 370;
                                    } else {
                                        endX = 517;
                                    }
                                    bgImage.drawPart(gl, 0, 0, bgImage.getWidth(), bgImage.getHeight(), 2, startX, bottomBarY, 20, 150, 1.0, 1.0);
                                    int chatHeight = ChatRoomView.peekInstance().getRowOffset(3);
                                    // This centres three message rows inside the bar, nudged down
                                    // by 2 px. For example, a 60 px background with 40 px of rows
                                    // gives bottomBarY + 12.
                                    int yy = bottomBarY + (bgImage.getHeight() - chatHeight) / 2 + 2;
                                    ChatRoomView.peekInstance().drawPreview(gl, 3, 90, yy, endX);
                                }
                                chat.draw(gl, 10, bottomBarY + (bgImage.getHeight() - chat.getHeight()) / 2);
                                ChatRoomView.peekInstance().drawUnreadIcon(gl, 75, bottomBarY + 20);
                            }
                        }
                    }
                    if (((bossWaiting || bossActive) ? false : true) && FunctionMenu.getInstance() != null) {
                        IconButton soul = FunctionMenu.getInstance().findFunction(51);
                        if (soul != null) {
                            // After chatActive is set, the soul icon stays hidden for 3 seconds.
                            // It is then drawn, the sound plays once, and the flag clears, so
                            // later frames draw it normally. A copyTime of 0 means the wait has
                            // not started yet.
                            if (chatActive) {
                                if (copyTime == 0) {
                                    copyTime = System.currentTimeMillis();
                                }
                                if ((System.currentTimeMillis() - copyTime) >= 3000) {
                                    soul.draw(gl, GlDrawer.getViewWidth() - 72 - FunctionMenu.stepSize - soul.getWidth(), GlDrawer.getViewHeight() - 72 - FunctionMenu.stepSize - soul.getHeight());
                                    /** 播放音效 */
                                    App.getInstance().playSound(GameData.soundId, 100, 1);
                                    chatActive = false;
                                    copyTime = 0;
                                }
                            } else {
                                soul.draw(gl, GlDrawer.getViewWidth() - 72 - FunctionMenu.stepSize - soul.getWidth(), GlDrawer.getViewHeight() - 72 - FunctionMenu.stepSize - soul.getHeight());
                            }
                        }
                    }

                }
                drawDebugInfo(gl);
                drawTaskBg(gl);
                if (state == 33) {
                    drawRewardPanel(gl);
                    drawSalaryAward(gl);
                    drawPrivilegeAward(gl);
                }
            } else if (state == 38) {
                if (battleAi != null) {
                    battleAi.draw(gl);
                }
            } else if (state == -1) {
                if (autoState == 0) {
                    if (loadingAnim != null) {
                        loadingAnim.setFrame(0);
                        short[] quad = loadingAnim.getCurrentQuads();
                        if (quad != null) {
                            short width = quad[2];
                            short height = quad[3];
                            // 计算缩放因子
                            float x_scale = GlDrawer.getViewWidth() / (float) width;
                            float y_scale = GlDrawer.getViewHeight() / (float) height;
                            loadingAnim.drawScaled(gl, x_scale, y_scale);
                        } else {
                            loadingAnim.draw(gl);
                        }
                        drawLoadingText(gl, "加载中", false);
                    }
                    if (viewingBattleLog) {
                        stepInitState();
                    } else {
                        loadBattle();
                    }
                } else if (autoState == 1) {
                    if (loadingAnim != null) {
                        short[] quad = loadingAnim.getCurrentQuads();
                        if (quad != null) {
                            short width = quad[2];
                            short height = quad[3];
                            // 计算缩放因子
                            float x_scale = GlDrawer.getViewWidth() / (float) width;
                            float y_scale = GlDrawer.getViewHeight() / (float) height;
                            loadingAnim.drawScaled(gl, x_scale, y_scale);
                        } else {
                            loadingAnim.draw(gl);
                        }
                        // State 1 plays the loading animation once. On its last frame the scene
                        // moves to state 2, clears resource group 12 and starts the battle exactly
                        // once.
                        loadingAnim.advance(true);
                        if (loadingAnim.getFrame() >= loadingAnim.getCurrentFrameCount() - 1) {
                            autoState = 2;
                            loadingAnim.setFrame(0);
                            ResourcePool.clearGroup(12);
                            // The battle source has a fixed priority. A stored replay comes first,
                            // then the copy's recorded randoms when auto-moving, then null randoms
                            // in test mode, and otherwise a request to the server.
                            if (viewingBattleLog) {
                                battle.startBattle(replayRandoms);
                                // The replay randoms are dropped after use, so a replay starts
                                // from them only once.
                                replayRandoms = null;
                            } else if (autoMove) {
                                int[] randoms = copyMap.getBattleRandom(copyMap.mapIndex);
                                DebugLog.logInts(logTag, "paint", randoms, "回放随机数=" + randoms);

                                battle.startBattle(randoms);
                                if (actionWidget != null) {
                                    actionWidget.setVisible(false);
                                }
                                if (battleHud != null) {
                                    // The HUD timer restarts with copyTimeout, which defaults to
                                    // 5000 ms.
                                    battleHud.restart(copyTimeout);
                                }
                            } else if (battleTestMode) {
                                battle.startBattle((int[]) null);
                            } else {
                                sendCopyMapBattle();
                            }
                        }
                        drawLoadingText(gl, "加载中", true);
                    }
                } else if (battle != null) {
                    // The round header is the same bar the arena battles draw over the fight.
                    if (battleBg == null) {
                        battleBg = ResourcePool.getTexture("/ui/menu_bg70.png", 12);
                    }
                    battleBg.draw(gl, GlDrawer.getViewWidth() / 2, 0, 17);
                    paint.setColor(0xffffffff);
                    // Before the first round the counter is 0, and it is shown as round 1.
                    int roundCount = battle.roundCount == 0 ? 1 : battle.roundCount;
                    GlDrawer.getInstance(gl).drawText5(gl, "第" + roundCount + "回合", GlDrawer.getViewWidth() / 2, battleBg.getHeight() / 2, 3, paint);
                    // Smoothing is turned off only for the battle sprites and restored straight
                    // after, so the text and buttons drawn later stay filtered.
                    Texture2D.setSmooth(false);
                    battle.drawBattle(gl);
                    Texture2D.setSmooth(true);

                    if (autoState == 2) {
                        if (viewingBattleLog) {
                            if (actionButton != null) {
                                actionButton.setPosition(GlDrawer.getViewWidth() - actionButton.getWidth2(), GlDrawer.getViewHeight() - actionButton.getHeight2());
                                actionButton.draw(gl);
                            }

                        } else if (actionWidget != null) {
                            actionWidget.setPosition(GlDrawer.getViewWidth() - actionWidget.getWidth2(), GlDrawer.getViewHeight() - actionWidget.getHeight2());
                            actionWidget.draw(gl);
                        }
                    } else if (autoState == 3) {
                        if (viewingBattleLog) {
                            if (resultPanelBg == null) {
                                // The result panel texture is cached in group 12, the same group
                                // cleared when a battle starts and in recoverMap.
                                resultPanelBg = ResourcePool.getTexture("/ui/menu_bg67.png", 12);
                            }
                            if (resultPanelBg != null) {
                                int startY = (GlDrawer.getViewHeight() - resultPanelBg.getHeight()) / 2;
                                resultPanelBg.draw(gl, GlDrawer.getViewWidth() / 2, startY, 17);

                                // The confirm button is built once and reused by later result
                                // screens.
                                if (confirmButton == null) {

                                    confirmButton = new Button2(context);
                                    confirmButton.setText("确定");
                                    confirmButton.setFocusBackground(btnClaimNormal);
                                    confirmButton.setNormalBackground(btnClaimPressed);
                                    confirmButton.setClickListener(new ResetAndHideButtonListener(this));
                                }

                                //绘制
                                if (confirmButton != null) {
                                    // The button sits 264 px below the top of the centred result
                                    // panel.
                                    confirmButton.setPosition(GlDrawer.getViewWidth() / 2 - confirmButton.getWidth2() / 2, startY + 264);
                                    confirmButton.draw(gl);
                                }
                            }
                        }
                    }

                    if (battleOutputButton != null) {
                        battleOutputButton.draw(gl);
                    }
                }
            } else if (state == 29) {
                if (TreasureHuntScreen.getInstance() != null) {
                    TreasureHuntScreen.getInstance().draw(gl);
                }
            } else if (state == 19) {
                if (MapEvent.instance != null) {
                    MapEvent.instance.draw(gl);
                }
            } else if (state == 13) {
                if (SoulRefineScreen.getInstance() != null) {
                    SoulRefineScreen.getInstance().draw(gl);
                }
            } else if (state == 30) {
                if (PartnerSummonScreen.getInstance() != null) {
                    PartnerSummonScreen.getInstance().draw(gl);
                }
            } else if (state == 31) {
                if (ChatRoomView.peekInstance() != null) {
                    ChatRoomView.peekInstance().draw(gl);
                }
            } else if (state == 22) {
                if (GameContext.getInstance() != null) {
                    GameContext.getInstance().draw(gl);
                }
            } else if (state == 26) {
                if (RewardPanel.peekInstance() != null) {
                    RewardPanel.peekInstance().draw(gl);
                }
            } else if (state == 25) {
                if (GuardFlowerView.getInstance() != null) {
                    GuardFlowerView.getInstance().draw(gl);
                }
            } else if (state == 32) {
                if (FarmGardenView.getInstance() != null) {
                    FarmGardenView.getInstance().draw(gl);
                }
            } else if (state == 43) {
                if (SocialPhotoScreen.getInstance() != null) {
                    SocialPhotoScreen.getInstance().draw(gl);
                }
            } else if (state == 57) {
                if (SuperBattle.peekInstance() != null) {
                    SuperBattle.peekInstance().draw(gl);
                }
            } else if (state == 52) {
                if (FactionPanel.getInstance() != null) {
                    FactionPanel.getInstance().draw(gl);
                }
            } else if (state == 53) {
                if (GuildActivityScreen.getSharedInstance() != null) {
                    GuildActivityScreen.getSharedInstance().draw(gl);
                }
            } else if (state == 41 || state == 63 || state == 76) {
                if (HelpMenuView.getInstance() != null) {
                    HelpMenuView.getInstance().draw(gl);
                }
            } else if (state == 44) {
                if (BuyMoneyMenu.getInstance() != null) {
                    BuyMoneyMenu.getInstance().draw(gl);
                }
            } else if (state == 67) {
                if (GameData2.getInstance() != null) {
                    GameData2.getInstance().draw(gl);
                }
            } else if (state == 74) {
                if (GameContext2.getInstance() != null) {
                    GameContext2.getInstance().draw(gl);
                }
            } else if (state == 72) {
                if (FieldBossPanel.getInstance() != null) {
                    FieldBossPanel.getInstance().draw(gl);
                }
            } else if (state == 77) {
                if (TournamentBetScreen.getInstance() != null) {
                    TournamentBetScreen.getInstance().draw(gl);
                }
            }

            // This full-screen pass and the sprite update run after every non-busy state, so they
            // draw over whichever screen was selected.
            drawAlphaBg(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
            updateSprites(gl);
        }
    }

    /**
     * The request is always sent. doRequest only decides whether the scene marks itself as waiting
     * for the reply.
     */
    public void requestReward(boolean doRequest) {
        try {
            if (doRequest) {
                waitingResponse = true;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The payload is opcode 705 followed by the user name as modified UTF. A null name is
            // written as an empty string.
            dos.writeShort(705);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            DebugLog.logCall(logTag, "sendGetNewRewardTask", "发送获取新的悬赏任务");
            // An IOException is logged and nothing is sent. writeUTF throws when the encoded name
            // exceeds 65535 bytes.
            NetManager.send(705, bos.toByteArray(), new HttpResultListener(this), "发送获取新的悬赏任务", true, false, 0L);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true for every touch while the announcement is shown, so no touch reaches the scene.
     * The touches only act once the background animation has reached its last frame.
     */
    public boolean handleTouch2(MotionEvent evt) {
        if (announcementShown) {
            if (announcementBg.getFrame() >= announcementBg.getCurrentFrameCount() - 1) {
                if (announcementView != null) {
                    announcementView.onTouchEvent2(evt);
                }
                if (evt.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) evt.getX();
                    int y = (int) evt.getY();
                    // The close button is hit-tested on release as a 1x1 rectangle at the touch
                    // point.
                    if (enterBounds != null && Tools.rectIntersects(enterBounds[0], enterBounds[1], enterBounds[2], enterBounds[3], x, y, 1, 1)) {
                        announcementShown = false;
                        App.getInstance().getGameView().clearGroup(23);
                        App.getInstance().getGameView().releaseTextures(23);
                        // The announcement view is dropped before the pending event is applied and
                        // the scene resumes.
                        announcementView = null;
                        applyPendingEvent();

                        pauseScene();
                    }
                }
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Returns true when the error was handled. With no network a dialog is shown. Otherwise known
     * disconnect messages are matched by prefix, so trailing detail still matches, and trigger a
     * disconnect. A null or unknown result returns false.
     */
    public boolean handleNetworkError(String result) {
        if (LoginScreen.getNetworkType() == 0) {
            DialogUtil.showMessage("提示", "无网络连接，请开启网络后重新启动游戏", new AppShutdownListener(this));
        } else if (result != null && (result.startsWith("已断开连接") || result.startsWith("尚未登录帐号")
                || result.startsWith("网络连接异常") || result.startsWith("连接超时")
                || result.startsWith("已断开") || result.startsWith("IO异常") || result.startsWith("尚未登录角色"))) {
            App.getInstance().onDisconnected();
        } else {
            return false;
        }
        return true;
    }

    public void openMainMenu() {
        (App.getInstance().getLoadView()).showLoadBar(new BattleResetListener(this));
    }

    /**
     * Every sprite whose serial equals id is removed, not only the first. The array is compacted
     * only if something was removed. The index is a short, so this assumes fewer than 32768 slots.
     */
    public void removeSpritesById(int id) {
        if (enemyManager != null) {
            boolean flag = false;
            for (short k = 0; enemyManager.sprites != null && k < enemyManager.sprites.length; k++) {
                Sprite2 sprite = enemyManager.sprites[k];
                if (sprite != null && sprite.serial == id) {
                    enemyManager.sprites[k] = null;
                    flag = true;
                }
            }
            if (flag) {
                enemyManager.compactSprites();
            }
        }
    }


    /**
     * Does nothing while the stage menu (scene 17) is already open.
     */
    public void openGeneralCopyMap(int sceneId, int param) {
        if (FunctionMenu.sceneId != 17) {
            DebugLog.logCall(logTag, "openGeneralCopyMap", "打开城市" + sceneId + "的普通副本");
            CopyMap[] maps = CopyMap.findCopyMaps(sceneId, 1);
            if (maps != null) {
                // A param of 0 opens with a fresh delay and resets the city scene to state 0. Any
                // other value reuses the saved delay and leaves the scene as it is.
                if (param == 0) {
                    StageSelectMenu.show(context, maps, getDelay());
                    if (FunctionMenu.sceneId != 17) {
                        releaseResources();
                    }
                    copyReady = false;
                    changed = false;
                    cityReady = false;
                    state = 0;

                    FunctionMenu.getInstance().updateFunctions();
                } else {
                    StageSelectMenu.show(context, maps, savedDelay);
                }
                DebugLog.logCall(logTag, "openGeneralCopyMap", "MenuPanUI.state=" + FunctionMenu.sceneId);
                // The menu is given the previous scene id before the id is overwritten with 17.
                // Swapping these two lines would pass 17.
                StageSelectMenu.getInstance().setGravity(FunctionMenu.sceneId);
                App.getInstance().getGameView().queueRunnable(StageSelectMenu.getInstance());
                FunctionMenu.sceneId = 17;
                TeachGuide.checkTrigger(2, 17, 0);
            } else {
                DebugLog.logCall(logTag, "openGeneralCopyMap", "打开普通副本为空");
            }
        }
    }

    /**
     * A null copy is ignored. The copy is stored before sending so the reply handler can tell
     * which copy was requested.
     */
    public void sendGoCopyMap(CopyMap copy) {
        if (copy != null) {
            try {
                waitingResponse = true;
                this.enteringCopy = copy;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // The payload is opcode 802, the user name (empty if null), then the copy id as an
                // int.
                dos.writeShort(802);
                dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
                dos.writeInt(copy.getId());
                String msg = "发送进入副本" + copy.getId();
                DebugLog.logCall(logTag, "sendGoCopyMap", msg);
                NetManager.send(802, bos.toByteArray(), new HttpResultListener(this), msg, true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Layers are drawn back to front, and the level-up animations end on top.
     */
    public void drawOverlays(GL10 gl) {
        drawAwardAnimation(gl);
        drawTaskAnims(gl);
        drawLevelUpAnim(gl);
        drawLevelUpFromSitAnim(gl);
    }

    /**
     * Active only when viewing a battle log while waiting for a boss, outside the battle state. In
     * that case every touch is consumed.
     */
    public boolean handleChoiceTouch(MotionEvent event) {
        if (bossWaiting && viewingBattleLog && state != -1) {
            // The log panel button gets the touch first. Choices react only to ACTION_DOWN and
            // only when no reply is pending.
            if (!waitingResponse && (buttonEh == null || !buttonEh.onTouchEvent2(event))
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Area A, then area B, then the grid cells are tested, and the first hit wins. The
                // first label of the hit entry is parsed as the log id.
                if (choiceAreaA != null && Tools.rectIntersects(choiceAreaA[0], choiceAreaA[1], choiceAreaA[2], choiceAreaA[3], x, y, 1, 1)) {
                    sendGetCopyMapBattleLog(Tools.parseInt(choiceLabelsA[0]));
                } else if (choiceAreaB != null && Tools.rectIntersects(choiceAreaB[0], choiceAreaB[1], choiceAreaB[2], choiceAreaB[3], x, y, 1, 1)) {
                    sendGetCopyMapBattleLog(Tools.parseInt(choiceLabelsB[0]));
                } else if (cellValues != null) {
                    for (byte b = 0; b < cellValues.length; b++) {
                        if (cellValues[b] != null && Tools.rectIntersects(cellValues[b][0], cellValues[b][1], cellValues[b][2], cellValues[b][3], x, y, 1, 1)) {
                            sendGetCopyMapBattleLog(Tools.parseInt(gridLabels[b][0]));
                            return true;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only acts when a map change was ordered. A current copy takes precedence over the city for
     * every resource passed to loadMap.
     */
    public void recoverMap() {
        DebugLog.logCall(logTag, "recoverMap", "111 changeMapByOrder=" + changeMapByOrder);
        if (instance.changeMapByOrder) {
            String bgmFile;
            String alias;
            String bgFile;
            String mapPath;
            String iconPath;
            String script;
            if (instance.copyMap != null) {
                bgmFile = instance.copyMap.getBgImage();
                alias = instance.copyMap.getMapName();
                bgFile = instance.copyMap.getBgm();
                mapPath = instance.copyMap.getSubTitle();
                iconPath = instance.copyMap.getIcon();
                script = instance.copyMap.getDialog();
            } else {
                bgmFile = cityInfo.getBgmFile();
                alias = cityInfo.getSceneName();
                bgFile = cityInfo.getBackgroundFile();
                mapPath = cityInfo.getMapPath();
                iconPath = cityInfo.getMusicFile();
                script = cityInfo.getNpcFile();
            }
            instance.loadMap(bgmFile, alias, bgFile, mapPath, iconPath, script, 12);
            // The flag is cleared only after the reload, so a second call made during loading
            // would reload again.
            instance.changeMapByOrder = false;
            DebugLog.logCall(logTag, "recoverMap", "222 changeMapByOrder=" + changeMapByOrder);
            ResourcePool.clearGroup(11);
            ResourcePool.clearGroup(12);
            try {
                System.gc();
                // This blocks the calling thread for 2 seconds. An interrupt ends the wait early
                // and is ignored.
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
            }
            // Unlike removeSpritesById, this loop needs enemyManager to be non-null. Sprites of
            // kind 1 are cast to PathMover.
            for (short index = 0; enemyManager.sprites != null && index < enemyManager.sprites.length; index++) {
                Sprite2 spr2 = enemyManager.sprites[index];
                if (spr2 != null && spr2.kind == 1) {
                    DebugLog.logCall(logTag, "recoverMap", "后" + ((PathMover) spr2).getCampId());
                }
            }
        }
    }

	public void onEnter() {
		WorldBossUI.bossType = WorldBossUI.BOSS_TYPE_3;
		enterScene((byte) -5);
	}

	public boolean isBossReady() {
		// && binds tighter than ||. Both boss UIs are checked inside the parentheses, so state 0
		// and bossActive are always required.
		return state == 0 && bossActive
				&& (WorldBossUI.getInstance() != null
						&& WorldBossUI.getInstance().state == 2
						||   (BossBattlePage.getInstance())!=null&&(BossBattlePage.getInstance()).pageState==3);
	}

	public void enterBossScene(int cityId,int copyMapId) {
		// Resources are released only when copyMapId is positive. In that case copyMapId is passed to the
		// panel instead of getDelay().
		if (copyMapId>0) {
			releaseResources();
		}
		cityReady=false;
		changed=false;
		copyReady=false;
		// state is reset before it is handed to the panel.
		state=0;
		FunctionMenu.getInstance().updateFunctions();
		if (copyMapId > 0) {
			EliteCopyPanel.open(context, cityId, copyMapId).setGravity(state);
		} else {
			EliteCopyPanel.open(context, cityId, getDelay()).setGravity(state);
		}
		App.getInstance().getGameView().queueRunnable(
				EliteCopyPanel.getInstance());
		FunctionMenu.sceneId = 18;
		resetPlayerState();
	}

	public void showPopup() {
		// Neither toggling nor creation happens while the loading view is shown or the game view
		// is not active.
		if (App.getInstance().getLoadView().getVisibility() == View.VISIBLE
				|| GLGameView.mode != GLGameView.stateActive)
			return;

		if (popupVisible) {
			popupVisible = false;
		} else {
			// 首次打开时创建弹窗控件
			if (this.buttons == null) {
				buttonB = new Button2(instance.context);
				buttonB.setText("");
				buttonB.setFocusBackground(btnClosePressed);
				buttonB.setNormalBackground(btnCloseNormal);
				buttonB.setClickListener(new ClearFlagListener(this));


				// The list is inset by 60 px horizontally and 20 px vertically, which is why its
				// size is reduced by 120 and 40. Example: a 1280x720 view puts it at (400, 180)
				// with a size of 480x360.
				int markerX = 60+(GlDrawer.getViewWidth() - popupWidth) / 2;
				int markerY = 20+(GlDrawer.getViewHeight() - popupHeight) / 2;
				this.buttonA = new ItemList(context);
				buttonA.setPosition(markerX, markerY);
				buttonA.setMarginBottom(10);
				buttonA.setSpacing(10);
				buttonA.setSize(popupWidth - 120, popupHeight-40);
				buttonA.setOrientation(0);

				buttons = new TextLabel[debugMenuItems.length ];
				for (int i = 0; i < buttons.length; i++) {
					buttons[i] = new TextLabel(context);
					buttons[i].setSize(
							this.buttonA.getWidth2() - 150, 0);
					buttons[i].setText(debugMenuItems[i],
							paint);
					buttons[i].setTextColor(Color.WHITE);
					buttons[i].setClickListener(new ScrollListener(this));
					this.buttonA.addChild(buttons[i]);
				}
			}
			popupVisible = true;
		}

	}

	public boolean canInteract() {
		// Interaction is blocked while a script runs, a copy is closing, a boss is pending or
		// active, or the faction map is shown.
		return !isBusy() && !copyClosing && !bossWaiting && !factionMapFlag&&!bossActive;
	}

	public boolean isBusy() {
		return scriptRunner != null && scriptRunner.running;
	}

	public void stopBoss() {
		autoMove = true;
		if (battleHud != null) {
			// Restarts the timer with copyTimeout, which defaults to 5000 ms. actionWidget must
			// already exist.
			battleHud.restart(copyTimeout);
		}
		actionWidget.setVisible(false);
		resetBoss();
	}

	public void resetBoss() {
		// Setting loadStep to 0 makes the next load restart from its first step.
		loadStep = 0;
		FunctionMenu.getInstance().setModeHidden();
		state = -1;
		autoState = 0;
		App.getInstance().playMusic(GameData.cityMusics[CommonUtils
		                  								.randomInt(0, GameData.cityMusics.length - 1)], 100, true);
	}

	public void findEnemyBoss() {
		battleResult = (AutoPathSprite) findPathMover(-3, 5);
		// The reset happens only when a sprite was found.
		if (battleResult != null) {
			bossFound = true;
			resetBoss();
		}
	}

	public void returnToCity() {
		if (copyMap != null
				&& copyMap.getBattleState() == 0) {
			GameData.getInstance().addPower(802,
					1, GameData.staminaPerWipe);
		}
		
		DebugLog.logCall(logTag, "returnCity", "副本回到城市");
		
		DebugLog.logCall(logTag, "returnCity", "11当前已经过的最新副本编号="+GameData.getInstance().copyMapNum);
		DebugLog.logCall(logTag, "returnCity", "11当前已经过的最新副本波数="+GameData.getInstance().copyMapKillTimes);
		
		if (copyMap != null  && copyMap.getDifficulty()==1) {
			
			DebugLog.logCall(logTag, "returnCity", "11当前副本编号="+copyMap.getId());
			DebugLog.logCall(logTag, "returnCity", "11当前副本杀完怪的波数="+(int) copyMap.getBattleState());
			
			// Progress only moves forward. Example: with lastCopyId 5 and lastCopyWave 2, clearing
			// wave 3 of copy 5 stores (5, 3), while any wave of copy 4 leaves it unchanged.
			if ((copyMap.getId()) > GameData.getInstance().copyMapNum
					|| (copyMap.getId() == GameData.getInstance().copyMapNum && copyMap
							.getBattleState() > GameData.getInstance().copyMapKillTimes)) {
				 
				GameData.getInstance().copyMapNum= copyMap
						.getId();
				GameData.getInstance().copyMapKillTimes = copyMap
						.getBattleState();
			}
		}
		
		DebugLog.logCall(logTag, "returnCity", "22当前已经过的最新副本编号="+GameData.getInstance().copyMapNum);
		DebugLog.logCall(logTag, "returnCity", "22当前已经过的最新副本波数="+GameData.getInstance().copyMapKillTimes);
		
		/* 切换回来 */
		switchScene(cityInfo.getId(), 3);
		
		copyAnimDone = false;
	}

	public void resetPlayerState() {
		// Does nothing until the current player exists.
		if(GameData.getInstance().roles == null || GameData.getInstance().roles[GameData.roleIndex] == null){
			return;
		}
		
		this.autoWalk = false;
		if (menuLayer != null) {
			menuLayer.setVisible(false);
		}
		GameData.getInstance().roles[GameData.roleIndex].moving = false;
		// Motion types 2 and 3 set directions 0 and 1. Any other type keeps the current direction.
		if (GameData.getInstance().roles[GameData.roleIndex].owner != null) {
			if (GameData.getInstance().roles[GameData.roleIndex].owner.getAnimIndex() == 2) {
				GameData.getInstance().roles[GameData.roleIndex].setAction(0);
			} else if (GameData.getInstance().roles[GameData.roleIndex].owner.getAnimIndex() == 3) {
				GameData.getInstance().roles[GameData.roleIndex].setAction(1);
			}
		}
	}

	public void suspend() {
		startFadeIn();
		copyClosing = true;
	}

	public void showLoadingView(int weatherCode) {
		// The backdrop is created only once. Its screen size follows the map only when a map is
		// loaded.
		if (backdrop == null) {
			backdrop = new Weather();
			backdrop.setFlashSize(GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());
		}
		
		if (background != null) {
			backdrop.setScreenSize(background.getWidth(),
					background.getHeight());
		}
		backdrop.setWeatherType(weatherCode);
		backdrop.setOffset(cameraX, cameraY);
	}

	public void drawBattleOverlay(GL10 gl) {
		// 绘制弹窗背景、关闭按钮和列表
		if (popupVisible && buttonA != null) {
			int x = (GlDrawer.getViewWidth() - popupWidth) / 2;
			int y = (GlDrawer.getViewHeight() - popupHeight) / 2;
			GlDrawer.getInstance(gl).drawRect(gl, x, y, popupWidth, popupHeight,
					Color.BLACK, true);
			// The close button is placed at the popup's top-right corner every frame, because the
			// popup is recentred on the current view size.
			buttonB.setPosition(popupWidth + x - buttonB.getWidth2(), y);
			buttonB.draw(gl);
			buttonA.draw(gl);
		}
	}

	public void drawScrollText(GL10 gl) {
		if (scrollInfos != null) {

			if (scrollBg == null) {
				scrollBg = ResourcePool.getTexture("/ui/bpbg04.png", 10);
				noticeIcon = ResourcePool.getTexture("/ui/menu_icon_ntc.png", 10);
			}

			int w = scrollBg.getWidth();
			int h = scrollBg.getHeight();
			int x = (GlDrawer.getViewWidth() - w) / 2;
			int y = 100;
			scrollBg.draw(gl, x, y, 20);
			noticeIcon.draw(gl, x + 5,
					y -6, 20);
			// 绘制剪切的文字
			int clipX = x + 5 + noticeIcon.getWidth() - 3;
			// The clip runs from just right of the icon to 10 px before the background's right
			// edge, and it must be restored after the loop.
			GlDrawer.getInstance(gl).setClip(gl, clipX, y, x + w - 10 - clipX, h);
			for (int i = 0; i < scrollInfos.length; i++) {
				if (!CommonUtils.isNullOrEmpty(scrollInfos[i])) {
					// A sprite is built the first time index i has none. scrollSprites[i] is read
					// right after, so the array must reach index i here.
					if (scrollSprites == null || i >= scrollSprites.length) {
						// The paint is shared. Size 17 is used only for measuring and building
						// this sprite, and the default is restored below.
						this.paint.setTextSize(17);
						// The id counter wraps, so r always stays within 38000 to 38999.
						if (scrollTextCounter >= 1000) {
							scrollTextCounter = 0;
						}
						int r = 38000 + scrollTextCounter++;
						int width = Tools.measureText(this.paint,
								scrollInfos[i]);
						DebugLog.logDebugCall(logTag, "paintScrollInfo",
								"w_colorfulText=" + width);
						GLSprite iconSprite = new GLSprite(
								CityScene.this,
								getContext(), this.paint, r);
						iconSprite.setSize(width, h);
						iconSprite.addText(scrollInfos[i], "|", -2303700);
						iconSprite.scrollX = x + w;
						// Example: a line width of 100, count 3 and spacing 10 give a total width
						// of 320.
						iconSprite.totalWidth = iconSprite.getRowWidth(0)
								* iconSprite.count
								+ (iconSprite.count - 1)
								* iconSprite.spacing;
						scrollSprites = iconSprite.appendSprite(
								scrollSprites, iconSprite);

						this.paint.setTextSize(GameData.fontSize);
					}

					if (scrollSprites[i] != null && !scrollSprites[i].finished) {
						boolean onScreen = true;
						// A message waits until the previous one's right end has scrolled left of
						// the clip edge minus scrollGap, which keeps messages in a queue with a
						// gap.
						if (i - 1 >= 0 && scrollSprites[i - 1] != null) {
							if (scrollSprites[i - 1].posX
									+ scrollSprites[i - 1].totalWidth > x + w - 10 - scrollGap)
								onScreen = false;

						}
						if (onScreen) {
							// Once the text has moved fully left of clipX, its texture is released
							// and both entries are nulled, so it is never rebuilt.
							if(scrollSprites[i].posX + scrollSprites[i].totalWidth>clipX){
								scrollSprites[i].drawRepeated(gl, y + (h - scrollSprites[i].getTotalHeight()) / 2
										+ 1);

							} else {
								scrollSprites[i].finished = true;
								App.getInstance().getGameView()
										.clearGroup(
												scrollSprites[i].styleId);
								App.getInstance().getGameView()
										.releaseTextures(
												scrollSprites[i].styleId);
								scrollSprites[i] = null;
								scrollInfos[i] = null;
							}
						}

					}
				}
			}
			GlDrawer.getInstance(gl).restoreClip(gl);
			boolean allowed = true;
			// When every entry is empty, both arrays are dropped so the next notice starts from
			// index 0.
			for (int i = 0; i < scrollInfos.length; i++) {
				if (!CommonUtils.isNullOrEmpty(scrollInfos[i])) {
					allowed = false;
					break;
				}
			}
			if (allowed) {
				scrollInfos = null;
				scrollSprites = null;
			}

		}

	}

	public void drawEnterPrompt(GL10 gl) {


		if (!announcementShown|| App.getInstance().getLoadView().getVisibility() == View.VISIBLE)
			return;
		// 覆盖屏幕设置一层蒙版
		GlDrawer.getInstance(gl).drawRect(gl, 0, 0,
				GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 0x7f000000,
				true);
		if (announcementView != null) {
			int right = GlDrawer.getViewWidth();
			int left = 0;
			int centerY = GlDrawer.getViewHeight()/2;
			int centerX = (right+left)/2;
			
			announcementBg.setPosition(centerX, centerY);
			announcementBg.draw(gl);
			// Any value modulo 1 is 0, so the background advances every frame, while the arrow
			// below advances every second frame.
			if (frameCounter % 1 == 0) {
				announcementBg.advance(false);
			}
			// 背景动画播放到第13帧后才显示内容
			if (announcementBg.getFrame() >= 13) {
				int marginRight = 5;
				int x = centerX-announcementView.getWidth2()/2-marginRight;
				int y = centerY - announcementView.getHeight2()/2;
				announcementView.setPosition(x, y);
				announcementView.draw(gl);
				
				
				int announcementX;
				int announcementY = y - this.gap - Tools.getFontHeight(textPaint);
				textPaint.setColor(Color.BLACK);
				
				announcementX = GlDrawer.getViewWidth() /2 ;
				GlDrawer.getInstance(gl).drawText5(gl, this.announcement,
						announcementX, announcementY,
						17, textPaint);
				
        	    //arrow
                announcementX = x +announcementView.getWidth2()-39;
                announcementY = y+announcementView.getHeight2()+this.gap;	
                
                announcementArrow.setPosition(announcementX,announcementY+13);
                announcementArrow.draw(gl);
                
                if (frameCounter % 2 == 0) {
        			announcementArrow.advance(true);
        		}
                
               
                textPaint.setColor(Color.BLUE);
                
                	
                GlDrawer.getInstance(gl).drawText5(gl,  "点击进入仙魔九界的世界", announcementX-39-5, announcementY, 24, textPaint);

				// The tap area is kept as x, y, width and height with a fixed height of 70. It is
				// refreshed every frame so it follows the layout, and the same array is reused.
				if (enterBounds == null) {
					enterBounds = new int[] { x,
							announcementY,
							announcementView
									.getWidth2(),
									70};

				} else {
					enterBounds[0] = x;
					enterBounds[1] = announcementY;
					enterBounds[2] = announcementView
							.getWidth2();
					enterBounds[3] = 70;
				}

			}
		}
	}
	
	/** True while a copy map is entered, from its load until the return to the city. */
	public boolean isInCopyMap() {
		return bossWaiting;
	}

	public boolean isAvailable(int uiType, int uiId) {

		return openUI(uiType, uiId, 0);
	}

	public boolean isStageCleared(int stageId) {
		boolean isComplete = false;
		// Being on the completed list counts as cleared. Otherwise the task must be in state 2.
		if (!Tools.containsInt(TaskData.manager.getFinishedIds(), stageId)) {
			TaskItem value = TaskData.manager
					.getTaskById(stageId);
			if (value != null
					&& value.getState() == 2) {
				isComplete = true;
			}
		} else {
			isComplete = true;
		}
		return isComplete;
	}

	public boolean isStageReplayable(int stageId) {
		boolean isComplete = false;
		if (!Tools.containsInt(TaskData.manager.getFinishedIds(), stageId)) {
			TaskItem value = TaskData.manager
					.getTaskById(stageId);
			// Unlike isStageCleared, this also requires the task's done flag.
			if (value != null
					&& value.getState() == 2
					&& value.done) {
				isComplete = true;
			}
		} else {
			isComplete = true;
		}
		return isComplete;
	}

	public boolean hasOwned(int stageId) {
		return Tools.containsInt(TaskData.manager.getFinishedIds(), stageId);
	}

	public void initEnemies() {
		if(GameData.getInstance().bossPlayers!=null){

			// Caps the extra players at WorldBossUI.maxPlayers by copying the first entries.
			// Otherwise otherPlayers refers to the same array as bossPlayers.
			if(GameData.getInstance().bossPlayers.length>WorldBossUI.maxPlayers)
			{
				GameData.getInstance().otherPlayers=new Partner2[WorldBossUI.maxPlayers];
				System.arraycopy(GameData.getInstance().bossPlayers, 0, GameData.getInstance().otherPlayers, 0, WorldBossUI.maxPlayers);
			}else{
				GameData.getInstance().otherPlayers=GameData.getInstance().bossPlayers;
			}

		}
		// otherPlayers is already assigned above even when this returns early. Only name textures
		// and positions are skipped.
		if (GameData.getInstance().roles == null
				|| GameData.getInstance().roles[GameData.roleIndex] == null)
			return;
		for (int i = 0; GameData.getInstance().otherPlayers!=null&&i < GameData.getInstance().otherPlayers.length; i++) {
			GameData.getInstance().otherPlayers[i].nameTexture = GlDrawer
					.createStrokedText(
							GameData.getInstance().otherPlayers[i].name,
							-11560193,
							-12183031,
							2, 0xff,
							this.paint,25);
			// x is drawn between spawnArea[0] and spawnArea[0] + spawnArea[2]. y is drawn between spawnArea[1]
			// and spawnArea[1] + spawnArea[3].
			int n = CommonUtils.randomInt(
					GameData.getInstance().bossRect[0],
					GameData.getInstance().bossRect[0]
							+ GameData.getInstance().bossRect[2]);
			int n2 = CommonUtils.randomInt(
					GameData.getInstance().bossRect[1],
					GameData.getInstance().bossRect[1]
							+ GameData.getInstance().bossRect[3]);
			GameData.getInstance().otherPlayers[i].setPosition(n,
					n2);
			
			long delta = 0;
			if(WorldBossUI.worldBossStartTimer!=null){
				// Milliseconds since the start of the server day. Subtracting this from the boss
				// start time gives the wait until the start. Example: a start value of 43200000
				// with 43140000 elapsed gives a 60000 ms wait.
				long elapsed = GameData.getServerTime()- CommonUtils.startOfDayGmt8(GameData.getServerTime());
				 delta =WorldBossUI.worldBossTimeA - elapsed;
				 if( WorldBossUI.bossType==2){
					 delta =WorldBossUI.worldBossTimeB - elapsed;
				 }
			}
			// Each player appears 2 to 10 seconds after the boss start. With no start timer, delta
			// stays 0 and the offset counts from now.
			int randMs = CommonUtils.randomInt(
					 (int)delta+2000,
					 (int)delta+10000);

			GameData.getInstance().otherPlayers[i].appearTime = System
					.currentTimeMillis()
					+ randMs;

		}
		addOtherPlayers();
	}

	public void loadBossActivity() {
		App.getInstance().getLoadView()
		.setLoadNote("加载" + bottomBar.name
				+ "BOSS活动资源");
		// One step runs per call, and loadStep doubles as the loading percent, from 0 to 100.
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(4);
			bigMapMode = false;
			activeNpc = null;
			loadMap(null, bottomBar.iconName, null,
					null, null,null,
					26);
			loadStep = 20;
		} else if (loadStep == 20) {
			GameData.getInstance().roles[GameData.roleIndex].setPosition(
					bottomBar.enterPositions[0],
					this.bottomBar.enterPositions[1]);
			GameData.getInstance().roles[GameData.roleIndex].setAction(1);
			if (enemyManager != null) {
				enemyManager
						.addSprite(GameData.getInstance().roles[GameData.roleIndex]);
			}
			updateCamera(
					GameData.getInstance().roles[GameData.roleIndex].posX,
					GameData.getInstance().roles[GameData.roleIndex].posY,
					GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());
			loadStep = 40;
		} else if (loadStep == 40) {
			// BOSS 放在区域中心
			short[] npcTransferPos = new short[] {
					(short) (bottomBar.ranges[0] + bottomBar.ranges[2] / 2),
					(short) (bottomBar.ranges[1] + bottomBar.ranges[3] / 2) };

			SpriteAnimation ani = new SpriteAnimation();
			ani.loadData(this.bottomBar.tag, "pics",26);
			AutoPathSprite sprite = new AutoPathSprite();
			sprite.serial = -10000;
			sprite.setBody(ani);
			sprite.setPosition(npcTransferPos[0], npcTransferPos[1]);
			// A single path point, equal to the start, keeps the boss on its spot.
			sprite.pathPoints = new short[] {
					npcTransferPos[0], npcTransferPos[1] };
			sprite.setAction(0);
			sprite.setStep(AutoPathSprite.STEP_SIZE);
			sprite.hitRect = bottomBar.ranges;
			sprite.hasHitRect = bottomBar.canMove;
			sprite.cachedPos = new int[]{bottomBar.price};
			sprite.cachedSize = bottomBar.enemyPositions;
			
			enemyManager.addSprite(sprite);
			sprite.setVisible(true);
			DebugLog.printShorts(npcTransferPos, logTag + "pos ==>");
			DebugLog.printShorts(npcTransferPos, logTag + "pos ==>");
			DebugLog.printInts(sprite.cachedSize, logTag+"enemy.enemyPos ==>");
			DebugLog.logDebug(logTag, "ani =>" + ani + "  everydayBoss.aniPath=>" + bottomBar.tag);
			DebugLog.logDebug(logTag, "enemy =>" + sprite);

			bossActive = true;
			loadStep = 60;
		} else if (loadStep == 60) {
			/* 创建战斗对象 */
			BossBattlePage.getInstance(context);

			// Step 60 repeats until the battle page exists, and only then moves on.
			if (BossBattlePage
					.getInstance() != null) {
				BossBattlePage
				.getInstance().setBattle(bottomBar);
				loadStep = 70;
			}
		} else if (loadStep == 70) {
			if (BossBattlePage
					.getInstance() != null) {
				BossBattlePage
						.getInstance().tickTimers();
			}
			// Step 70 holds until the battle page reports closing. The instance is read without a
			// null check here.
			if (BossBattlePage.getInstance().closing) {
				loadStep = 80;
			}
		} else if (loadStep == 80) {
			initTouchEffect();
			resumeScene();

			loadStep = 100;
		} else if (loadStep == 100) {
			App.getInstance().playMusic(
					bottomBar.musicName, 100,
					true);
			FunctionMenu.getInstance().paused = true;
			state = 0;
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	public void openFunction(int functionId ) {
		// The id is appended only once, so repeated calls do not duplicate it.
		if(!Tools.containsInt(GameData.getInstance().roles[GameData.roleIndex].extraCounts, functionId)){
			GameData.getInstance().roles[GameData.roleIndex].extraCounts=Tools.appendInt(
					GameData.getInstance().roles[GameData.roleIndex].extraCounts, functionId);
		}
		IconButton newFunction= FunctionMenu.getInstance()
				.findFunction(functionId);
		DebugLog.logDebugCall(logTag, "openFunction", "最后新开的功能="+newFunction);
		if (newFunction != null) {
			
			newFunction.unlocked = true;
			DebugLog.logDebugCall(logTag, "openFunction", "最后新开的功能编号="+newFunction.id);
			if (newFunction.id == 24) {
				if(GameData.getInstance().roles[GameData.roleIndex].mount==null){
					MountData.initMountWithTask(GameData.getInstance().roles[GameData.roleIndex], 10);
				}
			} else if (newFunction.id == 32) {
				for(byte i=0;GameData.getInstance().roles[GameData.roleIndex].farm!=null&&GameData.getInstance().roles[GameData.roleIndex].farm.plots!=null;i++){
					if(i>=GameData.getInstance().roles[GameData.roleIndex].farm.plots.length)
						break;
					if(GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].isAvailable()){
						GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(1);
					}
				}
				
			}else if (newFunction.id == 7) {
					GameData.getInstance().roles[GameData.roleIndex].meridians[0].setActivated(true);
					DialogUtil.showSized("经脉",
					"恭喜您， "+GameData.getInstance().roles[GameData.roleIndex].meridians[0]
										.getName()+" 已成功开启",null,12);
	
			} else if (newFunction.id == 39 || newFunction.id == 40) {
				LiveAndChallengeData.resetTipState();
			} else if (newFunction.id == 42) {
				GameData.getInstance().alchemyCount = 0;
			}else if (newFunction.id == 66) {
				GameData.getInstance().addTimesRewardTask(336,
						1,1, GameData.getServerTime());
				requestReward(false);
			} else if (newFunction.id == 4) {
				Equip[] soulArr = Equip
						.getEquipsByType(0);
				for (int i = 0; soulArr != null && i < soulArr.length; i++) {

					int openLevel = Equip
							.getSoulOpenLevel(soulArr[i].getPosition());
					DebugLog.logCall(logTag,
							"openFunction", "检测开启装备印魂" + i
									+ ",需要等级" + openLevel + "，当前主角等级="
									+ GameData.getInstance().roles[GameData.roleIndex].getLevel());

					// 玩家达到对应等级时，印魂自动激活
					if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= openLevel) {
						soulArr[i].bound = true;
					}
				}
			} else if (newFunction.id == 71) {
				if(App.isServerChannel()){
					if(!GameData.mailBound||!GameData.phoneBound||!GameData.identityBound){
						// 此功能在这里无额外处理
					}
				}
			}else if (newFunction.id == 47) {
				WorldBossUI.refreshSchedule();
			}
			// Functions in state 0 are highlighted only when they have a teaching step. All other
			// states are always highlighted.
			if (newFunction.getState() == 0 ) {
				if (newFunction.hasTeach) {
					newFunction.animating = true;
				}
			} else {
				newFunction.animating = true;
			}
			functionPending = false;
			// Only one function keeps the highlight, so the previous holder stops animating.
			if(awardHolder!=null){
				awardHolder.animating=false;
			}
			awardHolder = newFunction;
			TeachGuide.stop();
		}
		if (awardHolder != null) {
			DebugLog.logDebugCall(logTag, "openFunction", "所有新开的功能," + awardHolder + ",编号=" +
					awardHolder.id
					+ ",isopen=" + getInstance().awardHolder.unlocked + ",new="+getInstance().awardHolder.animating);
		}else{
			DebugLog.logDebugCall(logTag, "openFunction", "所有新开的功能为null");
		}
	}

	public void sendOpenFunction(int functionId) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream dos;
			dos = new DataOutputStream(bo);

			// The request body is a short 336, then the session id as UTF with an empty string
			// when null, then the function id as a short.
			dos.writeShort(336);

			dos.writeUTF(GameData.sessionKey!= null ? GameData.sessionKey: "");
			dos.writeShort(functionId);

			String strMessage = "发送开启功能"+functionId;
			DebugLog.logCall(logTag, "sendOpenFunction", strMessage);
			HttpResultListener i = new HttpResultListener(this);
			NetManager.send(336,
			bo.toByteArray(), i, strMessage,
			false, true);


		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendPendingFunctions() {
		for (int i = 0; getInstance().awardsA!= null
				&& i < getInstance().awardsA.length; i++) {
			if (getInstance().awardsA[i].checkRequirements()) {
				DebugLog.logCall(logTag,
						"checkSendOpenFunction", "发送开启功能="
								+ getInstance().awardsA[i].name);
				getInstance().sendOpenFunction(
						getInstance().awardsA[i].id);
				// The function is opened locally right after sending, without waiting for the
				// reply.
				openFunction(getInstance().awardsA[i].id);
			}
		}
	}

  // Starts sitting after the hero has stayed idle long enough, and stops it once the hero moves.
  public void checkAutoSit()
  {
    // Each nested check below skips the whole pass: no hero yet, busyFlag with one of these
    // battleOverCode values, isBusy(), or copyClosing.
    if (GameData.getInstance() != null)
      if ((GameData.getInstance().roles != null) && (GameData.getInstance().roles[GameData.roleIndex] != null))
        if ((busyFlag) && ((battleOverCode == -1) || (battleOverCode == -2) || (battleOverCode == -3) || (battleOverCode == 38)))
        {
        }
        else if (isBusy()) {
        } else if (!copyClosing)
          if (GameData.getInstance().roles[GameData.roleIndex].moving)
          {
            // Moving clears the idle timer, so the sitDelay count restarts from the next idle
            // pass.
            sitStartTime = 0L;
            if (GameData.getInstance().prState == 1)
            {
              sendStopSit();
              // sitState leaves 1 here, so the stop request goes out once rather than on every
              // moving pass.
              GameData.getInstance().prState = -3;
            }
          } else if (GameData.getInstance().prState == 0)
          {
            // A sitStartTime of 0 means no idle period is being timed; the first idle pass only
            // records the start time.
            if (sitStartTime == 0L)
            {
              sitStartTime = System.currentTimeMillis();
            }
            else if (System.currentTimeMillis() - getInstance().sitStartTime >= getInstance().sitDelay)
            {
              getInstance().sendStartSit();
              // sitState leaves 0, so later idle passes do not send the start request again.
              GameData.getInstance().prState = -2;
            }
          }
  }

  public EmptyNotifier getHelper()
  {
    // Created on first use, then the same instance is returned each time.
    if (notifier == null)
      notifier = new EmptyNotifier(this);
    return notifier;
  }

  public void sendFieldBossStarQuery()
  {
    try
    {
      // requestPending is raised before the request is sent, and only if the panel exists.
      if (FieldBossPanel.getInstance() != null)
        FieldBossPanel.getInstance().requesting = true;
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      // Body is the opcode, matching the id given to NetManager.send, then the session key.
      dis.writeShort(2807);
      // writeUTF throws NullPointerException on null, so a missing session key goes out as an
      // empty string.
      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      DebugLog.logCall(logTag, "sendFieldBossGetStar2", "发送获取指定编号延时野外BOSS的星级信息");
      NetManager.send(2807, bis.toByteArray(), new HttpResultListener(this), "发送获取指定编号延时野外BOSS的星级信息", true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendResetData()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(327);

      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      DebugLog.logCall(logTag, "sendResetData", "发送到第二天数据重置");
      NetManager.send(327, bis.toByteArray(), new HttpResultListener(this), "发送到第二天数据重置", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendJjcAwardTimeQuery()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(907);
      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      DebugLog.logCall(logTag, "sendGetJjcAwardTime", "发送获取竞技场奖励发放时间");
      NetManager.send(907, bis.toByteArray(), new HttpResultListener(this), "发送获取竞技场奖励发放时间", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendStartSit()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(333);
      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");

      DebugLog.logCall(logTag, "sendStartSit", "发送开始打坐");
      NetManager.send(333, bis.toByteArray(), new HttpResultListener(this), "发送开始打坐", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendAddPower5Min()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(354);

      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      DebugLog.logCall(logTag, "sendAddPower5Min", "发送5分钟加体力");
      NetManager.send(354, bis.toByteArray(), new HttpResultListener(this), "发送5分钟加体力", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
