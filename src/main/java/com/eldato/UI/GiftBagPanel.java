/*
 * Runs a modal gift-claim window: the left half lists the player's pending gifts from GameData,
 * and the right half shows the selected gift's rewards with a claim button, or a code entry box
 * for gifts of type 3. obtain hands out the single shared panel and resets it to state 101, so the
 * next draw loads textures and builds widgets before anything is drawn or touched. Claims go to
 * the server through NetManager with a GiftClaimListener2 bound to this panel. consumeGift then
 * drops the claimed gift from the list and from GameData.gifts and selects a neighbour. close
 * refreshes the city NPC's task icon and frees the textures loaded under the panel key.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.CityNpc;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

/**
 * 奖励领取窗口：左侧为礼包列表，右侧显示所选礼包的奖励或领奖码输入框
 */
public class GiftBagPanel extends Widget implements ClickListener {

	/**
	 * The one shared panel. obtain creates it on first use and clearInstance drops it, so the next
	 * obtain builds a fresh one.
	 */
	private static GiftBagPanel instance;

	/**
	 * 101 means textures and widgets still have to be built on the next draw, and 102 means the
	 * panel is ready. Touches are ignored in any state other than 102.
	 */
	private int state;

	Paint paint;

	private Button2 receiveButton;
	private Button2 closeButton;

	private GLEditText codeInput;
	private TextLabel descText;

	private com.eldato.graphics.Texture2D background;

	private com.eldato.graphics.Texture2D confirmIcon;
	private com.eldato.graphics.Texture2D confirmPressIcon;

	/**
	 * Texture group key for everything loaded here. recycle and clearInstance release both this
	 * key and its negation.
	 */
	public static int getPanelKey() {
		return 1073;
	}

	private com.eldato.graphics.Texture2D closeIcon;
	private com.eldato.graphics.Texture2D closePressIcon;

	private com.eldato.graphics.Texture2D panelBg2;
	com.eldato.graphics.Texture2D panelBg3;
	com.eldato.graphics.Texture2D panelBg4;
	private com.eldato.graphics.Texture2D bgIconFrame;

	com.eldato.graphics.Texture2D xdIconTexture;

	com.eldato.graphics.Texture2D menuIconYl;
	com.eldato.graphics.Texture2D menuIconYuel;
	com.eldato.graphics.Texture2D menuIconYb;
	com.eldato.graphics.Texture2D menuIconSw;
	com.eldato.graphics.Texture2D menuIconTl;
	com.eldato.graphics.Texture2D menuIconSbf;
	com.eldato.graphics.Texture2D menuIconPy;
	com.eldato.graphics.Texture2D menuIconPc;

	private com.eldato.graphics.Texture2D medicineIcon;

	com.eldato.graphics.SpriteAnimation iconAnim1;
	com.eldato.graphics.SpriteAnimation iconAnim2;
	com.eldato.graphics.SpriteAnimation iconAnim3;
	com.eldato.graphics.SpriteAnimation iconAnim4;
	com.eldato.graphics.SpriteAnimation iconAnim5;

	/**
	 * The gift shown in the right pane and acted on by the claim button. It is null when no gift
	 * is selected.
	 */
	GiftInfo selectedGift;

	private GiftUpdateListener cellHelper;

	/**
	 * giftList holds one GiftEntryButton per gift. rewardList is built lazily by drawDetail for
	 * the selected gift, and consumeGift sets it back to null so it is rebuilt for the next
	 * selection.
	 */
	ItemList giftList;
	ItemList rewardList;

	/**
	 * Set when a claim request goes out. While it is true, onTouchEvent2 swallows every touch
	 * without acting on it.
	 */
	boolean pending;

