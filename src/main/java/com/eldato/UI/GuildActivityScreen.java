/*
 * Runs the faction activity screen as one shared widget. It lists the faction's activities as a
 * grid of tiles with an open or closed status, shows a detail pane with signup controls, and hosts
 * the team lobby, battle playback, the daily welfare reward and other faction panels. draw is
 * called every frame and is steered by shared state bytes: viewState 0 forces a full rebuild of
 * textures, buttons and listeners, panelState picks the view, lastState picks the overlay and
 * list-mode touch routing, and loadStep drives the battle sequence. Each request is written as a
 * short message id, the session key and an optional payload, and sets requesting, which makes
 * onTouchEvent2 consume every touch while it stays true. Battle replies are parsed from JSON into
 * character boxes and a BattleManager2, then played back through loadStep 1 to 5.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActivityInfo;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.FileAppender;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ItemConfig;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PlotInfo;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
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
import org.json.JSONObject;

/**
 * navLeftButton and navRightButton both use this object as their click listener, but handle only
 * acts on navLeftButton. Every other button gets its own handler object in bindListeners or
 * drawTeamHeader.
 */
public class GuildActivityScreen extends Widget implements ClickListener {

	static long lastRefreshTime;
	public static int pendingTabState;
	/**
	 * The single shared screen. getInstance and openForActivity create it on first use and reuse
	 * it after that, and static helpers such as refreshScreen act on it.
	 */
	static GuildActivityScreen instance;
	static final String logTag = GuildActivityScreen.class.getSimpleName() + " ";
	/**
	 * This is one hour in milliseconds (3600 × 1000). getTimeOfFollowingWeekDay uses it for day
	 * arithmetic.
	 */
	public static long hourMillis = 3600000L;
	public static long signUpTime = 0L;
	/**
	 * Signup window bounds in server-time milliseconds. Before signUpStartTime the signup button
	 * offers registration, from signUpStartTime up to signUpEndTime it offers participation, and
	 * from signUpEndTime up to participateEndTime it offers a view. initButtons and draw both
	 * compare GameData.getServerTime() against these bounds.
	 */
	public static long signUpStartTime = 0L;
	public static long eventStartTime = 0L;
	public static long signUpEndTime = 0L;
	public static long rewardWindowStart = 0L;
	public static long rewardWindowEnd = 0L;
	public static long lastRewardTime = 0L;
	public static long participateEndTime = 0L;
	Texture2D closePressedImage;
	Texture2D helpImage1;
	Texture2D helpImage2;
	private Texture2D listBgImage;
	private Texture2D[] activityImages;
	private Texture2D[] activityLockedImages;
	private Texture2D stageLockedImage;
	private Texture2D stageFrameImage;
	private Texture2D yuanbaoIcon;
	private Texture2D dataBgIcon;
	private Texture2D viewSignupLabel;
	private Texture2D viewSignupLabelRed;
	Texture2D infoDialogBg;
	Texture2D topBgImage;
	Texture2D bottomBgImage;
	Texture2D panelBgImage;
	Texture2D bpzdzBgImage;
	private Texture2D infoFrameImage;
	TextLayout descriptionList;
	private HelpButton navLeftButton;
	private HelpButton navRightButton;
	private Button2 backButton;
	private Button2 closeButton;
	// 进入 / 领取
	private Button2 enterButton;
	Button2 signupButton;
	private Button2 viewButton;
	/**
	 * 0 means the next draw must rebuild resources and buttons first. draw sets it to -1 once
	 * setup is done, and views are painted only while it is -1.
	 */
	public byte viewState;
	Button2 quitTeamButton;
	private Button2 summonButton;
	private Button2 collectButton;
	SpriteAnimation itemAnim;
	private Texture2D headFrameImage;
	private Texture2D avatarImage1;
	Texture2D avatarImage2;
	private Button2 startButton;
	int teamIndex;
	/**
	 * Battle step shared by drawBattleState and onTouchEvent2. 1 loads resources and parses
	 * pendingBattleData, 2 plays the intro animation, 3 runs the fight, and 4 and 5 show an end
	 * frame with close and back buttons.
	 */
	int loadStep;
	/**
	 * Current battle. parseBattleResult rebuilds it, and drawBattleState drives it from step 3 on.
	 */
	BattleManager2 battle;
	private Texture2D battleBgImage;
	private Texture2D battleFrameA;
	private Texture2D battleFrameB;
	private Button2 battleCloseButton;
	private Button2 battleBackButton;
	/**
	 * Wall-clock time of the switch to loadStep 3. The skip button appears once 1000 ms have
	 * passed since then.
	 */
	private long battleStartTime;
	private CharacterData[] enemyBoxes;
	CharacterData[] selfBoxes;
	private int[] randomValues;
	private int[] selfPositions;
	private int[] enemyPositions;
	/**
	 * The reply's result field. Leader rewards are credited in parseBattleResult only when it
	 * equals 1.
	 */
	int battleResult;
	/**
	 * Raw battle JSON waiting to be parsed. drawBattleState consumes it in loadStep 1 and then
	 * clears it, so setting it again starts a new parse.
	 */
	String pendingBattleData;
	/**
	 * Set to true as soon as a request is built. While it is true, onTouchEvent2 consumes every
	 * touch without passing it on.
	 */
	boolean requesting;
	private Button2 signupCloseButton;
	private Button2 infoCloseButton;
	/**
	 * One tile per activity, at the same index as in activities, activityImages and
	 * activityLockedImages.
	 */
	private HelpButton[] activityItems;
	private HelpButton activeMarker;
	private ItemList signupMemberList;
	private ItemList infoMemberList;
	ActivityInfo[] activities;
	/**
	 * The activity shown in the detail pane and highlighted by activeMarker. draw compares it with
	 * each list entry both by equals and by reference.
	 */
	ActivityInfo selectedActivity;
	/**
	 * The team shown in the lobby header. It also decides leader rewards and how self boxes are
	 * built for a battle.
	 */
	PlotInfo currentTeam;
	int teamHeadId;
	String teamName;
	int teamLevel;
	Paint textPaint;
	GlDrawer fontRenderer;
	// 物品icon
	private Texture2D iconSw;
	private Texture2D iconYl;
	private Texture2D iconBpbg12;
	private Texture2D stageLockedCopy;
	/**
	 * Shown in the faction info dialog as the rank and the participant count.
	 */
	int teamRank;
	int teamMemberCount;
	Button2 skipButton;
	boolean battleAnimating;
	private Texture2D rewardBgImage;
	/**
	 * Overlay flags. Each draws its dialog over the list, and in list mode onTouchEvent2 sends
	 * touches to that dialog instead of the list.
	 */
	boolean showSignupDialog;
	boolean showInfoDialog;
	/**
	 * Picks the view in draw and onTouchEvent2. 1 and 3 paint the activity list, 2 the battle, and
	 * 4, 6, 7 and 8 hand off to other panels. During setup any value other than 3 becomes 1, and
	 * recycle sets -1.
	 */
	public byte panelState;
	/**
	 * Leader id of the team to join. setTeamId stores it, the join path in draw matches it against
	 * each teamBattles cropId, and recycle resets it to -1.
	 */
	int selectedTeamId;
	private int activityId;
	/**
	 * Created the first time lastState is 12, then reused.
	 */
	Widget teamPanel;
	/**
	 * While true, the reward dialog is drawn and every touch is consumed. drawRewardAnimation
	 * clears it after granting the reward.
	 */
	boolean showReward;
	private Texture2D rewardBgImage1;
	private Texture2D rewardBgImage2;
	private Button2 claimButton;
	private SpriteAnimation rewardAnimation;
	private boolean playRewardAnimation;
	/**
	 * Picks the overlay drawn over the list: 13 is the team lobby, 12 is teamPanel and 15 is
	 * FactionCleanDialog. resetAnimation sets -10, the only value under which list controls
	 * receive touches.
	 */
	public byte lastState;
	byte actionType;
	private FactionMessageListener teamPanelHandler;
	private Texture2D bgImage;
	Texture2D sideBgImage;
	// 返回按钮
	private Texture2D backNormalImage;
	private Texture2D backPressedImage;
	Texture2D btnNormal;
	Texture2D btnPressed;
	Texture2D btnTiledNormal;
	Texture2D btnTiledPressed;
	Texture2D closeImage;
	/**
	 * Id of the activity that loadImages preselects. A value of 0 or less selects the first entry
	 * instead, and close resets it to -1.
	 */
	private int defaultActivityId = -1;
	/**
	 * Passed to each BattleManager2 that parseBattleResult creates.
	 */
	ResultCallback requestCallback = new GuildResultCallback(this);

	/**
	 * Registers the message listener with the socket connection once per created object. The
	 * static factories construct only while instance is null, so the shared screen registers once.
	 */
	private GuildActivityScreen(Context context) {
		super(context);
		SocketConnection.getInstance().addListener(getTeamPanelHandler());
	}

	// 返回东八区指定星期几当天零点的时间（不早于给定时间所在的那一天）
	public static long getTimeOfFollowingWeekDay(long time, int weekday) {
		// Uses the fixed GMT+8 zone rather than the device zone, so midnight and the weekday
		// number follow that offset.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(time);
		// Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so these four
		// calls truncate the time to midnight.
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		calendar.set(14, 0);
		// Field 7 is Calendar.DAY_OF_WEEK, numbered 1 for Sunday through 7 for Saturday. weekday
		// must use the same numbering.
		int today = calendar.get(7);
		// Days to add wrap around the week. With today Wednesday (4) and weekday Monday (2), days
		// = 2 + 7 - 4 = 5. If weekday equals today, days is 0 and that day's midnight is returned.
		int days = today <= weekday ? weekday - today : weekday + 7 - today;
		// days is multiplied by the long hourMillis first, so the product is computed in long
		// arithmetic. A fixed GMT+8 zone has no daylight saving, so each added day is exactly 24
		// hours.
		return calendar.getTimeInMillis() + days * hourMillis * 24L;
	}

