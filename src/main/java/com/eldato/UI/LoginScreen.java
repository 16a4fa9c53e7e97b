/*
 * Runs the pre-game pages as one singleton state machine. The static state field picks what draw,
 * drawPageText, onTouchEvent2 and onKeyDown2 do, and changeState sets it and raises pageChanged so
 * that the next GL frame rebuilds that page's widgets in buildPage. Textures and the shared
 * widgets are created lazily on the GL thread by createWidgets once the cover's checks have set
 * resourcesReady, and release drops them again when the city loads. Each request body starts with
 * its command number as a short and the session token, and goes through sendRequest to one shared
 * listener. Saved accounts and notices are written to BlobStore as binary blobs, field by field,
 * and must be read back in the same order.
 */
package com.eldato.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BlobStore;
import com.eldato.XianMo_OL.CdKeySmsReceiver;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Downloader;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageCallback;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.PayRequest;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.XianMo_OL.ZipExtractor;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The idle-mode front end: logo, intro video, cover with notices, startup checks (storage, network,
 * program and resource versions), login, register, activation, account page with the recent
 * servers, server list, role creation and role login. Drawn by the renderer and fed touches and
 * keys while GLGameView.mode is stateIdle. The replies to every request sent here are handled by
 * LoginHttpListener, the startup phases by StartupCheckThread, downloads and unzipping by
 * DownloadProgressListener.
 */
public class LoginScreen implements MediaPlayer.OnCompletionListener, View.OnTouchListener {
	/**
	 * Used as the DebugLog tag and as the prefix of every request label, so a label reads as the
	 * class name, a space, then the text.
	 */
	public static final String logTag = LoginScreen.class.getSimpleName() + " ";

	/** 开发用的服务器与渠道选择（runMode 1） */
	private static final int STATE_OPTIONS = 0;
	/**
	 * Also the initial value of state. The state numbers are only compared for equality in draw,
	 * buildPage and the key handler, so their order carries no meaning.
	 */
	private static final int STATE_LOGO = 1;
	/**
	 * While in this state, and in STATE_ENTER_GAME, draw only clears the GL surface to black and
	 * returns.
	 */
	public static final int STATE_VIDEO = 2;
	/** 封面：公告、启动检测、自动登录 */
	public static final int STATE_COVER = 3;
	/**
	 * The login, register, agreement, forget-password and activate pages all draw the shared panel
	 * behind their labels through drawPanel.
	 */
	private static final int STATE_LOGIN = 4;
	private static final int STATE_REGISTER = 5;
	/**
	 * The back key on this page returns to the register page, not to login.
	 */
	private static final int STATE_AGREEMENT = 6;
	private static final int STATE_FORGET_PASSWORD = 7;
	public static final int STATE_ACTIVATE = 8;
	/** 已登录账号页：当前账号与最近玩过的服务器 */
	public static final int STATE_SWITCH_ACCOUNT = 9;
	/**
	 * On entry the list is requested only when serverList is still null, so later visits reuse the
	 * cached rows.
	 */
	public static final int STATE_SERVER_SELECT = 10;
	/**
	 * Its page replaces the background image with the role renderer and sends touches that miss
	 * every widget to that renderer.
	 */
	public static final int STATE_CREATE_ROLE = 11;
	/** 角色已登录，正在切换到游戏 */
	private static final int STATE_ENTER_GAME = 12;

	/**
	 * Read by drawCheckStatus to pick the status text. IDLE and START both fall through to the
	 * default runtime-check text.
	 */
	public static final int PHASE_IDLE = 0;
	public static final int PHASE_START = 1;
	public static final int PHASE_CHECK_VERSION = 2;
	public static final int PHASE_CHECK_RES = 3;
	/** 解压已下载的资源包 */
	public static final int PHASE_DOWNLOAD = 4;

	/** Cmd ids of the two logouts; the tree names no id for them. */
	private static final int CMD_LOGOUT = 104;
	/**
	 * Sent by sendRoleLogOut without the busy spinner, while the account logout shows it.
	 */
	private static final int CMD_ROLE_LOGOUT = 202;

	/** Columns of a saved account row: account, password, save password, auto login, extra, server id, extra, extra. */
	private static final int USER_COLUMNS = 8;

	/**
	 * Made once by createInstance and never reset in this class. release clears its contents but
	 * keeps the object.
	 */
	private static LoginScreen instance;
	/**
	 * Static so that the static restart and release paths, and code outside this class, can read
	 * the current page without holding the instance.
	 */
	public static int state = STATE_LOGO;
	/**
	 * Set to -1 by exitGame. The back key on the server list returns to the account page only when
	 * this equals STATE_SWITCH_ACCOUNT, and otherwise it asks to quit.
	 */
	public static int previousState = -1;
	/**
	 * Reset to PHASE_IDLE each time startStartupChecks starts a new check thread.
	 */
	public static int loadPhase = PHASE_IDLE;
	/** 网络类型：0 无网络，1 wifi，2 及以上为移动网络 */
	public static int loadStep;
	/** 服务器列表，每行 9 列：id、名称、状态(-1 不可用)、推荐、描述、http 地址、socket 地址、socket 端口、标记 */
	public static String[][] serverList;
	/**
	 * Grown one entry at a time by appendNotice, and null when nothing is stored or received.
	 */
	public static SystemNotice[] sysNotices;
	/**
	 * Persisted at the head of the notice blob and sent in request 122. It stays 0 until a stored
	 * blob has been loaded.
	 */
	public static long lastNoticeTime;
	public static boolean isLoggedIn;
	/**
	 * Set to true by every sendRequest call. While it is true the cover shows the logging-in text
	 * and ignores the tap that would open the login panel.
	 */
	public static boolean isSending;
	/**
	 * Stored as the first field of the user blob. Once true, touches on the video show the skip
	 * text and the back key can skip the intro.
	 */
	public static boolean introPlayed;
	/** 下发激活码短信的号码 */
	public static String smsPortNumber;
	/**
	 * Each row has USER_COLUMNS strings. rememberUser puts the newest account at index 0, so
	 * selectUser(null, 0) picks the most recent one.
	 */
	private static String[][] userRecords;

	private Context context;
	/**
	 * Created on the first request by getHttpListener and then shared by every request sent
	 * through sendRequest.
	 */
	private LoginHttpListener httpListener;
	private Downloader downloader = new Downloader();
	private ZipExtractor unzipper = new ZipExtractor();
	/**
	 * Non-null only while a logo sequence is showing. It is cleared when the video ends and by
	 * release.
	 */
	private LogoScreen logoScreen;
	/**
	 * Set by onUnzipFinished. Until then the cover draws only the check status, and no widgets are
	 * created while on the cover.
	 */
	private boolean resourcesReady;
	/**
	 * Cleared by release because the widgets hold textures from the freed group, so the next frame
	 * that needs them calls createWidgets again.
	 */
	private boolean widgetsCreated;
	/**
	 * Starts true so the first frame with widgets builds its page. Touches are swallowed while it
	 * is true, so a touch never reaches widgets from the page being replaced.
	 */
	private boolean pageChanged = true;
	/** Set by enterGame: the next frame opens the city (CityScene.openMainMenu) on the GL thread. */
	private boolean mainMenuPending;
	/**
	 * Drawn in array order and offered touches in reverse order, so the widget drawn last, on top,
	 * gets each touch first.
	 */
	private Widget[] pageWidgets;
	/**
	 * Shared by drawText, the role stats layout and the combo list height, so a size change here
	 * moves all three.
	 */
	private Paint textPaint;

	public MyVideoView videoView;
	public TextView videoOverlay;

	// 启动检测
	public boolean isThreadStarted;
	/**
	 * Only flips a flag. The check thread reads it to wait after each dialog or request.
	 */
	public boolean isPaused;
	public boolean isLoading;
	public boolean isAgreed;
	/** 0 版本、1 apk 路径、2 下载地址、3 大小、4 强制更新、5 文件状态、6 标记、7 剩余字节、8 更新类型(1 apk/2 补丁)、9 补丁路径、10 补丁大小、11 补丁地址 */
	public String[] newVersionNames;
	/** 资源包：0 名称、1 路径、2 下载地址、3 大小、4 必需、5 文件状态、6 已下载、7 剩余字节 */
	public String[][] resourceList;
	/**
	 * A cursor shared by the download pass and the unzip pass. downloadNextResource resets it to 0
	 * before unzipping starts.
	 */
	public byte resourceIndex;
	public DownloadProgressListener downloadListener;

	// 登录
	public boolean isReady;
	/**
	 * Cleared whenever the player moves to the login, account, server list or role page.
	 */
	public boolean isConnecting;
	/**
	 * changeState sets it back to true. enterGame and restartWithLogin set it to false, and
	 * onTouchEvent2 then consumes every touch without acting.
	 */
	public boolean isTouchAllowed = true;
	public ConnectCallback socketHelper;
	/**
	 * The chosen server row with the nine columns described on serverList. selectUser(int) fills
	 * it only when the id is found in the list.
	 */
	public String[] pendingLines;
	public String[] selectedServerInfo;
	public int[] lastServerIds;
	public ComboBox loginAccountInput;
	public GLEditText loginPasswordInput;
	public TextButton savePasswordCheck;
	public TextButton autoLoginCheck;
	public GLEditText registerAccountInput;
	public GLEditText registerPasswordInput;
	public GLEditText registerConfirmInput;
	public TextButton agreeCheck;
	public GLEditText forgetAccountInput;
	public GLEditText emailInput;
	public GLEditText phoneInput;
	/**
	 * A new list is made each time the agreement page is built, so its scroll position starts at
	 * the top again.
	 */
	public ItemList protocolScroll;
	public Paint protocolPaint;
	public RadioButton[] channelItems;

