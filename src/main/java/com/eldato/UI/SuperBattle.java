/*
 * Runs a singleton, OpenGL-drawn panel for a timed brawl event. It reads a daily schedule from a
 * text resource into static times, sends binary requests for rankings, joining and battle logs,
 * and draws one of several phases. Static fields (battleTimes, rankEntries, battleReports, the
 * countdown timers and config values) outlive the panel until reset clears them. getInstance
 * creates the panel once and registers its response handler; loadPendingReports then sets state to
 * 0, so the next draw runs prepare to load textures, build widgets and choose a phase. Touches go,
 * by phase, to the first widget that takes them, and clicks come back through handle.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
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

public class SuperBattle extends Widget implements ClickListener {

	static String logTag = SuperBattle.class.getSimpleName() + " ";
	/**
	 * Both scheduleEndCountdown and checkSignUp skip creating a timer when the remaining time is
	 * below this value.
	 */
	static long minCountdown = 10 * 1000; // 倒计时的最小时长(毫秒)
	/**
	 * saveBattleLog puts a folder named by the current millisecond time under this directory and
	 * writes the file there.
	 */
	public static String logDirectory = "/superbattle_log/";
	/**
	 * writeLog chooses this name for mode 1 and rankLogFile for mode 2.
	 */
	public static String battleLogFile = "spblogbatt";
	public static String rankLogFile = "spblogrank";
    /**
     * 图片
     */
    Texture2D firstCurrencyIcon;

    /** 战斗记录最多显示上限 */
    private static int logMax;
    /** 每杀一个人获得的基础奖励 */
    static int endKillAward;
    /** 杀人次数的奖励上限 */
    static int rewardMax;

    /** 预报名时间 */
    private static long leadTime;
    /** 比赛结束时间的调整 */
    private static long endTimeOffset;
    /** 活动时间数组(0:报名开始, 1:报名结束, 2:大乱斗开始, 3:大乱斗结束) */
    public static long[] battleTimes;

    /**
     * Created by checkSignUp with a BrawlOpenListener only while sign-up has not yet opened;
     * clearState drops the reference.
     */
    static CountdownTimer signUpCountdown;
    /**
     * Created by scheduleEndCountdown with a BrawlEndListener, counting down to battleTimes[3].
     */
    static CountdownTimer endCountdown;
    /**
     * Rows parsed by loadConfig from the tab-separated "killinfor:" section of the config
     * resource.
     */
    static String[][] killInfo;
    /**
     * Filled by refreshRanking: its length equals the number of JSON rows, but only the first
     * three slots get values, so any later slots stay null and initWidgets skips them.
     */
    static RankEntry[] rankEntries;
    /**
     * initWidgets turns each non-null entry into a BattleRecordItem; addReport returns the grown
     * or shifted array that callers store here.
     */
    static BattleReport[] battleReports;

    /**
     * The positive value tags the button and icon textures and the negative value tags the
     * background, so reset and recycle can release each group separately.
     */
    public static int getLayer4() {
        return 1057;
    }
    /**
     * Turns an "H:M:S" string into epoch millis for that time of day on the server's current date
     * in GMT+8. Example: "20:30:00" gives 20*3600 + 30*60 = 73800 seconds, so the result is that
     * day's midnight plus 73,800,000 ms. A null or empty string logs and returns 0.
     */
    private static long parseTimeMillis(String str_time) {

		if (str_time != null && !str_time.equals("")) {
			int[] arr_num_time = Tools.splitToInts(str_time, ":");
			// Seconds since midnight as an int; at 23:59:59 the later *1000 is 86,399,000, still
			// inside int range.
			int num_time = arr_num_time[0] * 60 * 60 + arr_num_time[1] * 60 + arr_num_time[2];

			Calendar cal = Calendar.getInstance(TimeZone
					.getTimeZone("GMT+8"));

			// Starting from server time rather than the device clock keeps the anchor date the
			// same as the server's.
			cal.setTimeInMillis(GameData.getServerTime());
			// Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; zeroing them moves
			// the calendar to the start of the day.
			cal.set(11, 0);
			cal.set(12, 0);
			cal.set(13, 0);
			cal.set(14, 0);
			long time = cal.getTimeInMillis() + num_time * 1000;
			return time;
		} else {
			DebugLog.print(logTag + "getMillis(String str_time) str_time为空");
			return 0;
		}

    }

    /**
     * The panel is built and its rank handler registered with the socket connection only on the
     * first call. Every call reloads pending ranking data and resets state to 0, so the next draw
     * runs prepare again, and makes the panel visible and not removed.
     */
    public static SuperBattle getInstance(Context context) {
        if (instance == null) {
            instance = new SuperBattle(context);
            com.eldato.XianMo_OL.SocketConnection.getInstance().addListener(instance.getRankDialog());
        }
		// This must follow construction: refreshRanking positions its list from originX and
		// originY, and state 0 then makes draw rebuild everything.
		instance.loadPendingReports();
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }

	/**
	 * Request body: short 2001, the session key as modified UTF (an empty string when there is
	 * none), then the log id as a long. mode is passed to the listener through setType. requesting
	 * is set to true before sending, and onTouchEvent2 dispatches nothing while it is true.
	 */
	void requestBattleLog(long logId, int mode) {
		// 发送请求获取战斗日志
		try {
			this.battleLogId = logId;
			this.requesting = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bos);
			// 编号
			os.writeShort(2001); // short
			os.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			os.writeLong(logId);
			BattleNetListener listener = new BattleNetListener(this);
			listener.setType(mode);
			String str_tag = "获取战斗日志： 日志ID = " + logId + " 请求编号：2001";
			DebugLog.print(logTag + "获取大乱斗的战斗信息" + str_tag);
			NetManager.send(2001, bos.toByteArray(), listener, str_tag, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /** 战斗日志序号 */
    long battleLogId;
    /**
     * Picks the first slot whose end time (index 3) is still ahead of server time, and falls back
     * to the last slot once every slot has ended. Example: with slots ending at 12:30 and 20:30,
     * server time 15:00 picks the second slot, and 21:00 also picks the second. A null table logs
     * and returns null.
     */
    private static long[] getCurrentTimeSlot(long[][] arr2_num_time) {

		long[] arr_num_time = null;
		if (arr2_num_time != null) {

			for (int i = 0; i < arr2_num_time.length; i++) {
				// arr_time[][]:比赛结束时间在arr_time[][]的第四项

				if (GameData.getServerTime() < arr2_num_time[i][3]) {
					arr_num_time = arr2_num_time[i];
					break;
				}
			}

			if (arr_num_time == null) {
				arr_num_time = arr2_num_time[arr2_num_time.length - 1];
			}
		} else {
			DebugLog.print(logTag + "getCurrentBattleTimeInfor(long[][] arr2_num_time) arr2_num_time==null");
		}
		return arr_num_time;
    }
    /**
     * Each script row gives the sign-up start in column 1 and the battle start in column 2; column
     * 0 is not read. Example: a battle start of 20:00 with leadTime 30 min and endTimeOffset 60 s
     * gives 20:29:00 in both index 1 and index 3. A null table logs and returns null.
     */
    private static long[][] parseTimeSlots(String[][] arr2_timeInfor) {
		// 获取脚本中大乱斗报名时间信息
		long[][] arr_timeInfor = null;
		if (arr2_timeInfor != null) {
			arr_timeInfor = new long[arr2_timeInfor.length][];
			for (int i = 0; i < arr2_timeInfor.length; i++) {
				arr_timeInfor[i] = new long[4];
				// arr_timeInfor[i][0] 报名开始时间
				arr_timeInfor[i][0] = parseTimeMillis(arr2_timeInfor[i][1]);
				// arr_timeInfor[i][2] 活动开始时间
				arr_timeInfor[i][2] = parseTimeMillis(arr2_timeInfor[i][2]);
				// arr_timeInfor[i][1] 报名结束时间 = 活动开始时间 + num_leadTime - num_endTime
				arr_timeInfor[i][1] = arr_timeInfor[i][2] + leadTime - endTimeOffset;
				// arr_timeInfor[i][3] 活动结束时间 = 活动开始时间 + num_leadTime - num_endTime
				arr_timeInfor[i][3] = arr_timeInfor[i][2] + leadTime - endTimeOffset;

			}
		} else {
			DebugLog.print(logTag + "getBattleTimeInfor(String[][] arr2_timeInfor) 中arr2_timeInfor==null");
		}
		return arr_timeInfor;
    }

    /** 当前的阶段:2=大乱斗报名状态,3=加载状态,4=连斗杀排名状态 */
    byte phase = 0;
    /**
     * Private, so the panel is created only through getInstance.
     */
    private SuperBattle(Context context) {
        super(context);
    }

    static SuperBattle instance;
    private Button2 closeWidget;
    private Button2 backWidget;
    /**
     * Drawn and touchable only while dialog is present and dialog.state is 2; clicking it recycles
     * the dialog and drops it.
     */
    Button2 returnWidget;
    private Button2 signUpWidget;
    private HelpButton helpButton;
    /**
     * While this is true onTouchEvent2 still reports the touch as handled but passes it to no
     * widget.
     */
    boolean requesting;
    Paint paint;
    /**
     * When non-null it takes touch priority over every other control in phases 2 and 4, and is
     * drawn above the rest.
     */
    PlayerPhotoPanel dialog;
    /**
     * originX and originY are the top-left of the background, centered in the view by loadButtons;
     * every widget and text position is an offset from them.
     */
    private int originX;
    private int originY;
    int lineHeight;
    private ItemList rankList;
    /**
     * The phase-4 ranking list, rebuilt by refreshNrtRanking; unlike rankList it is not mirrored
     * into rankEntries.
     */
    private ItemList nrtRankList;
    /**
     * When set, drawCountdown draws it just right of the countdown text; it is dropped once the
     * event has ended.
     */
    private CountdownTimer countdownDisplay;

    Texture2D battleBackground;

    Texture2D menuIconA;

    Texture2D menuIconB;

    Texture2D menuIconC;

    Texture2D menuIconD;

    /**
     * Created lazily by getRankDialog and registered with the socket connection by getInstance.
     */
    private ResponseHandler rankDialog;
    /**
     * 0 means not prepared; draw calls prepare, which sets it to 1 so that the phase drawing runs.
     */
    private byte state;

    private void onBeforeDraw() {

    }

    /**
     * Loads the background into the negative layer group and all other textures into the positive
     * one. The disabled join textures reuse the same images with the extra true argument. Example:
     * a 960-wide view and an 800-wide background give originX = 80. Without a background the
     * origin keeps its earlier value.
     */
    private void loadButtons() {
        background = ResourcePool.getTexture("/ui/dldbg.jpg", -getLayer4());
        backButtonImage = ResourcePool.getTexture("/btn/menu_btn_rtn.png",getLayer4());
        backButtonPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png",getLayer4());
        closeButtonImage = ResourcePool.getTexture("/btn/menu_close.png",getLayer4());
        closeButtonPressed = ResourcePool.getTexture("/btn/menu_closepress.png",getLayer4());
        helpIcon = ResourcePool.getTexture("/ui/menu_help01.png",getLayer4());
        helpFrame = ResourcePool.getTexture("/ui/menu_help02.png",getLayer4());
        menuButtonPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getLayer4());
        menuButton = ResourcePool.getTexture("/btn/menu_btn01.png", getLayer4());
		firstCurrencyIcon = ResourcePool.getTexture("/ui/menu_icon_sw.png",
				getLayer4());
		secondCurrencyIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png",
				getLayer4());

        joinButtonImage = ResourcePool.getTexture("/btn/menu_btn_join.png", getLayer4());
        joinButtonPressed = ResourcePool.getTexture("/btn/menu_btn_joinpress.png", getLayer4());
        joinButtonDisabled = ResourcePool.getTexture("/btn/menu_btn_join.png", getLayer4(), true);
        joinButtonPressedDisabled = ResourcePool.getTexture("/btn/menu_btn_joinpress.png",
                                                            getLayer4(), true);

        if (background != null) {
            this.originX = (GlDrawer.getViewWidth() - background.getWidth()) / 2;
            this.originY = (GlDrawer.getViewHeight() - background.getHeight()) / 2;
        }
    }

    /**
     * The paint and the buttons are created only once, guarded by paint and closeWidget. The log
     * list is rebuilt on every call from battleReports after its old items are recycled. The rank
     * list is built only when absent and rankEntries exists. loadButtons must run first because
     * positions use originX and originY.
     */
    private void initWidgets() {
		if (paint == null) {
			paint = Tools.createDefaultPaint();
			paint.setAntiAlias(true);
			paint.setTextSize(15f);
			paint.setFakeBoldText(true);
			paint.setColor(Color.WHITE);
			this.lineHeight = Tools.getFontHeight(paint);
		}
        // quit button
        if (closeWidget == null) {

			// 小关闭button
			this.closeWidget = new Button2(getContext());
			closeWidget.setFocusBackground(closeButtonPressed);
			closeWidget.setNormalBackground(closeButtonImage);
			closeWidget.setClickListener(this);

			// 大关闭button
			this.backWidget = new Button2(getContext());
			backWidget.setFocusBackground(backButtonPressed);
			backWidget.setNormalBackground(backButtonImage);
			backWidget.setClickListener(this);

			// 返回button
			this.returnWidget = new Button2(getContext());
			returnWidget.setFocusBackground(menuButtonPressed);
			returnWidget.setNormalBackground(menuButton);
			returnWidget.setText("返回");
			returnWidget.setClickListener(this);

			this.helpButton = CommonUtils.createImage(this.getContext(),
					helpButton, this.helpFrame);
			helpButton.setTouchable(true);

			this.helpButton.setClickListener(this);
			// joinButton
			this.signUpWidget = new Button2(getContext());
			this.signUpWidget.setClickListener(this);

		}
        // 从battleReports 包含的BattleReportInfor[]数组加载数据
		if (battleReports != null) {

			// 首先回收上次操作的内存。
			if (logList != null) {
				// The loop re-checks logList and its children on each pass, so it stops safely if
				// either is null.
				for (int i = 0; (logList != null)
						&& (logList.getChildren() != null)
						&& (i < logList.getChildCount()); i++) {
					BattleRecordItem temp_item = (BattleRecordItem) logList
							.getChildren().get(i);
					if (temp_item != null) {
						temp_item.recycle();
					}
				}
				logList = null;
			}
			DebugLog.print(logTag
					+ "addToGlvLog(BatReItem batReItem_src)"
					+ " gllistview_log == null&& arr_battleRe != null arr_battleRe.length:"
					+ battleReports.length);
			logList = new ItemList(getContext());
			// This geometry must match the list that addToLog creates, so new records appear in
			// the same place.
			logList.setPosition(originX + 232, originY + 103);
			logList.setSpacing(10);
			logList.setMarginTop(30);
			logList.setSize(555, 300);
			logList.setOrientation(0);
			for (int i = 0; (battleReports != null) && (i < battleReports.length); i++) {
				if (battleReports[i] != null) {
					BattleRecordItem temp_item = new BattleRecordItem(this,
							getContext(), battleReports[i].a,
							battleReports[i].b, battleReports[i].c,
							battleReports[i].d, battleReports[i].e,
							battleReports[i].f, battleReports[i].g);
					this.logList.addChild(temp_item);
				}
			}
        } else if (battleReports == null) {
			DebugLog.print(logTag + "arr_battleRe==null");
        }
		// 从rankEntries加载数据
		if ((this.rankList == null) && (rankEntries != null)) {
			this.rankList = new ItemList(this.getContext());
			this.rankList.setPosition(this.originX, this.originY + 73);
			this.rankList.setSpacing(5);
			this.rankList.setSize(205, 390);
			this.rankList.setOrientation(0);

			for (int i = 0; (rankEntries != null) && (i < rankEntries.length); i++) {
				if (rankEntries[i] != null) {
					KillRankingItem rankView = new KillRankingItem(this, this
							.getContext(), rankEntries[i].a, rankEntries[i].b,
							rankEntries[i].c, rankEntries[i].d, rankEntries[i].e);
					this.rankList.addChild(rankView);
                }
            }
        }
    }

    public ResponseHandler getRankDialog() {
        if (this.rankDialog == null) {
            this.rankDialog = new ResponseHandler(this);
        }
        return this.rankDialog;
    }

    /**
     * Order matters: textures and origin first, then widgets, then state 1 so draw starts
     * painting. Inside the sign-up window the panel goes straight to phase 2. Otherwise it only
     * requests rankings and leaves phase unchanged; with the initial phase 0, draw shows the
     * fallback loading screen.
     */
    private void prepare() {
        this.loadButtons();
        this.initWidgets();
        this.checkRanking();
        this.state = 1;

		if (isInBattleTime()) {
			phase = 2;
		} else {

			this.requestRanking();
		}
    }

    private void checkRanking() {
		if (rankEntries == null && battleTimes != null
				&& battleTimes[0] < GameData.getServerTime()) {
			GameData.getServerTime();
			long time_nextEnd = battleTimes[3];
        }
    }

	/**
	 * Request body: short 2004 followed by the session key; the answer goes to a new
	 * BattleNetListener tied to this panel.
	 */
	private void requestRanking() {
		// 发送rpc查询大乱斗信息
		try {
			this.requesting = true;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bos);
			// 编号
			os.writeShort(2004); // short
			os.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			String str_tag = logTag + "获取乱斗的排名信息";
			DebugLog.logDebug("获取乱斗的排名信息",
					str_tag);
			NetManager.send(2004, bos
					.toByteArray(), new BattleNetListener(this), str_tag, true);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent when the join button is clicked. Body: short 2002 followed by the session key. It sets
	 * requesting, which blocks touches in the same way as the other requests.
	 */
	private void requestJoin() {
		try {
			this.requesting = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            // 编号
            os.writeShort(2002); // short
			os.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			String str_tag = logTag + "参加战乱斗的信息";
			DebugLog.logDebug("大乱斗中参战的信息",
					str_tag);
			NetManager.send(2002, bos
					.toByteArray(), new BattleNetListener(this), str_tag, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Formats the time left until the target as zero-padded HH:MM:SS, using server time. Hours do
	 * not wrap at 24, and 100 hours or more show three digits. Example: 3,725,000 ms left gives 1
	 * h 2 min 5 s, so "01:02:05". Returns null when the target is not in the future.
	 */
	public String formatCountdown(long countdown) {
		long currentTime = GameData.getServerTime();
		long valueTime = 0;
		valueTime = countdown - currentTime;

		int num_seconds = (int) ((valueTime / 1000) % 60);// 秒
		int num_miniutes = (int) (((valueTime / 1000) / 60) % 60);// 分钟
		int num_hours = (int) ((((valueTime / 1000) / 60) / 60));
		String str_specialTime = null;
		if (valueTime > 0) {

			// 生成提示时间字符串
			str_specialTime = "";

			if (num_hours >= 10) {
				str_specialTime += (num_hours + ":");
			} else {
				str_specialTime += ("0" + num_hours + ":");
			}
			if (num_miniutes >= 10) {
				str_specialTime += (num_miniutes + ":");
			} else {
				str_specialTime += ("0" + num_miniutes + ":");
			}
			if (num_seconds >= 10) {
				str_specialTime += num_seconds;
			} else {
				str_specialTime += ("0" + num_seconds);
			}
		}

		return str_specialTime;
    }

    /**
     * Before battleTimes[2] it counts down to the start, between [2] and [3] to the end, and
     * otherwise (also when battleTimes is null) shows the ended text and drops countdownDisplay.
     * The text is drawn in a packed ARGB color, and the paint goes back to white afterwards
     * because the same paint is used by all other drawing.
     */
    private void drawCountdown(GL10 gl, int x, int y) {
        String text = null;
		if (battleTimes != null
				&& GameData.getServerTime() < battleTimes[2]) {
			text = "距离比赛开始还有 " + formatCountdown(battleTimes[2]);
		} else if ((battleTimes != null)
				&& (battleTimes[2] < GameData.getServerTime())
				&& (GameData.getServerTime() < battleTimes[3])) {
			text = "距离比赛结束还有 " + formatCountdown(battleTimes[3]);
		} else {
            this.countdownDisplay = null;
			text = "比赛已结束！";
		}
        paint.setColor(-2216954);
		GlDrawer.getInstance(gl).drawText5(gl, text, x, y, 20,
				paint);
		// The text width is measured with the current paint so the timer starts exactly where the
		// text ends.
		int _left = x + CommonUtils.measureText(paint, text);

		if (countdownDisplay != null) {
			countdownDisplay.draw(gl, paint, _left, y);
        }
        paint.setColor(Color.WHITE);
    }

    ItemList logList;
    /**
     * Drawn and touched in phase 3 when set; without it the city scene's loading animation is
     * drawn instead.
     */
    BattleScreen2 loadingView;

    /**
     * Each call builds a new list from at most the first three rows; old items are not recycled
     * here. Row positions are read as 0 id, 1 name, 2 count, 3 level, 4 kills and passed to
     * KillRankingItem as id, level, count, name, kills. A JSONException stops the loop, and rows
     * added before it stay in the list.
     */
    void refreshNrtRanking(JSONArray jsonRank) {
        this.nrtRankList = null;
        this.nrtRankList = new ItemList(getContext());
        this.nrtRankList.setPosition(originX, originY + 73);
        this.nrtRankList.setSpacing(5);
        this.nrtRankList.setSize(205, 390);
        this.nrtRankList.setOrientation(0);
        try {
            for (int i = 0; (jsonRank != null)
                    && (i < jsonRank.length()) && (i < 3); i++) {
                JSONArray jsonInfor = jsonRank.getJSONArray(i);

                String str_name = "";
                int num_count = 0;
                int num_lev = 0;
                int num_kill = 0;
                int num_id = 0;
                // Missing positions keep their defaults, and org.json's optInt gives 0 and
                // optString gives "" for a missing value.
                for (int j = 0; (jsonInfor != null) && (j < jsonInfor.length()); j++) {
                    if (j == 0) {
                        num_id = jsonInfor.optInt(j);
                    } else if (j == 1) {
                        str_name = jsonInfor.optString(j);
                    } else if (j == 3) {
                        num_lev = jsonInfor.optInt(j);
                    } else if (j == 2) {
                        num_count = jsonInfor.optInt(j);
                    } else if (j == 4) {
                        num_kill = jsonInfor.optInt(j);
                    }
                }
                DebugLog.print(logTag + "编号num_id:" + num_id + "连杀num_kill" + num_kill);
                KillRankingItem item = new KillRankingItem(this, this.getContext(), num_id,
                                                           num_lev, num_count, str_name,
                                                           num_kill);
                this.nrtRankList.addChild(item);
            }
        } catch (JSONException e) {
            DebugLog.print(logTag + "refleshGlvRankingNRT(String str_data) 报异常");
            e.printStackTrace();
        }
    }

    /**
     * A null array changes nothing and keeps the current list. Otherwise the old items are
     * recycled and the list and rankEntries are replaced together, so the list shown and the
     * stored entries stay in step.
     */
    final void refreshRanking(JSONArray jsonRank) {
        if (jsonRank != null) {
            for (int i = 0; (this.rankList != null) && (this.rankList.getChildren() != null)
                    && (i < this.rankList.getChildCount()); i++) {
                KillRankingItem temp_item = (KillRankingItem) this.rankList
                        .getChildren().get(i);
                if (temp_item != null) {
                    temp_item.recycle();
                }
            }
            SuperBattle.rankEntries = null;
            this.rankList = null;
            this.rankList = new ItemList(getContext());
            this.rankList.setPosition(originX, originY + 73);
            this.rankList.setSpacing(5);
            this.rankList.setSize(205, 390);
            this.rankList.setOrientation(0);
            try {

                if (jsonRank != null) {
                    if (jsonRank.length() > 0) {
                        // The array is sized to the full row count, not three. Example: 5 rows
                        // give a length of 5 with slots 3 and 4 left null. An empty array leaves
                        // rankEntries null, and the loop below does not run.
                        SuperBattle.rankEntries = new RankEntry[jsonRank.length()];
                    }
                }
                // Only the top three entries are shown. Row fields are read by position: 0 id, 1
                // name, 2 level, 3 hero type (the head), 4 kills. Missing positions keep their defaults.
                for (int i = 0; (jsonRank != null)
                        && (i < jsonRank.length()) && (i < 3); i++) {
                    JSONArray jsonInfor = jsonRank.getJSONArray(i);

                    int num_id = 0;
                    String str_name = "";
                    int num_lev = 0;
                    int num_count = 0;
                    int num_kill = 0;
                    for (int j = 0; (jsonInfor != null) && (j < jsonInfor.length()); j++) {
                        if (j == 0) {
                            // 玩家编号
                            num_id = jsonInfor.optInt(j);

                        } else if (j == 1) {
                            // 玩家名字
                            str_name = jsonInfor.optString(j);

                        } else if (j == 2) {
                            // 玩家等级
                            num_count = jsonInfor.optInt(j);

                        } else if (j == 3) {
                            // 英雄类型（头像）
                            num_lev = jsonInfor.optInt(j);

                        } else if (j == 4) {
                            // 杀的人数
                            num_kill = jsonInfor.optInt(j);

                        }

                    }
                    DebugLog.print(logTag + "编号num_id:" + num_id + "连杀num_kill" + num_kill);
                    KillRankingItem item = new KillRankingItem(this, this.getContext(), num_id,
                                                               num_lev, num_count, str_name,
                                                               num_kill);
                    RankEntry temp_rankDialog = new RankEntry(this, num_id, num_lev, num_count,
                                                              str_name, num_kill);
                    SuperBattle.rankEntries[i] = temp_rankDialog;
                    this.rankList.addChild(item);
                }
            } catch (JSONException e) {
                DebugLog.print(logTag + "refleshGlvRanking(String str_data) 报异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * The four times are zeroed before the array is dropped, so any other code still holding the
     * same public array sees zeros rather than a stale schedule. logMax, leadTime, signUpCountdown
     * and killInfo are cleared too.
     */
    static void clearState() {
        logMax = 0;
        if (battleTimes != null) {
            battleTimes[0] = 0;
            battleTimes[1] = 0;
            battleTimes[2] = 0;
            battleTimes[3] = 0;
            battleTimes = null;
        }
        leadTime = 0;
        signUpCountdown = null;
        killInfo = null;
    }

    /**
     * Returns a new array and leaves the one passed in unchanged. A null report returns the input
     * as is, and a null array gives a one-element array. Below logMax the report is appended; at
     * or above it the oldest is dropped and the rest shift left, keeping the length. Example:
     * logMax 3, [A,B,C] plus D gives [B,C,D].
     */
    BattleReport[] addReport(BattleReport[] reportArr,
			BattleReport reportInfor) {
		DebugLog.print(logTag
				+ "BattleReportInfor[] addToArr(BattleReportInfor[] arr_dst, BattleReportInfor battleRe_temp)");
		BattleReport[] arr_temp = null;
		if (reportInfor == null) {
			DebugLog.print(logTag + "更新战报的数组battleRe_temp == null");

		} else {
			if (reportArr == null) {
				arr_temp = new BattleReport[1];
				arr_temp[0] = reportInfor;
				DebugLog.print(logTag + "arr_dst == null " + "battleRe_temp != null");
				reportArr = arr_temp;

			} else {
				if (reportArr.length < SuperBattle.logMax) {
					arr_temp = new BattleReport[reportArr.length + 1];
					System.arraycopy(reportArr, 0, arr_temp, 0,
							reportArr.length);
					arr_temp[arr_temp.length - 1] = reportInfor;
					DebugLog.print(logTag + "arr_dst.length < num_logMax "
							+ "battleRe_temp != null");
					reportArr = arr_temp;
				} else {
					arr_temp = new BattleReport[reportArr.length];
					System.arraycopy(reportArr, 1, arr_temp, 0,
							reportArr.length - 1);
					arr_temp[reportArr.length - 1] = reportInfor;
					DebugLog.print(logTag + "arr_dst.length >= num_logMax "
							+ "battleRe_temp != null");
					reportArr = arr_temp;
				}
				DebugLog.print(logTag
						+ "addToArr(BattleReportInfor[] arr_dst, BattleReportInfor battleRe_temp) 结束");
			}
        }
        return reportArr;
    }
    /**
     * Mirrors addReport on the visible list: the list is created on demand with the same geometry
     * as initWidgets, and once it holds logMax items the first is recycled and removed before the
     * new one is inserted at index logMax - 1. Example: logMax 3 with A,B,C and new D leaves
     * B,C,D. A null item is only logged.
     */
    void addToLog(BattleRecordItem item_battle) {
        DebugLog.print(logTag + "addToGlvLog(BatReItem batReItem_src)开始");
        if (this.logList == null) {
            DebugLog.print(logTag + "addToGlvLog(BatReItem batReItem_src)"
                                   + " gllistview_log == null");
            this.logList = new ItemList(getContext());
            this.logList.setPosition(originX + 232, originY + 103);
            this.logList.setSpacing(10);
            this.logList.setMarginTop(30);
            this.logList.setSize(555, 300);
            this.logList.setOrientation(0);
        } else {
            DebugLog.print(logTag + "addToGlvLog(BatReItem batReItem_src)"
                                   + " gllistview_log != null");
        }
        if (item_battle == null) {
            DebugLog.print(logTag + "addToGlvLog(BatReItem batReItem_src)"
                                   + "batReItem_src==null");
        } else {
            DebugLog.print(logTag + "==gllistview_log.getItemCount():"
                                   + this.logList.getChildCount() + "=="
                                   + "num_logMax:" + SuperBattle.logMax);
            if (this.logList.getChildCount() >= SuperBattle.logMax) {
                BattleRecordItem temp_item = (BattleRecordItem) logList
                        .getChild(0);
                if (temp_item != null) {
                    temp_item.recycle();
                }
                this.logList.removeChild(this.logList.getChild(0));
                this.logList.addChild(SuperBattle.logMax - 1, item_battle);
            } else {
                this.logList.addChild(item_battle);
            }
            DebugLog.print(logTag + "addToGlvLog(BatReItem batReItem_src)" + "结束");
        }
    }

	//write log to file
	public void writeLog(String writeLogStr, int num_batOrRank) {
		// Mode 1 goes to the battle log file and mode 2 to the rank log file; any other value
		// writes nothing.
		if (num_batOrRank == 1) {
			ActLogger.logToFile(battleLogFile, 0, 0, writeLogStr, false);
		} else if (num_batOrRank == 2) {
			ActLogger.logToFile(rankLogFile, 0, 0, writeLogStr, false);
		}
    }
	/**
	 * Each call builds its folder name from the current wall-clock millis, so separate calls
	 * usually land in separate folders, each holding str_fileName plus ".txt".
	 */
	public static void saveBattleLog(String str_fileName, String str_text) {
		FileAppender.appendToFile(logDirectory + System.currentTimeMillis()
				+ "/" + str_fileName + ".txt", str_text);
		DebugLog.print(logTag + "保存的战斗记录的文件夹名字:"+ logDirectory + System.currentTimeMillis()
					+ "/" + str_fileName);
    }

    private Texture2D joinButtonDisabled;
    private Texture2D joinButtonPressedDisabled;

	/**
	 * Unlike getInstance this never creates the panel, so it returns null before the first
	 * getInstance call.
	 */
	public static SuperBattle peekInstance() {
        return instance;
    }
    /**
     * Clears and releases both layer groups, wipes the static schedule and config state, recycles
     * the instance, drops the ranking and report arrays, and zeroes the GameData counters that
     * phase 2 displays. instance itself is kept, so a later getInstance reuses it without
     * registering the handler again.
     */
    public static void reset() {
        App.getInstance().getGameView().clearGroup(getLayer4());
        App.getInstance().getGameView().clearGroup(-getLayer4());
		App.getInstance().getGameView().releaseTextures(getLayer4());
		App.getInstance().getGameView().releaseTextures(-getLayer4());
        clearState();
        if (instance != null) {
            instance.recycle();
            for (int i = 0; (instance.rankList != null)
                    && (instance.rankList.getChildren() != null)
                    && (i < instance.rankList.getChildCount()); i++) {
                KillRankingItem temp_view = (KillRankingItem) instance.rankList
                        .getChildren().get(i);
                if (temp_view != null) {
                    temp_view.recycle();
                }
            }
            instance.rankList = null;
        }

		SuperBattle.rankEntries = null;
		SuperBattle.battleReports = null;
		GameData.getInstance().liveness = 0;
		GameData.getInstance().activityItems = 0;
		GameData.getInstance().activityGainA = 0;
		GameData.getInstance().activityGainB = 0;
	}
    /**
     * Reads /data/spb.txt. Scalar keys come from the block between "conf:" and "confEnd", and the
     * kill table and time table from the tab-separated "killinfor:" and "spdtime:" sections. timel
     * is in minutes and timee in seconds. Example: timel 5 gives 300,000 ms. Without the resource
     * the tables stay null, so battleTimes ends up null.
     */
    public static void loadConfig() {
		String temp_str_battle = Tools.readTextResource("/data/spb.txt");
		String str_battle = "";
		if (temp_str_battle != null) {
			str_battle = Tools.substringBetween(temp_str_battle, "conf:",
					"confEnd");
		}

		SuperBattle.logMax = Tools.getIntValue(str_battle,
				"logmax");
		SuperBattle.endKillAward = Tools.getIntValue(str_battle,
				"endkillaw");
		SuperBattle.rewardMax = Tools.getIntValue(str_battle,
				"reawmax");
		if (temp_str_battle != null) {
			SuperBattle.killInfo = Tools.parseStringTable(temp_str_battle,
					"killinfor:", "end", null, "\t");
		}
		// leadTime and endTimeOffset must be set before parseTimeSlots runs below, because it adds
		// them into every slot.
		SuperBattle.leadTime = 60 * 1000 * (Tools.parseInt(Tools
				.getValue(str_battle, "timel")));
		SuperBattle.endTimeOffset = 1000 * (Tools.parseInt(Tools
				.getValue(str_battle, "timee")));

		String[][] temp_arr2_time = null;
		if (temp_str_battle != null) {
			temp_arr2_time = Tools.parseStringTable(temp_str_battle,
					"spdtime:", "end", null, "\t");
		}

		DebugLog.printStrings2D(temp_arr2_time, "脚本读取的时间信息str_time" + SuperBattle.logTag);

		// Times are anchored to the server date at load time, so the chosen slot refers to the
		// current day.
		SuperBattle.battleTimes = getCurrentTimeSlot(parseTimeSlots(temp_arr2_time));
    }

    /**
     * Schedules the end-of-battle timer for the time left until battleTimes[3], unless less than
     * minCountdown remains. Callers must check first that battleTimes is non-null. requireNonNull
     * throws if no TimerManager exists.
     */
    private static void scheduleEndCountdown() {
        long timeNow = GameData.getServerTime();
        long timeInterval = SuperBattle.battleTimes[3] - timeNow;
        if (timeInterval < SuperBattle.minCountdown) {
            DebugLog.print(SuperBattle.logTag + "大乱斗一结束 " + "倒计时时间小于:" + SuperBattle.minCountdown);
        } else {
            SuperBattle.endCountdown = new CountdownTimer(
                    Objects.requireNonNull(TimerManager.getInstance()),
                    timeInterval, new BrawlEndListener());
            TimerManager.getInstance().addTimer(SuperBattle.endCountdown);
        }
    }
    /**
     * Does nothing once the player has signed up. Before sign-up opens it schedules the end timer
     * and a timer for the opening, unless under 10 s remain; example: opening in 5 min gives a
     * 300,000 ms timer. Strictly inside the sign-up window it schedules the end timer, posts a
     * notice and marks menu function 57 as new. At other times nothing happens.
     */
    public static void checkSignUp() {
        if (!GameData.getInstance().signedUp) {
            if (SuperBattle.battleTimes != null
				&& GameData.getServerTime() < SuperBattle.battleTimes[0]) {

                scheduleEndCountdown();
                DebugLog.print(SuperBattle.logTag + "大乱斗报名还没有开始");

                long timeNow = GameData.getServerTime();
                long timeInterval = SuperBattle.battleTimes[0] - timeNow;

                if (timeInterval < SuperBattle.minCountdown) {
                    DebugLog.print(SuperBattle.logTag + "大乱斗报名还没有开始 " + "倒计时时间小于:"
                                           + SuperBattle.minCountdown);
                } else {
                    SuperBattle.signUpCountdown = new CountdownTimer(
                            Objects.requireNonNull(TimerManager.getInstance()),
                            timeInterval, new BrawlOpenListener());
                    TimerManager.getInstance().addTimer(SuperBattle.signUpCountdown);
                }

            } else if ((SuperBattle.battleTimes != null)
				&& (GameData.getServerTime() > SuperBattle.battleTimes[0])
				&& (GameData.getServerTime() < SuperBattle.battleTimes[1])) {

                scheduleEndCountdown();

                DebugLog.print(SuperBattle.logTag
                                       + "大乱斗预报名已开始，并且报名没有结束");
				NoticeCenter.getInstance().addNotice(
						"大乱斗参赛", "大乱斗可以参赛啦",
						57, GameData.getServerTime());
				FunctionMenu.getInstance().setFunctionNew(
						57, true);
            }
        }
    }

    /**
     * Runs prepare when state is 0, then draws by phase: 2 is the sign-up screen, 3 is loading, 4
     * is the live ranking, and any other value shows the background with loading text plus the
     * help and back buttons.
     */
    @Override
    public void draw(GL10 gl) {

		if (state == 0) {
            prepare();
        }
		if (state == 1) {
			if(phase == 2){
				this.onBeforeDraw();

				// 画背景图
				if (background != null) {
					background.draw(gl, originX, originY, 20);
				}
				drawCountdown(gl, originX + 230, originY + 30);
				// The join area appears only between sign-up start and battle end. Before the
				// player signs up it is a button with enabled textures until sign-up ends, and
				// disabled ones after. Once signed up, a label is drawn instead.
				if ((battleTimes != null) && (battleTimes[0] < GameData.getServerTime())
						&& (GameData.getServerTime() < battleTimes[3])) {
					if (!GameData.getInstance().signedUp) {

						int num_x = originX + 653;
						int num_y = originY + 390;

						// 报名 与 加入button
						if ((battleTimes != null)
								&& (GameData.getServerTime() < battleTimes[1])) {
							this.signUpWidget.setNormalBackground(joinButtonImage);
							this.signUpWidget.setFocusBackground(joinButtonPressed);
						} else {
							this.signUpWidget.setNormalBackground(joinButtonDisabled);
							this.signUpWidget
									.setFocusBackground(joinButtonPressedDisabled);
						}
						this.signUpWidget.setPosition(num_x, num_y);
						this.signUpWidget.draw(gl);
					} else {
                        // Size and color are changed only for this label and restored after it,
                        // since the same paint serves all other text.
                        paint.setTextSize(30f);
                        paint.setColor(-1048576);

                        int num_x = originX + 653 + 64;
                        int num_y = originY + 423;

                        GlDrawer.getInstance(gl).drawText5(gl, "已参战", num_x, num_y, 3,
                                paint);
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(15f);
                    }
                } else {
                    // 不在活动时间内
                    this.signUpWidget.setNormalBackground(joinButtonDisabled);
                    this.signUpWidget.setFocusBackground(joinButtonPressedDisabled);
					int num_x = originX + 653;
					int num_y = originY + 390;
					this.signUpWidget.setPosition(num_x, num_y);
					this.signUpWidget.draw(gl);
                }
				// Shows the player's liveness and activity item counts, then two rows of a label,
				// a currency icon and a total, where x moves past each icon by its width plus 10.
				int int_x = originX + 317;
				int int_y = originY + 407;
				GlDrawer.getInstance(gl).drawText5(
						gl,
						new StringBuilder().append(
								GameData.getInstance().liveness)
								.toString(), int_x, int_y, 3,
						paint);

				int_x = originX + 317;
				int_y = originY + 437;

				GlDrawer.getInstance(gl).drawText5(
						gl,
						new StringBuilder().append(
								GameData.getInstance().activityItems).toString(),
						int_x, int_y, 3, paint);

				// 本次活动累计获得
				int_x = originX + 490;
				int_y = originY + 407;
				GlDrawer.getInstance(gl).drawText5(gl, "本次活动累计获得", int_x, int_y,
						10, paint);

				int_x += 10;
				firstCurrencyIcon.draw(gl, int_x, int_y, 6);

				int_x += firstCurrencyIcon.getWidth() + 10;
				GlDrawer.getInstance(gl).drawText5(gl,
						new StringBuilder().append(
								GameData.getInstance().activityGainA).toString(),
						int_x, int_y, 6, paint);

				// 本次活动累计获得
				int_x = originX + 490;
				int_y = originY + 437;
				GlDrawer.getInstance(gl).drawText5(gl, "本次活动累计获得", int_x, int_y,
						10, paint);

				int_x += 10;
				secondCurrencyIcon.draw(gl, int_x, int_y, 6);

				int_x += secondCurrencyIcon.getWidth() + 10;
				GlDrawer.getInstance(gl).drawText5(gl,
						new StringBuilder().append(
								GameData.getInstance().activityGainB).toString(),
						int_x, int_y, 6, paint);
				// 绘制排名框
				if (this.rankList != null) {
					this.rankList.draw(gl);
				}
				if (this.logList != null) {
					this.logList.draw(gl);
				}
				// 帮助button
				this.helpButton
						.setPosition(this.originX + 550 + this.getX() - this.helpFrame.getWidth()/2,
								this.originY + 40 + this.getY() -this.helpFrame.getHeight()/2);
				this.helpButton.draw(gl);
				this.helpIcon.draw(gl, this.originX + 550 + getX(), this.originY
						+ 40 + getY(), 3);

				// 右上角的返回button
				int int_backX = (background != null) ? originX
						+ background.getWidth() - backWidget.getWidth2() - 17 : 0;
				int backY = originY + 17;
				backWidget.setPosition(int_backX, backY);
				backWidget.draw(gl);

				// The dialog is drawn after everything else so it covers the panel; its return
				// button appears only in dialog state 2.
				if (dialog != null) {
					dialog.draw(gl);
					if (dialog.state == 2) {
						if (this.returnWidget != null
								&& this.returnWidget.isShown()) {
							this.returnWidget.draw(gl);
						}
					}
				}
			}else if(phase == 3){
				 if (this.loadingView != null) {
					 loadingView.draw(gl);
				 } else{
					 if (CityScene.getInstance().loadingAnim != null) {
			                CityScene.getInstance().loadingAnim.setFrame(0);
			                // Elements 2 and 3 of the bounds are used as width and height to
			                // stretch frame 0 over the whole view. Example: 480x320 bounds on a
			                // 960x640 view scale by 2.0 both ways.
			                final short[] rea = CityScene.getInstance().loadingAnim.getBounds();
			                if (rea != null) {
			                    final short sw = rea[2];
			                    final short sh = rea[3];
			                    final float scalex = (float) GlDrawer.getViewWidth() / sw;
			                    final float scaley = (float) GlDrawer.getViewHeight() / sh;
			                    CityScene.getInstance().loadingAnim.drawScaled(gl, scalex, scaley);
			                } else {
			                	CityScene.getInstance().loadingAnim.draw(gl);
			                }
				            CityScene.getInstance().drawLoadingText(gl, "加载中",false);
				        }
				 }
			}
            else if(phase == 4){
				if (this.background != null) {
					this.background.draw(gl, this.originX, this.originY, 20);
				}

				this.drawCountdown(gl, this.originX + 420, this.originY + 203);
				// Draws nrtRankList while holding the lock on the singleton, so code that replaces
				// the list under the same lock cannot do so during a draw.
				synchronized(SuperBattle.instance)
				{
		            if (this.nrtRankList != null) {
		                this.nrtRankList.draw(gl);
		            }
				}
            	
				// 帮助button
				this.helpButton
						.setPosition(this.originX + 550 + this.getX() - this.helpFrame.getWidth()/2,
								this.originY + 40 + this.getY() -this.helpFrame.getHeight()/2);
				this.helpButton.draw(gl);
				this.helpIcon.draw(gl, this.originX + 550 + getX(), this.originY
						+ 40 + getY(), 3);

				// 右上角的返回button
				int int_backX = (background != null) ? originX
						+ background.getWidth() - backWidget.getWidth2() - 17 : 0;
				int backY = originY + 17;
				backWidget.setPosition(int_backX, backY);
				backWidget.draw(gl);

				if (dialog != null) {
					dialog.draw(gl);
					if (dialog.state == 2) {
						if ((this.returnWidget != null)
								&& this.returnWidget.isShown()) {
							this.returnWidget.draw(gl);
						}
					}
				}
				
			}else{
				// 画背景图
				if (background != null) {
					background.draw(gl, originX, originY, 20);
				}
				// Any phase other than 2, 3 or 4 lands here, including the initial 0 while the
				// ranking request is pending.
				CityScene.getInstance().drawLoadingText(gl, "加载中",false);
				// 帮助button
				this.helpButton
						.setPosition(this.originX + 550 + this.getX() - this.helpFrame.getWidth()/2,
								this.originY + 40 + this.getY() -this.helpFrame.getHeight()/2);
				this.helpButton.draw(gl);
				this.helpIcon.draw(gl, this.originX + 550 + getX(), this.originY
						+ 40 + getY(), 3);

				// 右上角的返回button
				int int_backX = (background != null) ? originX
						+ background.getWidth() - backWidget.getWidth2() - 17 : 0;
				int backY = originY + 17;
				backWidget.setPosition(int_backX, backY);
				backWidget.draw(gl);
				}
            } 
    }

    private Texture2D helpFrame;
    private Texture2D helpIcon;
    /**
     * Returns false only when the panel is hidden; when shown it returns true even if no widget
     * used the event, so touches never pass through to views behind it. Each phase offers the
     * event to its controls in order and stops at the first one that takes it.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // 按顺序分发触摸事件，某一控件处理后即停止
        boolean result = true;
        if (!this.isShown()) {
            result = false;
        } else if (this.requesting) {
        } else if (this.phase == 2) {
            if (this.dialog != null) {
                if ((this.returnWidget != null)
                        && this.returnWidget.onTouchEvent2(event)) {
                } else if ((this.dialog != null)
                        && this.dialog.onTouchEvent2(event)) {
                }
            } else if (((this.rankList != null) && this.rankList.onTouchEvent2(event))
                    || ((this.logList != null) && this.logList.onTouchEvent2(event))) {
            } else if (this.helpButton != null && this.helpButton.onTouchEvent2(event)) {
            } else if (this.backWidget != null && this.backWidget.onTouchEvent2(event)) {
            } else if (GameData.getInstance().signedUp) {
            } else if (this.signUpWidget != null && this.signUpWidget.onTouchEvent2(event)) {
            }
        } else if (this.phase == 3) {
        	// Only the loading view, if present, gets touches in phase 3.
        	if ((this.loadingView != null) && this.loadingView.onTouchEvent2(event)) {

            }
		} else if (this.phase == 4) {
			if (this.dialog != null) {
				if ((this.returnWidget != null)
						&& this.returnWidget.onTouchEvent2(event)) {
				} else if ((this.dialog != null)
						&& this.dialog.onTouchEvent2(event)) {
				}
			} else if (this.helpButton != null
					&& this.helpButton.onTouchEvent2(event)) {
			} else if (this.backWidget != null
					&& this.backWidget.onTouchEvent2(event)) {
			} else if ((this.nrtRankList != null)
					&& this.nrtRankList.onTouchEvent2(event)) {
			}
        } else {
            // The fallback phases offer touches only to the help and back buttons.
            if (this.helpButton != null && this.helpButton.onTouchEvent2(event)) {
            } else if (this.backWidget != null && this.backWidget.onTouchEvent2(event)) {
            }
        }

        return result;
    }

    /**
     * Always returns false. Return recycles and drops the dialog, back runs close, help shows help
     * entry 33, and join sends the join request.
     */
    @Override
    public boolean handle(Widget source) {
        boolean handled = false;
        if (source == this.returnWidget) {
            this.dialog.recycle();
            this.dialog = null;
        }
        if (source == this.backWidget) {
            this.close();

        }
        if (source == this.helpButton) {
            String title = GameData.getInstance().getHelpTitle(33);
            String content = GameData.getInstance().getHelpText(33);
            App.getInstance().getGameView().showHelp(title, content);
        }
        
        if (source == this.signUpWidget) {

			this.requestJoin();

        }
        return handled;
    }

	/**
	 * Feeds GameData's pending ranking rows into refreshRanking (null is ignored) and clears them
	 * so each batch is used only once. Setting state to 0 makes the next draw rebuild the panel.
	 */
	public void loadPendingReports() {
		refreshRanking(GameData.getInstance().pendingReports);
		GameData.getInstance().pendingReports = null;
        this.state = 0;

    }

    /**
     * Frees the background group and the log and rank list items, then releases the positive layer
     * group. Nulling closeWidget makes the next initWidgets create every button again, since that
     * field guards their creation. A BrawlRefreshTask is then posted to the game view.
     */
    @Override
    public void recycle() {

        App.getInstance().getGameView().releaseTextures(-getLayer4());

        this.background = null;
        this.battleBackground = null;
        this.menuIconA = null;
        this.menuIconB = null;
        this.menuIconC = null;
        this.menuIconD = null;
        this.closeWidget = null;

        for (int i = 0; (logList != null) && (logList.getChildren() != null)
                && (i < logList.getChildCount()); i++) {
            BattleRecordItem battleLog = (BattleRecordItem) logList
                    .getChildren().get(i);
            if (battleLog != null) {
                battleLog.recycle();
            }
        }
        logList = null;

        for (int i = 0; (this.rankList != null)
                && (this.rankList.getChildren() != null)
                && (i < this.rankList.getChildCount()); i++) {
            KillRankingItem rankItem = (KillRankingItem) this.rankList
                    .getChildren().get(i);
            if (rankItem != null) {
                rankItem.recycle();
            }
        }
        this.rankList = null;

        GlDrawer.releaseGroup(getLayer4());

        App.getInstance().getGameView().post(new BrawlRefreshTask(this));
    }

    /**
     * Closing from phase 4 during the sign-up window returns to the phase-2 screen instead of
     * closing. Otherwise the panel is marked removed, the city scene state is set from this
     * widget's gravity, menu function 57 is deselected and the panel is recycled.
     */
    @Override
    public void close() {
        boolean recycleFlag = true;

		if (phase == 4) {
			if (isInBattleTime()) {
				phase = 2;// 切换到报名状态，不关闭界面
				recycleFlag = false;
			}
		}

		if (recycleFlag) {
			instance.setRemoved(true);
			CityScene.getInstance().state = this.getGravity();
			FunctionMenu.getInstance().setFunctionSelected(
					57, false);
			this.recycle();
		}
    }

	/**
	 * True only strictly between sign-up start (index 0) and sign-up end (index 1), and false
	 * while battleTimes is null.
	 */
	public boolean isInBattleTime() {
		return (battleTimes != null)
				&& (battleTimes[0] < GameData.getServerTime())
				&& (GameData.getServerTime() < battleTimes[1]);
    }

     BattleRecordItem selectedItem;

    private Texture2D backButtonImage;

    private Texture2D backButtonPressed;

    private Texture2D closeButtonImage;

    private Texture2D closeButtonPressed;

    /**
     * Loaded into the negative layer group, so recycle releases it apart from the button textures.
     */
    private Texture2D background;

    Texture2D menuButtonPressed;

    Texture2D menuButton;

    Texture2D secondCurrencyIcon;

    private Texture2D joinButtonImage;
    private Texture2D joinButtonPressed;


 
}
