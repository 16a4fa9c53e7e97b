/*
 * Shows a partner menu. The left panel holds the selected role's name, equipment slots, experience
 * bar and core stats. The right panel switches by mode between attributes, equipment, training,
 * pills and inheritance. Each frame, draw() first calls loadResources(), which builds textures and
 * widgets in stages tracked by loadStage, and then draws the current page. onTouchEvent2 mostly
 * sets flags such as pendingSelect or inheritPanelOpen, and the next draw consumes them under the
 * same lock. Server requests are written as a short code, the session key and arguments, then sent
 * through NetManager with a NetworkResponseHandler; each one sets requesting, and while it is set
 * touches do nothing.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.EquipSuit;
import com.eldato.XianMo_OL.FileAppender;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.Meridian;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.FixedMath;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Only one instance exists at a time, kept in the static field instance. The constructor is
 * private, open() creates or reuses the instance, and close() or reset() set the field back to
 * null, so getInstance() returns null while the menu is closed.
 */
public class HeroMenu extends Widget implements TouchListener {
	// 是否是从装备打开
	private static boolean hasPending;
	// 要选中的装备
	private static Equip pendingEquip;
	// 装备穿戴的人物
	private static Partner2 pendingRole;
	// 是否是从丹药打开
	private static boolean pendingTrain;
	// 丹药的类型 1-3
	private static int pendingTrainType;
	private static HeroMenu instance;
	/**
	 * Prefix passed to DebugLog.logDebug when the experience label texture of a role is rebuilt.
	 */
	static final String TAG = HeroMenu.class.getSimpleName() + " ";
	/**
	 * Index into GameData's roles of the partner the menu shows. Because it is static, it survives
	 * close() and is reused by the next open(). onLeaveTeam moves it when the last partner leaves,
	 * and reset() sets it back to 0.
	 */
	public static int selectedIndex = 0;
	/**
	 * Only reset() writes this flag and askBeforeUse, setting both back to true.
	 */
	static boolean initialized = true;
	static boolean askBeforeUse = true;

	/**
	 * Stat values from before a change, in the order strength, skill, magic, speed. When set,
	 * drawRoleInfo draws any current stat that is higher than its entry here in flashColor.
	 */
	int[] lastStats;
	/**
	 * One animation per role, in the same order as GameData's roles. onLeaveTeam removes the
	 * leaving role's entry here, in rolePortraits and in rolePanelItems together, so the three
	 * arrays keep matching indices.
	 */
	SpriteAnimation[] roleAnims;
	/**
	 * Index of the role actually drawn this frame. It stays behind selectedIndex while
	 * switchingRole fades the panel out, then draw copies selectedIndex into it once the fade-in
	 * starts.
	 */
	private int currentIndex;
	/**
	 * Highlight animation drawn centred on the open equipment slot in mode 2; draw advances it
	 * every second frame.
	 */
	SpriteAnimation selectAnim;
	/**
	 * Screen rectangles {x, y, width, height} of the six equipment slots. drawRoleInfo fills each
	 * entry the first time that slot is drawn, and onTouchEvent2 hit-tests against them; initRoles
	 * allocates a fresh array, so positions are recomputed on every reload.
	 */
	private int[][] slotRects;
	private int roleCount;
	int panelHeight;
	long lastTickTime;
	/**
	 * While true, touches in scene 1 are consumed without effect and the upgrade notices on
	 * equipment slots are not drawn.
	 */
	boolean inputLocked;
	private HelpButton helpButton;
	private HelpButton helpButton2;
	/**
	 * Makes drawRoleInfo rebuild the stats texture in alternating colors until the frame counter
	 * reaches a multiple of 28, which clears it.
	 */
	boolean flashing;
	/**
	 * Item selected in the equipment list. It is null when the list is empty or when needNewSlot
	 * adds an empty view; drawEquipInfo and the mode-2 buttons are shown only while it is
	 * non-null.
	 */
	Equip selectedEquip;
	/**
	 * Equipment that fits the open slot and the current role's profession, as returned by
	 * Equip.getEquipsBySlot. Entries are cast to Equip everywhere they are read.
	 */
	GoodsItem[] equipList;
	/**
	 * Item that equipSelected puts on wearingRole. Its owner id picks the case: owned by
	 * wearingRole means take it off, owned by another partner means swap it over, otherwise it
	 * comes from the bag.
	 */
	Equip candidateEquip;
	Partner2 wearingRole;
	private Texture2D attrNameImage;
	private Texture2D attrValueImage;
	/**
	 * Hit rectangle of the "view suit attributes" text. drawEquipInfo creates it once, and
	 * onTouchEvent2 uses it to open the suit popup.
	 */
	private int[] suitRect;
	/**
	 * While true, draw shows the suit popup over the equipment page and onTouchEvent2 sends every
	 * touch only to suitCloseButton.
	 */
	boolean showSuitPanel;
	/**
	 * Equipment offered for purchase when the bag has nothing for the open slot. It is built from
	 * the slot index and the role's profession, and the buy-and-equip flow deducts its price.
	 */
	Equip placeholderEquip;
	/**
	 * Right-panel page: 1 attributes, 2 equipment, 3 training, 4 pills, 5 inheritance. Pages 2 to
	 * 5 are drawn only after loading finishes (loadStage below 0). Page 1 is also drawn during
	 * stage 1.
	 */
	public int mode;
	/**
	 * Hit rectangles of the three pill tabs. drawPillTabs rebuilds them every frame from the
	 * current text measurements.
	 */
	int[][] tabRects;
	boolean busy;
	int[][] iconRects;
	int[][] pillRects;
	boolean fadingOut;
	int labelOffset;
	private Texture2D ccBackground;
	/**
	 * Partner chosen to receive inheritance from currentRole. computeInheritCost prices the
	 * transfer against it, and drawInherit previews its values before and after.
	 */
	Partner2 inheritCandidate;
	/**
	 * Partner whose head is flying towards the receiver slot. It becomes inheritCandidate when the
	 * flight ends.
	 */
	Partner2 pendingCandidate;
	TextButton useButton;
	/**
	 * True for perfect inheritance (inheritType 1). onTouchEvent2 toggles it together with
	 * useButton's checked state.
	 */
	boolean fullInherit;
	Button2 confirmButton;
	private int[] useButtonRect;
	private ItemList inheritList;
	private ScrollPanelItem[] inheritItemViews;
	int[] inheritListRect;
	private int[] inheritSlotRect;
	/**
	 * While true and mode is 5, draw overlays inheritList on a full-screen rectangle, and
	 * onTouchEvent2 handles only that list. A tap outside the list closes it.
	 */
	boolean inheritPanelOpen;
	/**
	 * X position at ACTION_DOWN. A release less than 10 px away counts as a tap, so dragging the
	 * inherit list does not select or close it.
	 */
	int touchStartX;
	private Texture2D itemImage;
	/**
	 * Screen points of the buy-and-equip flight, one drawn per frame through animIndex.
	 */
	int[][] animPoints;
	int itemX;
	int itemY;
	int selectX;
	int selectY;
	/**
	 * Set while the buy-and-equip flight plays. Touches are blocked, and the flying item's icon is
	 * hidden in its slot. When the points run out, draw equips the item, deducts its price and
	 * clears the flag.
	 */
	boolean buyAndEquip;
	int animIndex;
	Texture2D tabImage;
	/**
	 * Set by selectEquipSlot when every listed item is worn by another partner. createEquipPanel
	 * then adds one extra view with a null item, and nothing is selected.
	 */
	private boolean needNewSlot;
	int selectionKey;
	/**
	 * Change of each trained attribute from the last training. The absolute values are shown in
	 * the change column, and the sign picks the + or - drawn beside it.
	 */
	int[] trainGains;
	/**
	 * Copper cost of one normal training. drawTraining recomputes it every frame from the role's
	 * level.
	 */
	int trainCost;
	/** 0 copper training, 1 gold (strong) training; read by the 303/309/310 replies. */
	int trainType;
	/** Sent with 310: 1 keeps the pending training result, 0 drops it. */
	int trainMode;
	/** Experience sent with 403, applied to the partner when the reply arrives. */
	long expAmount;
	/** Experience moved to the pool by the last 402 reply. */
	long timerEnd;
	/** Leave-team type sent with 402; type 1 is paid with speedUpCost gold. */
	int costType;
	int speedUpCost;
	/**
	 * When true, the equipment page refetches the slot's items and selects the first one without
	 * scrolling.
	 */
	boolean reloadEquips;
	/**
	 * Set by requestRefresh. The equipment page then rebuilds the list and scrolls to the row
	 * holding selectedEquip.
	 */
	private boolean needRefresh;
	/**
	 * Set by a slot tap, or by loadResources for a pending open. The next draw reads pressedSlot,
	 * loads that slot's items and clears the flag.
	 */
	private boolean pendingSelect;
	private int openedSlot;
	/**
	 * When true, the equipment page refetches the list and reselects with scrolling. It falls back
	 * to a purchase placeholder when the slot has no items.
	 */
	boolean equipListChanged;
	/**
	 * Blinks the training values and changes in drawTraining until the frame counter reaches a
	 * multiple of 28.
	 */
	boolean flashing2;
	/**
	 * Pill whose bag stack addTrainingPoint decrements by one.
	 */
	GoodsItem selectedItem;
	private Texture2D panelLeft;
	private Texture2D panelRight;
	private Texture2D pillBackground;
	private Texture2D trainBackground;
	private Texture2D pointOff;
	private Texture2D pointOn;
	private Texture2D attrTitle;
	private Texture2D equipTitle;
	Texture2D upgradeNotice;
	Texture2D equippedMark;
	private Texture2D arrowUp;
	private Texture2D arrowDown;
	Texture2D pillFrame;
	Texture2D option05;
	Texture2D pillGlow;
	Texture2D option07;
	private Texture2D dataBg;
	private Texture2D ingotIcon;
	private Texture2D silverIcon;
	private Texture2D expFill;
	private Texture2D starImage;
	private Texture2D helpIcon;
	private Texture2D helpLabel;
	private Texture2D emptyHeadSlot;
	private Texture2D inheritValueBg;
	/**
	 * When true, drawInherit clears inheritCandidate at the start of the next frame.
	 */
	boolean clearCandidate;
	/**
	 * Partners that may receive inheritance, built by buildInheritList. It is null when there are
	 * none.
	 */
	Partner2[] inheritRoles;
	/**
	 * While true, the head flight animates in drawInherit and mode-5 buttons ignore touches.
	 */
	boolean candidateFlying;
	private Texture2D flyingHead;
	int flyX;
	int flyY;
	private int targetHeadX;
	private int targetHeadY;
	/**
	 * While true, the inherit preview numbers grow by textSizeStep per frame up to maxTextSize,
	 * then shrink back to 15 and blink.
	 */
	boolean scalingUp;
	private boolean blinking;
	/**
	 * 0 transfers half of the giver's training bonuses, 1 transfers all of them.
	 * computeInheritCost uses a rate of 50 or 100 percent accordingly.
	 */
	byte inheritType;
	int inheritCost;
	int inheritIngots;
	/**
	 * Set by computeInheritCost so drawInherit reloads both head images on its next frame.
	 */
	boolean headsDirty;
	private Texture2D roleHead;
	private Texture2D candidateHead;
	private Button2 leaveButton;
	Button2 inheritButton;
	Button2 equipButton;
	Button2 strengthenButton;
	Button2 forgeButton;
	Button2 soulButton;
	Button2 normalTrainButton;
	Button2 strongTrainButton;
	private Button2 levelUpButton;
	private Button2 maxLevelButton;
	private Button2 buyButton;
	private Button2 suitCloseButton;
	ItemList rolePanel;
	ItemList equipPanel;
	ItemList pointPanel;
	/**
	 * Page-dot flags for the role panel. checkRole sets exactly the entry of the drawn role when
	 * it is in range.
	 */
	private boolean[] checkedRoles;
	boolean[] trainChecked;
	/**
	 * Per-role cache of text textures (name, level, experience, stats, descriptions, costs,
	 * signs). Each is built lazily when null and rebuilt after releaseRoleImages clears it, so any
	 * change that affects the text must release the matching image.
	 */
	RolePanelItem[] rolePanelItems;
	private int rolePanelX;
	private int rolePanelY;
	int rolePanelW;
	int rolePanelH;
	private int[] rolePanelRect;
	int[] panelRect;
	Texture2D expPoolImage;
	private Texture2D pillValueBg;
	private Texture2D inheritNumberBg;
	private Texture2D arrowRight;
	Texture2D[] slotFrames;
	private Texture2D[] rolePortraits;
	Texture2D[] pillIcons;
	private Texture2D closeImage;
	private Texture2D closePressImage;
	Texture2D buttonImage;
	Texture2D buttonPressImage;
	Texture2D buttonGrayImage;
	Texture2D buttonGrayPressImage;
	Texture2D button2Image;
	Texture2D button2PressImage;
	Texture2D button2GrayImage;
	Texture2D button2GrayPressImage;
	private Texture2D leaveImage;
	private Texture2D leavePressImage;
	private Texture2D optionOffImage;
	private Texture2D optionOnImage;
	private Texture2D priceBg;
	private Texture2D suitBg;
	private Button2 closeButton;
	private Button2 closeButton2;
	private Button2 trainButton;
	private Button2 pillButton;
	/**
	 * Holds the last of the three pill pages created by createPointPanel; onTouchEvent2 forwards
	 * mode-4 touches to it.
	 */
	DanyaoPanel danyaoPanel;
	private Texture2D addedMaxLabel;
	private Texture2D changeLabel;
	private Texture2D attrNamesImage;
	private Texture2D poolHintImage;
	private Texture2D[] tabLabels;
	private Texture2D[] tabLabelsSelected;
	Texture2D[] pillLabels;
	private Texture2D[] tabLabelsPlus;
	private Texture2D orangeDigits;
	private Texture2D digits;
	private Texture2D highlightDigits;
	private Texture2D[] inheritLabels;
	int buyCurrencyType;
	/**
	 * Refreshed on each open() from VIP privilege 4; perfect inheritance can be toggled only when
	 * it is true.
	 */
	private boolean vipInheritUnlocked;
	int scrollOffset;
	private PlayerSlotView[] equipItemViews;
	/**
	 * Set by every send method. While it is true, onTouchEvent2 consumes each touch without
	 * acting.
	 */
	boolean requesting;
	boolean refreshPointPanel;
	/**
	 * Loading state for loadResources. 0 builds textures, roles and buttons. 1 loads the remaining
	 * page bitmaps on the next frame. Any negative value means everything is loaded. open() resets
	 * it to 0.
	 */
	private byte loadStage;
	/**
	 * Shared Paint for every text texture and text draw. Helpers change its color, size, alpha and
	 * bold state, so each one sets what it needs before drawing. initRoles creates it, so nothing
	 * may draw text before initRoles has run.
	 */
	Paint textPaint;
	Partner2 currentRole;
	Partner2 mainRole;
	private int headWidth;
	int headHeight;
	/**
	 * Fades the panel out by alphaStep per frame. When alpha reaches 0, it clears itself and
	 * currentIndex follows selectedIndex while fading back in.
	 */
	boolean switchingRole;
	private boolean pulseUp;
	private final int columns;
	private int textColor;
	int shadowColor;
	/**
	 * Together with refreshIndex, selects a targeted release in drawRoleInfo. While both are -1,
	 * drawRoleInfo instead releases images of roles whose experience or stats are flagged dirty.
	 */
	int refreshMode;
	int refreshIndex;
	/**
	 * Slot pressed at ACTION_DOWN; -1 when none. A release inside the same slot selects it.
	 */
	private int pressedSlot;
	/**
	 * Alpha of the role-dependent parts of the left panel. At a step of 20, a full fade from 255
	 * to 0 takes 13 frames.
	 */
	private int panelAlpha;
	private int alphaStep;
	/**
	 * Alpha of the equipment upgrade notice. drawRoleInfo bounces it between 150 and 255 by
	 * pulseStep.
	 */
	int pulseAlpha;
	private int pulseStep;
	/**
	 * Equipment slot open on page 2, 0 to 5, or -1 when none. It also indexes slotRects and the
	 * role's equips array.
	 */
	int slotIndex;
	int selectedTab;
	private int flashColor;
	/**
	 * Frame counter that gates building the attribute value textures. They are built only once it
	 * reaches 3, and it is clamped at 3.
	 */
	int attrFrameCount;
	private int suitTextColor;
	long lastClickTime;
	/**
	 * Number of normal trainings allowed. At or above it, the normal button uses gray images and
	 * "次数已用完" (uses exhausted) is shown.
	 */
	int maxTrainCount;
	private int flashColor2;
	int bookNum;
	/**
	 * Selected pill tab, 0 to 2. savedTab lags behind it while the count label fades out, so the
	 * old tab's text finishes fading before the new one appears.
	 */
	public int tabIndex;
	private int savedTab;
	String[] attrTitles;
	int selectedAttr;
	int slotCount;
	int[] slotHighlight;
	String[] levelNames;
	private int fadeAlpha;
	private int fadeStep;
	int itemSpacing;
	private int flySpeed;
	private int flyAccel;
	private int maxTextSize;
	private int textSizeStep;
	private int textSize;
	private int blinkColor;
	private int blinkCount;
	/**
	 * Gold per missing training point, indexed by pill grade 0 to 5. The last entry (2500) is
	 * charged per extra bonus counted by inheritBonusCount.
	 */
	private int[] goldPrices;
	/**
	 * Ingots per missing point, by pill grade. The last entry is multiplied by the bonus count and
	 * divided by 100.
	 */
	private int[] ingotPrices;
	int percentBase;
	/**
	 * Ingot cost of a strong training, indexed by how many strong trainings the role has done.
	 * Counts past the end use the last entry, 50.
	 */
	int[] strongTrainCosts;
	/**
	 * Width of one pill page. pointPanel is scrolled by itemWidth * tabIndex to show a tab.
	 */
	int itemWidth;
	/**
	 * Phase at which a role of kind 2 or less is labelled as top stage; maxStageB (8) applies to
	 * higher kinds.
	 */
	private int maxStageA;
	private int maxStageB;
	private Context context;

	/**
	 * Private, so instances come only from open(). Sets fixed layout constants, prices and
	 * animation steps; textures, widgets and the paint are created later by loadResources.
	 */
	private HeroMenu(Context context) {
		super(context);
		columns = 4;
		textColor = -1;
		shadowColor = -16777216;
		refreshMode = -1;
		refreshIndex = -1;
		pressedSlot = -1;
		panelAlpha = 255;
		alphaStep = 20;
		pulseAlpha = 255;
		pulseStep = 10;
		slotIndex = -1;
		selectedTab = -1;
		flashColor = -1;
		attrFrameCount = 3;
		suitTextColor = -256;
		lastClickTime = 0L;
		maxTrainCount = 3;
		flashColor2 = -1;
		bookNum = -1;
		tabIndex = 0;
		savedTab = tabIndex;
		attrTitles = new String[] { "武力", "绝技", "法术" };
		selectedAttr = -1;
		slotCount = 6;
		slotHighlight = new int[slotCount];
		levelNames = new String[] { "一", "二", "三", "四", "五", "六" };
		fadeAlpha = 255;
		fadeStep = 30;
		itemSpacing = 5;
		flySpeed = 10;
		flyAccel = 5;
		maxTextSize = 20;
		textSizeStep = 1;
		textSize = 15;
		blinkColor = -1;
		blinkCount = 0;
		goldPrices = new int[] { 10000, 20000, 100000, 500000, 1000000, 2000000, 2500 };
		ingotPrices = new int[] { 5, 10, 15, 30, 50, 100, 50 };
		percentBase = 100;
		strongTrainCosts = new int[] { 10, 20, 30, 40, 50 };
		itemWidth = 323;
		maxStageA = 6;
		maxStageB = 8;
		this.context = context;
	}

