package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arena (竞技场, function and CityScene state 19): challenge the players ranked just above,
 * collect the daily ranking reward, browse the leaderboard and watch battle replays.
 * <p>
 * state: stateMain (uiState 10 the main view, 11 the leaderboard, 12 the reward just collected,
 * 14 an opponent's card), stateResult (a challenge: subState 1 loading, 2 fighting, 4 won, 5 lost),
 * stateReplay (a replay from the battle log, same subStates), 4 (a replay opened from a chat link;
 * leaving it closes the arena).
 * <p>
 * Requests (replies in JjcResponseHandler): 901 arena data, 902 battle log, 903 challenge, 904
 * leaderboard page, 905 collect the reward, 908 one battle's replay, 2202 add a friend. Pushes
 * 201-203 go to BattleLogPushHandler.
 */
public class MapEvent extends Widget implements ClickListener {
	static final String logTag = MapEvent.class.getSimpleName() + " ";

	static final int stateMain = 1;
	static final int stateResult = 2;
	static final int stateReplay = 3;
	/** loadData waits in loadIdle; the 901 reply moves it to loadDone, and the first draw after that to loadReady. */
	static final int loadIdle = 0;
	static final int loadDone = 1;
	static final int loadReady = 2;
	static int loadState = loadIdle;
	/** Set by "不再提示" of the paid-challenge question: later paid challenges go out without asking. */
	static boolean dataLoaded;

	public static MapEvent instance;

	int state;
	int uiState = 10;
	int subState = -1;
	/** A request is out, or a card is open: the main view ignores touches. */
	boolean busy;
	private final BattleLogPushHandler pushHandler;
	final Context context10;
	/** The main role (its arena rank is jjcRanking). */
	Partner2 player;

	// ---------------------------------------------------------------- data
	/** The 901 reply, and a later 901 reply parked until the next frame. */
	JSONObject arenaData;
	JSONObject pendingObj;
	boolean pendingLoad;
	/** The players to challenge: ids and ranks. */
	int[] topIds;
	int[] topScores;
	private String[] topNames;
	private int[] topLevels;
	private int[] topProfessions;
	/** Today's challenges allowed, the current winning streak, and the team's battle value. */
	int maxCount;
	int winStreak;
	private int battleValue;
	/** The battle log (902): ids and texts; the 902 text waits in pendingData. */
	long[] logIds;
	private String[] logTexts;
	String pendingData;
	boolean needLoadLog;
	int selectedIndex = -1;
	/** Push 201 (someone beat or challenged this player) waits here for the next frame. */
	JSONArray pendingArray;
	boolean pendingArrayFlag;
	/** A score change for the player whose card is open. */
	boolean pendingFlag;
	int pendingValue;
	/** Leaderboard page (mode) and the tabs of the pages. */
	int mode;
	Button2[] rankTabs;
	ItemList rankList;
	/** The reward just collected: reputation and silver. */
	int rewardFirst;
	int rewardSecond;

	// ---------------------------------------------------------------- battles
	/** The challenge's data (903) and its battle; the replay's data (908) and its battle. */
	String pendingBattleData;
	BattleManager2 battleView;
	JSONObject battleReportJson;
	BattleManager2 battleReport;
	CharacterData[] enemyBoxes;
	/** The opponent's slot of the last challenge. */
	int pageIndex;
	/** Set once this challenge's live progress was counted (a replay of it counts no more). */
	boolean battleEnded;
	/** The server's outcome of the battle on screen (1 won, 2 lost) and the handlers of that outcome. */
	int lastResult;
	ResultCallback listenerA;
	ResultCallback listenerB;
	int selfPid;
	int enemyPid;
	HeroCompareDialog popup;
	boolean popupShowing;
	private boolean outputVisible;
	/** The state of the previous frame. */
	private int lastState;

	// ---------------------------------------------------------------- the opponent's card
	PlayerPhotoPanel detailDialog;
	int viewMode;
	int selectedBoxIndex = -1;
	/** The player whose card is open (the add-friend target). */
	int selectedLogId;

	// ---------------------------------------------------------------- drawing
	Paint paint;
	GlDrawer graphics;
	private int originX;
	private int originY;
	private int fontHeight;
	private Texture2D background;
	Texture2D rankBorder;
	Texture2D starOne;
	Texture2D starTwo;
	Texture2D starThree;
	Texture2D rankStrImage;
	Texture2D dataUp;
	Texture2D dataDown;
	Texture2D dataInv;
	Texture2D btnNormal;
	Texture2D btnPressed;
	Texture2D btnNormalAlt;
	Texture2D btnPressedAlt;
	/** The glow behind the reward button while a reward waits. */
	Texture2D battleImage;
	private Texture2D winImage;
	private Texture2D loseImage;
	private Texture2D closeImage;
	private Texture2D closePressImage;
	private Texture2D battleBackground;

	Button2 skipButton;
	Button2 closeButton;
	Button2 confirmButton;
	Button2 nextButton;
	Button2 repButton;
	Button2 claimButton;
	Button2 extraButton;
	Button2 addFriendButton;
	/** The compare button of a finished challenge; it is enabled once the outcome is in. */
	Button2 timer;
	private Button2 exitButton;
	private Button2 rankButton;
	private Button2 rewardOkButton;
	private Button2 outputButton;
	private Button2[] challengeButtons;

	private MapEvent(Context context) {
		super(context);
		this.context10 = context;
		this.pushHandler = new BattleLogPushHandler(this);
		this.player = GameData.getInstance().roles[GameData.roleIndex];
		this.paint = Tools.createDefaultPaint();
		this.paint.setAntiAlias(true);
		this.paint.setTextSize(15f);
		this.paint.setFakeBoldText(true);
		this.paint.setColor(Color.WHITE);
		this.fontHeight = Tools.getFontHeight(this.paint);
		this.listenerA = new ChoiceCallback(this);
		this.listenerB = new ChooseTabCallback(this);
	}

	public static MapEvent getInstance(Context context) {
		if (instance == null) {
			instance = new MapEvent(context);
			SocketConnection.getInstance().addListener(instance.pushHandler);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	public static MapEvent getActiveInstance() {
		return instance;
	}

	/** Logout: drops the arena and its textures. */
	public static void releaseInstance() {
		if (instance != null) {
			instance.recycle();
			instance = null;
		}
		loadState = loadIdle;
	}

	/** Every texture of the arena is pooled under this id (the background under its negative). */
	int getViewId() {
		return 1019;
	}

	/**
	 * The battle boxes of a battle's "selfbox"/"enemybox": one CharacterData per row, its skill text
	 * from the hero table, drawn in the texture group given.
	 */
	public static CharacterData[] parseBoxes(JSONArray boxArray, int group) {
		CharacterData[] boxes = null;
		if (boxArray != null) {
			boxes = new CharacterData[boxArray.length()];
			for (int i = 0; i < boxArray.length(); i++) {
				boxes[i] = new CharacterData();
				try {
					boxes[i].fromJsonArray(boxArray.optJSONArray(i));
					boxes[i].skillName = Partner2.getDescById(boxes[i].number);
					boxes[i].isNpc = false;
					boxes[i].maxHp = 0;
					boxes[i].level = group;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return boxes;
	}

	/**
	 * False from hour:00 to hour:minute of the server's day (GMT+8), while the rewards are counted.
	 */
	boolean isOutOfTimeWindow(int hour, int minute) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		cal.setTimeInMillis(GameData.getServerTime());
		int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		return now < hour * 60 || now >= hour * 60 + minute;
	}

	// ---------------------------------------------------------------- requests

	private void send(int cmd, int[] fields, String label) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(cmd);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			for (int i = 0; fields != null && i < fields.length; i++) {
				out.writeInt(fields[i]);
			}
			this.busy = true;
			NetManager.send(cmd, bytes.toByteArray(), new JjcResponseHandler(this), label, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Asks for the arena (901); CityScene calls it when the arena opens. */
	public void loadData() {
		loadState = loadIdle;
		this.state = 0;
		this.uiState = 10;
		this.subState = -1;
		send(901, null, "获取竞技场信息");
		sendBattleListRequest();
	}

	/** Asks again for the arena data and the log; the 901 reply waits in pendingObj (JjcResponseHandler). */
	private void refreshArena() {
		send(901, null, "刷新竞技场信息");
		sendBattleListRequest();
	}

	void sendBattleListRequest() {
		send(902, null, "获取竞技场战斗日志");
	}

	/** Challenge (903): the opponent's id, this player's rank and the opponent's rank. */
	void sendRankingRequest(int targetId, int selfRank, int targetRank) {
		send(903, new int[] { targetId, selfRank, targetRank }, "竞技场挑战 id=" + targetId + " 排名=" + targetRank);
	}

	/** One leaderboard page (904): the page and the number of pages. */
	void sendRankStageRequest(int page, int pages) {
		send(904, new int[] { page, pages }, "竞技场排行 第" + page + "页");
	}

	/** Collects the daily ranking reward (905). */
	void sendRefreshRequest() {
		send(905, null, "领取竞技场奖励");
	}

	void sendFriendFollowRequest(int playerId) {
		App.getInstance().getLoadView().showConnecting();
		send(2202, new int[] { playerId }, "竞技场加好友 id=" + playerId);
	}

	/** One battle's replay (908). */
	void requestBattleLog(long logId) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(908);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeLong(logId);
			this.busy = true;
			this.battleReportJson = null;
			this.battleReport = null;
			NetManager.send(908, bytes.toByteArray(), new JjcResponseHandler(this), "竞技场战斗录像 id=" + logId, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A replay link of the chat: the arena opens on that replay (state 4). */
	void openBattleReport(int reportId) {
		this.state = 4;
		this.subState = 1;
		requestBattleLog(reportId);
	}

	// ---------------------------------------------------------------- outside calls

	/** The battle value of the line-up, shown on the main view. */
	void setBattleValue(int value) {
		this.battleValue = value;
	}

	/** The player card has loaded. */
	void clearBusy() {
		this.busy = false;
	}

	/** The reward button's look follows whether a reward waits (907 reply, 905 reply). */
	public void refreshButtons() {
		if (this.claimButton == null) {
			return;
		}
		if (GameData.getInstance().jjcAwardHave) {
			this.claimButton.setNormalBackground(this.btnNormal);
			this.claimButton.setFocusBackground(this.btnPressed);
		} else {
			this.claimButton.setNormalBackground(this.btnNormalAlt);
			this.claimButton.setFocusBackground(this.btnPressedAlt);
		}
	}

	/** The debug menu's "battle output" switch: a button that writes the battle's log. */
	public void setOutputVisible(boolean visible) {
		this.outputVisible = visible;
		if (this.outputButton != null) {
			this.outputButton.setVisible(visible);
		}
	}

	/** Marks the page tab of the leaderboard shown. */
	void updateRankTabs(int page) {
		for (int i = 0; this.rankTabs != null && i < this.rankTabs.length; i++) {
			if (i == page) {
				this.rankTabs[i].setNormalBackground(this.btnPressed);
				this.rankTabs[i].setFocusBackground(this.btnNormal);
			} else {
				this.rankTabs[i].setNormalBackground(this.btnNormal);
				this.rankTabs[i].setFocusBackground(this.btnPressed);
			}
		}
	}

	/** A leaderboard page (904): rows [id, name, profession, rank, level, score, trend]. */
	void parseRankList(JSONArray array) {
		ItemList list = new ItemList(getContext());
		list.setSpacing(4);
		list.setOrientation(0);
		list.setScrollPolicy(0);
		if (this.rankBorder != null) {
			list.setSize(this.rankBorder.getWidth() + 10, (this.rankBorder.getHeight() + 4) * 5);
		}
		list.setPosition(this.originX + 40, this.originY + 110);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONArray row = array.optJSONArray(i);
			if (row != null && row.length() >= 7) {
				list.addChild(new JjcPlayerRowView(this, getContext(), row.optString(1), row.optInt(2),
						row.optInt(3), row.optInt(4), row.optInt(5), row.optInt(6), row.optInt(0)));
			}
		}
		this.rankList = list;
	}

	/**
	 * The 901 reply: {"rank", "wins", "max", "free", "top": [[id, name, profession, rank, level]...]}.
	 */
	private void applyArenaData(JSONObject json) {
		this.player.jjcRanking = json.optInt("rank", this.player.jjcRanking);
		this.winStreak = json.optInt("wins");
		this.maxCount = json.optInt("max");
		if (json.has("free")) {
			GameData.getInstance().freeChallengeCount = json.optInt("free");
		}
		JSONArray top = json.optJSONArray("top");
		int count = top != null ? top.length() : 0;
		this.topIds = new int[count];
		this.topScores = new int[count];
		this.topNames = new String[count];
		this.topLevels = new int[count];
		this.topProfessions = new int[count];
		this.challengeButtons = new Button2[count];
		for (int i = 0; i < count; i++) {
			JSONArray row = top.optJSONArray(i);
			if (row == null) {
				continue;
			}
			this.topIds[i] = row.optInt(0);
			this.topNames[i] = row.optString(1);
			this.topProfessions[i] = row.optInt(2);
			this.topScores[i] = row.optInt(3);
			this.topLevels[i] = row.optInt(4);
			this.challengeButtons[i] = makeButton("挑战", new ChallengeClick(this, i));
		}
	}

	/** The 902 text: rows [logId, text]. */
	private void applyBattleLog(String text) {
		this.logIds = null;
		this.logTexts = null;
		try {
			JSONArray rows = new JSONArray(text);
			this.logIds = new long[rows.length()];
			this.logTexts = new String[rows.length()];
			for (int i = 0; i < rows.length(); i++) {
				JSONArray row = rows.optJSONArray(i);
				if (row != null) {
					this.logIds[i] = row.optLong(0);
					this.logTexts[i] = row.optString(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Push 201 on the arena: a new battle record [logId, attackerId, attacker, rank after, rank
	 * before, ...]; the log and the arena data are asked for again.
	 */
	private void applyPush() {
		this.pendingArrayFlag = false;
		if (this.pendingArray == null) {
			return;
		}
		if (this.detailDialog != null && this.detailDialog.playerId == this.pendingArray.optInt(1)) {
			this.pendingValue = this.pendingArray.optInt(4);
			this.pendingFlag = true;
		}
		if (!this.busy && this.state == stateMain && loadState == loadReady) {
			refreshArena();
		}
	}

	// ---------------------------------------------------------------- battles

	/**
	 * A battle as the server sends it: {"result", "random", "initdata": {"selfbox", "enemybox",
	 * "selfpos", "enemypos", "selfpid", "enemypid"}}. Enemy cells follow this side's nine.
	 */
	private BattleManager2 buildBattle(JSONObject json, ResultCallback listener) {
		try {
			this.lastResult = json.optInt("result");
			int[] random = CommonUtils.getIntArray(json, "random");
			JSONObject initData = json.getJSONObject("initdata");
			CharacterData[] selfBox = parseBoxes(initData.getJSONArray("selfbox"), getViewId());
			this.enemyBoxes = parseBoxes(initData.getJSONArray("enemybox"), getViewId());
			int[] selfPos = CommonUtils.getIntArray(initData, "selfpos");
			int[] enemyPos = CommonUtils.getIntArray(initData, "enemypos");
			for (int i = 0; enemyPos != null && i < enemyPos.length; i++) {
				enemyPos[i] = enemyPos[i] + 9;
			}
			this.selfPid = initData.optInt("selfpid");
			this.enemyPid = initData.optInt("enemypid");
			BattleManager2 battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(),
					selfBox, selfPos, this.enemyBoxes, enemyPos, false, listener);
			if (random != null) {
				battle.startBattle(random);
			}
			// The skip button shows a few seconds into the battle.
			this.skipButton.setVisible(false);
			CountdownTimer hint = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 3000L,
					new ShowHintCallback(this));
			TimerManager.getInstance().addTimer(hint);
			return battle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// ---------------------------------------------------------------- drawing

	private void loadImages() {
		this.background = ResourcePool.getTexture("/ui/jjcbg01.jpg", -getViewId());
		if (this.background != null) {
			this.originX = (GlDrawer.getViewWidth() - this.background.getWidth()) / 2;
			this.originY = (GlDrawer.getViewHeight() - this.background.getHeight()) / 2;
			setPosition(this.originX, this.originY);
			setSize(this.background.getWidth(), this.background.getHeight());
		}
		this.battleBackground = ResourcePool.getTexture("/ui/competebg.jpg", -getViewId());
		this.rankBorder = ResourcePool.getTexture("/ui/jjc_bg02.png", getViewId());
		this.starOne = ResourcePool.getTexture("/ui/jjc_star01.png", getViewId());
		this.starTwo = ResourcePool.getTexture("/ui/jjc_star02.png", getViewId());
		this.starThree = ResourcePool.getTexture("/ui/jjc_star03.png", getViewId());
		this.rankStrImage = ResourcePool.getTexture("/ui/jjc_score.png", getViewId());
		this.dataUp = ResourcePool.getTexture("/ui/jjc_up.png", getViewId());
		this.dataDown = ResourcePool.getTexture("/ui/jjc_down.png", getViewId());
		this.dataInv = ResourcePool.getTexture("/ui/jjc_inv.png", getViewId());
		this.btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getViewId());
		this.btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getViewId());
		this.btnNormalAlt = ResourcePool.getTexture("/btn/menu_btn01.png", getViewId(), true);
		this.btnPressedAlt = ResourcePool.getTexture("/btn/menu_btn01press.png", getViewId(), true);
		this.battleImage = ResourcePool.getTexture("/ui/jjc_award.png", getViewId());
		this.winImage = ResourcePool.getTexture("/ui/menu_bg67.png", getViewId());
		this.loseImage = ResourcePool.getTexture("/ui/menu_bg68.png", getViewId());
		this.closeImage = ResourcePool.getTexture("/btn/menu_close.png", getViewId());
		this.closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getViewId());
	}

	private Button2 makeButton(String text, ClickListener listener) {
		Button2 button = new Button2(getContext());
		button.setNormalBackground(this.btnNormal);
		button.setFocusBackground(this.btnPressed);
		button.setText(text);
		button.setClickListener(listener);
		return button;
	}

	private void createButtons() {
		this.exitButton = new Button2(getContext());
		this.exitButton.setNormalBackground(this.closeImage);
		this.exitButton.setFocusBackground(this.closePressImage);
		this.exitButton.setClickListener(new CloseRecordListener(this));
		this.skipButton = makeButton("跳过", null);
		this.skipButton.setVisible(false);
		this.closeButton = makeButton("返回", new BackToMainListener(this));
		this.confirmButton = makeButton("返回", new ExitListener(this));
		this.repButton = makeButton("重播", new StartListener(this));
		this.timer = makeButton("对比", new InitLayoutListener(this));
		this.nextButton = makeButton("返回", new CancelListener(this));
		this.rankButton = makeButton("排行榜", new ResetPageListener(this));
		this.rewardOkButton = makeButton("确定", new ResetListener(this));
		this.claimButton = makeButton("领取奖励", new JjcRewardClick(this));
		this.addFriendButton = makeButton("加为好友", new AddFriendClick(this));
		this.addFriendButton.setVisible(false);
		this.outputButton = makeButton("输出", this);
		this.outputButton.setVisible(this.outputVisible);
		this.rankTabs = new Button2[5];
		for (int i = 0; i < this.rankTabs.length; i++) {
			this.rankTabs[i] = makeButton("第" + (i + 1) + "页", new SelectIndexListener(this, i));
		}
		refreshButtons();
	}

	@Override
	public void draw(GL10 gl) {
		this.graphics = GlDrawer.getInstance(gl);
		if (this.exitButton == null) {
			loadImages();
			createButtons();
		}
		if (loadState == loadDone && this.arenaData != null) {
			applyArenaData(this.arenaData);
			App.getInstance().getLoadView().setLoadingPercent(100);
			loadState = loadReady;
			if (this.state == 0) {
				this.state = stateMain;
			}
			this.busy = false;
		}
		if (this.pendingLoad && this.pendingObj != null) {
			applyArenaData(this.pendingObj);
			this.pendingObj = null;
			this.pendingLoad = false;
			this.busy = false;
		}
		if (this.needLoadLog) {
			applyBattleLog(this.pendingData);
			this.pendingData = null;
			this.needLoadLog = false;
		}
		if (this.pendingArrayFlag) {
			applyPush();
		}
		// back from a challenge: the ranks may have changed
		if (this.state == stateMain && this.lastState == stateResult && loadState == loadReady) {
			this.battleView = null;
			refreshArena();
		}
		this.lastState = this.state;
		if (this.state == stateMain) {
			drawMain(gl);
		} else if (this.state == stateResult) {
			drawChallenge(gl);
		} else if (this.state == stateReplay || this.state == 4) {
			drawReplay(gl);
		} else if (this.background != null) {
			this.background.draw(gl, this.originX, this.originY, 20);
		}
		if (this.popup != null) {
			if (this.popup.isShown() && !this.popup.isRemoved()) {
				this.popup.draw(gl);
			} else {
				this.popup = null;
				this.popupShowing = false;
			}
		}
	}

	private void drawMain(GL10 gl) {
		if (this.background != null) {
			this.background.draw(gl, this.originX, this.originY, 20);
		}
		int x = this.originX + 40;
		int y = this.originY + 40;
		this.paint.setColor(-256);
		this.graphics.drawText5(gl, "我的排名：" + this.player.jjcRanking + "    连胜：" + this.winStreak
				+ "    战力：" + this.battleValue, x, y, 20, this.paint);
		y += this.fontHeight + 6;
		this.paint.setColor(Color.WHITE);
		this.graphics.drawText5(gl, "今日剩余免费挑战：" + GameData.getInstance().freeChallengeCount + "/" + this.maxCount,
				x, y, 20, this.paint);
		if (GameData.getInstance().jjcTimer != null && !GameData.getInstance().jjcAwardHave) {
			y += this.fontHeight + 6;
			this.graphics.drawText5(gl, "距离下次领奖：" + GameData.getInstance().jjcTimer.getTimeText(0), x, y, 20,
					this.paint);
		}

		if (this.uiState == 11) {
			drawLeaderboard(gl);
		} else {
			drawOpponents(gl);
			drawLog(gl);
		}

		int closeX = this.originX + (this.background != null ? this.background.getWidth() : 800)
				- (this.closeImage != null ? this.closeImage.getWidth() : 0);
		this.exitButton.setPosition(closeX, this.originY);
		this.exitButton.draw(gl);
		int buttonY = this.originY + (this.background != null ? this.background.getHeight() : 480) - 60;
		if (this.uiState == 11) {
			this.nextButton.setPosition(this.originX + 40, buttonY);
			this.nextButton.draw(gl);
		} else {
			this.rankButton.setPosition(this.originX + 40, buttonY);
			this.rankButton.draw(gl);
			int claimX = this.originX + 60 + this.rankButton.getWidth2();
			if (GameData.getInstance().jjcAwardHave && this.battleImage != null) {
				this.battleImage.draw(gl, claimX + this.claimButton.getWidth2() / 2,
						buttonY + this.claimButton.getHeight2() / 2, 3);
			}
			this.claimButton.setPosition(claimX, buttonY);
			this.claimButton.draw(gl);
		}

		if (this.uiState == 12) {
			int cx = GlDrawer.getViewWidth() / 2;
			int cy = GlDrawer.getViewHeight() / 2;
			GlDrawer.getInstance(gl).drawRoundRect(gl, cx - 150, cy - 60, 300, 140, 10, 0xcc201e1e, true, 2);
			this.paint.setColor(-256);
			this.graphics.drawText5(gl, "恭喜获得：声望 " + this.rewardFirst + "  银两 " + this.rewardSecond, cx, cy - 20, 3,
					this.paint);
			this.paint.setColor(Color.WHITE);
			this.rewardOkButton.setPosition(cx - this.rewardOkButton.getWidth2() / 2, cy + 20);
			this.rewardOkButton.draw(gl);
		}

		if (this.detailDialog != null) {
			this.detailDialog.draw(gl);
			if (this.detailDialog.state == 2) {
				int bx = GlDrawer.getViewWidth() / 2;
				int by = GlDrawer.getViewHeight() / 2 + this.detailDialog.getHeight2() / 2 - 30;
				if (this.extraButton != null && this.extraButton.isShown()) {
					this.extraButton.setPosition(bx - this.extraButton.getWidth2() - 10,
							by - this.extraButton.getHeight2() / 2);
					this.extraButton.draw(gl);
				}
				if (this.addFriendButton.isShown()) {
					this.addFriendButton.setPosition(bx + 10, by - this.addFriendButton.getHeight2() / 2);
					this.addFriendButton.draw(gl);
				}
			}
		}
	}

	/** The players just above: rank, name, level and a challenge button each. */
	private void drawOpponents(GL10 gl) {
		int x = this.originX + 40;
		int y = this.originY + 130;
		for (int i = 0; this.topIds != null && i < this.topIds.length; i++) {
			int rowY = y + i * ((this.rankBorder != null ? this.rankBorder.getHeight() : 40) + 6);
			if (this.rankBorder != null) {
				this.rankBorder.draw(gl, x, rowY, 20);
			}
			int midY = rowY + (this.rankBorder != null ? this.rankBorder.getHeight() / 2 : 20);
			this.paint.setColor(this.topIds[i] == this.selectedLogId && this.detailDialog != null ? -256 : Color.WHITE);
			this.graphics.drawText5(gl, "第" + this.topScores[i] + "名  " + this.topNames[i] + "  "
					+ Partner2.profNameById(this.topProfessions[i]) + "  等级 " + this.topLevels[i], x + 20, midY, 6,
					this.paint);
			if (this.challengeButtons[i] != null) {
				int bx = x + (this.rankBorder != null ? this.rankBorder.getWidth() : 400)
						- this.challengeButtons[i].getWidth2() - 10;
				this.challengeButtons[i].setPosition(bx, midY - this.challengeButtons[i].getHeight2() / 2);
				this.challengeButtons[i].draw(gl);
			}
		}
		this.paint.setColor(Color.WHITE);
	}

	/** The battle log on the right; a tap on a line offers its replay. */
	private void drawLog(GL10 gl) {
		int x = this.originX + 480;
		int y = this.originY + 130;
		this.paint.setColor(-2966485);
		this.graphics.drawText5(gl, "战斗记录", x, y, 20, this.paint);
		this.paint.setColor(Color.WHITE);
		for (int i = 0; this.logTexts != null && i < this.logTexts.length && i < 8; i++) {
			y += this.fontHeight + 8;
			this.paint.setColor(i == this.selectedIndex ? -256 : Color.WHITE);
			this.graphics.drawText5(gl, this.logTexts[i], x, y, 20, this.paint);
		}
		this.paint.setColor(Color.WHITE);
	}

	private void drawLeaderboard(GL10 gl) {
		int x = this.originX + 40;
		int y = this.originY + 80;
		for (int i = 0; this.rankTabs != null && i < this.rankTabs.length; i++) {
			this.rankTabs[i].setPosition(x, y);
			this.rankTabs[i].draw(gl);
			x += this.rankTabs[i].getWidth2() + 6;
		}
		if (this.rankList != null) {
			this.rankList.draw(gl);
		}
	}

	/** Loading animation of the city, scaled to the view. */
	private void drawLoading(GL10 gl) {
		if (CityScene.getInstance().loadingAnim != null) {
			CityScene.getInstance().loadingAnim.draw(gl);
			CityScene.getInstance().drawLoadingText(gl, "加载中", true);
		}
	}

	private void drawBattleScreen(GL10 gl, BattleManager2 battle) {
		if (this.battleBackground != null) {
			this.battleBackground.draw(gl, 0, 0, 20);
		}
		if (CityScene.frameCounter % 2 == 0) {
			battle.tickUnits();
		}
		battle.drawBattle(gl);
		if (this.skipButton.isShown() && this.subState == 2) {
			this.skipButton.setPosition(GlDrawer.getViewWidth() - this.skipButton.getWidth2(),
					GlDrawer.getViewHeight() - this.skipButton.getHeight2());
			this.skipButton.draw(gl);
		}
		if (this.outputVisible) {
			this.outputButton.setPosition(0, GlDrawer.getViewHeight() - this.outputButton.getHeight2());
			this.outputButton.draw(gl);
		}
	}

	/** The outcome picture with its buttons under it. */
	private void drawOutcome(GL10 gl, Button2[] buttons) {
		Texture2D image = this.subState == 4 ? this.winImage : this.loseImage;
		int cx = GlDrawer.getViewWidth() / 2;
		int cy = GlDrawer.getViewHeight() / 2;
		if (image != null) {
			image.draw(gl, cx, cy, 3);
		}
		int width = 0;
		for (int i = 0; i < buttons.length; i++) {
			width += buttons[i].getWidth2() + (i > 0 ? 10 : 0);
		}
		int bx = cx - width / 2;
		int by = cy + (image != null ? image.getHeight() / 2 : 60) - 35 - buttons[0].getHeight2() / 2;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setPosition(bx, by);
			buttons[i].draw(gl);
			bx += buttons[i].getWidth2() + 10;
		}
	}

	private void drawChallenge(GL10 gl) {
		if (this.subState == 1) {
			drawLoading(gl);
			this.timer.setEnabled(false);
			this.repButton.setVisible(true);
			this.subState = 2;
			return;
		}
		if (this.battleView == null && this.subState == 2 && this.pendingBattleData != null) {
			this.skipButton.setClickListener(new RetryListener(this));
			try {
				this.battleView = buildBattle(new JSONObject(this.pendingBattleData), this.listenerA);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.battleView == null) {
				DialogUtil.showMessage("竞技场", "战斗数据有误！", null);
				this.state = stateMain;
				this.uiState = 10;
				this.subState = -1;
				return;
			}
		}
		if (this.battleView != null) {
			drawBattleScreen(gl, this.battleView);
		}
		if (this.subState == 4 || this.subState == 5) {
			drawOutcome(gl, new Button2[] { this.closeButton, this.repButton, this.timer });
		}
	}

	private void drawReplay(GL10 gl) {
		if (this.battleReport == null) {
			if (this.battleReportJson == null) {
				drawLoading(gl);
				return;
			}
			this.skipButton.setClickListener(new ClearChatInput(this));
			this.battleReport = buildBattle(this.battleReportJson, this.listenerB);
			this.subState = 2;
			if (this.battleReport == null) {
				this.battleReportJson = null;
				if (this.state == 4) {
					close();
				} else {
					this.state = stateMain;
					this.uiState = 10;
				}
				return;
			}
		}
		drawBattleScreen(gl, this.battleReport);
		if (this.subState == 4 || this.subState == 5) {
			drawOutcome(gl, new Button2[] { this.confirmButton });
		}
	}

	// ---------------------------------------------------------------- touches

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (this.popup != null) {
			this.popup.onTouchEvent2(event);
			return true;
		}
		if (this.state == stateResult || this.state == stateReplay || this.state == 4) {
			touchBattle(event);
		} else if (this.state == stateMain) {
			touchMain(event);
		}
		return true;
	}

	private void touchBattle(MotionEvent event) {
		BattleManager2 battle = this.state == stateResult ? this.battleView : this.battleReport;
		if (this.subState == 4 || this.subState == 5) {
			if (this.state == stateResult) {
				if (this.closeButton.onTouchEvent2(event) || this.repButton.onTouchEvent2(event)) {
					return;
				}
				this.timer.onTouchEvent2(event);
			} else {
				this.confirmButton.onTouchEvent2(event);
			}
			return;
		}
		if (this.skipButton.isShown() && this.skipButton.onTouchEvent2(event)) {
			return;
		}
		if (this.outputVisible && this.outputButton.onTouchEvent2(event)) {
			return;
		}
		if (battle != null) {
			battle.onTouch(event);
		}
	}

	private void touchMain(MotionEvent event) {
		if (this.detailDialog != null) {
			this.detailDialog.onTouchEvent2(event);
			if (this.extraButton != null && this.extraButton.isShown() && this.extraButton.onTouchEvent2(event)) {
				return;
			}
			if (this.addFriendButton.isShown() && this.addFriendButton.onTouchEvent2(event)) {
				return;
			}
			return;
		}
		if (this.uiState == 12) {
			this.rewardOkButton.onTouchEvent2(event);
			return;
		}
		if (this.exitButton.onTouchEvent2(event)) {
			return;
		}
		if (this.busy) {
			return;
		}
		if (this.uiState == 11) {
			if (this.nextButton.onTouchEvent2(event)) {
				return;
			}
			for (int i = 0; this.rankTabs != null && i < this.rankTabs.length; i++) {
				if (this.rankTabs[i].onTouchEvent2(event)) {
					return;
				}
			}
			if (this.rankList != null && Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0,
					this.rankList.getX(), this.rankList.getY(), this.rankList.getWidth2(), this.rankList.getHeight2())) {
				this.rankList.onTouchEvent2(event);
			}
			return;
		}
		if (this.rankButton.onTouchEvent2(event) || this.claimButton.onTouchEvent2(event)) {
			return;
		}
		for (int i = 0; this.challengeButtons != null && i < this.challengeButtons.length; i++) {
			if (this.challengeButtons[i] != null && this.challengeButtons[i].onTouchEvent2(event)) {
				return;
			}
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return;
		}
		// a tap on an opponent's row opens the player's card
		int rowHeight = (this.rankBorder != null ? this.rankBorder.getHeight() : 40) + 6;
		int rowWidth = this.rankBorder != null ? this.rankBorder.getWidth() : 400;
		for (int i = 0; this.topIds != null && i < this.topIds.length; i++) {
			int rowY = this.originY + 130 + i * rowHeight;
			if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, this.originX + 40, rowY,
					rowWidth - 120, rowHeight - 6)) {
				openCard(i);
				return;
			}
		}
		// a tap on a log line offers its replay
		int logY = this.originY + 130;
		for (int i = 0; this.logTexts != null && i < this.logTexts.length && i < 8; i++) {
			logY += this.fontHeight + 8;
			if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, this.originX + 480,
					logY - this.fontHeight / 2, 300, this.fontHeight + 4)) {
				this.selectedIndex = i;
				DialogUtil.showConfirm("竞技场", "观看这场战斗的录像？", new ReloadCurrentCallback(this),
						new ResetSelectionCallback(this));
				return;
			}
		}
	}

	/** An opponent's card (uiState 14) with its back and add-friend buttons. */
	private void openCard(int index) {
		this.selectedBoxIndex = index;
		this.selectedLogId = this.topIds[index];
		this.busy = true;
		this.detailDialog = PlayerPhotoPanel.show(getContext(), this.topIds[index], null, 0, 0);
		this.detailDialog.setPosition(getX() + getWidth2() / 2 - this.detailDialog.getWidth2() / 2,
				getY() + getHeight2() / 2 - this.detailDialog.getHeight2() / 2);
		this.viewMode = 1;
		this.extraButton = CommonUtils.createLabelAt(getContext(), this.extraButton, "返回", this.btnNormal,
				this.btnPressed);
		this.extraButton.setClickListener(new CloseJjcPlayerInfo(this));
		this.extraButton.setVisible(true);
		this.addFriendButton.setVisible(true);
		this.uiState = 14;
	}

	/** The battle output button writes the log of the battle on screen. */
	@Override
	public boolean handle(Widget widget) {
		if (widget == this.outputButton) {
			BattleManager2 battle = this.state == stateResult ? this.battleView : this.battleReport;
			if (battle != null) {
				battle.saveBattleLog();
			}
			return true;
		}
		return false;
	}

	@Override
	public void recycle() {
		App.getInstance().getGameView().clearGroup(getViewId());
		App.getInstance().getGameView().clearGroup(-getViewId());
		App.getInstance().getGameView().releaseTextures(getViewId());
		App.getInstance().getGameView().releaseTextures(-getViewId());
		this.exitButton = null;
	}

	/** Back to the state the arena was opened from. */
	@Override
	public void close() {
		recycle();
		if (this.detailDialog != null) {
			this.detailDialog.close();
			this.detailDialog = null;
		}
		this.battleView = null;
		this.battleReport = null;
		this.battleReportJson = null;
		this.busy = false;
		this.state = 0;
		this.uiState = 10;
		this.subState = -1;
		setRemoved(true);
		setVisible(false);
		CityScene.getInstance().state = getGravity();
		FunctionMenu.getInstance().setFunctionSelected(19, false);
	}
}