	// 激活
	public GLEditText activationCodeInput;
	/**
	 * Kept outside the input so that createWidgets can put the code back into a newly built field.
	 */
	public String activationCode;
	public boolean needActivationCode;
	public long lastCodeRequestTime;
	/**
	 * Set to 15000 ms by goToActivate.
	 */
	public long codeCooldownMs;
	/**
	 * Cancelled and dropped as soon as setActivationCode receives a code.
	 */
	public Timer cooldownTimer;
	public byte pendingAction;
	/**
	 * Both numbers and the keyword stay null when the config file is missing or empty.
	 */
	public String smsNumberA;
	public String smsNumberB;
	public String smsKeyword;

	// 服务器与角色
	public Texture2D serverBgImage01;
	public Texture2D serverBgImage02;
	public Texture2D serverBgImage03;
	public Texture2D recommendImage;
	public Texture2D buttonImage;
	public Texture2D buttonPressImage;
	public Texture2D registerBtnDisabledImage;
	/**
	 * Rebuilt on every account-page build, and left null when there is no server list or its
	 * textures are missing.
	 */
	private ServerListPanel recentPanel;
	private ItemList serverScroll;
	/**
	 * Filled once by the reply to 204 and reused by randomName. goToCreateRole asks again only
	 * while either array is null.
	 */
	public String[] maleNames;
	public String[] femaleNames;
	public RoleSelectView roleRenderer;
	public GLEditText roleNameInput;
	/**
	 * Split on "|" into cachedInput when the role page draws. Setting cachedInput to null forces a
	 * new layout.
	 */
	public String statsString;
	public TextLayout cachedInput;

	// 公告与联系方式
	public boolean isNoticeShown;
	public boolean isContactShown;
	public Button2 noticeButton;
	/**
	 * Its text is empty. draw writes the unread count at its centre, 13 px in from its 26 px
	 * corner.
	 */
	public Button2 noticeBadge;
	public NoticeRowWidget selectedNotice;
	/**
	 * Laid out lazily from the selected notice in drawNoticePanel. Setting it to null makes the
	 * next frame lay it out again.
	 */
	public TextLayout noticeTextView;
	public Texture2D noticeBgA;
	public Texture2D noticeBgB;
	public Texture2D noticeReadIcon;
	public Texture2D noticeUnreadIcon;
	public Paint noticePaint;
	private ItemList noticeList;
	private Button2 noticeCloseButton;
	private Button2 contactButton;
	/**
	 * Five buttons. drawContactPanel puts the first two on one row and the other three on the row
	 * below.
	 */
	private Widget[] contactWidgets;

	private Texture2D backgroundImage;
	private Texture2D panelImage;
	private Texture2D inputImage;
	private Texture2D arrowImage;
	private Texture2D checkIcon;
	private Texture2D checkBoxImage;

	/**
	 * The download listener and the paints exist before any widget, because the startup checks and
	 * the first text drawing can run before createWidgets.
	 */
	private LoginScreen(Context context) {
		this.context = context;
		downloadListener = new DownloadProgressListener(this);
		textPaint = Tools.createPaint(Paint.Style.FILL, 18.0F);
		textPaint.setFakeBoldText(true);
		noticePaint = Tools.createPaint(Paint.Style.FILL, 15.0F);
		protocolPaint = Tools.createPaint(Paint.Style.FILL, 18.0F);
		// The SMS numbers and keyword for activation codes come from the config file.
		String config = Tools.readTextResource("/data/config.txt");
		// Without the config file the three SMS fields stay null.
		if (!CommonUtils.isNullOrEmpty(config)) {
			smsNumberA = Tools.getValue(config, "smsNumberA");
			smsNumberB = Tools.getValue(config, "smsNumberB");
			smsKeyword = Tools.getValue(config, "smsKeyword");
		}
	}

	/**
	 * Only the first call builds the screen. Later calls keep the existing instance and ignore
	 * their argument.
	 */
	public static void createInstance(App app) {
		if (instance == null) {
			instance = new LoginScreen(app);
		}
	}

	/**
	 * Returns null until createInstance has run.
	 */
	public static LoginScreen getInstance() {
		return instance;
	}

	/**
	 * Texture group of every image the login screens load; release clears it.
	 */
	public static int getVersionCode() {
		// The TextLayouts built in drawPageText and drawNoticePanel get this same number, so
		// clearing the group in release frees them together with the page textures.
		return 1009;
	}

	// ------------------------------------------------------------------ 页面切换

	private void changeState(int newState) {
		// Changing the page closes the notice overlay, re-enables touch and marks the page for
		// rebuilding on the next frame. The contact overlay keeps its flag.
		DebugLog.logCall(logTag, "changeState", "界面状态" + state + "->" + newState);
		state = newState;
		isNoticeShown = false;
		isTouchAllowed = true;
		pageChanged = true;
	}

	/**
	 * Development picker for server, channel and zone (run mode 1); 确定 goes on to the logo.
	 */
	public void goToOptions() {
		changeState(STATE_OPTIONS);
	}

	public void openLogo() {
		logoScreen = new LogoScreen();
		// logoFiles is null when the logo list could not be read.
		if (logoScreen.logoFiles == null) {
			// Without logo.txt there is nothing to show, so the intro video starts at once.
			logoScreen = null;
			changeState(STATE_LOGO);
			App.getInstance().playIntroVideo();
			return;
		}
		// The load view is made visible once during the logo so that it is ready later.
		App.getInstance().getLoadView().showNothing();
		changeState(STATE_LOGO);
	}

	/**
	 * The video ended or was skipped: hide it, show the cover and start the startup checks.
	 */
	public void onVideoFinished() {
		// A second call only repeats the cover switch and the music. startStartupChecks returns
		// early while a check thread is running.
		DebugLog.logCall(logTag, "onVideoFinished", "片头动画结束");
		if (videoView != null) {
			videoView.setVisibility(View.GONE);
		}
		if (videoOverlay != null) {
			videoOverlay.setVisibility(View.GONE);
		}
		// Saved with the user data, so later launches allow skipping the intro.
		introPlayed = true;
		logoScreen = null;
		App.getInstance().getLoadView().hideGLLoadView();
		// Called here so the login music setting is known. onUnzipFinished calls it again once the
		// resources are unpacked.
		GameData.initSet();
		App.getInstance().playMusic(GameData.loginMusic, 100, true);
		changeState(STATE_COVER);
		startStartupChecks();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reached when the intro video plays to its end.
		onVideoFinished();
	}

	/**
	 * Touches on the playing video show the skip text, once the intro has been seen before.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Acts only on the first lift after a replay. It always returns true, so the video view
		// consumes every touch.
		if (event.getAction() == MotionEvent.ACTION_UP && introPlayed && videoOverlay != null && videoOverlay.getVisibility() != View.VISIBLE) {
			videoOverlay.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/**
	 * Back to the account/password panel.
	 */
	public void exitGame() {
		// This is the entry to the login panel: it refills the account and, when saving is on, the
		// saved password. Resetting previousState keeps the back key from leading to the account
		// page.
		isConnecting = false;
		previousState = -1;
		if (loginAccountInput != null && !CommonUtils.isNullOrEmpty(GameData.account)) {
			loginAccountInput.setText(GameData.account);
			if (GameData.savePassword && !CommonUtils.isNullOrEmpty(GameData.savedPassword)) {
				loginPasswordInput.setText(GameData.savedPassword);
			}
		}
		changeState(STATE_LOGIN);
	}

	public void goToRegister() {
		changeState(STATE_REGISTER);
	}

	public void goToAgreement() {
		changeState(STATE_AGREEMENT);
	}

	public void goToForgetPassword() {
		changeState(STATE_FORGET_PASSWORD);
	}

	public void goToActivate() {
		// The input is cleared and the request timer restarts, so a code from an earlier visit is
		// not reused.
		needActivationCode = true;
		activationCode = null;
		lastCodeRequestTime = 0;
		// Covers the SMS polling of CodeRetryTask: first look after 3 s, then five more every 2 s.
		codeCooldownMs = 3000L + 6 * 2000L;
		changeState(STATE_ACTIVATE);
	}

	public void goToSwitchAccount() {
		isConnecting = false;
		changeState(STATE_SWITCH_ACCOUNT);
	}

	public void goToServerSelect() {
		isConnecting = false;
		changeState(STATE_SERVER_SELECT);
		// The reply to 203 fills serverList. Until it arrives the page shows only its back button.
		if (serverList == null) {
			sendGetServerList();
		}
	}

	public void goToCreateRole() {
		isConnecting = false;
		statsString = null;
		cachedInput = null;
		// A new renderer is made on each visit, so the role preview starts fresh.
		roleRenderer = new RoleSelectView(context);
		changeState(STATE_CREATE_ROLE);
		if (maleNames == null || femaleNames == null) {
			// Asks for names of the gender the new renderer starts with.
			sendRandomName(GameData.randomNameMode, roleRenderer.getGender());
		}
	}

	/**
	 * The role is logged in (206). The login pages close at once, before the socket connects, so
	 * that ConnectCallback does not take the player for one who went back to them; the next frame
	 * hands over to the city loading, which later calls release and registerServices.
	 */
	void enterGame() {
		DebugLog.logCall(logTag, "enterGame", "角色登录成功，进入游戏");
		// Sets state directly instead of through changeState, so isTouchAllowed stays false and
		// the page is not rebuilt.
		state = STATE_ENTER_GAME;
		isTouchAllowed = false;
		isNoticeShown = false;
		isContactShown = false;
		// Used up at the start of the next draw, which does nothing else in that frame.
		mainMenuPending = true;
	}

	/**
	 * Back to the server list from the game, after a disconnect or a relogin prompt.
	 */
	public static void restartWithNotice(Context ctx) {
		// The network tasks and socket listeners are dropped before the restart is queued, so no
		// reply reaches the game screens while they are torn down.
		DebugLog.logCall(logTag, "restartWithNotice", "重新登录，回到服务器列表");
		App.getInstance().cancelNetworkTasks();
		SocketConnection.getInstance().clearListeners();
		// queueEvent runs the restart on the GL thread, where widgets and textures may be touched.
		App.getInstance().getGameView().queueEvent(new GameRestartRunnable());
	}