	/**
	 * Returns the single instance, creating it on first use, and prepares it for display. Setting
	 * loadStage to 0 makes the next draw reload textures and rebuild widgets.
	 */
	public static HeroMenu open(Context context) {
		if (instance == null) {
			instance = new HeroMenu(context);
		}
		instance.vipInheritUnlocked = VipPayView.getVipPrivilege(4) > 0;
		instance.buyAndEquip = false;
		// mainRole is captured by reference before the team is re-sorted, so later comparisons use
		// ids rather than array positions.
		instance.mainRole = GameData.getInstance().roles[GameData.roleIndex];
		GameData.getInstance().roles = GameData.getInstance().sortTeam(GameData.getInstance().roles);
		// When opened through openWithEquip, selectedIndex is moved to the pending role's position
		// in the sorted array. If no id matches, selectedIndex stays as it was, but currentRole is
		// still set to the pending role.
		if (hasPending) {
			// 选中要穿戴装备的人物
			for (int i = 0; i < GameData.getInstance().roles.length; i++) {
				if (pendingRole != null && pendingRole.getId() == GameData.getInstance().roles[i].getId()) {
					selectedIndex = i;
					break;
				}
			}
			instance.currentRole = pendingRole;
		} else if (selectedIndex < GameData.getInstance().roles.length) {
			instance.currentRole = GameData.getInstance().roles[selectedIndex];
		}
		instance.loadStage = 0;
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Sends message 604: the code as a short, the session key as UTF (an empty string when there
	 * is no key), then the byte b and the int n. The log text labels them as city number and goods
	 * number.
	 */
	void sendGoodsOrder(byte b, int n) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(604);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeByte(b);
			dataoutputstream.writeInt(n);

			StringBuilder stringbuilder = (new StringBuilder("发送城市的编号")).append((int) b);
			stringbuilder.append("GoodsNum=>");
			stringbuilder.append(n);
			DebugLog.print(stringbuilder.toString());
			NetManager.send(604, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), stringbuilder.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 伙伴离队
	 */
	void onLeaveTeam(long exp) {
		// The pool gain is mentioned only when exp is positive; zero or a negative value gives
		// just the "left the team" text.
		String result = currentRole.name + "已离队，经验池增加" + exp + "经验！";
		if (exp <= 0L) {
			result = currentRole.name + "已离队！";
		}
		DialogUtil.showSized("提示", result, null, 12);

		// 先删除模型
		if (this.roleAnims != null && this.rolePortraits != null) {
			int count = this.roleAnims.length;
			for (int k3 = 0; k3 < count; k3++) {
				if (k3 == selectedIndex) {
					releaseRoleImages(selectedIndex, 0);
					SpriteAnimation[] animations = new SpriteAnimation[count - 1];
					Texture2D[] sprites = new Texture2D[count - 1];
					RolePanelItem[] pitem = new RolePanelItem[count - 1];
					System.arraycopy(this.roleAnims, 0, animations, 0, k3);
					System.arraycopy(this.rolePortraits, 0, sprites, 0, k3);
					System.arraycopy(this.rolePanelItems, 0, pitem, 0, k3);
					// When the removed entry was the last, there is no part after it to copy.
					if (k3 != count - 1) {
						System.arraycopy(this.roleAnims, k3 + 1, animations, k3, count - k3 - 1);
						System.arraycopy(this.rolePortraits, k3 + 1, sprites, k3, count - k3 - 1);
						System.arraycopy(this.rolePanelItems, k3 + 1, pitem, k3, count - k3 - 1);
					}
					this.roleAnims = animations;
					this.rolePortraits = sprites;
					this.rolePanelItems = pitem;
					break;
				}
			}
		}
		// If the last partner leaves, the selection moves to the new last index. With 4 roles and
		// index 3, count becomes 2, and both selectedIndex and currentIndex become 2.
		int count = GameData.getInstance().roles.length;
		if (selectedIndex == count - 1) {
			count -= 2;
			selectedIndex = count;
			this.currentIndex = count;
		}
		// The team array shrinks here, so currentRole is reread from the new array at the adjusted
		// index.
		GameData.getInstance().removeTeamMember(this.currentRole, exp);
		this.currentRole = GameData.getInstance().roles[selectedIndex];
		this.roleCount = GameData.getInstance().roles.length;
		// Page dots and the role panel are rebuilt for the smaller team. createRolePanel replaces
		// rolePanelItems with fresh items, so their cached textures are recreated on demand.
		this.checkedRoles = new boolean[this.roleCount];

		createRolePanel();

		// The inherit button is grayed for a partner that has already passed on its inheritance.
		if (this.currentRole.inherited) {
			this.inheritButton.setNormalBackground(this.buttonGrayImage);
			this.inheritButton.setFocusBackground(this.buttonGrayPressImage);
		} else {
			this.inheritButton.setNormalBackground(this.buttonImage);
			this.inheritButton.setFocusBackground(this.buttonPressImage);
		}

		// Returns to the attributes page and drops the pool text so the training page redraws the
		// new pool amount.
		this.mode = 1;
		App.getInstance().getGameView().releaseTexture(this.expPoolImage);
		this.expPoolImage = null;
	}

	/**
	 * Opens the menu on an equipment slot. loadResources sees hasPending, switches to mode 2 and
	 * sets pressedSlot to this equipment's slot, so the first draw opens that slot for role.
	 * close() clears the flag.
	 */
	public static void openWithEquip(Equip equip, Partner2 role) {
		hasPending = true;
		pendingEquip = equip;
		pendingRole = role;
		FunctionMenu.getInstance().openFunctionByType(1);
	}

	/**
	 * Opens the menu on the pill page. loadResources uses pendingTrainType minus 1 as the tab, so
	 * type 1 opens tab 0.
	 */
	public static void requestTrain(int trainType) {
		pendingTrain = true;
		pendingTrainType = trainType;
		FunctionMenu.getInstance().openFunctionByType(1);
	}

	public static HeroMenu getInstance() {
		return instance;
	}

	/**
	 * Chooses the selected item after the list is refetched and rebuilds the equip panel. Requires
	 * a non-empty equipList, because entry 0 is read first. If entry 0 is not worn by the current
	 * role, the first unworn entry (owner id 0 or less) is chosen. If every entry is worn by
	 * others, an extra empty view is added and a purchase placeholder is made instead.
	 */
	final void selectEquipSlot(boolean moveToIndex) {
		this.needNewSlot = false;
		if (this.equipList == null) {
			return;
		}
		int emptyIndex = 0;
		// 第一件装备不是当前人物的，找第一件没人穿戴的装备
		if (((Equip) this.equipList[0]).getOwnerId() != currentRole.getId()) {
			while (emptyIndex < this.equipList.length && ((Equip) this.equipList[emptyIndex]).getOwnerId() > 0) {
				emptyIndex++;
			}
			// No unworn item: the scan wraps to 0, and since that entry is worn, the branch below
			// switches to the empty extra view.
			if (emptyIndex >= this.equipList.length) {
				emptyIndex = 0;
			}
			if (((Equip) this.equipList[emptyIndex]).getOwnerId() > 0) {
				this.needNewSlot = true;
				// Pointing past the last real entry scrolls to the extra empty view's row.
				emptyIndex = this.equipList.length;
				this.selectedEquip = null;
				this.placeholderEquip = new Equip(Equip.findEquipIdByType(this.slotIndex, currentRole.getProfession()),
						Equip.typeNormal);
			}
		}
		createEquipPanel();
		if (!this.needNewSlot) {
			if (moveToIndex) {
				// 每行4个，每行高316
				int rowOffset = emptyIndex / 4 * 316;
				this.equipPanel.setOffset(rowOffset + this.equipPanel.getScrollOffset());
			} else {
				// Without moving, the first view is selected.
				emptyIndex = 0;
			}
			this.selectedEquip = this.equipItemViews[emptyIndex].item;
			// The button reads "卸下" (take off) for the role's own item and "装备" (equip) otherwise.
			if (this.selectedEquip.getOwnerId() == currentRole.getId()) {
				this.equipButton.setText("卸下");
			} else {
				this.equipButton.setText("装备");
			}
		} else {
			int rowOffset = emptyIndex / 4 * 316;
			this.equipPanel.setOffset(rowOffset + this.equipPanel.getScrollOffset());
			this.selectedEquip = null;
		}
	}

	/**
	 * Texture group id for this menu. Loads under the negative id and loads under the positive id
	 * are released separately, and recycle() releases both.
	 */
	public static int resourceId() {
		return 1001;
	}

	/**
	 * 购买并穿戴装备
	 * @param index 装备下标
	 * @param roleId 人物ID
	 */
	final void sendBuyAndEquip(int index, int roleId) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(603);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(index);
			dataoutputstream.writeInt(roleId);

			StringBuilder sb = new StringBuilder();
			sb.append("发送购买并穿装备下标");
			sb.append(index);
			sb.append(" 人物ID ==>");
			sb.append(roleId);
			DebugLog.print(sb.toString());
			NetManager.send(603, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Restores the static selection and flags and drops the instance, so the next open() builds
	 * everything anew.
	 */
	public static void reset() {
		initialized = true;
		askBeforeUse = true;
		selectedIndex = 0;
		instance = null;
	}

	/**
	 * Builds a tab-separated text report for every role: core stats, attributes, pills, training,
	 * equipment and spirits. It then adds mental arts, meridians, formation and mount, and appends
	 * the report to data.txt in a folder named by the current timestamp. Each section prints a
	 * placeholder line when its data is absent.
	 */
	public static void exportData() {
		String saveDir = "/游戏数据_log/" + BattleManager2.formatTimestamp(System.currentTimeMillis()) + "/";
		StringBuffer menuUISb = new StringBuffer("");
		for (int i = 0; i < GameData.getInstance().roles.length; i++) {
			Partner2 role = GameData.getInstance().roles[i];

			String[] zhi = new String[] {
					"武力     " + role.getStrength(),
					"绝技     " + role.getSkill(),
					"法术     " + role.getMagic(),
					"速度     " + role.getSpeed() };
			int[] peiyang = new int[] {
					role.getTrainStrength(),
					role.getTrainSkill(),
					role.getTrainMagic() };
			int[] shuxing = new int[] {
					role.getMaxHp(),
					role.getCommonAtk(),
					role.getCommonDef(),
					role.getSkillAtk(),
					role.getSkillDef(),
					role.getMagicAtk(),
					role.getMagicDef(),
					role.getCrit(),
					role.getTough(),
					role.getHit(),
					role.getDodge(),
					role.getDestroy(),
					role.getBlocking(),
					role.getKill(),
					role.getSpeed() };
			int[] peiyangfuj = new int[] {
					role.getRandomStrength(),
					role.getRandomSkill(),
					role.getRandomMagic() };

			menuUISb.append("\n" + role.name + "相关数值");
			menuUISb.append("\n" + role.name);
			// The phase is printed for every role except the first in the array.
			if (i > 0) {
				menuUISb.append("\t" + (int) role.phase + "阶");
			}
			menuUISb.append("\n等级\t" + role.getLevel() + "\t职业\t" + role.getProfName() + "\t绝招\t"
					+ BattleManager2.getSkillName(role.skillNum) + "\t魄力\t" + role.getSoulPower()
					+ "\t当前经验值\t" + role.getExp() + "\t下一级经验值\t"
					+ role.getNextExp() + "\t经验池数值\t" + GameData.getInstance().getExpPool());

			menuUISb.append("\n" + role.name + "三维数值");
			for (int j = 0; zhi != null && j < zhi.length; j++) {
				menuUISb.append("\n" + zhi[j] + "\t");
			}
			menuUISb.append("\n" + role.name + "属性");
			for (int j = 0; shuxing != null && j < shuxing.length; j++) {
				menuUISb.append("\n " + Partner2.attrNames[j] + "\t" + shuxing[j]);
			}
			menuUISb.append("\n" + role.name + "丹药");
			menuUISb.append("\n：武力\t" + role.getPillCount(1) + "\t绝技\t" + role.getPillCount(2) + "\t法术\t"
					+ role.getPillCount(3));
			menuUISb.append("\n" + role.name + "培养");
			// The maximum training value per attribute is level * 4 + 35, the same formula
			// drawTraining shows. Level 10 gives 75.
			menuUISb.append("\n武力(附加值/最大值/随机值)\t"
					+ peiyang[0] + "/" + (role.getLevel() * 4 + 35) + "/"
					+ (peiyangfuj == null ? "无" : (Object) Integer.valueOf(peiyangfuj[0]))
					+ "\n绝技\t"
					+ peiyang[1] + "/" + (role.getLevel() * 4 + 35) + "/"
					+ (peiyangfuj == null ? "无" : (Object) Integer.valueOf(peiyangfuj[1]))
					+ "\n法术\t"
					+ peiyang[2] + "/" + (role.getLevel() * 4 + 35) + "/"
					+ (peiyangfuj == null ? "无" : (Object) Integer.valueOf(peiyangfuj[2])));
			menuUISb.append("\n" + role.name + "装备");
			for (int j = 0; role.equips != null && j < role.equips.length; j++) {
				if (role.equips[j] != null) {
					menuUISb.append("\n装备名称\t" + role.equips[j].getName() + "\t需求等级\t"
							+ role.equips[j].getRequiredLevel() + "\t强化等级\t" + role.equips[j].getLevelString());
					int[][] shuxing3 = role.equips[j].getLevelledAttrs();
					for (int k = 0; shuxing3 != null && k < shuxing3.length; k++) {
						menuUISb.append("\t" + Partner2.attrNames[shuxing3[k][0]] + "\t" + shuxing3[k][1]);
					}
				}
			}
			menuUISb.append("\n" + role.name + "精魄");
			for (int j = 0; role.spirits != null && j < role.spirits.length; j++) {
				if (role.spirits[j] != null) {
					menuUISb.append("\n精魄名称\t" + role.spirits[j].getTitle() + "\t等级\t" + role.spirits[j].getStar());
					int[][] shuxing3 = role.spirits[j].getAttrs();
					for (int k = 0; shuxing3 != null && k < shuxing3.length; k++) {
						menuUISb.append("\t" + Partner2.attrNames[shuxing3[k][0]] + "\t" + shuxing3[k][1]);
					}
				}
			}
		}
		menuUISb.append("\n心法");
		// Mental arts are read from the first role in the array; for each art, only its first
		// positive bonus is written.
		for (int i = 0; GameData.getInstance().roles[0].mentalArts != null
				&& i < GameData.getInstance().roles[0].mentalArts.length; i++) {
			for (int j = 0; Partner2.attrNames != null && j < Partner2.attrNames.length; j++) {
				if (GameData.getInstance().roles[0].mentalArts[i].getBonus(j) > 0) {
					menuUISb.append("\n" + GameData.getInstance().roles[0].mentalArts[i].getName() + "\t"
							+ GameData.getInstance().roles[0].mentalArts[i].getBonus(j));
					break;
				}
			}
		}
		menuUISb.append("\n经脉");
		Meridian[] meridians = GameData.getInstance().roles[GameData.roleIndex].meridians;
		if (meridians != null) {
			boolean found = false;
			for (int i = 0; i < meridians.length; i++) {
				if (meridians[i].isActivated()) {
					menuUISb.append("\n经脉名称\t" + meridians[i].getName());
					// Each activated meridian is checked for ten point indices, and only points
					// with a positive level are listed.
					for (int j = 0; j < 10; j++) {
						if (meridians[i].getLevel(j) > 0) {
							menuUISb.append("\n穴位名称\t" + meridians[i].getEffectLabel(j) + "\t"
									+ meridians[i].getEffectValue(j, meridians[i].getLevel(j)));
							found = true;
						}
					}
				}
			}
			if (!found) {
				menuUISb.append("\n尚未激活任何空位");
			}
		} else {
			menuUISb.append("\n未开启任何经脉");
		}
		menuUISb.append("\n布阵");
		Partner2 leader = GameData.getInstance().roles[GameData.roleIndex];
		if (leader.formations != null) {
			for (int i = 0; i < leader.formations.length; i++) {
				// Only the first equipped formation is reported. For each role, only its first
				// positive attribute bonus from that formation is listed.
				if (leader.formations[i].equipped) {
					menuUISb.append("\n使用阵法\t" + leader.formations[i].getName() + "阵法等级\t"
							+ leader.formations[i].getLevel());
					for (int j = 0; j < GameData.getInstance().roles.length; j++) {
						for (int k = 0; k < Partner2.attrNames.length; k++) {
							if (leader.formations[i].getAttributeBonus(GameData.getInstance().roles[j].getId(), k) > 0) {
								menuUISb.append("\n在阵上角色附加属性(%)\t" + GameData.getInstance().roles[j].name + "\t"
										+ Partner2.attrNames[k] + "\t"
										+ leader.formations[i].getAttributeBonus(GameData.getInstance().roles[j].getId(), k));
								break;
							}
						}
					}
					break;
				}
			}
		} else {
			menuUISb.append("\n未开启布阵");
		}
		menuUISb.append("\n坐骑");
		if (leader.mount != null) {
			menuUISb.append("\n坐骑名称\t" + leader.mount.getName());
			for (int i = 0; i < Partner2.attrNames.length; i++) {
				if (leader.mount.getAttrByType(i) > 0) {
					menuUISb.append("\n" + Partner2.attrNames[i] + "\t" + leader.mount.getAttrByType(i));
				}
			}
		} else {
			menuUISb.append("\n未拥有坐骑");
		}

		DebugLog.print(" 导出数据menuUISb.toString()==>" + menuUISb.toString());
		FileAppender.appendToFile(saveDir + "data.txt", menuUISb.toString());
	}

	/**
	 * Puts both training buttons on their normal images and disables them. drawTraining re-enables
	 * the strong button each frame it draws, but not the normal one.
	 */
	public static void refreshButtons() {
		if (instance != null) {
			instance.normalTrainButton.setNormalBackground(instance.button2Image);
			instance.normalTrainButton.setFocusBackground(instance.button2PressImage);
			instance.normalTrainButton.setEnabled(false);

			instance.strongTrainButton.setNormalBackground(instance.button2Image);
			instance.strongTrainButton.setFocusBackground(instance.button2PressImage);
			instance.strongTrainButton.setEnabled(false);
		}
	}

	/**
	 * Loads pill- and training-page textures. The two backgrounds go in the negative group, and
	 * the frames and icons in the positive group. Tab labels are recreated on every call, while
	 * the other textures are built only once.
	 */
	private void loadBitmaps() {
		if (pillBackground == null || trainBackground == null) {
			pillBackground = ResourcePool.getTexture("/ui/menu_bg48.png", -resourceId());
			trainBackground = ResourcePool.getTexture("/ui/menu_bg42.png", -resourceId());
		}

		if (pillFrame == null) {
			pillFrame = ResourcePool.getTexture("/ui/menu_opt04.png", resourceId());
			option05 = ResourcePool.getTexture("/ui/menu_opt05.png", resourceId());
			pillGlow = ResourcePool.getTexture("/ui/menu_opt06.png", resourceId());
			option07 = ResourcePool.getTexture("/ui/menu_opt07.png", resourceId());
			pillValueBg = ResourcePool.getTexture("/ui/menu_databg03.png", resourceId());

			pillIcons = new Texture2D[18];
			// Pill icon names use two digits: index 0 gives medico_01s.png and index 11 gives
			// medico_12s.png, so the 0 is dropped once the number passes 9.
			for (byte i = 0; i < 18; i++) {
				String s = "/itemicon/medico_0";
				if (i + 1 > 9) {
					s = "/itemicon/medico_";
				}
				pillIcons[i] = ResourcePool.getTexture(s + (i + 1) + "s.png", resourceId());
			}
		}

		tabLabels = new Texture2D[3];
		tabLabelsSelected = new Texture2D[3];
		tabLabelsPlus = new Texture2D[3];
		for (int i = 0; i < attrTitles.length; i++) {
			tabLabelsSelected[i] = GlDrawer.createStrokedText(attrTitles[i], -1788820, shadowColor, 1, 255, textPaint, -resourceId());
			tabLabels[i] = GlDrawer.createStrokedText(attrTitles[i], textColor, shadowColor, 1, 255, textPaint, -resourceId());
			// The paint color is left changed after this loop, so later text must set its own
			// color.
			textPaint.setColor(-3366346);
			tabLabelsPlus[i] = GlDrawer.createStrokedText(attrTitles[i] + "+", -3366346, shadowColor, 1, 255, textPaint, -resourceId());
		}

		if (pillLabels == null) {
			String[] ss = new String[] { "武力+", "绝技+", "法术+",
					"阶丹", "再次", "服用",
					"一阶丹", "二阶丹", "三阶丹",
					"四阶丹", "五阶丹", "六阶丹" };
			pillLabels = new Texture2D[ss.length];
			for (int i = 0; i < pillLabels.length; i++) {
				if (pillLabels[i] == null) {
					int deepColor = -2704596;
					// Labels 3 and 6 onward are drawn in a different color from the rest.
					if (i == 3 || i >= 6) {
						deepColor = -1;
					}
					pillLabels[i] = GlDrawer.createStrokedText(ss[i], deepColor, -16777216, 1, 255, textPaint, -resourceId());
				}
			}
		}

		if (orangeDigits == null) {
			orangeDigits = GlDrawer.createStrokedText("0123456789", -3366346, shadowColor, 1, 255, textPaint, -resourceId());
		}
	}

	/**
	 * Creates the buttons with their labels and images. The normal training button is gray once
	 * the role's trainCount reaches maxTrainCount. bindListeners attaches the remaining click
	 * handlers, so it must run after this method.
	 */
	private void createButtons() {
		closeButton = CommonUtils.createLabel(this.context, closeButton, "", closeImage, closePressImage);
		closeButton2 = CommonUtils.createLabel(this.context, closeButton2, "", closeImage, closePressImage);
		trainButton = CommonUtils.createLabel(this.context, trainButton, "培养", buttonImage, buttonPressImage);
		pillButton = CommonUtils.createLabel(this.context, pillButton, "丹药", buttonImage, buttonPressImage);
		inheritButton = CommonUtils.createLabel(this.context, inheritButton, "传承", buttonImage, buttonPressImage);

		leaveButton = CommonUtils.createLabel(this.context, leaveButton, "", leaveImage, leavePressImage);
		equipButton = CommonUtils.createLabel(this.context, equipButton, "装备", buttonImage, buttonPressImage);
		strengthenButton = CommonUtils.createLabel(this.context, strengthenButton, "强化", buttonImage, buttonPressImage);
		forgeButton = CommonUtils.createLabel(this.context, forgeButton, "铸造", buttonImage, buttonPressImage);

		if (currentRole.trainCount < maxTrainCount) {
			normalTrainButton = CommonUtils.createLabel(this.context, normalTrainButton, "普通培养", button2Image, button2PressImage);
		} else {
			normalTrainButton = CommonUtils.createLabel(this.context, normalTrainButton, "普通培养", button2GrayImage, button2GrayPressImage);
		}

		strongTrainButton = CommonUtils.createLabel(this.context, strongTrainButton, "强力培养", button2GrayImage, button2GrayPressImage);
		soulButton = CommonUtils.createLabel(this.context, strongTrainButton, "印魂", buttonImage, buttonPressImage);
		buyButton = CommonUtils.createLabel(getContext(), buyButton, "购买", buttonImage, buttonPressImage);

		levelUpButton = CommonUtils.createLabel(this.context, levelUpButton, "升级", buttonImage, buttonPressImage);
		maxLevelButton = CommonUtils.createLabel(this.context, maxLevelButton, "一键到顶", button2Image, button2PressImage);

		useButton = new TextButton(getContext());
		useButton.setIcon(optionOffImage);
		useButton.setBackground(optionOnImage);
		useButton.setText("");
		useButton.setClickListener(new ToggleUpdater(this));

		confirmButton = CommonUtils.createLabel(this.context, confirmButton, "确定", buttonImage, buttonPressImage);
		confirmButton.setClickListener(new InheritClickHandler(this));

		buyButton.setClickListener(new BuyEquipmentHandler(this));

		suitCloseButton = CommonUtils.createLabel(this.context, suitCloseButton, "", closeImage, closePressImage);
		suitCloseButton.setClickListener(new CloseFlagHandler(this));
	}

	/**
	 * Rebuilds the role pager with one RolePanelItem per role and scrolls it to the selected role:
	 * index 2 moves it 2 * 168 = 336 px past its current offset. It replaces rolePanelItems, so
	 * all cached role textures are lost.
	 */
	private void createRolePanel() {
		this.rolePanelX = getX() + 87;
		this.rolePanelY = getY() + 68;
		this.rolePanelW = 168;
		this.rolePanelH = 212;
		this.rolePanelRect = new int[] { this.rolePanelX, this.rolePanelY, this.rolePanelW, this.rolePanelH };
		this.rolePanel = new ItemList(this.context);
		int rolecount = GameData.getInstance().roles.length;
		this.rolePanelItems = new RolePanelItem[rolecount];
		for (int m = 0; m < rolecount; m++) {
			this.rolePanelItems[m] = new RolePanelItem(this, this.context, m);
			this.rolePanel.addChild(this.rolePanelItems[m]);
		}
		this.rolePanel.setPosition(this.rolePanelX, this.rolePanelY);
		this.rolePanel.setSpacing(10);
		this.rolePanel.setSize(this.rolePanelW, this.rolePanelH);
		this.rolePanel.setOrientation(1);
		this.rolePanel.setOffset(this.rolePanel.getScrollOffset() + this.rolePanelW * selectedIndex);
	}

	/**
	 * Builds one PlayerSlotView per listed item, plus an empty view when needNewSlot is set. The
	 * list is four slots wide with 20 px gaps. It reads rolePanel's spacing, so the role panel
	 * must exist first, and it does nothing while equipList is null.
	 */
	private void createEquipPanel() {
		if (equipList == null) {
			return;
		}
		int tw = panelLeft.getWidth() + 2;
		this.equipPanel = new ItemList(this.context);
		int need = equipList.length;
		if (needNewSlot) {
			need++;
		}
		this.equipItemViews = new PlayerSlotView[need];
		for (int a = 0; a < need; a++) {
			this.equipItemViews[a] = new PlayerSlotView(this, this.context, a < equipList.length ? equipList[a] : null);
			this.equipPanel.addChild(this.equipItemViews[a]);
		}
		this.equipPanel.setPosition(getX() + tw + 20, getY() + 32 + 10);
		this.equipPanel.setSize((slotFrames[0].getWidth() + 20) * 4 - 20, 95);
		this.equipPanel.setOrientation(1);
		this.equipPanel.setOffset(-1 * (this.equipPanel.getWidth2() + this.rolePanel.getSpacing()));
	}

	/**
	 * Places the pill pages on the right half of the centred menu and adds one DanyaoPanel per
	 * attribute tab. Callers then scroll it with setOffset(itemWidth * tabIndex).
	 */
	final void createPointPanel() {
		int tw = (GlDrawer.getScreenWidth() - (panelLeft.getWidth() + panelRight.getWidth() + 4)) / 2;
		int th = (GlDrawer.getScreenHeight() - panelLeft.getHeight()) / 2;
		this.panelRect = new int[] { tw + panelLeft.getWidth() + 4 + 10, th + 32, itemWidth, 368 };
		this.pointPanel = new ItemList(this.context);
		for (int m = 0; m < 3; m++) {
			this.danyaoPanel = new DanyaoPanel(this, this.context, m);
			this.pointPanel.addChild(this.danyaoPanel);
		}
		this.pointPanel.setPosition(this.panelRect[0], this.panelRect[1]);
		this.pointPanel.setSize(this.panelRect[2], this.panelRect[3]);
		this.pointPanel.setOrientation(1);
	}

	/**
	 * Collects partners that may receive inheritance: not the current role, not the main role, and
	 * not one that has already received it. The list stays null when none qualify, and touch code
	 * shows a message in that case. The chosen candidate is swapped to the front.
	 */
	final void buildInheritList() {
		this.inheritRoles = null;
		for (int m = 0; GameData.getInstance().roles != null && m < GameData.getInstance().roles.length; m++) {
			if (this.currentRole.getId() != GameData.getInstance().roles[m].getId()
					&& GameData.getInstance().roles[GameData.roleIndex].getId() != GameData.getInstance().roles[m].getId()
					&& !GameData.getInstance().roles[m].receivedInherit) {
				this.inheritRoles = Partner2.appendPartner(this.inheritRoles, GameData.getInstance().roles[m]);
			}
		}
		if (this.inheritRoles == null || this.inheritRoles.length <= 0) {
			return;
		}

		// 已选中的伙伴放在第一个
		for (int m = 0; m < this.inheritRoles.length; m++) {
			if (this.inheritCandidate != null && this.inheritCandidate.getId() == this.inheritRoles[m].getId()) {
				Partner2 first = this.inheritRoles[0];
				this.inheritRoles[0] = this.inheritRoles[m];
				this.inheritRoles[m] = first;
				break;
			}
		}

		int count = this.inheritRoles.length;
		// The list is sized for five heads: (5 + headHeight) * 5 - 5, so heads 80 px tall give 420
		// px.
		this.inheritListRect = new int[] { getX() + 566, getY() + 45, headWidth + 10, (itemSpacing + headHeight) * 5 - itemSpacing };
		this.inheritList = new ItemList(this.context);
		this.inheritItemViews = new ScrollPanelItem[count];
		for (int j = 0; j < count; j++) {
			this.inheritItemViews[j] = new ScrollPanelItem(this, this.context, j);
			this.inheritList.addChild(this.inheritItemViews[j]);
		}
		this.inheritList.setPosition(this.inheritListRect[0], this.inheritListRect[1]);
		this.inheritList.setSize(this.inheritListRect[2], this.inheritListRect[3]);
		this.inheritList.setOrientation(0);
	}

	/**
	 * 穿戴装备
	 */
	final void equipSelected() {
		if (candidateEquip != null && wearingRole != null && candidateEquip.getOwnerId() == wearingRole.getId()) {
			DebugLog.print("自己身上装备");
			Equip.unequipSlot(wearingRole, this.slotIndex);
		} else if (candidateEquip != null && candidateEquip.getOwnerId() > 0) {
			DebugLog.print("其他人装备");
			// 把其他人身上的装备给需要穿的人
			Partner2 owner = null;
			for (byte b = 0; b < GameData.getInstance().roles.length; b++) {
				if (this.selectedEquip.getOwnerId() == GameData.getInstance().roles[b].getId()) {
					owner = GameData.getInstance().roles[b];
					break;
				}
			}
			Equip.swapEquip(wearingRole, owner, this.slotIndex);
			owner.equips[this.slotIndex] = null;
		} else {
			DebugLog.print("包袱里装备");
			// A bag item goes on only if candidateEquip.canEquip(wearingRole) allows it.
			if (candidateEquip != null && candidateEquip.canEquip(wearingRole)) {
				if (wearingRole.equips[candidateEquip.getSlot()] == null) {
					Equip.equipItem(wearingRole, candidateEquip);
				} else if (GameData.getInstance().getBagFreeSlots() > 0) {
					if (Equip.unequipSlot(wearingRole, candidateEquip.getSlot())) {
						Equip.equipItem(wearingRole, candidateEquip);
					}
				} else {
					// 旧装备放回包袱
					Equip old = wearingRole.equips[candidateEquip.getSlot()];
					if (old != null) {
						old.setOwnerIndex(-1);
						old.locked = true;
						GameData.getInstance().bagItems = GoodsItem.prependMarked(GameData.getInstance().bagItems, old);
						wearingRole.equips[candidateEquip.getSlot()] = null;
					}
					Equip.equipItem(wearingRole, candidateEquip);
				}
			}
		}
		FunctionMenu.needsRefresh = true;
	}

	/**
	 * 传承费用
	 */
	final void computeInheritCost() {
		this.headsDirty = true;
		if (this.inheritCandidate != null) {
			int transferRate = 50;
			if (this.inheritType == 1) {
				transferRate = 100;
			}
			this.inheritCost = 0;
			this.inheritIngots = 5;
			for (int i = 0; Partner2.pillGrades != null && i < Partner2.pillGrades.length; i++) {
				// Gold uses the transfer rate. With rate 50, a giver at 6 and a receiver at 1 give
				// 6 * 50 / 100 - 1 = 2 points, which cost 20000 gold at grade 0.
				int num = this.currentRole.strengthBonuses[i] * transferRate / 100 - this.inheritCandidate.strengthBonuses[i];
				if (num > 0) {
					this.inheritCost += num * goldPrices[i];
				}
				num = this.currentRole.intellectBonuses[i] * transferRate / 100 - this.inheritCandidate.intellectBonuses[i];
				if (num > 0) {
					this.inheritCost += num * goldPrices[i];
				}
				num = this.currentRole.agilityBonuses[i] * transferRate / 100 - this.inheritCandidate.agilityBonuses[i];
				if (num > 0) {
					this.inheritCost += num * goldPrices[i];
				}
			}
			this.inheritCost += this.inheritCandidate.inheritBonusCount(this.currentRole, this.inheritType) * goldPrices[6];

			// Ingots ignore the rate and use the full difference, so the same example gives 5 * 5
			// = 25 ingots on top of the base of 5.
			for (int i = 0; Partner2.pillGrades != null && i < Partner2.pillGrades.length; i++) {
				int num = this.currentRole.strengthBonuses[i] - this.inheritCandidate.strengthBonuses[i];
				if (num > 0) {
					this.inheritIngots += num * ingotPrices[i];
				}
				num = this.currentRole.intellectBonuses[i] - this.inheritCandidate.intellectBonuses[i];
				if (num > 0) {
					this.inheritIngots += num * ingotPrices[i];
				}
				num = this.currentRole.agilityBonuses[i] - this.inheritCandidate.agilityBonuses[i];
				if (num > 0) {
					this.inheritIngots += num * ingotPrices[i];
				}
			}
			// The bonus count is always taken as if for perfect inheritance, and the total is
			// capped at 2000 ingots.
			this.inheritIngots += this.inheritCandidate.inheritBonusCount(this.currentRole, 1) * ingotPrices[6] / 100;
			if (this.inheritIngots > 2000) {
				this.inheritIngots = 2000;
			}
		}
	}

	/**
	 * Frees the pill label textures, so loadBitmaps rebuilds them, and releases texture group
	 * 10010004.
	 */
	private void releaseBitmaps() {
		if (pillLabels != null) {
			for (int n = 0; n < pillLabels.length; n++) {
				if (pillLabels[n] != null) {
					App.getInstance().getGameView().releaseTexture(pillLabels[n]);
				}
			}
			pillLabels = null;
		}
		GlDrawer.releaseGroup(resourceId() * 10000 + 4);
	}

	/**
	 * 更换选中的人物下标
	 */
	public void checkRole(int v) {
		for (int i = 0; this.checkedRoles != null && i < this.checkedRoles.length; i++) {
			if (v == i) {
				if (i < this.checkedRoles.length)
					this.checkedRoles[i] = true;
			} else {
				if (i < this.checkedRoles.length)
					this.checkedRoles[i] = false;
			}
		}
	}

	/**
	 * 发送离队伙伴
	 * @param id  伙伴ID
	 * @param type 类型
	 */
	public void sendLeaveTeam(int id, byte type) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(402);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(id);
			dataoutputstream.writeByte(type);

			StringBuilder sb = new StringBuilder();
			sb.append("发送离队伙伴的ID");
			sb.append(id);
			sb.append(" 类型 ==>");
			sb.append((int) type);
			DebugLog.print(sb.toString());
			NetManager.send(402, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 发送伙伴传承
	 * @param m 传承伙伴ID
	 * @param n 被传承伙伴ID
	 * @param type 传承类型
	 */
	public void sendInherit(int m, int n, byte type) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(405);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(m);
			dataoutputstream.writeInt(n);
			dataoutputstream.writeByte(type);

			StringBuilder sb = new StringBuilder();
			sb.append("发送伙伴传承:传承伙伴ID");
			sb.append(m);
			sb.append(" 被传承伙伴ID ==>");
			sb.append(n);
			sb.append(" 传承类型:");
			sb.append((int) type);
			DebugLog.print(sb.toString());
			NetManager.send(405, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * A negative n does nothing. type 1-3 picks the attribute directly, and 0 or below uses the
	 * current tab. size is the pill grade index. One pill of selectedItem is taken from the bag, and
	 * the bag entry is removed at 0.
	 */
	public void addTrainingPoint(int n, int size, int j, int type) {
		if (n >= 0) {
			// With type 0 or below, the visible pill tab decides the attribute. Type 2, for
			// example, raises intellectBonuses[size] no matter which tab is shown.
			int kind = this.tabIndex;
			if (type > 0) {
				kind = type - 1;
			}
			if (kind == 0) {
				GameData.getInstance().roles[selectedIndex].strengthBonuses[size]++;
			} else if (kind == 1) {
				GameData.getInstance().roles[selectedIndex].intellectBonuses[size]++;
			} else if (kind == 2) {
				GameData.getInstance().roles[selectedIndex].agilityBonuses[size]++;
			}
			// The bag count drops by one, and the stack leaves bagItems when it reaches zero.
			if (this.selectedItem != null) {
				InventoryItem disc = InventoryItem.findItemById(this.selectedItem.getId());
				if (disc != null) {
					disc.setCount(disc.getCount() - 1);
					if (disc.getCount() <= 0) {
						GameData.getInstance().bagItems = GoodsItem.remove(GameData.getInstance().bagItems, disc);
					}
				}
			}
		}
	}

	/**
	 * 分配经验池经验
	 * @param id 角色ID
	 * @param exp 经验数量
	 */
	public void sendAssignExp(int id, long exp) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(403);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(id);
			dataoutputstream.writeLong(exp);

			StringBuilder sb = new StringBuilder();
			sb.append("发送分配角色的ID");
			sb.append(id);
			sb.append(" 经验数量 ==>");
			sb.append(exp);
			DebugLog.print(sb.toString());
			NetManager.send(403, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 发送穿戴装备
	 * @param equip 装备
	 * @param index 人物Id
	 */
	public void sendWearEquip(Equip equip, int index) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			int goodid = equip.getId();
			dataoutputstream.writeShort(506);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(index);
			dataoutputstream.writeInt(goodid);

			StringBuilder sb = new StringBuilder();
			sb.append("发送穿装备人物ID:");
			sb.append(index);
			sb.append(" 装备ID:");
			sb.append(goodid);
			DebugLog.print(sb.toString());
			NetManager.send(506, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 发送脱装备
	 * @param equip 要脱的装备
	 * @param index 被脱装备的人物ID
	 * @param index2 穿装备的人物ID
	 */
	public void sendTakeOffEquip(Equip equip, int index, int index2) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			int part = equip.getSlot();
			dataoutputstream.writeShort(510);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(index);
			dataoutputstream.writeInt(index2);
			dataoutputstream.writeByte(part);

			StringBuilder sb = new StringBuilder();
			sb.append("发送脱装备人物ID:");
			sb.append(index);
			sb.append(" 部位:");
			sb.append(part);
			sb.append(" 装备ID:");
			sb.append(equip.getId());
			sb.append("穿装备人物ID:");
			sb.append(index);
			DebugLog.print(sb.toString());
			NetManager.send(510, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (!isShown()) {
			return;
		}

		synchronized (this) {
			// loadResources moves stage 0 to 1 or -1 before this test, so the left panel is drawn
			// from the first frame.
			loadResources();
			int x = getX();
			int y = getY();
			if (loadStage < 0 || loadStage == 1) {
				// A role change fades the panel out first. Only once alpha hits 0 does
				// currentIndex take the new selectedIndex and fade back in.
				if (switchingRole) {
					this.panelAlpha -= this.alphaStep;
					if (this.panelAlpha <= 0) {
						this.panelAlpha = 0;
						switchingRole = false;
					}
				} else {
					this.currentIndex = selectedIndex;
					this.panelAlpha += this.alphaStep;
					if (this.panelAlpha >= 255) {
						this.panelAlpha = 255;
					}
				}
				if (GameData.getInstance().roles != null) {
					// An index past the end, left over after a partner leaves, wraps to the first
					// role.
					if (this.currentIndex >= GameData.getInstance().roles.length) {
						this.currentIndex = 0;
					}
					this.currentRole = GameData.getInstance().roles[this.currentIndex];
				}

				textPaint.setTextSize(15.0F);
				if (panelLeft != null) {
					panelLeft.drawPart(gl, 0, 0, panelLeft.getWidth(), panelLeft.getHeight(), 0, x, y, 20, 255, 1.0, 1.0);
				}
				closeButton.setPosition(panelLeft.getWidth() + x - closeButton.getWidth2(), y);
				closeButton.draw(gl);

				textPaint.setColor(-256);
				textPaint.setAlpha(255);
				int px = x + 30;
				// Combat power is drawn at the left of the header and soul power right-aligned
				// beside the close button.
				GlDrawer.getInstance(gl).drawText4(gl, "战力", px, y + 16, -791759, -9270636, 1, 6, textPaint, 255);
				px += Tools.measureText(textPaint, "战力") + 10;
				dataBg.drawPart(gl, 0, 0, dataBg.getWidth(), dataBg.getHeight(), 0, px, y + 16, 6, 255, 1.0, 1.0);
				px += dataBg.getWidth() / 2;
				int zhandou = currentRole.getPower();
				GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(zhandou), px, y + 16, 3, textPaint);

				px = panelLeft.getWidth() + x - closeButton.getWidth2() - 10;
				dataBg.drawPart(gl, 0, 0, dataBg.getWidth(), dataBg.getHeight(), 0, px, y + 16, 10, 255, 1.0, 1.0);
				int pelo = currentRole.getSoulPower();
				GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(pelo), px - dataBg.getWidth() / 2, y + 16, 3, textPaint);
				px -= dataBg.getWidth() + 10;
				GlDrawer.getInstance(gl).drawText4(gl, "魄力", px, y + 16, -791759, -9270636, 1, 10, textPaint, 255);
				textPaint.setAlpha(this.panelAlpha);
				drawRoleInfo(gl, x, y, currentRole);

				// 人物翻页的点
				if (this.checkedRoles != null && this.checkedRoles.length > 1) {
					int ncount = this.checkedRoles.length;
					int ty = this.rolePanelY + this.rolePanelH - 20;
					int width = (pointOn.getWidth() + 5) * ncount - 5;
					checkRole(this.currentIndex);
					for (int m = 0; m < ncount; m++) {
						int dx = (panelLeft.getWidth() - width) / 2 + x + (pointOn.getWidth() + 5) * m;
						Texture2D tpoint = null;
						if (m < this.checkedRoles.length) {
							if (this.checkedRoles[m]) {
								tpoint = pointOn;
							} else {
								tpoint = pointOff;
							}
						}
						tpoint.drawPart(gl, 0, 0, tpoint.getWidth(), tpoint.getHeight(), 0, dx, ty, 20, 255, 1.0, 1.0);
					}
				}

				if (this.selectAnim != null && this.slotIndex >= 0 && this.mode == 2) {
					this.selectX = slotRects[slotIndex][0];
					this.selectY = slotRects[slotIndex][1];
					this.selectAnim.setPosition(selectX + slotRects[slotIndex][2] / 2, selectY + slotRects[slotIndex][3] / 2);
					this.selectAnim.setAlpha(this.panelAlpha);
					this.selectAnim.draw(gl);
					if (CityScene.frameCounter % 2 == 0) {
						this.selectAnim.advance(true);
					}
				}
			}

			// A slot tap takes effect here rather than in the touch handler. With no fitting
			// items, the page switches to mode 2 with a purchase placeholder; otherwise the list
			// is loaded and selectEquipSlot picks and scrolls to an item.
			if (this.pendingSelect) {
				this.openedSlot = this.pressedSlot;
				Equip[] equips = Equip.getEquipsBySlot(this.openedSlot, (int) this.currentRole.getProfession());
				if (equips == null) {
					this.equipList = null;
					this.slotIndex = this.openedSlot;
					this.mode = 2;
					this.placeholderEquip = new Equip(Equip.findEquipIdByType(this.slotIndex, this.currentRole.getProfession()),
							Equip.typeNormal);
				} else {
					this.equipList = equips;
					this.slotIndex = this.openedSlot;
					this.selectEquipSlot(true);
				}
				this.pressedSlot = -1;
				this.pendingSelect = false;
			}
			if (this.mode == 1) {// 属性
				if (this.panelRight != null) {
					this.panelRight.drawPart(gl, 0, 0, this.panelRight.getWidth(), this.panelRight.getHeight(), 0,
							panelLeft.getWidth() + x + 2, y, 20, 255, 1.0, 1.0);
				}
				this.attrTitle.drawPart(gl, 0, 0, this.attrTitle.getWidth(), this.attrTitle.getHeight(), 0,
						panelLeft.getWidth() + x + this.panelRight.getWidth() / 2 + 4, y + 16, 3, 255, 1.0, 1.0);
				int x2 = panelLeft.getWidth() + x + 4;
				int y2 = y + 32;
				drawAttributes(gl, x2, y2, currentRole);
				this.helpButton2.setPosition(this.panelRight.getWidth() + x2 - 115, y2 - 16 - helpButton2.getHeight2() / 2);
				this.helpButton2.draw(gl);
				this.helpLabel.draw(gl, x2 + this.panelRight.getWidth() - 115 + helpButton2.getWidth2() / 2, y2 - 16, 3);
			} else if (this.mode == 2 && loadStage < 0) {// 装备
				// Three refresh requests for the equipment page are handled in order: reselect
				// without scrolling, rebuild keeping the current item, and reselect with
				// scrolling.
				if (this.reloadEquips) {
					this.equipList = Equip.getEquipsBySlot(this.slotIndex, (int) this.currentRole.getProfession());
					this.selectEquipSlot(false);
					this.reloadEquips = false;
				}

				if (this.needRefresh) {
					this.equipList = Equip.getEquipsBySlot(this.slotIndex, (int) this.currentRole.getProfession());
					createEquipPanel();
					int index = 0;
					// The last entry whose id matches selectedEquip wins; with no match, row 0 is
					// used. selectedEquip must be non-null here.
					for (int p = 0; this.equipList != null && p < this.equipList.length; p++) {
						if (this.equipList[p].getId() == this.selectedEquip.getId()) {
							index = p;
						}
					}
					int rowOffset = index / 4 * 316;
					this.equipPanel.scrollTo(this.equipPanel.getScrollOffset() + rowOffset, rowOffset);
					this.needRefresh = false;
				}

				if (this.equipListChanged) {
					this.equipList = Equip.getEquipsBySlot(this.slotIndex, (int) this.currentRole.getProfession());
					if (this.equipList != null) {
						this.selectEquipSlot(true);
					} else {
						this.equipList = null;
						this.placeholderEquip = new Equip(Equip.findEquipIdByType(this.slotIndex, this.currentRole.getProfession()),
								Equip.typeNormal);
					}
					this.equipListChanged = false;
				}
				this.panelRight.drawPart(gl, 0, 0, this.panelRight.getWidth(), this.panelRight.getHeight(), 0,
						panelLeft.getWidth() + x + 2, y, 20, 255, 1.0, 1.0);
				this.equipTitle.drawPart(gl, 0, 0, this.equipTitle.getWidth(), this.equipTitle.getHeight(), 0,
						panelLeft.getWidth() + x + this.panelRight.getWidth() / 2 + 4, y + 16, 3, 255, 1.0, 1.0);

				textPaint.setAlpha(255);
				// Action buttons stack upward from the bottom right, each placed 15 px above the
				// previous one. Forge appears when findFunction(14) returns null; strengthen and
				// soul appear when their function lookups return null and the item is worn.
				if (equipList != null && this.selectedEquip != null) {
					drawEquipInfo(gl, panelLeft.getWidth() + x + 4 + 30, y + 174, currentRole);
					int buttonX = GlDrawer.getScreenWidth() - x - equipButton.getWidth2() - 25;
					int buttonY = panelRight.getHeight() + y - 27 - equipButton.getHeight2();

					if (FunctionMenu.getInstance().findFunction(14) == null) {
						this.forgeButton.setVisible(true);
						forgeButton.setPosition(buttonX, buttonY);
						forgeButton.draw(gl);
						buttonY -= forgeButton.getHeight2() + 15;
					}

					if (FunctionMenu.getInstance().findFunction(3) == null && selectedEquip.getOwnerId() > 0) {
						this.strengthenButton.setVisible(true);
						strengthenButton.setPosition(buttonX, buttonY);
						strengthenButton.draw(gl);
						buttonY -= strengthenButton.getHeight2() + 15;
					}

					if (FunctionMenu.getInstance().findFunction(4) == null && selectedEquip.getOwnerId() > 0) {
						this.soulButton.setVisible(true);
						soulButton.setPosition(buttonX, buttonY);
						soulButton.draw(gl);
						buttonY -= 15 + soulButton.getHeight2();
					}
					this.equipButton.setVisible(true);
					equipButton.setPosition(buttonX, buttonY);
					equipButton.draw(gl);
					buyButton.setVisible(false);
				} else {
					this.equipButton.setVisible(false);
					this.strengthenButton.setVisible(false);
					this.forgeButton.setVisible(false);
					this.soulButton.setVisible(false);
					// With no fitting item, the purchase offer is shown. itemX and itemY keep
					// where the icon was drawn.
					if (this.placeholderEquip != null) {
						buyButton.setVisible(true);
						// 背包没有合适装备，显示可购买的装备
						int itemLeft = panelLeft.getWidth() + x + 4 + 20;
						textPaint.setColor(-65536);
						int itemTop = y + 197;
						GlDrawer.getInstance(gl).drawText5(gl, "背包中无适合装备，请购买穿戴", itemLeft, itemTop - 10, 36, textPaint);
						itemImage = this.placeholderEquip.getIcon();
						int width = 0;
						int height = 0;
						if (itemImage != null) {
							itemX = itemLeft;
							itemY = itemTop;
							itemImage.draw(gl, itemLeft, itemTop, 20);
							width = itemImage.getWidth();
							height = itemImage.getHeight();
						}
						int textX = width + itemLeft + 6;
						textPaint.setColor(this.placeholderEquip.getNameColor());
						GlDrawer.getInstance(gl).drawText5(gl, this.placeholderEquip.getName(), textX, itemTop + 8, 20, textPaint);
						silverIcon.draw(gl, textX, itemTop + height - 8, 36);
						priceBg.draw(gl, silverIcon.getWidth() + textX + 3, itemTop + height - 10 - Tools.getFontHeight(textPaint) / 2, 6);
						textPaint.setColor(-1);
						GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(this.placeholderEquip.getPrice()),
								silverIcon.getWidth() + textX + 3 + priceBg.getWidth() / 2,
								itemTop + height - 10 - Tools.getFontHeight(textPaint) / 2, 3, textPaint);

						buyButton.setPosition(panelRight.getWidth() + itemLeft - 40 - buyButton.getWidth2(), itemTop);
						buyButton.draw(gl);

						int[][] shuxing = this.placeholderEquip.getAttrList();
						// 属性文字描述
						int attrY = itemTop + 10 + height;
						textPaint.setColor(-1);
						for (int m = 0; shuxing != null && m < shuxing.length; m++) {
							textPaint.setAlpha(255);
							String text1 = Partner2.attrNames[shuxing[m][0]];
							// Attribute names are split in half: the first half is drawn at the
							// left and the second aligned against the width of a four-character
							// label, so names of different lengths line up.
							String testfirst = text1.substring(0, text1.length() / 2);
							String testlast = text1.substring(text1.length() / 2, text1.length());
							GlDrawer.getInstance(gl).drawText5(gl, testfirst, itemLeft, attrY, 20, textPaint);
							GlDrawer.getInstance(gl).drawText5(gl, testlast, itemLeft + Tools.measureText(textPaint, "装备属性"), attrY, 24, textPaint);
							GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(shuxing[m][1]),
									itemLeft + Tools.measureText(textPaint, "装备属性名"), attrY, 20, textPaint);
							attrY += Tools.getFontHeight(textPaint) + 9;
						}
					} else {
						buyButton.setVisible(false);
					}
				}
				if (equipList != null && this.equipPanel != null) {
					this.equipPanel.draw(gl);
				}

				// 套装属性弹窗
				if (showSuitPanel && this.selectedEquip != null) {
					int dx = GlDrawer.getScreenWidth() / 2 - this.suitBg.getWidth() / 2;
					int dy = GlDrawer.getScreenHeight() / 2 - this.suitBg.getHeight() / 2;
					suitBg.draw(gl, dx, dy, 20);
					suitCloseButton.setPosition(suitBg.getWidth() + dx - suitCloseButton.getWidth2(), dy);
					suitCloseButton.draw(gl);

					// 看已穿戴几件
					int wearCount = 0;
					Partner2 owner = null;
					for (int k = 0; GameData.getInstance().roles != null && k < GameData.getInstance().roles.length; k++) {
						if (GameData.getInstance().roles[k].getId() == this.selectedEquip.getOwnerId()) {
							owner = GameData.getInstance().roles[k];
							for (int j = 0; owner.equips != null && j < owner.equips.length; j++) {
								if (owner.equips[j] != null && owner.equips[j].isTrue()
										&& owner.equips[j].getStrengthenGroup() == this.selectedEquip.getStrengthenGroup()) {
									wearCount++;
								}
							}
						}
					}
					GlDrawer.getInstance(gl).drawText4(gl, EquipSuit.getSuitName(owner.getProfession(), selectedEquip.getStrengthenGroup()),
							dx + suitBg.getWidth() / 2, dy + 16, -256, -16777216, 3, textPaint);

					int[][] suit = EquipSuit.getEffects(owner.getProfession(), 6, this.selectedEquip.getStrengthenGroup());
					if (suit != null) {
						int sx = dx + 110;
						int sy = dy + 45;
						for (int m = 0; m < suit.length; m++) {
							textPaint.setColor(-5001297);
							if (wearCount / 2 > m) {
								textPaint.setColor(-256);
							}
							sy += Tools.getFontHeight(textPaint) + 12;

							String text1 = Partner2.attrNames[suit[m][0]];
							String testfirst = text1.substring(0, text1.length() / 2);
							String testlast = text1.substring(text1.length() / 2, text1.length());

							GlDrawer.getInstance(gl).drawText5(gl, ((m + 1) * 2) + "件", sx - 16, sy, 24, textPaint);
							GlDrawer.getInstance(gl).drawText5(gl, testfirst, sx, sy, 20, textPaint);
							GlDrawer.getInstance(gl).drawText5(gl, testlast, sx + Tools.measureText(textPaint, "装备属性"), sy, 24, textPaint);
							GlDrawer.getInstance(gl).drawText5(gl, "+" + suit[m][1], Tools.measureText(textPaint, "装备属性") + sx + 26, sy,
									20, textPaint);
						}
					}
				}
			} else if (this.mode == 3 && loadStage < 0) {// 培养
				drawTraining(gl, panelLeft.getWidth() + x + 2, y, currentRole);
			} else if (this.mode == 4 && loadStage < 0) {// 丹药
				drawPillTabs(gl, panelLeft.getWidth() + x + 2, y, currentRole);
				// Pill pages are rebuilt when requested and scrolled to the current tab. The dots
				// below then mark the tab through trainChecked.
				if (refreshPointPanel) {
					refreshPointPanel = false;
					this.createPointPanel();
					this.pointPanel.setOffset(itemWidth * this.tabIndex);
				}

				if (this.pointPanel != null) {
					this.pointPanel.draw(gl);
				}

				checkTrainTab(tabIndex);

				int ncount = this.trainChecked.length;
				int ty = panelRight.getHeight() + y - 20;
				int width = ncount * (pointOn.getWidth() + 5) - 5;
				for (int m = 0; m < this.trainChecked.length; m++) {
					int dx = panelLeft.getWidth() + x + 2 + (panelRight.getWidth() - width) / 2 + (pointOn.getWidth() + 5) * m;
					Texture2D tpoint = null;
					if (m < this.trainChecked.length) {
						if (this.trainChecked[m]) {
							tpoint = pointOn;
						} else {
							tpoint = pointOff;
						}
					}
					tpoint.drawPart(gl, 0, 0, tpoint.getWidth(), tpoint.getHeight(), 0, dx, ty, 20, 255, 1.0, 1.0);
				}
			} else if (this.mode == 5 && loadStage < 0) {// 传承
				drawInherit(gl, panelLeft.getWidth() + x + 2, y, currentRole);

				int x2 = panelLeft.getWidth() + x + 4;
				int y2 = y + 32;
				this.helpButton2.setPosition(this.panelRight.getWidth() + x2 - 115, y2 - 16 - helpButton2.getHeight2() / 2);
				this.helpButton2.draw(gl);
				helpLabel.draw(gl, x2 + this.panelRight.getWidth() - 115 + helpButton2.getWidth2() / 2, y2 - 16, 3);
			}
			if (loadStage < 0 || loadStage == 1) {
				closeButton2.setPosition(panelLeft.getWidth() + x + 2 + panelRight.getWidth() - closeButton2.getWidth2(), y);
				closeButton2.draw(gl);
			}

			CityScene.getInstance().drawEffect(gl, panelLeft.getWidth() / 2 + x, GlDrawer.getScreenHeight() >> 1);

			// 购买并穿戴的飞行动画
			if (buyAndEquip) {
				if (animPoints != null && animIndex < animPoints.length) {
					this.itemImage.draw(gl, animPoints[animIndex][0], animPoints[animIndex][1], 20);
					animIndex++;
				} else {
					equipSelected();
					this.reloadEquips = true;
					GameData.getInstance().addMoney(buyCurrencyType, 1, -this.placeholderEquip.getPrice());
					DialogUtil.showSized("提示", "购买并穿戴成功！", null, 12);
					buyAndEquip = false;
					animIndex = 0;
				}
			}

			// The inherit list is drawn last, over a full-screen translucent rectangle, so it
			// covers everything else.
			if (this.mode == 5 && loadStage < 0 && this.inheritList != null && inheritPanelOpen) {
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(), -1442840576, true);
				this.inheritList.draw(gl);
			}
		}
	}

	/**
	 * 绘制人物信息
	 */
	public void drawRoleInfo(GL10 gl, int x, int y, Partner2 role) {
		// With no targeted release pending, each role flagged dirty has its experience image (type
		// 3) released. Stats-dirty roles go through type 4, which releases every cached image of
		// that role except the description and extra images.
		if (refreshMode < 0 && refreshIndex < 0) {
			for (int i = 0; i < GameData.getInstance().roles.length; i++) {
				if (GameData.getInstance().roles[i].expDirty) {
					releaseRoleImages(i, 3);
				}
				if (GameData.getInstance().roles[i].statsDirty) {
					releaseRoleImages(i, 4);
				}
			}
		} else {
			releaseRoleImages(refreshIndex, refreshMode);
		}

		// Alpha rises and falls by 10 between 150 and 255; 150 to 255 takes 11 frames.
		if (pulseAlpha >= 255) {
			pulseUp = false;
		}
		if (pulseAlpha <= 150) {
			pulseUp = true;
		}
		if (pulseUp) {
			pulseAlpha += pulseStep;
			if (pulseAlpha > 255) {
				pulseAlpha = 255;
			}
		} else {
			pulseAlpha -= pulseStep;
			if (pulseAlpha <= 0) {
				pulseAlpha = 0;
			}
		}

		int ty = y + 57;
		// 名称和阶数
		String levelInfo = role.name + role.phase + "阶  ";
		// The label shows the name and phase, or a top-stage label at phase 6 (kinds up to 2) or
		// phase 8. The main role shows only its name, in its own color.
		if (role.getKind() <= 2 && role.phase >= maxStageA) {
			levelInfo = role.name + "顶阶  ";
		} else if (role.getKind() > 2 && role.phase >= maxStageB) {
			levelInfo = role.name + "顶阶  ";
		}
		int colorSetKey = (int) Partner2.qualityColor(role.getKind());
		if (role.getId() == mainRole.getId()) {
			levelInfo = role.name;
			colorSetKey = -65536;
		}
		// Built once per role and reused, so changes to name, phase or level need
		// releaseRoleImages before they show.
		if (rolePanelItems[currentIndex].nameImage == null) {
			Bitmap buildbitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, levelInfo), CommonUtils.getFontHeight(textPaint),
					Bitmap.Config.ARGB_4444);
			Tools.drawOutlinedText(new Canvas(buildbitmap), levelInfo, 0, CommonUtils.getFontHeight(textPaint) / 2, colorSetKey,
					-16777216, 1, 6, textPaint);
			rolePanelItems[currentIndex].nameImage = GlDrawer.newTexture(buildbitmap);
		}
		if (rolePanelItems[currentIndex].nameImage != null) {
			rolePanelItems[currentIndex].nameImage.drawScaled(gl, panelLeft.getWidth() / 2 + x - 5, ty, 10, panelAlpha, 1.0, 1.0);
		}

