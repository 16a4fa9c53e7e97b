/*
 * Drives the flower-escort screen: a main list of other players' escorts with a detail overlay, an
 * escort setup screen with five beauty slots and a friend list, and a rob battle replay with win
 * and lose panels. draw and onTouchEvent2 both branch on viewState (1 list, 2 setup, 3 battle),
 * and inside the battle view on state, which loadBattle sets to 2 and drawLoading advances to 3,
 * while 4 and 5 show result panels. Player actions go out through NetManager as binary packets: an
 * act code, the session key and sometimes one argument, each with a ProtectNetHandler, and
 * requesting blocks touches while set. One shared instance is built by getInstance or open,
 * prepared by onEnter and dropped by close or reset; the bonus windows and the selected slot index
 * are static and outlive it.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Escort;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screens share one widget rectangle, set in loadImages from the main background size, and
 * touches outside it are still consumed.
 */
public class GuardFlowerView extends Widget {
	/**
	 * Bonus window bounds are milliseconds after the start of the day and are compared
	 * inclusively, so a start at exactly 12:30 still counts as inside the first window.
	 */
	public static long firstWindowEnd;
	public static long firstWindowStart;
	/**
	 * Built lazily by getInstance or open; close and reset set it back to null, so the next access
	 * creates a fresh view that needs onEnter again before it can draw.
	 */
	private static GuardFlowerView instance;
	/**
	 * Set to 300000 ms, five minutes, by the static initializer.
	 */
	public static int refreshIntervalMillis;
	public static String bellOwnerText;
	/**
	 * reset clears both bell timers together with bellOwnerText and bellLoaded.
	 */
	public static CountdownTimer bellOwner;
	/**
	 * Per-slot animations indexed by slot minus one, used as fallback pictures on both screens and
	 * advanced every other frame outside the battle view; recycle sets both arrays to null.
	 */
	public static SpriteAnimation[] battleEffects;
	/**
	 * Fallback pictures for slots on the setup screen; for the selected slot battleEffects is used
	 * instead when it has an entry.
	 */
	public static SpriteAnimation[] battleEffectsAlt;
	public static boolean bellLoaded;
	/**
	 * When non-null, the setup screen shows bellOwnerText with this timer's remaining time instead
	 * of the own escort's timer, and leaves the protect button's enabled state untouched.
	 */
	static CountdownTimer currentBellOwner;
	public static long periodMillis;
	public static long secondWindowEnd;
	public static long secondWindowStart;
	/**
	 * Prefix for log lines, the simple class name followed by a space.
	 */
	static final String tag = (GuardFlowerView.class.getSimpleName() + " ");
	/**
	 * Zero-based index of the chosen beauty slot on the setup screen; onEnter moves it to the own
	 * unfinished escort's slot, and the summon button is drawn and touchable only while it is
	 * below 4.
	 */
	public static int selectedIndex = 0;
	StringBuffer inviteLog;
	StringBuffer acceptLog;
	/**
	 * 1 is the main list, 2 the escort setup screen, 3 the battle view; onEnter always leaves it
	 * at 1.
	 */
	byte viewState;
	/**
	 * Formation positions 1 to 9 of the own fighters, kept parallel to selfIds; loadBattle
	 * rebuilds both in ascending position order.
	 */
	private int[] battleSelfPos;
	HelpMessageHandler helpDialog;
	StringBuffer startProtectLog;
	HeroCompareDialog popup;
	private Button2 compareButton;
	/**
	 * Set when any slot picture on the setup screen is touched; while true the info panel is drawn
	 * and only confirmButton receives touches there.
	 */
	boolean helpPanelOpen;
	/**
	 * Five placeholder escorts for slots 1 to 5, built on the first onEnter; the setup screen
	 * reads the chosen one by selectedIndex and close drops them.
	 */
	Escort[] rescueRecords;
	Partner[] slotIcons;
	StringBuffer robbedLog;
	/**
	 * Battle phase: 1 draws the loading art and builds the battle, 2 plays the start animation, 3
	 * runs the battle with a skip button, 4 shows the rob win panel, 5 the rob lose panel.
	 */
	byte state;
	/**
	 * The "random" array from the battle data, handed to startBattle once the start animation
	 * reaches its last frame.
	 */
	private int[] randomSeed;
	private int bfNum;
	private String bfName;
	private int bfLevel;
	private String pfName;
	private int pfLevel;
	StringBuffer helperStartLog;
	StringBuffer helperStateLog;
	StringBuffer startLog;
	StringBuffer claimLog;
	StringBuffer refreshLog;
	StringBuffer assistLog;
	StringBuffer detailLog;
	StringBuffer snatchLog;
	StringBuffer rewardLog;
	StringBuffer noteBuffer;
	/**
	 * Hit rectangle x, y, width, height of the own escort picture, computed on first draw and
	 * cleared whenever no awarded own escort is shown; touching it opens the detail overlay for
	 * that escort.
	 */
	private int[] bellRect;
	/**
	 * x, y, width, height of the friend list, built by initSlots; the setup screen reads it every
	 * frame to place the protect button below the list.
	 */
	private int[] panelRect;
	/**
	 * Per-slot hit rectangles on the setup screen, filled once per slot from the picture bounds
	 * the first time that slot is drawn.
	 */
	private short[][] slotRects;
	private Texture2D mainBg;
	private Texture2D escortBg;
	private Texture2D battleBg;
	private Texture2D detailBg;
	private Texture2D robWinBg;
	private Texture2D robLoseBg;
	private Texture2D infoPanelBg;
	private Texture2D infoPanelAltBg;
	Texture2D optionSelectedImg;
	Texture2D optionImg;
	private Texture2D moneyIcon;
	private Texture2D fameIcon;
	private Texture2D helpButtonImg;
	private Texture2D helpIconImg;
	private Texture2D battleTitleLeft;
	private Texture2D battleTitleRight;
	private Texture2D returnImg;
	private Texture2D returnPressedImg;
	private Texture2D buttonImg;
	private Texture2D buttonPressedImg;
	private Texture2D buttonDisabledImg;
	private Texture2D closePressedImg;
	private Texture2D closeImg;
	private Texture2D changeImg;
	private Texture2D refreshImg;
	Texture2D refreshDisabledImg;
	Texture2D startEscortImg;
	private Texture2D robImg;
	/**
	 * Normal and disabled name plates for slots 1 to 5, indexed by slot minus one.
	 */
	private Texture2D[] nameImages;
	private Texture2D[] nameDisabledImages;
	/**
	 * Every request method sets this before sending; while it is true onTouchEvent2 consumes each
	 * touch without acting on it.
	 */
	boolean requesting;
	int pendingCount;
	/**
	 * Countdown of a pending invite; while non-null the protect button is disabled and its
	 * remaining time replaces the hint text under the button.
	 */
	CountdownTimer pendingTimer;
	/**
	 * ARGB ints: -1 is opaque white, and -16777216 is 0xFF000000, opaque black, used as the text
	 * shadow.
	 */
	private int textColor = -1;
	private int shadowColor = -16777216;
	/**
	 * Copied from function 25's requirements in onEnter when that function exists.
	 */
	int[][] guardPositions;
	private CharacterData[] self;
	private int[] selfIds;
	/**
	 * Enemy formation positions, each raised by 9 in parseBattleData so enemy position 1 becomes
	 * 10, after the own positions 1 to 9.
	 */
	private int[] enemyPos;
	private CharacterData[] enemyBox;
	/**
	 * Both come from the battle data; a robPercent of zero or less makes the win panel show zero
	 * money and fame.
	 */
	int result;
	int robPercent;
	/**
	 * Five hit rectangles for the main list, recreated empty by each onEnter and filled lazily
	 * while drawing.
	 */
	public int[][] recordRects;
	/**
	 * Escorts drawn on the main list, taken from Escort.getEscortsToSend when GameData has an
	 * escort list.
	 */
	public Escort[] recordList;
	public int selectedSlot;
	private int panelX;
	private int panelY;
	Paint paint;
	BattleManager2 battleView;
	Button2 skipButton;
	/**
	 * Passed to every BattleManager2 that loadBattle creates.
	 */
	ResultCallback listener = new BattleResultCallback2(this);
	/**
	 * Gold cost shown on the setup screen once the free refreshes are used up.
	 */
	int hoeCost = 10;
	long delayMillis = 5000L;
	ItemList slotList;
	HelpButton changeButton;
	HelpButton refreshButton;
	HelpButton helpDialogButton;
	HelpButton nameChangeButton;
	Escort selectedEscort;
	int startIndex = 0;
	int stepValue = 1;
	int textLineHeight;
	private int selectedRecordIndex;
	/**
	 * Recomputed at the start of every draw from the server time of day.
	 */
	public boolean flowerWindowOpen;
	boolean inDetail;
	String colorTag = "0xffff0000";
	int slotPerRow = 5;
	public int defaultColor = 0xffffffff;
	Button2 summonButton;
	int slotCount = 5;
	/**
	 * robbedLimit is only shown as the denominator of the robbed count in the detail overlay.
	 */
	int robbedLimit = 2;
	/**
	 * Only dailyProtectLimit gates anything, the protect button; the rob and help limits are only
	 * shown as denominators.
	 */
	int dailyProtectLimit = 3;
	int dailyRobLimit = 4;
	int helpLimit = 3;
	private Button2 confirmButton;
	private Button2 cancelButton;
	Button2 protectButton;
	Button2 helpButton;
	private HelpButton helpHintButton;
	private FriendSelectView friendSelect;

	/**
	 * Loot rate in tenths: money 1000 gives 1000 * 2 / 10 = 200 in the detail overlay and on the
	 * win panel.
	 */
	int robRateNum = 2;
	/**
	 * When the own level minus the escort's quality is at least this, the detail overlay shows
	 * zero rewards.
	 */
	int minLevelDiff = 5;
	int extraCount = 200;
	int waitMillis = 15000;

	CountdownTimer bellLabel;