	/**
	 * Back to the login panel from the game (更换服务器).
	 */
	public static void restartWithLogin(Context ctx) {
		DebugLog.logCall(logTag, "restartWithLogin", "更换服务器，回到登录界面");
		if (instance != null) {
			// Blocks touches at once and stays in force until the next changeState.
			instance.isTouchAllowed = false;
		}
		App.getInstance().cancelNetworkTasks();
		SocketConnection.getInstance().clearListeners();
		App.getInstance().getGameView().queueEvent(new ReselectServerRunnable());
	}

	/**
	 * Called at city load step 0: drops everything the login screens loaded.
	 */
	public static void release() {
		// Does nothing before createInstance.
		if (instance == null) {
			return;
		}
		DebugLog.logCall(logTag, "release", "释放登录界面资源");
		instance.isThreadStarted = false;
		instance.logoScreen = null;
		if (instance.roleRenderer != null) {
			instance.roleRenderer.recycle();
			instance.roleRenderer = null;
		}
		// Frees the static role resources even when no renderer instance existed.
		RoleSelectView.releaseResources();
		ResourcePool.clearTextureGroup(getVersionCode());
		instance.pageWidgets = null;
		instance.recentPanel = null;
		instance.serverScroll = null;
		instance.noticeList = null;
		instance.selectedNotice = null;
		instance.noticeTextView = null;
		instance.cachedInput = null;
		instance.isNoticeShown = false;
		instance.isContactShown = false;
		// Widgets hold textures of the cleared group, so they are built again on return.
		instance.widgetsCreated = false;
		instance.pageChanged = true;
	}

	/**
	 * Called at city load step 10: adds the socket push listeners of the modules that exist. The
	 * socket itself was connected after the role login (206) by App.runTasks.
	 */
	public static void registerServices() {
		// Each optional module is added only when its singleton exists. The app's net handler and
		// the GuardFlowerView dialog are always added, so those two must exist at this step.
		SocketConnection conn = SocketConnection.getInstance();
		conn.addListener(App.getInstance().getNetHandler());
		if (ChatRoomView.peekInstance() != null) {
			conn.addListener(ChatRoomView.peekInstance().getSessionHelper());
		}
		if (FriendNoticeMenu.getInstance() != null) {
			conn.addListener(FriendNoticeMenu.getInstance().getHelper());
		}
		if (FactionPanel.getInstance() != null) {
			conn.addListener(FactionPanel.getInstance().getRankPanel());
		}
		if (FactionTurnView.getInstance() != null) {
			conn.addListener(FactionTurnView.getInstance().getDataHandler());
		}
		if (FactionBattlePanel.getInstance() != null) {
			conn.addListener(FactionBattlePanel.getInstance().getMenuHelper());
		}
		if (GuildActivityScreen.getSharedInstance() != null) {
			conn.addListener(GuildActivityScreen.getSharedInstance().getTeamPanelHandler());
		}
		conn.addListener(GuardFlowerView.getInstance().getHelpDialog());
		if (WorldBossUI.getInstance() != null) {
			conn.addListener(WorldBossUI.getInstance().getAutoBattle());
		}
		if (BossBattlePage.getInstance() != null) {
			conn.addListener(BossBattlePage.getInstance().getRankView());
		}
		if (SuperBattle.instance != null) {
			conn.addListener(SuperBattle.instance.getRankDialog());
		}
		if (FarmGardenView.getInstance() != null) {
			conn.addListener(FarmGardenView.getInstance().getHelpPanel());
		}
		if (GiftBagPanel.getInstance() != null) {
			conn.addListener(GiftBagPanel.getInstance().getCellHelper());
		}
		if (VipPayView.getInstance() != null) {
			conn.addListener(VipPayView.getInstance().getPayHelper());
		}
		// Logs the final listener list.
		conn.printListeners();
	}

	// ------------------------------------------------------------------ 启动检测

	private void startStartupChecks() {
		// Returns at once while a check thread is running.
		if (isThreadStarted) {
			return;
		}
		// The thread starts at the idle phase and unpaused.
		loadPhase = PHASE_IDLE;
		isPaused = false;
		isThreadStarted = true;
		new Thread(new StartupCheckThread(this)).start();
	}

	/** The check thread waits after each dialog or request. */
	public void pauseUnzip() {
		// Only sets the flag. It never stops a running download or unzip.
		isPaused = true;
	}

	/** Back from the network settings: the checks go on from the current phase. */
	public void resumeUnzip() {
		isPaused = false;
	}

	/**
	 * Moving to a new phase also clears the pause, so the waiting thread goes on with that phase.
	 */
	public void setCheckVersionPhase() {
		loadPhase = PHASE_CHECK_VERSION;
		isPaused = false;
	}

	public void setCheckResPhase() {
		loadPhase = PHASE_CHECK_RES;
		isPaused = false;
	}

	public void handlePause() {
		// Pauses the video only while it is playing on the video page. Music is paused on every
		// page.
		if (state == STATE_VIDEO && videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
		App.getInstance().pauseMusic();
	}

	public void handleResume() {
		// Outside the video page the music that was pending is resumed.
		if (state == STATE_VIDEO && videoView != null) {
			// The video surface is rebuilt after a pause, so the intro is started again.
			App.getInstance().getGameView().post(new AppRefreshRunnable(this));
		} else {
			App.getInstance().playPendingMusic();
		}
	}

	/**
	 * Returns 0 with no connected network, 1 on wifi and 2 on any other connected type, matching
	 * the codes described on loadStep.
	 */
	public static int getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) App.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	public static void loadChannelId() {
		String channel = Tools.readTextResource("/data/channel.bin");
		// An empty or whitespace-only file keeps the channel id that App already holds.
		if (!CommonUtils.isNullOrEmpty(channel) && channel.trim().length() > 0) {
			App.channelId = channel.trim();
		}
		DebugLog.logCall(logTag, "loadChannelId", "渠道号=" + App.channelId);
	}