		String calling = role.getLevel() + "级" + role.getProfName();
		if (rolePanelItems[currentIndex].levelImage == null) {
			Bitmap makebitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, calling), CommonUtils.getFontHeight(textPaint),
					Bitmap.Config.ARGB_4444);
			Tools.drawOutlinedText(new Canvas(makebitmap), calling, 0, CommonUtils.getFontHeight(textPaint) / 2, colorSetKey,
					-16777216, 1, 6, textPaint);
			rolePanelItems[currentIndex].levelImage = GlDrawer.newTexture(makebitmap);
		}
		if (rolePanelItems[currentIndex].levelImage != null) {
			rolePanelItems[currentIndex].levelImage.drawScaled(gl, panelLeft.getWidth() / 2 + x + 5, ty, 6, panelAlpha, 1.0, 1.0);
		}
		if (rolePanel != null) {
			rolePanel.draw(gl);
		}

		// 非主角显示品质星级和帮助
		if (role.getId() != GameData.getInstance().roles[GameData.roleIndex].getId()) {
			int hx = panelLeft.getWidth() / 2 + x + 40;
			int hy = ty + 28;
			helpButton.setPosition(hx, hy - helpButton.getHeight2() / 2);
			helpButton.draw(gl);
			helpButton.setVisible(true);
			helpLabel.draw(gl, hx + helpButton.getWidth2() / 2, hy, 3);
			byte quality = role.getKind();
			// Stars are centred on at most four. A fifth or later star is placed leftwards from
			// the start of the row, with a different anchor.
			int starX = x + panelLeft.getWidth() / 2 - ((quality < 5 ? quality : (byte) 4) * (starImage.getWidth() + 1) - 1) / 2;
			for (int m = 0; m < quality; m++) {
				if (m < 4) {
					int sx = starX + (starImage.getWidth() + 1) * m;
					starImage.drawPart(gl, 0, 0, starImage.getWidth(), starImage.getHeight(), 0, sx, hy, 6, panelAlpha, 1.0, 1.0);
				} else {
					int sx = starX - (starImage.getWidth() + 1) * (m - 4);
					starImage.drawPart(gl, 0, 0, starImage.getWidth(), starImage.getHeight(), 0, sx, hy, 10, panelAlpha, 1.0, 1.0);
				}
			}
		}

		// 装备栏
		int y2 = y + 25 + Tools.getFontHeight(textPaint) + 22;
		// Slots 0 to 2 form the left column and slots 3 to 5 the right one, 12 px apart
		// vertically.
		for (int j2 = 0; j2 < 6; j2++) {
			Texture2D des;
			int dx;
			int dy;
			if (j2 < 3) {
				des = slotFrames[j2];
				dx = x + 25;
				dy = y2 + (des.getHeight() + 12) * j2;
			} else {
				des = slotFrames[j2];
				dx = panelLeft.getWidth() + x - 25 - des.getWidth();
				dy = y2 + (des.getHeight() + 12) * (j2 - 3);
			}
			des.drawPart(gl, 0, 0, des.getWidth(), des.getHeight(), 0, dx, dy, 20, 255, 1.0, 1.0);
			// 购买动画中的装备不画
			if (role.equips[j2] != null && (!buyAndEquip || role.equips[j2].getId() != candidateEquip.getId())) {
				if (role.equips[j2].getIconType() == 1) {
					SpriteAnimation aa2 = role.equips[j2].getIconAni(resourceId(), false);
					if (aa2 != null) {
						aa2.setAlpha(panelAlpha);
						aa2.drawAt(gl, des.getWidth() / 2 + dx, des.getHeight() / 2 + dy);
						if (CityScene.frameCounter % 2 == 0) {
							aa2.advance(true);
						}
					}
				} else {
					Texture2D tt = role.equips[j2].getIcon(resourceId(), false);
					if (tt != null) {
						tt.drawScaled(gl, dx, dy, 20, panelAlpha, 1.0, 1.0);
					}
				}
			}
			if (slotRects[j2] == null) {
				slotRects[j2] = new int[] { dx, dy, des.getWidth(), des.getHeight() };
			}
			if (role.equips[j2] != null && FunctionMenu.getInstance().findFunction(14) == null) {
				Equip equip = role.equips[j2];
				// 有可升级材料时闪烁提示
				if (!inputLocked && InventoryItem.totalAmount(1, equip.getScrollId()) > 0) {
					this.upgradeNotice.drawScaled(gl, des.getWidth() + dx, dy + des.getHeight(), 40, pulseAlpha, 1.0, 1.0);
				}
			}
		}

		// 按钮
		y2 += (slotFrames[0].getHeight() + 12) * 3;
		// All three buttons are shown only when function lookups 21, 20 and 64 all return null.
		// Otherwise inherit is hidden, and training or pills is centred when the other is hidden.
		if (FunctionMenu.getInstance().findFunction(21) == null
				&& FunctionMenu.getInstance().findFunction(20) == null
				&& FunctionMenu.getInstance().findFunction(64) == null) {
			int cx = panelLeft.getWidth() / 2 + x;
			trainButton.setPosition(cx - trainButton.getWidth2() * 3 / 2 - 6, y2);
			trainButton.draw(gl);
			pillButton.setPosition(cx - trainButton.getWidth2() / 2, y2);
			pillButton.draw(gl);
			inheritButton.setPosition(cx + trainButton.getWidth2() / 2 + 6, y2);
			inheritButton.draw(gl);
		} else {
			if (FunctionMenu.getInstance().findFunction(21) == null) {
				int leftX = panelLeft.getWidth() / 2 + x - 20 - trainButton.getWidth2();
				int buttonX = FunctionMenu.getInstance().findFunction(20) != null
						? panelLeft.getWidth() / 2 + x - trainButton.getWidth2() / 2 : leftX;
				trainButton.setPosition(buttonX, y2);
				trainButton.draw(gl);
			}
			if (FunctionMenu.getInstance().findFunction(20) == null) {
				int rightX = panelLeft.getWidth() / 2 + x + 20;
				int buttonX = FunctionMenu.getInstance().findFunction(21) != null
						? panelLeft.getWidth() / 2 + x - pillButton.getWidth2() / 2 : rightX;
				pillButton.setPosition(buttonX, y2);
				pillButton.draw(gl);
			}
		}

		// 经验条
		int expOffset = (panelLeft.getWidth() - expFill.getWidth()) / 2;
		int fillWidth = expFill.getWidth();
		// The bar width is exp / nextExp of the fill. With a fill 200 px wide and 1 of 1000 exp,
		// 0.2 rounds to 0 and is raised to 2 px. A role not yet full is held to 2 px short of the
		// end.
		int expValue = (int) ((float) role.getExp() / role.getNextExp() * fillWidth);
		int rkExpBox = x + expOffset;
		int rkExpBoy = panelLeft.getHeight() + y - 74 - expFill.getHeight() / 2;
		// 至少显示2个像素，不然条就看不见了
		if (role.getExp() > 0L && expValue < 2) {
			expValue = 2;
		} else if (role.getExp() < role.getNextExp() && expValue >= fillWidth) {
			expValue = fillWidth - 2;
		}
		GlDrawer.getInstance(gl).setClip(gl, rkExpBox, rkExpBoy, expValue, expFill.getHeight());
		expFill.drawScaled(gl, rkExpBox + fillWidth / 2, rkExpBoy, 3, panelAlpha, 1.0, 1.0);
		GlDrawer.getInstance(gl).restoreClip(gl);

		String expstr = "经验值  " + role.getExp() + "/" + role.getNextExp();
		// With no next-level value, the label reads "--/--" instead of numbers.
		if (role.getNextExp() <= 0L) {
			expstr = "经验值  --/--";
		}

		if (rolePanelItems[currentIndex].expImage == null) {
			DebugLog.logDebug(TAG, "role.name ==>" + role.name);
			Bitmap expbitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, expstr), CommonUtils.getFontHeight(textPaint) + 1,
					Bitmap.Config.ARGB_4444);
			Canvas graphics3 = new Canvas(expbitmap);
			textPaint.setColor(textColor);
			Tools.drawAnchoredText(graphics3, textPaint, expstr, 0, 1, 20);
			rolePanelItems[currentIndex].expImage = GlDrawer.newTexture(expbitmap);
			if (GameData.getInstance().roles[currentIndex].expDirty) {
				GameData.getInstance().roles[currentIndex].expDirty = false;
			}
		}
		if (rolePanelItems[currentIndex].expImage != null) {
			Texture2D tt = rolePanelItems[currentIndex].expImage;
			tt.drawScaled(gl, rkExpBox + fillWidth / 2, rkExpBoy + 3, 3, panelAlpha, 1.0, 1.0);
		}

		// 三维属性
		int dg_x = x + 23;
		int dg_y = panelLeft.getHeight() + y - 34;
		textPaint.setAlpha(panelAlpha);
		// While flashing, the stats texture is dropped whenever the frame counter modulo 7 is 4 or
		// 0, so it is rebuilt in the alternating color.
		if (flashing) {
			if (CityScene.frameCounter % 7 == 4) {
				flashColor = -1;
				App.getInstance().getGameView().releaseTexture(rolePanelItems[currentIndex].statsImage);
				rolePanelItems[currentIndex].statsImage = null;
			} else if (CityScene.frameCounter % 7 == 0) {
				flashColor = -13566170;
				App.getInstance().getGameView().releaseTexture(rolePanelItems[currentIndex].statsImage);
				rolePanelItems[currentIndex].statsImage = null;
			}
			if (CityScene.frameCounter % 28 == 0) {
				flashing = false;
				flashColor = -1;
			}
		}

		if (rolePanelItems[currentIndex].statsImage == null) {
			String names[] = { "武力     ", "绝技     ", "法术     ", "速度     " };
			int values[] = { role.getStrength(), role.getSkill(), role.getMagic(), role.getSpeed() };
			Bitmap bim = Bitmap.createBitmap(panelLeft.getWidth(), CommonUtils.getFontHeight(textPaint) * 2 + 5, Bitmap.Config.ARGB_4444);
			Canvas graphics321 = new Canvas(bim);
			textPaint.setColor(-1);
			for (int m = 0; names != null && m < names.length; m++) {
				int posx = 0;
				int posy = 1;
				// The four stats form a 2 x 2 grid: odd entries start at x 120, and the last two
				// sit one line lower.
				if (m % 2 != 0) {
					posx = 120;
				}
				if (m >= 2) {
					posy = CommonUtils.getFontHeight(textPaint) + 4;
				}
				Tools.drawAnchoredText(graphics321, textPaint, names[m], posx, posy, 20);
				// 比培养前高的数值闪烁
				if (lastStats != null && values[m] > lastStats[m]) {
					textPaint.setColor(flashColor);
				} else {
					textPaint.setColor(-1);
				}
				Tools.drawAnchoredText(graphics321, textPaint, String.valueOf(values[m]), posx + Tools.measureText(textPaint, names[m]),
						posy, 20);
				textPaint.setColor(-1);
			}
			rolePanelItems[currentIndex].statsImage = GlDrawer.newTexture(bim);
			if (GameData.getInstance().roles[currentIndex].statsDirty) {
				GameData.getInstance().roles[currentIndex].statsDirty = false;
			}
		}
		if (rolePanelItems[currentIndex].statsImage != null) {
			rolePanelItems[currentIndex].statsImage.drawScaled(gl, dg_x, dg_y + 1, 6, panelAlpha, 1.0, 1.0);
		}

		// The main role cannot leave the team, so its leave button is hidden.
		if (currentRole.getId() == mainRole.getId()) {
			leaveButton.setVisible(false);
		} else {
			leaveButton.setVisible(true);
			leaveButton.setPosition(panelLeft.getWidth() + x - leaveButton.getWidth2(), panelLeft.getHeight() + y - leaveButton.getHeight2());
			leaveButton.draw(gl);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent me) {
		if (!isShown()) {
			return false;
		}
		if (requesting) {
			return true;
		}
		synchronized (this) {
			if (FunctionMenu.sceneId == 1) {
				if (this.inputLocked || this.buyAndEquip) {
					return true;
				}
				if (showSuitPanel) {
					if (this.suitCloseButton != null) {
						this.suitCloseButton.onTouchEvent2(me);
					}
					return true;
				}

				// 选择接受传承的伙伴
				if (mode == 5 && inheritPanelOpen) {
					if (me.getAction() == MotionEvent.ACTION_DOWN) {
						this.touchStartX = (int) me.getX();
					}
					// With fewer than five candidates, the hit area shrinks to their count times
					// one head height plus spacing, so taps below the last head close the overlay.
					if (inheritRoles != null && Tools.rectIntersects(inheritListRect[0], inheritListRect[1], inheritListRect[2],
							inheritRoles.length < 5
									? inheritRoles.length * (itemSpacing + inheritRoles[0].loadHeadImage(resourceId()).getHeight())
									: inheritListRect[3],
							(int) me.getX(), (int) me.getY(), 0, 0)) {
						if (me.getAction() == MotionEvent.ACTION_UP && Math.abs(me.getX() - touchStartX) < 10.0F) {
							for (int m = 0; inheritItemViews != null && m < inheritItemViews.length; m++) {
								if (inheritItemViews[m] != null && inheritItemViews[m].onTouchEvent2(me)) {
									return true;
								}
							}
						}
						if (this.inheritList != null) {
							this.inheritList.onTouchEvent2(me);
						}
					} else if (me.getAction() == MotionEvent.ACTION_UP && Math.abs(me.getX() - touchStartX) < 10.0F) {
						inheritPanelOpen = false;
					}
					return true;
				}
				// Close and leave buttons are tested before anything else, so they win over
				// overlapping slots or panels.
				if (this.closeButton != null && this.closeButton.onTouchEvent2(me))
					return true;
				if (this.closeButton2 != null && this.closeButton2.onTouchEvent2(me))
					return true;
				if (this.leaveButton != null && this.leaveButton.onTouchEvent2(me))
					return true;

				if (currentRole.getId() != GameData.getInstance().roles[GameData.roleIndex].getId()
						&& this.helpButton != null && this.helpButton.onTouchEvent2(me))
					return true;

				if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int) me.getX(), (int) me.getY(), 0, 0)) {
					if (this.rolePanelRect != null
							&& Tools.rectIntersects(this.rolePanelRect[0], this.rolePanelRect[1], this.rolePanelRect[2],
									this.rolePanelRect[3], (int) me.getX(), (int) me.getY(), 0, 0)
							&& rolePanelItems != null && rolePanelItems[selectedIndex] != null) {
						rolePanelItems[selectedIndex].onTouchEvent2(me);
					}

					// 装备栏：按下记录，抬起时选中
					if (me.getAction() == MotionEvent.ACTION_UP) {
						for (int m = 0; this.slotRects != null && m < this.slotRects.length; m++) {
							if (pressedSlot == m && this.slotRects[m] != null
									&& Tools.rectIntersects(this.slotRects[m][0], this.slotRects[m][1], this.slotRects[m][2],
											this.slotRects[m][3], (int) me.getX(), (int) me.getY(), 0, 0)) {
								pendingSelect = true;
								return true;
							}
						}
					} else if (me.getAction() == MotionEvent.ACTION_DOWN) {
						for (int m = 0; this.slotRects != null && m < this.slotRects.length; m++) {
							if (this.slotRects[m] != null
									&& Tools.rectIntersects(this.slotRects[m][0], this.slotRects[m][1], this.slotRects[m][2],
											this.slotRects[m][3], (int) me.getX(), (int) me.getY(), 0, 0)) {
								pressedSlot = m;
								return true;
							}
						}
					}

					if (this.mode == 1) {// 角色属性
						if (this.helpButton2 != null && this.helpButton2.onTouchEvent2(me)) {
							return true;
						}
					} else if (this.mode == 2) {// 角色装备
						if (this.equipPanel != null && this.equipPanel.onTouchEvent2(me)) {
							return true;
						}
						if (this.buyButton != null && this.buyButton.onTouchEvent2(me)) {
							return true;
						}
						if (this.selectedEquip != null && this.selectedEquip.getOwnerId() > 0 && selectedEquip.isTrue()) {
							// 查看套装属性
							if (suitRect != null && Tools.rectIntersects(suitRect[0], suitRect[1], suitRect[2], suitRect[3],
									(int) me.getX(), (int) me.getY(), 0, 0)) {
								// Pressing the suit text highlights it. Releasing opens the popup
								// and also falls through, which restores the text color.
								if (me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_MOVE) {
									suitTextColor = -65536;
									return true;
								}
								if (me.getAction() == MotionEvent.ACTION_UP) {
									showSuitPanel = true;
								}
							}
							suitTextColor = -256;
						}
					} else if (this.mode == 3) {// 培养界面
						if (this.normalTrainButton != null && this.normalTrainButton.onTouchEvent2(me)) {
							return true;
						}
						if (this.strongTrainButton != null && this.strongTrainButton.onTouchEvent2(me)) {
							return true;
						}
						if (this.levelUpButton != null && this.levelUpButton.onTouchEvent2(me)) {
							return true;
						}
						// 一键到顶
						if (this.maxLevelButton != null && this.maxLevelButton.onTouchEvent2(me)) {
							return true;
						}
					} else if (this.mode == 4) {
						if (panelRect != null
								&& Tools.rectIntersects(panelRect[0], getY(), panelRect[2], getHeight2(), (int) me.getX(), (int) me.getY(), 0, 0)
								&& danyaoPanel != null && this.danyaoPanel.onTouchEvent2(me)) {
							return true;
						}
					} else if (this.mode == 5 && !candidateFlying) {
						if (confirmButton != null && confirmButton.onTouchEvent2(me)) {
							return true;
						}

						if (this.inheritCandidate != null
								&& Tools.rectIntersects(this.useButtonRect[0], this.useButtonRect[1], this.useButtonRect[2],
										this.useButtonRect[3], (int) me.getX(), (int) me.getY(), 0, 0)) {
							if (me.getAction() == MotionEvent.ACTION_UP) {
								// Perfect inheritance toggles only with the VIP privilege. Without
								// it, a message names the VIP level that unlocks it.
								if (vipInheritUnlocked) {
									if (this.fullInherit) {
										inheritType = 0;
										useButton.setChecked(false);
										this.fullInherit = false;
										computeInheritCost();
									} else {
										inheritType = 1;
										useButton.setChecked(true);
										this.fullInherit = true;
										computeInheritCost();
									}
								} else {
									DialogUtil.showMessage("提示", "完美传承VIP" + VipPayView.findVipLevelWith(4) + "级开启！", null);
								}
							}
							return true;
						}

						if (Tools.rectIntersects(this.inheritSlotRect[0], this.inheritSlotRect[1], this.inheritSlotRect[2],
								this.inheritSlotRect[3], (int) me.getX(), (int) me.getY(), 0, 0)) {
							// The receiver picker opens only for a non-main partner that has not
							// yet passed on its inheritance, and only when at least one partner
							// qualifies.
							if (me.getAction() == MotionEvent.ACTION_UP
									&& currentRole.getId() != GameData.getInstance().roles[GameData.roleIndex].getId()
									&& !inheritPanelOpen) {
								if (currentRole.inherited) {
									DialogUtil.showMessage("提示", "传承者<0xffff0000>" + currentRole.name + "</>已传承过了！", null);
									return true;
								}
								buildInheritList();
								if (inheritRoles == null || inheritRoles.length <= 0) {
									DialogUtil.showMessage("提示", "无可接受传承的伙伴！", null);
									return true;
								}
								inheritPanelOpen = true;
							}
							return true;
						}
						if (this.helpButton2 != null && this.helpButton2.onTouchEvent2(me)) {
							return true;
						}
					}

					// Page buttons are live only when their function lookups return null, matching
					// the layout chosen in drawRoleInfo.
					if (FunctionMenu.getInstance().findFunction(20) == null && this.pillButton != null && this.pillButton.onTouchEvent2(me)) {
						return true;
					}
					if (FunctionMenu.getInstance().findFunction(21) == null && this.trainButton != null && this.trainButton.onTouchEvent2(me)) {
						return true;
					}
					if (FunctionMenu.getInstance().findFunction(64) == null && inheritButton != null && this.inheritButton.onTouchEvent2(me)) {
						return true;
					}
				}
			}
			return true;
		}
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		return false;
	}

	/**
	 * Marks only tab h as current in the pill page dots.
	 */
	public void checkTrainTab(int h) {
		for (byte i = 0; this.trainChecked != null && i < this.trainChecked.length; i++) {
			if (h == i) {
				this.trainChecked[i] = true;
			} else {
				this.trainChecked[i] = false;
			}
		}
	}

	/**
	 * Sends message 309: session key, role id, then the training method as a byte.
	 */
	public void sendTrainRandom(int id, int method) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(309);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(id);
			dataoutputstream.writeByte(method);

			StringBuilder sb = new StringBuilder();
			sb.append("发送培养随机值人物Id:");
			sb.append(id);
			sb.append("方式：");
			sb.append(method);
			DebugLog.print(sb.toString());
			NetManager.send(309, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 脱装备
	 */
	public void sendTakeOff(Equip selected, int n) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			int part = selected.getSlot();
			dataoutputstream.writeShort(302);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(n);
			dataoutputstream.writeByte(part);

			StringBuilder sb = new StringBuilder();
			sb.append("发送脱装备人物ID:");
			sb.append(n);
			sb.append(" 部位:");
			sb.append(part);
			sb.append(" 装备ID:");
			sb.append(selected.getId());
			DebugLog.print(sb.toString());
			NetManager.send(302, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 绘制人物属性页
	 */
	public void drawAttributes(GL10 gl, int x, int y, Partner2 role) {
		int tx = x + 24;
		int ty = y + (125 - rolePortraits[currentIndex].getHeight()) / 2;
		textPaint.setAlpha(255);
		rolePortraits[currentIndex].drawPart(gl, 0, 0, rolePortraits[currentIndex].getWidth(), rolePortraits[currentIndex].getHeight(),
				0, tx, ty, 20, 255, 1.0, 1.0);

		if (rolePanelItems[currentIndex].descImage == null) {
			// 绝招名称和描述
			int awidth = panelRight.getWidth() - 48 - rolePortraits[currentIndex].getWidth() - 5;
			int atitle = CommonUtils.getFontHeight(textPaint) + 1;
			String[] describe = null;
			if (GameData.getInstance().roles[GameData.roleIndex].getId() != role.getId()) {
				describe = Tools.wrapTextSegments(textPaint, BattleManager2.getSkillField5(role.skillNum), "|", awidth);
			}
			if (describe != null) {
				atitle = (CommonUtils.getFontHeight(textPaint) + 1) * describe.length + atitle;
			}
			String[] secondDescribe = null;
			// The extra description block is added for a phase of 3 or more, or for the main role.
			// For other roles it is drawn in a separate color.
			if (role.phase >= 3 || GameData.getInstance().roles[GameData.roleIndex].getId() == role.getId()) {
				secondDescribe = Tools.wrapTextSegments(textPaint, BattleManager2.getSkillField5(role.skillNum), "|", awidth);
			}

			Bitmap bsd = Bitmap.createBitmap(awidth,
					secondDescribe != null ? atitle + (CommonUtils.getFontHeight(textPaint) + 1) * secondDescribe.length : atitle,
					Bitmap.Config.ARGB_4444);
			Canvas g = new Canvas(bsd);
			textPaint.setColor(-1);
			Tools.drawAnchoredText(g, textPaint, BattleManager2.getSkillName(role.skillNum), 0, 1, 20);

			int atiy = 1 + (Tools.getFontHeight(textPaint) + 1);
			for (int m = 0; describe != null && m < describe.length; m++) {
				Tools.drawAnchoredText(g, textPaint, describe[m], 0, atiy, 20);
				atiy += Tools.getFontHeight(textPaint) + 1;
			}

			if (GameData.getInstance().roles[GameData.roleIndex].getId() != role.getId()) {
				textPaint.setColor(-256);
			}
			for (int m = 0; secondDescribe != null && m < secondDescribe.length; m++) {
				Tools.drawAnchoredText(g, textPaint, secondDescribe[m], 0, atiy, 20);
				atiy += Tools.getFontHeight(textPaint) + 1;
			}
			textPaint.setColor(-1);
			rolePanelItems[currentIndex].descImage = GlDrawer.newTexture(bsd);
		}
		if (rolePanelItems[currentIndex].descImage != null) {
			rolePanelItems[currentIndex].descImage.draw(gl, rolePortraits[currentIndex].getWidth() + tx + 5,
					rolePortraits[currentIndex].getHeight() / 2 + ty + 2, 6);
		}

		// 数值图片等待几帧再生成
		attrFrameCount++;
		if (attrFrameCount > 3) {
			attrFrameCount = 3;
		}
		int b5 = ty + 125 + 12 - 5;

		if (attrNameImage == null) {
			Bitmap attrNamebitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, "人物属性"), 260, Bitmap.Config.ARGB_4444);
			Canvas graphics = new Canvas(attrNamebitmap);
			int[] values = { currentRole.getLevel(), currentRole.getMaxHp(), currentRole.getCommonAtk(), currentRole.getCommonDef(),
					currentRole.getSkillAtk(), currentRole.getSkillDef(), currentRole.getMagicAtk(), currentRole.getMagicDef(),
					currentRole.getCrit(), currentRole.getTough(), currentRole.getHit(), currentRole.getDodge(),
					currentRole.getDestroy(), currentRole.getBlocking(), currentRole.getKill(), currentRole.getSpeed() };
			// Each value k pairs with attribute name k - 1, and index 0 is the level. The left
			// column takes even indices and the right column odd ones, each row fontHeight + 12 px
			// below the last.
			for (int m = 0; m < values.length; m += 2) {
				int height = (Tools.getFontHeight(textPaint) + 12) * (m / 2) + 1;
				String name = "等级";
				if (m > 0) {
					name = Partner2.attrNames[m - 1];
				}
				String testfirst = name.substring(0, name.length() / 2);
				String testlast = name.substring(name.length() / 2, name.length());
				textPaint.setColor(textColor);
				Tools.drawAnchoredText(graphics, textPaint, testfirst, 0, height, 20);
				Tools.drawAnchoredText(graphics, textPaint, testlast,
						Tools.measureText(textPaint, "人物属性") + 0 - Tools.measureText(textPaint, testlast), height, 20);
			}
			attrNameImage = GlDrawer.newTexture(attrNamebitmap);
		}
		if (attrNameImage != null) {
			attrNameImage.draw(gl, tx, b5, 20);
		}

		if (attrValueImage == null) {
			Bitmap attrValuebitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, "人物属性"), 260, Bitmap.Config.ARGB_4444);
			Canvas graphics = new Canvas(attrValuebitmap);
			int[] values = { currentRole.getLevel(), currentRole.getMaxHp(), currentRole.getCommonAtk(), currentRole.getCommonDef(),
					currentRole.getSkillAtk(), currentRole.getSkillDef(), currentRole.getMagicAtk(), currentRole.getMagicDef(),
					currentRole.getCrit(), currentRole.getTough(), currentRole.getHit(), currentRole.getDodge(),
					currentRole.getDestroy(), currentRole.getBlocking(), currentRole.getKill(), currentRole.getSpeed() };
			for (int m = 0; m < values.length - 1; m += 2) {
				String name = Partner2.attrNames[m];
				String testfirst = name.substring(0, name.length() / 2);
				String testlast = name.substring(name.length() / 2, name.length());
				int height = (Tools.getFontHeight(textPaint) + 12) * (m / 2) + 1;
				textPaint.setColor(textColor);
				Tools.drawAnchoredText(graphics, textPaint, testfirst, 0, height, 20);
				Tools.drawAnchoredText(graphics, textPaint, testlast,
						Tools.measureText(textPaint, "人物属性") + 0 - Tools.measureText(textPaint, testlast), height, 20);
			}
			attrValueImage = GlDrawer.newTexture(attrValuebitmap);
		}
		if (attrValueImage != null) {
			attrValueImage.draw(gl, panelRight.getWidth() / 2 + x, b5, 20);
		}

		// Value textures use the current role's figures and are rebuilt only after a release of
		// type 0, 1 or 4.
		if (rolePanelItems[currentIndex].leftValuesImage == null && attrFrameCount >= 3) {
			Bitmap numbitmap = Bitmap.createBitmap(Tools.measureText(textPaint, "12345678"), 260, Bitmap.Config.ARGB_4444);
			Canvas g2 = new Canvas(numbitmap);
			int names[] = { currentRole.getLevel(), currentRole.getMaxHp(), currentRole.getCommonAtk(), currentRole.getCommonDef(),
					currentRole.getSkillAtk(), currentRole.getSkillDef(), currentRole.getMagicAtk(), currentRole.getMagicDef(),
					currentRole.getCrit(), currentRole.getTough(), currentRole.getHit(), currentRole.getDodge(),
					currentRole.getDestroy(), currentRole.getBlocking(), currentRole.getKill(), currentRole.getSpeed() };
			for (int m = 0; m < names.length; m += 2) {
				String text1 = names[m] + "级";
				if (m > 0) {
					text1 = String.valueOf(names[m]);
				}
				int height = 1 + (Tools.getFontHeight(textPaint) + 12) * (m / 2);
				textPaint.setColor(-11560193);
				Tools.drawAnchoredText(g2, textPaint, text1, 0, height, 20);
			}
			rolePanelItems[currentIndex].leftValuesImage = GlDrawer.newTexture(numbitmap);
		}
		if (rolePanelItems[currentIndex].leftValuesImage != null) {
			rolePanelItems[currentIndex].leftValuesImage.draw(gl, attrNameImage.getWidth() + tx + 10, b5, 20);
		}

		if (rolePanelItems[currentIndex].rightValuesImage == null && attrFrameCount >= 3) {
			Bitmap numbitmap2 = Bitmap.createBitmap(Tools.measureText(textPaint, "12345678"), 260, Bitmap.Config.ARGB_4444);
			Canvas g2 = new Canvas(numbitmap2);
			int names[] = { currentRole.getLevel(), currentRole.getMaxHp(), currentRole.getCommonAtk(), currentRole.getCommonDef(),
					currentRole.getSkillAtk(), currentRole.getSkillDef(), currentRole.getMagicAtk(), currentRole.getMagicDef(),
					currentRole.getCrit(), currentRole.getTough(), currentRole.getHit(), currentRole.getDodge(),
					currentRole.getDestroy(), currentRole.getBlocking(), currentRole.getKill(), currentRole.getSpeed() };
			for (int m = 1; m < names.length; m += 2) {
				String num = String.valueOf(names[m]);
				int height = 1 + (Tools.getFontHeight(textPaint) + 12) * (m / 2);
				textPaint.setColor(-11560193);
				Tools.drawAnchoredText(g2, textPaint, num, 0, height, 20);
			}
			rolePanelItems[currentIndex].rightValuesImage = GlDrawer.newTexture(numbitmap2);
		}
		if (rolePanelItems[currentIndex].rightValuesImage != null) {
			rolePanelItems[currentIndex].rightValuesImage.draw(gl, panelRight.getWidth() / 2 + x + attrValueImage.getWidth() + 10, b5, 20);
		}
	}

	@Override
	public void recycle() {
		GlDrawer.releaseGroup(-resourceId());
		App.getInstance().getGameView().releaseTextures(-resourceId());
		pillBackground = null;
		trainBackground = null;
		panelLeft = null;
		panelRight = null;
		this.tabLabelsSelected = null;
		this.tabLabels = null;
		this.tabLabelsPlus = null;
		this.orangeDigits = null;
		this.digits = null;
		this.highlightDigits = null;
		this.inheritLabels = null;
		GlDrawer.releaseGroup(resourceId());
		App.getInstance().getGameView().releaseTextures(resourceId());
	}

	/**
	 * 服用丹药
	 */
	public void sendTakePill(int m, int pid) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(509);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(pid);
			dataoutputstream.writeInt(m);

			StringBuilder sb = new StringBuilder();
			sb.append("发送服用角色的ID");
			sb.append(m);
			sb.append(" 丹药ID ==>");
			sb.append(pid);
			DebugLog.print(sb.toString());
			NetManager.send(509, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Shows the selected item: who wears it, its name and level, required level above 1, and its
	 * attributes. Each attribute has an arrow comparing it with the item the current role wears in
	 * slotIndex. With nothing worn, every attribute shows an up arrow.
	 */
	public void drawEquipInfo(GL10 gl, int x, int y, Partner2 role) {
		if (this.selectedEquip.getOwnerId() > 0) {
			// 穿戴者
			if (this.selectedEquip.getOwnerId() == currentRole.getId()) {
				GlDrawer.getInstance(gl).drawText5(gl, "我的装备", x, y, 20, textPaint);
			} else {
				GlDrawer.getInstance(gl).drawText5(gl,
						GameData.getInstance().findPartner(GameData.getInstance().roles, this.selectedEquip.getOwnerId()).name
								+ "装备", x, y, 20, textPaint);
			}
			y += Tools.getFontHeight(textPaint) + 5;
		}
		// 装备名
		textPaint.setColor(this.selectedEquip.getNameColor());
		GlDrawer.getInstance(gl).drawText5(gl, this.selectedEquip.getName(), x, y, 20, textPaint);
		textPaint.setColor(-1);
		GlDrawer.getInstance(gl).drawText5(gl, this.selectedEquip.getLevelString(), Tools.measureText(textPaint, "装备属性名") + x + 15, y,
				20, textPaint);

		if (this.selectedEquip.getRequiredLevel() > 1) {
			y += Tools.getFontHeight(textPaint) + 5;
			GlDrawer.getInstance(gl).drawText5(gl, "穿戴等级", x, y, 20, textPaint);
			GlDrawer.getInstance(gl).drawText5(gl, this.selectedEquip.getRequiredLevel() + "级",
					Tools.measureText(textPaint, "装备等级") + x + 15, y, 20, textPaint);
		}

		// 属性文字描述，与身上装备对比
		int[][] shuxing = selectedEquip.getAttrList();
		Equip equip = currentRole.equips[slotIndex];
		int[][] shuxing2 = null;
		if (equip != null) {
			shuxing2 = equip.getAttrList();
		}
		for (int m = 0; m < shuxing.length; m++) {
			textPaint.setAlpha(255);
			y += Tools.getFontHeight(textPaint) + 5;
			String text1 = Partner2.attrNames[shuxing[m][0]];
			String testfirst = text1.substring(0, text1.length() / 2);
			String testlast = text1.substring(text1.length() / 2, text1.length());
			GlDrawer.getInstance(gl).drawText5(gl, testfirst, x, y, 20, textPaint);
			GlDrawer.getInstance(gl).drawText5(gl, testlast, x + Tools.measureText(textPaint, "装备属性"), y, 24, textPaint);
			GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(shuxing[m][1]), x + Tools.measureText(textPaint, "装备属性名"), y, 20,
					textPaint);
			// 0=相同，1=升，2=降
			int compare;
			if (shuxing2 == null) {
				compare = 1;
			} else {
				compare = 0;
				// An attribute missing from the worn item gets no arrow. A matching attribute type
				// gets up or down by value, and equal values get no arrow.
				for (int j = 0; j < shuxing.length; j++) {
					for (int k = 0; k < shuxing2.length; k++) {
						if (shuxing[m][0] != shuxing2[k][0]) {
							continue;
						}
						if (shuxing[m][1] > shuxing2[k][1]) {
							compare = 1;
						} else if (shuxing[m][1] < shuxing2[k][1]) {
							compare = 2;
						} else if (shuxing[m][1] == shuxing2[k][1]) {
							compare = 0;
						}
						break;
					}
				}
			}

			int dx = Tools.measureText(textPaint, "装备属性名" + shuxing[m][1]) + x + 5;
			int dy = Tools.getFontHeight(textPaint) / 2 + y;
			if (compare == 1) {
				arrowUp.draw(gl, dx, dy, 6);
			} else if (compare == 2) {
				arrowDown.draw(gl, dx, dy, 6);
			}
		}
		if (FunctionMenu.getInstance().findFunction(4) == null) {
			// 印魂属性
			int soulY = y + (Tools.getFontHeight(textPaint) + 5);
			int[][] soulshu = this.selectedEquip.getSoulAttrs(0, (int[]) null);
			if (soulshu != null) {
				GlDrawer.getInstance(gl).drawText5(gl, "印魂属性", x, soulY, 20, textPaint);
				for (int m = 0; m < soulshu.length; m++) {
					if (soulshu[m] == null) continue;
					soulY += Tools.getFontHeight(textPaint) + 5;
					String text1 = Partner2.attrNames[soulshu[m][0]];
					String testfirst = text1.substring(0, text1.length() / 2);
					String testlast = text1.substring(text1.length() / 2, text1.length());
					GlDrawer.getInstance(gl).drawText5(gl, testfirst, x, soulY, 20, textPaint);
					GlDrawer.getInstance(gl).drawText5(gl, testlast, x + Tools.measureText(textPaint, "装备属性"), soulY, 24, textPaint);
					GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(soulshu[m][1]), x + Tools.measureText(textPaint, "装备属性名"),
							soulY, 20, textPaint);
				}
			}
		}
		if (this.selectedEquip.getOwnerId() > 0 && selectedEquip.isTrue()) {// 有套装
			int suitY = GlDrawer.getScreenHeight() / 2 + panelRight.getHeight() / 2 - Tools.getFontHeight(textPaint) - 20;
			textPaint.setColor(suitTextColor);
			GlDrawer.getInstance(gl).drawText5(gl, "查看套装属性", x, suitY, 20, textPaint);
			// The link rectangle is fixed at the first draw and not moved afterwards.
			if (suitRect == null) {
				suitRect = new int[] { x, suitY, Tools.measureText(textPaint, "查看套装属性"), Tools.getFontHeight(textPaint) };
			}
		}
	}

	@Override
	public void close() {
		releaseRoleImages(0, 0);
		releaseBitmaps();
		instance.setRemoved(true);
		FunctionMenu.sceneId = this.getGravity();
		recycle();
		TeachGuide.checkStep(1, 1);
		FunctionMenu.getInstance().setFunctionSelected(1, false);
		hasPending = false;
		pendingTrain = false;

		// 释放装备图标
		for (int i = 0; i < GameData.getInstance().roles.length; i++) {
			for (int j = 0; GameData.getInstance().roles[i].equips != null && j < GameData.getInstance().roles[i].equips.length; j++) {
				Equip equip = GameData.getInstance().roles[i].equips[j];
				if (equip != null) {
					equip.setIcon((Texture2D) null, true);
					equip.setIcon((Texture2D) null, false);
					equip.setIconAni((SpriteAnimation) null, true);
					equip.setIconAni((SpriteAnimation) null, false);
				}
			}
		}
		for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
			if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].getType() == 6) {
				Equip equip = (Equip) GameData.getInstance().bagItems[i];
				if (equip != null) {
					equip.setIcon((Texture2D) null, true);
					equip.setIcon((Texture2D) null, false);
					equip.setIconAni((SpriteAnimation) null, true);
					equip.setIconAni((SpriteAnimation) null, false);
				}
			}
		}
		instance = null;
	}

	/**
	 * 绘制培养页
	 */
	public void drawTraining(GL10 gl, int x, int y, Partner2 role) {
		if (this.flashing2) {
			if (CityScene.frameCounter % 7 == 4) {
				this.flashColor2 = -1;
			} else if (CityScene.frameCounter % 7 == 0) {
				this.flashColor2 = -13566170;
			}
			if (CityScene.frameCounter % 28 == 0) {
				this.flashing2 = false;
				this.flashColor2 = -1;
			}
		}

		// 培养消耗的铜钱
		this.trainCost = (currentRole.getLevel() * currentRole.getLevel() / 10 + 1) * 200 + 1000;

		textPaint.setFakeBoldText(true);
		textPaint.setAlpha(255);
		trainBackground.draw(gl, x, y, 20);

		int ty = y + 16;
		silverIcon.drawPart(gl, 0, 0, silverIcon.getWidth(), silverIcon.getHeight(), 0, x + 30, ty, 6, 255, 1.0, 1.0);
		dataBg.drawPart(gl, 0, 0, dataBg.getWidth(), dataBg.getHeight(), 0, x + 30 + silverIcon.getWidth() + 6, ty, 6, 255, 1.0, 1.0);
		GameData.getInstance().moneyLabel.draw(gl, x + 30 + silverIcon.getWidth() + 6 + dataBg.getWidth() / 2, ty, 3);

		int tx = x + 30 + silverIcon.getWidth() + 6 + dataBg.getWidth() + 12;
		ingotIcon.drawPart(gl, 0, 0, ingotIcon.getWidth(), ingotIcon.getHeight(), 0, tx, ty, 6, 255, 1.0, 1.0);
		dataBg.drawPart(gl, 0, 0, dataBg.getWidth(), dataBg.getHeight(), 0, ingotIcon.getWidth() + tx + 6, ty, 6, 255, 1.0, 1.0);
		GameData.getInstance().goldLabel.draw(gl, ingotIcon.getWidth() + tx + 6 + dataBg.getWidth() / 2, ty, 3);

		// 附加值标题
		int titleX = x + 100;
		int titleY = y + 56;
		if (addedMaxLabel == null) {
			Bitmap dabitap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, "附加值/最大值"), CommonUtils.getFontHeight(textPaint),
					Bitmap.Config.ARGB_4444);
			Canvas graphics = new Canvas(dabitap);
			textPaint.setColor(textColor);
			Tools.drawAnchoredText(graphics, textPaint, "附加值/最大值", 0, CommonUtils.getFontHeight(textPaint) / 2, 6);
			textPaint.setColor(-1);
			addedMaxLabel = GlDrawer.newTexture(dabitap);
		}
		if (addedMaxLabel != null) {
			addedMaxLabel.draw(gl, titleX, titleY, 20);
		}

		int changeX = x + 254;
		if (changeLabel == null) {
			Bitmap dabitap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, "变化值"), CommonUtils.getFontHeight(textPaint),
					Bitmap.Config.ARGB_4444);
			Canvas graphics = new Canvas(dabitap);
			textPaint.setColor(-926687);
			Tools.drawAnchoredText(graphics, textPaint, "变化值", 0, CommonUtils.getFontHeight(textPaint) / 2, 6);
			textPaint.setColor(-1);
			changeLabel = GlDrawer.newTexture(dabitap);
		}
		if (changeLabel != null) {
			changeLabel.draw(gl, changeX, titleY, 20);
		}

		int namesX = titleX - 36;
		int rowsY = titleY + 35;
		if (attrNamesImage == null) {
			Bitmap tiandaobitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, "武力"), 96, Bitmap.Config.ARGB_4444);
			Canvas g22 = new Canvas(tiandaobitmap);
			int cty = 1;
			textPaint.setColor(textColor);
			for (int m = 0; m < attrTitles.length; m++) {
				Tools.drawAnchoredText(g22, textPaint, attrTitles[m], 0, cty, 20);
				cty += 32;
			}
			textPaint.setColor(textColor);
			attrNamesImage = GlDrawer.newTexture(tiandaobitmap);
		}
		if (attrNamesImage != null) {
			attrNamesImage.draw(gl, namesX, rowsY + 4, 24);
		}

		int valueX = titleX + (addedMaxLabel == null ? 0 : addedMaxLabel.getWidth() / 2);
		for (int m = 0; m < attrTitles.length; m++) {
			int rowY = rowsY + m * 32;
			pillValueBg.draw(gl, valueX, rowY, 17);
			textPaint.setColor(-1);
			GlDrawer.getInstance(gl).drawText5(gl, "/" + (role.getLevel() * 4 + 35), valueX - Tools.measureText(textPaint, "/") / 2,
					rowY + pillValueBg.getHeight() / 2, 6, textPaint);
			textPaint.setColor(flashColor2);
			GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(role.getTrainValue(m + 1)), valueX - Tools.measureText(textPaint, "/") / 2,
					rowY + pillValueBg.getHeight() / 2, 10, textPaint);
		}

		int deltaX = changeX + (changeLabel == null ? 0 : changeLabel.getWidth() / 2);
		for (int m = 0; m < attrTitles.length; m++) {
			int rowY = rowsY + m * 32;
			dataBg.draw(gl, deltaX, rowY, 17);
			textPaint.setColor(flashColor2);
			GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(FixedMath.abs(this.trainGains[m])), deltaX,
					dataBg.getHeight() / 2 + rowY, 3, textPaint);
		}

		// 加减号在两列中间
		int signX = pillValueBg.getWidth() / 2 + valueX + (deltaX - dataBg.getWidth() / 2 - valueX - pillValueBg.getWidth() / 2) / 2;
		int signY = rowsY + (attrNamesImage == null ? 0 : attrNamesImage.getHeight() / 2);
		// Signs are cached per selected role. A negative gain draws "-" at size 24, and otherwise
		// "+" is drawn at size 20, rows 32 px apart.
		if (rolePanelItems[selectedIndex].signImage == null) {
			textPaint.setTextSize(24.0F);
			Bitmap dataico = Bitmap.createBitmap(Tools.measureText(textPaint, "+"), 96, Bitmap.Config.ARGB_4444);
			Canvas g22_2 = new Canvas(dataico);
			int w = Tools.measureText(textPaint, "+") / 2;
			textPaint.setColor(textColor);
			int positiony = 0;
			for (int m = 0; m < attrTitles.length; m++) {
				if (this.trainGains[m] < 0) {
					textPaint.setColor(-65536);
					textPaint.setTextSize(24.0F);
					Tools.drawAnchoredText(g22_2, textPaint, "-", w, positiony - 4 + Tools.getFontHeight(textPaint) / 2, 3);
				} else {
					textPaint.setColor(-13566170);
					textPaint.setTextSize(20.0F);
					Tools.drawAnchoredText(g22_2, textPaint, "+", w, Tools.getFontHeight(textPaint) / 2 + positiony, 3);
				}
				positiony += 32;
			}
			textPaint.setTextSize(15.0F);
			rolePanelItems[selectedIndex].signImage = GlDrawer.newTexture(dataico);
		}
		if (rolePanelItems[selectedIndex].signImage != null) {
			rolePanelItems[selectedIndex].signImage.draw(gl, signX - 3, signY, 6);
		}

		// 普通培养 强力培养
		int centerX = panelRight.getWidth() / 2 + x;
		int btn_y = y + 196;
		strongTrainButton.setPosition(centerX + 15, btn_y);
		strongTrainButton.draw(gl);
		// The strong button is enabled again on every frame, which undoes refreshButtons for it.
		strongTrainButton.setEnabled(true);

		normalTrainButton.setPosition(centerX - 15 - normalTrainButton.getWidth2(), btn_y);
		normalTrainButton.draw(gl);

		int tx1 = centerX - 15 - normalTrainButton.getWidth2() / 2;
		int tx2 = centerX + 15 + normalTrainButton.getWidth2() / 2;
		int textY = normalTrainButton.getHeight2() + btn_y + 6;
		// 剩余次数
		if (currentRole.trainState == 0) {
			// Uses left are shown only when trainState is 0. With 1 of 3 used, it reads "剩余2次" (2
			// left).
			if (role.trainCount < maxTrainCount) {
				textPaint.setColor(-4674500);
				GlDrawer.getInstance(gl).drawText5(gl, "剩余" + (maxTrainCount - role.trainCount) + "次", tx1, textY, 17, textPaint);
			} else {
				textPaint.setColor(-65536);
				GlDrawer.getInstance(gl).drawText5(gl, "次数已用完", tx1, textY, 17, textPaint);
			}
		}

		int costY = Tools.getFontHeight(textPaint) + textY + 1;
		textPaint.setColor(-4674500);
		if (rolePanelItems[selectedIndex].copperCostImage == null) {
			String costText = "消耗" + trainCost + "铜钱";
			Bitmap aimbitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, costText), CommonUtils.getFontHeight(textPaint),
					Bitmap.Config.ARGB_4444);
			Canvas graphics = new Canvas(aimbitmap);
			textPaint.setColor(-4674500);
			Tools.drawAnchoredText(graphics, textPaint, costText, 0, CommonUtils.getFontHeight(textPaint) / 2, 6);
			textPaint.setColor(-1);
			rolePanelItems[selectedIndex].copperCostImage = GlDrawer.newTexture(aimbitmap);
		}
		if (rolePanelItems[selectedIndex].copperCostImage != null && currentRole.trainState == 0) {
			rolePanelItems[selectedIndex].copperCostImage.draw(gl, tx1, costY, 17);
		}

		if (rolePanelItems[selectedIndex].goldCostImage == null) {
			int strongCount = currentRole.strongTrainCount;
			// For example, a role with 7 strong trainings uses index 4, which costs 50 ingots.
			int costIndex = strongCount > strongTrainCosts.length - 1 ? strongTrainCosts.length - 1 : strongCount;
			String costText = "消耗" + strongTrainCosts[costIndex] + "金锭";
			Bitmap aimbitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, costText), CommonUtils.getFontHeight(textPaint),
					Bitmap.Config.ARGB_4444);
			Canvas graphics = new Canvas(aimbitmap);
			textPaint.setColor(-4674500);
			Tools.drawAnchoredText(graphics, textPaint, costText, 0, CommonUtils.getFontHeight(textPaint) / 2, 6);
			textPaint.setColor(-1);
			rolePanelItems[selectedIndex].goldCostImage = GlDrawer.newTexture(aimbitmap);
		}
		if (rolePanelItems[selectedIndex].goldCostImage != null && currentRole.trainState == 0) {
			rolePanelItems[selectedIndex].goldCostImage.draw(gl, tx2, costY, 17);
		}

		// 经验池经验
		int poolY = panelRight.getHeight() + y - maxLevelButton.getHeight2() - 44;
		if (expPoolImage == null) {
			String poolText = String.valueOf(GameData.getInstance().getExpPool());
			Bitmap aimbitmap = Bitmap.createBitmap(CommonUtils.measureText(textPaint, "当前总计" + poolText + "点经验值"),
					CommonUtils.getFontHeight(textPaint), Bitmap.Config.ARGB_4444);
			Canvas graphics = new Canvas(aimbitmap);
			int h = CommonUtils.getFontHeight(textPaint) / 2;
			textPaint.setColor(-4674500);
			Tools.drawAnchoredText(graphics, textPaint, "当前总计", 0, h, 6);
			Tools.drawAnchoredText(graphics, textPaint, "点经验值", CommonUtils.measureText(textPaint, "当前总计" + poolText), h, 6);
			textPaint.setColor(-14497750);
			Tools.drawAnchoredText(graphics, textPaint, poolText, CommonUtils.measureText(textPaint, "当前总计"), h, 6);
			textPaint.setColor(-1);
			expPoolImage = GlDrawer.newTexture(aimbitmap);
		}
		if (expPoolImage != null) {
			expPoolImage.draw(gl, panelRight.getWidth() / 2 + x, poolY, 33);
		}

		// Level-up buttons appear only for partners. For the main role, a hint is shown that the
		// pool is for partner level-ups only.
		if (selectedIndex != GameData.roleIndex) {
			levelUpButton.setPosition(x + 36, panelRight.getHeight() + y - levelUpButton.getHeight2() - 27);
			levelUpButton.draw(gl);
			maxLevelButton.setPosition(panelRight.getWidth() + x - 28 - maxLevelButton.getWidth2(),
					panelRight.getHeight() + y - maxLevelButton.getHeight2() - 27);
			maxLevelButton.draw(gl);
		} else {
			if (poolHintImage == null) {
				poolHintImage = GlDrawer.createStrokedText("（经验池经验仅限伙伴升级使用）", -65536, shadowColor, 1, 255, textPaint,
						-resourceId());
			}
			if (poolHintImage != null) {
				poolHintImage.draw(gl, panelRight.getWidth() / 2 + x, poolY + 3, 17);
			}
		}
	}

	/**
	 * Sends message 303: session key, role id, then the training method as a byte.
	 */
	public void sendTrain(int id, int method) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(303);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(id);
			dataoutputstream.writeByte(method);

			StringBuilder sb = new StringBuilder();
			sb.append("发送培养随机值人物Id:");
			sb.append(id);
			sb.append("方式：");
			sb.append(method);
			DebugLog.print(sb.toString());
			NetManager.send(303, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this), sb.toString(), true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 绘制丹药页标签
	 */
	public void drawPillTabs(GL10 gl, int x, int y, Partner2 role) {
		if (fadingOut) {
			this.fadeAlpha -= this.fadeStep;
			if (this.fadeAlpha <= 0) {
				this.fadeAlpha = 0;
				this.fadingOut = false;
				this.savedTab = this.tabIndex;
			}
		} else {
			this.savedTab = this.tabIndex;
			this.fadeAlpha += this.fadeStep;
			if (this.fadeAlpha >= 255) {
				this.fadeAlpha = 255;
			}
		}

		textPaint.setFakeBoldText(true);
		pillBackground.draw(gl, x, y, 20);
		// 丹药标签
		for (int m = 0; m < attrTitles.length; m++) {
			int tabX = x + 23 + (Tools.measureText(textPaint, "武力丹") + 35) * m;
			if (m == tabIndex) {
				tabLabelsSelected[m].draw(gl, tabX, y + 16, 6);
			} else {
				tabLabels[m].draw(gl, tabX, y + 16, 6);
			}
			tabRects[m] = new int[] { tabX - 3, y + 16 - Tools.getFontHeight(textPaint) / 2 - 3,
					Tools.measureText(textPaint, attrTitles[m] + "丹") + 6, Tools.getFontHeight(textPaint) + 6 };
		}

		textPaint.setColor(-1788820);
		int countPills = GameData.getInstance().roles[selectedIndex].getPillCount(tabIndex + 1);
		int tx1 = panelRight.getWidth() + x - 81;
		GlDrawer.getInstance(gl).drawText4(gl, attrTitles[savedTab] + "+" + countPills, tx1, y + 74, -3366346, shadowColor, 1, 20,
				textPaint, this.fadeAlpha);
		textPaint.setAlpha(255);
		textPaint.setColor(-1);
	}

	/**
	 * Loads in stages. At stage 0, it centres the widget and loads textures once, then builds
	 * roles, buttons and listeners in that order. initRoles creates the paint that the digit
	 * textures after it need. A pending open then jumps straight to the equipment or pill page.
	 */
	public void loadResources() {
		if (this.loadStage >= 0) {
			// Head size is read from currentRole, which must be non-null, on every call while
			// loading.
			this.headWidth = currentRole.loadHeadImage(resourceId()).getWidth();
			this.headHeight = currentRole.loadHeadImage(resourceId()).getHeight();

			if (loadStage == 0) {
				if (panelLeft == null || panelRight == null) {
					this.panelLeft = ResourcePool.getTexture("/ui/menu_bg27.png", -resourceId());
					this.panelRight = ResourcePool.getTexture("/ui/menu_bg28.png", -resourceId());
					this.ccBackground = ResourcePool.getTexture("/ui/ccbg.png", -resourceId());
				}

				int totalWidth = panelLeft.getWidth() + panelRight.getWidth() + 4;
				this.setPosition((GlDrawer.getScreenWidth() - totalWidth) / 2, (GlDrawer.getScreenHeight() - panelLeft.getHeight()) / 2);
				setSize(totalWidth, panelLeft.getHeight());
				if (expFill == null) {
					this.dataBg = ResourcePool.getTexture("/ui/menu_databg.png", resourceId());
					this.expFill = ResourcePool.getTexture("/ui/menu_expfill02.png", resourceId());
					this.pointOn = ResourcePool.getTexture("/ui/menu_point01.png", resourceId());
					this.pointOff = ResourcePool.getTexture("/ui/menu_point02.png", resourceId());
					this.attrTitle = ResourcePool.getTexture("/ui/menu_tt_01new.png", resourceId());
					this.equipTitle = ResourcePool.getTexture("/ui/menu_tt_02new.png", resourceId());
					this.equippedMark = ResourcePool.getTexture("/ui/menu_eqp_eqped.png", resourceId());
					this.arrowUp = ResourcePool.getTexture("/ui/menu_dataup.png", resourceId());
					this.arrowDown = ResourcePool.getTexture("/ui/menu_datadown.png", resourceId());
					this.ingotIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", resourceId());
					this.silverIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", resourceId());
					this.upgradeNotice = ResourcePool.getTexture("/ui/menu_eqp_updntc.png", resourceId());

					// 按钮切图
					buttonImage = ResourcePool.getTexture("/btn/menu_btn01.png", resourceId());
					buttonPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", resourceId());
					buttonGrayImage = ResourcePool.getTexture("/btn/menu_btn01.png", resourceId(), true);
					buttonGrayPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", resourceId(), true);
					button2Image = ResourcePool.getTexture("/btn/menu_btn02.png", resourceId());
					button2PressImage = ResourcePool.getTexture("/btn/menu_btn02press.png", resourceId());
					button2GrayImage = ResourcePool.getTexture("/btn/menu_btn02.png", resourceId(), true);
					button2GrayPressImage = ResourcePool.getTexture("/btn/menu_btn02press.png", resourceId(), true);
					closeImage = ResourcePool.getTexture("/btn/menu_close.png", resourceId());
					closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", resourceId());
					leaveImage = ResourcePool.getTexture("/btn/menu_out.png", resourceId());
					leavePressImage = ResourcePool.getTexture("/btn/menu_outpress.png", resourceId());

					starImage = ResourcePool.getTexture("/ui/menu_pat_star01.png", resourceId());
					// 小问号
					helpIcon = ResourcePool.getTexture("/ui/menu_help02.png", resourceId());
					helpLabel = ResourcePool.getTexture("/ui/menu_help01.png", resourceId());

					this.optionOffImage = ResourcePool.getTexture("/ui/menu_opt01.png", resourceId());
					this.optionOnImage = ResourcePool.getTexture("/ui/menu_opt02.png", resourceId());
					this.emptyHeadSlot = ResourcePool.getTexture("/ui/menu_ptheadroom.png", resourceId());
					this.inheritValueBg = ResourcePool.getTexture("/ui/ccbg02.png", resourceId());
					this.inheritNumberBg = ResourcePool.getTexture("/ui/ccbg03.png", resourceId());
					// 箭头
					arrowRight = ResourcePool.getTexture("/ui/menu_dataup02.png", resourceId());
					priceBg = ResourcePool.getTexture("/ui/menu_databg.png", resourceId());
					tabImage = ResourcePool.getTexture("/ui/menu_tt_04new.png", resourceId());
					suitBg = ResourcePool.getTexture("/ui/menu_jhbg03.png", resourceId());

					this.slotFrames = new Texture2D[6];
					for (byte m = 0; slotFrames != null && m < slotFrames.length; m++) {
						slotFrames[m] = ResourcePool.getTexture("/ui/menu_eqp_check0" + (m + 1) + ".png", resourceId());
					}
				}

				if (this.selectAnim == null) {
					this.selectAnim = new SpriteAnimation();
					selectAnim.loadData("/sys/eqpslt.av", "pics", resourceId());
				}
				initRoles();
				createButtons();
				bindListeners();
				if (this.digits == null) {
					textPaint.setColor(this.textColor);
					this.digits = GlDrawer.createText("0123456789", textPaint, -resourceId());
				}
				if (this.highlightDigits == null) {
					textPaint.setColor(-14497750);
					this.highlightDigits = GlDrawer.createText("0123456789", textPaint, -resourceId());
					textPaint.setColor(this.textColor);
				}
				if (this.inheritLabels == null) {
					String[] ss = new String[] { "武力", "绝技", "法术", "培养", "丹药" };
					this.inheritLabels = new Texture2D[ss.length];
					for (int n2 = 0; n2 < this.inheritLabels.length; n2++) {
						this.inheritLabels[n2] = GlDrawer.createStrokedText(ss[n2], textColor, shadowColor, 1, 255, textPaint, -resourceId());
					}
				}

				// A pending equipment open goes to mode 2 and sets pendingSelect, so this same
				// frame's draw opens the slot.
				if (hasPending) {
					loadBitmaps();
					this.pressedSlot = pendingEquip.getSlot();
					this.mode = 2;
					this.pendingSelect = true;
					loadStage = -1;
				} else if (pendingTrain) {
					loadBitmaps();
					this.trainChecked = new boolean[3];
					this.tabIndex = pendingTrainType - 1;
					checkTrainTab(tabIndex);
					this.createPointPanel();
					this.busy = false;
					this.mode = 4;
					if (this.pointPanel != null) {
						this.pointPanel.setOffset(this.itemWidth * this.tabIndex);
					}
					loadStage = -1;
				} else {
					this.mode = 1;
					loadStage = 1;
				}
			} else if (loadStage == 1) {
				loadBitmaps();
				loadStage = -1;
			}
		}
	}

	/**
	 * Sends message 310: session key, role id, then the type cast to a byte.
	 */
	public void sendTrainResult(int id, int type) {
		try {
			requesting = true;
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeShort(310);
			dataoutputstream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dataoutputstream.writeInt(id);
			dataoutputstream.writeByte((byte) type);

			DebugLog.print("发送培养随机值人物Id:" + id + " 类型：" + type);
			NetManager.send(310, bytearrayoutputstream.toByteArray(), new NetworkResponseHandler(this),
					"发送处理培养人物Id:" + id + " 类型：" + type, true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 绘制传承页
	 */
	public void drawInherit(GL10 gl, int x, int y, Partner2 role) {
		if (headsDirty) {
			if (currentRole != null) {
				roleHead = currentRole.loadHeadImage(resourceId());
			}
			if (inheritCandidate != null) {
				candidateHead = inheritCandidate.loadHeadImage(resourceId());
			}
			headsDirty = false;
		}
		// 数值文字先放大再缩回并闪烁
		if (scalingUp) {
			textSize += textSizeStep;
			if (textSize >= maxTextSize) {
				textSize = maxTextSize;
				scalingUp = false;
			}
		} else if (textSize > 15) {
			textSize -= textSizeStep;
			if (textSize >= 13 && !blinking) {
				blinking = true;
			}
			if (textSize <= 15) {
				textSize = 15;
			}
		}

		if (blinking) {
			blinkCount++;
			if (CityScene.frameCounter % 4 == 0) {
				blinkColor = -14497750;
			} else {
				blinkColor = -1;
			}
			if (blinkCount >= 4) {
				blinking = false;
				blinkCount = 0;
			}
		}

		textPaint.setAlpha(255);
		if (clearCandidate) {
			inheritCandidate = null;
			clearCandidate = false;
		}
		this.ccBackground.draw(gl, x, y, 20);
		GameData.getInstance().goldLabel.draw(gl, x + 95, y + 17, 3);

		if (role.getId() != GameData.getInstance().roles[GameData.roleIndex].getId() && currentIndex > 0) {
			// 两个头像
			int headx = x + 25;
			int heady = y + 50;
			if (roleHead != null) {
				roleHead.drawScaled(gl, headx, heady, 20, 255, 1.0, 1.0);
			}
			if (role.inherited) {
				GlDrawer.getInstance(gl).drawRoundRect(gl, headx + 3, heady + 3, headWidth - 4, this.headHeight - 4, 6, 1342177280, true, 1, 9);
			}

			targetHeadX = headx + 190;
			targetHeadY = heady;

			if (inheritCandidate != null && candidateHead != null && !inheritPanelOpen) {
				candidateHead.drawScaled(gl, targetHeadX, targetHeadY, 20, 255, 1.0, 1.0);
			} else {
				textPaint.setColor(-256);
				// 未选择传承伙伴
				emptyHeadSlot.drawScaled(gl, headx + 190, heady, 20, 255, 1.0, 1.0);
				int ahx = headx + 190 + emptyHeadSlot.getWidth() / 2;
				int ahy = emptyHeadSlot.getHeight() / 2 + heady;
				GlDrawer.getInstance(gl).drawText5(gl, "点击此处选择", ahx, ahy - 7, 33, textPaint);
				GlDrawer.getInstance(gl).drawText5(gl, "接受传承伙伴", ahx, ahy + 7, 17, textPaint);
			}
			if (inheritSlotRect == null) {
				inheritSlotRect = new int[] { headx + 190, heady, emptyHeadSlot.getWidth(), emptyHeadSlot.getHeight() };
			}

			// 名称和星级
			int namex = headx + headWidth / 2;
			int namey = heady + (this.headHeight + 5);
			GlDrawer.getInstance(gl).drawText4(gl, role.name, namex, namey, (int) Partner2.qualityColor(role.getKind()), shadowColor,
					17, textPaint);
			if (inheritCandidate != null) {
				GlDrawer.getInstance(gl).drawText4(gl, inheritCandidate.name, namex + 190, namey,
						(int) Partner2.qualityColor(inheritCandidate.getKind()), shadowColor, 17, textPaint);
			}
			byte quality = role.getKind();
			int starsWidth = (starImage.getWidth() + 2) * quality - 2;
			int starX = namex - starsWidth / 2;
			int starY = namey + (Tools.getFontHeight(textPaint) + 2);
			for (int m = 0; m < quality; m++) {
				starImage.draw(gl, (starImage.getWidth() + 2) * m + starX, starY, 20);
			}
			if (inheritCandidate != null) {
				int starCenter = starsWidth / 2 + starX;
				byte quality2 = inheritCandidate.getKind();
				int starX2 = starCenter - ((starImage.getWidth() + 2) * quality2 - 2) / 2;
				for (int m = 0; m < quality2; m++) {
					starImage.draw(gl, starX2 + 190 + (starImage.getWidth() + 2) * m, starY, 20);
				}
			}

			// 左边：传承者的培养和丹药
			int labelX = x + 13;
			int raisex = Tools.measureText(textPaint, "武力") + labelX + 5;
			int boxX = Tools.measureText(textPaint, "培养") + raisex + 5;
			int py = y + 177;
			int lineH = Tools.getFontHeight(textPaint) + 13;
			int pillY = py + lineH;
			int rowH = lineH * 2;
			textPaint.setColor(-1);
			for (int m = 0; m < attrTitles.length; m++) {
				if (inheritLabels[m] != null) {
					inheritLabels[m].draw(gl, labelX, rowH * m + py + 2, 20);
				}
				if (inheritLabels[3] != null) {
					inheritLabels[3].draw(gl, raisex, rowH * m + py + 2, 20);
				}
				int trainRowY = rowH * m + (Tools.getFontHeight(textPaint) / 2 + py);
				inheritNumberBg.draw(gl, boxX, trainRowY, 6);
				int numberX = inheritNumberBg.getWidth() + boxX - 10;
				GlDrawer.getInstance(gl).drawNumber(gl, role.getTrainValue(m + 1), numberX, trainRowY + 2, digits, digits.getWidth() / 10,
						digits.getHeight(), 0, Tools.countDigits(role.getTrainValue(m + 1)), 10);
				if (inheritLabels[4] != null) {
					inheritLabels[4].draw(gl, raisex, rowH * m + pillY + 2, 20);
				}
				int pillRowY = rowH * m + (Tools.getFontHeight(textPaint) / 2 + pillY);
				inheritNumberBg.draw(gl, boxX, pillRowY, 6);
				GlDrawer.getInstance(gl).drawNumber(gl, role.getPillCount(m + 1), numberX, pillRowY + 2, digits, digits.getWidth() / 10,
						digits.getHeight(), 0, Tools.countDigits(role.getPillCount(m + 1)), 10);
			}

			// 右边：接受者传承前后的数值
			int labelX2 = labelX + 155;
			int raisex2 = raisex + 155;
			int boxX2 = boxX + 155;
			if (inheritCandidate != null) {
				for (int m = 0; m < attrTitles.length; m++) {
					int trainValue = inheritCandidate.getTrainValue(m + 1);
					int pillValue = inheritCandidate.getPillCount(m + 1);
					int pv;
					// The preview keeps the larger value. Perfect mode compares the giver's full
					// value, and normal mode half of it: giver 40 and receiver 15 gives 20, drawn
					// in highlight digits as a gain.
					if (fullInherit) {
						if (role.getTrainValue(m + 1) > inheritCandidate.getTrainValue(m + 1)) {
							trainValue = role.getTrainValue(m + 1);
						}
						pv = pillValue + role.inheritPillGain(m + 1, inheritCandidate, fullInherit);
					} else {
						if (role.getTrainValue(m + 1) / 2 > inheritCandidate.getTrainValue(m + 1)) {
							trainValue = role.getTrainValue(m + 1) / 2;
						}
						pv = pillValue + role.inheritPillGain(m + 1, inheritCandidate, fullInherit);
					}
					if (inheritLabels[m] != null) {
						inheritLabels[m].draw(gl, labelX2, rowH * m + py + 2, 20);
					}
					if (inheritLabels[3] != null) {
						inheritLabels[3].draw(gl, raisex2, rowH * m + py + 2, 20);
					}
					int h22 = Tools.getFontHeight(textPaint) / 2 + py + rowH * m;
					inheritValueBg.draw(gl, boxX2, h22, 6);
					int oldX = boxX2 + 5 + Tools.measureText(textPaint, "1234") / 2;
					textPaint.setColor(blinkColor);
					textPaint.setTextSize(textSize);
					GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(inheritCandidate.getTrainValue(m + 1)), oldX, h22, 3, textPaint);
					arrowRight.draw(gl, inheritValueBg.getWidth() / 2 + boxX2, h22, 3);
					textPaint.setTextSize(15.0F);
					textPaint.setColor(-1);
					int ctx = inheritValueBg.getWidth() + boxX2 - 5;
					if (trainValue > inheritCandidate.getTrainValue(m + 1)) {
						GlDrawer.getInstance(gl).drawNumber(gl, trainValue, ctx, h22 + 2, highlightDigits, highlightDigits.getWidth() / 10,
								highlightDigits.getHeight(), 0, Tools.countDigits(trainValue), 10);
					} else {
						GlDrawer.getInstance(gl).drawNumber(gl, trainValue, ctx, h22 + 2, digits, digits.getWidth() / 10,
								digits.getHeight(), 0, Tools.countDigits(trainValue), 10);
					}
					textPaint.setColor(-1);
					inheritLabels[4].draw(gl, raisex2, rowH * m + pillY, 20);
					int h23 = Tools.getFontHeight(textPaint) / 2 + pillY + rowH * m;
					inheritValueBg.draw(gl, boxX2, h23, 6);
					int oldX2 = boxX2 + 5 + Tools.measureText(textPaint, "1234") / 2;
					textPaint.setColor(blinkColor);
					textPaint.setTextSize(textSize);
					GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(inheritCandidate.getPillCount(m + 1)), oldX2, h23, 3, textPaint);
					arrowRight.draw(gl, inheritValueBg.getWidth() / 2 + boxX2, h23, 3);
					textPaint.setTextSize(15.0F);
					textPaint.setColor(-1);
					if (pv > inheritCandidate.getPillCount(m + 1)) {
						GlDrawer.getInstance(gl).drawNumber(gl, pv, ctx, h23 + 2, highlightDigits, highlightDigits.getWidth() / 10,
								highlightDigits.getHeight(), 0, Tools.countDigits(pv), 10);
					} else {
						GlDrawer.getInstance(gl).drawNumber(gl, pv, ctx, h23 + 2, digits, digits.getWidth() / 10,
								digits.getHeight(), 0, Tools.countDigits(pv), 10);
					}
					textPaint.setColor(-1);
				}
			}

			int fullx = x + 16;
			int fully = ccBackground.getHeight() + y - 41;
			int fullColor = fullInherit ? -256 : -65536;
			int fonty = fullx + useButton.getWidth2();

			confirmButton.setPosition(x + 226, fully - confirmButton.getHeight2() / 2);
			confirmButton.draw(gl);

			if (useButtonRect == null) {
				useButtonRect = new int[] { fullx, fully - useButton.getHeight2() / 2 - 5,
						Tools.measureText(textPaint, "使用1000") + fonty + 4 + ingotIcon.getWidth() - fullx, useButton.getHeight2() + 10 };
			}
			// 选中的伙伴头像飞到接受位置
			if (candidateFlying) {
				flyingHead = pendingCandidate.loadHeadImage(resourceId());
				if (flyingHead != null) {
					flySpeed += flyAccel;
					flyY -= flySpeed;
					if (flyY <= targetHeadY) {
						flySpeed = 10;
						flyY = targetHeadY;
						candidateFlying = false;
						inheritCandidate = pendingCandidate;
						computeInheritCost();
					}
					flyingHead.drawScaled(gl, flyX, flyY, 20, 255, 1.0, 1.0);
				}
			}

			// Without a candidate, both costs read zero.
			if (inheritCandidate == null) {
				inheritCost = 0;
				inheritIngots = 0;
			}

			if (inheritCandidate != null) {
				useButton.setPosition(fullx, fully - useButton.getHeight2() / 2);
				useButton.draw(gl);
				textPaint.setColor(fullColor);
				GlDrawer.getInstance(gl).drawText5(gl, "使用", fonty, fully, 6, textPaint);
				ingotIcon.draw(gl, Tools.measureText(textPaint, "使用") + fonty + 2, fully, 6);
				GlDrawer drawer = GlDrawer.getInstance(gl);
				String costText = inheritIngots + " 完美传承";
				int costX = Tools.measureText(textPaint, "使用") + fonty + 4;
				drawer.drawText5(gl, costText, ingotIcon.getWidth() + costX, fully, 6, textPaint);
			}
		}
	}

	/**
	 * 加载人物数据
	 */
	public void initRoles() {
		if (GameData.getInstance().roles != null) {
			roleCount = GameData.getInstance().roles.length;
			roleAnims = new SpriteAnimation[roleCount];
			for (byte idx = 0; idx < roleCount; idx++) {
				roleAnims[idx] = GameData.getInstance().getRoleAnimation(GameData.getInstance().roles[idx]);
			}
			createRolePanel();
			checkedRoles = new boolean[roleCount];

			rolePortraits = new Texture2D[roleCount];
			for (int m = 0; m < roleCount; m++) {
				rolePortraits[m] = GameData.getInstance().roles[m].loadHeadImage(resourceId());
			}
			if (selectedIndex <= GameData.getInstance().roles.length - 1) {
				this.currentRole = GameData.getInstance().roles[selectedIndex];
			}
		}

		this.slotRects = new int[6][];
		this.tabRects = new int[3][4];

		this.currentIndex = selectedIndex;
		textPaint = Tools.createPaint();
		textPaint.setTextSize(15.0F);
		textPaint.setColor(-1);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		buildInheritList();
	}

	/**
	 * 释放人物缓存图片
	 * @param pindex 人物下标
	 * @param type 0=全部，1=属性数值，2=三维，3=经验，其他=该人物全部
	 */
	public void releaseRoleImages(int pindex, int type) {
		if (pindex >= 0 || type >= 0) {
			if (type == 0) {
				if (this.rolePanelItems != null) {
					for (int i = 0; i < this.rolePanelItems.length; i++) {
						if (this.rolePanelItems[i] != null) {
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].descImage);
							this.rolePanelItems[i].descImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].leftValuesImage);
							this.rolePanelItems[i].leftValuesImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].rightValuesImage);
							this.rolePanelItems[i].rightValuesImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].nameImage);
							this.rolePanelItems[i].nameImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].levelImage);
							this.rolePanelItems[i].levelImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].extraImage);
							this.rolePanelItems[i].extraImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].expImage);
							this.rolePanelItems[i].expImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].statsImage);
							this.rolePanelItems[i].statsImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].copperCostImage);
							this.rolePanelItems[i].copperCostImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].goldCostImage);
							this.rolePanelItems[i].goldCostImage = null;
							App.getInstance().getGameView().releaseTexture(this.rolePanelItems[i].signImage);
							this.rolePanelItems[i].signImage = null;
						}
					}
				}
				App.getInstance().getGameView().releaseTexture(this.attrNameImage);
				this.attrNameImage = null;
				App.getInstance().getGameView().releaseTexture(this.attrValueImage);
				this.attrValueImage = null;
				App.getInstance().getGameView().releaseTexture(this.expPoolImage);
				this.expPoolImage = null;
				App.getInstance().getGameView().releaseTexture(this.addedMaxLabel);
				this.addedMaxLabel = null;
				App.getInstance().getGameView().releaseTexture(this.changeLabel);
				this.changeLabel = null;
				App.getInstance().getGameView().releaseTexture(this.attrNamesImage);
				this.attrNamesImage = null;
			} else if (type == 1) {
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].leftValuesImage);
				this.rolePanelItems[pindex].leftValuesImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].rightValuesImage);
				this.rolePanelItems[pindex].rightValuesImage = null;
			} else if (type == 2) {
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].statsImage);
				this.rolePanelItems[pindex].statsImage = null;
			} else if (type == 3) {
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].expImage);
				this.rolePanelItems[pindex].expImage = null;
			} else {
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].nameImage);
				this.rolePanelItems[pindex].nameImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].levelImage);
				this.rolePanelItems[pindex].levelImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].leftValuesImage);
				this.rolePanelItems[pindex].leftValuesImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].rightValuesImage);
				this.rolePanelItems[pindex].rightValuesImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].statsImage);
				this.rolePanelItems[pindex].statsImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].expImage);
				this.rolePanelItems[pindex].expImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].copperCostImage);
				this.rolePanelItems[pindex].copperCostImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].goldCostImage);
				this.rolePanelItems[pindex].goldCostImage = null;
				App.getInstance().getGameView().releaseTexture(this.rolePanelItems[pindex].signImage);
				this.rolePanelItems[pindex].signImage = null;
			}

			this.refreshMode = -1;
			this.refreshIndex = -1;
		}
	}

	/**
	 * Attaches click handlers to the buttons from createButtons, which must already exist, and
	 * creates both help buttons. The inherit button is grayed for index 0 or for a role that has
	 * already passed on its inheritance.
	 */
	public void bindListeners() {
		this.closeButton.setClickListener(new CloseHandler(this));
		this.closeButton2.setClickListener(new BackButtonHandler(this));
		this.trainButton.setClickListener(new SaveButtonHandler(this));
		this.pillButton.setClickListener(new ResetHandler(this));
		this.inheritButton.setClickListener(new StartInheritHandler(this));
		this.leaveButton.setClickListener(new LeaveTeamHandler(this));
		this.equipButton.setClickListener(new SwapPartnerHandler(this));
		this.strengthenButton.setClickListener(new SellHandler(this));
		this.soulButton.setClickListener(new BuyHandler(this));
		this.forgeButton.setClickListener(new ForgeOpenHandler(this));
		this.normalTrainButton.setClickListener(new CultivateHandler(this));
		this.strongTrainButton.setClickListener(new ForceEnhanceHandler(this));
		this.levelUpButton.setClickListener(new AllocateExpHandler(this));
		this.maxLevelButton.setClickListener(new OneKeyLevelUpHandler(this));

		helpButton = new HelpButton(getContext());
		helpButton.setImage(this.helpIcon);
		helpButton.setAutoSize(true);
		helpButton.setClickListener(new OpenPanelHandler(this));

		helpButton2 = new HelpButton(getContext());
		helpButton2.setImage(this.helpIcon);
		helpButton2.setAutoSize(true);
		helpButton2.setClickListener(new OpenItemListHandler(this));

		// 主角或已传承过的伙伴，传承按钮置灰
		if (selectedIndex == 0 || currentRole.inherited) {
			inheritButton.setNormalBackground(buttonGrayImage);
			inheritButton.setFocusBackground(buttonGrayPressImage);
		} else {
			if (!currentRole.inherited) {
				inheritButton.setNormalBackground(buttonImage);
				inheritButton.setFocusBackground(buttonPressImage);
			}
		}
	}

	/**
	 * Asks the next equipment-page draw to rebuild the list and scroll back to selectedEquip.
	 */
	public void requestRefresh() {
		this.needRefresh = true;
	}

}