	/**
	 * Id of the friend who accepted the help invite (the bell owner); a started escort records it
	 * as its owner.
	 */
	int gridCount;

	/**
	 * Rebuilds GameData's escort list from the server rows, skipping the player's own escort and
	 * adding 20% money and reputation to escorts whose start falls in a bonus window; the list
	 * becomes null for a null array, and on a JSON error it keeps the rows parsed so far.
	 */
	public static void loadRecords(JSONArray jsonarray) {
		DebugLog.logVerbose(tag, (new StringBuilder("jsonArray =>"))
				.append(jsonarray).toString());
		try {
			// Cleared first so rows from an earlier call never mix with this one.
			GameData.getInstance().escortList = null;
			for (int i = 0; jsonarray != null && i < jsonarray.length(); i++) {
				Escort escort = new Escort(jsonarray.getJSONArray(i), 0);
				if (escort.getPlayerId() == GameData.getInstance().roles[GameData.roleIndex]
						.getRoleId())
					continue;
				// Start of the escort in milliseconds after its day's start: arrival minus
				// duration. Arrival at 12:40 with a 30-minute duration gives 12:10, inside the
				// first window.
				long delta = (escort.arriveTime - CommonUtils
						.startOfDayGmt8(escort.arriveTime))
						- escort.getDuration() * 60 * 1000;
				// An escort that starts before midnight and arrives after it gets a negative
				// offset and never matches a window.
				boolean buff = (delta >= firstWindowStart && delta <= firstWindowEnd)
						|| (delta >= secondWindowStart && delta <= secondWindowEnd);
				if (buff) {
					// A fifth by integer division: money 1000 becomes 1200, money 4 gains nothing
					// because 4 / 5 is 0.
					escort.setMoney(escort.getMoney()
							+ escort.getMoney() / 5);
					escort.setReputation(escort.getReputation()
							+ escort.getReputation() / 5);
				}
				// appendEscort returns the list to keep, so the field is reassigned each time.
				GameData.getInstance().escortList = Escort.appendEscort(
						GameData.getInstance().escortList, escort);
			}
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
	}

	/**
	 * Loads the battle fields from the server's battle data; any failure is printed and the fields
	 * read so far are kept.
	 */
	void parseBattleData(JSONObject jsonobject) {
		try {
			// Clearing the previous battle first means that if parsing throws partway, the fields
			// not yet read are empty rather than left over from the last battle.
			if (enemyBox != null || randomSeed != null) {
				randomSeed = null;
				enemyBox = null;
				self = null;
				pfLevel = 0;
				pfName = null;
				enemyPos = null;
				bfNum = 0;
				bfLevel = 0;
				bfName = null;
			}
			// "random" sits on the top-level object, while enemy boxes and positions come from its
			// "initdata" child.
			randomSeed = CommonUtils.getIntArray(jsonobject, "random");
			JSONObject jsonobject1 = jsonobject.getJSONObject("initdata");
			pfLevel = jsonobject.optInt("pflv");
			pfName = (new Formation(jsonobject.optInt("pfnum"))).getName();
			enemyBox = MapEvent.parseBoxes(
					jsonobject1.getJSONArray("enemybox"), getTextureLayer());
			enemyPos = CommonUtils.getIntArray(jsonobject1, "enemypos");
			bfNum = jsonobject.optInt("bfnum");
			bfLevel = jsonobject.optInt("bflv");
			result = jsonobject.optInt("result");
			robPercent = jsonobject.optInt("robpercent");
			bfName = (new Formation(bfNum)).getName();
			// Shift enemy positions past the own range of 1 to 9, so an enemy at position 3
			// becomes 12.
			for (int i = 0; enemyPos != null && i < enemyPos.length; i++)
				enemyPos[i] += 9;

		} catch (Exception jsonexception) {
			jsonexception.printStackTrace();
		}
	}

	public GuardFlowerView(Context context) {
		super(context);
	}

	/**
	 * Draws the battle view for the current state, taking state from 1 to 2 through loadBattle and
	 * from 2 to 3 when the start animation ends.
	 */
	private void drawLoading(int i, int j, GL10 gl) {
		if (state == 1) {
			// The loading animation and background live on CityScene and are created only once,
			// then reused by every later battle.
			if (CityScene.getInstance().loadingAnim == null) {
				CityScene.getInstance().loadingAnim = new SpriteAnimation();
				CityScene.getInstance().loadingAnim.loadData("/sys/btstart.av",
						"pics", 10);
				CityScene.getInstance().loadingAnim.setPosition(
						GlDrawer.getViewWidth() / 2,
						GlDrawer.getViewHeight() / 2);
			}
			if (CityScene.getInstance().cachedImage == null)
				CityScene.getInstance().cachedImage = CommonUtils.loadImage(
						null, "/sys/menu_bg10.png", 10, false);
			// In state 1 the animation is held at frame 0; advancing starts in state 2.
			if (CityScene.getInstance().loadingAnim != null) {
				CityScene.getInstance().loadingAnim.setFrame(0);
				short quads[] = CityScene.getInstance().loadingAnim
						.getCurrentQuads();
				if (quads != null) {
					// Entries 2 and 3 of the frame quads are its width and height; scaling by view
					// size over frame size stretches the frame to fill the view, so an 800x480
					// view and a 400x240 frame give 2 and 2.
					short w = quads[2];
					short h = quads[3];
					float scaleX = (float) GlDrawer.getViewWidth() / w;
					float scaleY = (float) GlDrawer.getViewHeight() / h;
					CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX,
							scaleY);
				} else {
					CityScene.getInstance().loadingAnim.draw(gl);
				}
				CityScene.getInstance().drawLoadingText(gl, "加载中", false);
			}
			// loadBattle sets state to 2, so the build runs once, unless the detail overlay is
			// open, in which case state 1 repeats each frame.
			if (!inDetail)
				loadBattle();
		} else if (state == 2) {
			// While the detail overlay is open nothing is drawn in state 2 and the animation does
			// not advance, so the battle start is held back.
			if (inDetail)
				return;
			if (CityScene.getInstance().loadingAnim != null) {
				short quads[] = CityScene.getInstance().loadingAnim
						.getCurrentQuads();
				if (quads != null) {
					short w = quads[2];
					short h = quads[3];
					float scaleX = (float) GlDrawer.getViewWidth() / w;
					float scaleY = (float) GlDrawer.getViewHeight() / h;
					CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX,
							scaleY);
				} else {
					CityScene.getInstance().loadingAnim.draw(gl);
				}
				CityScene.getInstance().loadingAnim.advance(true);
				// The battle starts when the current frame reaches the last index, frame count
				// minus one.
				if (CityScene.getInstance().loadingAnim.getFrame() >= CityScene
						.getInstance().loadingAnim.getCurrentFrameCount() - 1) {
					battleView.startBattle(randomSeed);
					state = 3;
				}
				CityScene.getInstance().drawLoadingText(gl, "加载中", true);
				return;
			}
		} else if (state == 3 || state == 4 || state == 5) {
			// The battle background is centered using escortBg's size, so escortBg must already be
			// loaded here.
			if (battleBg != null)
				battleBg.draw(gl, i + escortBg.getWidth() / 2, j
						+ escortBg.getHeight() / 2, 3);
			if (battleView != null) {
				battleTitleLeft.draw(gl, 0, 0, 20);
				paint.setColor(-1);
				battleTitleRight.draw(gl, getWidth2(), 0, 24);
				paint.setTextSize(13F);
				paint.setColor(-1447870);
				GlDrawer.getInstance(gl).drawText5(gl,
						GameData.getInstance().roles[GameData.roleIndex].name,
						getX() + 63, getY() + battleTitleLeft.getHeight() / 2 - 7, 6, paint);
				// The right title shows the escort's getName when its owner id is positive,
				// otherwise its roleName.
				if (selectedEscort.getOwnerId() > 0)
					GlDrawer.getInstance(gl).drawText5(
							gl,
							(new StringBuilder())
									.append(selectedEscort.getName())
									.toString(), getX() + getWidth2() - 63,
							getY() + battleTitleLeft.getHeight() / 2 - 7, 10, paint);
				else
					GlDrawer.getInstance(gl).drawText5(
							gl,
							(new StringBuilder()).append(
									selectedEscort.roleName).toString(),
							getX() + getWidth2() - 63, getY() + battleTitleLeft.getHeight() / 2 - 7, 10,
							paint);
				paint.setTextSize(12F);
				paint.setColor(-2442679);
				int a1 = Tools.getFontHeight(paint);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						(new StringBuilder()).append(pfName).append(pfLevel)
								.append("级").toString(), getX() + 63,
						getY() + battleTitleLeft.getHeight() / 2 + a1 - 5, 6, paint);
				GlDrawer.getInstance(gl)
						.drawText5(
								gl,
								(new StringBuilder())
										.append(bfName)
										.append(bfLevel)
										.append("级")
										.toString(),
								(getX() + getWidth2() - 63), getY() + battleTitleLeft.getHeight() / 2 + a1 - 5,
								10, paint);
				battleView.drawBattle(gl);
				// Units tick only on even frames, at half the draw rate.
				if (CityScene.frameCounter % 2 == 0)
					battleView.tickUnits();
				// The skip button is pinned to the bottom-right corner of the view and exists only
				// in state 3.
				if (state == 3 && skipButton != null) {
					skipButton.setPosition(
							GlDrawer.getViewWidth() - skipButton.getWidth2(),
							GlDrawer.getViewHeight() - skipButton.getHeight2());
					skipButton.draw(gl);
				}
			}
		}
	}

	/**
	 * Draws the left column of the main list bottom-up from y plus height minus 35: own escort
	 * name plate, timer and picture, three daily counters, and the protect button.
	 */
	private void drawProtectInfo(GL10 gl, int x, int y, int i1) {
		paint.setTextSize(15F);
		int h = Tools.getFontHeight(paint);
		int x01 = x + 22;
		// With y at panelY + 50 and height 400, the first counter line sits at panelY + 415, and
		// each further counter is one font height plus 5 higher.
		int y01 = (y + i1) - 35;
		int centerX = x + 92;
		// Base line for the picture and button: four text lines plus the button height above the
		// lowest counter.
		int i3 = y01 - h * 4 - protectButton.getHeight2();
		paint.setColor(-65536);
		if (GameData.getInstance().selfEscort != null
				&& GameData.getInstance().selfEscort.awarded) {
			// Slots are 1-based, so slot 1 uses name plate 0.
			nameImages[GameData.getInstance().selfEscort.getSlot() - 1].draw(gl,
					centerX, y + 40, 17);
			if (GameData.getInstance().selfEscort.arriveTask != null)
				CommonUtils.drawGlText(gl,
						GameData.getInstance().selfEscort.arriveTask.getTimeText(1), centerX,
						i3 - 10, 33, paint);
			SpriteAnimation animation = GameData.getInstance().selfEscort
					.getPicture();
			if (animation != null) {
				animation.setPosition(centerX, i3 - 30 - 5);
				animation.draw(gl);
			}
			// The hit rectangle is taken once from the first drawn frame's bounds, left half a
			// width from center and top one height above the picture's anchor.
			if (bellRect == null && animation != null)
				bellRect = (new int[] {
						centerX - animation.getBounds()[2] / 2,
						i3 - 30 - 5 - animation.getBounds()[3],
						animation.getBounds()[2], animation.getBounds()[3] });
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "当前无护送任务", centerX,
					i3 - 100, 17, paint);
			// Dropping the rectangle here stops a stale tap from opening a detail overlay when no
			// own escort is shown.
			bellRect = null;
		}
		GlDrawer.getInstance(gl).drawText4(
				gl,
				(new StringBuilder()).append("协助护花次数   ")
						.append(GameData.getInstance().gallantsHelpTimes).append("/")
						.append(helpLimit).toString(), x01, y01, textColor,
				shadowColor, 1, 20, paint);
		GlDrawer.getInstance(gl).drawText4(
				gl,
				(new StringBuilder()).append("今日劫花次数   ")
						.append(GameData.getInstance().flRob).append("/")
						.append(dailyRobLimit).toString(), x01, y01 - h - 5,
				textColor, shadowColor, 1, 20, paint);
		GlDrawer.getInstance(gl).drawText4(
				gl,
				(new StringBuilder()).append("今日护花次数   ")
						.append(GameData.getInstance().gallantsTimes).append("/")
						.append(dailyProtectLimit).toString(),
				x01, (y01 - h * 2) - 10, textColor, shadowColor, 1, 20, paint);
		protectButton.setPosition(
				centerX - protectButton.getWidth2() / 2, i3);
		protectButton.draw(gl);
	}

	/**
	 * Draws the detail overlay for selectedEscort, centered on the main background, with reward
	 * figures depending on whose escort it is.
	 */
	private void drawDetail(GL10 gl) {
		int c = detailBg.getWidth();
		int d = detailBg.getHeight();
		// Centers the overlay on the main background's center, not on the view.
		int j1 = (panelX + mainBg.getWidth() / 2) - c / 2;
		int k1 = (panelY + mainBg.getHeight() / 2) - d / 2;
		detailBg.draw(gl, j1, k1, 20);
		cancelButton
				.setPosition(detailBg.getWidth() + j1 - cancelButton.getWidth2(), k1);
		cancelButton.draw(gl);
		int e1 = selectedEscort.beropCount;
		// Own escort: rewards after the recorded loss, so money 1000 with beropLoss 25 shows 1000
		// * 75 / 100 = 750.
		int i = selectedEscort.getMoney() * (100 - selectedEscort.beropLoss) / 100;
		int j = selectedEscort.getReputation()
				* (100 - selectedEscort.beropLoss) / 100;
		String s;
		if (selectedEscort.getPlayerId() == GameData.getInstance().roles[GameData.roleIndex]
				.getRoleId())
			s = "护花可得";
		else {
			// Other players' escorts show the rob share instead and get the rob button in the
			// lower-right corner.
			i = selectedEscort.getMoney() * robRateNum / 10;
			j = selectedEscort.getReputation() * robRateNum / 10;
			nameChangeButton.setPosition(j1 + detailBg.getWidth()
					- nameChangeButton.getWidth2() - 35, (k1 + detailBg.getHeight())
					- nameChangeButton.getHeight2() - 35);
			nameChangeButton.draw(gl);
			s = "劫花可得";
		}
		paint.setTextSize(17F);
		GlDrawer.getInstance(gl).drawText4(
				gl,
				(new StringBuilder()).append(selectedEscort.roleName)
						.append("    Lv").append(selectedEscort.getQuality())
						.toString(), j1 + c / 2, k1 + 16, -14036, shadowColor,
				1, 3, paint);
		int i2 = (j1 + 30);
		int j2 = (k1 + 25);
		int k2 = j2 + (Tools.getFontHeight(paint) + 10);
		GlDrawer.getInstance(gl).drawText4(gl, "护送对象", i2, k2, -1450955,
				shadowColor, 1, 20, paint);
		GlDrawer.getInstance(gl)
				.drawText4(
						gl,
						selectedEscort.getDescription(),
						(i2 + Tools.measureText(paint, "护送对象：") + 15), k2,
						textColor, shadowColor, 1, 20, paint);
		int l2 = k2 + (Tools.getFontHeight(paint) + 10);
		GlDrawer.getInstance(gl).drawText4(gl, "被劫次数", i2, l2, -1450955,
				shadowColor, 1, 20, paint);
		GlDrawer.getInstance(gl).drawText4(
				gl,
				(new StringBuilder()).append(e1).append("/")
						.append(robbedLimit).toString(),
				i2 + Tools.measureText(paint, "被劫次数：") + 15, l2, textColor,
				shadowColor, 1, 20, paint);
		int i3 = l2 + (Tools.getFontHeight(paint) + 10);
		GlDrawer.getInstance(gl).drawText4(gl, "护送好友", i2, i3, -1450955,
				shadowColor, 1, 20, paint);
		GlDrawer.getInstance(gl).drawText4(gl, selectedEscort.getName(),
				i2 + Tools.measureText(paint, "护送好友：") + 15, i3, textColor,
				shadowColor, 1, 20, paint);
		int j3 = i3 + (Tools.getFontHeight(paint) + 10);
		GlDrawer.getInstance(gl).drawText4(gl, s, i2, j3, -1450955, shadowColor,
				1, 20, paint);
		int k3 = j3 + (Tools.getFontHeight(paint) + 10);
		// Applies to own and others' escorts alike: level 40 against quality 35 zeroes both
		// figures.
		if (GameData.getInstance().roles[GameData.roleIndex].getLevel()
				- selectedEscort.getQuality() >= minLevelDiff)
			j = i = 0;
		moneyIcon.draw(gl, i2, k3, 20);
		GlDrawer.getInstance(gl).drawText4(
				gl,
				(new StringBuilder()).append(i).toString(),
				i2 + moneyIcon.getWidth() + 15,
				k3 + Tools.getFontHeight(paint) / 2, textColor, shadowColor, 1,
				6, paint);
		k3 += Tools.getFontHeight(paint) + 10;
		fameIcon.draw(gl, i2, k3, 20);
		// The fame figure's x is pushed further right by the measured width of the money figure.
		GlDrawer.getInstance(gl)
				.drawText4(
						gl,
						(new StringBuilder()).append(j).toString(),
						i2
								+ fameIcon.getWidth()
								+ 15
								+ Tools.measureText(paint,
										(new StringBuilder()).append(i)
												.toString()),
						Tools.getFontHeight(paint) / 2 + k3, -1248245,
						shadowColor, 1, 10, paint);
		// Later drawing relies on size 15, so the overlay's 17 is set back here.
		paint.setTextSize(15F);
	}

	private void drawRecordList(GL10 gl, int i, int j, int dis) {
		// 每个格子的位置
		int i1 = dis / 5;
		// The column unit is a fifth of the width: 532 gives 106. Entries 0 to 2 form a top row at
		// offsets 53, 265 and 477 from the left edge, and entries 3 and 4 a bottom row at 159 and
		// 371, midway between them.
		if (recordList != null) {
			for (int j1 = 0; j1 < recordList.length; j1++) {
				Escort escort = recordList[j1];
				SpriteAnimation picture = escort.getPicture();
				if (picture == null && battleEffects != null
						&& escort.getSlot() <= battleEffects.length)
					picture = battleEffects[escort.getSlot() - 1];
				// The position repeats every five entries, so a sixth entry lands on the first
				// one's spot.
				int k1 = (i + j1 % 5 * i1 * 2);
				int x = (k1 + i1 / 2);
				// Top row: name 176 above the base line, picture ending 10 above it, status text
				// on it.
				int l1 = j - 10;
				int i2 = j - 176;
				int k2;
				// 第4和5朵花
				if (j1 % 5 == 3 || j1 % 5 == 4) {
					// 3 / 4 is 0 and 4 / 4 is 1, so entry 3 moves one unit and entry 4 two units
					// before the extra unit added next.
					x = ((i + i1 / 2) + (j1 % 5 / 4 + 1) * i1);
					// 将x向右移动长度i1
					if (j1 % 5 == 4)
						x += i1;
					// Bottom row sits below the base line: name at +20, picture ending at +185,
					// status at +196.
					i2 = j + 20;
					k2 = (j + 196);
					l1 = j + 185;
				} else {
					k2 = j;
				}
				// Name is drawn left of x and the level right of it.
				GlDrawer.getInstance(gl).drawText4(gl, escort.roleName, x - 5,
						i2, -14194500, -5859426, 1, 24, paint);
				GlDrawer.getInstance(gl).drawText4(gl,
						"LV." + escort.getQuality(), x + 5, i2, -14194500,
						-5859426, 1, 20, paint);

				if (picture != null) {
					picture.setPosition(x, l1);
					picture.draw(gl);
				}
				// An entry with awarded false shows a fixed message; an awarded entry shows the
				// remaining time of its arrival timer.
				if (!recordList[j1].awarded)
					GlDrawer.getInstance(gl).drawText4(gl, "此玩家已护送成功  ", x,
							k2, -55787, -5859426, 1, 17, paint);
				else
					CommonUtils.drawGlTextScaled(gl,
							"剩余时间   " + escort.arriveTask.getTimeText(1), x, k2, -55787,
							-5859426, 17, paint);
				// Rectangles are filled once per entry and only after a picture exists, so an
				// entry without a picture cannot be touched.
				if (recordRects != null && recordRects[j1] == null
						&& picture != null)
					recordRects[j1] = new int[] {
							x - picture.getBounds()[2] / 2,
							l1 - picture.getBounds()[3],
							picture.getBounds()[2], picture.getBounds()[3] };
			}

		}
		// Drawn after the list so the overlay covers it.
		if (inDetail)
			drawDetail(gl);
	}

	/**
	 * Lazily builds the shared view with the application context; onEnter must still run before it
	 * can draw.
	 */
	public static GuardFlowerView getInstance() {
		if (instance == null)
			instance = new GuardFlowerView(App.getInstance().getAppContext());
		return instance;
	}

	/**
	 * All textures of this view are loaded under this layer so recycle can release them in one
	 * call.
	 */
	public static int getTextureLayer() {
		return 1025;
	}

	/**
	 * Reuses the shared view if there is one and makes it live and visible again.
	 */
	public static GuardFlowerView open(Context context) {
		if (instance == null)
			instance = new GuardFlowerView(context);
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Clears the static escort state and drops the shared view, so the next access starts over.
	 */
	public static void reset() {
		firstOpen = true;
		selectedIndex = 0;
		Escort.escortReceiveIds = null;
		bellOwnerText = null;
		bellLoaded = false;
		bellOwner = null;
		currentBellOwner = null;
		Escort.clearEscortConfig();
		instance = null;
	}

	/**
	 * Adds a bonus-window notice, only on channels whose id ends with "999". Windows are computed
	 * here with the same bounds as the static fields: 12:15 is 44,100,000 ms, inside 43,200,000 to
	 * 45,000,000.
	 */
	public static void showFlowerBonusNotice() {
		if (!App.channelId.endsWith("999"))
			return;
		long dayTime = GameData.getServerTime()
				- CommonUtils.startOfDayGmt8(GameData.getServerTime());
		long start1 = 12L * 3600000;
		long end1 = start1 + 3600000 / 2;
		long start2 = 18L * 3600000;
		long end2 = start2 + 3600000 / 2;
		if (dayTime >= start1 && dayTime <= end1 || dayTime >= start2 && dayTime <= end2)
			NoticeCenter
					.getInstance()
					.addNotice(
							"护花增益",
							"亲，<0xff9afc00>护花增益</>时段到了，所有护花奖励增加<0xff9afc00>20%</>，快快行动吧~",
							25, GameData.getServerTime());
	}

	/**
	 * Only acts on a live view showing the main list with a built protect button. Below the daily
	 * limit the button is enabled, then disabled again if the own escort is awarded; at the limit
	 * it is left as it is.
	 */
	public static void refreshProtectButton() {
		if (instance != null) {
			DebugLog.print(" GameData.getInstance().gallants_times ==> "
					+ GameData.getInstance().gallantsTimes);
			if (GameData.getInstance().gallantsTimes < instance.dailyProtectLimit
					&& instance.protectButton != null && instance.viewState == 1) {
				DebugLog.print(" ============ ");
				instance.protectButton.setEnabled(true);
				if (GameData.getInstance().selfEscort != null
						&& GameData.getInstance().selfEscort.awarded) {
					DebugLog.print(" ============111 ");
					instance.protectButton.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Asks the server to refresh the beauty slots; the packet is act 1703, the session key or an
	 * empty string, then the refresh mode.
	 */
	public void requestRefresh(int i) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeShort(1703);
			dataoutputstream
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			// writeByte keeps only the low 8 bits, so the mode must fit in a byte.
			dataoutputstream.writeByte(i);
			NetManager
					.send(1703,
							bytearrayoutputstream.toByteArray(),
							new ProtectNetHandler(this),
							(new StringBuilder(
									"发送刷新美女的数据请求编号 act = 1703 刷新方式：")).append(i)
									.toString(), true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Draws the current screen, then advances the shared slot effects every other frame unless the
	 * battle view is shown.
	 */
	@Override
	public void draw(GL10 gl) {
		if (!isShown())
			return;
		// Time of day on the server in milliseconds after the start of its GMT+8 day.
		long dayTime = GameData.getServerTime()
				- CommonUtils.startOfDayGmt8(GameData.getServerTime());
		if (dayTime >= firstWindowStart && dayTime <= firstWindowEnd || dayTime >= secondWindowStart
				&& dayTime <= secondWindowEnd)
			flowerWindowOpen = true;
		else
			flowerWindowOpen = false;
		// Main list: currency labels along the top, own escort column on the left, other players'
		// escorts on the right, buttons at the edges.
		if (viewState == 1) {
			if (mainBg != null) {
				mainBg.draw(gl, panelX + mainBg.getWidth() / 2, panelY
						+ mainBg.getHeight() / 2, 3);
				GameData.getInstance().moneyLabel.draw(gl, panelX + 100, panelY + 28,
						3);
				GameData.getInstance().goldLabel
						.draw(gl, panelX + 220, panelY + 28, 3);
				GameData.getInstance().reputationLabel
						.draw(gl, panelX + 340, panelY + 28, 3);
				drawProtectInfo(gl, panelX + 22, panelY + 50, 400);
				drawRecordList(gl, panelX + 240, panelY + 250, 532);
				// Change button sits 19 px in from the bottom-right corner of the background.
				changeButton.setPosition(panelX + mainBg.getWidth() - 19
						- changeButton.getWidth2(), panelY + mainBg.getHeight()
						- 19 - changeButton.getHeight2());
				changeButton.draw(gl);
				helpButton.draw(gl);
				helpHintButton.setPosition(panelX + 483, panelY + 24);
				helpHintButton.draw(gl);
				helpHintButton.setVisible(true);
				helpIconImg.draw(gl, panelX + 483 + helpHintButton.getWidth2() / 2,
						panelY + 24 + helpHintButton.getWidth2() / 2, 3);
			}
		} else if (viewState == 2) {
			// Slot centers start at x 247 and step 115: 247, 362, 477, 592, 707.
			int j1 = 247;
			if (escortBg != null) {
				escortBg.draw(gl, panelX + escortBg.getWidth() / 2, panelY
						+ escortBg.getHeight() / 2, 3);
				GameData.getInstance().moneyLabel.draw(gl, panelX + 100, panelY + 28,
						3);
				GameData.getInstance().goldLabel
						.draw(gl, panelX + 220, panelY + 28, 3);
				GameData.getInstance().reputationLabel
						.draw(gl, panelX + 340, panelY + 28, 3);
				// Common y of the slot pictures' anchor.
				int k1 = 262;
				if (rescueRecords != null) {
					Escort someEscort[] = rescueRecords;
					int i1 = someEscort.length;
					for (int l1 = 0; l1 < i1; l1++) {
						Escort escort = someEscort[l1];
						SpriteAnimation animation = escort.getBigPicture();
						Texture2D texture2d = nameDisabledImages[l1];
						// The selected slot uses its icon and bright name plate; the others use
						// the big picture and the disabled plate.
						if (selectedIndex == l1) {
							animation = escort.getIcon();
							texture2d = nameImages[l1];
						}
						// Fallback when the escort has no picture: the alternate effect, or for
						// the selected slot the main effect.
						if (animation == null && battleEffectsAlt != null
								&& l1 < battleEffectsAlt.length) {
							animation = battleEffectsAlt[l1];
							if (selectedIndex == l1 && battleEffects != null
									&& l1 < battleEffects.length)
								animation = battleEffects[l1];
						}
						// Last fallback loads a picture from the escort title table under this
						// view's layer, with the extra true flag for unselected slots.
						if (animation == null && Escort.escortTitles != null) {
							animation = new SpriteAnimation();
							if (selectedIndex == l1)
								animation.loadData(Escort.escortTitles[l1],
										"pics", getTextureLayer());
							else
								animation.loadData(Escort.escortTitles[l1],
										"pics", getTextureLayer(), true);
						}
						if (animation != null) {
							animation.setPosition(j1, k1);
							animation.draw(gl);
						}
						if (texture2d != null)
							texture2d.draw(gl, j1, 92, 17);
						// Cast to short; the rectangle is kept from the first drawn frame.
						if (slotRects[l1] == null && animation != null)
							slotRects[l1] = (new short[] {
									(short) (j1 - animation.getBounds()[2] / 2),
									(short) (k1 - animation.getBounds()[3]),
									animation.getBounds()[2],
									animation.getBounds()[3] });
						// After the loop the x has moved one step past the last slot.
						j1 += 115;
					}

					// Stepping back one slot puts the summon button under the fifth slot at x 707;
					// it is hidden when that slot is the selected one.
					if (selectedIndex < 4) {
						summonButton.setPosition(j1 - 115 - summonButton.getWidth2() / 2, 342
								- summonButton.getHeight2() - 10);
						summonButton.draw(gl);
					}
				}
				int i2 = Tools.getFontHeight(paint) + 5;
				GlDrawer.getInstance(gl).drawText4(gl, "护送时间：", 220, 357,
						textColor, shadowColor, 1, 20, paint);
				// Reads rescueRecords[selectedIndex] without a null check, so onEnter must have
				// built the records.
				GlDrawer.getInstance(gl)
						.drawText4(
								gl,
								(new StringBuilder())
										.append(rescueRecords[selectedIndex]
												.getDuration()).append("分钟")
										.toString(), 220,
								357 + Tools.getFontHeight(paint), -2307317,
								shadowColor, 1, 20, paint);
				int colorVal = -1169645;
				String txt[] = new String[] { "每日12:00-12:30、",
						"18:00-18:30时间段",
						"内开始护送可增加", "20%的奖励" };
				int j2 = 0;
				// In a window j2 becomes 20 percent and the text names the window's end; the
				// second window only changes the text.
				if (flowerWindowOpen) {
					colorVal = -2307317;
					j2 = 20;
					txt = (new String[] { "当前至12:30前", "开始护送可增加",
							"20%的奖励" });
					if (dayTime >= secondWindowStart && dayTime <= secondWindowEnd) {
						txt = (new String[] { "当前至18:30前",
								"开始护送可增加", "20%的奖励" });
						j2 = 20;
					}
				}
				for (int k2 = 0; k2 < txt.length; k2++)
					GlDrawer.getInstance(gl).drawText4(
							gl,
							txt[k2],
							340,
							Tools.getFontHeight(paint) * k2 + 357,
							colorVal,
							shadowColor,
							1,
							20,
							paint);

				// Reward plus j2 percent: money 1000 in a window shows 1000 + 1000 * 20 / 100 =
				// 1200.
				int l2 = rescueRecords[selectedIndex].getMoney();
				int moneyReward = l2 + rescueRecords[selectedIndex].getMoney()
						* j2 / 100;
				int l3 = rescueRecords[selectedIndex].getReputation();
				int repReward = rescueRecords[selectedIndex].getReputation()
						* j2 / 100 + l3;
				GlDrawer.getInstance(gl).drawText4(
						gl,
						(new StringBuilder()).append(repReward)
								.append("声望").toString(),
						220,
						475 - Tools.getFontHeight(paint),
						-2307317,
						shadowColor,
						1,
						36,
						paint);
				GlDrawer.getInstance(gl).drawText4(
						gl,
						(new StringBuilder()).append(moneyReward)
								.append("铜钱")
								.toString(), 220, 475
								- Tools.getFontHeight(paint) * 2, -2307317,
						shadowColor, 1, 36, paint);
				GlDrawer.getInstance(gl).drawText4(gl, "护送奖励：", 220,
						475 - Tools.getFontHeight(paint) * 3, textColor,
						shadowColor, 1, 36, paint);
				int i3 = 475 - i2;
				// Once the used refreshes reach the free count, the gold cost is shown; otherwise
				// the remaining count, so 3 free with 1 used shows 2.
				if (GameData.getInstance().flRef >= GameData.getInstance().freeRefreshTimes)
					GlDrawer.getInstance(gl).drawText4(
							gl,
							(new StringBuilder()).append("需要")
									.append(hoeCost).append("金锭").toString(),
							refreshButton.getWidth2() / 2 + 500, i3, -65536,
							shadowColor, 1, 33, paint);
				else
					GlDrawer
							.getInstance(gl)
							.drawText4(
									gl,
									(new StringBuilder())
											.append("剩余免费刷新次数：")
											.append((GameData.getInstance().freeRefreshTimes - GameData
													.getInstance().flRef))
											.append("次").toString(),
									refreshButton.getWidth2() / 2 + 500, i3,
									-2307317, shadowColor, 1, 33, paint);
				refreshButton.setPosition(500, (i3 - refreshButton
						.getHeight2() - Tools.getFontHeight(paint) - 2));
				refreshButton.draw(gl);
				// With no bell owner, the own escort's name and timer are shown when it has an
				// arrival timer, otherwise the protect button's enabled state is set.
				if (currentBellOwner == null) {
					if (GameData.getInstance().selfEscort != null
							&& GameData.getInstance().selfEscort.arriveTask != null)
						CommonUtils
								.drawGlTextScaled(
										gl,
										(new StringBuilder())
												.append(GameData.getInstance().selfEscort.getName())
												.append("  ")
												.append(GameData
														.getInstance().selfEscort.arriveTask
														.getTimeText(1)).toString(),
										755 - helpDialogButton.getWidth2() / 2, i3
												- helpDialogButton.getHeight2() - 10,
										-1169645, shadowColor, 33, paint);
					else {
						// A pending invite timer always disables the protect button. Otherwise the
						// button is enabled unless the current escort is already awarded or the
						// daily protect count is used up.
						if (pendingTimer != null)
							protectButton.setEnabled(false);
						else if ((GameData.getInstance().selfEscort == null
								|| !GameData.getInstance().selfEscort.awarded)
								&& GameData.getInstance().gallantsTimes < dailyProtectLimit)
							protectButton.setEnabled(true);
						else
							protectButton.setEnabled(false);
					}
				} else if (bellOwnerText != null)
					CommonUtils
							.drawGlTextScaled(gl,
									(new StringBuilder()).append(bellOwnerText)
											.append("  ")
											.append(currentBellOwner.getTimeText(1))
											.toString(), (755 - helpDialogButton
											.getWidth2() / 2), (i3 - helpDialogButton
											.getHeight2() - 10), -1169645,
									shadowColor, 33, paint);
				// The start-escort button is anchored to the right at x 755, just above the
				// refresh text line.
				helpDialogButton.setPosition(755 - helpDialogButton.getWidth2(), (i3 - helpDialogButton
						.getHeight2()));
				helpDialogButton.draw(gl);
				if (slotList != null)
					slotList.draw(gl);
				// The protect button is centered under the friend list: with the list at x 10 and
				// width 153 its center is x 86.
				int j3 = panelRect[0] + panelRect[2] / 2;
				int k3 = panelRect[1] + panelRect[3] + 10;
				protectButton.setPosition(j3 - protectButton.getWidth2() / 2, k3);
				protectButton.draw(gl);
				paint.setColor(-1376256);
				// At the daily limit a full message replaces both the hint and the pending timer.
				if (GameData.getInstance().gallantsTimes >= dailyProtectLimit)
					GlDrawer.getInstance(gl).drawText5(gl, "今日护送次数已满",
							j3, (k3 + protectButton.getHeight2() + 10 + Tools
									.getFontHeight(paint)), 3, paint);
				else {
					// Without a pending invite, two hint lines; with one, its remaining time.
					if (pendingTimer == null) {
						GlDrawer.getInstance(gl).drawText5(gl,
								"每次可选择5位好友",
								j3, k3 + protectButton.getHeight2() + 10, 17,
								paint);
						GlDrawer.getInstance(gl)
								.drawText5(
										gl,
										"发送护送请求",
										j3,
										(k3 + protectButton.getHeight2()
												+ Tools.getFontHeight(paint) + 10),
										17, paint);
					} else
						CommonUtils.drawGlText(gl, pendingTimer.getTimeText(1),
								j3,
								k3 + protectButton.getHeight2() + 10, 17, paint);
				}
				helpButton.draw(gl);
				// The info panel is centered on the view and lists each slot's bonus-adjusted
				// rewards and duration, one line per slot.
				if (helpPanelOpen && infoPanelBg != null) {
					int k4 = (GlDrawer.getViewWidth() - infoPanelBg.getWidth()) / 2;
					int l4 = (GlDrawer.getViewHeight() - infoPanelBg.getHeight()) / 2;
					infoPanelBg.draw(gl, k4, l4, 20);
					GlDrawer.getInstance(gl).drawText4(gl, "护 送 美 女 信 息",
							k4 + infoPanelBg.getWidth() / 2, l4 + 16, -256, -16777216,
							1, 3, paint);
					paint.setColor(textColor);
					for (int m3 = 0; rescueRecords != null
							&& m3 < rescueRecords.length; m3++) {
						int i4 = rescueRecords[m3].getMoney()
								+ rescueRecords[m3].getMoney() * j2 / 100;
						int j4 = rescueRecords[m3].getReputation()
								+ rescueRecords[m3].getReputation() * j2 / 100;
						String s1 = (new StringBuilder())
								.append(rescueRecords[m3].getDescription())
								.append("：铜钱+").append(i4).append("，声望+")
								.append(j4).append("，需要护送时间：")
								.append(rescueRecords[m3].duration).append("分钟")
								.toString();
						GlDrawer.getInstance(gl).drawText5(gl, s1,
								k4 + 60,
								l4 + 70 + (Tools.getFontHeight(paint) + 10)
										* m3, 20, paint);

					}
					// Confirm sits centered near the panel's bottom edge.
					confirmButton.setPosition((k4 + infoPanelBg.getWidth() / 2)
							- confirmButton.getWidth2() / 2, (l4 + infoPanelBg.getHeight())
							- confirmButton.getHeight2() / 2 - 36);
					confirmButton.draw(gl);
				}
			}
		} else if (viewState == 3) {
			// Battle view: drawLoading draws the battle itself, and states 4 and 5 add the result
			// panels on top.
			drawLoading(panelX, panelY, gl);
			paint.setTextSize(15F);
			if (state == 4) {
				// Panels are centered inside the main background's area, whose size is used even
				// though it is not drawn here.
				int k5 = panelX + (mainBg.getWidth() - robWinBg.getWidth()) / 2;
				// Holds y, width and height of the panel; x is kept separately.
				int[] robPanel = (new int[] {
						panelY + (mainBg.getHeight() - robWinBg.getHeight()) / 2,
						robWinBg.getWidth(), robWinBg.getHeight() });

				robWinBg.draw(gl, k5, robPanel[0], 20);
				int j5 = k5 + 145;
				int l5 = robPanel[0] + 200;
				moneyIcon.draw(gl, j5, l5, 6);
				paint.setColor(textColor);
				// Loot shown is the rob share: money 1500 gives 2 * 1500 / 10 = 300.
				int l3 = (robRateNum * selectedEscort.getMoney()) / 10;
				int i3 = (robRateNum * selectedEscort.getReputation()) / 10;
				// A non-positive robPercent shows zero loot for both figures.
				if (robPercent <= 0) {
					l3 = 0;
					i3 = 0;
				}
				GlDrawer.getInstance(gl).drawText5(gl,
						(new StringBuilder()).append(l3)
								.toString(),
						j5 + moneyIcon.getWidth() + 10, l5, 6, paint);
				int l1 = j5 + 135;

				fameIcon.draw(gl, l1, robPanel[0] + 200, 6);
				paint.setColor(-256);
				GlDrawer
						.getInstance(gl)
						.drawText5(
								gl,
								(new StringBuilder()).append(i3).toString(),
								l1 + fameIcon.getWidth() + 10, l5, 6, paint);
				confirmButton.setPosition(
						robWinBg.getWidth() + k5 - confirmButton.getWidth2() - 50,
						(robPanel[0] + robPanel[2])
								- confirmButton.getHeight2() / 2 - 36);
				confirmButton.draw(gl);
				compareButton.setPosition(
						k5 + 50,
						robPanel[0] + robPanel[2]
								- confirmButton.getHeight2() / 2 - 36);
				compareButton.draw(gl);
			} else if (state == 5) {
				int l5 = panelX + (mainBg.getWidth() - robLoseBg.getWidth()) / 2;
				int[] losePanel = (new int[] {
						panelY + (mainBg.getHeight() - robLoseBg.getHeight()) / 2,
						robLoseBg.getWidth(), robLoseBg.getHeight() });

				robLoseBg.draw(gl, l5, losePanel[0], 20);
				confirmButton
						.setPosition(
								robLoseBg.getWidth() + l5 - confirmButton.getWidth2()
										- 50,
								(losePanel[0] + losePanel[2])
										- confirmButton.getHeight2() / 2 - 36);
				confirmButton.draw(gl);
				compareButton
						.setPosition(
								l5 + 50,
								losePanel[0] + losePanel[2]
										- confirmButton.getHeight2() / 2 - 36);
				compareButton.draw(gl);
			}
			// The compare popup draws above the result panels and is dropped once it reports
			// itself removed.
			if (popup != null) {
				popup.draw(gl);
				if (popup.isRemoved())
					popup = null;
			}
		}
		// Effects stay still during the battle view and otherwise move at half the frame rate.
		if (viewState != 3) {
			for (int i1 = 0; battleEffects != null
					&& i1 < battleEffects.length; i1++)
				if (CityScene.frameCounter % 2 == 0
						&& battleEffects[i1] != null)
					battleEffects[i1].advance(true);
		}
	}

	/**
	 * Sends act 1710 with the session key and the friend ids joined into one string; with null ids
	 * no packet is sent.
	 */
	public void requestInvite(String[] ids) {
		try {
			requesting = true;
			if (ids != null) {
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(
						bytearrayoutputstream);

				dataoutputstream.writeShort(1710);
				dataoutputstream
						.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
								: "");
				int i = ids.length;
				StringBuffer stringbuffer = new StringBuffer();
				// Commas go only between ids: "12" and "34" become "12,34".
				for (int j = 0; j < i; j++) {
					if (stringbuffer.length() > 0)
						stringbuffer.append(",");
					stringbuffer.append(ids[j]);
				}

				dataoutputstream.writeUTF(stringbuffer.toString());
				DebugLog.printStrings(ids, "协助护花邀请数组ids =>");
				NetManager
						.send(1710,
								bytearrayoutputstream.toByteArray(),
								new ProtectNetHandler(this),
								(new StringBuilder(
										"发送协助护花邀请的数据请求编号 act = 1710ids长度："))
										.append(ids.length).toString(), true);
				return;
			}
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Routes touches by screen; it returns false only when hidden and otherwise consumes every
	 * touch, even outside the panel.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown())
			return false;
		// Touches are ignored while a request is in flight.
		if (requesting)
			return true;
		// The popup gets the first chance at a touch, then the help button on every screen but the
		// battle view.
		if (popup != null && popup.onTouchEvent2(event))
			return true;
		if (viewState != 3 && helpButton != null
				&& helpButton.onTouchEvent2(event))
			return true;
		// Screen elements react only to touches inside the widget's rectangle.
		if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
				(int) event.getX(), (int) event.getY(), 0, 0)) {
			if (viewState == 1) {
				if (!inDetail) {
					// Action 1 is MotionEvent.ACTION_UP, so list entries open on release; a hit
					// selects that escort and asks the server for its details.
					if (event.getAction() == 1 && recordRects != null)
						for (int l = 0; l < recordRects.length; l++) {
							if (recordRects[l] == null
									|| !Tools.rectIntersects(recordRects[l][0],
											recordRects[l][1],
											recordRects[l][2],
											recordRects[l][3],
											(int) event.getX(),
											(int) event.getY(), 0, 0))
								continue;
							selectedRecordIndex = l;
							selectedEscort = recordList[selectedRecordIndex];
							if (selectedRecordIndex < recordList.length
									&& selectedEscort != null)
								requestEscortDetail(selectedEscort.getPlayerId());
							return true;
						}

					if (protectButton != null
							&& protectButton.onTouchEvent2(event))
						return true;
					if (changeButton != null
							&& changeButton.onTouchEvent2(event))
						return true;
					if (helpHintButton != null
							&& helpHintButton.onTouchEvent2(event))
						return true;
					// The own escort picture opens the detail overlay locally on any action,
					// without a server request.
					if (bellRect != null
							&& Tools.rectIntersects(bellRect[0], bellRect[1],
									bellRect[2], bellRect[3],
									(int) event.getX(),
									(int) event.getY(), 0, 0)) {
						selectedEscort = GameData.getInstance().selfEscort;
						inDetail = true;
					}
					// A touch that reaches here missed the change button, so its pressed look is
					// cleared.
					if (changeButton != null) {
						changeButton.setPressed(false);
					}
					return true;
				}
				// 护送详细
				if (confirmButton != null
						&& confirmButton.onTouchEvent2(event))
					return true;
				if (cancelButton != null
						&& cancelButton.onTouchEvent2(event))
					return true;
				if (nameChangeButton != null
						&& nameChangeButton.onTouchEvent2(event))
					return true;
				// In the detail overlay, a touch that misses every button clears the rob button's
				// pressed look.
				if (nameChangeButton != null) {
					nameChangeButton.setPressed(false);
				}
				return true;
			}
			if (viewState == 2) {
				// Touching any slot picture opens the info panel, on any action.
				if (slotRects != null) {
					for (int i1 = 0; i1 < slotRects.length; i1++) {
						if (slotRects[i1] == null
								|| !Tools.rectIntersects(slotRects[i1][0],
										slotRects[i1][1], slotRects[i1][2],
										slotRects[i1][3],
										(int) event.getX(),
										(int) event.getY(), 0, 0))
							continue;
						helpPanelOpen = true;
						break;
					}

				}
				// With the info panel closed, buttons get the touch first, then the friend list;
				// pressed looks are cleared on a miss.
				if (!helpPanelOpen) {
					if (refreshButton != null
							&& refreshButton.onTouchEvent2(event))
						return true;
					if (helpDialogButton != null
							&& helpDialogButton.onTouchEvent2(event))
						return true;
					if (selectedIndex < 4 && summonButton != null
							&& summonButton.onTouchEvent2(event))
						return true;
					if (protectButton != null
							&& protectButton.onTouchEvent2(event))
						return true;
					if (refreshButton != null)
						refreshButton.setPressed(false);
					if (helpDialogButton != null)
						helpDialogButton.setPressed(false);
					if (slotList != null) {
						slotList.onTouchEvent2(event);
					}
					return true;
				}

				// With the info panel open, only confirm reacts.
				if (confirmButton != null && confirmButton.onTouchEvent2(event))
					return true;
			} else if (viewState == 3) {
				// Result panels accept confirm and compare; skip works only in state 3; the battle
				// view gets what is left.
				if (state == 4 || state == 5) {
					if (confirmButton != null && confirmButton.onTouchEvent2(event))
						return true;
					if (compareButton != null
							&& compareButton.onTouchEvent2(event))
						return true;
				}
				if (state == 3 && skipButton != null
						&& skipButton.onTouchEvent2(event))
					return true;
				if (battleView != null
						&& battleView.onTouch(event))
					return true;
			}
		}
		// Consuming everything keeps views under this screen from reacting while it is shown.
		return true;
	}

	/**
	 * Asks for one running escort's details: act 1702, the session key, then the player id.
	 */
	public void requestEscortDetail(int i) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeShort(1702);
			dataoutputstream
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dataoutputstream.writeInt(i);
			DebugLog.print((new StringBuilder("正在进行护花的人的详细信息id =>"))
					.append(i).toString());
			NetManager
					.send(1702,
							bytearrayoutputstream.toByteArray(),
							new ProtectNetHandler(this),
							(new StringBuilder(
									"发送正在进行护花的人的详细信息的数据请求编号 act = 1702id："))
									.append(i).toString(), true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Releases every texture of this view's layer and the static effect arrays, so both must be
	 * reloaded before another draw.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(getTextureLayer());
		battleEffects = null;
		battleEffectsAlt = null;
		Escort.clearEscortConfig();
	}

	/**
	 * Rob request: act 1707, the session key, then the target id as a 4-byte int.
	 */
	public void requestRob(int i) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeShort(1707);
			dataoutputstream
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dataoutputstream.writeInt(i);
			DebugLog.print((new StringBuilder("抢劫id =>")).append(i)
					.toString());
			NetManager
					.send(1707,
							bytearrayoutputstream.toByteArray(),
							new ProtectNetHandler(this),
							(new StringBuilder("发送抢劫的数据请求编号 act = 1707id："))
									.append(i).toString(), true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Hides the view, gives CityScene this widget's gravity value as its state, frees resources
	 * and drops the shared view; it works through the static field, so it must be called on the
	 * live view.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);
		CityScene.getInstance().state = getGravity();
		recycle();
		rescueRecords = null;
		FunctionMenu.getInstance().setFunctionSelected(25, false);
		instance = null;
	}

	/**
	 * Asks for a rob battle's data: act 1708, the session key, then the id as an int.
	 */
	public void requestRobBattle(int i) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeShort(1708);
			dataoutputstream
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dataoutputstream.writeInt(i);
			NetManager
					.send(1708,
							bytearrayoutputstream.toByteArray(),
							new ProtectNetHandler(this),
							(new StringBuilder(
									"发送获取抢劫战斗数据 act = 1708日志ID:"))
									.append(i).toString(), true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Prepares the main list: escort config, textures, buttons, slot placeholders, selected slot,
	 * paint, then the list of other escorts, updating the loading bar along the way, and ends in
	 * viewState 1.
	 */
	public void onEnter() {
		IconButton function = FunctionMenu.getInstance().findFunction(25);
		// Written through the static field, which is this view when entered via getInstance or
		// open.
		if (function != null)
			instance.guardPositions = function.requirements;
		App.getInstance().getLoadView().setLoadingPercent(3);
		inDetail = false;
		helpPanelOpen = false;
		Escort.loadEscortConfig();
		App.getInstance().getLoadView().setLoadingPercent(58);
		// Textures come before buttons because initButtons builds them from these images and from
		// the widget position set here.
		loadImages();
		App.getInstance().getLoadView().setLoadingPercent(75);
		initButtons();// 初始化图片按钮
		App.getInstance().getLoadView().setLoadingPercent(85);
		
		// 第一次加载需要加载五个默认的护花图片
		if (rescueRecords == null) {
			// Placeholder slots are built only once per view; a later onEnter keeps the existing
			// records and rectangles.
			rescueRecords = new Escort[5];
			slotRects = new short[5][];
			int i = 0;
			do {
				if (i >= rescueRecords.length)
					break; 
				
				rescueRecords[i] = new Escort(i + 1, 0, 0);
				i++;
			} while (true);
		}
		App.getInstance().getLoadView().setLoadingPercent(88);
		// The own unfinished escort's 1-based slot becomes the selection: slot 3 selects index 2.
		if (GameData.getInstance().selfEscort != null
				&& !GameData.getInstance().selfEscort.awarded)
			selectedIndex = GameData.getInstance().selfEscort.getSlot() - 1;
		// A slot of 0 would give -1, so it is clamped to the first slot.
		if (selectedIndex < 0)
			selectedIndex = 0;
		inDetail = false;
		paint = Tools.createDefaultPaint();
		paint.setTextSize(15F);
		paint.setColor(-1);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		App.getInstance().getLoadView().setLoadingPercent(90);
		// Fresh empty rectangles force the list's hit areas to be recomputed on the next draw.
		recordRects = new int[5][];
		// 加载列表
		App.getInstance().getLoadView().setLoadNote("加载护花网络数据中");
		if (GameData.getInstance().escortList != null) {
			recordList = null;
			recordList = Escort.getEscortsToSend();
			App.getInstance().getLoadView().setLoadingPercent(95);
			int i = 0;
			do {
				// Pictures are attached only when the shared effects are loaded; otherwise entries
				// keep their own or none.
				if (recordList == null || battleEffects == null
						|| i >= recordList.length)
					break;
				// 设置图片
				int slot = recordList[i].getSlot();
				// Slot numbers are 1-based, so slot 2 takes effect index 1.
				if (battleEffects[slot - 1] != null)
					recordList[i].setPicture(battleEffects[slot - 1]);
				App.getInstance().getLoadView()
						.setLoadingPercent(i * 4 + 67);
				i++;
			} while (true);
		} else
			recordList = null;
		App.getInstance().getLoadView().setLoadingPercent(100);
		viewState = 1;
	}

	/**
	 * Loads every texture under this view's layer and, once the main background exists, centers
	 * the panel and sizes the widget from it.
	 */
	private void loadImages() {
		mainBg = ResourcePool.getTexture("/ui/hhbg.jpg", getTextureLayer());
		robWinBg = ResourcePool.getTexture("/ui/menu_bg67.png",
				getTextureLayer());
		robLoseBg = ResourcePool.getTexture("/ui/menu_bg68.png",
				getTextureLayer());
		
		App.getInstance().getLoadView().setLoadingPercent(60);
		escortBg = ResourcePool.getTexture("/ui/hhbg02.jpg", getTextureLayer());
		infoPanelBg = ResourcePool.getTexture("/ui/menu_bg32.png",
				getTextureLayer());
		
		App.getInstance().getLoadView().setLoadingPercent(62);
		infoPanelAltBg = ResourcePool
				.getTexture("/ui/menu_bg33.png", getTextureLayer());
		battleTitleLeft = ResourcePool.getTexture("/ui/menu_bg70.png",
				getTextureLayer());
		battleTitleRight = ResourcePool.getTexture("/ui/menu_bg71.png",
				getTextureLayer());
		// A 600x400 background on an 800x480 view gives a panel at 100, 40.
		if (mainBg != null) {
			panelX = (GlDrawer.getViewWidth() - mainBg.getWidth()) / 2;
			panelY = (GlDrawer.getViewHeight() - mainBg.getHeight()) / 2;
			setPosition(panelX, panelY);
			setSize(mainBg.getWidth(), mainBg.getHeight());
		}
		App.getInstance().getLoadView().setLoadingPercent(63);
		returnImg = ResourcePool.getTexture("/btn/menu_btn_rtn.png",
				getTextureLayer());
		returnPressedImg = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png",
				getTextureLayer());
		closeImg = ResourcePool.getTexture("/btn/menu_close.png",
				getTextureLayer());
		closePressedImg = ResourcePool.getTexture("/btn/menu_closepress.png",
				getTextureLayer());
		buttonImg = ResourcePool.getTexture("/btn/menu_btn01.png",
				getTextureLayer());
		App.getInstance().getLoadView().setLoadingPercent(65);
		buttonPressedImg = ResourcePool.getTexture("/btn/menu_btn01press.png",
				getTextureLayer());
		// Same file loaded with the extra true flag; this copy becomes the protect and summon
		// buttons' disabled background.
		buttonDisabledImg = ResourcePool.getTexture("/btn/menu_btn01.png",
				getTextureLayer(), true);
		changeImg = ResourcePool.getTexture("/ui/menu_hhchg.png",
				getTextureLayer());
		refreshImg = ResourcePool.getTexture("/ui/menu_hhref.png",
				getTextureLayer());
		startEscortImg = ResourcePool.getTexture("/ui/menu_icon20.png",
				getTextureLayer());
		App.getInstance().getLoadView().setLoadingPercent(67);
		robImg = ResourcePool.getTexture("/ui/menu_icon23.png",
				getTextureLayer());
		refreshDisabledImg = ResourcePool.getTexture("/ui/menu_hhref.png",
				getTextureLayer(), true);
		App.getInstance().getLoadView().setLoadingPercent(68);
		// Plates are read from files numbered 01 to 05, matching slots 1 to 5.
		nameImages = new Texture2D[5];
		nameDisabledImages = new Texture2D[5];
		for (int i = 0; i < nameImages.length; i++) {
			nameImages[i] = ResourcePool.getTexture("/ui/menu_hhname0" + (i + 1)
					+ ".png", getTextureLayer());
			nameDisabledImages[i] = ResourcePool.getTexture("/ui/menu_hhname0" + (i + 1)
					+ ".png", getTextureLayer(), true);
		}
		App.getInstance().getLoadView().setLoadingPercent(70);
		optionSelectedImg = ResourcePool.getTexture("/ui/menu_opt02.png",
				getTextureLayer());
		optionImg = ResourcePool.getTexture("/ui/menu_opt01.png",
				getTextureLayer());
		detailBg = ResourcePool.getTexture("/ui/menu_jhbg03.png",
				getTextureLayer());
		moneyIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png",
				getTextureLayer());
		fameIcon = ResourcePool.getTexture("/ui/menu_icon_sw.png",
				getTextureLayer());
		helpButtonImg = ResourcePool.getTexture("/ui/menu_help02.png",
				getTextureLayer());
		helpIconImg = ResourcePool.getTexture("/ui/menu_help01.png",
				getTextureLayer());
		App.getInstance().getLoadView().setLoadingPercent(73);
		battleBg = ResourcePool.getTexture("/ui/competebg.jpg",
				getTextureLayer());
	}

	/**
	 * Builds the friend list and the rectangle it occupies; it must run before the setup screen
	 * draws, since draw reads panelRect every frame.
	 */
	final void initSlots() {
		textLineHeight = Tools.getFontHeight(this.paint) * 2;
		// Height is six rows of two font lines plus 5: font height 18 gives (36 + 5) * 6 = 246.
		panelRect = (new int[] { 10, 110, 153,
				((textLineHeight + slotPerRow) * 6) });
		slotList = new ItemList(getContext());
		
		friendSelect = new FriendSelectView(this, getContext());
		slotList.addChild(friendSelect);
		slotList.setPosition(panelRect[0], panelRect[1]);
		slotList.setSize(panelRect[2], panelRect[3]);
		slotList.setOrientation(0);
	}

	/**
	 * Creates all buttons from the loaded textures and attaches their listeners, each given this
	 * view.
	 */
	private void initButtons() {
		helpButton = CommonUtils.createLabel(getContext(), helpButton,
				"", returnImg, returnPressedImg);
		// Relies on getX and getWidth2 having been set by loadImages.
		helpButton.setPosition(getX() + getWidth2() - 18
				- helpButton.getWidth2(), 16);
		protectButton = CommonUtils.createLabel(getContext(),
				protectButton, "护花", buttonImg, buttonPressedImg);
		protectButton.setDisabledBackground(buttonDisabledImg);
		// && binds tighter than ||: disabled when the own escort is awarded, or when the daily
		// protect count is reached.
		if (GameData.getInstance().selfEscort != null
				&& GameData.getInstance().selfEscort.awarded
				|| GameData.getInstance().gallantsTimes >= dailyProtectLimit)
			protectButton.setEnabled(false);
		else
			protectButton.setEnabled(true);
		summonButton = CommonUtils.createLabel(getContext(), summonButton,
				"召唤", buttonImg, buttonPressedImg);
		summonButton.setDisabledBackground(buttonDisabledImg);
		confirmButton = CommonUtils.createLabel(getContext(),
				confirmButton, "确定", buttonImg, buttonPressedImg);
		cancelButton = CommonUtils.createLabel(getContext(), cancelButton,
				"", closeImg, closePressedImg);
		App.getInstance().getLoadView().setLoadingPercent(76);
		helpButton.setClickListener(new ToggleListener(this));
		protectButton.setClickListener(new InviteListener(
				this));
		summonButton.setClickListener(new SummonListener(
				this));
		App.getInstance().getLoadView().setLoadingPercent(78);
		confirmButton.setClickListener(new PanelCloseClick(
				this));
		cancelButton.setClickListener(new ResetFlagClick(
				this));
		changeButton = CommonUtils.createImageVisible(getContext(),
				changeButton, changeImg);
		refreshButton = CommonUtils.createImageVisible(getContext(),
				refreshButton, refreshImg);
		helpDialogButton = CommonUtils.createImageVisible(getContext(),
				helpDialogButton, startEscortImg);
		nameChangeButton = CommonUtils.createImageVisible(getContext(),
				nameChangeButton, robImg);
		App.getInstance().getLoadView().setLoadingPercent(80);
		changeButton.setTouchListener(new ReplaceBeautyTouchListener(this));
		refreshButton.setTouchListener(new RefreshTouchListener2(this));
		App.getInstance().getLoadView().setLoadingPercent(82);
		helpDialogButton.setTouchListener(new StartEscortTouchListener(
				this));
		nameChangeButton.setTouchListener(new RobTouchListener(
				this));
		App.getInstance().getLoadView().setLoadingPercent(83);
		helpHintButton = new HelpButton(getContext());
		helpHintButton.setImage(helpButtonImg);
		helpHintButton.setTouchable(true);
		helpHintButton
				.setClickListener(new ShopOpenListener3(this));
		skipButton = new Button2(getContext());
		skipButton.setText("跳过");
		skipButton.setFocusBackground(buttonPressedImg);
		skipButton.setNormalBackground(buttonImg);
		skipButton.setClickListener(new ClearListener(this));
		skipButton.setVisible(false);
		// The compare button's images are loaded under layer 2, not this view's layer.
		compareButton = CommonUtils.createLabel(getContext(),
				compareButton, "对比", ResourcePool.getTexture(
						"/btn/menu_btn01.png", 2), ResourcePool.getTexture(
						"/btn/menu_btn01press.png", 2));
		compareButton
				.setClickListener(new ShowInfoListener(this));
	}

	/**
	 * Builds the own team from the active formation, orders it by formation position, copies each
	 * fighter's stats into battle records and creates the battle, moving state to 2.
	 */
	public void loadBattle() {
		self = null;
		// Positions and the matching fighter ids come from the active formation as two parallel
		// arrays.
		battleSelfPos = Formation.getActiveAttributeIds(GameData.getInstance().roles[GameData.roleIndex]);
		selfIds = Formation.getActiveAttributeValues(GameData
				.getInstance().roles[GameData.roleIndex]);
		for (int i1 = 0; i1 < battleSelfPos.length; i1++) {
			Partner2 partner = GameData.getInstance().findRoleById(
					GameData.getInstance().roles, selfIds[i1]);
			DebugLog.print((new StringBuilder(String.valueOf(tag)))
					.append("loadBattle() 我方阵位排序前数据，位置")
					.append(battleSelfPos[i1]).append("，人id=")
					.append(selfIds[i1]).append("，人编号=")
					.append(partner.getTypeId()).append("，人名=")
					.append(partner.name).toString());
		}

		/* 固定位置信息 */
		int occupied[] = new int[9];
		// Scanning positions 1 to 9 sorts the parallel arrays: positions 5, 1, 8 with ids a, b, c
		// become 1, 5, 8 with b, a, c.
		int occupantIds[] = new int[9];
		int j1 = 1;
		do {
			if (j1 > 9)
				break;
			for (int i12 = 0; i12 < battleSelfPos.length; i12++)
				if (j1 == battleSelfPos[i12]) {
					occupied[j1 - 1] = 1;
					occupantIds[j1 - 1] = selfIds[i12];
					break;
				}

			j1++;
		} while (true);
		// Both arrays are rebuilt from scratch in position order.
		battleSelfPos = null;
		selfIds = null;
		for (int i1 = 1; i1 <= 9; i1++)
			if (occupied[i1 - 1] == 1) {
				battleSelfPos = Tools.appendInt(battleSelfPos, i1);
				selfIds = Tools.appendInt(selfIds, occupantIds[i1 - 1]);
			}
		/* 固定位置信息 */

		// 根据ids获取参战人物
		Partner2[] partners = GameData.getInstance().getBattleRoleByIdArr(
				GameData.getInstance().roles, selfIds);
		// When no fighters are found, self stays null and the battle is built without an own team.
		if (partners != null)
			self = new CharacterData[partners.length];
		else
			DebugLog.print((new StringBuilder(String.valueOf(tag)))
					.append("loadBattle() 我方入战人物为空").toString());
		Formation formation = Formation
				.getEquipped(GameData.getInstance().roles[GameData.roleIndex]);
		DebugLog.print((new StringBuilder(String.valueOf(tag)))
				.append("loadBattle() 当前启用的阵法").append(formation).toString());
		// Empty fighter entries leave a null record at that index.
		for (int k1 = 0; self != null && k1 < self.length; k1++) {
			Partner2 partner = partners[k1];
			if (partner == null)
				continue;
			self[k1] = new CharacterData();
			self[k1].number = partner.getTypeId();
			self[k1].name = partner.name;
			self[k1].profession = partner.getProfession();
			self[k1].skillName = partner.getBattleSprite();
			self[k1].isNpc = false;
			self[k1].hp = partner.getLevel();
			self[k1].currentHp = partner.getCurrentHp(false);
			self[k1].force = partner.getForce(true, false);
			self[k1].skill = partner.getSkill();
			self[k1].skillNum = partner.getSkillAtk(true);
			self[k1].magic = partner.getMagic();
			self[k1].speed = partner.getSpeed();
			self[k1].mom = partner.getSpeed(true);
			self[k1].tough = partner.getCrit();
			self[k1].hit = partner.getTough(true);
			self[k1].dodge = partner.getHit(true);
			self[k1].blocking = partner.getDodge(true);
			self[k1].magicAtk = partner.getBlocking(true);
			self[k1].commonAtk = partner.getSkillDef(true);
			self[k1].commonDef = partner.getMagicAtk(true);
			self[k1].magicDef = partner.getKill(true);
			self[k1].skillAtk = partner.getMagicDef(true);
			self[k1].destroy = partner.getCommonAtk(true);
			self[k1].kill = partner.getCommonDef(true);
			self[k1].skillDef = partner.getDestroy(true);
			self[k1].magicDef2 = partner.skillNum;
			self[k1].equipIds = null;
			// Each stat detail line is joined with CRLF into the record's uid text.
			String s = "";
			if (partner.statDetails != null) {
				for (int i1 = 0; i1 < partner.statDetails.length; i1++)
					s = (new StringBuilder(String.valueOf(s)))
							.append(partner.statDetails[i1]).append("\r\n")
							.toString();

			}
			self[k1].uid = s;
		}
		DebugLog.print((new StringBuilder(String.valueOf(tag)))
				.append("loadBattle() 我方入战人物selfBox=").append(self)
				.toString());
		DebugLog.print((new StringBuilder(String.valueOf(tag)))
				.append("loadBattle() 我方入战人物battleSelfPos=")
				.append(battleSelfPos).toString());
		DebugLog.print((new StringBuilder(String.valueOf(tag)))
				.append("loadBattle() 敌方enemyBox=").append(enemyBox)
				.toString());
		DebugLog.print((new StringBuilder(String.valueOf(tag)))
				.append("loadBattle() 敌方enemyPos=").append(enemyPos)
				.toString());
		// The battle is sized to the whole view and reports its outcome through listener.
		battleView = new BattleManager2(GlDrawer.getViewWidth(),
				GlDrawer.getViewHeight(), self, battleSelfPos, enemyBox,
				enemyPos, false, listener);
		// The next draw plays the start animation and then starts the battle.
		state = 2;
	}

	/**
	 * Starts the escort: act 1704 with only the session key.
	 */
	public void requestStartEscort() {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeShort(1704);
			dataoutputstream
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			NetManager
					.send(1704,
							bytearrayoutputstream.toByteArray(),
							new ProtectNetHandler(this),
							(new StringBuilder(
									"发送开始护花请求编号 act = "))
									.append(1704).toString(), true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Claims the escort reward: act 1705 with only the session key.
	 */
	public void requestClaimReward() {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeShort(1705);
			dataoutputstream
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			NetManager
					.send(1705,
							bytearrayoutputstream.toByteArray(),
							new ProtectNetHandler(this),
							(new StringBuilder(
									"发送领取奖励的数据请求编号 act = "))
									.append(1705).toString(), true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Claims the help reward: act 1706 with only the session key.
	 */
	public void requestClaimHelpReward() {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			dataoutputstream.writeShort(1706);
			dataoutputstream
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			NetManager
					.send(1706,
							bytearrayoutputstream.toByteArray(),
							new ProtectNetHandler(this),
							(new StringBuilder(
									"发送领取协助奖励的数据请求编号 act = "))
									.append(1706).toString(), true);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * The help dialog handler is created on first request and reused afterwards.
	 */
	public HelpMessageHandler getHelpDialog() {
		if (helpDialog == null)
			helpDialog = new HelpMessageHandler(this);
		return helpDialog;
	}

	/**
	 * reset sets this back to true.
	 */
	static boolean firstOpen = true;

	// Reward bonus windows 12:00-12:30 and 18:00-18:30, in ms since midnight
	static {
		// One hour is 3,600,000 ms, so the windows run from 43,200,000 to 45,000,000 and from
		// 64,800,000 to 66,600,000.
		periodMillis = 60 * 60 * 1000;
		firstWindowStart = 12 * periodMillis;
		firstWindowEnd = firstWindowStart + periodMillis / 2;
		secondWindowStart = 18 * periodMillis;
		secondWindowEnd = secondWindowStart + periodMillis / 2;
		refreshIntervalMillis = 300000;
		bellLoaded = false;
	}

}
