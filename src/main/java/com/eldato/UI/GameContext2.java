package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MenuEntry;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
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
 * 众生塔 (the tower team screen, function and CityScene state 74). Two players form a team, set
 * their line-up and climb the tower floors together; the floors fought, the team's pushes
 * (TowerTeamHandler, acts 902-913) and the rewards are shown here.
 * <p>
 * state: 0 the first draw loads the textures and asks for the tower (2851); 1 waiting for that
 * reply; 2 outside the tower's hours, the ranking (RankScreenView); 3 no team, the invite panel
 * (noTeamInfo); 4 in a team (teamScene) with its battle log; 5 a battle replay (ax).
 * <p>
 * Requests: 2851 tower state, 2852 team and friend lists, 2853 create a team, 2854 invite a
 * friend, 2855 join a team, 2856 line-up, 2857 team action (0 cancel ready, 1 ready, 2 start the
 * climb, 3 leave), 2858 one battle's replay; the replies go to TowerNetListener. An invite is
 * answered with 2859 from the notice list (FriendNoticeMenu).
 */
public class GameContext2 extends Widget implements ClickListener {
	static final String TAG = GameContext2.class.getSimpleName() + " ";
	/** The same tag under the name the slot views and callbacks log with. */
	static final String logTag = TAG;

	/** Line-up flash: every hero's HP text flashes, or only the teammate's. */
	final int modeAll = 1;
	final int modeOther = 2;

	/** The shared screen; it lives from enterState (login) to release (logout). */
	static GameContext2 current;

	// ---------------------------------------------------------------- tower data (/data/zst.txt)
	/** Rewards per floor: towerLevels[i] holds [type, amount] rows (1 silver, 2 reputation). */
	static int[][][] towerLevels;
	/** The floor of each towerLevels row. */
	static int[] rewardIds;
	/** Battle descriptions: descKeys[i] is [battle type, factor, index], descTexts[i] its text. */
	static int[][] descKeys;
	static String[] descTexts;
	/** Names of the floor guardians (NPC boxes of a replay) and their skill descriptions. */
	static String[] ap;
	static String[] aq;
	/** Largest level gap between the players of a team. */
	static int maxLevelGap;
	/** Weekdays the tower opens (Calendar.DAY_OF_WEEK values) and its hours, "HH:MM:SS". */
	private static int[] openDays;
	private static String openTime;
	private static String closeTime;
	/** How long before the opening the sign-up notice comes, and how long an invite stays valid. */
	private static long signupLead;
	static long inviteDuration;
	/** Server position of each of the nine formation cells. */
	private static int[] positionTable;
	/** Today's opening and closing time, or null when the tower does not open today. */
	static long[] levelRange;
	/** Which of the week's openings today is (1-based). */
	static int signupRound;
	static CountdownTimer signupTimer;
	static CountdownTimer towerTimer;

	// ---------------------------------------------------------------- the friend's invite
	/** The invite notice (request 2859 in the notice list) and the countdown after which it lapses. */
	static MenuEntry inviteMessage;
	static CountdownTimer inviteTimer;
	/** The invite while it can still lead into a team; a team event drops it. */
	static MenuEntry teamInvite;

	// ---------------------------------------------------------------- screen
	int state;
	/** Set while a request is out and while the player card is open: the sub-views ignore touches. */
	boolean inputLocked;
	private final TowerTeamHandler pushHandler;
	final App client;
	/** Sounds: the team breaking up, a click, a panel opening. */
	int teamId = GameData.newMessageSound;
	int clickSound = GameData.soundId;
	int enterSound = GameData.soundActivate;

	/** This player's heroes, the ones a line-up can use. */
	Partner2[] partners;
	/** Server position of each formation cell (from the tower data). */
	private int[] positions;

	/** The invite panel while the player has no team. */
	TeamInvitePanel noTeamInfo;
	/** The team while the player is in one. */
	BattleScene teamScene;
	/** Lock the team list is replaced under while the invite panel draws it. */
	final Object teamListLock = new Object();
	/** The ranking shown outside the tower's hours. */
	private RankScreenView rankView;
	private ItemGroup[] rankEntries;
	/** The replay being watched (state 5). */
	BattleView ax;
	/** The battle log of this opening, newest first, and its list. */
	private BattleRecord[] records;
	private ItemList logList;
	/** The log row drawn highlighted. */
	final FocusHolder focusedEntry = new FocusHolder();
	private TowerRewardPanel rewardPanel;
	/** This member's own ready flag (the teammate's is teamScene.ready). */
	private boolean selfReady;
	/** 1 once the climb is settled (push 912). */
	int rewardState;
	/** Highest floor reached so far (1-based, 0 before the first fight). */
	int selectedLevel;
	/** The floor column: the floor the team marker stands on, its start, and the floor tapped. */
	int prevPos;
	int homePos;
	int selectedPos = -1;
	/** HP flash of the line-up after a fight: 1 healed (green), -1 hurt (red), 0 none. */
	int lineupMode = modeAll;
	int pendingCount;
	int tickCount;
	int tickLimit = 48;

	/** The player card opened from a team row, a ranking row or a friend row, and its close button. */
	PlayerPhotoPanel photoPanel;
	Button2 footer;
	/** Takes a ranking row's touch that missed the heads: the selection click. */
	HelpButton touchFilter;

	// ---------------------------------------------------------------- paint and textures
	Paint textPaint;
	int fontHeight;
	int charWidth;
	/** Gap between the caption and the value column of a row. */
	int columnGap;
	/** Offset from an HP text to its bar. */
	int countOffset;
	int textColor = Color.WHITE;
	int outlineColor = Color.BLACK;
	Texture2D background;
	int bgX;
	int bgY;
	Texture2D menuBgTexture;
	int bgOffsetX;
	int bgOffsetY;
	Texture2D buttonImage;
	Texture2D buttonPressImage;
	Texture2D focusBtnBg;
	Texture2D normalBtnBg;
	Texture2D focusBtnBgAlt;
	Texture2D normalBtnBgAlt;
	/** Background of a team or friend row. */
	Texture2D slotBg;
	/** Ranking row, selected and not. */
	Texture2D frame;
	Texture2D frameBack;
	Texture2D[] rankIcons;
	Texture2D arrowImage;
	Texture2D refreshIcon;
	Texture2D inputBackground;
	HelpButton actionButton;
	Texture2D actionIcon;
	private Texture2D closeImage;
	private Texture2D closePressImage;
	private Texture2D markerImage;
	private Button2 closeButton;
	private Button2 lineupButton;
	private Button2 readyButton;
	private Button2 leaveButton;
	private Button2 rewardButton;
	/** The replay's paint and buttons, and the textures BattleView caches on first use. */
	Paint V;
	Texture2D D;
	Texture2D E;
	Texture2D aM;
	Texture2D aN;
	Texture2D aO;
	Texture2D aP;
	Texture2D aQ;

