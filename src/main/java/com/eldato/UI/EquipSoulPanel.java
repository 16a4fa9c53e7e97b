/*
 * Runs the equipment soul and strengthen pages as one singleton panel. open() creates or reuses
 * the single instance and resets mode to 0. The next draw loads textures, builds the widgets and
 * the role and slot lists, and picks page 1 or 2 from equipIndex. After that, each frame draws the
 * shared header and lists, then either the soul attribute rows (mode 1) or the level preview with
 * its cost (mode 2), placing widgets as it draws them. onTouchEvent2 routes touches to those same
 * widgets. The send methods set busy and hand a serialized request with a NetCallback bound to
 * this panel to NetManager.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TeachGuide;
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
 * Holds every control of both pages as fields, so draw can reposition them each frame and
 * onTouchEvent2 can test touches against the same objects.
 */
public class EquipSoulPanel extends Widget {
	// 0: resources not loaded yet, 1: soul page, 2: strengthen page
	public static byte mode;
	/**
	 * The single live panel: open() creates it on first use and reuses it afterwards, while
	 * close() and releaseInstance() set it back to null.
	 */
	static EquipSoulPanel instance;
	/**
	 * Prefix that the send methods pass to DebugLog.logCall.
	 */
	static final String TAG = EquipSoulPanel.class.getSimpleName() + " ";
	static boolean noRemindQuick = true;
	static boolean noRemindNormal = true;
	/**
	 * Set by every send method before its request goes out; while it is true onTouchEvent2
	 * consumes each event without passing it to any widget.
	 */
	boolean busy;
	/**
	 * Slot view whose item is shown on the right. getSelectedEquip reads its item, and
	 * findMatchingEquip and the fallback preview equip use its slotIndex, so both need it to be
	 * non-null.
	 */
	ItemSlotView selectedEquipItem;
	/**
	 * Role whose equips fill the slot list and whose profession and level decide which bag equip
	 * findMatchingEquip offers.
	 */
	RoleHeadView selectedSoulItem;
	ItemList equipList;
	ItemList soulListView;
	private Texture2D ylIcon;
	private Button2 returnButton;
	private Texture2D returnBtnNormal;
	private Texture2D returnBtnPress;
	private Texture2D valueBg;
	private Texture2D cellBg;
	private Texture2D dataUpBg;
	private Texture2D slotFrame;
	private Texture2D nameBg;
	HelpButton slotOneButton;
	HelpButton slotTwoButton;
	HelpButton slotThreeButton;
	Button2 slotButtonA;
	Button2 slotButtonB;
	private Button2 confirmButton;
	TextButton slotOneLeft;
	TextButton slotOneRight;
	TextButton slotTwoLeft;
	TextButton slotTwoRight;
	TextButton slotThreeLeft;
	TextButton slotThreeRight;
	Button2 collectButton;
	public TextButton closeButton;
	private Texture2D background;
	Texture2D btnPressImage;
	Texture2D btnImage;
	Texture2D btnGrayImage;
	Texture2D btnGrayPressImage;
	private Button2 equipButton;
	private Button2 buyButton;
	private Texture2D closeImage;
	private Texture2D closePressImage;
	private HelpButton helpButton;
	private HelpButton helpHintButton;
	Texture2D tabPressBg;
	Texture2D tabNormalBg;
	Texture2D iconA;
	Texture2D iconB;
	Texture2D iconC;
	Texture2D iconD;
	private Button2 exitButton;
	private Texture2D statusBg;
	private Texture2D levelBoxBg;
	Texture2D btnSlotSelected;
	private Button2 soulStoneButton;
	private Texture2D soulStoneIcon;
	private Texture2D attrRowBg;
	private Texture2D optionOffImage;
	private Texture2D optionOnImage;
	/**
	 * Six textures loaded from numbered check images; releaseInstance frees each entry of the
	 * array.
	 */
	Texture2D[] checkButtons;
	/**
	 * Cost printed on the collect button: the price of ten collections when the overlay's toggle
	 * is checked, otherwise the price of the next one.
	 */
	public int soulCount = 0;
	/**
	 * When true on the soul page, draw adds the collect overlay and touches reach only the
	 * overlay's three buttons.
	 */
	boolean showingCollect;
	/**
	 * True while the flash effect plays over the slot; drawSoulSlot clears it after the last
	 * frame, and until then onTouchEvent2 ignores every widget except the page 2 confirm button.
	 */
	boolean showingEffect;
	private Texture2D arrowRight;
	private Texture2D arrowLeft;
	private Texture2D arrowRightEnd;
	private Texture2D helpIcon1;
	private Texture2D helpIcon2;
	HelpButton nextButton;
	HelpButton prevButton;
	HelpButton lastButton;
	private Texture2D slotIconImage;
	SpriteAnimation flickerAnim;
	Paint paint;
	/**
	 * Equip passed to open. layoutEquipList uses its position to choose the first selected slot
	 * and then sets this field back to null.
	 */
	private Equip equipData;
	/**
	 * Role passed to the four-argument open; layoutSoulList selects the head view with the same
	 * role id. The three-argument open leaves this field as it was on a reused instance.
	 */
	private Partner2 equipSource;
	/**
	 * Chooses the starting page in loadResources (3 gives mode 2, 4 gives mode 1) and the tutorial
	 * step that close reports.
	 */
	private int equipIndex = -1;
	/**
	 * Rows of attribute index and value for the shown equip at its current level; the index is
	 * looked up in Partner2.attrNames.
	 */
	private int[][] equipAttrs;
	/**
	 * Same rows for the level plus extraLevel. It is null when the equip is at the level cap or
	 * none is selected, and null hides the preview column and arrows.
	 */
	private int[][] nextAttrs;
	/**
	 * How many levels the strengthen preview adds. initSelection starts it at 1, and
	 * refreshEquipData sets it to 0 at the cap.
	 */
	int extraLevel;
	/**
	 * Top-left of the background, centred in the view. It is recomputed on every loadResources
	 * call, so the layout follows the current view size.
	 */
	private int baseX;
	private int baseY;
	private SpriteAnimation flashAnim;

	private EquipSoulPanel(Context ctx) {
		super(ctx);
	}

	/**
	 * Linear search of Partner2.attrNames that returns the first index whose name equals s. It
	 * returns -1 when the name is absent or the table is null.
	 */
	int indexOfAttr(String s) {

		if (Partner2.attrNames != null) {
			for (int i = 0; i < Partner2.attrNames.length; i++)
				if (Partner2.attrNames[i].equals(s))
					return i;

		}
		return -1;
	}

	/**
	 * Reuses the singleton and resets it through initSelection. Because mode goes back to 0, the
	 * next draw runs loadResources again and rebuilds both lists around the given equip.
	 */
	public static EquipSoulPanel open(Context ctx, Equip data, int type) {
		if (instance == null)
			instance = new EquipSoulPanel(ctx);
		instance.equipIndex = type;
		instance.equipData = data;
		instance.initSelection();
		return instance;
	}

	/**
	 * Like the three-argument open, but also records the role to preselect in the role list.
	 */
	public static EquipSoulPanel open(Context ctx, Equip equip, Partner2 soul, int index) {
		if (instance == null)
			instance = new EquipSoulPanel(ctx);
		instance.equipIndex = index;
		instance.equipData = equip;
		instance.equipSource = soul;
		instance.initSelection();
		return instance;
	}

	public static EquipSoulPanel getInstance() {
		return instance;
	}

	/**
	 * This panel's textures are registered under this id and under its negation. The background
	 * uses the negative group and everything else the positive one, so releasing needs both ids.
	 */
	public static int getLayerId() {
		return 1004;
	}