	/**
	 * Returns the shared screen, creating it on the first call, and marks it as not removed and
	 * visible. Unlike openForActivity, it keeps the previous default activity and dialog flags.
	 */
	public static GuildActivityScreen getInstance(Context context) {
		if (instance == null) {
			instance = new GuildActivityScreen(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Like getInstance, but it also records which activity to preselect and closes the signup and
	 * info dialogs. The preselection takes effect on the next draw that runs loadImages, that is,
	 * while viewState is 0.
	 */
	public static GuildActivityScreen openForActivity(Context context,
			int defaultActivityId) {
		if (instance == null) {
			instance = new GuildActivityScreen(context);
		}
		instance.defaultActivityId = defaultActivityId;
		instance.showSignupDialog = false;
		instance.showInfoDialog = false;
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Rebuilds signupMemberList from an array of rows. A row must be an array with at least two
	 * values, and its first two values become the row's texts. Skipped rows still use up a number,
	 * because each row is numbered by its array index plus one. A null array leaves the previous
	 * list in place. The list's width comes from topBgImage, so loadImages must have run first.
	 */
	void buildTeamMembers(JSONArray array) {
		if (array != null) {
			signupMemberList = new ItemList(getContext());
			int width = topBgImage.getWidth() - 20;
			signupMemberList.setSize(width, 300);
			signupMemberList.setOrientation(0);
			signupMemberList.setPosition(230, 110);
			for (int index = 0; index < array.length(); index++) {
				if (index < array.length() && array.optJSONArray(index) != null
						&& array.optJSONArray(index).length() >= 2) {
					MemberRowPanel memberRow = new MemberRowPanel(this, getContext(), index + 1,
							array.optJSONArray(index).optString(0),
							array.optJSONArray(index).optString(1));
					signupMemberList.addChild(memberRow);
				}
			}
			return;
		}
	}

	/**
	 * Decides whether the activity with this id may be entered now, and can show a dialog
	 * explaining why not. An id missing from the faction's activity list, or a null list, gives
	 * false. If checkCondition fails, the result is false only for a faction-level requirement
	 * (condition[0] == 1) above the current level, and true otherwise. If checkCondition passes,
	 * the result depends on the weekday list and the daily start and duration, compared with the
	 * server time.
	 */
	public static boolean checkActivityAvailable(int id, boolean showTips) {
		boolean available = false;
		if (GameData.getInstance().roles[GameData.roleIndex].faction.activityList != null) {
			ActivityInfo[] list = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;
			for (int index = 0; list != null && index < list.length; index++) {
				if (list[index] != null && list[index].id == id) {
					ActivityInfo activity = list[index];
					if (activity != null) {
						if (activity.checkCondition()) {
							// A weekday list without weekText skips every time check, and the
							// activity counts as available through the final true return.
							if (activity.weekdays != null) {
								if (activity.weekText != null) {
									int open = 0;
									for (int day = 0; activity.weekdays != null && day < activity.weekdays.length; day++) {
										// A weekly activity is open only on listed weekdays.
										// Within such a day, it is closed before the start
										// computed by addDayStartOffset and open from that start
										// for durationMinutes × 60,000 ms.
										if (CommonUtils.getWeekdayIndex(GameData.getServerTime()) == activity.weekdays[day]) {
											// Without a positive durationMs there is no daily
											// start time. A matching weekday alone then reaches
											// the assignment that sets open to 1.
											if (activity.durationMs > 0L) {
												if (GameData.getServerTime()
														< CommonUtils.addDayStartOffset(activity.durationMs, GameData.getServerTime())) {
													if (showTips) {
														// With tips on, activity 5 has its own rule based on
														// WorldBossUI.THREE_MINUTES_MS. If more than that
														// remains before the start, the countdown is
														// computed from durationMs minus that span and the
														// result is false. Inside the last stretch the
														// result is true. With tips off this branch is
														// skipped, and any time before the start returns
														// false.
														if (activity.id == 5) {
															if (CommonUtils.addDayStartOffset(activity.durationMs,
																	GameData.getServerTime())
																	- GameData.getServerTime() > WorldBossUI.THREE_MINUTES_MS) {
																DialogUtil.showMessage("帮派活动",
																		"距活动开始还有"
																		+ CommonUtils.formatClock(CommonUtils.addDayStartOffset(activity.durationMs
																		- WorldBossUI.THREE_MINUTES_MS, GameData.getServerTime())
																		- GameData.getServerTime()), null);
																return available;
															}
															return true;
														}
														DialogUtil.showMessage("帮派活动",
																"距活动开始还有"
																+ CommonUtils.formatClock(CommonUtils.addDayStartOffset(activity.durationMs,
																GameData.getServerTime())
																- GameData.getServerTime()), null);
													}
													return available;
												}
												// A non-positive durationMinutes means there is no
												// end. Once the start has passed, the activity stays
												// open for the rest of that day.
												if (activity.durationMinutes <= 0) {
													open = 1;
													break;
												}
												// The window length is durationMinutes × 60 × 1000 ms.
												// For example, a value of 30 keeps the activity open
												// for 1,800,000 ms (30 minutes) after the start.
												if (GameData.getServerTime()
														>= CommonUtils.addDayStartOffset(activity.durationMs, GameData.getServerTime())
														&& GameData.getServerTime()
														< CommonUtils.addDayStartOffset(activity.durationMs, GameData.getServerTime())
														+ activity.durationMinutes * 60 * 1000) {
													open = 1;
													break;
												}
												// Past the end of the window, the tip names the open
												// days through weekText and the check returns false
												// without trying the other listed days.
												if (GameData.getServerTime() > CommonUtils.addDayStartOffset(activity.durationMs,
														GameData.getServerTime()) + activity.durationMinutes * 60 * 1000) {
													if (showTips) {
														DialogUtil.showMessage("帮派活动",
																"今日活动已结束，每"
																+ activity.weekText, null);
													}
													return available;
												}
											}
											open = 1;
										}
									}
									// No listed weekday produced an opening today, so the activity
									// is closed for the day.
									if (open == 0) {
										if (showTips) {
											DialogUtil.showMessage("帮派活动",
													"活动未开放，每" + activity.weekText, null);
										}
										return available;
									}
									return true;
								}
							} else if (activity.durationMs > 0L) {
								// Without a weekday list the same start rules apply every day. A
								// time before the start returns false with a countdown tip.
								if (GameData.getServerTime()
										< CommonUtils.addDayStartOffset(activity.durationMs, GameData.getServerTime())) {
									if (showTips) {
										DialogUtil.showMessage("帮派活动",
												"距活动开始还有"
												+ CommonUtils.formatClock(CommonUtils.addDayStartOffset(activity.durationMs,
												GameData.getServerTime()) - GameData.getServerTime()), null);
									}
									return available;
								}
								// With a positive duration, this condition holds exactly when the
								// time is past start plus durationMinutes × 60,000 ms. The tip
								// then points to the next day's timeText. Every other case falls
								// through to true.
								if (activity.durationMinutes > 0 && (GameData.getServerTime()
										< CommonUtils.addDayStartOffset(activity.durationMs, GameData.getServerTime())
										|| GameData.getServerTime() >= CommonUtils.addDayStartOffset(activity.durationMs,
										GameData.getServerTime()) + activity.durationMinutes * 60 * 1000) && GameData.getServerTime()
										> CommonUtils.addDayStartOffset(activity.durationMs, GameData.getServerTime())
										+ activity.durationMinutes * 60 * 1000) {
									if (showTips) {
										DialogUtil.showMessage("帮派活动",
												"今日活动已结束，下次开放时间是次日"
												+ activity.timeText, null);
									}
									return available;
								}
							}
						} else if (activity.condition != null && activity.condition[0] == 1
								&& activity.condition[1] > GameData.getInstance().roles[GameData.roleIndex].faction.level) {
							// Only a faction-level requirement produces this refusal; other unmet
							// conditions end in the true return below.
							if (showTips) {
								DialogUtil.showMessage("帮派活动",
										"帮派等级尚不满足此活动开启条件",
										null);
							}
							return available;
						}
					}
					return true;
				}
			}
			return available;
		}
		return available;
	}

	/**
	 * Builds one enemy box per entry of array. Each box is a CharacterData made from
	 * Faction.spriteData and the entry's value at index 1, and all boxes get the same level. An
	 * entry that is not an array is logged and leaves a null slot, so callers can meet nulls. A
	 * null array returns null.
	 */
	private CharacterData[] parseEnemyBoxes(JSONArray array, int level) {
		CharacterData[] boxes = null;
		if (array != null) {
			boxes = new CharacterData[array.length()];
			for (int index = 0; boxes != null && index < array.length(); index++) {
				try {
					JSONArray box = array.getJSONArray(index);
					boxes[index] = new CharacterData(Faction.spriteData, box.optInt(1));
					boxes[index].level = level;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return boxes;
	}

	/**
	 * Parses the team list reply into PlotInfo objects and stores them as the faction's
	 * teamBattles. Each entry is positional: index 0 is the leader id, index 1 (when positive) is
	 * the partner id, and index 2 is an item id. The leader's and partner's rank, name and level
	 * are copied from the member list, and the item is looked up in Faction.teamIds. A null or
	 * empty string changes nothing and an empty array stores null. An exception leaves the old
	 * value, because teamBattles is assigned after the loop.
	 */
	void parseTeamData(String data) {
		PlotInfo[] teams = null;
		if (data != null) {
			boolean empty = data.equals("");
			try {
				if (!empty) {
					JSONArray array = new JSONArray(data);
					if (array != null && array.length() != 0) {
						if (GameData.getInstance().roles[GameData.roleIndex].faction != null
								&& GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
							FarmStatus[] members = GameData.getInstance().roles[GameData.roleIndex].faction.members;
							teams = new PlotInfo[array.length()];
							for (int i = 0; i < array.length(); i++) {
								// 结构：[队长id, 搭档id, 板绳id]
								JSONArray entry = array.optJSONArray(i);
								teams[i] = new PlotInfo(Objects.requireNonNull(GameData.getInstance().roles[GameData.roleIndex].faction));
								if (entry != null && entry.length() != 0 && teams[i] != null) {
									// tag and yieldMax take the selected activity's title and id.
									// A null selectedActivity therefore throws here, and the whole
									// parse is abandoned.
									teams[i].tag = selectedActivity.title;
									teams[i].yieldMax = selectedActivity.id;
									for (int c = 0; c < entry.length(); c++) {
										if (c == 0) {
											teams[i].cropId = entry.optInt(c);
											// findTeamIndex maps the id to its slot in members,
											// and it returns 0 for an id it cannot find.
											if (members != null && members[findTeamIndex(teams[i].cropId)] != null) {
												teams[i].type = members[findTeamIndex(teams[i].cropId)].rank;
												teams[i].cropName = members[findTeamIndex(teams[i].cropId)].name;
												teams[i].state = members[findTeamIndex(teams[i].cropId)].level;
											}
										} else if (c == 1) {
											if (entry.optInt(c) > 0) {
												teams[i].plotIndex = entry.optInt(c);
												if (teams[i].plotIndex != 0 && members != null && members[findTeamIndex(teams[i].plotIndex)] != null) {
													teams[i].slotIndex = members[findTeamIndex(teams[i].plotIndex)].rank;
													teams[i].iconName = members[findTeamIndex(teams[i].plotIndex)].name;
													teams[i].growStage = members[findTeamIndex(teams[i].plotIndex)].level;
												}
											}
										} else if (c == 2) {
											teams[i].growth = entry.optInt(c);
											// The item is matched by position: the index found in
											// Faction.teamIds also indexes teamNames and
											// teamLevels, so those arrays must stay aligned. A
											// null name is stored as an empty string.
											for (int t = 0; Faction.teamIds != null
													&& t < Faction.teamIds.length; t++) {
												if (Faction.teamIds[t] == teams[i].growth) {
													if (Faction.teamNames != null
															&& Faction.teamLevels != null) {
														if (Faction.teamNames[t] != null) {
															teams[i].unitName = Faction.teamNames[t];
														} else {
															teams[i].unitName = "";
														}
														teams[i].yieldMin = Faction.teamLevels[t];
													}
													break;
												}
											}
										}
									}
								}
							}
						}
						GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = teams;
					} else {
						GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = teams;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the battle view and moves it through its steps. Step 1 shows the first loading frame,
	 * builds the close, back and hidden skip buttons, loads the frame textures and, once
	 * pendingBattleData is present, parses it and moves to step 2. Step 2 animates the loading
	 * sequence. At its last frame, step 2 starts music, starts the battle with the server's random
	 * values and moves to step 3. Steps 3 to 5 tick and draw the battle, and steps 4 and 5 add an
	 * end frame.
	 */
	private void drawBattleState(GL10 gl) {
		if (loadStep == 1) {
			try {
				// 加载动画
				if (CityScene.getInstance().loadingAnim != null) {
					CityScene.getInstance().loadingAnim.setFrame(0);
					short[] quads = CityScene.getInstance().loadingAnim.getCurrentQuads();
					if (quads != null) {
						short quadWidth = quads[2];
						short quadHeight = quads[3];
						// Stretches the loading frame over the whole view. For example, a frame
						// 480 wide on a view 960 wide is drawn with scaleX 2.0.
						float scaleX = (float) GlDrawer.getViewWidth() / quadWidth;
						float scaleY = (float) GlDrawer.getViewHeight() / quadHeight;
						CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
					} else {
						CityScene.getInstance().loadingAnim.draw(gl);
					}
					CityScene.getInstance().drawLoadingText(gl, "加载中", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				battleCloseButton = null;
				battleBackButton = null;
				skipButton = null;
				if (battleCloseButton == null) {
					battleCloseButton = CommonUtils.createLabelAt(getContext(), battleCloseButton, "", closeImage, closePressedImage);
					battleCloseButton.setClickListener(new LeaveChatRoomHandler(this));
				}
				if (battleBackButton == null) {
					battleBackButton = CommonUtils.createLabelAt(getContext(), battleBackButton, "返回", btnNormal, btnPressed);
					battleBackButton.setClickListener(new LeaveTeamHandler2(this));
				}
				// 初始化跳过按钮，先不显示
				if (skipButton == null) {
					skipButton = CommonUtils.createLabelAt(getContext(), skipButton, "跳过", btnNormal, btnPressed);
					skipButton.setVisible(false);
					skipButton.setPosition(getX() + getWidth2() - btnNormal.getWidth(), getY() + getHeight2() - btnNormal.getHeight());
					skipButton.setClickListener(new CloseTeamPanelHandler(this));
				}
				battleFrameA = ResourcePool.getTexture("/ui/menu_bg68.png", -getPanelWidth());
				battleFrameB = ResourcePool.getTexture("/ui/menu_bg67.png", -getPanelWidth());
				battleBgImage = ResourcePool.getTexture("/ui/competebg.jpg", getPanelWidth());
				// Until battle data arrives, this step repeats every frame, rebuilding the buttons
				// and reloading the textures each time.
				if (pendingBattleData != null) {
					battle = null;
					parseBattleResult(pendingBattleData);
					loadStep = 2;
					pendingBattleData = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (loadStep == 2) {
			// 战斗前动画
			DebugLog.logVerbose("帮派活动", "战斗动画");
			if (CityScene.getInstance().loadingAnim != null) {
				short[] quads = CityScene.getInstance().loadingAnim.getCurrentQuads();
				if (quads != null) {
					short quadWidth = quads[2];
					short quadHeight = quads[3];
					float scaleX = (float) GlDrawer.getViewWidth() / quadWidth;
					float scaleY = (float) GlDrawer.getViewHeight() / quadHeight;
					CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
				} else {
					CityScene.getInstance().loadingAnim.draw(gl);
				}
				CityScene.getInstance().loadingAnim.advance(true);
				// The last frame of the loading animation ends the intro, and only then does the
				// fight start.
				if (CityScene.getInstance().loadingAnim.getFrame() >= CityScene.getInstance().loadingAnim.getCurrentFrameCount() - 1) {
					// 动画加载完毕 播放战斗音乐
					App.getInstance().playMusic(GameData.inBattleSounds[CommonUtils.randomInt(0,
							GameData.inBattleSounds.length - 1)], 100, true);
					// The battle is started only when parsing produced every part. The step still
					// advances either way, and the drawing branch below requires battle to be
					// non-null.
					if (enemyBoxes != null && selfBoxes != null && selfPositions != null && enemyPositions != null
							&& battle != null && battle != null && randomValues != null) {
						battle.startBattle(randomValues);
					}
					// Timestamp for the one-second delay before the skip button appears.
					battleStartTime = System.currentTimeMillis();
					loadStep = 3;
					// Rewinds the shared loading animation so the next load starts from frame 0.
					CityScene.getInstance().loadingAnim.setFrame(0);
				}
				CityScene.getInstance().drawLoadingText(gl, "加载中", true);
			}
		} else if ((loadStep == 3 || loadStep == 5 || loadStep == 4) && battle != null) {
			// Units tick on even values of CityScene.frameCounter, so they move at half the
			// drawing rate.
			if (CityScene.frameCounter % 2 == 0 && battle != null) {
				battle.tickUnits();
			}
			battleBgImage.draw(gl, 0, 0, 20);
			textPaint.setColor(-1);
			textPaint.setTextSize(13.0F);
			textPaint.setColor(-1447870);
			battle.drawBattle(gl);
			// Centres the end frame in the view. For example, a frame 600 wide on a view 800 wide
			// gives leftMargin 100.
			int leftMargin = (GlDrawer.getViewWidth() - battleFrameA.getWidth()) / 2;
			int topMargin = (GlDrawer.getViewHeight() - battleFrameA.getHeight()) / 2;
			// 战斗超过1秒才显示跳过按钮
			if (System.currentTimeMillis() - battleStartTime >= 1000L && skipButton != null) {
				skipButton.setVisible(true);
				skipButton.draw(gl);
			}
			if (loadStep == 5) {
				battleFrameA.draw(gl, leftMargin, topMargin, 20);
			} else if (loadStep == 4) {
				battleFrameB.draw(gl, leftMargin, topMargin, 20);
				textPaint.setColor(-1);
				// Only the team leader sees the reward row. This matches parseBattleResult, which
				// credits these rewards only to the leader.
				if (currentTeam != null && currentTeam.cropId == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
					for (int t = 0; currentTeam != null && t < Faction.teamIds.length; t++) {
						if (currentTeam.growth == Faction.teamIds[t]) {
							int[][] rewards = Faction.teamRanges[t];
							// Each reward row is [type, amount]. Type 1 is drawn a quarter of the
							// way across the frame with iconBpbg12, type 2 halfway with iconSw,
							// and type 3 three quarters of the way with iconYl, all at topMargin +
							// 194.
							for (int r = 0; rewards != null && r < rewards.length; r++) {
								if (rewards[r][0] == 1) {
									iconBpbg12.draw(gl, battleFrameB.getWidth() / 4 + leftMargin - 3, topMargin + 194, 10);
									fontRenderer.drawText5(gl, "+ " + rewards[r][1], battleFrameB.getWidth() / 4 + leftMargin + 3, topMargin + 194, 6, textPaint);
								} else if (rewards[r][0] == 2) {
									iconSw.draw(gl, battleFrameB.getWidth() / 2 + leftMargin - 3, topMargin + 194, 10);
									fontRenderer.drawText5(gl, "+ " + rewards[r][1], battleFrameB.getWidth() / 2 + leftMargin + 3, topMargin + 194, 6, textPaint);
								} else if (rewards[r][0] == 3) {
									iconYl.draw(gl, battleFrameB.getWidth() * 3 / 4 + leftMargin - 3, topMargin + 194, 10);
									fontRenderer.drawText5(gl, "+ " + rewards[r][1], battleFrameB.getWidth() * 3 / 4 + leftMargin + 3, topMargin + 194, 6, textPaint);
								}
							}
						}
					}
				}
			}
			if (loadStep == 5 || loadStep == 4) {
				// In both steps 4 and 5, the button positions are computed from battleFrameA's
				// size.
				battleCloseButton.setPosition(battleFrameA.getWidth() + leftMargin - closeImage.getWidth(), topMargin);
				battleCloseButton.draw(gl);
				battleBackButton.setPosition(battleFrameA.getWidth() / 2 + leftMargin - btnNormal.getWidth() / 2,
						battleFrameA.getHeight() + topMargin - btnNormal.getHeight() - 13);
				battleBackButton.draw(gl);
				textPaint.setColor(-1);
			}
		}
	}

	/**
	 * Builds the player's side as exactly two boxes. They are filled only when array has at least
	 * two entries; a shorter array returns two null slots. If the team has no player partner
	 * (plotIndex <= 0) and an entry's name at index 2 equals the partner name, that entry becomes
	 * a sprite character like the enemies. Every other entry is parsed directly and gets a partner
	 * description, non-NPC status, zero maxHp and the given level. currentTeam must be non-null,
	 * because the log line reads it first.
	 */
	private CharacterData[] parseSelfBox(JSONArray array, int level) {
		CharacterData[] boxes = null;
		int index = 0;
		DebugLog.logVerbose("帮派活动", "cur_team = " + currentTeam + "name1 = " + currentTeam.iconName);
		if (array != null) {
			boxes = new CharacterData[2];
			for (; boxes != null && index < boxes.length && boxes.length <= array.length(); index++) {
				try {
					JSONArray box = array.optJSONArray(index);
					if (box != null) {
						if (currentTeam.plotIndex <= 0 && currentTeam.iconName != null
								&& currentTeam.iconName.equals(box.optString(2))) {
							boxes[index] = new CharacterData(Faction.spriteData, box.optInt(1));
						} else {
							boxes[index] = new CharacterData();
							// 直接解析
							boxes[index].fromJsonArray(box);
							boxes[index].skillName = Partner2.getDescById(boxes[index].number);
							boxes[index].isNpc = false;
							boxes[index].maxHp = 0;
							boxes[index].level = level;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return boxes;
	}

	/**
	 * Draws the daily welfare dialog centred in the view, loading its two textures and the claim
	 * button on first use. The coin amount shown is 90000 + faction level × 10000, so a level 3
	 * faction shows 120000. drawRewardAnimation grants the same amount.
	 */
	private void drawRewardDialog(GL10 gl) {
		if (rewardBgImage2 == null) {
			rewardBgImage1 = ResourcePool.getTexture("/ui/menu_zxjlbg01.png", getPanelWidth());
			rewardBgImage2 = ResourcePool.getTexture("/ui/menu_tt_29.png", getPanelWidth());
		}
		// 领取按钮
		if (claimButton == null) {
			claimButton = new Button2(getContext());
			claimButton.setText("领取");
			claimButton.setFocusBackground(btnPressed);
			claimButton.setNormalBackground(btnNormal);
			claimButton.setClickListener(new RefreshPanelHandler(this));
		}
		if (rewardBgImage1 != null) {
			int left = (GlDrawer.getViewWidth() - rewardBgImage1.getWidth()) / 2;
			int top = (GlDrawer.getViewHeight() - rewardBgImage1.getHeight()) / 2;
			rewardBgImage1.draw(gl, left, top, 20);
			rewardBgImage2.draw(gl, left + rewardBgImage1.getWidth() / 2, top + 6, 17);
			textPaint.setTextSize(15.0F);
			textPaint.setColor(-65536);
			GlDrawer.getInstance(gl)
					.drawText4(gl, "每日领取一次帮派福利", GlDrawer.getViewWidth() >> 1,
					160, -65536, 0, 2, 17, textPaint);
			textPaint.setColor(-1);
			int coins = 90000 + GameData.getInstance().roles[GameData.roleIndex].faction.level * 10000;
			GlDrawer.getInstance(gl).drawText5(gl, "" + coins, GlDrawer.getViewWidth() >> 1, 278, 17, textPaint);
			textPaint.setTextSize(14.0F);
			if (claimButton != null) {
				claimButton.setPosition(GlDrawer.getViewWidth() / 2 - claimButton.getWidth2() / 2, 310);
				claimButton.draw(gl);
			}
		}
	}

	/**
	 * Returns the shared screen without creating it or changing its visibility. It is null before
	 * the first getInstance or openForActivity call.
	 */
	public static GuildActivityScreen getSharedInstance() {
		return instance;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK numbering (1 for Sunday to 7 for Saturday) to a weekday name. Any
	 * other value gives an empty string.
	 */
	String weekdayName(int weekday) {
		String name = "";
		switch (weekday) {
		case 1:
			name = "星期日";
			break;
		case 2:
			name = "星期一";
			break;
		case 3:
			name = "星期二";
			break;
		case 4:
			name = "星期三";
			break;
		case 5:
			name = "星期四";
			break;
		case 6:
			name = "星期五";
			break;
		case 7:
			name = "星期六";
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Plays the claim effect centred on screen. It loads the effect on first use and advances one
	 * frame on every third value of CityScene.frameCounter. At the last frame it stops. If
	 * showReward is still set, it then credits the coins locally with the same 90000 + level ×
	 * 10000 formula as the dialog, marks today's welfare as taken, records live progress and
	 * closes the dialog. startRewardAnimation rewinds it for another run.
	 */
	private void drawRewardAnimation(GL10 gl) {
		// 播放领取奖励动画
		if (playRewardAnimation) {
			if (rewardAnimation == null) {
				rewardAnimation = new SpriteAnimation();
				rewardAnimation.loadData("/sys/menuef01.av", "pics", 10);
			}
			if (rewardAnimation != null) {
				rewardAnimation.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
				rewardAnimation.draw(gl);
				if (CityScene.frameCounter % 3 == 0) {
					rewardAnimation.advance(false);
				}
				if (rewardAnimation.getFrame() >= rewardAnimation.getCurrentFrameCount() - 1) {
					playRewardAnimation = false;
					// 动画结束后才发放奖励并弹出提示
					if (showReward) {
						int coins = 90000 + GameData.getInstance().roles[GameData.roleIndex].faction.level * 10000;
						GameData.getInstance().addMoney(1918, 1, coins);
						DialogUtil.showSized("", "获得" + coins + "铜钱", null, 12);
						App.getInstance().playSound(GameData.rewardSound, 100, 1);
						GameData.getInstance().roles[GameData.roleIndex].factionWelfare = true;
						LiveAndChallengeData.addLiveProgress(25, 1, 1, true);
						showReward = false;
					}
				}
			}
		}
	}

	/**
	 * Returns the constant 1053, which this screen passes as the second argument when loading
	 * textures and animations. recycle hands 1053, -1053 and -1073 to releaseTextures, so textures
	 * loaded with those values are freed together.
	 */
	public static int getPanelWidth() {
		return 1053;
	}

	/**
	 * Message 2301: the id as a short, the session key in DataOutputStream's modified UTF-8 (empty
	 * when absent), then bossId as a single byte, so only its low 8 bits are sent.
	 */
	void sendCreateTeam(int bossId) {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2301);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeByte(bossId);
			String message = "创建队伍： BOSS编号 = " + bossId;
			DebugLog.logVerbose("帮派活动", message);
			NetManager.send(2301, stream.toByteArray(), new FactionResponseHandler(this), message, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 2302 carries the leader id as a four-byte big-endian int after the session key. The
	 * same id is also stored in the response handler's targetId.
	 */
	void sendJoinTeam(int leaderId) {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2302);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			FactionResponseHandler handler = new FactionResponseHandler(this);
			handler.targetId = leaderId;
			out.writeInt(leaderId);
			String message = "加入队伍： 队长ID = " + leaderId;
			DebugLog.logVerbose("帮派活动", message);
			NetManager.send(2302, stream.toByteArray(), handler, message, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * type 1 selects message 2304 and any other value selects 2303. The body carries nothing
	 * beyond the id and the session key.
	 */
	void sendTeamBattle(int type) {
		// 发送组队战斗消息
		try {
			requesting = true;
			int msg_Tag = type == 1 ? 2304 : 2303;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(msg_Tag);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			String message = "组队战斗---->" + "战斗类型:" + type;
			DebugLog.logVerbose("帮派活动", message);
			NetManager.send(msg_Tag, stream.toByteArray(), new FactionResponseHandler(this), message, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the shared screen's resources and resets its state through recycle, so the next
	 * draw rebuilds it. Does nothing before the screen has been created.
	 */
	public static void refreshScreen() {
		if (instance != null) {
			instance.recycle();
		}
	}

	/**
	 * Message 1914. mode is not written into the message; it is stored on the response handler
	 * instead.
	 */
	void sendFactionRanking2(int mode) {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(1914);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			DebugLog.logCall(logTag, "sendFactionRanking()", "发送获取帮派排名");
			FactionResponseHandler handler = new FactionResponseHandler(this);
			handler.mode = mode;
			NetManager.send(1914, stream.toByteArray(), handler, "发送获取本帮派排名", true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fetches the activity list, creating it through initActivities when absent, picks the
	 * selected activity and loads every texture the list view needs. With defaultActivityId above
	 * 0, the matching entry is selected; if none matches, selectedActivity keeps its previous
	 * value. Otherwise entry 0 is selected. Each activity gets a normal icon and a copy loaded
	 * with the extra true flag, which is used for locked or inactive tiles. Finally the shared
	 * instance is sized to the background and centred in the view.
	 */
	private void loadImages() {
		if (GameData.getInstance().roles[GameData.roleIndex].faction.activityList == null) {
			GameData.getInstance().roles[GameData.roleIndex].faction.initActivities();
		}
		activities = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;
		DebugLog.logVerbose("帮派活动", "activities = " + activities);
		if (activities != null) {
			// 设置默认选中的活动
			DebugLog.logVerbose("帮派活动", "defaultActiveNum = " + defaultActivityId);
			if (defaultActivityId > 0) {
				for (int i = 0; i < activities.length; i++) {
					if (activities[i].id == defaultActivityId) {
						selectedActivity = activities[i];
						break;
					}
				}
			} else {
				DebugLog.logVerbose("帮派活动", "-1:activities[0] = " + activities[0]);
				selectedActivity = activities[0];
			}
		}
		// 刷新帮派成员列表
		Faction.refreshMembers();
		if (activities != null) {
			activityImages = new Texture2D[activities.length];
			activityLockedImages = new Texture2D[activities.length];
			activityItems = new HelpButton[activities.length];
		}
		for (int i = 0; activities != null && i < activities.length; i++) {
			if (activities[i] != null) {
				activityImages[i] = ResourcePool.getTexture(activities[i].icon, getPanelWidth());
				activityLockedImages[i] = ResourcePool.getTexture(activities[i].icon, getPanelWidth(), true);
			}
		}
		headFrameImage = ResourcePool.getTexture("/ui/bpzdzbg01.png", -getPanelWidth());
		bgImage = ResourcePool.getTexture("/ui/bpbg01.jpg", getPanelWidth());
		sideBgImage = ResourcePool.getTexture("/ui/menu_bg34.png", getPanelWidth());
		backPressedImage = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getPanelWidth());
		backNormalImage = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getPanelWidth());
		btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getPanelWidth());
		btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getPanelWidth());
		btnTiledPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getPanelWidth(), true);
		btnTiledNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getPanelWidth(), true);
		closePressedImage = ResourcePool.getTexture("/btn/menu_closepress.png", getPanelWidth());
		closeImage = ResourcePool.getTexture("/btn/menu_close.png", getPanelWidth());
		stageFrameImage = ResourcePool.getTexture("/ui/menu_stgfr.png", getPanelWidth());
		helpImage1 = ResourcePool.getTexture("/ui/menu_help01.png", getPanelWidth());
		helpImage2 = ResourcePool.getTexture("/ui/menu_help02.png", getPanelWidth());
		listBgImage = ResourcePool.getTexture("/ui/menu_bg33.png", getPanelWidth());
		panelBgImage = listBgImage;
		stageLockedImage = ResourcePool.getTexture("/ui/menu_stg_locked.png", getPanelWidth());
		infoFrameImage = ResourcePool.getTexture("/ui/bpbg10.png", getPanelWidth());
		bpzdzBgImage = ResourcePool.getTexture("/ui/bpzdzbg02.png", getPanelWidth());
		bottomBgImage = ResourcePool.getTexture("/ui/bpzdzbg03.png", getPanelWidth());
		iconSw = ResourcePool.getTexture("/ui/menu_icon_sw.png", getPanelWidth());
		iconYl = ResourcePool.getTexture("/ui/menu_icon_yl.png", getPanelWidth());
		iconBpbg12 = ResourcePool.getTexture("/ui/bpbg12.png", getPanelWidth());
		yuanbaoIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getPanelWidth());
		dataBgIcon = ResourcePool.getTexture("/ui/menu_databg.png", getPanelWidth());
		stageLockedCopy = ResourcePool.getTexture("/ui/menu_stg_locked.png", getPanelWidth());
		rewardBgImage = ResourcePool.getTexture("/ui/menu_bg09new.png", 10);
		infoDialogBg = ResourcePool.getTexture("/ui/menu_bg33.png", getPanelWidth());
		topBgImage = ResourcePool.getTexture("/ui/bpzbg05.png", getPanelWidth());
		// textPaint is set up twice to render the link text in two colours, then returned to
		// colour -1 at 14 px without underline.
		textPaint = Tools.createDefaultPaint();
		textPaint.setUnderlineText(true);
		textPaint.setTextSize(18.0F);
		textPaint.setColor(-15162903);
		viewSignupLabel = GlDrawer.createText("查看报名帮派", textPaint, -getPanelWidth());
		textPaint.setColor(-3795681);
		viewSignupLabelRed = GlDrawer.createText("查看报名帮派", textPaint, -getPanelWidth());
		textPaint.setColor(-1);
		textPaint.setTextSize(14.0F);
		textPaint.setUnderlineText(false);
		// 设置相对位置
		if (bgImage != null) {
			// Sizes the static instance, so this must run on the shared screen object.
			instance.setSize(bgImage.getWidth(), bgImage.getHeight());
			instance.setPosition((GlDrawer.getViewWidth() - getWidth2()) / 2,
					(GlDrawer.getViewHeight() - getHeight2()) / 2);
		}
	}

	/**
	 * Creates the activity tiles and every list-view button from the textures that loadImages
	 * loaded, so it must run after loadImages. Tiles whose condition fails get the locked stage
	 * image. The signup button's text, visibility and look are chosen from where the server time
	 * falls in the signup window. Tiles are recreated on every rebuild, which is why bindListeners
	 * must run after this.
	 */
	private void initButtons() {
		boolean visible = false;
		if (activityImages != null && activityLockedImages != null && activities != null && activityItems != null) {
			for (int i = 0; i < activities.length; i++) {
				if (activities[i] != null) {
					activityItems[i] = new HelpButton(getContext());
					if (activities[i].checkCondition()) {
						activityItems[i].setNormalBackground(activityImages[i]);
					} else {
						activityItems[i].setNormalBackground(stageLockedCopy);
					}
				}
			}
		}
		backButton = CommonUtils.createLabelAt(getContext(), backButton, "", backNormalImage, backPressedImage);
		enterButton = CommonUtils.createLabelAt(getContext(), enterButton, "进入", btnNormal, btnPressed);
		signupButton = CommonUtils.createLabelAt(getContext(), signupButton, "报名", btnNormal, btnPressed);
		signupButton.setVisible(false);
		viewButton = CommonUtils.createLabelAt(getContext(), viewButton, "", viewSignupLabel, viewSignupLabelRed);
		signupCloseButton = CommonUtils.createLabelAt(getContext(), signupCloseButton, "", closeImage, closePressedImage);
		signupCloseButton.setVisible(false);
		infoCloseButton = CommonUtils.createLabelAt(getContext(), infoCloseButton, "", closeImage, closePressedImage);
		infoCloseButton.setVisible(false);
		// 根据报名时间设置报名按钮状态
		if (GameData.getServerTime() < signUpStartTime) {
			signupButton.setText("报名");
			if (GameData.getInstance().hasGuildLeader() && GameData.getInstance().roles[GameData.roleIndex].faction.level >= 2
					&& GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
				signupButton.setVisible(true);
				if (GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
					signupButton.setNormalBackground(btnTiledNormal);
					signupButton.setFocusBackground(btnTiledPressed);
				}
			}
		} else if (signUpStartTime <= GameData.getServerTime() && GameData.getServerTime() < signUpEndTime) {
			// During signup the button is visible only when signupStatus is 1. A role whose
			// joinStatus is 1 sees the view text instead of the participate text.
			signupButton.setText("参与");
			if (GameData.getInstance().hasGuildLeader() && GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
				visible = true;
			}
			signupButton.setVisible(visible);
			if (visible) {
				// 已报名则显示查看
				if (GameData.getInstance().roles[GameData.roleIndex].joinStatus == 1) {
					signupButton.setText("查看");
				} else {
					signupButton.setNormalBackground(btnNormal);
					signupButton.setFocusBackground(btnPressed);
				}
			}
		} else if (signUpEndTime <= GameData.getServerTime() && GameData.getServerTime() < participateEndTime
				&& (GameData.getInstance().hasGuildLeader()
				&& GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1 ? true : visible)) {
			// After signup closes and until participateEndTime, only the text and look change
			// here, and visibility stays as set above. draw recomputes all three every frame for
			// activity 6.
			if (GameData.getInstance().roles[GameData.roleIndex].joinStatus == 1) {
				signupButton.setText("查看");
			} else {
				signupButton.setNormalBackground(btnNormal);
				signupButton.setFocusBackground(btnPressed);
			}
		}
		// The selection frame drawn over the selected tile. It is made untouchable and serves only
		// as decoration.
		activeMarker = new HelpButton(getContext());
		activeMarker.setNormalBackground(stageFrameImage);
		activeMarker.setTouchable(false);
		closeButton = CommonUtils.createLabelAt(getContext(), closeButton, "", closeImage, closePressedImage);
		navLeftButton = CommonUtils.createImage(getContext(), navLeftButton, helpImage2);
		navRightButton = CommonUtils.createImage(getContext(), navRightButton, helpImage2);
		navLeftButton.setClickListener(this);
		navRightButton.setClickListener(this);
	}

	/**
	 * Attaches a handler object to each button built by initButtons. Every handler receives this
	 * screen, and each tile's handler also receives its index in activities. Null buttons are
	 * skipped.
	 */
	private void bindListeners() {
		if (backButton != null) {
			backButton.setClickListener(new ClosePanelHandler(this));
		}
		if (activityItems != null) {
			// 绑定每个活动按钮的点击事件
			for (int id = 0; id < activityItems.length; id++) {
				if (activityItems[id] != null) {
					activityItems[id].setClickListener(new SelectActivityHandler(this, id));
				}
			}
		}
		if (signupButton != null) {
			signupButton.setClickListener(new GuildWarSignupHandler(this));
		}
		if (viewButton != null) {
			viewButton.setClickListener(new RefreshGuildWarHandler(this));
		}
		if (signupCloseButton != null) {
			signupCloseButton.setClickListener(new HideFirstFlagHandler(this));
		}
		if (infoCloseButton != null) {
			infoCloseButton.setClickListener(new HideSecondFlagHandler(this));
		}
		if (enterButton != null) {
			enterButton.setClickListener(new GuildActivityHandler(this));
		}
		if (closeButton != null) {
			closeButton.setClickListener(new ResetStateHandler(this));
		}
	}

	/**
	 * 建立成员列表以及成员信息
	 */
	final void buildMemberList() {
		infoMemberList = new ItemList(getContext());
		int width = infoDialogBg.getWidth() - 40;
		infoMemberList.setSize(width, 200);
		infoMemberList.setOrientation(0);
		infoMemberList.setPosition(180, 176);
		// 如果有帮派
		if (GameData.getInstance().hasGuildLeader()) {
			// 先排序
			Tools.shellSort(GameData.getInstance().roles[GameData.roleIndex].faction.members, 1);
			for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
				FarmStatus member = GameData.getInstance().roles[GameData.roleIndex].faction.members[i];
				if (member != null) {
					String status = member.online ? "在线" : CommonUtils.formatTimeAgo(GameData.getServerTime() - member.time);
					// 自己的数据取本地计算值
					int rounds = GameData.getInstance().roles[GameData.roleIndex].roleId == member.id
							? GameData.getInstance().getBattlePower(GameData.getInstance().roles) : member.state;
					MemberRowView row = new MemberRowView(this, getContext(), member.name, member.level, rounds, status, member.score);
					infoMemberList.addChild(row);
				}
			}
			return;
		}
	}

	/**
	 * Builds a role-head path by finding cropId in Faction.teamIds and appending the teamTexts
	 * entry at the same index. For example, a match at index 2 gives "/rolehead/" + teamTexts[2].
	 * With no match, or with either array null, it returns the bare "/rolehead/" prefix.
	 */
	private String getHeadPath(int cropId) {
		int index = 0;
		String path;
		while (true) {
			if (Faction.teamIds == null || Faction.teamTexts == null
					|| index >= Faction.teamIds.length) {
				path = "/rolehead/";
				break;
			}
			if (cropId == Faction.teamIds[index]) {
				path = "/rolehead/" + Faction.teamTexts[index];
				break;
			}
			index++;
		}
		DebugLog.logVerbose("帮派活动", path);
		return path;
	}

	/**
	 * 获取组队战队伍列表
	 */
	final void sendTeamList() {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2307);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetManager.send(2307, stream.toByteArray(), new FactionResponseHandler(this),
					"获取组队战队伍列表", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解散队伍
	 */
	final void sendDisbandTeam() {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2306);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			DebugLog.logVerbose("帮派活动", "解散队伍");
			NetManager.send(2306, stream.toByteArray(), new FactionResponseHandler(this), "解散队伍", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 召集帮众
	 */
	final void sendGatherMembers() {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2308);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			DebugLog.logVerbose("帮派活动", "召集帮众");
			NetManager.send(2308, stream.toByteArray(), new FactionResponseHandler(this), "召集帮众", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arms the claim effect. draw calls drawRewardAnimation only while showReward is true, so both
	 * flags are needed for it to play. Rewinding to frame 0 matters when the animation object is
	 * left over from an earlier claim.
	 */
	final void startRewardAnimation() {
		playRewardAnimation = true;
		if (rewardAnimation != null) {
			rewardAnimation.setFrame(0);
		}
		DebugLog.logCall(logTag, "startPaint_Ani_successful",
				"开始画领奖励成功后的动画");
	}

	/**
	 * Message 1918 goes through the longer send overload, with extra false and 0L arguments. The
	 * coins themselves are added locally in drawRewardAnimation, under the same 1918 tag.
	 */
	final void sendGetFactionWeal() {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(1918);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			DebugLog.logCall(logTag, "sendGetFactionWeal", "发送领取帮派福利");
			NetManager.send(1918, stream.toByteArray(), new FactionResponseHandler(this),
					"发送领取帮派福利", true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 申请加入帮派战
	 */
	final void sendApplyJoin() {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2452);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetManager.send(2452, stream.toByteArray(), new FactionResponseHandler(this),
					"发送加入帮派战的申请", false, true);
		} catch (IOException e1) {
			requesting = false;
			e1.printStackTrace();
		}
	}

	/**
	 * 查看报名
	 */
	final void sendViewSignup() {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2458);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetManager.send(2458, stream.toByteArray(), new FactionResponseHandler(this),
					"发送查看报名的帮派", false, true);
		} catch (IOException e1) {
			requesting = false;
			e1.printStackTrace();
		}
	}

	/**
	 * 回收图片资源
	 */
	final void releaseImages() {
		App.getInstance().getGameView().releaseTextures(-getPanelWidth() - 20);
		itemAnim = null;
		avatarImage1 = null;
		avatarImage2 = null;
		summonButton = null;
		collectButton = null;
		startButton = null;
		quitTeamButton = null;
	}

	/**
	 * Searches the faction's members linearly by id and returns the slot index. It returns 0 when
	 * the faction is absent, members is null or no member has that id, so 0 can mean either slot 0
	 * or no match.
	 */
	public int findTeamIndex(int memberId) {
		if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
			FarmStatus[] members = GameData.getInstance().roles[GameData.roleIndex].faction.members;
			for (int i = 0; members != null && i < members.length; i++) {
				if (members[i] != null && members[i].id == memberId) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Turns a battle reply into a ready BattleManager2. It clears the previous battle arrays,
	 * reads result, and credits leader rewards on a win. It then reads the random values and the
	 * boxes and positions under initdata, builds the battle and saves its record. The
	 * comma-separated random values and the battledata string are appended to 2.txt in the
	 * battle's log directory. A missing required key throws inside the try, so the error is
	 * printed and battle is not replaced.
	 */
	public void parseBattleResult(String data) {
		DebugLog.logVerbose("战斗变黑", "netStrData  = " + data);
		if (data != null) {
			boolean empty = data.equals("");
			try {
				if (!empty) {
					JSONObject root = new JSONObject(data);
					if (enemyBoxes != null || randomValues != null) {
						randomValues = null;
						enemyBoxes = null;
						selfBoxes = null;
						enemyPositions = null;
						selfPositions = null;
					}
					battleResult = root.optInt("result");
					// 自己是队长且胜利时加上板绳对应的奖励
					if (battleResult == 1 && currentTeam != null
							&& currentTeam.cropId == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
						for (int i = 0; i < Faction.teamIds.length; i++) {
							if (currentTeam.growth == Faction.teamIds[i]) {
								for (int r = 0; r < Faction.teamRanges[i].length; r++) {
									if (Faction.teamRanges[i][r][0] == 1) {
										GameData.getInstance().roles[GameData.roleIndex].contribution += Faction.teamRanges[i][r][1];
										GameData.getInstance().roles[GameData.roleIndex].factionCon += Faction.teamRanges[i][r][1];
										GameData.getInstance().roles[GameData.roleIndex].faction.exp += Faction.teamRanges[i][r][1];
										if (GameData.getInstance().hasGuildLeader()) {
											int selfId = GameData.getInstance().roles[GameData.roleIndex].roleId;
											for (int m = 0; m
													< GameData.getInstance().roles[GameData.roleIndex].faction.members.length; m++) {
												if (selfId == GameData.getInstance().roles[GameData.roleIndex].faction.members[m].id) {
													GameData.getInstance().roles[GameData.roleIndex].faction.members[m].points += Faction.teamRanges[i][r][1];
													break;
												}
											}
										}
										// Runs once for each type 1 row, with the faction level,
										// after the counters have changed.
										Faction.contribute(GameData.getInstance().roles[GameData.roleIndex].faction.level);
									}
									if (Faction.teamRanges[i][r][0] == 2) {
										GameData.getInstance().addReputation(2303, 1, Faction.teamRanges[i][r][1]);
									}
									if (Faction.teamRanges[i][r][0] == 3) {
										GameData.getInstance().addMoney(2303, 1, Faction.teamRanges[i][r][1]);
									}
								}
								break;
							}
						}
					}
					randomValues = CommonUtils.getIntArray(root, "random");
					JSONObject initData = root.getJSONObject("initdata");
					enemyBoxes = parseEnemyBoxes(initData.getJSONArray("enemybox"), getPanelWidth());
					selfBoxes = parseSelfBox(initData.getJSONArray("selfbox"), getPanelWidth());
					enemyPositions = CommonUtils.getIntArray(initData, "enemypos");
					selfPositions = CommonUtils.getIntArray(initData, "selfpos");
					// Each enemy position is shifted by 9 before it reaches BattleManager2, so a
					// server value of 0 becomes 9.
					for (int i = 0; enemyPositions != null && i < enemyPositions.length; i++) {
						enemyPositions[i] += 9;
					}
					battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), selfBoxes, selfPositions,
							enemyBoxes, enemyPositions, false, requestCallback);
					battle.saveBattleRecord(root.getJSONObject("initdata"), 1);
					StringBuffer randomBuffer = new StringBuffer();
					// Joins randomValues with commas, so [3, 7, 1] becomes "3,7,1". A CRLF and the
					// battledata text follow it in the log file.
					for (int i = 0; i < randomValues.length; i++) {
						randomBuffer.append(randomValues[i]);
						if (i < randomValues.length - 1) {
							randomBuffer.append(",");
						}
					}
					FileAppender.appendToFile(battle.logDirectory + "2.txt",
							randomBuffer.toString() + "\r\n" + root.optString("battledata"));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paints one frame. While viewState is 0, it first reloads textures, rebuilds buttons and
	 * listeners, and either sets panelState to 1 or, for 3, runs the join-team path; then it sets
	 * viewState to -1. With viewState at -1, it paints either the view chosen by panelState or the
	 * activity list with its detail pane. The list is followed by the lastState overlay, the
	 * reward dialog and the signup and info dialogs.
	 */
	@Override
	public void draw(GL10 gl) {
		if (isShown()) {
			if (viewState == 0) {
				loadImages();
				if (bgImage != null) {
					bgImage.draw(gl, getX(), getY(), 20);
				}
				initButtons();
				bindListeners();
				textPaint.setTextSize(14.0F);
				textPaint.setFakeBoldText(true);
				textPaint.setAntiAlias(true);
				fontRenderer = GlDrawer.getInstance(gl);
				// panelState 3 comes from setTeamId. The screen then opens on activity 1 and tries
				// to join the team led by selectedTeamId.
				if (panelState != 3) {
					panelState = 1;
				} else {
					if (activities != null) {
						DebugLog.logVerbose("帮派活动",
								"" + GameData.getInstance().roles[GameData.roleIndex]);
						for (int i = 0; i < activities.length; i++) {
							if (activities[i].id == 1) {
								selectedActivity = activities[i];
								break;
							}
						}
					}
					// joined becomes 0 when the player already leads or partners any listed team.
					// Joining is then refused with a message; otherwise a join request is sent.
					// The same loop sets currentTeam to the team whose leader is selectedTeamId.
					int joined = -1;
					for (int i = 0; GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null
							&& i < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length; i++) {
						if (GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i] != null
								&& (GameData.getInstance().roles[GameData.roleIndex].getRoleId()
								== GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId
								|| GameData.getInstance().roles[GameData.roleIndex].getRoleId()
								== GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex)) {
							joined = 0;
						}
						if (GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i] != null
								&& GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId == selectedTeamId) {
							currentTeam = GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i];
							DebugLog.logVerbose("帮派组队战", "cur_team.name = " + currentTeam.tag);
						}
					}
					if (joined == 0) {
						DialogUtil.showMessage("", "无法加入，请先离开队伍再加入", null);
					} else {
						sendJoinTeam(selectedTeamId);
					}
				}
				// Setup runs once per rebuild. After this, draw only paints until recycle,
				// setTeamId or resetAnimation sets viewState back to 0.
				viewState = -1;
			}
			if (viewState == -1) {
				// Both 1 and 3 mean the activity list. Values 2, 4, 6, 7 and 8 hand the whole
				// frame to a sub-view, and any other value paints nothing.
				if (panelState != 1 && panelState != 3) {
					if (panelState == 2) {
						drawBattleState(gl);
					} else if (panelState == 4) {
						if (IncenseOfferingPanel.getInstance() != null) {
							IncenseOfferingPanel.getInstance().draw(gl);
						}
					} else if (panelState == 6) {
						if (FactionTurnView.getInstance() != null) {
							FactionTurnView.getInstance().draw(gl);
						}
					} else if (panelState == 7) {
						if (FactionFightPanel.instance() != null) {
							FactionFightPanel.instance().draw(gl);
						}
					} else if (panelState == 8 && FactionBattlePanel.getInstance() != null) {
						FactionBattlePanel.getInstance().draw(gl);
					}
				} else {
					if (bgImage != null) {
						bgImage.draw(gl, getX(), getY(), 20);
						// The help arrow sits at a fixed offset of (591, 24) from the panel
						// corner, with helpImage1 centred on it.
						if (navLeftButton != null) {
							navLeftButton.setPosition(getX() + 591, getY() + 24);
							navLeftButton.draw(gl);
							if (helpImage1 != null) {
								helpImage1.draw(gl, getX() + 591 + navLeftButton.getWidth2() / 2, getY() + 24 + navLeftButton.getHeight2() / 2, 3);
							}
						}
						// 活动列表，每行三个
						int levelBase = getX() + 28;
						// The current tile's left and top edges, starting 28 and 80 pixels inside
						// the panel.
						int stepHeight = getY() + 80;
						for (int act = 0; activities != null && activityImages != null && act < activities.length; act++) {
							// -1 未判定, 0 今日未开放, 1 未开始, 2 进行中, 3 已结束
							int activeType = -1;
							// Tiles whose activity or icon is null are skipped completely and do
							// not move the grid position.
							if (activities[act] != null && activityImages[act] != null) {
								if (activities[act].checkCondition()) {
									textPaint.setColor(-256);
									if (activities[act].weekdays != null) {
										// The labelled block lets each rule stop at the first
										// state it assigns. The rules mirror
										// checkActivityAvailable, but here they choose the tile's
										// state for display.
										checkState: {
											if (activities[act].weekText != null) {
												for (int day = 0; activities[act].weekdays != null && day < activities[act].weekdays.length; day++) {
													if (CommonUtils.getWeekdayIndex(GameData.getServerTime())
															== activities[act].weekdays[day] && activities[act].durationMs > 0L) {
														if (GameData.getServerTime()
																< CommonUtils.addDayStartOffset(activities[act].durationMs,
																GameData.getServerTime())) {
															// Activity 5 shows as running once less than
															// WorldBossUI.THREE_MINUTES_MS remains before its
															// start, and its countdown below targets that
															// earlier moment.
															if (activities[act].id == 5) {
																if (CommonUtils.addDayStartOffset(activities[act].durationMs,
																		GameData.getServerTime())
																		- GameData.getServerTime() < WorldBossUI.THREE_MINUTES_MS) {
																	activeType = 2;
																	activityItems[act].setNormalBackground(activityImages[act]);
																	break checkState;
																}
																activeType = 1;
																activityItems[act].setNormalBackground(activityLockedImages[act]);
																break checkState;
															}
															activeType = 1;
															activityItems[act].setNormalBackground(activityLockedImages[act]);
															break checkState;
														}
														if (activities[act].durationMinutes <= 0) {
															activityItems[act].setNormalBackground(activityImages[act]);
															activeType = 2;
															break checkState;
														}
														if (GameData.getServerTime()
																>= CommonUtils.addDayStartOffset(activities[act].durationMs,
																GameData.getServerTime())
																&& GameData.getServerTime()
																< CommonUtils.addDayStartOffset(activities[act].durationMs,
																GameData.getServerTime()) + activities[act].durationMinutes * 60 * 1000) {
															activeType = 2;
															activityItems[act].setNormalBackground(activityImages[act]);
															break checkState;
														}
														if (GameData.getServerTime()
																> CommonUtils.addDayStartOffset(activities[act].durationMs,
																GameData.getServerTime()) + activities[act].durationMinutes * 60 * 1000) {
															activeType = 3;
															if (activityItems[act] != null) {
																activityItems[act].setNormalBackground(activityLockedImages[act]);
															}
															break checkState;
														}
													}
												}
												// Reached when no weekday produced a state. This
												// covers days not in the list and a matching day
												// with no positive durationMs, and the tile then
												// shows weekText.
												activeType = 0;
											}
										}
										if (activityItems[act] != null) {
											activityItems[act].setPosition(levelBase, stepHeight);
											activityItems[act].draw(gl);
											if (selectedActivity.equals(activities[act]) && activeMarker != null) {
												activeMarker.setPosition(activityItems[act].getWidth2() / 2 + levelBase - stageFrameImage.getWidth() / 2,
														(activityItems[act].getHeight2() - stageFrameImage.getHeight()) / 2 + stepHeight);
												activeMarker.draw(gl);
											}
										}
										// For the selected tile, states other than 0 and 2 give
										// the enter and signup buttons the tiled look. For
										// activity 2, the enter button also takes that look once
										// today's welfare is taken.
										if (selectedActivity == activities[act]) {
											if (activeType != 0 && activeType != 2) {
												if (signupButton != null) {
													signupButton.setFocusBackground(btnTiledPressed);
													signupButton.setNormalBackground(btnTiledNormal);
												}
												enterButton.setFocusBackground(btnTiledPressed);
												enterButton.setNormalBackground(btnTiledNormal);
											} else if (selectedActivity != null) {
												if (selectedActivity.id == 2) {
													if (GameData.getInstance().roles[GameData.roleIndex].factionWelfare) {
														enterButton.setFocusBackground(btnTiledPressed);
														enterButton.setNormalBackground(btnTiledNormal);
													} else {
														enterButton.setFocusBackground(btnPressed);
														enterButton.setNormalBackground(btnNormal);
													}
												} else {
													enterButton.setFocusBackground(btnPressed);
													enterButton.setNormalBackground(btnNormal);
												}
											} else {
												enterButton.setFocusBackground(btnPressed);
												enterButton.setNormalBackground(btnNormal);
											}
										}
										if (activeType == 0) {
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
											textPaint.setColor(-65536);
											fontRenderer.drawText4(gl, "" + activities[act].weekText,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 - Tools.getFontHeight(textPaint), -65536,
													-16777216, 17, textPaint);
										} else if (activeType == 1) {
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
											textPaint.setColor(-65536);
											if (activities[act] != null && activities[act].id == 5) {
												fontRenderer.drawText4(gl, CommonUtils.formatClock(CommonUtils.addDayStartOffset(activities[act].durationMs
														- WorldBossUI.THREE_MINUTES_MS, GameData.getServerTime())
														- GameData.getServerTime()), levelBase + activityImages[act].getWidth() / 2,
														stepHeight + 76 - Tools.getFontHeight(textPaint), -65536, -16777216, 17, textPaint);
											} else {
												// 倒计时
												fontRenderer.drawText4(gl, CommonUtils.formatClock(CommonUtils.addDayStartOffset(activities[act].durationMs,
														GameData.getServerTime()) - GameData.getServerTime()),
														levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 - Tools.getFontHeight(textPaint), -65536,
														-16777216, 17, textPaint);
											}
										} else if (activeType == 2) {
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
											fontRenderer.drawText4(gl, "进行中", levelBase + activityImages[act].getWidth() / 2,
													stepHeight + 76 - Tools.getFontHeight(textPaint), -256, -16777216, 17, textPaint);
										} else if (activeType == 3) {
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
											fontRenderer.drawText4(gl, "已结束", levelBase + activityImages[act].getWidth() / 2,
													stepHeight + 76 - Tools.getFontHeight(textPaint), -65536, -16777216, 17, textPaint);
										}
									} else {
										// Without a weekday list, durationStatus uses the same
										// numbers. 1 means before today's start, 2 means inside
										// the window or no duration limit, 3 means after the
										// window, and 0 means no start time.
										int durationStatus = 0;
										if (activities[act].durationMs > 0L) {
											if (GameData.getServerTime()
													< CommonUtils.addDayStartOffset(activities[act].durationMs, GameData.getServerTime())) {
												activityItems[act].setNormalBackground(activityLockedImages[act]);
												durationStatus = 1;
											} else if (activities[act].durationMinutes > 0) {
												if (GameData.getServerTime() >= CommonUtils.addDayStartOffset(activities[act].durationMs,
														GameData.getServerTime()) && GameData.getServerTime()
														< CommonUtils.addDayStartOffset(activities[act].durationMs,
														GameData.getServerTime()) + activities[act].durationMinutes * 60 * 1000) {
													activityItems[act].setNormalBackground(activityImages[act]);
													durationStatus = 2;
												} else if (GameData.getServerTime()
														> CommonUtils.addDayStartOffset(activities[act].durationMs,
														GameData.getServerTime()) + activities[act].durationMinutes * 60 * 1000) {
													activityItems[act].setNormalBackground(activityLockedImages[act]);
													durationStatus = 3;
												}
											} else {
												activityItems[act].setNormalBackground(activityImages[act]);
												durationStatus = 2;
											}
										}
										if (activityItems[act] != null) {
											activityItems[act].setPosition(levelBase, stepHeight);
											activityItems[act].draw(gl);
											if (selectedActivity.equals(activities[act]) && activeMarker != null) {
												activeMarker.setPosition(activityItems[act].getWidth2() / 2 + levelBase - stageFrameImage.getWidth() / 2,
														(activityItems[act].getHeight2() - stageFrameImage.getHeight()) / 2 + stepHeight);
												activeMarker.draw(gl);
											}
										}
										if (activities[act] == selectedActivity) {
											if (durationStatus != 0 && durationStatus != 2) {
												if (signupButton != null) {
													signupButton.setFocusBackground(btnTiledPressed);
													signupButton.setNormalBackground(btnTiledNormal);
												}
												enterButton.setFocusBackground(btnTiledPressed);
												enterButton.setNormalBackground(btnTiledNormal);
											} else if (selectedActivity != null) {
												if (selectedActivity.id == 2) {
													if (GameData.getInstance().roles[GameData.roleIndex].factionWelfare) {
														enterButton.setFocusBackground(btnTiledPressed);
														enterButton.setNormalBackground(btnTiledNormal);
													} else {
														enterButton.setFocusBackground(btnPressed);
														enterButton.setNormalBackground(btnNormal);
													}
												} else {
													enterButton.setFocusBackground(btnPressed);
													enterButton.setNormalBackground(btnNormal);
												}
											}
										}
										// State 0 here shows only the title, with no status line.
										if (durationStatus == 0) {
											textPaint.setColor(-256);
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
										} else if (durationStatus == 1) {
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
											textPaint.setColor(-65536);
											// 倒计时
											fontRenderer.drawText4(gl, CommonUtils.formatClock(CommonUtils.addDayStartOffset(activities[act].durationMs,
													GameData.getServerTime()) - GameData.getServerTime()),
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 - Tools.getFontHeight(textPaint), -65536,
													-16777216, 17, textPaint);
										} else if (durationStatus == 2) {
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
											fontRenderer.drawText4(gl, "进行中", levelBase + activityImages[act].getWidth() / 2,
													stepHeight + 76 - Tools.getFontHeight(textPaint), -256, -16777216, 17, textPaint);
										} else if (durationStatus == 3) {
											fontRenderer.drawText5(gl, "" + activities[act].title,
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76 + 3, 17, textPaint);
											fontRenderer.drawText4(gl, "已结束", levelBase + activityImages[act].getWidth() / 2,
													stepHeight + 76 - Tools.getFontHeight(textPaint), -65536, -16777216, 17, textPaint);
										}
									}
								} else {
									// 未满足开启条件
									if (selectedActivity == activities[act]) {
										if (enterButton != null) {
											enterButton.setFocusBackground(btnTiledPressed);
											enterButton.setNormalBackground(btnTiledNormal);
										}
										if (signupButton != null) {
											signupButton.setFocusBackground(btnTiledPressed);
											signupButton.setNormalBackground(btnTiledNormal);
										}
									}
									if (activityItems[act] != null) {
										activityItems[act].setPosition(levelBase, stepHeight);
										activityItems[act].draw(gl);
										if (selectedActivity.equals(activities[act]) && activeMarker != null) {
											activeMarker.setPosition(activityItems[act].getWidth2() / 2 + levelBase - stageFrameImage.getWidth() / 2,
													(activityItems[act].getHeight2() - stageFrameImage.getHeight()) / 2 + stepHeight);
											activeMarker.draw(gl);
										}
									}
									textPaint.setColor(-1);
									// condition[0] picks the requirement text under a locked tile:
									// 1 for faction level and 2 for faction skill level, each
									// showing the level from condition[1].
									if (activities[act].condition != null) {
										if (activities[act].condition[0] == 1) {
											fontRenderer.drawText5(gl, "帮派" + activities[act].condition[1] + "级开启",
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76, 17, textPaint);
										} else if (activities[act].condition[0] == 2) {
											fontRenderer.drawText5(gl, "帮派技能" + activities[act].condition[1] + "级开启",
													levelBase + activityImages[act].getWidth() / 2, stepHeight + 76, 17, textPaint);
										}
									}
								}
								// Moves to the next column. After every third tile, the grid
								// returns to the left edge and moves down by the tile height plus
								// 8. For example, tiles 0, 1 and 2 share the first row, and tile 3
								// starts the second.
								levelBase = stageFrameImage.getWidth() + 8 + levelBase;
								if ((act + 1) % 3 == 0 && act != 0) {
									levelBase = getX() + 28;
									stepHeight += activityImages[act].getHeight() + 8;
								}
								// The detail pane and the enter and signup buttons are drawn
								// inside the tile loop, once per drawn tile, so they appear
								// whenever at least one tile is drawn.
								if (infoFrameImage != null) {
									textPaint.setColor(-256);
									infoFrameImage.draw(gl, getX() + 528, getY() + 72, 20);
									fontRenderer.drawText5(gl, "" + GameData.getInstance().roles[GameData.roleIndex].factionCon,
											getX() + 634, getY() + 82, 17, textPaint);
									if (selectedActivity != null) {
										textPaint.setColor(-1);
										fontRenderer.drawText5(gl, selectedActivity.title, getX() + 550, getY() + 120, 20, textPaint);
										if (selectedActivity.timeText != null && !selectedActivity.timeText.equals("0") && !selectedActivity.timeText.equals("")) {
											fontRenderer.drawText5(gl, "开放时间： " + selectedActivity.timeText, getX() + 550, getY() + 146, 20,
													textPaint);
										} else {
											fontRenderer.drawText5(gl, "开放时间： 全天开放",
													getX() + 550, getY() + 146, 20, textPaint);
										}
										fontRenderer.drawText5(gl, "活动详情： ", getX() + 550, getY() + 166, 20, textPaint);
										int descY = getY() + 166 + Tools.getFontHeight(textPaint) + 8;
										// 描述区域
										if (descriptionList == null) {
											// The description is laid out once and cached until
											// recycle or setTeamId clears descriptionList.
											// lists[1] is used when the condition is met, and
											// lists[0] otherwise.
											descriptionList = new TextLayout(getContext(), textPaint, getPanelWidth());
											descriptionList.setSize(210, Tools.getFontHeight(textPaint) * 4 + 78 + 10);
											if (selectedActivity != null && selectedActivity.lists != null) {
												if (selectedActivity.checkCondition()) {
													descriptionList.addText("" + selectedActivity.lists[1], "#", -1);
												} else {
													descriptionList.addText("" + selectedActivity.lists[0], "#", -1);
												}
											}
										}
										if (descriptionList != null) {
											descriptionList.setPosition2(getX() + 550, descY);
											descriptionList.drawPart(gl, 0);
										}
										textPaint.setColor(-1060342);
										fontRenderer.drawText5(gl, "奖励： ", getX() + 550,
												getY() + 288 + Tools.getFontHeight(textPaint) * 2 + 8, 20, textPaint);
										int rewardTextX = getX() + 550 + Tools.measureText(textPaint, "奖励： ");
										int rewardTextY = getY() + 288 + Tools.getFontHeight(textPaint) * 2 + 8;
										String rewardText = "";
										// Reward codes 1 to 4 each append a fixed name, with
										// separators between entries. For example, [1, 3] gives
										// the contribution name followed by the coin name. An
										// unknown code adds no name but still gets a separator.
										for (int r = 0; selectedActivity != null && selectedActivity.rewards != null && r < selectedActivity.rewards.length; r++) {
											if (selectedActivity.rewards[r] == 1) {
												rewardText += "帮派功勋";
											}
											if (selectedActivity.rewards[r] == 2) {
												rewardText += "声望";
											}
											if (selectedActivity.rewards[r] == 3) {
												rewardText += "铜钱";
											}
											if (selectedActivity.rewards[r] == 4) {
												rewardText += "阅历";
											}
											if (r < selectedActivity.rewards.length - 1) {
												rewardText += "、";
											}
										}
										fontRenderer.drawText5(gl, "" + rewardText, rewardTextX, rewardTextY, 20, textPaint);
										int viewButtonY = Tools.getFontHeight(textPaint) + 5 + rewardTextY;
										// The view-signup link appears only for activity 6, one
										// text line below the rewards.
										if (selectedActivity != null && selectedActivity.id == 6) {
											viewButton.setPosition(rewardTextX, viewButtonY);
											viewButton.draw(gl);
										}
									}
									if (enterButton != null) {
										if (selectedActivity != null) {
											if (selectedActivity.id == 2) {
												enterButton.setText("领取");
											} else {
												enterButton.setText("进入");
											}
											// For activity 6 with a visible signup button, the
											// enter button moves right by two thirds of the signup
											// width. The signup button moves left by the same
											// amount, so the pair sits side by side around x +
											// 604.
											if (selectedActivity.id != 6) {
												enterButton.setPosition(getX() + 604, getY() + 404);
											} else if (!signupButton.isShown()) {
												enterButton.setPosition(getX() + 604, getY() + 404);
											} else {
												enterButton.setPosition(getX() + 604 + signupButton.getWidth2() * 2 / 3, getY() + 404);
											}
										}
										enterButton.draw(gl);
									}
									// 报名按钮实时刷新
									if (signupButton != null && selectedActivity != null && selectedActivity.id == 6) {
										// Repeats the window logic of initButtons every frame, so
										// the button follows the server clock while the screen
										// stays open. Past participateEndTime the button keeps its
										// last state.
										if (GameData.getServerTime() < signUpStartTime) {
											signupButton.setText("报名");
											if (GameData.getInstance().hasGuildLeader()
													&& GameData.getInstance().roles[GameData.roleIndex].faction.level >= 2
													&& GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
												signupButton.setVisible(true);
												if (GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
													signupButton.setNormalBackground(btnTiledNormal);
													signupButton.setFocusBackground(btnTiledPressed);
												}
											}
										} else if (GameData.getServerTime() >= signUpStartTime && GameData.getServerTime() < signUpEndTime) {
											signupButton.setText("参与");
											boolean showFlag = false;
											if (GameData.getInstance().hasGuildLeader()
													&& GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
												showFlag = true;
											}
											signupButton.setVisible(showFlag);
											if (showFlag) {
												if (GameData.getInstance().roles[GameData.roleIndex].joinStatus == 1) {
													signupButton.setText("查看");
												} else {
													signupButton.setNormalBackground(btnNormal);
													signupButton.setFocusBackground(btnPressed);
												}
											}
										} else if (signUpEndTime <= GameData.getServerTime() && GameData.getServerTime() < participateEndTime) {
											boolean showFlag = false;
											if (GameData.getInstance().hasGuildLeader()
													&& GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
												showFlag = true;
											}
											signupButton.setVisible(showFlag);
											signupButton.setText("查看");
										}
										signupButton.setPosition(getX() + 604 - signupButton.getWidth2() * 2 / 3, getY() + 404);
										signupButton.draw(gl);
									}
								}
							}
						}
						// Anchors the back button 15 pixels in from the panel's top-right corner.
						if (backButton != null) {
							backButton.setPosition(getX() + getWidth2() - backNormalImage.getWidth() - 15, getY() + 15);
							backButton.draw(gl);
						}
					}
					// Overlays are drawn after the list, so they cover it. States 13 and 15 first
					// fill the panel area with drawRect.
					if (lastState == 13) {
						// 组队战队伍窗口
						fontRenderer.drawRect(gl, getX(), getY(), getWidth2(), getHeight2(), 1325400064, true);
						drawTeamHeader(gl, currentTeam);
						if (FunctionMenu.getInstance() != null) {
							IconButton chatButton = FunctionMenu.getInstance().findFunction(31);
							// The chat strip needs the chat room view, function 31 and
							// rewardBgImage. Its preview text appears only with animations enabled
							// and messages present, while the chat button itself is drawn whenever
							// those three exist.
							if (ChatRoomView.peekInstance() != null && chatButton != null && rewardBgImage != null) {
								int offsetY = getY() + getHeight2() - rewardBgImage.getHeight();
								if (CityScene.getInstance().animEnabled && ChatRoomView.peekInstance().hasMessages()) {
									rewardBgImage.drawPart(gl, 0, 0, rewardBgImage.getWidth(), rewardBgImage.getHeight(), 2, 0, offsetY, 20, 150, 1.0, 1.0);
									int offsetTop = ChatRoomView.peekInstance().getRowOffset(3);
									ChatRoomView chatView = ChatRoomView.peekInstance();
									int chatY = getY() + getHeight2() - rewardBgImage.getHeight();
									chatView.drawPreview(gl, 3, 90, (rewardBgImage.getHeight() - offsetTop) / 2 + chatY + 2, 517);
								}
								chatButton.draw(gl, 10, (rewardBgImage.getHeight() - chatButton.getHeight()) / 2 + offsetY);
							}
						}
					} else if (lastState == 12) {
						if (teamPanel == null) {
							teamPanel = new FactionActivityPanel(this, getContext(), getX() + (getWidth2() - sideBgImage.getWidth()) / 2,
									getY() + (getHeight2() - sideBgImage.getHeight()) / 2);
						}
						if (teamPanel != null) {
							teamPanel.draw(gl);
						}
					} else if (lastState == 15 && FactionCleanDialog.getInstance() != null) {
						fontRenderer.drawRect(gl, getX(), getY(), getWidth2(), getHeight2(), 1325400064, true);
						FactionCleanDialog.getInstance().draw(gl);
					}
					// Drawn over the list and overlays. While showReward is set, onTouchEvent2
					// also swallows every touch.
					if (showReward) {
						drawRewardDialog(gl);
						drawRewardAnimation(gl);
					}
					int viewWidth = GlDrawer.getViewWidth();
					int viewHeight = GlDrawer.getViewHeight();
					// Centres topBgImage in the view and puts the close button in its top-right
					// corner. The column headers sit at a fixed y of 80.
					if (showSignupDialog) {
						topBgImage.draw(gl, viewWidth / 2, viewHeight / 2, 3);
						int closeX = (viewWidth - topBgImage.getWidth()) / 2 + topBgImage.getWidth() - signupCloseButton.getWidth2();
						int closeY = (viewHeight - topBgImage.getHeight()) / 2;
						signupCloseButton.setVisible(true);
						signupCloseButton.setPosition(closeX, closeY);
						signupCloseButton.draw(gl);
						textPaint.setColor(-1848258);
						GlDrawer.getInstance(gl).drawText5(gl, "报名帮派", viewWidth / 2, closeY + 15, 3, textPaint);
						textPaint.setTextSize(14.0F);
						textPaint.setColor(-1);
						GlDrawer.getInstance(gl).drawText5(gl, "编号", viewWidth / 2 - 105, 80, 17, textPaint);
						GlDrawer.getInstance(gl).drawText5(gl, "帮派", viewWidth / 2 - 20, 80, 17, textPaint);
						GlDrawer.getInstance(gl).drawText5(gl, "帮主", viewWidth / 2 + 80, 80, 17, textPaint);
						if (signupMemberList != null) {
							signupMemberList.draw(gl);
						}
					} else {
						signupCloseButton.setVisible(false);
					}
					// The same layout with infoDialogBg, adding the faction name, teamRank and
					// teamMemberCount.
					if (showInfoDialog) {
						infoDialogBg.draw(gl, viewWidth / 2, viewHeight / 2, 3);
						int closeX = (viewWidth - infoDialogBg.getWidth()) / 2 + infoDialogBg.getWidth() - infoCloseButton.getWidth2();
						int closeY = (viewHeight - infoDialogBg.getHeight()) / 2;
						infoCloseButton.setVisible(true);
						infoCloseButton.setPosition(closeX, closeY);
						infoCloseButton.draw(gl);
						textPaint.setColor(-1848258);
						GlDrawer.getInstance(gl).drawText5(gl, "帮派信息", viewWidth / 2, closeY + 18, 3, textPaint);
						textPaint.setColor(-1391872);
						textPaint.setTextSize(17.0F);
						int nameY = infoCloseButton.getHeight2() + closeY - 3;
						String name = GameData.getInstance().roles[GameData.roleIndex].faction.name;
						GlDrawer.getInstance(gl).drawText5(gl, name, viewWidth / 2, nameY, 17, textPaint);
						textPaint.setColor(-1);
						int rowY = nameY + 23;
						// 帮派排名 参战人数
						GlDrawer.getInstance(gl).drawText5(gl, "帮派排名：" + teamRank, viewWidth / 2 - 5, rowY, 24, textPaint);
						GlDrawer.getInstance(gl).drawText5(gl, "参战人数：" + teamMemberCount, viewWidth / 2 + 5, rowY, 20, textPaint);
						textPaint.setTextSize(14.0F);
						if (infoMemberList != null) {
							infoMemberList.draw(gl);
						}
					} else {
						infoCloseButton.setVisible(false);
					}
				}
			}
		}
	}

	/**
	 * Draws the lobby for the given team over the centred panel background: the title, a currency
	 * readout, the item name and animation, the leader and partner portraits, and the start
	 * button. Buttons and images are created on first use and kept until releaseImages clears
	 * them. Start, summon and collect are made visible only for the leader, and summon and collect
	 * also need countSlots() below 2.
	 */
	public void drawTeamHeader(GL10 gl, PlotInfo currentTeam) {
		int panelX = getX() + (getWidth2() - panelBgImage.getWidth()) / 2;
		int panelY = getY() + (getHeight2() - panelBgImage.getHeight()) / 2 - 10;
		if (currentTeam != null && panelBgImage != null) {
			// 退出队伍按钮
			if (quitTeamButton == null) {
				DebugLog.logVerbose("帮派组队战", "重置退出按钮");
				quitTeamButton = CommonUtils.createLabelAt(getContext(), quitTeamButton, "", closeImage, closePressedImage);
				quitTeamButton.setPosition(panelBgImage.getWidth() + panelX - closeImage.getWidth(), panelY);
				// The listener captures the team passed at creation, which is why releaseImages
				// must clear the button before a different team is shown.
				quitTeamButton.setClickListener(new QuitTeamClickListener(this, currentTeam));
			}
			// 召唤按钮
			if (summonButton == null) {
				summonButton = CommonUtils.createLabelAt(getContext(), summonButton, "召唤", btnNormal, btnPressed);
				summonButton.setClickListener(new SummonClickListener(this));
			}
			// 召集按钮
			if (collectButton == null) {
				collectButton = CommonUtils.createLabelAt(getContext(), collectButton, "召集", btnNormal, btnPressed);
				collectButton.setClickListener(new CollectClickListener2(this));
			}
			// 开始战斗按钮
			if (startButton == null) {
				startButton = CommonUtils.createLabelAt(getContext(), startButton, "开始", btnNormal, btnPressed);
				startButton.setClickListener(new StartBattleClickListener(this));
			}
			// 非队长隐藏操作按钮
			if (GameData.getInstance().roles[GameData.roleIndex].getRoleId() != currentTeam.cropId) {
				if (startButton != null) {
					startButton.setVisible(false);
				}
				if (summonButton != null) {
					summonButton.setVisible(false);
				}
				if (collectButton != null) {
					collectButton.setVisible(false);
				}
			} else {
				if (startButton != null) {
					startButton.setVisible(true);
				}
				// 队伍未满才可以召唤、召集
				if (currentTeam != null && currentTeam.countSlots() < 2) {
					if (summonButton != null) {
						summonButton.setVisible(true);
					}
					if (collectButton != null) {
						collectButton.setVisible(true);
					}
				} else {
					if (summonButton != null) {
						summonButton.setVisible(false);
					}
					if (collectButton != null) {
						collectButton.setVisible(false);
					}
				}
			}
			textPaint.setColor(-256);
			panelBgImage.draw(gl, panelX, panelY, 20);
			textPaint.setFakeBoldText(true);
			textPaint.setTextSize(15.0F);
			fontRenderer.drawText4(gl, "" + currentTeam.tag, panelX + panelBgImage.getWidth() / 2, panelY + 17, -256, -16777216,
					3, textPaint);
			textPaint.setTextSize(14.0F);
			if (quitTeamButton != null) {
				quitTeamButton.draw(gl);
			}
			yuanbaoIcon.draw(gl, panelX + 14, panelY + 9, 20);
			dataBgIcon.draw(gl, panelX + 46, panelY + 6, 20);
			GlDrawer.getInstance(gl)
					.drawText4(gl, String.valueOf(GameData.getInstance().getGoldHammer()), panelX + 84, panelY + 17, -256, -16777216, 3, textPaint);
			textPaint.setColor(-1);
			fontRenderer.drawText5(gl, currentTeam.unitName, panelX + 120, panelY + 56, 17, textPaint);
			// The item animation is loaded once, from the image of the ItemConfig for the team's
			// item id, and advances on every third frame.
			if (currentTeam.growth > 0 && itemAnim == null) {
				itemAnim = new SpriteAnimation();
				itemAnim.loadData("/pub/"
						+ new ItemConfig(Objects.requireNonNull(GameData.getInstance().roles[GameData.roleIndex].faction),
						currentTeam.growth).image, "pics", -getPanelWidth() - 20);
				itemAnim.setAnim(0);
			}
			if (itemAnim != null) {
				itemAnim.setPosition(panelX + 120, panelY + 225);
				itemAnim.draw(gl);
				if (CityScene.frameCounter % 3 == 0) {
					itemAnim.advance(true);
				}
			}
			if (headFrameImage != null) {
				DebugLog.logVerbose("帮派组队战",
						"重置队员头像 ID = " + currentTeam.cropId + " 编号：" + currentTeam.type);
				int frameX = panelX + 250;
				int frameY = panelY + 72;
				headFrameImage.draw(gl, frameX, frameY, 20);
				// 队长头像
				if (currentTeam.cropId > 0) {
					if (avatarImage1 == null) {
						avatarImage1 = Partner2.loadRoleHead(currentTeam.type, -getPanelWidth() - 20);
					}
					if (avatarImage1 != null) {
						avatarImage1.draw(gl, frameX + 6, headFrameImage.getHeight() / 2 + frameY, 6);
						fontRenderer.drawText5(gl, "" + currentTeam.cropName, frameX + 6 + avatarImage1.getWidth() + 14,
								(headFrameImage.getHeight() - avatarImage1.getHeight()) / 2 + frameY + 8, 20, textPaint);
						String levelText = currentTeam.state + "级";
						int textX = frameX + 6 + avatarImage1.getWidth() + 14;
						int textY = (headFrameImage.getHeight() - avatarImage1.getHeight()) / 2 + frameY + 16;
						fontRenderer.drawText5(gl, levelText, textX, Tools.getFontHeight(textPaint) + textY, 20, textPaint);
					}
				}
				int partnerY = frameY + (headFrameImage.getHeight() + 20);
				headFrameImage.draw(gl, frameX, partnerY, 20);
				DebugLog.logVerbose("帮派组队战",
						"重置队员头像 ID = " + currentTeam.plotIndex + " 编号：" + currentTeam.slotIndex);
				// 搭档头像
				if (currentTeam.plotIndex >= 0) {
					if (avatarImage2 == null) {
						if (currentTeam.plotIndex > 0) {
							avatarImage2 = Partner2.loadRoleHead(currentTeam.slotIndex, -getPanelWidth() - 20);
						} else if (currentTeam.plotIndex == 0) {
							avatarImage2 = ResourcePool.getTexture(getHeadPath(teamHeadId), -getPanelWidth() - 20);
						}
					}
					if (avatarImage2 != null) {
						avatarImage2.draw(gl, frameX + 6, headFrameImage.getHeight() / 2 + partnerY, 6);
						fontRenderer.drawText5(gl, "" + currentTeam.iconName, frameX + 6 + avatarImage2.getWidth() + 14,
								(headFrameImage.getHeight() - avatarImage2.getHeight()) / 2 + partnerY + 8, 20, textPaint);
						String levelText = currentTeam.growStage + "级";
						int textX = frameX + 6 + avatarImage2.getWidth() + 14;
						int textY = (headFrameImage.getHeight() - avatarImage2.getHeight()) / 2 + partnerY + 16;
						fontRenderer.drawText5(gl, levelText, textX, Tools.getFontHeight(textPaint) + textY, 20, textPaint);
					}
				} else {
					// 没有搭档时显示召集、召唤
					if (collectButton != null) {
						collectButton.setPosition(frameX + 6, (headFrameImage.getHeight() - collectButton.getHeight2()) / 2 + partnerY);
						collectButton.draw(gl);
					}
					if (summonButton != null) {
						summonButton.setPosition(headFrameImage.getWidth() - 6 - summonButton.getWidth2() * 2 / 2 + frameX,
								(headFrameImage.getHeight() - collectButton.getHeight2()) / 2 + partnerY);
						summonButton.draw(gl);
					}
				}
				int nextY = headFrameImage.getHeight() + 6 + partnerY;
			}
			if (startButton != null) {
				startButton.setPosition(panelX + 70, panelY + 240);
				startButton.draw(gl);
			}
		}
	}

	/**
	 * Sends a touch to whatever is on top and returns whether it was consumed. While requesting or
	 * showReward is set, every touch is consumed; a claim button press still reaches the button
	 * when the animation is not playing. Otherwise panelState picks a sub-view. In list mode,
	 * lastState picks the layer: -10 for the list and its dialogs, then 15, 12 or 13 for the
	 * overlays. A touch no control takes is still consumed while the screen is shown.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean consume = false;
		if (isShown()) {
			if (requesting) {
				consume = true;
			} else if (showReward) {
				// 播放奖励动画时不响应点击
				if (playRewardAnimation) {
					consume = true;
				} else if (claimButton != null && claimButton.onTouchEvent2(event)) {
					consume = true;
				} else {
					consume = true;
				}
			} else {
				if (panelState != 1 && panelState != 3) {
					if (panelState == 2) {
						// During the fight, only the skip button and the battle receive touches.
						// Steps 4 and 5 offer only the close and back buttons.
						if (loadStep == 3) {
							if (skipButton != null && skipButton.isShown() && skipButton.onTouchEvent2(event)) {
								return true;
							}
							if (battle != null && battle.onTouch(event)) {
								return true;
							}
						}
						if (loadStep == 4 || loadStep == 5) {
							if (battleCloseButton != null && battleCloseButton.onTouchEvent2(event)) {
								return true;
							}
							if (battleBackButton != null && battleBackButton.onTouchEvent2(event)) {
								return true;
							}
						}
					} else if (panelState == 4) {
						if (IncenseOfferingPanel.getInstance() != null && IncenseOfferingPanel.getInstance().onTouchEvent2(event)) {
							return true;
						}
					} else if (panelState == 6) {
						if (FactionTurnView.getInstance() != null && FactionTurnView.getInstance().onTouchEvent2(event)) {
							return true;
						}
					} else if (panelState == 7) {
						if (FactionFightPanel.instance() != null && FactionFightPanel.instance().onTouchEvent2(event)) {
							return true;
						}
					} else if (panelState == 8 && FactionBattlePanel.getInstance() != null
							&& FactionBattlePanel.getInstance().onTouchEvent2(event)) {
						return true;
					}
				} else if (lastState == -10) {
					// An open signup dialog takes list-mode touches first. Without either dialog,
					// the help arrow, back button, tiles and enter button are tried in that order.
					if (showSignupDialog) {
						if (signupCloseButton != null && signupCloseButton.onTouchEvent2(event)) {
							return true;
						}
						if (signupMemberList != null && signupMemberList.onTouchEvent2(event)) {
							return true;
						}
					} else if (!showInfoDialog) {
						if (navLeftButton != null && navLeftButton.onTouchEvent2(event)) {
							return true;
						}
						if (backButton != null && backButton.onTouchEvent2(event)) {
							return true;
						}
						for (int i = 0; activityItems != null && i < activityItems.length; i++) {
							if (activityItems[i] != null && activityItems[i].onTouchEvent2(event)) {
								return true;
							}
						}
						if (enterButton != null && enterButton.onTouchEvent2(event)) {
							return true;
						}
						// The signup and view controls respond only for activity 6, which is where
						// draw shows them.
						if (selectedActivity != null && selectedActivity.id == 6) {
							if (signupButton != null && signupButton.isShown() && signupButton.onTouchEvent2(event)) {
								return true;
							}
							if (viewButton != null && viewButton.onTouchEvent2(event)) {
								return true;
							}
						}
					} else {
						// The close button's result is not checked, because the touch is consumed
						// at the end either way.
						infoCloseButton.onTouchEvent2(event);
						if (infoMemberList != null && infoMemberList.onTouchEvent2(event)) {
							return true;
						}
					}
				} else if (lastState == 15) {
					if (FactionCleanDialog.getInstance() != null && FactionCleanDialog.getInstance().onTouchEvent2(event)) {
						return true;
					}
				} else if (lastState == 12) {
					if (teamPanel != null && teamPanel.onTouchEvent2(event)) {
						return true;
					}
				} else if (lastState == 13) {
					if (quitTeamButton != null && quitTeamButton.onTouchEvent2(event)) {
						return true;
					}
					if (summonButton != null && summonButton.onTouchEvent2(event)) {
						return true;
					}
					if (collectButton != null && collectButton.onTouchEvent2(event)) {
						return true;
					}
					if (startButton != null && startButton.onTouchEvent2(event)) {
						return true;
					}
					if (FunctionMenu.getInstance() != null) {
						IconButton chatButton = FunctionMenu.getInstance().findFunction(31);
						if (chatButton != null && chatButton.handleTouch(event)) {
							return true;
						}
					}
				}
				consume = true;
			}
		}
		return consume;
	}

	/**
	 * Only navLeftButton opens help entry 32, and every click is reported as handled.
	 */
	@Override
	public boolean handle(Widget button) {
		if (button == navLeftButton) {
			App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(32), GameData.getInstance().getHelpText(32));
		}
		return true;
	}

	/**
	 * Returns the teams without the first one the player leads or partners. A match at index i
	 * builds a copy one entry shorter that keeps the others in order. For example, with four teams
	 * and the player in index 1, the result is [t0, t2, t3]. With no match, or a null array, the
	 * same array is returned.
	 */
	public PlotInfo[] removeSelfTeam(PlotInfo[] teams) {
		// 如果在组队 就除去自己所在的队伍
		int roleId = GameData.getInstance().roles[GameData.roleIndex].getRoleId();
		for (int i = 0; teams != null && i < teams.length; i++) {
			if (teams[i] != null && (teams[i].cropId == roleId || teams[i].plotIndex == roleId)) {
				PlotInfo[] remaining = new PlotInfo[teams.length - 1];
				for (int j = 0; j < teams.length; j++) {
					if (j < i) {
						remaining[j] = teams[j];
					} else if (j > i) {
						remaining[j - 1] = teams[j];
					}
				}
				teams = remaining;
				return teams;
			}
		}
		return teams;
	}

	/**
	 * Message 2305 carries the leader id as a four-byte int after the session key.
	 */
	public void sendLeaveTeam(int leaderId) {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2305);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			out.writeInt(leaderId);
			String message = "离开队伍： leaderId = " + leaderId;
			DebugLog.logVerbose("帮派活动", message);
			NetManager.send(2305, stream.toByteArray(), new FactionResponseHandler(this), message, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls releaseTextures and clearGroup with the values this screen loads under. It then resets
	 * the state so the next draw runs full setup: viewState 0, panelState -1 (which setup turns
	 * into 1) and no selected team. It writes through instance, so it changes the shared screen.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(getPanelWidth());
		App.getInstance().getGameView().releaseTextures(-getPanelWidth());
		App.getInstance().getGameView().clearGroup(getPanelWidth());
		App.getInstance().getGameView().clearGroup(-getPanelWidth());
		App.getInstance().getGameView().releaseTextures(-getPanelWidth() - 20);
		App.getInstance().getGameView().releaseTextures(getPanelWidth() + 19);
		descriptionList = null;
		instance.viewState = 0;
		instance.panelState = -1;
		selectedTeamId = -1;
	}

	/**
	 * Prepares the screen to join the team led by selectedTeamId. It selects activity 1, clears
	 * the cached description, and sets viewState 0 and panelState 3. The next draw then sends the
	 * join request, or refuses it if the player is already in a team.
	 */
	public void setTeamId(int selectedTeamId) {
		this.selectedTeamId = selectedTeamId;
		descriptionList = null;
		activities = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;
		if (activities != null) {
			DebugLog.logVerbose("帮派活动",
					"" + GameData.getInstance().roles[GameData.roleIndex]);
			for (int i = 0; i < activities.length; i++) {
				if (activities[i].id == 1) {
					selectedActivity = activities[i];
					break;
				}
			}
		}
		DebugLog.logVerbose("帮派活动",
				"队长ID： " + this.selectedTeamId + " 活动编号： " + activityId);
		viewState = 0;
		panelState = 3;
	}

	/**
	 * Closes each sub-panel that exists, clears the preselected activity, sets CityScene's state
	 * from getGravity(), recycles resources and hides the reward dialog. rewardBgImage2 is cleared
	 * so that drawRewardDialog reloads both reward textures next time.
	 */
	@Override
	public void close() {
		if (FactionCleanDialog.getInstance() != null) {
			FactionCleanDialog.getInstance().close();
		}
		if (IncenseOfferingPanel.getInstance() != null) {
			IncenseOfferingPanel.getInstance().close();
		}
		if (FactionTurnView.getInstance() != null) {
			FactionTurnView.getInstance().close();
		}
		defaultActivityId = -1;
		CityScene.getInstance().state = getGravity();
		recycle();
		showReward = false;
		rewardBgImage2 = null;
	}

	/**
	 * Requests a rebuild and returns to the plain list layer. -10 is the lastState value under
	 * which list controls receive touches.
	 */
	public void resetAnimation() {
		viewState = 0;
		lastState = -10;
	}

	/**
	 * Creates the socket listener on first call and returns the same object after that, so the
	 * constructor's registration and later callers share one listener.
	 */
	public FactionMessageListener getTeamPanelHandler() {
		if (teamPanelHandler == null) {
			teamPanelHandler = new FactionMessageListener(this);
		}
		return teamPanelHandler;
	}

	/**
	 * Message 2451, sent with the same false and true flags as sendApplyJoin. If building the
	 * message fails, requesting is cleared again.
	 */
	public void sendJoinApply() {
		try {
			requesting = true;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			out.writeShort(2451);
			out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetManager.send(2451, stream.toByteArray(), new FactionResponseHandler(this),
					"发送参加帮派战的申请", false, true);
		} catch (IOException e1) {
			requesting = false;
			e1.printStackTrace();
		}
	}
}