	/** Holds the log row the player touched last. */
	static final class FocusHolder {
		BattleLogEntry focused;
	}

	private GameContext2(Context context) {
		super(context);
		this.client = App.getInstance();
		this.pushHandler = new TowerTeamHandler(this);
		this.positions = positionTable;
		this.partners = GameData.getInstance().roles;
		this.textPaint = Tools.createDefaultPaint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(15f);
		this.textPaint.setFakeBoldText(true);
		this.textPaint.setColor(Color.WHITE);
		this.fontHeight = Tools.getFontHeight(this.textPaint);
		this.charWidth = Tools.measureText(this.textPaint, "日");
		this.columnGap = this.charWidth;
		this.countOffset = this.fontHeight;
		this.V = Tools.createDefaultPaint();
		this.V.setAntiAlias(true);
		this.V.setFakeBoldText(true);
	}

	/** Every texture of the screen is pooled under this id (backgrounds under its negative). */
	static int getScale() {
		return 1074;
	}

	/** The texture group under the names the invite panel, ranking, line-up and replay use. */
	static int getTextureFlag() {
		return getScale();
	}

	static int getResOffset() {
		return getScale();
	}

	static int getResourceContext() {
		return getScale();
	}

	static int am() {
		return getScale();
	}

	/**
	 * Reads /data/zst.txt: "conf:" (maxgap, invitetime in seconds, signup in minutes, days, open,
	 * close, pos) up to "confEnd", then the tab-separated tables "reward:" (floor, "type,amount|..."),
	 * "desc:" (battle type, factor, index, text) and "npc:" (name, skill text), each up to "end".
	 */
	static void loadConfig() {
		String text = Tools.readTextResource("/data/zst.txt");
		String conf = text != null ? Tools.substringBetween(text, "conf:", "confEnd") : "";
		maxLevelGap = Tools.getIntValue(conf, "maxgap");
		inviteDuration = Tools.getIntValue(conf, "invitetime") * 1000L;
		signupLead = Tools.getIntValue(conf, "signup") * 60 * 1000L;
		openDays = Tools.splitToInts(Tools.getValue(conf, "days"), ",");
		openTime = Tools.getValue(conf, "open");
		closeTime = Tools.getValue(conf, "close");
		positionTable = Tools.splitToInts(Tools.getValue(conf, "pos"), ",");

		rewardIds = null;
		towerLevels = null;
		String[][] rows = text != null ? Tools.parseStringTable(text, "reward:", "end", null, "\t") : null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i] != null && rows[i].length > 1) {
				rewardIds = CommonUtils.appendInt(rewardIds, Tools.parseInt(rows[i][0]));
				int[][][] grown = new int[towerLevels != null ? towerLevels.length + 1 : 1][][];
				for (int j = 0; towerLevels != null && j < towerLevels.length; j++) {
					grown[j] = towerLevels[j];
				}
				grown[grown.length - 1] = CommonUtils.splitToIntTable(rows[i][1], "|", ",");
				towerLevels = grown;
			}
		}
		descKeys = null;
		descTexts = null;
		rows = text != null ? Tools.parseStringTable(text, "desc:", "end", null, "\t") : null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i] != null && rows[i].length > 3) {
				descKeys = CommonUtils.appendIntRow(descKeys, new int[] { Tools.parseInt(rows[i][0]),
						Tools.parseInt(rows[i][1]), Tools.parseInt(rows[i][2]) });
				descTexts = CommonUtils.appendString(descTexts, rows[i][3]);
			}
		}
		ap = null;
		aq = null;
		rows = text != null ? Tools.parseStringTable(text, "npc:", "end", null, "\t") : null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i] != null && rows[i].length > 1) {
				ap = CommonUtils.appendString(ap, rows[i][0]);
				aq = CommonUtils.appendString(aq, rows[i][1]);
			}
		}
		DebugLog.logVerbose(TAG, "众生塔配置：层数=" + (towerLevels != null ? towerLevels.length : 0)
				+ " 描述=" + (descTexts != null ? descTexts.length : 0) + " 等级差=" + maxLevelGap);
	}

	/** Midnight of the server's day in GMT+8 plus an "HH:MM:SS" clock; 0 for a missing clock. */
	private static long clockToday(String clock) {
		int[] parts = Tools.splitToInts(clock, ":");
		if (parts == null || parts.length < 3) {
			return 0;
		}
		return CommonUtils.startOfDayGmt8(GameData.getServerTime())
				+ (parts[0] * 3600L + parts[1] * 60L + parts[2]) * 1000L;
	}

	/**
	 * Days until the tower opens next: 0 when it opens today, -1 when no opening day is set.
	 */
	static int getRemainingDays() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		cal.setTimeInMillis(GameData.getServerTime());
		int today = cal.get(Calendar.DAY_OF_WEEK);
		for (int d = 0; openDays != null && d < 7; d++) {
			int day = (today - 1 + d) % 7 + 1;
			if (CommonUtils.indexOfInt(openDays, day) != -1) {
				return d;
			}
		}
		return -1;
	}

	/** Today's opening and its round of the week, or no opening when the tower is closed today. */
	private static void findToday() {
		levelRange = null;
		if (getRemainingDays() == 0) {
			levelRange = new long[] { clockToday(openTime), clockToday(closeTime) };
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			cal.setTimeInMillis(GameData.getServerTime());
			signupRound = CommonUtils.indexOfInt(openDays, cal.get(Calendar.DAY_OF_WEEK)) + 1;
		}
	}

	/** Whether the server time lies inside today's opening. */
	static boolean isOpenNow() {
		long now = GameData.getServerTime();
		return levelRange != null && levelRange[0] <= now && now < levelRange[1];
	}

	/**
	 * At login (function 74 open): reads the tower data, finds today's opening and starts its
	 * timers (the sign-up notice before it, the end after it), and creates the screen so the team
	 * pushes have an owner.
	 */
	public static void enterState() {
		loadConfig();
		TimerManager.getInstance().cancelTimer(signupTimer);
		signupTimer = null;
		TimerManager.getInstance().cancelTimer(towerTimer);
		towerTimer = null;
		findToday();
		if (levelRange != null) {
			long now = GameData.getServerTime();
			long signupStart = levelRange[0] - signupLead;
			if (now < signupStart) {
				signupTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
						signupStart - now, new BeautyTowerEntryCallback());
				TimerManager.getInstance().addTimer(signupTimer);
			} else if (now < levelRange[1]) {
				NoticeCenter.getInstance().addNotice("众生塔参赛", "众生塔可以参赛啦", 74, now);
				FunctionMenu.getInstance().setFunctionNew(74, true);
			}
			if (now < levelRange[1]) {
				towerTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
						levelRange[1] - now, new TowerEndCallback());
				TimerManager.getInstance().addTimer(towerTimer);
			}
		}
		obtain(App.getInstance());
		DebugLog.print(TAG + "众生塔第" + signupRound + "轮，开放时间：" + openTime + "-" + closeTime);
	}

	private static GameContext2 obtain(Context context) {
		if (current == null) {
			current = new GameContext2(context);
			SocketConnection.getInstance().addListener(current.pushHandler);
		}
		return current;
	}

	/** Opens the screen (CityScene state 74); the first draw asks the server for the tower. */
	public static GameContext2 open(Context context) {
		if (openTime == null) {
			loadConfig();
		}
		findToday();
		obtain(context);
		current.state = 0;
		current.inputLocked = false;
		current.setRemoved(false);
		current.setVisible(true);
		FunctionMenu.getInstance().setFunctionNew(74, false);
		return current;
	}

	public static GameContext2 getInstance() {
		return current;
	}

	/** Logout: stops the tower's timers and drops the screen. */
	public static void release() {
		TimerManager.getInstance().cancelTimer(signupTimer);
		signupTimer = null;
		TimerManager.getInstance().cancelTimer(towerTimer);
		towerTimer = null;
		TimerManager.getInstance().cancelTimer(inviteTimer);
		inviteTimer = null;
		inviteMessage = null;
		teamInvite = null;
		if (current != null) {
			current.recycle();
			current = null;
		}
	}

	/**
	 * A friend's invite (push 901) was put in the notice list: it lapses after the invite time
	 * (InviteExpiredCallback removes it then).
	 */
	static void setTowerInvite(MenuEntry entry) {
		TimerManager.getInstance().cancelTimer(inviteTimer);
		inviteMessage = entry;
		teamInvite = entry;
		inviteTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
				inviteDuration > 0 ? inviteDuration : 60 * 1000L, new InviteExpiredCallback());
		TimerManager.getInstance().addTimer(inviteTimer);
	}

	/** The countdown of the pending invite, or null. */
	static CountdownTimer getTowerInvite() {
		return inviteTimer;
	}

	/** A hero was recruited: the line-up takes this player's heroes again. */
	static void update() {
		if (current != null) {
			current.partners = GameData.getInstance().roles;
			if (current.teamScene != null) {
				current.teamScene.applyLineUp();
			}
		}
	}

	/** Name of a teammate's hero built from push data. */
	static String defaultName() {
		return "队友";
	}

	/** The view the team's sub-views are built with. */
	Widget getView() {
		return this;
	}

	/** Client cell (0-8) of a server position, or -1 when the position is not a formation cell. */
	int convertPos(int serverPos) {
		return CommonUtils.indexOfInt(this.positions, serverPos);
	}

	/** Server position of a client cell (the inverse of convertPos); 0 for an unknown cell. */
	static int getLineUpValue(GameContext2 owner, int position) {
		if (owner.positions != null && position >= 0 && position < owner.positions.length) {
			return owner.positions[position];
		}
		return 0;
	}

	/** Whether a hero with this (local) id is among the teammate's heroes. */
	boolean isTeammate(Partner2[] roles, int id) {
		for (int i = 0; roles != null && i < roles.length; i++) {
			if (roles[i] != null && roles[i].getRoleId() == id) {
				return true;
			}
		}
		return false;
	}

	void playSound(int sound) {
		if (CityScene.cfgMusicEnabled) {
			this.client.playSound(sound, 100, 1);
		}
	}

	/** Tower messages of the reply and push handlers: 1 verbose, 2 information, 3 error. */
	void showMessage(String text, int level) {
		if (level >= 3) {
			DebugLog.logError(TAG, text);
		} else if (level == 2) {
			DebugLog.logInfo(TAG, text);
		} else {
			DebugLog.logVerbose(TAG, text);
		}
	}

	// ---------------------------------------------------------------- requests

	/** Sends cmd with the session key and the given int fields; the reply goes to TowerNetListener. */
	private void send(int cmd, int[] fields, String label) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(cmd);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			for (int i = 0; fields != null && i < fields.length; i++) {
				out.writeInt(fields[i]);
			}
			this.inputLocked = true;
			NetManager.send(cmd, bytes.toByteArray(), new TowerNetListener(this), label, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void requestTower() {
		send(2851, null, "众生塔：获取信息");
	}

	/** The refresh button of the invite panel: asks for the teams and the friends again. */
	void requestTeamList() {
		send(2852, null, "众生塔：刷新队伍列表");
	}

	void createTeam() {
		send(2853, null, "众生塔：创建队伍");
	}

	void sendInvite(int friendId) {
		send(2854, new int[] { friendId }, "众生塔：邀请好友 id=" + friendId);
	}

	static void joinTeam(GameContext2 owner, int teamId) {
		owner.send(2855, new int[] { teamId }, "众生塔：加入队伍 id=" + teamId);
	}

	/** action: 0 cancel ready, 1 ready, 2 start the climb, 3 leave the team. */
	void sendTeamAction(int action) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(2857);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(action);
			this.inputLocked = true;
			TowerNetListener listener = new TowerNetListener(this);
			listener.action = action;
			NetManager.send(2857, bytes.toByteArray(), listener, "众生塔：队伍操作 " + action, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The line-up editor's rows [roleId, old partner, new partner] as a JSON array. */
	static void sendLineUp(GameContext2 owner, String json) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(2856);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeUTF(json);
			owner.inputLocked = true;
			NetManager.send(2856, bytes.toByteArray(), new TowerNetListener(owner), "众生塔：布阵 " + json, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The replay of a logged battle between the two teams (FactionRefreshListener, state 5). */
	void showInfo(int attackerId, int defenderId, BattleRecord record) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(2858);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeLong(record.getBattleLogId());
			this.inputLocked = true;
			NetManager.send(2858, bytes.toByteArray(), new TowerNetListener(this), "众生塔：战斗回放 "
					+ attackerId + " vs " + defenderId + " 日志=" + record.getBattleLogId(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- replies (TowerNetListener)

	/**
	 * 2851: {"team": team or absent, "floor": best floor, "logs": [...], "rank": [...]}. Outside
	 * the tower's hours the ranking is shown; otherwise the team, or the invite panel.
	 */
	void applyTower(JSONObject json) {
		this.rewardState = 0;
		this.records = null;
		JSONArray logs = json.optJSONArray("logs");
		for (int i = 0; logs != null && i < logs.length(); i++) {
			addRecord(logs.optJSONArray(i));
		}
		this.rankEntries = parseRank(json.optJSONArray("rank"));
		this.selectedLevel = json.optInt("floor");
		this.prevPos = Math.max(this.homePos, this.selectedLevel - 1);
		if (!isOpenNow()) {
			this.rankView = new RankScreenView(this, getContext(), this.rankEntries);
			this.state = 2;
		} else if (json.optJSONObject("team") != null) {
			applyTeam(json.optJSONObject("team"));
		} else {
			showInvitePanel();
		}
	}

	/** Rows [floor, player, player] with players [roleId, name, level, modelId], best first. */
	private ItemGroup[] parseRank(JSONArray rows) {
		ItemGroup[] groups = null;
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONArray row = rows.optJSONArray(i);
			if (row == null || row.length() < 2) {
				continue;
			}
			Partner2[] members = new Partner2[2];
			for (int j = 1; j < row.length() && j <= 2; j++) {
				JSONArray player = row.optJSONArray(j);
				if (player != null) {
					members[j - 1] = new Partner2(player.optInt(3), 1, player.optString(1));
					members[j - 1].setLocalId(player.optInt(0));
					members[j - 1].setLevel(player.optInt(2));
				}
			}
			ItemGroup group = new ItemGroup(this, members, row.optInt(0), groups != null ? groups.length : 0);
			ItemGroup[] grown = new ItemGroup[groups != null ? groups.length + 1 : 1];
			for (int j = 0; groups != null && j < groups.length; j++) {
				grown[j] = groups[j];
			}
			grown[grown.length - 1] = group;
			groups = grown;
		}
		return groups;
	}

	/** A battle log row [type, logId, enemy team, floor, wins, factor]; newest first. */
	private void addRecord(JSONArray row) {
		if (row == null || row.length() < 6) {
			return;
		}
		BattleRecord record = new BattleRecord(this, row.optInt(0), row.optLong(1), row.optString(2),
				row.optInt(3), row.optInt(4), row.optInt(5));
		BattleRecord[] grown = new BattleRecord[this.records != null ? this.records.length + 1 : 1];
		grown[0] = record;
		for (int i = 0; this.records != null && i < this.records.length; i++) {
			grown[i + 1] = this.records[i];
		}
		this.records = grown;
		this.logList = null;
	}

	/**
	 * A team as the server sends it (2851, 2853, 2855): {"leader", "name", "vip", "sex",
	 * "playerdata": [[leaderId, localId, modelId, hp, maxHp]...], "pos": [[id, localId, pos]...]}.
	 * Rows of another leader are the teammate's heroes; the others are this player's.
	 */
	void applyTeam(JSONObject team) {
		int myId = GameData.getInstance().roles[GameData.roleIndex].getRoleId();
		Partner2[] friendRoles = null;
		int friendId = 0;
		JSONArray data = team.optJSONArray("playerdata");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONArray row = data.optJSONArray(i);
			if (row != null && row.length() == 5 && row.optInt(0) != myId) {
				int localId = row.optInt(1) == 0 ? row.optInt(0) : row.optInt(1);
				Partner2 role = new Partner2(row.optInt(2), 1, defaultName());
				role.setHp(row.optInt(3));
				role.setMaxHp(row.optInt(4));
				role.setLocalId(localId);
				friendRoles = CommonUtils.append5(friendRoles, role);
				friendId = row.optInt(0);
			}
		}
		int[][] selfPos = null;
		int[][] friendPos = null;
		JSONArray pos = team.optJSONArray("pos");
		for (int i = 0; pos != null && i < pos.length(); i++) {
			JSONArray row = pos.optJSONArray(i);
			if (row != null && row.length() == 3) {
				int localId = row.optInt(1) == 0 ? row.optInt(0) : row.optInt(1);
				int cell = convertPos(row.optInt(2));
				if (cell == -1) {
					continue;
				}
				if (isTeammate(friendRoles, localId)) {
					friendPos = CommonUtils.appendIntRow(friendPos, new int[] { localId, cell });
				} else {
					selfPos = CommonUtils.appendIntRow(selfPos, new int[] { localId, cell });
				}
			}
		}
		this.teamScene = new BattleScene(this, getView(), selfPos, friendRoles, friendPos, true);
		this.teamScene.setLeaderId(team.optInt("leader"));
		this.teamScene.setLeaderName(team.optString("name"));
		this.teamScene.setLeaderVip(team.optInt("vip"));
		this.teamScene.setLeaderSex(team.optInt("sex"));
		if (friendId != 0 && this.teamScene.isLeader) {
			this.teamScene.teammateRoleId = friendId;
		}
		this.teamScene.ready = team.optInt("ready") == 1;
		this.selfReady = false;
		this.noTeamInfo = null;
		teamInvite = null;
		this.state = 4;
	}

	/** The invite panel; it asks for the team and friend lists when it is shown. */
	void showInvitePanel() {
		this.teamScene = null;
		this.rewardPanel = null;
		this.noTeamInfo = new TeamInvitePanel(this, getContext());
		this.state = 3;
		if (teamInvite != null) {
			DialogUtil.showMessage("众生塔", "您有一个众生塔组队邀请，可在消息中接受。", null);
		}
	}

	/** Called by the invite panel each time it is (re)built: it asks for the lists. */
	void onPanelShown() {
		this.photoPanel = null;
		requestTeamList();
	}

	/**
	 * 2852: {"teams": [[teamId, leaderId, name, level, modelId, joinable]...], "friends": [friend
	 * ids online]}. Builds the team rows of the invite panel and its friend picker (online friends
	 * within the level gap).
	 */
	void applyTeamList(JSONObject json) {
		if (this.noTeamInfo == null) {
			return;
		}
		ItemList list = new ItemList(getContext());
		list.setSpacing(4);
		list.setOrientation(0);
		list.setScrollPolicy(0);
		if (this.slotBg != null) {
			list.setSize(this.slotBg.getWidth() + 10, this.slotBg.getHeight() * 4 + 12);
		}
		list.setPosition(this.bgX + 22, this.bgY + 70);
		JSONArray teams = json.optJSONArray("teams");
		for (int i = 0; teams != null && i < teams.length(); i++) {
			JSONArray row = teams.optJSONArray(i);
			if (row == null || row.length() < 6) {
				continue;
			}
			Partner2 leader = new Partner2(row.optInt(4), 1, row.optString(2));
			leader.setLocalId(row.optInt(1));
			leader.setLevel(row.optInt(3));
			RoleSlotView slot = new RoleSlotView(this, getContext(), (byte) 1, leader, i, row.optInt(0));
			slot.setJoinable(row.optInt(5) == 1);
			list.addChild(slot);
		}
		synchronized (this.teamListLock) {
			this.noTeamInfo.teamList = list;
		}
		int myLevel = GameData.getInstance().roles[GameData.roleIndex].getLevel();
		JSONArray online = json.optJSONArray("friends");
		CardItem[] cards = null;
		Partner[] friends = GameData.getInstance().partnerList;
		for (int i = 0; friends != null && i < friends.length; i++) {
			Partner friend = friends[i];
			boolean isOnline = false;
			for (int j = 0; online != null && j < online.length(); j++) {
				if (online.optInt(j) == friend.getId()) {
					isOnline = true;
				}
			}
			if (isOnline && Math.abs(friend.getLevel() - myLevel) <= maxLevelGap) {
				CardItem card = new CardItem(this);
				card.setId(friend.getId());
				card.setName(friend.getName());
				card.setLevel(friend.getLevel());
				card.setStars(friend.getStars());
				card.setPower(friend.getPower());
				card.setIndex(cards != null ? cards.length : 0);
				card.setSlot(friend.getStars());
				CardItem[] grown = new CardItem[cards != null ? cards.length + 1 : 1];
				for (int j = 0; cards != null && j < cards.length; j++) {
					grown[j] = cards[j];
				}
				grown[grown.length - 1] = card;
				cards = grown;
			}
		}
		this.noTeamInfo.setFriends(cards);
	}

	/**
	 * Push 910, one floor fought: {"floor", "result" (1 won, 2 lost), "log": log row, "hp":
	 * [[localId, hp]...]}. The heroes take their new HP and flash, the floor marker moves and the
	 * fight joins the log.
	 */
	void handleTeamMsg(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			int floor = json.optInt("floor");
			boolean won = json.optInt("result") == 1;
			if (won && floor > this.selectedLevel) {
				this.selectedLevel = floor;
				this.prevPos = floor - 1;
			}
			addRecord(json.optJSONArray("log"));
			JSONArray hp = json.optJSONArray("hp");
			boolean teammateOnly = hp != null && hp.length() > 0;
			for (int i = 0; hp != null && i < hp.length(); i++) {
				JSONArray row = hp.optJSONArray(i);
				if (row == null || row.length() < 2 || this.teamScene == null) {
					continue;
				}
				Partner2 hero = this.teamScene.findPartner(row.optInt(0), this.teamScene.roles);
				if (hero != null) {
					hero.setHp(row.optInt(1));
				}
				if (!isTeammate(this.teamScene.teammatePartners, row.optInt(0))) {
					teammateOnly = false;
				}
			}
			this.lineupMode = teammateOnly ? this.modeOther : this.modeAll;
			this.pendingCount = won ? 1 : -1;
			this.tickCount = 0;
			showMessage("第" + floor + "层战斗" + (won ? "胜利" : "失败"), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The team broke up (pushes 904/905) or this player left it. On the open screen the dialog of
	 * the push (or the leave reply) brings up the invite panel; a closed screen asks again when
	 * it opens.
	 */
	void resetTeam() {
		if (this.teamScene != null && this.teamScene.lineupData != null) {
			this.teamScene.lineupData.close();
		}
		this.teamScene = null;
		this.rewardPanel = null;
		this.selfReady = false;
		this.selectedPos = -1;
		this.prevPos = this.homePos;
	}

	/** The line-up was accepted (2856): the editor's arrays become the team's. */
	void applyLineUpSaved() {
		if (this.teamScene != null && this.teamScene.lineupData != null) {
			this.teamScene.lineupData.saveLineUp();
			this.teamScene.lineupData = null;
		}
		DialogUtil.showMessage("众生塔", "布阵成功！", null);
	}

	void closeLineUpView() {
		if (this.teamScene != null && this.teamScene.lineupData != null) {
			this.teamScene.lineupData.close();
			this.teamScene.lineupData = null;
		}
	}

	/** The reply to a team action (2857). */
	void applyTeamAction(int action) {
		if (action == 0 || action == 1) {
			this.selfReady = action == 1;
		} else if (action == 2) {
			DialogUtil.showMessage("众生塔", "开始闯塔！", null);
		} else if (action == 3) {
			resetTeam();
			showInvitePanel();
		}
	}

	/** The replay data (2858) opens the replay view; BattleView sets state 4 again when it ends. */
	void showReplay(String data) {
		this.ax = new BattleView(this, getContext(), data, null);
		this.state = 5;
	}

	// ---------------------------------------------------------------- drawing

	private void loadImages() {
		this.background = ResourcePool.getTexture("/ui/zstbg02.jpg", -getScale());
		if (this.background != null) {
			this.bgX = (GlDrawer.getViewWidth() - this.background.getWidth()) / 2;
			this.bgY = (GlDrawer.getViewHeight() - this.background.getHeight()) / 2;
		}
		this.menuBgTexture = ResourcePool.getTexture("/ui/menu_bg39.png", getScale());
		if (this.menuBgTexture != null) {
			this.bgOffsetX = (GlDrawer.getViewWidth() - this.menuBgTexture.getWidth()) / 2;
			this.bgOffsetY = (GlDrawer.getViewHeight() - this.menuBgTexture.getHeight()) / 2;
		}
		this.buttonImage = ResourcePool.getTexture("/btn/menu_btn01.png", getScale());
		this.buttonPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", getScale());
		this.normalBtnBg = ResourcePool.getTexture("/btn/menu_btn02.png", getScale());
		this.focusBtnBg = ResourcePool.getTexture("/btn/menu_btn02press.png", getScale());
		this.normalBtnBgAlt = ResourcePool.getTexture("/btn/menu_btn02.png", getScale(), true);
		this.focusBtnBgAlt = ResourcePool.getTexture("/btn/menu_btn02press.png", getScale(), true);
		this.slotBg = ResourcePool.getTexture("/ui/zstbg03.png", getScale());
		this.frame = ResourcePool.getTexture("/ui/menu_bg41.png", getScale());
		this.frameBack = ResourcePool.getTexture("/ui/menu_bg42.png", getScale());
		this.rankIcons = new Texture2D[] { ResourcePool.getTexture("/ui/menu_rank01.png", getScale()),
				ResourcePool.getTexture("/ui/menu_rank02.png", getScale()),
				ResourcePool.getTexture("/ui/menu_rank03.png", getScale()) };
		this.arrowImage = ResourcePool.getTexture("/ui/menu_arrow01.png", getScale());
		this.refreshIcon = ResourcePool.getTexture("/ui/menu_refresh.png", getScale());
		this.inputBackground = ResourcePool.getTexture("/ui/menu_input.png", getScale());
		this.actionIcon = ResourcePool.getTexture("/ui/menu_help01.png", getScale());
		this.closeImage = ResourcePool.getTexture("/btn/menu_close.png", getScale());
		this.closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getScale());
		this.markerImage = ResourcePool.getTexture("/ui/menu_icon58.png", getScale());
		this.D = this.buttonImage;
		this.E = this.buttonPressImage;
	}

	private void createButtons() {
		this.closeButton = new Button2(getContext());
		this.closeButton.setFocusBackground(this.closePressImage);
		this.closeButton.setNormalBackground(this.closeImage);
		this.closeButton.setClickListener(this);
		this.actionButton = CommonUtils.createImage(getContext(), this.actionButton,
				ResourcePool.getTexture("/ui/menu_help02.png", getScale()));
		this.actionButton.setTouchListener(new ServiceLinkListener(this));
		this.footer = new Button2(getContext());
		this.footer.setFocusBackground(this.buttonPressImage);
		this.footer.setNormalBackground(this.buttonImage);
		this.footer.setText("返回");
		this.footer.setClickListener(this);
		this.touchFilter = new HelpButton(getContext());
		this.touchFilter.setClickListener(this);
		if (this.frame != null) {
			this.touchFilter.setPosition(this.bgOffsetX + 16, this.bgOffsetY + 82);
			this.touchFilter.setSize(this.frame.getWidth() + 10, this.frame.getHeight() * 4 + 12);
		}
		this.lineupButton = makeButton("布阵");
		this.readyButton = makeButton("准备");
		this.leaveButton = makeButton("离开队伍");
		this.rewardButton = makeButton("奖励");
	}

	private Button2 makeButton(String text) {
		Button2 button = new Button2(getContext());
		button.setFocusBackground(this.buttonPressImage);
		button.setNormalBackground(this.buttonImage);
		button.setText(text);
		button.setClickListener(this);
		return button;
	}

	@Override
	public void draw(GL10 gl) {
		if (this.state == 0) {
			loadImages();
			createButtons();
			this.state = 1;
			requestTower();
		}
		if (this.state == 1) {
			if (this.background != null) {
				this.background.draw(gl, this.bgX, this.bgY, 20);
			}
		} else if (this.state == 2) {
			if (this.rankView != null) {
				this.rankView.draw(gl);
			}
		} else if (this.state == 3) {
			if (this.noTeamInfo != null) {
				this.noTeamInfo.draw(gl);
			}
			drawTopButtons(gl);
		} else if (this.state == 4) {
			drawTeam(gl);
		} else if (this.state == 5) {
			if (this.ax != null) {
				this.ax.draw(gl);
			} else {
				this.state = 4;
			}
		}
		if (this.photoPanel != null) {
			this.photoPanel.draw(gl);
			if (this.photoPanel.state == 2 && this.footer != null) {
				this.footer.setPosition(GlDrawer.getViewWidth() / 2 - this.footer.getWidth2() / 2,
						GlDrawer.getViewHeight() / 2 + this.photoPanel.getHeight2() / 2
								- this.footer.getHeight2() / 2 - 30);
				this.footer.draw(gl);
			}
		}
	}

	/** Close at the background's top-right corner, help 50 px to its left. */
	private void drawTopButtons(GL10 gl) {
		if (this.background == null || this.closeImage == null) {
			return;
		}
		int closeX = this.bgX + this.background.getWidth() - this.closeImage.getWidth();
		this.closeButton.setPosition(closeX, this.bgY);
		this.closeButton.draw(gl);
		this.actionButton.setPosition(closeX - 50, this.bgY);
		this.actionButton.draw(gl);
		if (this.actionIcon != null) {
			this.actionIcon.draw(gl, closeX - 50 + this.actionIcon.getWidth() / 2, this.bgY, 17);
		}
	}

	/** The header line under the invite panel's team list. */
	void drawTeamHeader(GL10 gl, int x, int y) {
		int count = 0;
		if (this.noTeamInfo != null && this.noTeamInfo.teamList != null) {
			count = this.noTeamInfo.teamList.getChildCount();
		}
		this.textPaint.setColor(-1586612);
		GlDrawer.getInstance(gl).drawText5(gl, "可加入的队伍：" + count + "    开放时间：" + openTime + "-"
				+ closeTime, x, y, 20, this.textPaint);
		this.textPaint.setColor(Color.WHITE);
	}

	/** The ranking's line for an opening day: before, during or after today's opening. */
	static void drawRankTimeUp(GameContext2 owner, GL10 gl, int x, int y) {
		String text;
		long now = GameData.getServerTime();
		if (levelRange == null || now < levelRange[0]) {
			text = "今日众生塔将于 " + openTime + " 开启";
		} else if (now < levelRange[1]) {
			text = "众生塔进行中！";
		} else {
			text = "今日众生塔已结束";
		}
		owner.textPaint.setColor(-2216954);
		GlDrawer.getInstance(gl).drawText5(gl, text, x, y, 20, owner.textPaint);
		owner.textPaint.setColor(Color.WHITE);
	}

	/**
	 * The team: leader and readiness on the left, the floor column with the team marker, the
	 * heroes with their HP, the buttons, and the battle log on the right.
	 */
	private void drawTeam(GL10 gl) {
		if (this.background != null) {
			this.background.draw(gl, this.bgX, this.bgY, 20);
		}
		drawTopButtons(gl);
		if (this.teamScene == null) {
			return;
		}
		int x = this.bgX + 30;
		int y = this.bgY + 40;
		GlDrawer drawer = GlDrawer.getInstance(gl);
		drawer.drawText4(gl, "队长：" + this.teamScene.leaderName + "  VIP" + this.teamScene.leaderVip, x, y,
				-1586612, this.outlineColor, 20, this.textPaint);
		y += this.fontHeight + 6;
		String status;
		if (this.rewardState == 1) {
			status = "本次众生塔已结算";
		} else if (this.teamScene.allReady) {
			status = "全员已准备，可以开始闯塔";
		} else if (this.teamScene.ready) {
			status = "队友已准备";
		} else {
			status = "等待队友准备";
		}
		drawer.drawText4(gl, status, x, y, this.textColor, this.outlineColor, 20, this.textPaint);
		y += this.fontHeight + 6;
		drawer.drawText4(gl, "当前最高：第" + this.selectedLevel + "层", x, y, -256, this.outlineColor, 20,
				this.textPaint);

		// the floor column, ground floor at the bottom
		int floors = towerLevels != null ? towerLevels.length : 0;
		int columnX = this.bgX + 60;
		int bottomY = this.bgY + 400;
		for (int i = 0; i < floors; i++) {
			int floorY = bottomY - i * (this.fontHeight + 4);
			int color = i == this.selectedPos ? 0xffd70802 : (i < this.selectedLevel ? -256 : Color.WHITE);
			drawer.drawText4(gl, "第" + (i + 1) + "层", columnX, floorY, color, this.outlineColor, 20, this.textPaint);
			if (i == this.prevPos && this.markerImage != null) {
				this.markerImage.draw(gl, columnX - 4, floorY + this.fontHeight / 2, 10);
			}
		}
		if (this.selectedPos >= 0 && this.selectedPos < floors) {
			drawer.drawText4(gl, floorRewardText(this.selectedPos), columnX + this.charWidth * 5,
					bottomY - this.selectedPos * (this.fontHeight + 4), -256, this.outlineColor, 20, this.textPaint);
		}

		// the heroes of both players with their HP
		int heroX = this.bgX + 200;
		int heroY = this.bgY + 40;
		for (int i = 0; this.teamScene.roles != null && i < this.teamScene.roles.length; i++) {
			Partner2 hero = this.teamScene.roles[i];
			if (hero == null) {
				continue;
			}
			boolean mate = isTeammate(this.teamScene.teammatePartners, hero.getRoleId());
			int color = Color.WHITE;
			if (this.pendingCount != 0 && (this.lineupMode == this.modeAll || mate)) {
				color = CommonUtils.pickColor(Color.WHITE, this.pendingCount);
			}
			drawer.drawText4(gl, (mate ? "[队友] " : "") + hero.name + "  " + hero.getHp() + "/" + hero.getMaxHp(),
					heroX, heroY, color, this.outlineColor, 20, this.textPaint);
			heroY += this.fontHeight + 4;
		}
		if (this.pendingCount != 0 && ++this.tickCount >= this.tickLimit) {
			this.tickCount = 0;
			this.pendingCount = 0;
		}

		// buttons under the heroes
		int buttonY = this.bgY + (this.background != null ? this.background.getHeight() : 480) - 70;
		int buttonX = this.bgX + 200;
		this.readyButton.setText(this.teamScene.isLeader ? "开始闯塔" : (this.selfReady ? "取消准备" : "准备"));
		Button2[] buttons = { this.lineupButton, this.readyButton, this.leaveButton, this.rewardButton };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setPosition(buttonX, buttonY);
			buttons[i].draw(gl);
			buttonX += buttons[i].getWidth2() + 10;
		}

		// the battle log
		if (this.logList == null) {
			buildLogList();
		}
		if (this.logList != null) {
			this.logList.draw(gl);
		}
		if (this.rewardPanel != null) {
			if (this.rewardPanel.isShown() && !this.rewardPanel.isRemoved()) {
				this.rewardPanel.draw(gl);
			} else {
				this.rewardPanel = null;
			}
		}
		if (this.teamScene.lineupData != null) {
			if (this.teamScene.lineupData.isShown() && !this.teamScene.lineupData.isRemoved()) {
				this.teamScene.lineupData.draw(gl);
			} else {
				this.teamScene.lineupData = null;
			}
		}
	}

	/** "type amount" of each reward of a floor, e.g. "银两 500  声望 20". */
	private String floorRewardText(int floor) {
		StringBuilder sb = new StringBuilder();
		int[][] rewards = towerLevels[floor];
		for (int i = 0; rewards != null && i < rewards.length; i++) {
			if (rewards[i] != null && rewards[i].length > 1) {
				sb.append(rewards[i][0] == 1 ? "银两 " : "声望 ").append(rewards[i][1]).append("  ");
			}
		}
		return sb.toString();
	}

	/** The log grouped by floor: a floor label, then that floor's fights. */
	private void buildLogList() {
		ItemList list = new ItemList(getContext());
		list.setSpacing(4);
		list.setOrientation(0);
		list.setScrollPolicy(0);
		list.setSize(320, 330);
		list.setPosition(this.bgX + (this.background != null ? this.background.getWidth() : 800) - 350,
				this.bgY + 90);
		int lastFloor = -1;
		for (int i = 0; this.records != null && i < this.records.length; i++) {
			if (this.records[i].getFloor() != lastFloor) {
				lastFloor = this.records[i].getFloor();
				list.addChild(new BattleLogEntry(this, getContext(), lastFloor));
			}
			list.addChild(new BattleLogEntry(this, getContext(), this.records[i]));
		}
		this.logList = list;
	}

	// ---------------------------------------------------------------- touches

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (this.photoPanel != null) {
			if (this.footer != null && this.footer.onTouchEvent2(event)) {
				return true;
			}
			this.photoPanel.onTouchEvent2(event);
			return true;
		}
		if (this.state == 2) {
			if (this.rankView != null) {
				this.rankView.onTouchEvent2(event);
			}
		} else if (this.state == 3) {
			if (this.closeButton != null && this.closeButton.onTouchEvent2(event)) {
				return true;
			}
			if (this.actionButton != null && this.actionButton.onTouchEvent2(event)) {
				return true;
			}
			if (this.noTeamInfo != null) {
				this.noTeamInfo.onTouchEvent2(event);
			}
		} else if (this.state == 4) {
			touchTeam(event);
		} else if (this.state == 5) {
			if (this.ax != null) {
				this.ax.onTouchEvent2(event);
			}
		}
		return true;
	}

	private void touchTeam(MotionEvent event) {
		if (this.teamScene != null && this.teamScene.lineupData != null) {
			this.teamScene.lineupData.onTouchEvent2(event);
			return;
		}
		if (this.rewardPanel != null) {
			this.rewardPanel.onTouchEvent2(event);
			return;
		}
		if (this.inputLocked) {
			return;
		}
		if (this.closeButton != null && this.closeButton.onTouchEvent2(event)) {
			return;
		}
		if (this.actionButton != null && this.actionButton.onTouchEvent2(event)) {
			return;
		}
		if (this.teamScene == null) {
			return;
		}
		Button2[] buttons = { this.lineupButton, this.readyButton, this.leaveButton, this.rewardButton };
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null && buttons[i].onTouchEvent2(event)) {
				return;
			}
		}
		if (this.logList != null && Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0,
				this.logList.getX(), this.logList.getY(), this.logList.getWidth2(), this.logList.getHeight2())
				&& this.logList.onTouchEvent2(event)) {
			return;
		}
		// a tap on a floor of the column shows its rewards
		if (event.getAction() == MotionEvent.ACTION_UP && towerLevels != null) {
			int columnX = this.bgX + 60;
			int bottomY = this.bgY + 400;
			for (int i = 0; i < towerLevels.length; i++) {
				int floorY = bottomY - i * (this.fontHeight + 4);
				if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, columnX, floorY,
						this.charWidth * 4, this.fontHeight)) {
					this.selectedPos = this.selectedPos == i ? -1 : i;
					playSound(this.clickSound);
					return;
				}
			}
		}
	}

	@Override
	public boolean handle(Widget widget) {
		if (widget == this.closeButton) {
			close();
		} else if (widget == this.touchFilter) {
			playSound(this.clickSound);
		} else if (widget == this.footer) {
			if (this.photoPanel != null) {
				this.photoPanel.recycle();
				this.photoPanel = null;
			}
		} else if (this.teamScene != null && widget == this.lineupButton) {
			this.teamScene.lineupData = new FormationView(this.teamScene, getContext());
			playSound(this.enterSound);
		} else if (this.teamScene != null && widget == this.readyButton) {
			if (this.rewardState == 1) {
				DialogUtil.showMessage("众生塔", "本次众生塔已结算！", null);
			} else if (!this.teamScene.isLeader) {
				sendTeamAction(this.selfReady ? 0 : 1);
			} else if (this.teamScene.teammatePartners == null || this.teamScene.ready || this.teamScene.allReady) {
				sendTeamAction(2);
			} else {
				DialogUtil.showMessage("众生塔", "队友还没有准备好！", null);
			}
		} else if (this.teamScene != null && widget == this.leaveButton) {
			sendTeamAction(3);
		} else if (this.teamScene != null && widget == this.rewardButton) {
			this.rewardPanel = new TowerRewardPanel(this.teamScene, getContext());
			playSound(this.enterSound);
		}
		return false;
	}

	@Override
	public void recycle() {
		App.getInstance().getGameView().clearGroup(getScale());
		App.getInstance().getGameView().clearGroup(-getScale());
		App.getInstance().getGameView().releaseTextures(getScale());
		App.getInstance().getGameView().releaseTextures(-getScale());
		this.aM = null;
		this.aN = null;
		this.aO = null;
		this.aP = null;
		this.aQ = null;
		this.logList = null;
	}

	/**
	 * Back to the state the screen was opened from. The screen itself stays for the team pushes;
	 * the next open asks for the tower again.
	 */
	@Override
	public void close() {
		recycle();
		this.photoPanel = null;
		this.rankView = null;
		this.rewardPanel = null;
		this.ax = null;
		this.inputLocked = false;
		this.state = 0;
		setRemoved(true);
		CityScene.getInstance().state = getGravity();
		FunctionMenu.getInstance().setFunctionSelected(74, false);
	}
}