	/**
	 * Frees and clears both texture groups, then releases the textures held in fields one by one,
	 * and drops the singleton. It does nothing when no panel exists.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			App.getInstance().getGameView().releaseTextures(getLayerId());
			App.getInstance().getGameView().releaseTextures(-getLayerId());
			App.getInstance().getGameView().clearGroup(getLayerId());
			App.getInstance().getGameView().clearGroup(-getLayerId());
			App.getInstance().getGameView().releaseTexture(instance.background);
			App.getInstance().getGameView().releaseTexture(instance.iconA);
			App.getInstance().getGameView().releaseTexture(instance.iconB);
			App.getInstance().getGameView().releaseTexture(instance.helpIcon1);
			App.getInstance().getGameView().releaseTexture(instance.helpIcon2);
			App.getInstance().getGameView().releaseTexture(instance.cellBg);
			App.getInstance().getGameView().releaseTexture(instance.optionOffImage);
			App.getInstance().getGameView().releaseTexture(instance.optionOnImage);
			if (instance.checkButtons != null) {
				for (int i = 0; i < instance.checkButtons.length; i++) {
					App.getInstance().getGameView().releaseTexture(instance.checkButtons[i]);
				}
			}
			instance = null;
		}
	}

	/**
	 * Returns the instance to its opening state: no preview rows, collect overlay hidden, a
	 * one-level preview step, visible and not removed, and mode 0 so draw reloads.
	 */
	private void initSelection() {
		nextAttrs = null;
		instance.showingCollect = false;
		instance.extraLevel = 1;
		instance.setRemoved(false);
		instance.setVisible(true);
		mode = 0;
	}