	/**
	 * Request code 3 is how the activity will tell this result apart.
	 */
	public void installApk(String path) {
		DebugLog.logCall(logTag, "installApk", "安装apk=" + path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package MIME type makes the system installer open the file.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		App.getInstance().getActivity().startActivityForResult(intent, 3);
	}

	/**
	 * The patch file has been downloaded; the new apk is built from it.
	 */
	public void downloadPatch(String apkPath, String patchPath) {
		DebugLog.logCall(logTag, "downloadPatch", "补丁下载完成=" + patchPath);
		generateNewApk(apkPath, patchPath);
	}

	/**
	 * No patch tool exists in the client, so the patch is dropped and the full apk is fetched
	 * instead; DownloadProgressListener installs it when the download completes.
	 */
	public void generateNewApk(String apkPath, String patchPath) {
		DebugLog.logCall(logTag, "generateNewApk", "无法合成补丁，改为下载完整程序包=" + apkPath);
		// The patch is deleted before the guard below, so it is gone even when no full download
		// follows.
		new File(patchPath).delete();
		// Index 8 must exist. An array of 8 or fewer entries stops here.
		if (newVersionNames == null || newVersionNames.length <= 8) {
			return;
		}
		// Marks the update as a full apk, type 1 in the column list on newVersionNames.
		newVersionNames[8] = "1";
		// Puts the status text back to the version check while the apk downloads.
		loadPhase = PHASE_CHECK_VERSION;
		// Column 2 is the apk download address.
		downloadResource(newVersionNames[2], apkPath, downloadListener);
	}

	public void downloadResource(String url, String path, MessageCallback listener) {
		DebugLog.logCall(logTag, "downloadResource", "下载" + url + "到" + path);
		// Shows the download view before the transfer starts, so progress has somewhere to appear.
		App.getInstance().getLoadView().showDownload();
		downloader.downloadFile(url, path, listener);
	}

	/**
	 * Downloads the resource packs from resourceIndex on. Required packs only ask for the space
	 * check, optional ones may be skipped. When every pack is done, unzipping starts.
	 */
	public void downloadNextResource() {
		// Past the last pack, or with no list at all, the unzip pass starts from index 0.
		if (resourceList == null || resourceIndex >= resourceList.length) {
			loadPhase = PHASE_DOWNLOAD;
			resourceIndex = 0;
			unzipNextResource();
			return;
		}
		String[] row = resourceList[resourceIndex];
		// Status "0" means the pack is complete on disk. It counts as downloaded with 0 bytes
		// left, and the method moves on to the next row by calling itself.
		if (row[5].equals("0")) {
			// Already on disk in full.
			row[6] = "1";
			row[7] = "0";
			resourceIndex = (byte) (resourceIndex + 1);
			downloadNextResource();
			return;
		}
		// Column 7 holds the remaining bytes. Twice that much free space is asked for: 50 MB left
		// needs 100 MB free.
		long remain = Tools.parseLong(row[7]);
		long freeSpace = CommonUtils.getAvailableExternalStorage();
		long needSpace = remain * 2L;
		String size = CommonUtils.formatFileSize(remain);
		// Status "1" is a partial download. The player is only told that it will resume.
		if (row[5].equals("1")) {
			DialogUtil.showMessage("提示", "资源包“" + row[0] + "”未下载完，将继续下载（剩余：" + size + "）", new DownloadCallback(this));
		} else if (row[4].equals("1")) {
			DialogUtil.showMessage("提示", "需要下载资源包“" + row[0] + "”才能进入游戏（大小：" + size + "）", new StorageCheckCallback(this, freeSpace, needSpace));
		} else {
			// An optional pack gets a confirm box. The second callback handles the decline.
			DialogUtil.showConfirm("提示", "发现资源包“" + row[0] + "”（大小：" + size + "），是否下载？", new StorageCheckCallback(this, freeSpace, needSpace), new NextIndexCallback(this));
		}
	}

	/**
	 * Unzips the next downloaded pack (column 6 is "1") into the data folder.
	 */
	public void unzipNextResource() {
		// Skips every pack not marked downloaded in column 6, so declined packs are never
		// unzipped.
		while (resourceList != null && resourceIndex < resourceList.length && !"1".equals(resourceList[resourceIndex][6])) {
			resourceIndex = (byte) (resourceIndex + 1);
		}
		if (resourceList == null || resourceIndex >= resourceList.length) {
			onUnzipFinished();
			return;
		}
		DebugLog.logCall(logTag, "unzipNextResource", "解压资源包" + resourceList[resourceIndex][1]);
		App.getInstance().getLoadView().showDownload();
		// Unpacks into the base path. The shared listener gets the progress and the end of each
		// pack.
		unzipper.extract(resourceList[resourceIndex][1], Tools.getBasePath(), downloadListener);
	}

	/**
	 * All checks are done: stop the check thread, fetch the notices and log in automatically when
	 * the saved account allows it; otherwise a tap on the cover opens the login panel.
	 */
	public void onUnzipFinished() {
		DebugLog.logCall(logTag, "onUnzipFinished", "启动检测完成");
		// The next startStartupChecks can start a new thread from here on.
		isThreadStarted = false;
		isLoading = false;
		// The pack list is dropped once unpacking is done.
		resourceList = null;
		App.getInstance().getLoadView().hideDownloadProgress();
		resourcesReady = true;
		pageChanged = true;
		// The game's settings (music, sounds, NPC numbers) come with the resources.
		GameData.initSet();
		sendSysNotice();
		// Logs in by itself only when auto login is on and both the account and the saved password
		// are present. The saved password is copied to GameData.password, which is the field
		// sendLogin writes.
		if (GameData.autoLogin && !CommonUtils.isNullOrEmpty(GameData.account) && !CommonUtils.isNullOrEmpty(GameData.savedPassword)) {
			GameData.password = GameData.savedPassword;
			sendLogin(App.getExtraInfo());
		}
	}

	// ------------------------------------------------------------------ 激活码短信

	public void sendSms(String number, String keyword) {
		DebugLog.logCall(logTag, "sendSms", "发送短信到" + number);
		// Remembered so that fetchActivationCode searches the replies from this number.
		smsPortNumber = number;
		// Sent with no sent or delivery intents, so this method learns nothing about the outcome.
		SmsManager.getDefault().sendTextMessage(number, null, keyword, null, null);
	}

	public void fetchActivationCode() {
		// Searches the received messages from the number stored by sendSms. Nothing changes when
		// no code is found.
		String code = CdKeySmsReceiver.findCdKey(App.getInstance().getActivity(), smsPortNumber);
		if (!CommonUtils.isNullOrEmpty(code)) {
			setActivationCode(code);
		}
	}

	/**
	 * Static so that code without the instance can deliver a code. It is ignored before
	 * createInstance, and it stops the cooldown timer.
	 */
	public static void setActivationCode(String code) {
		DebugLog.logCall(logTag, "setActivationCode", "获得激活码");
		if (instance == null) {
			return;
		}
		instance.activationCode = code;
		if (instance.activationCodeInput != null) {
			instance.activationCodeInput.setText(code);
		}
		if (instance.cooldownTimer != null) {
			instance.cooldownTimer.cancel();
			instance.cooldownTimer = null;
		}
	}

	// ------------------------------------------------------------------ 输入检查

	/**
	 * Shows a prompt and returns false when the text is shorter than min or longer than max.
	 */
	public static boolean checkLengthRange(String label, String text, int max, int min) {
		// Note the order: max comes before min. A null text counts as length 0, so
		// checkLengthRange("账号", "abc", 14, 4) fails and prompts for 4 to 14 characters.
		int length = text == null ? 0 : text.length();
		if (length < min || length > max) {
			DialogUtil.showMessage("提示", label + "长度须为" + min + "～" + max + "个字符", null);
			return false;
		}
		return true;
	}

	public static String removeSpaces(String text) {
		if (text == null) {
			return null;
		}
		// Removes both the ASCII space and the ideographic space U+3000.
		return text.replace(" ", "").replace("\u3000", "");
	}

	/**
	 * Full-width letters, digits and signs become half-width, and spaces are removed.
	 */
	public static String normalizeInput(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Maps U+FF01..U+FF5E onto U+0021..U+007E. For example, full-width A (U+FF21) minus
			// 0xFEE0 gives 0x41, plain A.
			if (c >= '\uff01' && c <= '\uff5e') {
				c = (char) (c - 0xfee0);
			}
			// Spaces are dropped after the mapping. The ideographic space lies outside the mapped
			// range, so it is tested on its own.
			if (c != ' ' && c != '\u3000') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ 账号记录

	private static void openStore() {
		// Opened before every load and save, so these methods need no earlier setup.
		BlobStore.open(App.getInstance().getAppContext(), GameData.dbName, GameData.tableName);
	}

	/**
	 * DataOutputStream.writeUTF throws on null, so every optional string goes through this first.
	 */
	private static String nonNull(String text) {
		return text != null ? text : "";
	}

	/**
	 * The blob holds introPlayed, then resCheckFlag, then a row count, then count rows of
	 * USER_COLUMNS UTF strings. This order must match saveUserData. A missing record leaves every
	 * field as it was.
	 */
	public static void loadUserData(String recordName) {
		try {
			openStore();
			byte[] data = BlobStore.load(recordName);
			if (data == null) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			introPlayed = in.readBoolean();
			GameData.resCheckFlag = in.readUTF();
			int count = in.readInt();
			// The old rows are dropped before reading, so a blob that fails part way leaves only
			// the rows read so far.
			userRecords = null;
			for (int i = 0; i < count; i++) {
				String[] row = new String[USER_COLUMNS];
				for (int j = 0; j < USER_COLUMNS; j++) {
					row[j] = in.readUTF();
				}
				userRecords = Tools.appendStringRow(userRecords, row);
			}
			in.close();
			// GameData.serverNames receives the account names that refreshAccountItems puts into
			// the combo.
			GameData.serverNames = getSavedAccounts();
			DebugLog.logStrings(logTag, "loadUserData", GameData.serverNames, "已保存的账号");
			// The most recent account is preselected.
			selectUser(null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveUserData(String recordName) {
		try {
			openStore();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeBoolean(introPlayed);
			out.writeUTF(GameData.resCheckFlag);
			// With no records the count is 0 and no rows follow.
			out.writeInt(userRecords != null ? userRecords.length : 0);
			for (int i = 0; userRecords != null && i < userRecords.length; i++) {
				for (int j = 0; j < USER_COLUMNS; j++) {
					// Nulls become empty strings, so a saved row always has eight readable
					// columns.
					out.writeUTF(nonNull(userRecords[i][j]));
				}
			}
			out.close();
			BlobStore.save(recordName, bout.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String[] getSavedAccounts() {
		// Stays null when there are no records.
		String[] names = null;
		for (int i = 0; userRecords != null && i < userRecords.length; i++) {
			names = Tools.appendString(names, userRecords[i][0]);
		}
		return names;
	}

	/**
	 * Stores the account as the most recent one; the password is kept only with savePassword.
	 */
	public void rememberUser(String account, String password, boolean savePassword, boolean autoLogin, String extra, int serverId, String extra2, String extra3) {
		// Writes the given account as row 0 and then the older rows of other accounts, so an
		// account appears once. Example: records [b, a], remembering a gives [a, b].
		if (CommonUtils.isNullOrEmpty(account)) {
			return;
		}
		// Without savePassword the password column is stored empty.
		String[] row = { account, savePassword ? nonNull(password) : "", savePassword ? "1" : "0", autoLogin ? "1" : "0", nonNull(extra), String.valueOf(serverId), nonNull(extra2), nonNull(extra3) };
		String[][] records = new String[][] { row };
		for (int i = 0; userRecords != null && i < userRecords.length; i++) {
			if (!account.equals(userRecords[i][0])) {
				records = Tools.appendStringRow(records, userRecords[i]);
			}
		}
		userRecords = records;
		GameData.serverNames = getSavedAccounts();
		// Follows the stored column, so it is empty when the password is not kept.
		GameData.savedPassword = row[1];
		saveUserData(GameData.recordName);
		refreshAccountItems();
	}

	/**
	 * Takes the saved account at index into GameData and the account field.
	 */
	public static void selectUser(LoginScreen screen, int index) {
		// An index out of range, or no records, leaves GameData unchanged.
		if (userRecords == null || index < 0 || index >= userRecords.length) {
			return;
		}
		String[] row = userRecords[index];
		GameData.account = row[0];
		GameData.savedPassword = row[1];
		GameData.savePassword = row[2].equals("1");
		GameData.autoLogin = row[3].equals("1");
		// Column 5 is the last server id, which the account page and later logins use.
		GameData.serverId = Tools.parseInt(row[5]);
		// loadUserData passes null because the widgets may not exist yet.
		if (screen != null && screen.loginAccountInput != null) {
			screen.loginAccountInput.setText(row[0]);
		}
	}

	private void refreshAccountItems() {
		// Does nothing before createWidgets. createWidgets then fills the combo itself.
		if (loginAccountInput == null) {
			return;
		}
		loginAccountInput.clearItems();
		for (int i = 0; GameData.serverNames != null && i < GameData.serverNames.length; i++) {
			loginAccountInput.addItem((Object) GameData.serverNames[i]);
		}
	}

	// ------------------------------------------------------------------ 公告

	public static SystemNotice[] appendNotice(SystemNotice[] notices, SystemNotice notice) {
		// Copies into a new array one longer, so callers must keep the returned array.
		int length = notices != null ? notices.length : 0;
		SystemNotice[] result = new SystemNotice[length + 1];
		if (length > 0) {
			System.arraycopy(notices, 0, result, 0, length);
		}
		result[length] = notice;
		return result;
	}

	public static void loadSysNotice() {
		try {
			openStore();
			byte[] data = BlobStore.load(GameData.recordName + "_notice");
			// Notices are built with the instance, so nothing is read before createInstance.
			if (data == null || instance == null) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			lastNoticeTime = in.readLong();
			int count = in.readInt();
			sysNotices = null;
			for (int i = 0; i < count; i++) {
				SystemNotice notice = new SystemNotice(instance);
				notice.id = in.readInt();
				notice.title = in.readUTF();
				notice.content = in.readUTF();
				notice.startTime = in.readLong();
				notice.endTime = in.readLong();
				notice.read = in.readBoolean();
				sysNotices = appendNotice(sysNotices, notice);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same field order that loadSysNotice reads: the time, a count, then id, title,
	 * content, start, end and read flag per notice.
	 */
	public static void saveSysNotice() {
		try {
			openStore();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeLong(lastNoticeTime);
			out.writeInt(sysNotices != null ? sysNotices.length : 0);
			for (int i = 0; sysNotices != null && i < sysNotices.length; i++) {
				out.writeInt(sysNotices[i].id);
				out.writeUTF(nonNull(sysNotices[i].title));
				out.writeUTF(nonNull(sysNotices[i].content));
				out.writeLong(sysNotices[i].startTime);
				out.writeLong(sysNotices[i].endTime);
				out.writeBoolean(sysNotices[i].read);
			}
			out.close();
			BlobStore.save(GameData.recordName + "_notice", bout.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the notice board; the first notice is opened and marked read.
	 */
	public void buildNoticeList() {
		// A new list is built on each call, so its scroll position starts at the top.
		ItemList list = new ItemList(context);
		list.setOrientation(0);
		list.setSpacing(2);
		list.setPosition(110, 100);
		// Uses the notice background's width, or 260 when that texture is missing.
		list.setSize(noticeBgA != null ? noticeBgA.getWidth() : 260, 300);
		selectedNotice = null;
		// Cleared so that drawNoticePanel lays out the newly selected notice.
		noticeTextView = null;
		// Rows are added only when the notice background texture is loaded.
		for (int i = 0; noticeBgA != null && sysNotices != null && i < sysNotices.length; i++) {
			NoticeRowWidget row = new NoticeRowWidget(this, context, sysNotices[i]);
			list.addChild(row);
			if (selectedNotice == null) {
				selectedNotice = row;
				sysNotices[i].read = true;
			}
		}
		noticeList = list;
		// Saved so the read flag of the opened notice lasts across launches.
		saveSysNotice();
	}

	private int countUnreadNotices() {
		int count = 0;
		for (int i = 0; sysNotices != null && i < sysNotices.length; i++) {
			// Null entries are skipped rather than counted.
			if (sysNotices[i] != null && !sysNotices[i].read) {
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------------ 联网请求

	private static String getSessionToken() {
		// Empty before any login, so every request can still write its token field.
		return GameData.sessionKey != null ? GameData.sessionKey : "";
	}

	private LoginHttpListener getHttpListener() {
		if (httpListener == null) {
			httpListener = new LoginHttpListener(this);
		}
		return httpListener;
	}

	private void sendRequest(int cmd, ByteArrayOutputStream bout, String label, boolean showSpinner) {
		DebugLog.logCall(logTag, "sendRequest", label + "(" + cmd + ")");
		// isSending is raised before the send, so the page shows the busy text at once.
		isSending = true;
		NetManager.send(cmd, bout.toByteArray(), getHttpListener(), logTag + label, showSpinner);
	}

	/** 101: token, client version, channel. */
	public void sendCheckApk() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			// The command number goes into the body as its first short and is also passed to
			// NetManager as cmd. The two must match.
			out.writeShort(101);
			out.writeUTF(getSessionToken());
			out.writeUTF(GameData.clientVersion);
			out.writeUTF(App.channelId);
			sendRequest(101, bout, "检测程序版本", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 102: token, client version, installed resource flag, channel. */
	public void sendCheckRes() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(102);
			out.writeUTF(getSessionToken());
			out.writeUTF(GameData.clientVersion);
			// An empty flag is sent when none was stored.
			out.writeUTF(nonNull(GameData.resCheckFlag));
			out.writeUTF(App.channelId);
			sendRequest(102, bout, "检测资源版本", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 103: token, client version, channel. */
	public void sendGetFullResPath() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(103);
			out.writeUTF(getSessionToken());
			out.writeUTF(GameData.clientVersion);
			out.writeUTF(App.channelId);
			sendRequest(103, bout, "获取完整资源包", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 122: token, time of the newest stored notice. */
	private void sendSysNotice() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(122);
			out.writeUTF(getSessionToken());
			// 0 when no notice blob has been loaded yet.
			out.writeLong(lastNoticeTime);
			sendRequest(122, bout, "获取系统公告", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 141: token, account, password, channel. */
	public void sendRegister(String account, String password) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(141);
			out.writeUTF(getSessionToken());
			out.writeUTF(nonNull(account));
			out.writeUTF(nonNull(password));
			out.writeUTF(App.channelId);
			sendRequest(141, bout, "注册账号", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 143: token, extra info, channel, client version; the server allocates the account. */
	public void sendQuickAccount() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(143);
			out.writeUTF(getSessionToken());
			out.writeUTF(nonNull(App.getExtraInfo()));
			out.writeUTF(App.channelId);
			out.writeUTF(GameData.clientVersion);
			sendRequest(143, bout, "快速游戏", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 142: token, account, password, extra info, channel, client version. */
	public void sendLogin(String extra) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(142);
			out.writeUTF(getSessionToken());
			out.writeUTF(nonNull(GameData.account));
			// Sends GameData.password, not the field on screen, so callers must copy the typed or
			// saved password there first.
			out.writeUTF(nonNull(GameData.password));
			out.writeUTF(nonNull(extra));
			out.writeUTF(App.channelId);
			out.writeUTF(GameData.clientVersion);
			sendRequest(142, bout, "登录账号", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 144 (by phone) or 145 (by e-mail): token, account, phone or e-mail. */
	public void sendFindPassword(int cmd, String account, String contact) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			// The caller picks 144 for phone or 145 for e-mail, and the same number is written
			// here.
			out.writeShort(cmd);
			out.writeUTF(getSessionToken());
			out.writeUTF(nonNull(account));
			out.writeUTF(nonNull(contact));
			sendRequest(cmd, bout, "找回密码", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 201: token, activation code. */
	public void sendActivate(String code) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(201);
			out.writeUTF(getSessionToken());
			out.writeUTF(nonNull(code));
			sendRequest(201, bout, "激活账号", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 203: token, channel. */
	public void sendGetServerList() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(203);
			out.writeUTF(getSessionToken());
			out.writeUTF(App.channelId);
			sendRequest(203, bout, "获取服务器列表", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 204: token, byte mode, byte gender. */
	public void sendRandomName(int mode, int gender) {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(204);
			out.writeUTF(getSessionToken());
			// writeByte keeps the low 8 bits of each int.
			out.writeByte(mode);
			out.writeByte(gender);
			sendRequest(204, bout, "获取随机角色名", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 205: token, int server id, role name, int role index. */
	public void sendCreateRole() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(205);
			out.writeUTF(getSessionToken());
			// Uses the server stored by sendLoginServer or selectUser, and the name and index set
			// before this call.
			out.writeInt(GameData.serverId);
			out.writeUTF(nonNull(GameData.newRoleName));
			out.writeInt(GameData.newRoleIndex);
			sendRequest(205, bout, "创建角色", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the role in on the given server; the server row is taken from the list when the caller
	 * has not set pendingLines.
	 */
	public void selectUser(int serverId) {
		// Matches column 0 parsed as an int. When no row matches, pendingLines keeps its previous
		// value and the request is still sent.
		for (int i = 0; serverList != null && i < serverList.length; i++) {
			if (Tools.parseInt(serverList[i][0]) == serverId) {
				pendingLines = serverList[i];
				break;
			}
		}
		sendLoginServer(this, serverId);
	}

	/** 206: token, int server id. */
	public static void sendLoginServer(LoginScreen screen, int serverId) {
		try {
			// The id is stored before sending, so it changes even if the request fails.
			GameData.serverId = serverId;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(206);
			out.writeUTF(getSessionToken());
			out.writeInt(serverId);
			// screen must not be null, since the request goes through its sendRequest.
			screen.sendRequest(206, bout, "角色登录服务器", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Account logout: token; the reply goes to LogOutCallback. */
	public static void sendLogOut() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(CMD_LOGOUT);
			out.writeUTF(getSessionToken());
			// Uses its own callback instead of the shared listener, and does not raise isSending.
			NetManager.send(CMD_LOGOUT, bout.toByteArray(), new LogOutCallback(), logTag + "注销账号", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Role logout from the game server: token; RoleLogOutCallback switches back to the login server. */
	public static void sendRoleLogOut() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeShort(CMD_ROLE_LOGOUT);
			out.writeUTF(getSessionToken());
			NetManager.send(CMD_ROLE_LOGOUT, bout.toByteArray(), new RoleLogOutCallback(), logTag + "注销角色", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The push socket connected after the player went back to the login pages: close it and log
	 * the role out again.
	 */
	public void sendLogoutToServer() {
		// The socket is closed before the logout goes out.
		SocketConnection.getInstance().disconnect();
		sendRoleLogOut();
	}

	public String randomName(int gender) {
		// Gender 2 picks from the female names and any other value from the male names. It returns
		// an empty string until the names have arrived.
		String[] names = gender == 2 ? femaleNames : maleNames;
		if (names == null || names.length == 0) {
			return "";
		}
		return names[CommonUtils.randomInt(0, names.length - 1)];
	}

	// ------------------------------------------------------------------ 界面元素

	private Button2 createButton(String text, ClickListener listener) {
		// Without the button texture the button falls back to a fixed 120 by 44 size.
		Button2 button = new Button2(context);
		if (buttonImage != null) {
			button.setNormalBackground(buttonImage);
		} else {
			button.setSize(120, 44);
		}
		if (buttonPressImage != null) {
			button.setFocusBackground(buttonPressImage);
		}
		button.setText(text);
		button.setClickListener(listener);
		return button;
	}

	/**
	 * Without the input texture the field falls back to 240 by 40.
	 */
	private void initInput(GLEditText input, String hint, TextConfirmListener listener) {
		if (inputImage != null) {
			input.setBackground(inputImage);
		} else {
			input.setSize(240, 40);
		}
		// -1 is opaque white. The hint uses white with alpha 0xBF, about three quarters opaque.
		input.setTextColor(-1);
		input.setHintColor(0xBFFFFFFF);
		input.setTextSize(18.0F);
		input.setHint(hint);
		input.setListener(listener);
	}

	private GLEditText createInput(String hint, TextConfirmListener listener, boolean hidden) {
		GLEditText input = new GLEditText(context);
		initInput(input, hint, listener);
		input.setHidden(hidden);
		return input;
	}

	private TextButton createCheck(String text, boolean checked, ClickListener listener) {
		TextButton check = new TextButton(context);
		if (checkIcon != null) {
			check.setIcon(checkIcon);
		}
		if (checkBoxImage != null) {
			check.setBackground(checkBoxImage);
		}
		check.setText(text);
		check.setChecked(checked);
		check.setClickListener(listener);
		return check;
	}

	/**
	 * Loads the login images and builds the widgets that the listeners read; runs on the GL thread.
	 */
	private void createWidgets() {
		// Every texture goes into the same group, so release can free them with one call.
		int group = getVersionCode();
		backgroundImage = ResourcePool.getTexture("/ui/login_bg.jpg", group);
		panelImage = ResourcePool.getTexture("/ui/menu_bg33.png", group);
		inputImage = ResourcePool.getTexture("/ui/login_input.png", group);
		arrowImage = ResourcePool.getTexture("/ui/login_arw.png", group);
		buttonImage = ResourcePool.getTexture("/btn/menu_btn01.png", group);
		buttonPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", group);
		registerBtnDisabledImage = ResourcePool.getTexture("/btn/menu_btn01.png", group, true);
		checkIcon = ResourcePool.getTexture("/ui/menu_opt01.png", group);
		checkBoxImage = ResourcePool.getTexture("/ui/menu_opt02.png", group);
		serverBgImage01 = ResourcePool.getTexture("/ui/login_server01.png", group);
		serverBgImage02 = ResourcePool.getTexture("/ui/login_server02.png", group);
		serverBgImage03 = ResourcePool.getTexture("/ui/login_server03.png", group);
		recommendImage = ResourcePool.getTexture("/ui/login_recommend.png", group);
		noticeBgA = ResourcePool.getTexture("/ui/login_notice01.png", group);
		noticeBgB = ResourcePool.getTexture("/ui/login_notice02.png", group);
		noticeReadIcon = ResourcePool.getTexture("/ui/login_noticeread.png", group);
		noticeUnreadIcon = ResourcePool.getTexture("/ui/login_noticeunread.png", group);

		ComboBox accountInput = new ComboBox(context);
		initInput(accountInput, "请输入账号", new ServerInputListener(this));
		if (arrowImage != null) {
			accountInput.setArrowIcon(arrowImage);
		}
		// The open list holds four lines and three gaps. Example: a font height of 20 and a gap of
		// 5 give 95 px.
		accountInput.setListItemSize(Tools.getFontHeight(textPaint) * 4 + accountInput.getItemGap() * 3);
		accountInput.setSelectListener(new ServerSelectListener(this));
		// The account is typed left of the arrow; the arrow opens the saved accounts.
		accountInput.setEnabled3(true);
		// Starts from the last account read from storage.
		accountInput.setText(nonNull(GameData.account));
		loginAccountInput = accountInput;
		refreshAccountItems();
		loginPasswordInput = createInput("请输入密码", new PasswordInputFilter(this), true);
		if (GameData.savePassword && !CommonUtils.isNullOrEmpty(GameData.savedPassword)) {
			loginPasswordInput.setText(GameData.savedPassword);
		}
		savePasswordCheck = createCheck("记住密码", GameData.savePassword, new SoundToggleListener(this));
		autoLoginCheck = createCheck("自动登录", GameData.autoLogin, new OptionToggleListener(this));
		registerAccountInput = createInput("4～14个字符", new AccountInputFilter(this), false);
		registerPasswordInput = createInput("6～16个字符", new PasswordInputFilter(this), true);
		registerConfirmInput = createInput("请再次输入密码", new PasswordInputFilter(this), true);
		agreeCheck = createCheck("我已阅读并同意", true, null);
		forgetAccountInput = createInput("请输入账号", new AccountInputFilter(this), false);
		phoneInput = createInput("请输入绑定的手机号", new PhoneInputFilter(this), false);
		emailInput = createInput("请输入绑定的邮箱", new EmailInputFilter(this), false);
		activationCodeInput = createInput("请输入激活码", new ActivationInputFilter(this), false);
		// Puts back a code that arrived before the widgets were rebuilt.
		if (activationCode != null) {
			activationCodeInput.setText(activationCode);
		}
		roleNameInput = createInput("请输入角色名", new RoleNameInputFilter(this), false);

		// Has no click listener. Both it and the badge react through a touch listener.
		noticeButton = createButton("公告", null);
		noticeButton.setTouchListener(new TouchPressListener(this));
		noticeBadge = new Button2(context);
		// The badge carries no text of its own. draw writes the unread count on top of it.
		noticeBadge.setSize(26, 26);
		noticeBadge.setText("");
		noticeBadge.setTouchListener(new TouchPressListener(this));
		noticeCloseButton = createButton("关闭", new HideNoticeListener(this));
		contactButton = createButton("联系我们", new FlagEnableListener(this));
		// The order matters: drawContactPanel places indexes 0 and 1 in its first row and 2 to 4
		// in its second.
		contactWidgets = new Widget[] { createButton("客服电话", new CallServiceListener(this)), createButton("官方网站", new OpenWebsiteListener(this)), createButton("官方论坛", new AppUpdateListener(this)), createButton("分享游戏", new CopyClickListener(this)), createButton("关闭", new FlagDisableListener(this)) };
		widgetsCreated = true;
		pageChanged = true;
	}

	/** Places the widgets side by side, centred, 20 px apart. */
	private void placeRow(int y, Widget[] row) {
		// The gap is added only between widgets. Example: two 120 px buttons in an 800 px view
		// give a total of 260, so they start at 270 and 410.
		int total = 0;
		for (int i = 0; i < row.length; i++) {
			total += row[i].getWidth2() + (i > 0 ? 20 : 0);
		}
		int x = (GlDrawer.getViewWidth() - total) / 2;
		for (int i = 0; i < row.length; i++) {
			row[i].setPosition(x, y);
			x += row[i].getWidth2() + 20;
		}
	}

	/**
	 * Keeps a's widgets before b's, which sets both drawing order and touch priority.
	 */
	private Widget[] join(Widget[] a, Widget[] b) {
		Widget[] result = new Widget[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * Builds the widgets of the current state; runs on the GL thread.
	 */
	private void buildPage() {
		// Cleared first, so touches resume on the next event after the build.
		pageChanged = false;
		int x = 320;
		// The corner widgets are placed on every build, but only the cover, login and account
		// pages include them.
		noticeButton.setPosition(20, 420);
		// The badge overlaps the notice button's top right corner by 13 px in each direction.
		noticeBadge.setPosition(20 + noticeButton.getWidth2() - 13, 407);
		contactButton.setPosition(40 + noticeButton.getWidth2(), 420);
		Widget[] corner = new Widget[] { noticeButton, noticeBadge, contactButton };
		Widget[] widgets;
		if (state == STATE_OPTIONS) {
			widgets = buildOptionsPage();
		} else if (state == STATE_COVER) {
			widgets = corner;
		} else if (state == STATE_LOGIN) {
			loginPasswordInput.setPosition(x, 185);
			savePasswordCheck.setPosition(x, 240);
			autoLoginCheck.setPosition(x + 140, 240);
			// The buttons and their listeners are created fresh on each build.
			Widget[] row = new Widget[] { createButton("登录", new LoginSubmitListener(this)), createButton("注册", new RegisterListener(this)), createButton("忘记密码", new RetryButtonListener(this)), createButton("快速游戏", new QuickAccountListener(this)) };
			placeRow(300, row);
			loginAccountInput.setPosition(x, 130);
			// The account combo comes last, so its open list is drawn above the rest.
			widgets = join(join(corner, row), new Widget[] { loginPasswordInput, savePasswordCheck, autoLoginCheck, loginAccountInput });
		} else if (state == STATE_REGISTER) {
			registerAccountInput.setPosition(x, 120);
			registerPasswordInput.setPosition(x, 170);
			registerConfirmInput.setPosition(x, 220);
			agreeCheck.setPosition(x, 270);
			Button2 agreement = createButton("用户协议", new ResetClickListener(this));
			agreement.setPosition(x + agreeCheck.getWidth2() + 10, 262);
			Widget[] row = new Widget[] { createButton("注册", new RegisterClickListener(this)), createButton("返回", new ResetPanelListener(this)) };
			placeRow(320, row);
			// This page and the later panel pages leave out the corner notice and contact buttons.
			widgets = join(row, new Widget[] { registerAccountInput, registerPasswordInput, registerConfirmInput, agreeCheck, agreement });
		} else if (state == STATE_AGREEMENT) {
			protocolPaint.setTextSize(18.0F);
			protocolScroll = new ItemList(context);
			protocolScroll.setOrientation(0);
			protocolScroll.setPosition(170, 100);
			protocolScroll.setSize(460, 260);
			// Lines are wrapped to 440 px, 20 less than the list width.
			protocolScroll.addChild(new OptionListWidget(this, context, loadAgreementLines(440)));
			Widget[] row = new Widget[] { createButton("返回", new BackClickListener(this)) };
			placeRow(370, row);
			widgets = join(row, new Widget[] { protocolScroll });
		} else if (state == STATE_FORGET_PASSWORD) {
			forgetAccountInput.setPosition(x, 120);
			phoneInput.setPosition(x, 180);
			emailInput.setPosition(x, 240);
			Widget[] row = new Widget[] { createButton("手机找回", new PhoneRecoverListener(this)), createButton("邮箱找回", new EmailRecoverListener(this)), createButton("返回", new ResetPanelListener(this)) };
			placeRow(310, row);
			widgets = join(row, new Widget[] { forgetAccountInput, phoneInput, emailInput });
		} else if (state == STATE_ACTIVATE) {
			activationCodeInput.setPosition(x, 180);
			Widget[] row = new Widget[] { createButton("获取激活码", new GetCodeClickListener(this)), createButton("激活", new ActivateClickListener(this)), createButton("重新登录", new ReloginButtonListener(this)) };
			placeRow(260, row);
			widgets = join(row, new Widget[] { activationCodeInput });
		} else if (state == STATE_SWITCH_ACCOUNT) {
			recentPanel = null;
			// Row 0 of the server list is shown as the recent server, and up to two more rows as
			// compact entries.
			if (serverList != null && serverList.length > 0 && serverBgImage01 != null) {
				ServerItemWidget[] recent = new ServerItemWidget[] { new ServerItemWidget(this, context, serverList[0], 0) };
				CompactServerItemWidget[] others = null;
				if (serverBgImage03 != null && serverList.length > 1) {
					// Example: 5 servers give min(2, 4) = 2 compact entries, and 2 servers give 1.
					others = new CompactServerItemWidget[Math.min(2, serverList.length - 1)];
					for (int i = 0; i < others.length; i++) {
						others[i] = new CompactServerItemWidget(this, context, serverList[i + 1]);
					}
				}
				recentPanel = new ServerListPanel(this, context, recent, others);
				recentPanel.setPosition((GlDrawer.getViewWidth() - recentPanel.getWidth2()) / 2, 100);
			}
			Widget[] row = new Widget[] { createButton("进入游戏", new ServerListLoadedListener(this)), createButton("选择服务器", new ShowLoginPanelListener(this)), createButton("切换账号", new ConfirmExitClickListener(this)) };
			placeRow(360, row);
			widgets = join(corner, row);
			if (recentPanel != null) {
				widgets = join(widgets, new Widget[] { recentPanel });
			}
		} else if (state == STATE_SERVER_SELECT) {
			serverScroll = null;
			if (serverList != null && serverBgImage01 != null) {
				ItemList list = new ItemList(context);
				list.setOrientation(0);
				list.setSpacing(10);
				// Servers go two per row. Five servers give the pairs (0,1), (2,3) and one last
				// row holding server 4 alone.
				for (int i = 0; i < serverList.length; i += 2) {
					ServerItemWidget[] pair = new ServerItemWidget[Math.min(2, serverList.length - i)];
					for (int j = 0; j < pair.length; j++) {
						pair[j] = new ServerItemWidget(this, context, serverList[i + j], i + j);
					}
					list.addChild(new ServerListPanel(this, context, pair, null));
				}
				// Example: a 300 px background gives a 610 px list, centred across the view.
				int width = 10 + 2 * serverBgImage01.getWidth();
				list.setSize(width, 300);
				list.setPosition((GlDrawer.getViewWidth() - width) / 2, 50);
				serverScroll = list;
			}
			Widget[] row = new Widget[] { createButton("返回", new ExitClickListener(this)) };
			placeRow(370, row);
			// Until the list arrives, only the back button is shown.
			widgets = serverScroll != null ? join(row, new Widget[] { serverScroll }) : row;
		} else if (state == STATE_CREATE_ROLE) {
			// This page uses fixed coordinates to the right of the role preview rather than the
			// centred rows.
			roleNameInput.setPosition(520, 320);
			Button2 random = createButton("随机", new RefreshRoleClickListener(this));
			random.setPosition(520, 380);
			Button2 create = createButton("创建角色", new CreateRoleClickListener(this));
			create.setPosition(530 + random.getWidth2(), 380);
			Button2 back = createButton("返回", new ShowLoginPanelListener(this));
			back.setPosition(20, 420);
			widgets = new Widget[] { roleNameInput, random, create, back };
		} else {
			// Any other state has no widgets, so touches reach nothing on it.
			widgets = new Widget[0];
		}
		pageWidgets = widgets;
	}

	/**
	 * Servers, channels and zones for run mode 1; 确定 continues to the logo.
	 */
	private Widget[] buildOptionsPage() {
		Widget[] widgets = new Widget[0];
		for (int i = 0; i < NetManager.hosts.length; i++) {
			// One button per host and port pair, stacked 48 px apart.
			Button2 server = createButton(NetManager.hosts[i] + ":" + NetManager.ports[i], new UnionChannelSelectListener(this, i));
			server.setPosition(40, 60 + i * 48);
			widgets = join(widgets, new Widget[] { server });
		}
		RadioGroup channelGroup = new RadioGroup();
		channelItems = new RadioButton[App.channelCodes.length];
		for (int i = 0; i < channelItems.length; i++) {
			channelItems[i] = new RadioButton(context);
			if (checkIcon != null) {
				channelItems[i].setCheckedImage(checkIcon);
			}
			if (checkBoxImage != null) {
				channelItems[i].setUncheckedImage(checkBoxImage);
			}
			channelItems[i].setText(App.channelCodes[i]);
			channelItems[i].setPressListener(new ChannelSelectListener(this, i));
			channelGroup.add(channelItems[i]);
			// A channel starts checked when its code equals the current channel id.
			channelItems[i].setChecked(App.channelCodes[i].equals(App.channelId));
			channelItems[i].setPosition(360, 70 + i * 40);
		}
		widgets = join(widgets, channelItems);
		RadioGroup zoneGroup = new RadioGroup();
		for (int i = 0; PayRequest.zoneNames != null && i < PayRequest.zoneNames.length; i++) {
			RadioButton zone = new RadioButton(context);
			if (checkIcon != null) {
				zone.setCheckedImage(checkIcon);
			}
			if (checkBoxImage != null) {
				zone.setUncheckedImage(checkBoxImage);
			}
			zone.setText(PayRequest.zoneNames[i]);
			zone.setPressListener(new ChannelTypeSelectListener(this, i));
			zoneGroup.add(zone);
			// Zones are numbered from 1 here, so defaultZone 1 checks the first button.
			zone.setChecked(i + 1 == PayRequest.defaultZone);
			zone.setPosition(560, 70 + i * 40);
			widgets = join(widgets, new Widget[] { zone });
		}
		Widget[] row = new Widget[] { createButton("确定", new FormSubmitListener(this)) };
		placeRow(420, row);
		return join(widgets, row);
	}

	private String[] loadAgreementLines(int width) {
		String text = Tools.readTextResource("/data/agreement.txt");
		if (CommonUtils.isNullOrEmpty(text)) {
			// Returns null when the agreement file is missing or empty.
			return null;
		}
		String[] lines = null;
		String[] paragraphs = Tools.split2(text, "\n");
		for (int i = 0; paragraphs != null && i < paragraphs.length; i++) {
			// Each line of the file is trimmed and wrapped to the given width, and the wrapped
			// pieces are appended in order.
			String[] wrapped = Tools.wrapText(protocolPaint, paragraphs[i].trim(), width);
			for (int j = 0; wrapped != null && j < wrapped.length; j++) {
				lines = Tools.appendString(lines, wrapped[j]);
			}
		}
		return lines;
	}

	// ------------------------------------------------------------------ 绘制

	private void drawText(GL10 gl, String text, int x, int y, int anchor) {
		// Draws white text with an opaque black second colour, using the shared 18 px bold paint.
		GlDrawer.getInstance(gl).drawText4(gl, text, x, y, -1, 0xFF000000, anchor, textPaint);
	}

	/**
	 * Called by the renderer every frame while GLGameView.mode is stateIdle.
	 */
	public void draw(GL10 gl) {
		try {
			// This frame only hands over to the city. Nothing else is drawn.
			if (mainMenuPending) {
				mainMenuPending = false;
				CityScene.getInstance().openMainMenu();
				return;
			}
			int width = GlDrawer.getViewWidth();
			int height = GlDrawer.getViewHeight();
			// The logo draws the whole screen itself, without the black clear.
			if (state == STATE_LOGO) {
				if (logoScreen != null) {
					logoScreen.draw(gl);
				}
				return;
			}
			// Clears to black every frame before any page content.
			GlDrawer.getInstance(gl).drawRect(gl, 0, 0, width, height, 0xFF000000, true);
			if (state == STATE_VIDEO || state == STATE_ENTER_GAME) {
				return;
			}
			if (!widgetsCreated) {
				// On the cover, nothing is built until the checks finish, and only the status text
				// is drawn. Any other state creates the widgets on its first frame.
				if (state == STATE_COVER && !resourcesReady) {
					drawCheckStatus(gl);
					return;
				}
				createWidgets();
			}
			if (pageChanged) {
				buildPage();
			}
			// On the role page the renderer takes the place of the background image.
			if (state == STATE_CREATE_ROLE && roleRenderer != null) {
				roleRenderer.draw(gl);
			} else if (backgroundImage != null) {
				backgroundImage.draw(gl, width / 2, height / 2, 3);
			}
			drawPageText(gl);
			// A local copy keeps the loop on one array for the whole frame.
			Widget[] widgets = pageWidgets;
			for (int i = 0; widgets != null && i < widgets.length; i++) {
				widgets[i].draw(gl);
			}
			// The unread count is drawn only on the pages that show the badge.
			if (state == STATE_COVER || state == STATE_LOGIN || state == STATE_SWITCH_ACCOUNT) {
				int unread = countUnreadNotices();
				if (unread > 0) {
					drawText(gl, String.valueOf(unread), noticeBadge.getX() + 13, noticeBadge.getY() + 13, 3);
				}
			}
			// The overlays are drawn last, so they sit above the page.
			if (isNoticeShown) {
				drawNoticePanel(gl);
			}
			if (isContactShown) {
				drawContactPanel(gl);
			}
		} catch (Exception e) {
			// An error in a frame is printed and the rest of that frame is skipped.
			e.printStackTrace();
		}
	}

	private void drawCheckStatus(GL10 gl) {
		String text;
		if (loadPhase == PHASE_CHECK_VERSION) {
			text = "正在检测程序版本…";
		} else if (loadPhase == PHASE_CHECK_RES) {
			text = "正在检测资源版本…";
		} else if (loadPhase == PHASE_DOWNLOAD) {
			text = "正在解压资源包…";
		} else {
			text = "正在检测运行环境…";
		}
		// The status text is centred 60 px above the bottom edge.
		drawText(gl, text, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() - 60, 3);
	}

	private void drawPanel(GL10 gl) {
		if (panelImage != null) {
			panelImage.draw(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3);
		} else {
			// Without the panel texture a translucent black rectangle stands in its place.
			GlDrawer.getInstance(gl).drawRect(gl, 150, 50, 500, 380, 0xC0000000, true);
		}
	}

	private void drawPageText(GL10 gl) {
		int cx = GlDrawer.getViewWidth() / 2;
		int labelX = 300;
		if (state == STATE_COVER) {
			if (!resourcesReady) {
				drawCheckStatus(gl);
			} else if (isSending) {
				drawText(gl, "正在登录…", cx, GlDrawer.getViewHeight() - 60, 3);
			} else {
				drawText(gl, "点击屏幕进入游戏", cx, GlDrawer.getViewHeight() - 60, 3);
			}
		} else if (state == STATE_OPTIONS) {
			drawText(gl, "服务器", 40, 30, 20);
			drawText(gl, "渠道", 360, 30, 20);
			drawText(gl, "区服", 560, 30, 20);
		} else if (state == STATE_LOGIN) {
			drawPanel(gl);
			drawText(gl, "账号登录", cx, 70, 17);
			drawText(gl, "账号", labelX, 150, 10);
			drawText(gl, "密码", labelX, 205, 10);
		} else if (state == STATE_REGISTER) {
			drawPanel(gl);
			drawText(gl, "注册账号", cx, 70, 17);
			drawText(gl, "账号", labelX, 140, 10);
			drawText(gl, "密码", labelX, 190, 10);
			drawText(gl, "确认密码", labelX, 240, 10);
		} else if (state == STATE_AGREEMENT) {
			drawPanel(gl);
			drawText(gl, "用户协议", cx, 70, 17);
		} else if (state == STATE_FORGET_PASSWORD) {
			drawPanel(gl);
			drawText(gl, "找回密码", cx, 70, 17);
			drawText(gl, "账号", labelX, 140, 10);
			drawText(gl, "手机号", labelX, 200, 10);
			drawText(gl, "邮箱", labelX, 260, 10);
		} else if (state == STATE_ACTIVATE) {
			drawPanel(gl);
			drawText(gl, "激活账号", cx, 70, 17);
			drawText(gl, "您的账号尚未激活，请获取激活码后激活", cx, 130, 17);
			drawText(gl, "激活码", labelX, 200, 10);
		} else if (state == STATE_SWITCH_ACCOUNT) {
			drawText(gl, "当前账号：" + nonNull(GameData.account), cx, 40, 17);
			drawText(gl, "最近登录的服务器", cx, 70, 17);
		} else if (state == STATE_SERVER_SELECT) {
			drawText(gl, "选择服务器", cx, 15, 17);
		} else if (state == STATE_CREATE_ROLE) {
			if (statsString != null) {
				// The stats text is laid out once and reused until cachedInput is cleared.
				if (cachedInput == null) {
					cachedInput = new TextLayout(context, textPaint, getVersionCode());
					cachedInput.setSize(240, 200);
					cachedInput.addText(statsString, "|", -1);
				}
				cachedInput.setPosition2(520, 100);
				cachedInput.drawLayout(gl, 1, 2, 255);
			}
			drawText(gl, "角色名", 515, 340, 10);
		}
	}

	private void drawNoticePanel(GL10 gl) {
		int width = GlDrawer.getViewWidth();
		int height = GlDrawer.getViewHeight();
		// Dims the whole page with half-transparent black before drawing the panel.
		GlDrawer.getInstance(gl).drawRect(gl, 0, 0, width, height, 0x80000000, true);
		drawPanel(gl);
		drawText(gl, "系统公告", width / 2, 60, 17);
		ItemList list = noticeList;
		if (list != null) {
			list.draw(gl);
		}
		NoticeRowWidget row = selectedNotice;
		if (row != null && row.notice != null) {
			// The text column starts right of the list. A 260 px background gives x 380, and in an
			// 800 px view the layout is 290 px wide.
			int left = 120 + (noticeBgA != null ? noticeBgA.getWidth() : 260);
			drawText(gl, nonNull(row.notice.title), left, 100, 20);
			if (noticeTextView == null) {
				TextLayout layout = new TextLayout(context, noticePaint, getVersionCode());
				layout.setSize(width - 130 - left, 250);
				layout.addText(nonNull(row.notice.content), "|", -1);
				noticeTextView = layout;
			}
			noticeTextView.setPosition2(left, 130);
			noticeTextView.drawLayout(gl, 1, 2, 255);
		} else {
			drawText(gl, "暂无公告", width / 2, height / 2, 3);
		}
		// The close button is centred at y 400 on every frame.
		noticeCloseButton.setPosition((width - noticeCloseButton.getWidth2()) / 2, 400);
		noticeCloseButton.draw(gl);
	}

	private void drawContactPanel(GL10 gl) {
		int width = GlDrawer.getViewWidth();
		GlDrawer.getInstance(gl).drawRect(gl, 0, 0, width, GlDrawer.getViewHeight(), 0x80000000, true);
		drawPanel(gl);
		drawText(gl, "联系我们", width / 2, 70, 17);
		drawText(gl, "客服电话：" + App.servicePhone, width / 2, 140, 17);
		drawText(gl, App.websiteName + "：" + App.websiteUrl, width / 2, 180, 17);
		// The contact buttons are placed again on each frame, so they follow the current view
		// width.
		placeRow(260, new Widget[] { contactWidgets[0], contactWidgets[1] });
		placeRow(320, new Widget[] { contactWidgets[2], contactWidgets[3], contactWidgets[4] });
		for (int i = 0; i < contactWidgets.length; i++) {
			contactWidgets[i].draw(gl);
		}
	}

	// ------------------------------------------------------------------ 触屏与按键

	private static boolean hits(Widget widget, MotionEvent event) {
		// Tests the touch point as a 1 by 1 rectangle against the widget bounds.
		return widget != null && widget.isShown() && Tools.rectIntersects(widget.getX(), widget.getY(), widget.getWidth2(), widget.getHeight2(), (int) event.getX(), (int) event.getY(), 1, 1);
	}

	/**
	 * Touches from GLGameView while GLGameView.mode is stateIdle.
	 */
	public boolean onTouchEvent2(MotionEvent event) {
		// While touch is blocked, before widgets exist or while a page rebuild is pending, the
		// touch is consumed and ignored.
		if (!isTouchAllowed || !widgetsCreated || pageChanged) {
			return true;
		}
		// The notice overlay is modal: only its close button and its list get the event.
		if (isNoticeShown) {
			noticeCloseButton.onTouchEvent2(event);
			ItemList list = noticeList;
			if (list != null) {
				list.onTouchEvent2(event);
			}
			return true;
		}
		if (isContactShown) {
			for (int i = 0; i < contactWidgets.length; i++) {
				contactWidgets[i].onTouchEvent2(event);
			}
			return true;
		}
		Widget[] widgets = pageWidgets;
		boolean onWidget = false;
		// onWidget remembers whether any widget checked so far was hit. Once it is true, later
		// widgets are not tested.
		for (int i = widgets != null ? widgets.length - 1 : -1; i >= 0; i--) {
			onWidget = onWidget || hits(widgets[i], event);
			if (widgets[i].onTouchEvent2(event)) {
				return true;
			}
		}
		// The role renderer gets only the touches that miss every widget.
		if (state == STATE_CREATE_ROLE && roleRenderer != null && !onWidget) {
			return roleRenderer.onTouchEvent2(event);
		}
		// A tap on the cover, away from its buttons, opens the login panel once the checks are done.
		if (state == STATE_COVER && resourcesReady && !isSending && !onWidget && event.getAction() == MotionEvent.ACTION_UP) {
			exitGame();
		}
		// Every touch is reported as handled.
		return true;
	}

	/**
	 * Back and menu keys from MainActivity while GLGameView.mode is stateIdle.
	 */
	public boolean onKeyDown2(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The developer options open from the menu key only in run mode 1, on the cover or
			// login page.
			if (App.runMode == 1 && (state == STATE_COVER || state == STATE_LOGIN)) {
				goToOptions();
			}
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Any key other than back or menu is consumed without action.
			return true;
		}
		// Open overlays close first, and the page stays as it is.
		if (isNoticeShown) {
			isNoticeShown = false;
		} else if (isContactShown) {
			isContactShown = false;
		} else if (state == STATE_VIDEO) {
			// The intro can be skipped only once it has been played to the end before.
			if (introPlayed && videoView != null) {
				videoView.stopPlayback();
				onVideoFinished();
			}
		} else if (state == STATE_REGISTER || state == STATE_FORGET_PASSWORD) {
			exitGame();
		} else if (state == STATE_AGREEMENT) {
			goToRegister();
		} else if (state == STATE_SERVER_SELECT && previousState == STATE_SWITCH_ACCOUNT) {
			goToSwitchAccount();
		} else if (state == STATE_CREATE_ROLE) {
			goToServerSelect();
		} else if (state != STATE_ENTER_GAME) {
			App.getInstance().promptQuit("是否退出游戏？");
		}
		return true;
	}
}
