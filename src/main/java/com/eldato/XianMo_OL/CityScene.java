package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;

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
import com.eldato.UI.ExplorationScreen;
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
import com.eldato.UI.LabelView2;
import com.eldato.UI.HelpButton;
import com.eldato.UI.ScrollContainer;
import com.eldato.UI.LoadingTextAnimator;
import com.eldato.UI.TextLabel;
import com.eldato.UI.DialogUtil;
import com.eldato.util.AppConfig;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.util.graphics.ImageLoader;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen state for the city. The constructor sets the static instance and releaseResources2 clears
 * it, so only one scene is meant to be live at a time. The public static switches are not touched
 * by releaseResources2, so they keep their values when a new scene is built.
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
    public static short frameCounter;
    static final String logTag = CityScene.class.getSimpleName() + " ";
    public static boolean weatherEffectEnabled = true;
    public static boolean cfgOptionEnabled = true;
    public static boolean cfgSoundEnabled = true;
    public static boolean cfgMusicEnabled = true;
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
    public SceneData cityInfo;
    public BattleManager2 battle;
    public IconButton[] topIcons;
    public IconButton[] leftIcons;
    public IconButton[] activityIcons;
    public IconButton[] rightIcons;
    public IconButton[] bottomIcons;
    public IconButton selectedIcon;
    public boolean layoutDirty;
    public boolean touchLocked;
    public boolean menuVisible;
    public boolean chatVisible;
    public int state;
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
    private boolean paused;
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
    public ScrollContainer scrollView;
    public LabelView2 actionButton;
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
    private ScrollContainer noticeView;
    private Paint noticePaint;
    private String noticeText;
    private SpriteAnimation noticeBg;
    private SpriteAnimation noticeArrow;
    private int[] noticeColors;
    private com.eldato.UI.OverlayPanel overlay;
    private long noticeTime;
    private short[] npcIds;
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
    private SpriteAnimation loadingAnim;
    private boolean loadingShown;
    public Paint paint;
    private int[] taskIconIds;
    private Texture2D taskIconAccept;
    private Texture2D taskIconComplete;
    TaskData acceptedTask;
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
    TeachGuideData teachGuide;
    CityNpc selectedNpc;
    private Texture2D chatBg;
    boolean chatShown;
    private int chatLines;
    private Texture2D btnClaimNormal;
    private Texture2D btnClaimPressed;
    private Texture2D btnOkNormal;
    private Texture2D btnOkPressed;
    private LabelView2 okButton;
    LabelView2 cancelButton;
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
    private LabelView2 onlineClaimButton;
    private LabelView2 onlineCloseButton;
    boolean changed;
    private Texture2D salaryBg;
    private Texture2D salaryTitle;
    private LabelView2 salaryClaimButton;
    private LabelView2 salaryCloseButton;
    boolean copyReady;
    private Texture2D privilegeTitle;
    private LabelView2 privilegeClaimButton;
    private LabelView2 privilegeCloseButton;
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
    public int cameraX;
    private int rankCount;
    private Texture2D rankBg;
    private int[] rankIds;
    private byte[] rankTypes;
    private String[] rankNames;
    private SkillData allSkills;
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
    private LabelView2 eventButton;
    String[] eventNames;
    private int[] eventIds;
    String[] eventDescs;
    private int[] eventStates;
    String[][] eventRewards;
    private int[][] eventRewardIds;
    String eventTip;
    private int[] eventTimes;
    Texture2D eventFrame;
    private LabelView2 eventPrevButton;
    private LabelView2 eventNextButton;
    private String[] rewardNames;
    private RewardItem[] rewardItems;
    private Texture2D rewardBg;
    public int cameraY;
    public TileMap2 enemyManager;
    public boolean sceneLocked;
    CopyMap currentCopy;
    TaskItem completedTask;
    boolean dialogOpen;
    DialogBox dialogBox;
    public int sceneId;
    ScriptRunner scriptRunner;
    boolean scriptRunning;
    public byte appearDirection;
    public EscortEventData autoFightHandler;
    SpriteAnimation appearAnim;
    short[] appearPath;
    boolean appearing;
    byte appearStep;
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
    /**
     * This is fixed when the scene is built. A later change of view height does not move the
     * bottom bar.
     */
    private int bottomBarY = GlDrawer.getViewHeight() - 88;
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
    public Context context;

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
     * Draws the daily salary panel while changed is true. drawAwardAnimation clears changed once
     * the salary animation finishes. A null salary pair for the current level draws nothing.
     */
    private void drawSalaryAward(GL10 gl) {
        if (changed) {
            // The pair is read as copper in is[0] and prestige in is[1], the same order used when
            // the reward is granted.
            int[] is = LiveAndChallengeData.getSalaryPair(GameData.getInstance().roles[GameData.currentRole].getLevel());
            if (is != null) {
                // The title is loaded together with the background, so only the background is
                // tested. Both stay cached for later frames.
                if (salaryBg == null) {
                    salaryBg = ImageLoader.loadTexture("/ui/menu_mrflbg.png", 10);
                    salaryTitle = ImageLoader.loadTexture("/ui/menu_tt_27.png", 10);
                }
                // The buttons reuse the shared claim and close textures. They are built once and
                // then only repositioned each frame.
                if (salaryClaimButton == null) {
                    salaryClaimButton = new LabelView2(context);
                    salaryClaimButton.setText("\u9886\u53d6");
                    salaryClaimButton.setNormalImage(btnClaimNormal);
                    salaryClaimButton.setPressedImage(btnClaimPressed);
                    salaryClaimButton.setListener(new SalaryClaimListener(this));
                }
                if (salaryCloseButton == null) {
                    salaryCloseButton = new LabelView2(context);
                    salaryCloseButton.setNormalImage(btnCloseNormal);
                    salaryCloseButton.setPressedImage(btnClosePressed);
                    salaryCloseButton.setListener(new SalaryCloseListener(this));
                }
                if (salaryBg != null) {
                    // The panel is centred on screen. For an 800-pixel view and a 400-pixel
                    // background, x is 200.
                    int x = (GlDrawer.getViewWidth() - salaryBg.getWidth()) / 2;
                    int y = (GlDrawer.getViewHeight() - salaryBg.getHeight()) / 2;
                    salaryBg.draw(gl, x, y, 20);
                    salaryTitle.draw(gl, salaryBg.getWidth() / 2 + x, y + 6, 17);
                    salaryCloseButton.setPosition(x + salaryBg.getWidth() - salaryCloseButton.getWidth(), y);
                    salaryCloseButton.draw(gl);
                    paint.setColor(-71107);
                    paint.setTextSize(15.0F);
                    GlDrawer.get(gl)
                            .drawString(gl,
                            "\u6bcf\u5929\u514d\u8d39\u9886\u53d6\uff0c\u5956\u52b1\u4f1a\u968f\u7b49\u7ea7\u63d0\u5347",
                            GlDrawer.getViewWidth() >> 1, 160, 17, paint);
                    paint.setColor(-1);
                    // These values sit at fixed screen coordinates, not offsets from x and y. They
                    // line up with the background only at the layout they were placed for.
                    GlDrawer.get(gl).drawString(gl, "" + is[0], 337, 278, 17, paint);
                    GlDrawer.get(gl).drawString(gl, "" + is[1], 460, 278, 17, paint);
                    // paint is a shared public field. The text size is restored so later drawing
                    // does not inherit 15.
                    paint.setTextSize(GameData.defaultTextSize);
                    if (salaryClaimButton != null) {
                        salaryClaimButton.setPosition(GlDrawer.getViewWidth() / 2 - salaryClaimButton.getWidth() / 2, 310);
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
                privilegeBg = ImageLoader.loadTexture("/ui/menu_tqfhbg.png", 10);
                privilegeBgGoldOnly = ImageLoader.loadTexture("/ui/menu_zxjlbg02.png", 10);
                privilegeTitle = ImageLoader.loadTexture("/ui/menu_tt_30.png", 10);
            }
            if (privilegeClaimButton == null) {
                privilegeClaimButton = new LabelView2(context);
                privilegeClaimButton.setText("\u9886\u53d6");
                privilegeClaimButton.setNormalImage(btnClaimNormal);
                privilegeClaimButton.setPressedImage(btnClaimPressed);
                privilegeClaimButton.setListener(new PrivilegeClaimListener(this));
            }
            if (privilegeCloseButton == null) {
                privilegeCloseButton = new LabelView2(context);
                privilegeCloseButton.setNormalImage(btnCloseNormal);
                privilegeCloseButton.setPressedImage(btnClosePressed);
                privilegeCloseButton.setListener(new PrivilegeCloseListener(this));
            }
            // Nothing is drawn until both backgrounds exist, because either one may be chosen
            // below.
            if (privilegeBg != null && privilegeBgGoldOnly != null) {
                // Entry 7 of the privilege text is read as the stamina amount and entry 0 as the
                // gold amount. drawAwardAnimation grants the same two values.
                int stamina = Tools.parseInt(com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.currentRole].vipLevel, 7));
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
                privilegeCloseButton.setPosition(x + privilegeBg.getWidth() - privilegeCloseButton.getWidth(), y);
                privilegeCloseButton.draw(gl);
                paint.setTextSize(15.0F);
                paint.setColor(-65536);
                GlDrawer.get(gl)
                        .drawBorderedString(gl,
                        com.eldato.UI.VipPayView.getPrivilegeName(GameData.getInstance().roles[GameData.currentRole].vipLevel)
                        + "\u6bcf\u65e5\u8fd4\u8fd8", GlDrawer.getViewWidth() >> 1, 155, -65536, 0, 2,
                        17, paint);
                GlDrawer.get(gl)
                        .drawBorderedString(gl,
                        TimeUtil.formatDate(GameData.getInstance().roles[GameData.currentRole].vipExpireTime) + "\u5230\u671f",
                        GlDrawer.getViewWidth() >> 1, Tools.getFontHeight(paint) + 155, -3420669, 0, 2, 17, paint);
                paint.setColor(-1);
                if (stamina > 0) {
                    GlDrawer.get(gl).drawString(gl, "" + com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.currentRole].vipLevel, 0), 337, 278, 17, paint);
                    GlDrawer.get(gl).drawString(gl, "" + stamina, 460, 278, 17, paint);
                } else {
                    // With no stamina there is one value only, so it is centred instead of placed
                    // in the left column.
                    GlDrawer.get(gl)
                            .drawString(gl, "" + com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.currentRole].vipLevel, 0), GlDrawer.getViewWidth() >> 1, 278, 17, paint);
                }
                paint.setTextSize(GameData.defaultTextSize);
                if (privilegeClaimButton != null) {
                    privilegeClaimButton.setPosition(GlDrawer.getViewWidth() / 2 - privilegeClaimButton.getWidth() / 2, 310);
                    privilegeClaimButton.draw(gl);
                }
            }
        }
    }

    // Clears the static state of the scene, the menus and the game data when leaving the game.
    public static void releaseResources2() {
        GameData.getInstance().sceneCache = null;
        App.getInstance().getSession().clearCache();
        App.getInstance().getSession().clearTasks();
        FunctionMenu.sceneId = 0;
        App.getInstance().getSession().reset();
        com.eldato.UI.HelpMenuView.destroyInstance();
        com.eldato.UI.BagScreen.destroyInstance();
        com.eldato.UI.ResultPanel.releaseMenu();
        com.eldato.UI.TreasureHuntScreen.release();
        com.eldato.UI.BuyMoneyMenu.releaseIfActive();
        com.eldato.UI.VipPayView.clearPayState();
        com.eldato.UI.ChatRoomView.resetChat();
        com.eldato.UI.ArenaScene.releaseInstance();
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
        ExplorationScreen.release();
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
        SocialPhotoScreen.releaseInstance();
        GiftBagUI.release();
        FormationScreen.reset();
        PlayerPhotoPanel.release();
        FunctionMenu.release();
        MountPanel.clearInstance();
        FriendNoticeMenu.resetAll();
        PartnerSummonScreen.release();
        HeroMenu.reset();
        MeridianPanel.release();
        GameContext.release();
        RecruitScreen.release();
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
        DataCache.reset();
        LiveAndChallengeData.resetAll();
        WorldBossUI.releaseResources();
        ExplorationScreen.release();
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
                awardAnim.load("/sys/menuef01.av", "pics", 10);
            }

            if (awardAnim != null) {
                awardAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
                awardAnim.draw(gl);
                // The animation advances every second draw call, so it runs at half the draw rate.
                // A 10-frame animation takes about 20 calls.
                if (frameCounter % 2 == 0) {
                    awardAnim.nextFrame(false);
                }

                if (awardType == 1) {
                    // The event codes 332, 328 and 352 used in these logs are also passed to the
                    // matching add calls below.
                    ActLogger.logEvent(332, 1, "领俸禄成功后的动画当前帧=" + awardAnim.getCurrentFrame());
                } else if (awardType == 2) {
                    ActLogger.logEvent(328, 1, "领在线奖励成功后的动画当前帧=" + awardAnim.getCurrentFrame());
                } else if (awardType == 3) {
                    ActLogger.logEvent(352, 1, "领特权返还金锭成功后的动画当前帧=" + awardAnim.getCurrentFrame());
                }

                // isAnimating is cleared in the same frame the reward is granted. That is why each
                // completed animation grants its reward only once.
                if (awardAnim.getCurrentFrame() >= awardAnim.getFrameCount() - 1) {
                    isAnimating = false;
                    if (awardType == 1) {
                        // Clearing changed hides the salary panel from the next frame on.
                        changed = false;
                        GameData.getInstance().salaryClaimed = true;
                        int[] is = LiveAndChallengeData.getSalaryPair(GameData.getInstance().roles[GameData.currentRole].getLevel());
                        if (is != null) {
                            GameData.getInstance().addCopper(332, 1, is[0]);
                            GameData.getInstance().addPrestige(332, 1, is[1]);
                            DialogUtil.showMessage("", "获得声望" + is[1] + "，铜钱" + is[0], null, 0XC);
                            App.getInstance().playSound(GameData.rewardSound, 100, 1);
                        }

                        // If function 33 has sub-entries, its icon is removed from activityIcons
                        // and it is unlocked. Otherwise it is only unlocked when there is no
                        // privilege return.
                        if (FunctionMenu.getInstance().getFunctionSubIds(33) != null) {
                            activityIcons = FunctionMenu.removeFunctionById(activityIcons, 33);
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        } else if (!GameData.getInstance().hasPrivilegeReturn) {
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        }

                        // Types 1 and 3 return state to 0. Type 2 leaves state as it is.
                        state = 0;
                    } else if (awardType == 2) {
                        int[] is = LiveAndChallengeData.getOnlineReward(GameData.getInstance().onlineRewardIndex);
                        // A null table entry grants nothing and plays no sound, but the index
                        // still advances below.
                        if (is != null) {
                            // reward kind 1 is copper, 3 is gold
                            if (is[0] == 1) {
                                GameData.getInstance().addCopper(328, 1, is[1]);
                                DialogUtil.showMessage("", "领奖成功，获得" + is[1] + "铜钱", null, 0XC);
                            } else if (is[0] == 3) {
                                GameData.getInstance().addGold(328, 1, is[1]);
                                DialogUtil.showMessage("", "领奖成功，获得" + is[1] + "金锭", null, 0XC);
                            }

                            App.getInstance().playSound(GameData.rewardSound, 100, 1);
                        }

                        DebugLog.logDebugCall(logTag, "paintAni_successful", "领取在线奖励成功，编号" + (int) GameData.getInstance().onlineRewardIndex);
                        // The index moves to the next reward and the elapsed time restarts.
                        // updateOnlineReward runs afterwards, so it sees the new index.
                        GameData.getInstance().onlineRewardIndex++;
                        GameData.getInstance().onlineRewardElapsed = 0L;
                        updateOnlineReward();
                    } else if (awardType == 3) {
                        // Clearing copyReady hides the privilege panel from the next frame on.
                        copyReady = false;
                        GameData.getInstance().privilegeReturnClaimed = true;
                        int yuanBao = Tools.parseInt(com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.currentRole].vipLevel, 0));
                        // Stamina is granted only inside this branch, so zero gold also means no
                        // stamina.
                        if (yuanBao > 0) {
                            GameData.getInstance().addGold(352, 1, yuanBao);
                            int energy = Tools.parseInt(com.eldato.UI.VipPayView.getPrivilegeText(GameData.getInstance().roles[GameData.currentRole].vipLevel, 7));
                            if (energy > 0) {
                                GameData.getInstance().addStamina(352, 1, energy);
                                DialogUtil.showMessage("", "获得" + yuanBao + "金锭，体力" + energy, null, 0XC);
                            } else {
                                DialogUtil.showMessage("", "领奖成功，获得" + yuanBao + "金锭", null, 0XC);
                            }

                            App.getInstance().playSound(GameData.rewardSound, 100, 1);
                        }

                        DebugLog.logDebugCall(logTag, "paintAni_successful", "领特权返还金锭成功");
                        if (FunctionMenu.getInstance().getFunctionSubIds(33) != null) {
                            activityIcons = FunctionMenu.removeFunctionById(activityIcons, 33);
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        } else if (GameData.getInstance().salaryClaimed && GameData.getInstance().allRewardsClaimed) {
                            activityIcons = FunctionMenu.removeFunctionById(activityIcons, 33);
                        }

                        state = 0;
                    }

                    DebugLog.logCall(logTag, "paintAni_successful", "画领俸禄和在线奖励成功后的动画完毕，isDrawSalaryAward=" + changed + ",isDrawOnLineAward=" + cityReady + ",isDrawPrivilegeGetYuanBao=" + copyReady);
                    DebugLog.logCall(logTag, "paintAni_successful", "画领俸禄和在线奖励成功后的动画完毕，俸禄是否领取=" + GameData.getInstance().salaryClaimed);
                }
            }
        }
    }
}