	/**
	 * Applies a claimed gift's rewards to GameData. Element 0 of each row in gift.rewards holds
	 * the reward type, and the last element holds the amount; type 7 also reads the element before
	 * the last. Types 1 to 10 each add to one GameData value, and types 11 to 14 pass the entries
	 * of items to GoodsItem.updateGoods. Null rows and unknown types are skipped, and a null
	 * rewards array applies nothing.
	 */
	void grantRewards(GiftInfo gift, int id, JSONArray items) {
		int[][] content = gift.rewards;
		for (int i = 0; content != null && i < content.length; i++) {
			if (content[i] != null) {
				switch (content[i][0]) {
				case 1:
					int costC = content[i][content[i].length - 1];
					GameData.getInstance().addMoney(id, 1, costC);
					break;
				case 2:
					int costW2 = content[i][content[i].length - 1];
					GameData.getInstance().addReputation(id, 1, costW2);
					break;
				case 3:
					int costG = content[i][content[i].length - 1];
					GameData.getInstance().addReadValue(id, 1, costG);
					break;
				// For example, a row {4, 50} reaches this case and adds 50 through addGoldIngot.
				case 4:
					int costX = content[i][content[i].length - 1];
					GameData.getInstance().addGoldIngot(id, 1, costX);
					break;
				case 5:
					int costW5 = content[i][content[i].length - 1];
					GameData.getInstance().addPower(id, 1, costW5);
					break;
				case 6:
					int costZ = content[i][content[i].length - 1];
					GameData.getInstance().addDoubleLotteryCount(id, 1, costZ);
					break;
				case 7:
					DebugLog.logDebug("礼包", "content[i][content[i].length - 2] = " + content[i][content[i].length - 2] + "      content[i][content[i].length - 1]  = " + content[i][content[i].length - 1]);
					int checkMp = content[i][content[i].length - 2];
					int costMp = content[i][content[i].length - 1];
					GameData.getInstance().addPartnerUpStuff(id, 1, checkMp, costMp);
					break;
				case 8:
					int costSp = content[i][content[i].length - 1];
					// This type changes fragmentCount directly instead of going through an add
					// method that takes the id.
					GameData.getInstance().fragmentCount += costSp;
					break;
				case 9:
					int bidCost = content[i][content[i].length - 1];
					GameData.getInstance().addEquipSoulStuff(id, 1, 1, bidCost);
					break;
				case 10:
					int bidCost2 = content[i][content[i].length - 1];
					GameData.getInstance().addSoulPoolExp(id, 1, bidCost2);
					break;
				case 11:
				case 12:
				case 13:
				case 14:
					// The goods come from items rather than from the row itself, and every entry
					// goes to GoodsItem.updateGoods.
					for (int j = 0; j < items.length(); j++) {
						JSONArray array = items.optJSONArray(j);
						GoodsItem.updateGoods(id, 1, array);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Draws the right pane for a code-entry gift: the gift name centred at the top, the
	 * description label below it, then the code box centred under that. x is the pane's left edge.
	 * Nothing beyond the name is drawn until initWidgets has created codeInput and descText.
	 */
	private void drawCodeEntry(GL10 gl, int x, int y) {
		if (selectedGift == null) {
			return;
		}

		int offsetY = y + 15;

		paint.setColor(Color.WHITE);
		GlDrawer.getInstance(gl).drawText5(gl, selectedGift.name,
				x + panelBg2.getWidth() / 2,
				offsetY, 17, paint);

		// Each block is stacked below the previous one by its height plus a gap.
		offsetY += Tools.getFontHeight(paint) + 8;

		if (codeInput == null || descText == null) {
			return;
		}

		// The 286-pixel label is centred in the pane, so with a 320-wide pane it starts at x + 17.
		descText.setPosition((panelBg2.getWidth() - 286) / 2 + x,
				offsetY);
		descText.draw(gl);

		offsetY += descText.getHeight2() + 20;
		// On channel 006 the box stays hidden, and handle sends an empty code for this gift type
		// instead of reading the box.
		if(!"006".equals(App.channelId)) {
			codeInput.setVisible(true);
			codeInput.setPosition(
					(panelBg2.getWidth() - codeInput.getWidth2()) / 2 + x,
					offsetY);
			codeInput.draw(gl);
		} else {
			codeInput.setVisible(false);
		}
	}

	private GiftBagPanel(Context context) {
		super(context);
	}

	/**
	 * Returns the shared panel, marks it shown again and sets state 101. Every obtain therefore
	 * reloads textures and rebuilds the widgets on the next draw, including the gift list from
	 * GameData.gifts.
	 */
	public static GiftBagPanel obtain(Context context) {
		if (instance == null) {
			instance = new GiftBagPanel(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.state = 101;
		return instance;
	}

	public static GiftBagPanel getInstance() {
		return instance;
	}

	/**
	 * Frees textures and groups under both the panel key and its negation, then forgets the shared
	 * instance.
	 */
	public static void clearInstance() {
		App.getInstance().getGameView().releaseTextures(getPanelKey());
		App.getInstance().getGameView().releaseTextures(-getPanelKey());
		App.getInstance().getGameView().clearGroup(getPanelKey());
		App.getInstance().getGameView().clearGroup(-getPanelKey());

		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Sends a claim for gift pID: the action code 2902 as a short, the session key as UTF (empty
	 * when there is none) and the gift id as an int. GiftClaimListener2 handles the reply with
	 * this panel. Errors while building the packet are only printed.
	 */
	public void receiveGift(int pID) {
		try {
			pending = true;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			DataOutputStream dOut = new DataOutputStream(bOut);
			// act：2902	领取礼包
			int act = 2902;
			dOut.writeShort(act);
			dOut.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dOut.writeInt(pID);

			String name = "领取礼包 ID = " + pID;
			DebugLog.logInfo("联网", name);

			NetManager.send(act, bOut.toByteArray(),
					new GiftClaimListener2(this), name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a code claim as action 513 with the same header as receiveGift, followed by the code
	 * as UTF. handle passes the code already trimmed and upper-cased, or an empty string on
	 * channel 006.
	 */
	public void sendPromoCode(int pID, String code) {
		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			DataOutputStream dOut = new DataOutputStream(bOut);

			int act = 513;
			dOut.writeShort(act);
			dOut.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dOut.writeInt(pID);
			dOut.writeUTF(code);

			String name = "发送领取推广礼包: act： " + act + " 推广渠道编号：" + code;
			DebugLog.logCall("联网", "sendGetGift", name);

			NetManager.send(act, bOut.toByteArray(),
					new GiftClaimListener2(this), name, true, false, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void draw(GL10 gl) {
		// The first draw after obtain builds everything. loadImages must run first because
		// initWidgets sizes and places widgets from its textures and paint.
		if (state == 101) {
			loadImages();
			initWidgets();
			state = 102;
		}

		if (state == 102 && background != null) {
			background.draw(gl, getX(), getY(), 20);

			GlDrawer.getInstance(gl).drawText4(gl, "奖励领取", getX() + 30, getY() + 15, Color.YELLOW, Color.BLACK, 20, paint);

			if (giftList != null) {
				giftList.draw(gl);
			}

			if (closeButton != null) {
				closeButton.draw(gl);
			}

			// The right pane is centred on three quarters of the panel width, just below the close
			// icon. The x passed to the detail methods is that centre minus half the pane width,
			// which is the pane's left edge.
			panelBg2.draw(gl, getX() + 3 * getWidth2() / 4, getY() + closeIcon.getHeight() + 3, 17);

			if (selectedGift != null) {
				// Type 3 gifts are claimed with a code; every other type shows its reward list and
				// the claim button.
				if (selectedGift.type != 3) {
					drawDetail(gl, getX() + 3 * getWidth2() / 4 - panelBg2.getWidth() / 2, getY() + closeIcon.getHeight() + 3);
				} else {
					drawCodeEntry(gl, getX() + 3 * getWidth2() / 4 - panelBg2.getWidth() / 2, getY() + closeIcon.getHeight() + 3);
				}

			}

		}
	}
	/**
	 * Draws the name and reward list for a normal gift. The reward list is built once for
	 * whichever gift is selected at that moment and kept until consumeGift clears it. It is 286
	 * wide and three 82-pixel rows high, vertical, and centred in the pane below the name.
	 */
	public void drawDetail(GL10 gl, int x, int y) {
		if (selectedGift == null) {
			return;
		}
		int offsetY = y + 15;

		paint.setColor(Color.WHITE);
		GlDrawer.getInstance(gl).drawText5(gl, selectedGift.name,
				x + panelBg2.getWidth() / 2,
				offsetY, 17, paint);

		offsetY += Tools.getFontHeight(paint) + 8;

		if (rewardList == null) {
			rewardList = new ItemList(getContext());
			GiftDetailView detailView = new GiftDetailView(this, getContext(), selectedGift);
			rewardList.addChild(detailView);
			rewardList.setSize(286, 82 * 3);
			rewardList.setScrollPolicy(0);
			rewardList.setOrientation(0);
			rewardList.setPosition((panelBg2.getWidth() - 286) / 2 + x, offsetY);
		}

		if (rewardList != null) {
			rewardList.draw(gl);
		}
		// The claim button is drawn only in this view. onTouchEvent2 still passes touches to it
		// for code-entry gifts, so handle can send the code.
		receiveButton.draw(gl);
	}

	/**
	 * Acts as a modal window: it returns true for every touch, so nothing behind the panel
	 * receives one. The close button is offered the event first, then the claim button, then the
	 * lists, and the first one that takes it ends the walk.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (pending) {
			return true;
		}

		if (state != 102) {
			return true;
		}

		if (closeButton != null && closeButton.onTouchEvent2(event)) {
			return true;
		}

		if (selectedGift != null && receiveButton != null && receiveButton.onTouchEvent2(event)) {
			return true;
		}

		if (giftList != null && giftList.onTouchEvent2(event)) {
			return true;
		} else if (rewardList != null) {
			// The reward list only receives touches that land inside its rectangle.
			if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, rewardList.getX(), rewardList.getY(), rewardList.getWidth2(), rewardList.getHeight2())) {
				if (rewardList.onTouchEvent2(event)) {
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Click callback for both buttons. The close button shuts the panel. The claim button checks
	 * bag space for normal gifts, or validates the code for type 3 gifts, before any request is
	 * sent.
	 */
	@Override
	public boolean handle(Widget sender) {
		if (sender == closeButton) {
			close();
		} else if (sender == receiveButton && selectedGift != null) {
			if (selectedGift.type != 3) {
				DebugLog.logDebug("背包", " GameData.getInstance().getBagSurplusGrid() = "
						+ GameData.getInstance().getBagFreeSlots());
				DebugLog.logDebug("背包",
						" gift_select.getCellOfNeed() = "
								+ selectedGift.computeNeed());
				// The claim is refused unless free bag slots cover what the gift needs. For
				// example, 2 free slots against a need of 3 shows the bag-full message and sends
				// nothing.
				if (GameData.getInstance().getBagFreeSlots() >= selectedGift
						.computeNeed()) {
					receiveGift(selectedGift.id);
				} else {
					DialogUtil.showMessage("", "背包空间不足，请先清理背包", null);
				}
			} else {
				if (codeInput != null) {
					String code = codeInput.getText();
					if("006".equals(App.channelId)) {
						sendPromoCode(selectedGift.id, "");
					} else if (code != null && !code.equals("")) {
						// An empty box does nothing. Otherwise the trimmed code must be letters
						// only: " abC " is sent as "ABC", while "ab1" shows the format message.
						String regularStr = "^[a-zA-Z]+$";
						if (code.trim().matches(regularStr)) {
							sendPromoCode(selectedGift.id, code.trim().toUpperCase());
						} else {
							DialogUtil.showMessage("领取礼包", "领奖码仅包含[a-z]与[A-Z]，格式如:AbeC", null);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns a copy of gifts without the first entry whose id matches; removing B from [A, B, C]
	 * gives [A, C]. When no entry matches, the same array comes back unchanged. When the match is
	 * the only entry, the result is null rather than an empty array, and a null input returns
	 * null.
	 */
	public GiftInfo[] removeGiftById(GiftInfo[] gifts, int id) {
		int removeIndex = -1;
		GiftInfo[] newGifts = null;
		for (int i = 0; gifts != null && i < gifts.length; i++) {
			if (gifts[i] != null && gifts[i].id == id) {
				removeIndex = i;
				break;
			}
		}
		if (removeIndex >= 0) {
			if (gifts.length > 1) {
				newGifts = new GiftInfo[gifts.length - 1];
				for (int i = 0; i < gifts.length; i++) {
					if (i < removeIndex) {
						newGifts[i] = gifts[i];
					} else if (i > removeIndex) {
						newGifts[i - 1] = gifts[i];
					}
				}
			}
		} else {
			newGifts = gifts;
		}
		return newGifts;
	}

	/**
	 * Frees the texture groups, then drops the shared instance through clearInstance.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(getPanelKey());
		App.getInstance().getGameView().releaseTextures(-getPanelKey());
		App.getInstance().getGameView().clearGroup(getPanelKey());
		App.getInstance().getGameView().clearGroup(-getPanelKey());

		clearInstance();
	}

	/**
	 * After recycle the shared instance is null, so the next obtain creates a new panel. The NPC
	 * icon is refreshed before that, so it reflects gifts claimed while the panel was open.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);

		FunctionMenu.sceneId = this.getGravity();
		updateTaskIcon();
		this.recycle();
	}


	/**
	 * Creates the helper on the first request and returns the same one afterwards.
	 */
	public GiftUpdateListener getCellHelper() {
		if (cellHelper == null) {
			cellHelper = new GiftUpdateListener(this);
		}

		return cellHelper;
	}


	/**
	 * Loads the paint and the textures under the panel key, sizes the panel to its background and
	 * centres it in the view. For example, a 600 by 400 background on an 800 by 480 view sits at
	 * (100, 40).
	 */
	public void loadImages() {
		paint = Tools.createDefaultPaint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);

		background = ResourcePool.getTexture("/ui/menu_mesbg01.png",
				getPanelKey());
		setSize(background.getWidth(), background.getHeight());
		setPosition((GlDrawer.getViewWidth() - background.getWidth()) / 2,
				(GlDrawer.getViewHeight() - background.getHeight()) / 2);

		confirmIcon = ResourcePool.getTexture("/btn/menu_btn01.png",
				getPanelKey());
		confirmPressIcon = ResourcePool.getTexture(
				"/btn/menu_btn01press.png", getPanelKey());

		closeIcon = ResourcePool.getTexture("/btn/menu_close.png",
				getPanelKey());
		closePressIcon = ResourcePool.getTexture(
				"/btn/menu_closepress.png", getPanelKey());
		panelBg4 = ResourcePool.getTexture("/ui/menu_mesbg04.png",
				getPanelKey());
		panelBg3 = ResourcePool.getTexture("/ui/menu_mesbg03.png",
				getPanelKey());
		panelBg2 = ResourcePool.getTexture("/ui/menu_mesbg02.png",
				getPanelKey());
		bgIconFrame = ResourcePool.getTexture("ui/menu_bg04.png", getPanelKey());

		menuIconYl = ResourcePool.getTexture("/ui/menu_icon_yl.png",
				getPanelKey());
		menuIconYuel = ResourcePool.getTexture(
				"/ui/menu_icon_yuel.png", getPanelKey());
		menuIconYb = ResourcePool.getTexture("/ui/menu_icon_yb.png",
				getPanelKey());
		menuIconSw = ResourcePool.getTexture("/ui/menu_icon_sw.png",
				getPanelKey());
		menuIconTl = ResourcePool.getTexture("/ui/menu_icon_tl.png",
				getPanelKey());

		medicineIcon = ResourcePool.getTexture("/ui/medslico_01.png",
				getPanelKey());

		iconAnim1 = new com.eldato.graphics.SpriteAnimation();
		iconAnim1.loadData("/sys/sjico_icon01.av", "pics", 10);
		iconAnim2 = new com.eldato.graphics.SpriteAnimation();
		iconAnim2.loadData("/sys/sjico_icon02.av", "pics", 10);
		iconAnim3 = new com.eldato.graphics.SpriteAnimation();
		iconAnim3.loadData("/sys/sjico_icon03.av", "pics", 10);
		iconAnim4 = new com.eldato.graphics.SpriteAnimation();
		iconAnim4.loadData("/sys/sjico_icon04.av", "pics", 10);
		iconAnim5 = new com.eldato.graphics.SpriteAnimation();
		iconAnim5.loadData("/sys/sjico_icon05.av", "pics", 10);

		menuIconSbf = ResourcePool.getTexture("/ui/menu_icon_sbf.png",
				getPanelKey());
		menuIconPy = ResourcePool.getTexture("/ui/menu_icon_py.png", getPanelKey());
		menuIconPc = ResourcePool.getTexture("/ui/menu_icon_pc.png", getPanelKey());
		xdIconTexture = ResourcePool.getTexture("/ui/menu_icon_xd.png", getPanelKey());
	}

	/**
	 * Builds the widgets from the current position, so loadImages must already have placed the
	 * panel. The claim button sits under the right pane's centre, 350 pixels down, and the close
	 * button in the top-right corner. One list entry is made per gift in GameData.gifts, and the
	 * first gift is selected.
	 */
	public void initWidgets() {
		codeInput = new GLEditText(getContext());
		codeInput.setBackground(bgIconFrame);
		codeInput.setHint("请输入领奖码");
		codeInput.setHintColor(Color.GRAY);

		receiveButton = CommonUtils.createLabelAt(getContext(), receiveButton, "领取", confirmIcon, confirmPressIcon);
		receiveButton.setClickListener(this);
		receiveButton.setPosition(getX() + (3 * getWidth2() / 4 - confirmPressIcon.getWidth() / 2), getY() + 350);

		closeButton = CommonUtils.createLabelAt(getContext(), closeButton, "", closeIcon, closePressIcon);
		closeButton.setClickListener(this);
		closeButton.setPosition(getX() + getWidth2() - closePressIcon.getWidth(), getY());

		giftList = new ItemList(getContext());
		descText = new TextLabel(getContext());
		descText.setSize(286, Tools.getFontHeight(paint) * 2 + 12);
		descText.setTextColor(Color.WHITE);
		descText.setVisible(true);

		if (GameData.getInstance().gifts != null) {
			for (int i = 0; i < GameData.getInstance().gifts.length; i++) {
				GiftEntryButton button = new GiftEntryButton(this, getContext(),
						GameData.getInstance().gifts[i]);
				giftList.addChild(button);
			}
			selectedGift = GameData.getInstance().gifts[0];
		}
		giftList.setSize(panelBg2.getWidth(), panelBg2.getHeight());
		giftList.setSpacing(6);
		giftList.setOrientation(0);
		// The gift list is centred in the left half, so a 700-wide panel with a 300-wide list puts
		// it at getX() + 25.
		int labx = getX() + (getWidth2() / 2 - giftList.getWidth2()) / 2;
		int laby = getY() + closePressIcon.getHeight() + 3;
		giftList.setPosition(labx, laby);
		giftList.setScrollPolicy(0);
	}

	/**
	 * Called after a claim. Removes the selected gift's button and its GameData entry, then
	 * selects the gift now at the same index, or the last one when the removed gift was at or past
	 * the new last index. Removing index 0 of three gifts selects the new gifts[0], and removing
	 * index 2 selects the new last, gifts[1].
	 */
	public void consumeGift() {

		if (giftList != null && GameData.getInstance().gifts != null) {
			for (int i = 0; i < giftList.getChildCount(); i++) {
				if (selectedGift != null) {
					GiftEntryButton button = (GiftEntryButton) giftList.getChild(i);

					if (button != null && button.gift != null
							&& selectedGift.id == button.gift.id) {
						giftList.removeChild(button);

						GameData.getInstance().gifts = removeGiftById(GameData.getInstance().gifts, selectedGift.id);
						selectedGift = null;
						if (GameData.getInstance().gifts != null) {
							if (i < GameData.getInstance().gifts.length - 1)
								selectedGift = GameData.getInstance().gifts[i];
							else
								selectedGift = GameData.getInstance().gifts[GameData.getInstance().gifts.length - 1];
						}
						// Clearing rewardList makes drawDetail rebuild it for the newly selected
						// gift.
						rewardList = null;
						break;
					}
				}
			}
		}

		// An empty or null gift array leaves hasGift false and gifts null, and updateTaskIcon
		// reads these to remove the NPC's icon.
		if (GameData.getInstance().gifts == null || GameData.getInstance().gifts.length == 0) {
			GameData.getInstance().hasGift = false;
			GameData.getInstance().gifts = null;
		}
	}

	/**
	 * Shows or clears the task icon on the city entity returned by findEntity(98, 3). While gifts
	 * remain, the animation is loaded once and set to its first animation; otherwise the animation
	 * and hit box are removed.
	 */
	public void updateTaskIcon() {
		CityNpc cityNpc = (CityNpc) CityScene.getInstance().findEntity(98, 3);
		if (cityNpc != null) {
			if (GameData.getInstance().gifts != null && GameData.getInstance().hasGift) {
				if (cityNpc.animation == null) {
					cityNpc.animation = new com.eldato.graphics.SpriteAnimation();
					cityNpc.animation.loadData("/sys/taskicon.av",
							"pics", 10);
				}
				if (cityNpc.animation != null) {
					cityNpc.animation.setAnim(0);
				}
			} else {
				cityNpc.animation = null;
				cityNpc.hitBox = null;
			}
		}
	}
}