	/**
	 * Called from draw while mode is 0. The texture block runs only while background is null, that
	 * is on first load or after recycle; positions, widgets and lists are rebuilt on every call.
	 */
	private void loadResources() {
		if (background == null) {
			background = ResourcePool.getTexture("", -getLayerId());
			// The panel's size comes from the background texture, which also drives the centring
			// below.
			setSize(background.getWidth(), background.getHeight());

			returnBtnNormal = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getLayerId());
			returnBtnPress = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getLayerId());
			ylIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getLayerId());
			valueBg = ResourcePool.getTexture("/ui/menu_databg.png", getLayerId());
			helpIcon1 = ResourcePool.getTexture("/ui/menu_help01.png", getLayerId());
			helpIcon2 = ResourcePool.getTexture("/ui/menu_help02.png", getLayerId());
			iconA = ResourcePool.getTexture("", getLayerId());
			iconB = ResourcePool.getTexture("", getLayerId());
			iconC = ResourcePool.getTexture("", getLayerId());
			iconD = ResourcePool.getTexture("", getLayerId());
			slotFrame = ResourcePool.getTexture("/ui/menu_bg23.png", getLayerId());
			cellBg = ResourcePool.getTexture("/ui/menu_bg33.png", getLayerId());
			statusBg = ResourcePool.getTexture("", getLayerId());
			nameBg = ResourcePool.getTexture("", getLayerId());
			btnImage = ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId());
			btnGrayImage = ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId(), true);
			btnPressImage = ResourcePool.getTexture("", getLayerId());
			btnGrayPressImage = ResourcePool.getTexture("", getLayerId(), true);
			closeImage = ResourcePool.getTexture("/btn/menu_close.png", getLayerId());
			closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getLayerId());
			tabNormalBg = ResourcePool.getTexture("/ui/menu_bg76.png", getLayerId());
			tabPressBg = ResourcePool.getTexture("", getLayerId());
			dataUpBg = ResourcePool.getTexture("/ui/menu_dataup02.png", getLayerId());
			levelBoxBg = ResourcePool.getTexture("/ui/menu_bg55.png", getLayerId());
			btnSlotSelected = ResourcePool.getTexture("/ui/menu_lnp_slted.png", getLayerId());
			soulStoneIcon = ResourcePool.getTexture("", getLayerId());
			slotIconImage = ResourcePool.getTexture("/ui/menu_icon37.png", getLayerId());
			attrRowBg = ResourcePool.getTexture("", getLayerId());
			optionOffImage = ResourcePool.getTexture("/ui/menu_opt01.png", getLayerId());
			optionOnImage = ResourcePool.getTexture("/ui/menu_opt02.png", getLayerId());
			arrowRight = ResourcePool.getTexture("/ui/right_arrow.png", getLayerId());
			arrowLeft = ResourcePool.getTexture("/ui/left_arrow.png", getLayerId());
			arrowRightEnd = ResourcePool.getTexture("/ui/right_arrow_end.png", getLayerId());
			// The file index is shifted by one, so i = 0 loads menu_eqp_check01.png and i = 5
			// loads menu_eqp_check06.png.
			checkButtons = new Texture2D[6];
			for (int i = 0; checkButtons != null && i < checkButtons.length; i++) {
				checkButtons[i] = ResourcePool.getTexture(
						"/ui/menu_eqp_check0" + (i + 1) + ".png", getLayerId());
			}
			flickerAnim = new SpriteAnimation();
			flickerAnim.loadData("", "pics", getLayerId());
			flashAnim = new SpriteAnimation();
			flashAnim.loadData("", "pics", getLayerId());
			// One paint is shared by all text. Draw methods that change its size or colour set it
			// back to 16 and white afterwards, so later text keeps the defaults.
			paint = Tools.createDefaultPaint();
			paint.setAntiAlias(true);
			paint.setTextSize(16);
			paint.setFakeBoldText(true);
			paint.setColor(0xffffffff);
		}
		// Centres the panel; for example, a view 800 wide with a background 760 wide gives baseX =
		// 20.
		baseX = (GlDrawer.getViewWidth() - background.getWidth()) / 2;
		baseY = (GlDrawer.getViewHeight() - background.getHeight()) / 2;

		// The order matters. layoutEquipList reads selectedSoulItem.role.equips, so the role list
		// must exist first, and refreshEquipData needs the slot selection that layoutEquipList
		// makes.
		createButtons();
		layoutSoulList();
		layoutEquipList();

		refreshEquipData(getSelectedEquip());

		// Only 3 and 4 choose a page. 3 opens the strengthen page with tab A highlighted, and 4
		// opens the soul page with tab B highlighted.
		if (equipIndex == 3) {
			if (slotButtonA != null) {
				slotButtonA.setNormalBackground(tabPressBg);
				slotButtonB.setNormalBackground(tabNormalBg);
			}
			mode = 2;
		} else if (equipIndex == 4) {
			if (slotButtonB != null) {
				slotButtonB.setNormalBackground(tabPressBg);
				slotButtonA.setNormalBackground(tabNormalBg);
			}
			mode = 1;
		}
	}

	/**
	 * Fills equipAttrs from the equip's current level and nextAttrs from a temporary copy raised
	 * by extraLevel. For example, level 5 with extraLevel 2 below the cap builds a copy at level
	 * 7. At or above the cap the preview is dropped and extraLevel becomes 0, and a null equip
	 * clears both arrays.
	 */
	void refreshEquipData(Equip data) {
		if (data == null) {
			equipAttrs = nextAttrs = null;
		} else {
			int maxCap = Equip.getMaxLevelCap();
			if (data.getLevel2() >= maxCap) {
				nextAttrs = null;
				extraLevel = 0;
			} else {
				// A new Equip with the same id and type carries the raised level, so the selected
				// equip's own level stays as it is.
				Equip temp = new Equip(data.getEquipId(), data.getType2());
				temp.setLevel2(data.getLevel2() + extraLevel);
				nextAttrs = temp.getLevelledAttrs();
			}
			equipAttrs = data.getLevelledAttrs();
		}
	}

	/**
	 * Most widgets are created once and kept across reloads, but soulStoneButton and returnButton
	 * are built again on every call. Each listener receives this panel.
	 */
	private void createButtons() {
		if (helpButton == null) {
			helpButton = new HelpButton(getContext());
			helpButton.setImage(helpIcon1);
			helpButton.setClickListener(new MapJumpListener(this));
		}
		if (helpHintButton == null) {
			helpHintButton = new HelpButton(getContext());
			helpHintButton.setImage(helpIcon2);
			helpHintButton.setTouchable(false);
		}
		if (slotButtonA == null) {
			slotButtonA = new Button2(getContext());
			slotButtonA.setNormalBackground(tabNormalBg);
			slotButtonA.setClickListener(new ToggleToState2Listener(this));
		}
		if (slotButtonB == null) {
			slotButtonB = new Button2(getContext());
			slotButtonB.setNormalBackground(tabPressBg);
			slotButtonB.setClickListener(new ToggleToState1Listener(this));
		}
		if (nextButton == null) {
			nextButton = new HelpButton(getContext());
			nextButton.setImage(arrowRight);
			nextButton.setTouchListener(new IncrementLevelTouchListener(this));
		}
		if (prevButton == null) {
			prevButton = new HelpButton(getContext());
			prevButton.setImage(arrowLeft);
			prevButton.setTouchListener(new DecrementLevelTouchListener(this));
		}
		if (lastButton == null) {
			lastButton = new HelpButton(getContext());
			lastButton.setImage(arrowRightEnd);
			lastButton.setTouchListener(new StrengthenTouchListener(this));
		}
		if (equipButton == null) {
			equipButton = new Button2(getContext());
			equipButton.setNormalBackground(btnImage);
			equipButton.setFocusBackground(btnPressImage);
			equipButton.setVisible(false);
			equipButton.setText("");
			equipButton.setClickListener(new ToggleSelectListener(this));
		}
		if (buyButton == null) {
			buyButton = new Button2(getContext());
			buyButton.setNormalBackground(btnImage);
			buyButton.setFocusBackground(btnPressImage);
			buyButton.setVisible(false);
			buyButton.setText("");
			buyButton.setClickListener(new CraftItemListener(this));
		}
		if (closeButton == null) {
			closeButton = new TextButton(getContext());
			closeButton.setBackground(optionOffImage);
			closeButton.setIcon(optionOnImage);
			closeButton.setText("");
			closeButton.setEnabledColor(-6620160);
			closeButton.setVisible(false);
			closeButton.setClickListener(new ToggleDisplayListener(this));
		}
		// checked: cost of ten collections, otherwise the cost of the next one
		if (closeButton.isChecked()) {
			// At this point soulCount is recomputed from the current toggle state and soul stone
			// level on every layout.
			soulCount = totalSoulCost();
		} else {
			soulCount = getCollectCost(GameData.getInstance().soulStoneLevel);
		}
		// The button's grey or normal look is chosen only when the button is created, by comparing
		// gold hammers with soulCount at that moment; later changes in either value do not restyle
		// it.
		if (collectButton == null) {
			collectButton = new Button2(getContext());
			collectButton.setText("");
			if (GameData.getInstance().getGoldHammer() < soulCount) {
				collectButton.setNormalBackground(btnGrayImage);
				collectButton.setFocusBackground(btnGrayPressImage);
			} else {
				collectButton.setNormalBackground(btnImage);
				collectButton.setFocusBackground(btnPressImage);
			}
			collectButton.setVisible(false);
			collectButton.setClickListener(new CollectClickListener(this));
		}

		if (slotOneButton == null) {
			slotOneButton = new HelpButton(getContext());
			slotOneButton.setImage(slotIconImage);
			slotOneButton.setTouchListener(new SealTouchListener(this));
		}
		if (slotTwoButton == null) {
			slotTwoButton = new HelpButton(getContext());
			slotTwoButton.setImage(slotIconImage);
			slotTwoButton.setTouchListener(new SealAttr1TouchListener(this));
		}
		if (slotThreeButton == null) {
			slotThreeButton = new HelpButton(getContext());
			slotThreeButton.setImage(slotIconImage);
			slotThreeButton.setTouchListener(new SealAttr2TouchListener(this));
		}
		if (slotOneLeft == null) {
			slotOneLeft = new TextButton(getContext());
			slotOneLeft.setBackground(optionOffImage);
			slotOneLeft.setIcon(optionOnImage);
			slotOneLeft.setVisible(false);
			slotOneLeft.setClickListener(new SlotOneLeftClickListener(this));
		}
		if (slotOneRight == null) {
			slotOneRight = new TextButton(getContext());
			slotOneRight.setBackground(optionOffImage);
			slotOneRight.setIcon(optionOnImage);
			slotOneRight.setVisible(false);
			slotOneRight.setClickListener(new SlotOneRightClickListener(this));
		}
		if (slotTwoLeft == null) {
			slotTwoLeft = new TextButton(getContext());
			slotTwoLeft.setBackground(optionOffImage);
			slotTwoLeft.setIcon(optionOnImage);
			slotTwoLeft.setVisible(false);
			slotTwoLeft.setClickListener(new SlotTwoLeftClickListener(this));
		}
		if (slotTwoRight == null) {
			slotTwoRight = new TextButton(getContext());
			slotTwoRight.setBackground(optionOffImage);
			slotTwoRight.setIcon(optionOnImage);
			slotTwoRight.setVisible(false);
			slotTwoRight.setClickListener(new SlotTwoRightClickListener(this));
		}
		if (slotThreeLeft == null) {
			slotThreeLeft = new TextButton(getContext());
			slotThreeLeft.setBackground(optionOffImage);
			slotThreeLeft.setIcon(optionOnImage);
			slotThreeLeft.setVisible(false);
			slotThreeLeft.setClickListener(new SlotThreeLeftClickListener(this));
		}
		if (slotThreeRight == null) {
			slotThreeRight = new TextButton(getContext());
			slotThreeRight.setBackground(optionOffImage);
			slotThreeRight.setIcon(optionOnImage);
			slotThreeRight.setVisible(false);
			slotThreeRight.setClickListener(new SlotThreeRightClickListener(this));
		}

		// Rebuilt on every call, so it starts hidden again after each reload until drawSoulSlot
		// shows it on the soul page.
		soulStoneButton = new Button2(getContext());

		soulStoneButton.setFocusBackground(btnPressImage);
		soulStoneButton.setNormalBackground(btnImage);
		soulStoneButton.setVisible(false);
		soulStoneButton.setText("");
		soulStoneButton.setClickListener(new SetFlagTrueListener(this));

		if (exitButton == null) {
			exitButton = new Button2(getContext());
			exitButton.setFocusBackground(closePressImage);
			exitButton.setNormalBackground(closeImage);
			exitButton.setVisible(false);
			exitButton.setClickListener(new SetFlagFalseListener(this));
		}

		// Also rebuilt on every call; draw places it at the background's top-right corner each
		// frame.
		returnButton = new Button2(getContext());
		returnButton.setFocusBackground(returnBtnPress);
		returnButton.setNormalBackground(returnBtnNormal);
		returnButton.setText("");
		returnButton.setClickListener(new CloseLinkedDialogListener(this));

		if (confirmButton == null) {
			confirmButton = new Button2(getContext());
			confirmButton.setFocusBackground(btnPressImage);
			confirmButton.setNormalBackground(btnImage);
			confirmButton.setDisabledBackground(btnGrayImage);
			confirmButton.setText("");
			confirmButton.setClickListener(new ApplyLevelListener(this));
		}
	}

	/**
	 * Hides the three slot buttons and their six option buttons when no equip is selected or it is
	 * not bound. drawAttrRow shows them again for each row it draws, so calling this first each
	 * frame leaves only current rows touchable.
	 */
	final void hideSoulSlots() {
		Equip data = getSelectedEquip();
		if (data == null || !data.bound) {
			slotOneButton.setVisible(false);
			slotTwoButton.setVisible(false);
			slotThreeButton.setVisible(false);

			slotOneLeft.setVisible(false);
			slotOneRight.setVisible(false);

			slotTwoLeft.setVisible(false);
			slotTwoRight.setVisible(false);

			slotThreeLeft.setVisible(false);
			slotThreeRight.setVisible(false);
		}
	}

	/**
	 * Cost bands by level: 0 costs 0, 1 to 3 cost 15, 4 to 6 cost 30, 7 to 9 cost 50, and 10 or
	 * more cost 100. A negative value falls into the first non-zero band and returns 15.
	 */
	public int getCollectCost(int levels) {

		if (levels == 0)
			return 0;
		else if (levels <= 3)
			return 15;
		else if (levels <= 6)
			return 30;
		else if (levels <= 9)
			return 50;
		else if (levels > 9)
			return 100;
		return 0;
	}

	/**
	 * The payload is the request id as a short, the session key as UTF (empty when null), then num
	 * and equipId as ints. The same id goes to NetManager.send together with a log label and a
	 * NetCallback for this panel.
	 */
	public void sendBuyEquip(int num, int equipId) {
		try {
			// Set before the request is built, so input is swallowed while the request is pending.
			busy = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);

			dos.writeShort(603);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(num);
			dos.writeInt(equipId);

			NetManager.send(
					603,
					out.toByteArray(),
					new NetCallback(this),
					"发送购买装备人物ID:" + equipId + ""
							+ num, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload carries the partner uid, then the equip uid. The equip uid is read once and used
	 * in both the payload and the log text, so data must not be null.
	 */
	public void sendWearEquip(Equip data, int partnerUid) {
		try {
			busy = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);
			final int equipUid = data.getUid();
			dos.writeShort(506);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(partnerUid);
			dos.writeInt(equipUid);

			DebugLog.print("发送穿装备人物ID:" + partnerUid + ""
					+ equipUid);
			NetManager
					.send(506,
							out.toByteArray(),
							new NetCallback(this),
							"发送穿装备人物ID:" + partnerUid + ""
									+ equipUid, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the six slot views, one per equip position 0 to 5. It selects the slot of the
	 * previously selected or passed equip, or slot 0, and scrolls the list to that slot.
	 */
	final void layoutEquipList() {
		ItemSlotView[] itemViews = new ItemSlotView[6];
		if (selectedEquipItem != null) {
			// Keeps the equip of the slot that was selected before the rebuild, so a reload stays
			// on the same position.
			equipData = selectedEquipItem.item;
		}
		selectedEquipItem = null;
		equipList = new ItemList(getContext());
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = new ItemSlotView(this, getContext(), i);
			equipList.addChild(itemViews[i]);
		}

		int index;
		if (equipData != null && equipData.getPosition() < itemViews.length) {
			// Only the selected view gets its item here, taken from the selected role's equips at
			// that position, and the scroll index follows it.
			itemViews[equipData.getPosition()].item = selectedSoulItem.role.equips[equipData
					.getPosition()];
			selectedEquipItem = itemViews[equipData.getPosition()];
			index = equipData.getPosition();
		} else {
			index = -1;
		}
		equipData = null;
		// When nothing was selected, or the position is beyond the six views, the first slot is
		// chosen with the role's first equip.
		if (selectedEquipItem == null) {
			itemViews[0].item = selectedSoulItem.role.equips[0];
			selectedEquipItem = itemViews[0];
		}
		equipList.setPosition(baseX + 236, baseY + 46);
		equipList.setSpacing(10);
		// The list is one row wide plus 18 and runs from its top to the bottom of the view.
		equipList.setSize(itemViews[0].getWidth2() + 18,
				GlDrawer.getViewHeight() - equipList.getY());
		equipList.setScrollPolicy(0);
		// The scroll offset is the index times the row pitch; for example, index 2 with rows 80
		// high and spacing 10 scrolls by 180.
		equipList.scrollTo(index
				* (itemViews[0].getHeight2() + equipList.getSpacing()));
	}

	/**
	 * Builds one head view per role in GameData.roles and selects the one whose role id matches
	 * equipSource. When roles is null it returns before any list exists.
	 */
	private void layoutSoulList() {
		Partner2[] src = GameData.getInstance().roles;
		if (src == null)
			return;
		RoleHeadView[] roleHeadViews = new RoleHeadView[src.length];

		soulListView = new ItemList(getContext());

		int index = -1;
		boolean assisted = false;
		for (int i = 0; i < roleHeadViews.length; i++) {
			// assisted comes from the first equipped formation of the current player role: it is
			// true when that formation has a slot for this role's id.
			if (GameData.getInstance().roles[GameData.roleIndex].formations != null) {
				for (int k = 0; k < GameData.getInstance().roles[GameData.roleIndex].formations.length; k++) {
					if (GameData.getInstance().roles[GameData.roleIndex].formations[k].equipped) {
						assisted = GameData.getInstance().roles[GameData.roleIndex].formations[k]
								.hasSlot(src[i].getRoleId());
						break;
					}
				}
			}
			roleHeadViews[i] = new RoleHeadView(this, getContext(), src[i],
					assisted);
			soulListView.addChild(roleHeadViews[i]);

			if (equipSource != null && roleHeadViews[i].role != null
					&& equipSource.getRoleId() == roleHeadViews[i].role
							.getRoleId()) {
				selectedSoulItem = roleHeadViews[i];
				index = i;
			}
		}
		// With no match, the first role is selected, so the slot list always has a role to read
		// equips from when roles is not empty.
		if (selectedSoulItem == null) {
			selectedSoulItem = roleHeadViews[0];
		}

		soulListView.setPosition(baseX + 5, baseY + 46);
		soulListView.setSpacing(10);
		soulListView.setSize(roleHeadViews[0].getWidth2() + 18,
				GlDrawer.getViewHeight() - soulListView.getY() - 3);
		soulListView.setScrollPolicy(0);

		// Uses the same pitch rule as the slot list, so the matched role's row scrolls into view.
		soulListView.scrollTo(index
				* (roleHeadViews[0].getHeight2() + soulListView
						.getSpacing()));
	}

	/**
	 * Null when no slot is selected or the selected slot is empty; draw uses null to show the wear
	 * or buy hint instead of equip details.
	 */
	final Equip getSelectedEquip() {
		return selectedEquipItem != null ? selectedEquipItem.item : null;
	}

	/**
	 * Delegates to the equip's strengthen with a fixed 1 as the middle argument and returns its
	 * result unchanged.
	 */
	boolean checkStrengthen(int step, Equip data, int req_level) {
		return data.strengthen(step, 1, req_level);
	}

	/**
	 * The payload order is cost, equip uid, then closeAfterOpen, all as ints. The equip is stored
	 * on the callback so the response handling can refer to it.
	 */
	void sendOpenEquipSoul(Equip data, int closeAfterOpen, int cost) {
		try {
			busy = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);

			dos.writeShort(421);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(cost);
			dos.writeInt(data.getUid());
			dos.writeInt(closeAfterOpen);
			DebugLog.logCall(TAG, "sendOpenEquipSoul()", "" + data.getUid());
			NetCallback callback = new NetCallback(this);
			callback.equip = data;
			NetManager.send(421, out.toByteArray(),
					callback, "发送装备强化", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the uid and the two flags are sent, and writeByte keeps the low eight bits of each int.
	 * cost stays local on the callback as selectedSlot, and isFreeChange is also kept as
	 * selectedIndex.
	 */
	void sendExchangeEquipSoulAttr(Equip data, int isFreeChange,
			int useGOLChange, int cost) {
		try {
			busy = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);

			dos.writeShort(423);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(data.getUid());
			dos.writeByte(isFreeChange);
			dos.writeByte(useGOLChange);
			DebugLog.logCall(TAG, "sendExchangeEquipSoulAttr()", "" + data.getUid() + ""
					+ isFreeChange + ""
					+ useGOLChange);
			NetCallback callback = new NetCallback(this);
			callback.equip = data;
			callback.selectedIndex = isFreeChange;
			callback.selectedSlot = cost;
			NetManager.send(423,
					out.toByteArray(), callback, "", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request carries only the id and the session key.
	 */
	final void sendCollectSoulStone() {
		try {
			busy = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);

			dos.writeShort(424);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetCallback callback = new NetCallback(this);
			NetManager.send(424, out.toByteArray(),
					callback, "发送采集魂石", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as sendCollectSoulStone, with its own request id.
	 */
	final void sendQuickCollectSoulStone() {
		try {
			busy = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);

			dos.writeShort(426);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			NetCallback callback = new NetCallback(this);
			NetManager.send(426,
					out.toByteArray(), callback, "发送快速采集魂石", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the equip uid and the chosen option as a byte; both values are also kept on the
	 * callback.
	 */
	final void sendEquipSoul(Equip data, int selected) {
		try {
			busy = true;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(out);

			dos.writeShort(422);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(data.getUid());
			dos.writeByte(selected);

			DebugLog.logCall(TAG, "sendEquipSoul()", ""
					+ data.getUid() + ""
					+ selected);
			NetCallback callback = new NetCallback(this);
			callback.equip = data;
			callback.selectedIndex = selected;
			NetManager.send(422, out.toByteArray(), callback,
					"发送装备装备印魂", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the collect overlay: a dim layer, the centred box, the exit button, currency labels,
	 * the stuff count, the option toggle, and the collect button with soulCount. It also positions
	 * and shows these widgets each frame, which is what lets onTouchEvent2 hit them.
	 */
	private void drawStatusBar(GL10 gl) {
		// 0x7f000000 is black at about half opacity, so the page stays faintly visible under the
		// box.
		GlDrawer.getInstance(gl).drawRect(gl, 0, 0,
				GlDrawer.getViewWidth(),
				GlDrawer.getViewHeight(),
				0x7f000000, true);
		final int x = (GlDrawer.getViewWidth() - statusBg
				.getWidth()) / 2;
		final int y = (GlDrawer.getViewHeight() - statusBg
				.getHeight()) / 2;
		statusBg.draw(gl, x, y, 20);
		// Aligns the exit button's right edge with the box's right edge at the box's top.
		int temp = x + statusBg.getWidth() - exitButton.getWidth2();
		exitButton.setPosition(temp, y);
		exitButton.setVisible(true);
		exitButton.draw(gl);
		GameData.getInstance().moneyLabel.draw(gl, 305, 94, 3);

		paint.setColor(0xffffff00);
		GameData.getInstance().goldLabel.draw(gl, 425, 94, 3);
		paint.setColor(0xffffffff);

		GlDrawer.getInstance(gl).drawText5(
				gl,
				GameData.getInstance().getEquipSoulStuffCount(1) + "", 250,
				160, 3, paint);
		// The toggle's y is derived from the collect button's height; for example, a button 50
		// high puts the toggle at 310.
		closeButton.setPosition(495, collectButton
				.getHeight2() + 260);
		closeButton.setVisible(true);
		closeButton.draw(gl);
		collectButton.setPosition(495, 225);
		collectButton.setVisible(true);
		collectButton.draw(gl);
		if (soulCount > 0) {
			GlDrawer.getInstance(gl).drawText5(gl,
					"" + soulCount + "",
					collectButton.getWidth2() / 2 + 495,
					collectButton.getHeight2() + 235, 17, paint);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "", collectButton.getWidth2() / 2 + 495,
					collectButton.getHeight2() + 235, 17, paint);
		}
		paint.setColor(0xffffffff);
	}

	/**
	 * Draws the slot frame, the equip icon and its name, and returns how far draw should move the
	 * body down. It returns 0 when the slot is empty; then it previews a fitting bag equip, or
	 * else a default equip for the slot and the role's profession.
	 */
	private int drawSoulSlot(GL10 gl, Equip data, int x, int y) {
		int dataHeight = slotFrame.getHeight() + 10 + nameBg.getHeight();
		slotFrame.draw(gl, x, y, 17);
		selectedEquipItem.frame.draw(gl, x, y + 4, 17);
		int nameY = slotFrame.getHeight() + y + 10;
		nameBg.draw(gl, x, nameY, 17);

		if (data == null) {
			Equip mached = findMatchingEquip();
			if (mached != null) {
				data = mached;
			} else if (true) {
				int equipId = Equip.findEquipIdByType(selectedEquipItem.slotIndex,
						selectedSoulItem.role.getProfession());
				data = new Equip(equipId, Equip.typeNormal);
			} else {
				data = null;
			}
			Texture2D filledIcon = null;
			SpriteAnimation filledIconAnim = null;

			if (data.getIconName().endsWith("")) {
				if (data.iconAniGray == null) {
					data.iconAniGray = new SpriteAnimation();
					data.iconAniGray.loadData(data.getIconName(),
							"pics", getLayerId());
				}
				filledIconAnim = data.iconAniGray;
			}
			if (filledIconAnim == null) {
				filledIcon = ResourcePool.getTexture(data.getIconName(), getLayerId());
			}
			if (filledIconAnim != null) {
				filledIconAnim.setPosition(x, y + 35);
				filledIconAnim.draw(gl);
				// Advancing only on even frames plays the animation at half the frame rate.
				if (CityScene.frameCounter % 2 == 0) {
					filledIconAnim.advance(true);
				}
			} else if (filledIcon != null) {
				filledIcon.draw(gl, x, y + 4, 17);
			}
			GlDrawer.getInstance(gl).drawText5(
					gl,
					data.getName(),
					x,
					nameY + nameBg.getHeight() / 2, 3, paint);
			dataHeight = 0;
		} else {

			if (selectedEquipItem.icon != null) {
				selectedEquipItem.icon.draw(gl, x, y + 4, 17);
			} else if (selectedEquipItem.animation != null) {
				selectedEquipItem.animation.setPosition(x, y + 36);
				selectedEquipItem.animation.draw(gl);
			}
			GlDrawer.getInstance(gl).drawText5(
					gl,
					selectedEquipItem.item.getName(),
					x,
					nameY + nameBg.getHeight() / 2, 3, paint);
			// Only the soul page shows the soul stone count and its button; on other pages the
			// button is hidden so it cannot take touches.
			if (mode == 1) {
				int propertyX = x + nameBg.getWidth()
						* 3 / 5;
				soulStoneIcon.draw(gl, propertyX, slotFrame.getHeight() / 2 + y, 20);

				valueBg.draw(
						gl,
						soulStoneIcon.getWidth() + propertyX + 2,
						slotFrame.getHeight() / 2 + y, 20);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						GameData.getInstance().getEquipSoulStuffCount(1) + "",
						soulStoneIcon.getWidth() + propertyX
								+ valueBg.getWidth() / 2 + 2,
						valueBg.getHeight() / 2 + slotFrame.getHeight() / 2 + y,
						3, paint);
				soulStoneButton.setPosition(propertyX, nameY - 5);
				soulStoneButton.setVisible(true);
				soulStoneButton.draw(gl);
			} else {
				soulStoneButton.setVisible(false);
			}
			// The flash is centred on the slot frame and advanced on every other frame.
			if (showingEffect && flashAnim != null) {
				flashAnim.setPosition(x, slotFrame.getHeight() / 2 + y);
				flashAnim.draw(gl);
				if (CityScene.frameCounter % 2 == 0) {
					flashAnim.advance(true);
				}
				// the effect plays once, then stops on its first frame
				if (flashAnim.getFrame() == flashAnim.getFrameCount() - 1) {
					flashAnim.setFrame(0);
					showingEffect = false;
				}
			}
		}
		return dataHeight;
	}

	/**
	 * Draws one soul attribute row: current and next quality from attr[1], current and next soul
	 * value, two option buttons labelled from the equip's attribute pairs, and the row's slot
	 * button. A row with fewer than two values is skipped.
	 */
	private void drawAttrRow(GL10 gl, Equip data, int index, int[] attr) {
		if (attr == null || attr.length < 2)
			return;
		// Rows are stacked from y 225; for example, a 60 high background at index 2 gives (60 +
		// 10) * 2 + 225 = 365.
		int baseLine = (attrRowBg.getHeight() + 10) * index + 225;
		attrRowBg.draw(gl, 425, baseLine, 20);

		int line = baseLine + 15;
		GlDrawer.getInstance(gl).drawText5(gl, attr[1] + "", 425 + 130, line,
				20, paint);

		dataUpBg.draw(gl, 425 + 182, line, 20);

		// At the maximum quality no next value is printed, only empty text.
		if (attr[1] < Equip.getMaxQuality()) {
			GlDrawer.getInstance(gl).drawText5(gl, (attr[1] + 1) + "",
					425 + 130
							+ dataUpBg.getWidth() + 65, line,
					20, paint);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "",
					425 + 130
							+ dataUpBg.getWidth() + 65,
					line, 20, paint);
		}

		GlDrawer.getInstance(gl).drawText5(
				gl,
				"+ ",
				425 + 130 - 10, line + 28,
				20, paint);
		GlDrawer.getInstance(gl).drawText5(gl,
				data.getSoulValue(index) + "",
				425 + 130 + 3, line + 30,
				20, paint);

		dataUpBg.draw(gl, 425 + 182, line + 30, 20);
		// A next soul value of 0 or less is shown as "--".
		if (data.getNextSoulValue(index) > 0) {
			GlDrawer.getInstance(gl).drawText5(
					gl,
					"+ ",
					425 + 130 + dataUpBg.getWidth() + 65 - 13,
					line + 28,
					20, paint);
			GlDrawer.getInstance(gl).drawText5(gl,
					data.getNextSoulValue(index) + "",
					425 + 130
							+ dataUpBg.getWidth() + 65,
					line + 30,
					20, paint);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "--",
					425 + 130
							+ dataUpBg.getWidth() + 65,
					line + 30,
					20, paint);
		}
		int pos = baseLine + 10;
		int iconOffsetY = baseLine + 40;
		int[][] attrs = Equip.getEquipAttrs(data.getEquipId());
		// The row index picks the attribute pair and the widgets. The option whose attribute
		// equals attr[0] is checked; if neither matches, both keep their previous check state.
		if (index == 0) {
			if (attrs != null) {
				if (attr[0] == attrs[0][0]) {
					slotOneLeft.setChecked(true);
					slotOneRight.setChecked(false);
				} else if (attr[0] == attrs[0][1]) {
					slotOneRight.setChecked(true);
					slotOneLeft.setChecked(false);
				}

				slotOneLeft.setVisible(true);
				slotOneLeft.setText(Partner2.attrNames[attrs[0][0]]);
				slotOneLeft.setPosition(425 + 6, pos);
				slotOneLeft.draw(gl);
				slotOneRight.setVisible(true);
				slotOneRight.setText(Partner2.attrNames[attrs[0][1]]);
				slotOneRight.setPosition(425 + 6, iconOffsetY);
				slotOneRight.draw(gl);
			}
			slotOneButton.setPosition(700, baseLine);
			slotOneButton.setVisible(true);
			slotOneButton.draw(gl);
		} else if (index == 1) {
			// Rows 1 and 2 show their options only when the pair table has that many entries; the
			// slot button is drawn either way.
			if (attrs != null && attrs.length > 1) {
				if (attr[0] == attrs[1][0]) {
					slotTwoLeft.setChecked(true);
					slotTwoRight.setChecked(false);
				} else if (attr[0] == attrs[1][1]) {
					slotTwoRight.setChecked(true);
					slotTwoLeft.setChecked(false);
				}

				slotTwoLeft.setVisible(true);
				slotTwoLeft.setText(Partner2.attrNames[attrs[1][0]]);
				slotTwoLeft.setPosition(425 + 6, pos);
				slotTwoLeft.draw(gl);

				slotTwoRight.setVisible(true);
				slotTwoRight.setText(Partner2.attrNames[attrs[1][1]]);
				slotTwoRight.setPosition(425 + 6, iconOffsetY);
				slotTwoRight.draw(gl);
			}
			slotTwoButton.setPosition(700, baseLine);
			slotTwoButton.setVisible(true);
			slotTwoButton.draw(gl);
		} else if (index == 2) {
			if (attrs != null && attrs.length > 2) {
				if (attr[0] == attrs[2][0]) {
					slotThreeLeft.setChecked(true);
					slotThreeRight.setChecked(false);
				} else if (attr[0] == attrs[2][1]) {
					slotThreeRight.setChecked(true);
					slotThreeLeft.setChecked(false);
				}
				slotThreeLeft.setVisible(true);
				slotThreeLeft.setText(Partner2.attrNames[attrs[2][0]]);
				slotThreeLeft.setPosition(425 + 6, pos);
				slotThreeLeft.draw(gl);
				slotThreeRight.setVisible(true);
				slotThreeRight.setText(Partner2.attrNames[attrs[2][1]]);
				slotThreeRight.setPosition(425 + 6, iconOffsetY);
				slotThreeRight.draw(gl);
			}
			slotThreeButton.setPosition(700, baseLine);
			slotThreeButton.setVisible(true);
			slotThreeButton.draw(gl);
		}
	}

	/**
	 * Soul page body. It hides all slot widgets first. With no equip it shows the preview and
	 * hint; with a bound equip it draws one row per non-null soul attribute, keeping each row's
	 * index; with an unbound one it shows the level at which its position opens.
	 */
	private void drawEquipInfo(GL10 gl, Equip selectedEquip, int x) {

		hideSoulSlots();

		if (selectedEquip == null) {
			drawEmptySoulInfo(gl, selectedEquip, x);
			drawEquipHint(gl);
		} else {
			equipButton.setVisible(false);
			buyButton.setVisible(false);
			boolean bound = selectedEquip.bound;
			if (bound) {
				int[][] attrObjs = selectedEquip.getSoulAttrsList();
				if (attrObjs == null)
					return;
				for (int i = 0; i < attrObjs.length; i++) {
					int[] attr = attrObjs[i];
					if (attr == null)
						continue;

					drawAttrRow(gl, selectedEquip, i, attr);
				}
				paint.setColor(0xffffffff);
			} else {
				int openLevel = Equip.getSoulOpenLevel(selectedEquip.getPosition());
				// The size is raised to 18 for this number only and set back to 16 right after.
				paint.setTextSize(18);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						openLevel + "",
						425 + 165,
						340, 3, paint);
				paint.setTextSize(16);

			}
		}
	}

	/**
	 * Strengthen page body: the current level and attributes on the left, the preview at level
	 * plus extraLevel on the right when nextAttrs exists, then the level stepper, the cost and the
	 * confirm button.
	 */
	private void drawSoulDetail(GL10 gl, Equip soul, int x, int y) {
		int leftX = x - 133;
		int lineY = y + 14;
		if (soul == null) {
			drawEmptySoulInfo(gl, soul, x);
			drawEquipHint(gl);
		} else {
			equipButton.setVisible(false);
			buyButton.setVisible(false);
			GlDrawer.getInstance(gl).drawText5(gl,
					Equip.getLevelName(soul.getLevel2()), leftX, lineY,
					20, paint);

			// The arrow between the columns appears only when a preview exists.
			if (nextAttrs != null) {
				dataUpBg.draw(gl, x, lineY, 17);
			}
			int rightX = x + 30;
			if (nextAttrs != null) {
				GlDrawer.getInstance(gl).drawText5(
						gl,
						Equip.getLevelName(soul.getLevel2()
								+ extraLevel), rightX, lineY,
						20, paint);
			} else {
				GlDrawer.getInstance(gl).drawText5(gl, "", rightX, lineY,
						20, paint);
			}
			int attrY = dataUpBg.getHeight() + lineY + 5;
			if (equipAttrs != null) {
				int rowY = attrY;
				// nextAttrs is read with the same index i, so whenever it is not null it must have
				// at least as many rows as equipAttrs.
				for (int i = 0; i < equipAttrs.length; i++) {
					String str = Partner2.attrNames[equipAttrs[i][0]]
							+ " + " + equipAttrs[i][1];
					GlDrawer.getInstance(gl).drawText5(gl, str, leftX, rowY,
							20, paint);
					if (nextAttrs != null) {
						dataUpBg.draw(gl, x, rowY, 17);

						String base = Partner2.attrNames[nextAttrs[i][0]]
								+ " + " + nextAttrs[i][1];
						GlDrawer.getInstance(gl).drawText5(
								gl,
								base,
								rightX, rowY, 20, paint);
					} else {
						GlDrawer.getInstance(gl).drawText5(
								gl,
								"",
								rightX, rowY, 20, paint);
					}
					// Each drawn row moves the next one down by one font height plus 5.
					if (equipAttrs[i] != null) {
						rowY += Tools.getFontHeight(paint) + 5;
					}
				}

			}

			// The cost line sits a fixed two text rows plus 15 below the start of the attributes,
			// whatever the number of rows.
			int costY = (Tools.getFontHeight(paint) + 5) * 2 + attrY + 15;
			int levelY = valueBg.getHeight() + costY + 5 + 10;
			paint.setColor(0xffffff00);

			GlDrawer.getInstance(gl).drawText5(gl,
					"", leftX, levelY, 20,
					paint);

			paint.setColor(0xffffffff);

			// prev, value box, next and last are laid out left to right with 10 or 12 pixel gaps,
			// starting half a button left of x.
			int x2 = x - prevButton.getWidth2() / 2;
			prevButton.setPosition(x2, levelY);
			prevButton.draw(gl);

			x2 += prevButton.getWidth2() + 10;

			levelBoxBg.draw(gl, x2, levelY, 20);
			GlDrawer.getInstance(gl).drawText5(
					gl,
					extraLevel + "",
					x2 + levelBoxBg.getWidth() / 2, levelY + 3,
					17, paint);

			x2 += levelBoxBg.getWidth() + 10;
			nextButton.setPosition(x2, levelY);
			nextButton.draw(gl);

			lastButton.setPosition(x2 + nextButton.getWidth2() + 12, levelY);
			lastButton.draw(gl);

			paint.setColor(0xffffff00);

			GlDrawer.getInstance(gl).drawText5(gl,
					"", leftX, costY, 20,
					paint);
			paint.setColor(0xffffffff);

			ylIcon.draw(gl, x, costY, 17);
			valueBg.draw(gl, rightX, costY, 20);
			// Below the cap, the cost for extraLevel levels is shown in white when affordable
			// (nothing when it is 0) and in red when money is short; at the cap "--" is shown.
			if (soul.getLevel2() < Equip.getMaxLevelCap()) {
				int levelCost = soul.getLevelCost(extraLevel);

				if (GameData.getInstance().getMoney() >= levelCost) {
					if (levelCost > 0) {
						paint.setColor(0xffffffff);
						// The text is centred slightly right and below the box's middle; for
						// example, a box 100 wide puts it 55 from the left.
						GlDrawer.getInstance(gl).drawText5(
								gl,
								"" + CommonUtils.formatShortNumber((long) levelCost),
								(int) (rightX + valueBg.getWidth() * 1.1 / 2.0),
								(int) (costY + valueBg.getHeight() * 1.1 / 2.0),
								3, paint);
					}
				} else {
					paint.setColor(0xffff0000);
					GlDrawer.getInstance(gl).drawText5(
							gl,
							"" + CommonUtils.formatShortNumber((long) levelCost),
							(int) (rightX + valueBg.getWidth() * 1.1 / 2.0),
							(int) (costY + valueBg.getHeight() * 1.1 / 2.0),
							3, paint);
					paint.setColor(0xffffffff);
				}
			} else {
				paint.setColor(0xffffffff);
				GlDrawer.getInstance(gl).drawText5(gl, "--",
						(int) (rightX + valueBg.getWidth() * 1.1 / 2.0),
						(int) (costY + valueBg.getHeight() * 1.1 / 2.0),
						3, paint);
			}
			confirmButton.setPosition(x - confirmButton.getWidth2() / 2, levelY + 50);
			confirmButton.draw(gl);

		}
	}

	/**
	 * Shows the level and attributes of the bag equip that fits the slot, or of a default equip
	 * for the slot and profession. It also overwrites the equipAttrs field with those rows.
	 */
	private void drawEmptySoulInfo(GL10 gl, Equip selectedEquip, int x) {

		Equip shown;
		Equip mached = findMatchingEquip();
		if (mached != null) {
			shown = mached;
		} else {
			int equipId = Equip.findEquipIdByType(selectedEquipItem.slotIndex,
					selectedSoulItem.role.getProfession());
			shown = new Equip(equipId, Equip.typeNormal);
		}
		GlDrawer.getInstance(gl).drawText5(
				gl,
				Equip.getLevelName(shown.getLevel2()), x,
				230, 17,
				paint);

		equipAttrs = shown.getLevelledAttrs();
		if (equipAttrs != null) {
			int py = 230;
			for (int i = 0; i < equipAttrs.length; i++) {
				String str = Partner2.attrNames[equipAttrs[i][0]]
						+ " + " + equipAttrs[i][1];
				GlDrawer.getInstance(gl).drawText5(
						gl,
						str,
						x,
						Tools.getFontHeight(paint) + py + 5,
						17, paint);

				py = equipAttrs[i] != null ? py + (i + 1)
						* (Tools.getFontHeight(paint) + 5) : py;
			}
		}
	}

	/**
	 * Under the slot, offers the wear button when findMatchingEquip finds a fitting bag equip and
	 * the buy button otherwise. Exactly one of the two is left visible, so only it reacts to
	 * touches.
	 */
	private void drawEquipHint(GL10 gl) {
		int temp = baseX + 587;

		if (findMatchingEquip() != null) {

			GlDrawer.getInstance(gl).drawText5(gl,
					"背包中有可穿戴的该部位装备",
					temp, 320, 17,
					paint);
			GlDrawer.getInstance(gl).drawText5(gl,
					"是否立即装备？", temp, 348,
					17, paint);
			equipButton.setPosition(temp - equipButton.getWidth2() / 2, 378);
			equipButton.setVisible(true);
			equipButton.draw(gl);
			buyButton.setVisible(false);
		} else {
			GlDrawer.getInstance(gl).drawText5(gl, "没有供穿戴的装备", temp, 320,
					17, paint);
			GlDrawer.getInstance(gl).drawText5(gl, "是否立即前往装备店购买？",
					temp, 348,
					17, paint);
			buyButton.setPosition(temp - buyButton.getWidth2() / 2, 378);
			buyButton.setVisible(true);
			buyButton.draw(gl);
			equipButton.setVisible(false);
		}
	}

	/**
	 * Runs every frame. While mode is 0 it loads resources and layout; after that it draws the
	 * header, tabs, money row, return and help buttons, both lists and the slot, then the body for
	 * the current mode.
	 */
	@Override
	public void draw(GL10 gl) {
		if (!isShown()) {
			return;
		}

		if (mode == 0) {
			loadResources();
		}
		if (mode == 1 || mode == 2) {
			background.draw(gl, baseX, baseY, 20);
			int x = baseX + 11;
			int y = baseY + 9;
			// A tab is shown only when getFunctionSubIds returns null for its id; tab B then moves
			// right of tab A if A was drawn.
			if (FunctionMenu.getInstance().getFunctionSubIds(3) == null) {
				slotButtonA.setVisible(true);
				slotButtonA.setPosition(x, y);
				slotButtonA.draw(gl);
				paint.setTextSize(20);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"",
						x + 35, y + 6, 20, paint);
				paint.setTextSize(16);
				x = x + slotButtonA.getWidth2()
						+ 7;
			} else {
				slotButtonA.setVisible(false);
			}
			if (FunctionMenu.getInstance().getFunctionSubIds(4) == null) {
				slotButtonB.setVisible(true);
				slotButtonB.setPosition(x, slotButtonA.getY());
				slotButtonB.draw(gl);
				paint.setTextSize(20);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"",
						x + 35,
						slotButtonA.getY() + 6, 20,
						paint);
				paint.setTextSize(16);
			} else {
				slotButtonB.setVisible(false);
			}

			// The money row starts two tab widths plus 27 from tab A, whether or not the tabs are
			// visible.
			x = slotButtonA.getX()
					+ slotButtonA.getWidth2() * 2 + 27;
			y = slotButtonA.getY() + slotButtonA.getHeight2()
					/ 2;

			ylIcon.draw(gl, x, y, 6);

			x += ylIcon.getWidth() + 8;
			valueBg.draw(gl, x, y, 6);

			GameData.getInstance().moneyLabel.draw(gl, x + valueBg.getWidth()
					/ 2, y + 2, 3);
			if (returnBtnNormal != null) {
				int temp = baseX + background.getWidth() - returnBtnNormal.getWidth()
						- 15;
				returnButton.setPosition(temp, baseY + 20);
				returnButton.draw(gl);
			}

			x = baseX + 571;
			y = baseY + 22;
			// The hint and help buttons share one spot; the hint is drawn first, so it sits
			// beneath the help button and takes no touches.
			helpHintButton.setPosition(x, y);
			helpHintButton.draw(gl);
			helpButton.setPosition(x, y);
			helpButton.draw(gl);
			if (equipList != null) {
				equipList.draw(gl);
			}
			if (soulListView != null) {
				soulListView.draw(gl);
			}

			// The flicker animation is advanced here on even frames even though this method does
			// not draw it.
			if (CityScene.frameCounter % 2 == 0) {
				flickerAnim.advance(true);
			}
			x = baseX + 587;
			y = baseY + 90;
			Equip data = getSelectedEquip();

			// The body starts below the slot plus 15; it starts 15 below the slot's top when the
			// slot is empty.
			y += drawSoulSlot(gl, data, x, y) + 15;
			if (mode == 1) {
				drawEquipInfo(gl, data, x);

				// Without the overlay, its widgets are hidden so they stop receiving touches.
				if (showingCollect) {
					drawStatusBar(gl);
				} else {
					exitButton.setVisible(false);
					closeButton.setVisible(false);
					collectButton.setVisible(false);
				}
			} else if (mode == 2) {
				drawSoulDetail(gl, data, x, y);
			}
		}
	}

	/**
	 * Returns false only when the panel is hidden; otherwise every event is consumed. Checks run
	 * in this order: busy, the confirm button on page 2, the flash effect, then the page's own
	 * widgets.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown()) {
			return false;
		}
		if (busy) {
			return true;
		}
		if (mode == 2) {
			// The confirm button is tried before the flash check, so it still responds while the
			// effect plays.
			if (confirmButton != null && confirmButton.onTouchEvent2(event)) {
				return true;
			}
		}
		if (showingEffect) {
			return true;
		}
		if (mode == 1) {
			// While the overlay is open, only its exit, collect and toggle buttons get the event.
			if (showingCollect) {
				if (exitButton != null && exitButton.onTouchEvent2(event))
					return true;
				if (collectButton != null && collectButton.onTouchEvent2(event)) {
					return true;
				}
				if (closeButton != null && closeButton.onTouchEvent2(event)) {
					return true;
				}
			} else {
				if (slotButtonA != null && slotButtonA.onTouchEvent2(event)) {
					return true;
				}
				if (slotButtonB != null && slotButtonB.onTouchEvent2(event)) {
					return true;
				}

				// These calls ignore their results, so one touch can reach several of them before
				// the option and slot buttons are tried.
				returnButton.onTouchEvent2(event);

				equipList.onTouchEvent2(event);
				soulListView.onTouchEvent2(event);
				helpButton.onTouchEvent2(event);
				equipButton.onTouchEvent2(event);
				buyButton.onTouchEvent2(event);
				soulStoneButton.onTouchEvent2(event);
				if (slotOneLeft != null && slotOneLeft.onTouchEvent2(event)) {
					return true;
				}
				if (slotOneRight != null && slotOneRight.onTouchEvent2(event)) {
					return true;
				}
				if (slotTwoLeft != null && slotTwoLeft.onTouchEvent2(event)) {
					return true;
				}
				if (slotTwoRight != null && slotTwoRight.onTouchEvent2(event)) {
					return true;
				}
				if (slotThreeLeft != null && slotThreeLeft.onTouchEvent2(event)) {
					return true;
				}
				if (slotThreeRight != null && slotThreeRight.onTouchEvent2(event)) {
					return true;
				}
				if (slotOneButton != null && slotOneButton.onTouchEvent2(event)) {
					return true;
				}
				// Clears the pressed state of a slot button that did not take the event, so a drag
				// off the button does not leave it drawn pressed.
				if (slotOneButton != null) {
					slotOneButton.setPressed(false);
				}
				if (slotTwoButton != null && slotTwoButton.onTouchEvent2(event)) {
					return true;
				}
				if (slotTwoButton != null) {
					slotTwoButton.setPressed(false);
				}
				if (slotThreeButton != null && slotThreeButton.onTouchEvent2(event)) {
					return true;
				}
				if (slotThreeButton != null) {
					slotThreeButton.setPressed(false);
				}
			}
		} else if (mode == 2) {
			if (slotButtonA != null && slotButtonA.onTouchEvent2(event)) {
				return true;
			}
			if (slotButtonB != null && slotButtonB.onTouchEvent2(event)) {
				return true;
			}

			returnButton.onTouchEvent2(event);
			equipList.onTouchEvent2(event);
			soulListView.onTouchEvent2(event);
			helpButton.onTouchEvent2(event);
			equipButton.onTouchEvent2(event);
			buyButton.onTouchEvent2(event);
			// The level arrows react only while an equip is selected, matching drawSoulDetail,
			// which draws them only then.
			if (getSelectedEquip() != null) {
				if (nextButton != null && nextButton.onTouchEvent2(event)) {
					return true;
				}
				if (nextButton != null) {
					nextButton.setPressed(false);
				}
				if (prevButton != null && prevButton.onTouchEvent2(event)) {
					return true;
				}
				if (prevButton != null) {
					prevButton.setPressed(false);
				}
				if (lastButton != null && lastButton.onTouchEvent2(event)) {
					return true;
				}
				if (lastButton != null) {
					lastButton.setPressed(false);
				}
			}
		}
		return true;

	}

	/**
	 * Frees and clears both texture groups, then nulls background so the next loadResources loads
	 * every texture again, and queues a ReloadTextureRunnable for this panel on the game view.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(getLayerId());
		App.getInstance().getGameView().releaseTextures(-getLayerId());
		App.getInstance().getGameView().clearGroup(-getLayerId());

		background = null;
		App.getInstance().getGameView().clearGroup(getLayerId());

		App.getInstance().getGameView().queueRunnable(new ReloadTextureRunnable(this));
	}

	/**
	 * Marks the panel removed and shows the screen chosen by gravity: 1 refreshes and shows the
	 * hero menu, 2 shows the bag screen and flags it for refresh. It then stores the gravity as
	 * FunctionMenu.sceneId, frees textures, reports the tutorial step for the opening page, and
	 * clears the singleton.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);
		if (getGravity() == 1) {
			HeroMenu pm = HeroMenu.getInstance();
			if (pm != null) {
				pm.requestRefresh();
				pm.setVisible(true);
			}
		} else if (getGravity() == 2 && BagScreen.getInstance() != null) {
			BagScreen bs = BagScreen.getInstance();
			bs.setVisible(true);
			bs.needRefresh = true;
		}

		FunctionMenu.sceneId = getGravity();
		recycle();

		// Only the two page indexes report a step; any other equipIndex skips the tutorial check.
		if (equipIndex == 3) {
			TeachGuide.checkStep(1, 3);
		} else if (equipIndex == 4) {
			TeachGuide.checkStep(1, 4);
		}

		FunctionMenu.needsRefresh = true;
		instance = null;
	}

	/**
	 * Sums the cost of the next ten collections from the current level. For example, level 2
	 * covers levels 2 to 11: 2 * 15 + 3 * 30 + 3 * 50 + 2 * 100 = 470, and level 0 gives 285.
	 */
	public int totalSoulCost() {
		int times = GameData.getInstance().soulStoneLevel;
		int total = 0;
		for (int i = 0; i < 10; i++) {
			total += getCollectCost(times);
			times++;
		}
		return total;
	}

	/**
	 * Returns the first bag equip, in sorted order, that fits the selected slot position, allows
	 * the role's profession or job 0, and has a required level the role meets. It returns null
	 * when no equip qualifies.
	 */
	public Equip findMatchingEquip() {
		Equip[] equips = Equip.getEquippedBagEquips();
		if (equips == null)
			return null;
		// Sorts the returned array in place before the search, so the first match depends on that
		// sort order.
		Tools.shellSort(equips, 1);
		for (int i = 0; i < equips.length; i++) {
			if (null == equips[i])
				continue;
			if (equips[i].getPosition() == selectedEquipItem.slotIndex
					&& (CommonUtils.indexOfByte(equips[i].getJobs(),
							selectedSoulItem.role.getProfession()) >= 0 || CommonUtils
							.indexOfByte(equips[i].getJobs(), 0) >= 0)) {
				if (selectedSoulItem.role
						.getLevel() >= equips[i].getRequiredLevel()) {
					return equips[i];
				}

			}
		}
		return null;
	}
}
