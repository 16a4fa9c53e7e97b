/*
 * Shows the game's VIP and recharge screen and runs the payment flow behind it. loadLocalVipData
 * fills static tables once from /data/vip.txt: VIP levels, privilege rows, gold purchase tiers and
 * the pay types offered per buy type. The static lookup helpers read those tables. The singleton
 * from obtainInstance builds its widgets on its first draw, moving state from 0 to 1. After that,
 * draw and onTouchEvent2 switch between the overview page (state 1, with an optional privilege-buy
 * overlay) and the payment page (state 2, where payTab picks the gold or privilege layout).
 * sendPayment and queryOrder start a payment and poll its order, handlePayResult applies the
 * result held in the shared static payPushData and payResult, and resetState clears that state.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.duokubridge.PlatformBridge;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.PayRequest;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class VipPayView extends Widget {
	/**
	 * Tab of the payment page: draw and onTouchEvent2 compare it with 1 (gold layout with bonus
	 * preview) and 2 (privilege layout with the selected card's price area), the same numbers as
	 * the buy types in sendPayment.
	 */
	static byte payTab;
	/**
	 * vipLevels, vipValues, vipFlags and vipNotes are parallel arrays, one entry per row of the
	 * "vip:" table, so an index found in vipLevels is valid in the other three.
	 */
	static byte[] vipLevels;
	/**
	 * Per-level value that draw uses as the experience total needed to reach that level;
	 * getVipValue returns 0 for levels not in the table.
	 */
	static int[] vipValues;
	/**
	 * One int row per VIP level, holding the columns between the value and the note;
	 * getVipPrivilege and findVipLevelWith index it by flag number.
	 */
	private static int[][] vipFlags;
	static String[] vipNotes;
	/**
	 * privilegeIds and the privilege arrays below are parallel, one entry per row of the
	 * "privilege:" table, and every lookup goes through CommonUtils.indexOfByte on privilegeIds.
	 */
	public static byte[] privilegeIds;
	public static int[] privilegeValues;
	/**
	 * Function columns of each privilege row; updatePrivilegeValues reads entries 2, 3 and 4 of
	 * the active row as numbers.
	 */
	private static String[][] privilegeFunctions;
	public static String[] privilegeNotes;
	private static int[] privilegeDays;
	static String[] privilegeSimpleNotes;
	static String[] privilegeNames;
	//此购买金额与返还元宝数量对应
	static int[] buyGoldAmounts;
	/**
	 * Bonus for the same row of buyGoldAmounts; both are appended together, so they always have
	 * equal length. calcGoldBonus scans the rows from the end and draw takes the first row above
	 * the entered amount, so both treat the rows as ordered by ascending amount.
	 */
	static int[] buyGoldBonuses;
	/**
	 * Row buyType - 1 lists the pay type ids offered for that buy type. It starts as an empty
	 * array so initUi's loops and the range check in setPayTypeByBuyType work before
	 * loadLocalVipData has filled it.
	 */
	public static byte[][] payTypesByBuyType = {};
	/**
	 * Makes the 60-second timeout dialog in draw appear only once per wait; resetState clears it.
	 */
	static boolean timeoutNotified;
	
	/**
	 * Set by sendPayment; while true onTouchEvent2 consumes every touch. handlePayResult and
	 * resetState clear it.
	 */
	public static boolean isSending;
	/**
	 * Time in milliseconds when queryOrder sent its request; draw measures the 60-second result
	 * timeout from it and handlePayResult zeroes it on a pushed result.
	 */
	public static long payStartTime;
	private static String pendingOrderIds[];
	/**
	 * Result pushed for the current payment; handlePayResult acts only when it is non-null and
	 * payResult is 0, then sets it back to null.
	 */
	public static JSONObject payPushData;
	/**
	 * -1 means no result yet, 0 means a result to apply from payPushData, and 1 means failure,
	 * shown with payErrorNote.
	 */
	public static byte payResult = -1;
	/**
	 * While true the payment page draws the loading spinner and checks the timeout.
	 */
	public static boolean waitingPayResult;
	static String payErrorNote;
	final static String TAG = VipPayView.class.getSimpleName() + " ";
	/**
	 * Recomputed on every obtainInstance; picks the coordinates of the payment page and whether
	 * payTypeList is drawn and receives touches.
	 */
	private static boolean newStyleLayout = true;
	public static String payOrderId;
	/**
	 * Singleton; recycle sets it back to null, so getInstance returns null after close or
	 * clearPayState until obtainInstance builds a new one.
	 */
	private static VipPayView instance;
	private Texture2D backgroundSprite;
	private Texture2D closeImage, closePressImage, rechargeImage,
			rechargePressImage, confirmImage, blankImage;
	private Texture2D helpImage1, helpImage2;
	private Button2 closeButton, rechargeButton;
	Button2 confirmButton;
	private HelpButton helpButton;
	private Texture2D numberSprite, progressBar;
	Texture2D pointOnSprite, pointOffSprite;
	private TextLabel pendingLabel;
	private TextLabel vipNoteLabel;
	private Texture2D returnImage, returnPressImage;
	private Button2 returnButton;
	private Texture2D messageBg;
	Texture2D slotBg, buttonBg, blankSprite;
	private Texture2D backgroundSprite2;
	private Texture2D cardInputBg, amountInputBg, arrowSprite;
	public GLEditText cardNumberInput, cardPasswordInput;
	GLEditText amountInput;//金额充值
	ComboBox faceValueSpinner;
	private Button2 submitButton;
	private PayMethodItem[] payItems;
	private ItemList payTypeList;
	private VipBuyPushListener payHelper;
	PayMethodItem selectedItem;
	/**
	 * Face values offered in faceValueSpinner; the card form also uses them to keep its next-tier
	 * suggestion to a value that can be chosen.
	 */
	String[] amountOptions = { "10", "20", "30", "50", "100", "200", "300", "500", "1000" };
	int minAmount = 10, maxAmount = 99999;//金额充值最大和最小值
	Paint paint;
	private Texture2D popupBg;
	private Button2 popupCloseButton;

	/**
	 * contentX and contentY place the VIP column relative to the widget origin; both draw and
	 * vipListLayout add them to getX() and getY().
	 */
	private int contentX = 165;
	private int contentY = 126;
	ItemList popupPanel;
	/**
	 * Layout of the VIP carousel as {x, y, width, height}; draw moves the carousel by setPosition
	 * each frame, so only width and height keep their meaning.
	 */
	int[] vipListLayout;//vip列表
	int[] privilegeListLayout;//特权列表
	VipCardCarousel vipCardList;//vip等级列表
	VipCardCarousel privilegeCardList;//特权列表
	/**
	 * visibleCount and itemSpacing size the VIP list: six rows of itemBg height with four pixels
	 * between them, so 6 * h + 5 * 4.
	 */
	byte visibleCount = 6;
	byte itemSpacing = 4;
	Texture2D vipItemBg;
	/**
	 * Privilege-buy overlay of state 1; while it is shown, draw dims the screen and touches reach
	 * only the return button and the cards' buy buttons.
	 */
	boolean showingBuyDialog;
	Texture2D itemBg, extraImage;
	/**
	 * Popup drawn on top of any state; while shown it takes every touch, and only popupCloseButton
	 * and popupPanel receive them.
	 */
	boolean showingPopup;
	private LoadingTextAnimator loadingText;
	/**
	 * Rotation in degrees of the loading sprite, advanced by drawLoading on each frame.
	 */
	private int spinAngle;
	private Texture2D loadingSprite;
	/**
	 * 0 means the widgets must be (re)built by initUi on the next draw, 1 is the overview page and
	 * 2 the payment page; obtainInstance sets 0 and initUi sets 1.
	 */
	byte state;

	/**
	 * paint is shared by all text drawn in this view, so draw sets its size and colour before each
	 * text it draws.
	 */
	private VipPayView(Context context) {
		super(context);
		paint = Tools.createPaint(Paint.Style.FILL, 15f);
		paint.setFakeBoldText(true);
	}
	
	/**
	 * Needed value of a level, found by position in vipLevels; 0 for a level not in the table, for
	 * example one above the top level, which draw reads as having no next level.
	 */
	public static int getVipValue(int nextLevel) {
		int index = CommonUtils.indexOfByte(vipLevels, nextLevel);
		if (index >= 0) {
			return vipValues[index];
		}
		return 0;
	}

	public static VipPayView getInstance() {
		return instance;
	}

	/**
	 * Creates the view once, but every call un-removes it, shows it and sets state 0, so the next
	 * draw runs initUi again. The once-only part of initUi is guarded by backgroundSprite, so only
	 * the payment widgets are rebuilt.
	 */
	public static VipPayView obtainInstance(Context context) {
		if (instance == null) {
			instance = new VipPayView(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		instance.state = 0;
		
		if (App.isValidChannel() || App.channelId.endsWith("022")) {
			newStyleLayout = true;
		} else {
			newStyleLayout = false;
		}

		return instance;
	}

	/**
	 * Returns "0" when the privilege id is not in the table so callers parsing the text still get
	 * a number; index is not range-checked, so the row must have more than index function columns.
	 */
	public static String getPrivilegeText(int privilegeID, int index) {
		String texts[] = getPrivilegeTexts(privilegeID);
		return (texts != null) ? texts[index] : "0";
	}

	/**
	 * Sets isSending first so touches are blocked while paying, and clears payPushData and
	 * payResult so a result left from an earlier payment is not applied to this one.
	 */
	final void sendPayment(String productId, String productName, String productDesc, int count, int money,
			int buyType) {
		try {
			isSending = true;
			payPushData = null;
			payResult = -1;
			DebugLog.print("hhhh result_pay=" + payResult);
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("channel", App.channelId);//渠道标识
			jsonObject.put("platform", App.serverChannelId);
			jsonObject.put("serverId", GameData.serverId);//服务器id
			jsonObject.put("playerId", GameData.getInstance().roles[GameData.roleIndex].roleId);//角色id
			jsonObject.put("buytype", buyType);//1=金币，2=特权
			
			// For a privilege purchase, "power" is the selected card's vipLevel; when the selected
			// card is the header (vipLevel 0), it is the role's current privilege id instead.
			if (buyType == 2 && privilegeCardList != null){
				VipCardItem privilageItem = (VipCardItem) privilegeCardList.getChild(privilegeCardList.getCurrentIndex());
				if (privilageItem != null){
					if (privilageItem.vipLevel == 0){
						jsonObject.put("power", GameData.getInstance().roles[GameData.roleIndex].privilegeId);
					} else {
						jsonObject.put("power", privilageItem.vipLevel);
					}
				}
			}
			
			// Only when PlatformBridge.getInstance() is non-null are price and username added and
			// the order handed to the bridge; otherwise nothing is sent and isSending stays true
			// until handlePayResult or resetState clears it.
			if (PlatformBridge.getInstance() != null) {
				jsonObject.put("price", money);
				jsonObject.put("username", GameData.sessionKey);
				PlatformBridge.sendPay(productId, productName, productDesc, count, money, buyType, jsonObject.toString());
			}
		} catch (Exception e) {
			// Exceptions are only printed, and isSending keeps the value set above.
			e.printStackTrace();
		}
	}

	/**
	 * Draws a centred rotating sprite and animated text over the page. The texture and the text
	 * animator are created on first use, and the text is set again on every frame.
	 */
	private void drawLoading(GL10 gl, String waiting) {
		if (loadingSprite == null) {
			loadingSprite = ResourcePool.getTexture("/ui/loading.png",
					getLayerId());
		}

		// Adds 10 degrees per frame and wraps to 0 once past 360, so one turn takes 37 frames.
		spinAngle += 10;
		if (spinAngle > 360) {
			spinAngle = 0;
		}

		loadingSprite.drawScaledRotated(gl, GlDrawer.getViewWidth() / 2,
				GlDrawer.getViewHeight() / 2, 3, 255, 1.0, 1.0, spinAngle);

		if (loadingText == null) {
			loadingText = new LoadingTextAnimator(App.getInstance()
					.getLoadView());
			loadingText.setText(waiting);
		} else {
			loadingText.setText(waiting);
		}
		
		if (loadingText != null) {
			// The text size is set to 16 only for this text and then reset to GameData.fontSize,
			// because paint is shared with the rest of draw.
			paint.setTextSize(16f);
			GlDrawer.getInstance(gl).drawText4(
					gl,
					loadingText.getAnimatedText(),
					GlDrawer.getViewWidth() / 2
							- Tools.measureText(paint, "") / 2,
					GlDrawer.getViewHeight() / 2
							- Tools.getFontHeight(paint) / 2, -856448,
					-16777216, 20, paint);
			paint.setTextSize(GameData.fontSize);
		}
	}

	/**
	 * Every texture of this view is loaded under this id, and recycle releases this id and its
	 * negation.
	 */
	public static int getLayerId() {
		return 1045;
	}

	/**
	 * Flag i of the player's current VIP level, or 0 when that level is not in the table.
	 */
	public static int getVipPrivilege(int i) {
		int defaultValue = 0;
		int[] vipFlags = getVipFlags(GameData.getInstance().vipLevel);
		if (vipFlags != null) {
			return vipFlags[i];
		}
		return defaultValue;
	}

	/**
	 * Rebuilds payTypeList with the shared PayMethodItem objects, in the order of the buytype row;
	 * an id with no matching item is skipped. For example, row "1,2" adds the item with payType 1,
	 * then the one with payType 2. A buyType out of range returns early with the list empty and
	 * selectedItem unchanged.
	 */
	final void setPayTypeByBuyType(int buyType, int money) {
		payTypeList.clearChildren();
		DebugLog.logInfo(TAG, "setPayTypeByBuyType", "buyType=" + buyType);
		DebugLog.logBytes2D(TAG, "setPayTypeByBuyType", payTypesByBuyType,
				"payTypesByBuyType");
		if (buyType < 1 || buyType > payTypesByBuyType.length) {
			return;
		} else {
			// The inner break adds only the first item whose payType matches, so each listed id
			// adds at most one item.
			for (byte j = 0; j < payTypesByBuyType[buyType - 1].length; j++) {
				byte payType = payTypesByBuyType[buyType - 1][j];
				for (byte i = 0; payItems != null && i < payItems.length; i++) {
					if (payType == payItems[i].payType) {
						payTypeList.addChild(payItems[i]);
						break;
					}
				}
			}
			
			// The first item becomes the selection and PayRequest.selectAddress gets its payType;
			// the list is scrolled back to the top and stopped so an old offset from the other tab
			// does not remain.
			if (payTypeList.getChildCount() > 0) {
				selectedItem = (PayMethodItem) payTypeList.getChild(0);
				PayRequest.selectAddress(selectedItem.payType);
				payTypeList.setOffset(0);
				payTypeList.setVelocity(0);
			}
			
			//购买特权时金额不可修改
			if (buyType == 2) {
				// The privilege price comes from the selected card, so the amount cannot be
				// edited; for gold it is enabled and its cursor shown.
				amountInput.setEnabled3(false);
			} else {
				amountInput.setCursorVisible(true);
				amountInput.setEnabled3(true);
			}
			amountInput.setText(money + "");
			// A starting amount below minAmount shows a 1.5-second timed dialog and is replaced
			// with minAmount, so money 5 becomes "10".
			if (money < minAmount) {
				DialogUtil.showTimed("", minAmount + "", null, 0, 1500L, 0, 0);
				amountInput.setText(minAmount + "");//金额充值默认最少10元
			}
		}
	}

	/**
	 * Sends request 2701 as a binary body: the request number as a short, then UTF strings for the
	 * session key (empty when null), the channel id ("001" for channels ending in "000" or "999")
	 * and payParam. OrderPayNetListener gets this view and payParam to handle the answer.
	 */
	void queryOrder(final String payParam) {
		try {
			// Setting payStartTime here restarts the 60-second timeout that draw checks while
			// waitingPayResult is true.
			payStartTime = System.currentTimeMillis();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(
					byteArrayOutputStream);
			dos.writeShort(2701);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
					: "");
			if (App.channelId.endsWith("000")
					|| App.channelId.endsWith("999")) {
				dos.writeUTF("001");
			} else {
				dos.writeUTF(App.channelId);
			}
			dos.writeUTF(payParam);
			String logStr = "发送询问支付订单情况并自动发货";
			DebugLog.logCall(TAG, "sendQueryOrder", logStr);
			NetManager.send(2701,
					byteArrayOutputStream.toByteArray(), new OrderPayNetListener(
							this, payParam), logStr, true, false, 0L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First level in table order whose flag column equals 1, or 0 when no level has it. For
	 * example, if levels 1, 2 and 3 have flags 0, 1 and 1, the result is 2.
	 */
	public static int findVipLevelWith(int flag) {
		byte level = 0;
		for (byte i = 0; vipLevels != null && i < vipLevels.length; i++) {
			int[] vipFlags = getVipFlags(vipLevels[i]);
			if (vipFlags != null && vipFlags[flag] == 1) {
				level = vipLevels[i];
				break;
			}
		}
		return level;
	}

	/**
	 * Name of a privilege by id; empty when the id is not in the table.
	 */
	public static String getPrivilegeName(int privilegeID) {
		String privilegeName = "";
		int index = CommonUtils.indexOfByte(privilegeIds, privilegeID);
		if (index >= 0) {
			privilegeName = privilegeNames[index];
		}
		return privilegeName;
	}

	/**
	 * Clears every static field of the payment flow; pendingOrderIds, payTab, the tables and the
	 * singleton are left as they are.
	 */
	public static void resetState() {
		isSending = false;
		payStartTime = 0;
		waitingPayResult = false;
		payResult = -1;
		payPushData = null;
		payErrorNote = null;
		payOrderId = null;
		timeoutNotified = false;
	}

	/**
	 * Also recycles the current view, which releases its textures and sets instance to null.
	 */
	public static void clearPayState() {
		resetState();
		if (instance != null) {
			instance.recycle();
		}
	}

	// 返回[点券数, 赠送数]，赠送按金额档位从大到小反复累加
	public static int[] calcGoldBonus(int amount) {
		// result[0] is always amount * 10. The loop keeps taking the largest tier not above what
		// is left until none fits. For example, with tiers 10, 50 and 100 giving bonuses 1, 8 and
		// 20, amount 160 takes 100 (+20), then 50 (+8), then 10 (+1), which gives {1600, 29}.
		// Amount 5 gives {50, 0}.
		int[] result = new int[2];
		result[0] = amount * 10;
		if (buyGoldAmounts != null) {
			boolean matched = true;
			while (matched) {
				matched = false;
				for (int j = buyGoldAmounts.length - 1; j >= 0; j--) {
					if (amount < buyGoldAmounts[j]) {
						continue;
					}
					result[1] += buyGoldBonuses[j];
					amount -= buyGoldAmounts[j];
					matched = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Runs only while vipLevels is null, so a second call does nothing once the "vip:" section has
	 * loaded. The arrays are nulled first so the append helpers start from empty. Each section is
	 * read from its header to "end" and split by tabs.
	 */
	public static void loadLocalVipData() {
		if (vipLevels == null) {
			vipLevels = null;
			vipValues = null;
			vipFlags = null;
			vipNotes = null;
			privilegeIds = null;
			privilegeValues = null;
			privilegeFunctions = null;
			privilegeNotes = null;
			privilegeDays = null;
			privilegeSimpleNotes = null;
			buyGoldAmounts = null;
			buyGoldBonuses = null;
			String data = Tools.readTextResource("/data/vip.txt");
			String[][] two_dimensional = Tools.parseStringTable(data, "vip:",
					"end", null, "\t");
			String[][] two_dimensional2 = Tools.parseStringTable(data,
					"privilege:", "end", null, "\t");
			String[][] two_dimensional3 = Tools.parseStringTable(data,
					"buygold:", "end", null, "\t");
			// "buytype:" rows: buy type (1 = gold, 2 = privilege), then the pay way ids of
			// /data/pay.txt offered for it, e.g. "1<TAB>1,2".
			String[][] buyTypes = Tools.parseStringTable(data, "buytype:", "end", null, "\t");
			if (buyTypes != null) {
				// One byte array per row; the first column is not read, so row i stands for buy
				// type i + 1 and rows must be listed in buy-type order.
				payTypesByBuyType = new byte[buyTypes.length][];
				for (int i = 0; i < buyTypes.length; i++) {
					payTypesByBuyType[i] = Tools.getByteArray(buyTypes[i][1], ",");
				}
			}
			if (two_dimensional != null) {
				vipFlags = new int[two_dimensional.length][];
				// A vip row is level, needed value, flag columns, and the note in the last column.
				for (int i = 0; i < two_dimensional.length; i++) {
					vipLevels = Tools.appendByte(vipLevels, Tools
							.parseByte(two_dimensional[i][0]));
					vipValues = Tools.appendInt(vipValues, Tools
							.parseInt(two_dimensional[i][1]));
					// Flags are columns 2 to length - 2; a six-column row gives flags from columns
					// 2, 3 and 4 and the note from column 5.
					for (int j = 2; j < two_dimensional[i].length - 1; j++) {
						vipFlags[i] = Tools.appendInt(vipFlags[i], Tools
								.parseInt(two_dimensional[i][j]));
					}
					vipNotes = Tools.appendString(vipNotes,
							two_dimensional[i][two_dimensional[i].length - 1]);
				}
			}
			if (two_dimensional2 != null) {
				privilegeFunctions = new String[two_dimensional2.length][];
				// A privilege row is id, value, function columns, then four fixed columns: note,
				// simple note, days and name.
				for (int i = 0; i < two_dimensional2.length; i++) {
					privilegeIds = Tools.appendByte(privilegeIds, Tools
							.parseByte(two_dimensional2[i][0]));
					privilegeValues = Tools.appendInt(privilegeValues, Tools
							.parseInt(two_dimensional2[i][1]));
					// Function columns are 2 to length - 5; a row of 11 columns gives five
					// functions (columns 2 to 6), which is the fewest that updatePrivilegeValues
					// can read up to entry 4.
					for (int j = 2; j < two_dimensional2[i].length - 4; j++) {
						privilegeFunctions[i] = Tools.appendString(
								privilegeFunctions[i],
								two_dimensional2[i][j]);
					}
					privilegeNotes = Tools
							.appendString(privilegeNotes,
									two_dimensional2[i][two_dimensional2[i].length - 4]);
					privilegeSimpleNotes = Tools
							.appendString(privilegeSimpleNotes,
									two_dimensional2[i][two_dimensional2[i].length - 3]);
					privilegeDays = Tools.appendInt(privilegeDays, Tools
							.parseInt(two_dimensional2[i][two_dimensional2[i].length - 2]));
					privilegeNames = Tools
							.appendString(privilegeNames,
									two_dimensional2[i][two_dimensional2[i].length - 1]);
				}
				DebugLog.logStrings2D(TAG, "loadLocalVipPayData",
						privilegeFunctions, "functionArr_privilege");
				DebugLog.logStrings(TAG, "loadLocalVipPayData", privilegeNotes,
						"noteArr_privilege");
				DebugLog.logStrings(TAG, "loadLocalVipPayData",
						privilegeSimpleNotes, "simpleNoteArr_privilege");
				DebugLog.logInts(TAG, "loadLocalVipPayData", privilegeDays,
						"daysArr_privilege");
				DebugLog.logStrings(TAG, "loadLocalVipPayData", privilegeNames,
						"namesArr_privilege");
			}
			if (two_dimensional3 != null) {
				// Each buygold row is amount and bonus, appended to the two parallel arrays in
				// file order.
				for (int k = 0; k < two_dimensional3.length; k++) {
					buyGoldAmounts = Tools.appendInt(buyGoldAmounts, Tools
							.parseInt(two_dimensional3[k][0]));
					buyGoldBonuses = Tools.appendInt(buyGoldBonuses, Tools
							.parseInt(two_dimensional3[k][1]));
				}
				return;
			}
		}
	}

	/**
	 * Flag row of a VIP level, or null when the level is not in vipLevels; callers check for null
	 * before indexing.
	 */
	private static int[] getVipFlags(int level) {
		int levelIndex = CommonUtils.indexOfByte(vipLevels, level);
		if (levelIndex >= 0) {
			return vipFlags[levelIndex];
		}
		return null;
	}

	/**
	 * Value column of a privilege row, or 0 when the id is not in the table.
	 */
	int getPrivilegeValue(int type) {
		int value = 0;
		int index = CommonUtils.indexOfByte(privilegeIds, type);
		if (index >= 0) {
			value = privilegeValues[index];
		}
		return value;
	}

	/**
	 * Function columns of a privilege row, or null when the id is not found, which
	 * getPrivilegeText turns into "0".
	 */
	private static String[] getPrivilegeTexts(int privilege) {
		int index = CommonUtils.indexOfByte(privilegeIds, privilege);
		if (index >= 0) {
			return privilegeFunctions[index];
		}
		return null;
	}

	/**
	 * Copies three numbers from the active privilege row into GameData. An expired privilege is
	 * read as id 0, so the values come from row 0, or become 0 when there is no row 0. Function
	 * entry 3 gives freeRefreshTimes, entry 2 privilegeExtraCount and entry 4 privilegeExtraLimit.
	 */
	public static void updatePrivilegeValues() {
		int privilege = GameData.getInstance().roles[GameData.roleIndex].privilegeId;
		if (GameData.getInstance().isTimeReached(
				GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
			privilege = 0;
		}

		GameData.getInstance().freeRefreshTimes = Tools
				.parseInt(getPrivilegeText(privilege, 3));
		DebugLog.logError(
				TAG,
				"GameData.getInstance().escort_freeRefreshMaxTimes =>"
						+ GameData.getInstance().freeRefreshTimes);
		GameData.getInstance().privilegeExtraCount = Tools
				.parseInt(getPrivilegeText(privilege, 2));
		GameData.getInstance().privilegeExtraLimit = Tools
				.parseInt(getPrivilegeText(privilege, 4));
	}

	/**
	 * Keeps GameData.privilegeTimer in line with the role's expiry time. Once expiry is reached
	 * the timer is finished, cancelled and dropped; otherwise control falls through the empty
	 * branch to set up the countdown.
	 */
	public static void updateExpireTimer() {
		if (!GameData.getInstance().isTimeReached(
				GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
		} else {
			if (GameData.getInstance().privilegeTimer != null) {
				GameData.getInstance().privilegeTimer.setFinished(true);
				TimerManager.getInstance().cancelTimer(
						GameData.getInstance().privilegeTimer);
				GameData.getInstance().privilegeTimer = null;
			}
			return;
		}
		// Remaining time is expiry minus server time. A new CountdownTimer with
		// ReleaseItemCallback is registered, or an existing one is restarted, so there is never
		// more than one; a value of zero or less starts nothing.
		long millis = (GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime - GameData
				.getServerTime());
		if (millis > 0) {
			if (GameData.getInstance().privilegeTimer == null) {
				GameData.getInstance().privilegeTimer = new CountdownTimer(
						TimerManager.getInstance(),
						millis,
						new ReleaseItemCallback());
				TimerManager.getInstance().addTimer(
						GameData.getInstance().privilegeTimer);
			} else {
				GameData.getInstance().privilegeTimer.restart(millis);
			}
		}
	}

	/**
	 * Builds the widgets and ends by setting state 1. The block guarded by backgroundSprite runs
	 * once per instance: it centres the widget on the view and creates the buttons and both
	 * carousels. Everything after it (pay items, inputs, popup) is rebuilt on every call, so their
	 * old contents are lost.
	 */
	private void initUi() {
		if (backgroundSprite == null) {
			backgroundSprite = ResourcePool.getTexture("", getLayerId());
			setPosition((GlDrawer.getViewWidth() - this.backgroundSprite
					.getWidth()) / 2, (GlDrawer.getViewHeight() - this.backgroundSprite
					.getHeight()) / 2);
			setSize(this.backgroundSprite.getWidth(),
					this.backgroundSprite.getHeight());

			closeImage = ResourcePool.getTexture("/btn/menu_close.png",
					getLayerId());
			closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png",
					getLayerId());
			closeButton = new Button2(getContext());
			closeButton.setNormalBackground(closeImage);
			closeButton.setFocusBackground(closePressImage);
			closeButton
					.setClickListener(new CloseClickListener3(this));

			helpImage1 = ResourcePool.getTexture("/ui/menu_help01.png",
					getLayerId());
			helpImage2 = ResourcePool.getTexture("/ui/menu_help02.png",
					getLayerId());
			helpButton = new HelpButton(getContext());
			helpButton.setImage(helpImage2);
			helpButton.setPressEffect(true);
			helpButton
					.setTouchListener(new TouchActionListener(this));

			rechargeImage = ResourcePool.getTexture("/btn/menu_btn_rcg.png",
					getLayerId());
			rechargePressImage = ResourcePool.getTexture("/btn/menu_btn_rcgpress.png",
					getLayerId());
			rechargeButton = new Button2(getContext());
			rechargeButton.setNormalBackground(rechargeImage);
			rechargeButton.setFocusBackground(rechargePressImage);
			rechargeButton
					.setClickListener(new VipFunctionListener(this));

			confirmImage = ResourcePool.getTexture("/btn/menu_btn02.png",
					getLayerId());
			blankImage = ResourcePool.getTexture("",
					getLayerId());

			progressBar = ResourcePool.getTexture("", getLayerId());
			numberSprite = ResourcePool.getTexture("/ui/menu_arn_num01.png", getLayerId());
			pointOnSprite = ResourcePool.getTexture("/ui/menu_point01.png", getLayerId());
			pointOffSprite = ResourcePool.getTexture("/ui/menu_point02.png", getLayerId());
			slotBg = ResourcePool.getTexture("", getLayerId());

			returnImage = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getLayerId());
			returnPressImage = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png",
					getLayerId());
			buttonBg = ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId());
			blankSprite = ResourcePool.getTexture("", getLayerId());
			returnButton = new Button2(getContext());
			returnButton.setNormalBackground(returnImage);
			returnButton.setFocusBackground(returnPressImage);
			returnButton
					.setClickListener(new BackListener(this));

			confirmButton = new Button2(getContext());
			confirmButton.setNormalBackground(confirmImage);
			confirmButton.setFocusBackground(blankImage);
			confirmButton.setText("");
			if (GameData.getInstance().roles[GameData.roleIndex].privilegeId != 0) {
				confirmButton.setText("");
			}
			confirmButton
					.setClickListener(new SelectItemListener(this));

			if (pendingLabel == null) {
				pendingLabel = new TextLabel(getContext());
				pendingLabel.setText("", paint);
				pendingLabel.setTextColor(-16022292);
				pendingLabel.setUnderline(true, -16022292);
				pendingLabel
						.setClickListener(new ShowPendingListener(this));
			}

			messageBg = ResourcePool.getTexture("/ui/menu_mesbg05.png", getLayerId());
			vipItemBg = ResourcePool.getTexture("", getLayerId());
			itemBg = ResourcePool.getTexture("", getLayerId());
			// Example: widget at (50, 20) with itemBg 200 x 40 gives x 215, y 20 + 126 + 40 + 4 =
			// 190, width 200 and height 6 * 40 + 5 * 4 = 260.
			vipListLayout = new int[] { getX() + contentX, getY() + contentY + itemBg.getHeight() + itemSpacing,
					itemBg.getWidth(), visibleCount * itemBg.getHeight() + (visibleCount - 1) * itemSpacing };
			privilegeListLayout = new int[] { getX() + 442, getY() + 100,
					221, 260 };

			// One card per VIP level except the first table row, built with 1, 2 and so on; with
			// five levels there are four cards.
			ServerButtonPanel cards2[] = new ServerButtonPanel[vipLevels.length - 1];
			for (byte i = 0; i < cards2.length; i++) {
				cards2[i] = new ServerButtonPanel(this, getContext(),
						i + 1);
			}
			vipCardList = new VipCardCarousel(this, getContext(), vipListLayout,
					cards2);
			// Starts the carousel on the first card whose index is above the player's VIP level,
			// scrolled by one list width per card; when every card is at or below the level, it
			// stays at the start.
			for (byte i = 0; i < vipCardList.getChildCount(); i++) {
				ServerButtonPanel cardItem = (ServerButtonPanel) vipCardList.getChild(i);
				if (GameData.getInstance().vipLevel < cardItem.index) {
					vipCardList.setOffset(vipListLayout[2] * i);
					vipCardList.currentIndex = i;
					break;
				}
			}

			// Privilege cards are built for 1 to privilegeIds.length - 1. When the role holds a
			// privilege, a card built with 0 is put in front as a header, which makes the child
			// count equal privilegeIds.length. refreshPrivilegeList and draw use that equality to
			// tell that the header is present, and they treat a card with vipLevel 0 as the
			// header.
			VipCardItem cards[] = new VipCardItem[(byte) (privilegeIds.length - 1)];
			for (byte i = 0; i < cards.length; i++) {
				cards[i] = new VipCardItem(this, getContext(), i + 1);
			}
			privilegeCardList = new VipCardCarousel(this, getContext(),
					privilegeListLayout, cards);
			
			if (GameData.getInstance().roles[GameData.roleIndex].privilegeId > 0) {
				VipCardItem cardItem = new VipCardItem(
						this, getContext(), 0);
				privilegeCardList.addChild(0, cardItem);
			}

			if (vipNoteLabel == null) {
				vipNoteLabel = new TextLabel(getContext());
				vipNoteLabel.setText("", paint);
				vipNoteLabel.setTextColor(-16022292);
				vipNoteLabel.setUnderline(true, -16022292);
				vipNoteLabel.setCentered(true);

				vipNoteLabel
						.setClickListener(new ResetCellsListener(this));
			}
		}

		if (newStyleLayout) {
			backgroundSprite2 = ResourcePool.getTexture("",
					getLayerId());
			extraImage = ResourcePool.getTexture("",
					getLayerId());
		} else {
			backgroundSprite2 = ResourcePool.getTexture("",
					getLayerId());
		}

		int[] data = null;
		// Collects the distinct pay type ids of all buy types in first-seen order, so rows {1,2}
		// and {2,3} give {1,2,3}. One PayMethodItem is made per id, and setPayTypeByBuyType reuses
		// these objects for either tab.
		for (byte i = 0; i < payTypesByBuyType.length; i++) {
			for (byte j = 0; j < payTypesByBuyType[i].length; j++) {
				byte type = payTypesByBuyType[i][j];
				if (!Tools.containsInt(data, type)) {
					data = Tools.appendInt(data, type);
				}
			}
		}
		if (data != null) {
			payItems = new PayMethodItem[data.length];
			for (byte i = 0; i < payItems.length; i++) {
				payItems[i] = new PayMethodItem(this, getContext(), data[i]);
			}
		}

		// The pay type list uses fixed screen coordinates, not coordinates relative to the widget.
		payTypeList = new ItemList(getContext());
		payTypeList.setSpacing(5);
		payTypeList.setPosition(292, 120);//X,Y坐标
		payTypeList.setSize(230, 333);//列表宽度，高度
		payTypeList.setOrientation(0);

		cardInputBg = ResourcePool.getTexture("",
				getLayerId());
		amountInputBg = ResourcePool.getTexture("",
				getLayerId());
		arrowSprite = ResourcePool.getTexture("/ui/login_arw.png", getLayerId());

		cardNumberInput = new GLEditText(getContext());
		cardNumberInput.setBackground(cardInputBg);
		cardNumberInput.setTextColor(-1);
		cardNumberInput.setHintColor(-1);
		cardNumberInput.setTextSize(17f);
		cardNumberInput.setMaxLength(7);
		cardNumberInput.setHint("");
		cardNumberInput
				.setListener(new CardNumberInputListener(this));

		cardPasswordInput = new GLEditText(getContext());
		cardPasswordInput.setBackground(cardInputBg);
		cardPasswordInput.setTextColor(-1);
		cardPasswordInput.setHintColor(-1);
		cardPasswordInput.setTextSize(17f);
		cardPasswordInput.setMaxLength(7);
		cardPasswordInput.setHint("");
		cardPasswordInput
				.setListener(new ChineseInputListener(this));

		faceValueSpinner = new ComboBox(getContext());
		faceValueSpinner.setBackground(cardInputBg);
		faceValueSpinner.setArrowIcon(arrowSprite);
		faceValueSpinner.setTextColor(-1);
		faceValueSpinner.setHintColor(-1);
		faceValueSpinner.setTextSize(17f);
		faceValueSpinner.setMaxLength(7);
		// The dropdown is sized to five text rows plus four item gaps.
		faceValueSpinner.setListItemSize(Tools.getFontHeight(paint) * 5
				+ faceValueSpinner.getItemGap() * 4);
		faceValueSpinner.setHint("请选择充值卡面值");
		faceValueSpinner
				.setListener(new EmptyInputListener(this));

		for (byte i = 0; i < amountOptions.length; i++) {
			faceValueSpinner
					.addItem((Object) amountOptions[i]);
		}

		submitButton = new Button2(getContext());
		submitButton.setNormalBackground(confirmImage);
		submitButton.setFocusBackground(blankImage);
		submitButton.setText("");
		submitButton
				.setClickListener(new ActionConfirmListener(this));

		amountInput = new GLEditText(getContext());
		amountInput.setBackground(amountInputBg);
		amountInput.setTextColor(-1);
		amountInput.setHintColor(-1);
		amountInput.setPaint(paint);
		amountInput.setTextSize(17f);
		amountInput.setMaxLength(7);
		amountInput.setHint("0");
		amountInput.setText("0");
		amountInput.setListener(new AmountInputListener(this));

		popupBg = ResourcePool.getTexture("/ui/menu_bg33.png", getLayerId());
		popupCloseButton = new Button2(getContext());
		popupCloseButton.setNormalBackground(closeImage);
		popupCloseButton.setFocusBackground(closePressImage);
		popupCloseButton
				.setClickListener(new ClearPendingFlagListener(this));

		// The popup list is 80 pixels narrower and 70 shorter than its background and is centred
		// below a 30-pixel top band; a 400 x 300 background on an 800 x 480 view gives 320 x 230
		// at (240, 140).
		int layoutWidth = popupBg.getWidth() - 80;
		int layoutHeight = popupBg.getHeight() - 30 - 40;
		popupPanel = new ItemList(getContext());
		popupPanel.setPosition((GlDrawer.getViewWidth() - layoutWidth) / 2, 30
				+ (GlDrawer.getViewHeight() - 30 - layoutHeight) / 2);
		popupPanel.setSize(layoutWidth, layoutHeight);
		popupPanel.addChild(new ChargeTipView(this,
				getContext()));

		popupPanel.setOrientation(0);

		state = 1;
	}

	/**
	 * Called at the end of every draw to keep the header card in step with the role's privilege. A
	 * child count equal to privilegeIds.length means the header is present: it is removed when the
	 * role has no privilege, or its background is cleared when its vipLevel no longer matches.
	 * Without a header, one is inserted once the role gains a privilege.
	 */
	private void refreshPrivilegeList() {
		if (privilegeCardList.getChildCount() == privilegeIds.length) {
			//列表含标题项，且没有特权
			if (GameData.getInstance().roles[GameData.roleIndex].privilegeId <= 0) {
				//把第一个Item去除
				privilegeCardList.removeChild(privilegeCardList
						.getChild(0));
				// Keeps the selection inside the list after removal; four cards with index 3
				// become three, so the index becomes 2.
				if (privilegeCardList.currentIndex >= privilegeCardList
						.getChildCount()) {
					privilegeCardList.currentIndex = (byte)(privilegeCardList.getChildCount() - 1);
				}
			} else {
				VipCardItem cardItem = (VipCardItem) privilegeCardList
						.getChild(0);
				if (cardItem.vipLevel != GameData.getInstance().roles[GameData.roleIndex].privilegeId) {
					cardItem.background = null;//清空背景
				}
			}
		} else {
			if (GameData.getInstance().roles[GameData.roleIndex].privilegeId > 0) {
				//第一个位置增加标题Item
				VipCardItem cardItem = new VipCardItem(
						this, getContext(), 0);
				privilegeCardList.addChild(0, cardItem);
			}
		}
	}

	/**
	 * Clears the payment state, sets loginState to -3, finishes any reconnect timer and restarts
	 * the login screen with a notice.
	 */
	final void exitPay() {
		resetState();
		GameData.getInstance().loginState = -3;
		if (GameData.getInstance().reconnectTimer != null) {
			GameData.getInstance().reconnectTimer.setFinished(true);
		}
		LoginScreen.restartWithNotice(getContext());
	}

	/**
	 * Draws nothing while hidden; builds the widgets on the first frame after obtainInstance, then
	 * draws the page for state 1 or 2, then the popup on top, and ends every frame with
	 * refreshPrivilegeList.
	 */
	@Override
	public void draw(GL10 gl) {
		if (!isShown()) {
			return;
		}

		if (state == 0) {
			initUi();
		}

		if (state == 1) {
			if (backgroundSprite != null) {
				backgroundSprite.draw(gl, getX(), getY(), 20);
			}
			if (closeButton != null) {
				closeButton.setPosition(getX() + getWidth2()
						- closeButton.getWidth2(), getY());
				closeButton.draw(gl);

				if (helpButton != null) {
					int x = closeButton.getX() - 20 - helpButton.getWidth2();
					int y = closeButton.getY() - 3;
					helpImage1.draw(gl, x, y, 20);
					helpButton.setPosition(x, y);
					helpButton.draw(gl);
				}
			}

			// numberSprite is cut into ten equal-width cells for drawing the digits of the VIP
			// level.
			GlDrawer.getInstance(gl).drawNumber(
					gl,
					GameData.getInstance().vipLevel,
					getX() + 75,
					getY() + 104,
					this.numberSprite,
					this.numberSprite.getWidth() / 10,
					this.numberSprite.getHeight(), 0, 0,
					3);
			int x2 = getX() + 123;
			int y2 = getY() + 97;
			// The bar width is the fraction of the next level's value already reached: bar 200,
			// experience 300 and next value 1200 draw 50 pixels. When there is no next level
			// (value 0), the full bar is drawn with no text.
			int nextLevel = VipPayView.getVipValue(GameData.getInstance().vipLevel + 1);
			int nextLevelPercent = progressBar.getWidth();
			if (nextLevel > 0) {
				nextLevelPercent = progressBar.getWidth()
						* GameData.getInstance().getVipExp() / nextLevel;
			}
			progressBar.drawPart(gl, 0, 0, nextLevelPercent,
					progressBar.getHeight(), 0, x2, y2,
					20, 255, 1.0, 1.0);

			paint.setColor(-1);
			paint.setTextSize(17f);
			String progressText = "";
			if (nextLevel > 0) {
				progressText = GameData.getInstance().getVipExp() + " / " + nextLevel;
			}
			GlDrawer.getInstance(gl).drawText5(gl, progressText,
					x2 + progressBar.getWidth() / 2, y2,
					17, paint);

			if (rechargeButton != null) {
				rechargeButton.setPosition(getX() + 18, getY() + 270);
				rechargeButton.draw(gl);
			}
			if (pendingLabel != null) {
				pendingLabel.setPosition(getX() + 40, getY() + 353);
				paint.setTextSize(20f);
				pendingLabel.draw(gl);
			}
			int px = getX() + contentX;
			int py = getY() + contentY;
			paint.setColor(-199667);
			paint.setTextSize(18f);
			vipItemBg.draw(gl, px, py, 20);
			// Card index 0 is VIP level 1 because the cards are built from 1, so the title shows
			// index + 1.
			GlDrawer.getInstance(gl)
					.drawText5(gl, "VIP" + (vipCardList.getCurrentIndex() + 1) + "",
							px, py + vipItemBg.getHeight() / 2,
							6, paint);

			vipCardList.setPosition(
					px,
					vipItemBg.getHeight() + py + itemSpacing);
			vipCardList.draw(gl);
			paint.setTextSize(15f);

			int offsetY = vipItemBg.getHeight() + py + itemSpacing
					+ vipCardList.getHeight2() + itemSpacing;

			int offsetY2 = vipItemBg.getHeight() + offsetY + itemSpacing;

			// deltaValue is what is still needed to reach the level of the card on show; both
			// lines are drawn only when it is positive, otherwise one line on the second row says
			// the level is owned.
			int nextLevel2 = VipPayView.getVipValue(vipCardList.getCurrentIndex() + 1);
			int deltaValue = nextLevel2
					- GameData.getInstance().getVipExp();
			paint.setColor(-135144);
			vipItemBg.draw(gl, px, offsetY, 20);
			vipItemBg.draw(gl, px, offsetY2, 20);

			if (deltaValue > 0) {
				GlDrawer.getInstance(gl).drawText5(gl,
						"" + deltaValue, px + 10,
						offsetY + vipItemBg.getHeight() / 2,
						6, paint);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"" + deltaValue / 10 + "",
						px + 10,
						vipItemBg.getHeight() / 2 + offsetY2,
						6, paint);
			} else {
				GlDrawer.getInstance(gl).drawText5(gl,
						"已拥有此VIP功能", px + 10,
						vipItemBg.getHeight() / 2 + offsetY2,
						6, paint);
			}

			privilegeCardList.draw(gl);
			
			int x3 = privilegeCardList.getX();
			int w3 = privilegeCardList.getWidth2();
			int settings_x = w3 / 2 + x3
					- vipNoteLabel.getWidth2()
					/ 2;
			int settings_y = getY() + 250;
			vipNoteLabel.setPosition(settings_x, settings_y);

			vipNoteLabel.draw(gl);
			// The confirm button sits 30 pixels below the note label, and both are centred on the
			// privilege carousel's width.
			int confirmBtn_x = x3 + w3 / 2
					- confirmButton.getWidth2() / 2;
			int confirmBtn_y = vipNoteLabel.getY()
					+ vipNoteLabel.getHeight2() + 30;
			confirmButton.setPosition(confirmBtn_x,
					confirmBtn_y);
			confirmButton.draw(gl);

			int px2;
			if (showingBuyDialog) {
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0,
						GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight(), 2130706432, true);//画面背景变灰
				// The overlay is three slotBg widths plus two 7-pixel gaps wide, centred on the
				// view, with the return button and message bar above it.
				px2 = (GlDrawer.getViewWidth() - (slotBg.getWidth() * 3 + 14)) / 2;
				int py2 = (GlDrawer.getViewHeight() - slotBg.getHeight()) / 2;
				int rtn_x = GlDrawer.getViewWidth() - px2
						- returnButton.getWidth2();
				int rtn_y = py2 - 7 - returnButton.getHeight2();
				returnButton.setPosition(rtn_x,
						rtn_y);
				returnButton.draw(gl);
				messageBg.draw(gl, px2, rtn_y, 20);
				paint.setColor(-3420669);
				paint.setTextSize(20f);
				String privilegeTimerText = "";
				// The text names the privilege, adds the expiry date when it is still active, or
				// says no privilege is held.
				if (GameData.getInstance().roles[GameData.roleIndex].privilegeId > 0) {
					if (GameData.getInstance().isTimeReached(
							GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
						privilegeTimerText = "" + getPrivilegeName(GameData.getInstance()
								.roles[GameData.roleIndex].privilegeId) + "";
					} else {
						privilegeTimerText = privilegeTimerText
								+ getPrivilegeName(GameData
										.getInstance()
										.roles[GameData.roleIndex].privilegeId) + "";
						privilegeTimerText += "" + CommonUtils
								.formatDateTime(GameData.getInstance()
										.roles[GameData.roleIndex].privilegeExpireTime) + "";
					}
				} else {
					privilegeTimerText = "当前不享有特权";
				}
				GlDrawer.getInstance(gl).drawText5(gl,
						privilegeTimerText, px2 + 20, rtn_y + 29,
						6, paint);

				// Slides each non-header card in from px2 at 40 pixels per frame and stops at its
				// slot. With the header present, slots are counted from i - 1. For example, with
				// px2 100 and slotBg width 150, card 2 aims for 257 and goes 140, 180, 220 and
				// then 257.
				if (privilegeCardList != null) {
					for (byte i = 0; i < privilegeCardList.getChildCount(); i++) {
						VipCardItem cardItem = (VipCardItem) privilegeCardList
								.getChild(i);
						if (cardItem != null
								&& cardItem.vipLevel != 0) {
							int vipPaymentClick_x = px2 + (slotBg.getWidth() + 7) * i;
							if (privilegeCardList.getChildCount() == privilegeIds.length) {
								vipPaymentClick_x = px2 + (slotBg.getWidth() + 7) * (i - 1);//i-1是需要跳过第一个标题Item
							}
							// sortOrder is set to px2 only while it is 0; once a card has arrived
							// it stays at its slot on later frames.
							if (cardItem.sortOrder == 0) {
								cardItem.sortOrder = px2;
							}
							cardItem.sortOrder += 40;
							if (cardItem.sortOrder > vipPaymentClick_x) {
								cardItem.sortOrder = vipPaymentClick_x;
							}
							cardItem.drawPriceArea(gl,
									cardItem.sortOrder, py2);
						}
					}
				}
			}
		} else if (state == 2) {
			if (backgroundSprite2 != null) {
				// The payment page draws its background at the screen origin rather than relative
				// to the widget.
				backgroundSprite2.draw(gl, 0, 0, 20);
			}

			returnButton.setPosition(
					GlDrawer.getViewWidth() - 18 - returnButton.getWidth2(),
					18);
			returnButton.draw(gl);
			paint.setTextSize(17f);
			paint.setColor(-862201);

			String note = "";
			int x_note = 0;
			if (newStyleLayout) {
				x_note = 35;
				note = "温馨提示：充值前，请确认充值内容和充值方式是否选择正确";

			} else {
				note = "";
				x_note = 116;
			}
			GlDrawer.getInstance(gl).drawText5(
					gl,
					note, 
					x_note, 
					30,
					20, 
					paint);

			paint.setColor(-1);
			if (newStyleLayout) {
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"",
						115,
						78,
						20, 
						paint);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"",
						365,
						78,
						20, 
						paint);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"" + (selectedItem != null ? selectedItem.label : ""),
						654,
						78,
						17, 
						paint);
			} else {
				String title;
				if (selectedItem != null) {
					title = selectedItem.label;
				} else {
					title = "";
				}

				int x = GlDrawer.getViewWidth()
						/ 2 - Tools.measureText(paint, title) / 2;
				GlDrawer.getInstance(gl).drawText5(
						gl,
						title,
						x,
						78,
						20, 
						paint);
			}

			if (payTab == 2) {
				if(privilegeCardList!=null){
					VipCardItem cardItem = (VipCardItem) privilegeCardList.getChild(privilegeCardList.getCurrentIndex());
					if(cardItem != null){
						
						// When the header is selected, the loop looks for the card matching the
						// role's privilege; if none matches, cardItem is left as the last card.
						if(cardItem.vipLevel == 0){
							
							for(byte i = 0;i<privilegeCardList.getChildCount();i++){
								cardItem = (VipCardItem) privilegeCardList.getChild(i);
								if(cardItem != null && cardItem.vipLevel == GameData.getInstance().roles[GameData.roleIndex].privilegeId){
									break;
								}
							}
						}
						
						int settings_index_X = 18;
						int settings_index_Y = 115;
						if (!newStyleLayout) {
							settings_index_X = 117;
							settings_index_Y = 107;
						}
						
						cardItem.drawPriceArea(gl,
								settings_index_X,
								settings_index_Y);
					}
				}
				
			} else if (payTab == 1) {
				// The gold tab shows only the current card of the VIP carousel, not the whole
				// carousel.
				if (helpButton != null) {
					int x = GlDrawer.getViewWidth() - 220;
					helpImage1.draw(gl, x, 20, 20);
					helpButton.setPosition(x, 20);
					helpButton.draw(gl);
				}

				int x = newStyleLayout ? 25 : 146;
				int y = newStyleLayout ? 115 : 110;
				paint.setColor(-199667);
				paint.setTextSize(18f);
				vipItemBg.draw(gl, x, y, 20);
				GlDrawer.getInstance(gl).drawText5(
						gl,
						"VIP" + (vipCardList.getCurrentIndex() + 1) + "", 
						x + 5,
						y + vipItemBg.getHeight() / 2,
						6, 
						paint);

				if (vipCardList != null) {
					ServerButtonPanel cardWidget = (ServerButtonPanel) vipCardList
							.getChild(vipCardList.getCurrentIndex());
					if (cardWidget != null) {
						cardWidget.setPosition(x,
								vipItemBg.getHeight() + y + itemSpacing);
						cardWidget.draw(gl);
					}
				}
				paint.setTextSize(15f);
				int offsetY = vipItemBg.getHeight() + y + itemSpacing + vipCardList.getHeight2();
				int offsetY2 = itemSpacing + offsetY;
				int offsetY3 = vipItemBg.getHeight() + offsetY2 + itemSpacing;
				int nextLevel2 = VipPayView.getVipValue(vipCardList.getCurrentIndex() + 1);
				int deltaValue = nextLevel2 - GameData.getInstance().getVipExp();
				paint.setColor(-135144);
				vipItemBg.draw(gl, x, offsetY2, 20);
				GlDrawer.getInstance(gl).drawText5(gl, "" + deltaValue,
						x + 10, vipItemBg.getHeight() / 2 + offsetY2,
						6, paint);

				vipItemBg.draw(gl, x, offsetY3, 20);
				GlDrawer.getInstance(gl).drawText5(gl, "" + deltaValue / 10 + "",
						x + 10, offsetY3 + vipItemBg.getHeight() / 2,
						6, paint);
			}

			if (newStyleLayout) {
				if (payTypeList != null) {
					payTypeList.draw(gl);
				}
			}

			// The form column starts at 433 (old layout) or 544 (new layout), and the inputs are
			// centred in its 230-pixel width; cardInputBg 200 pixels wide gives inputX 544 + 15 =
			// 559. Item state 2 lays out the card inputs and state 1 the amount input.
			if (selectedItem != null) {
				int panelX = 433;
				if (newStyleLayout) {
					panelX = 544;
				}
				int inputX = panelX + (230 - cardInputBg.getWidth()) / 2;
				// Card number, password and face value are stacked from y 132 with 6 pixels
				// between them.
				if (selectedItem.state == 2) {
					cardNumberInput.setPosition(inputX, 132);
					cardNumberInput.draw(gl);
					cardPasswordInput.setPosition(inputX,
							cardInputBg.getHeight() + 132 + 6);
					cardPasswordInput.draw(gl);
					faceValueSpinner.setPosition(inputX,
							(cardInputBg.getHeight() + 6) * 2 + 132);
					paint.setTextSize(17f);
					// Only the gold tab draws the bonus preview, the next tier and the submit
					// button here; the face-value spinner is drawn last so its open list covers
					// the text below it.
					if (payTab == 1) {
						int textY = (cardInputBg.getHeight() + 6) * 3 + 132;
						int cardValue = 0;
						String faceString = faceValueSpinner
								.getText();
						if (!CommonUtils
								.isNullOrEmpty(faceString)) {
							cardValue = Tools.parseInt(faceString);
							if (cardValue > 0) {
								paint.setTextSize(17f);
								paint.setColor(-862201);
								// With a bonus, two lines are drawn (points and bonus); with no
								// bonus, only the points.
								int[] array = calcGoldBonus(cardValue);
								if (array != null) {
									if (array.length >= 2) {
										if (array[1] > 0) {
											GlDrawer.getInstance(gl)
													.drawText5(
															gl,
															"" + array[0]
																	+ "",
															panelX + 115,
															textY,
															17,
															paint);
											GlDrawer.getInstance(gl)
													.drawText5(
															gl,
															"" + array[1]
																	+ "",
															panelX + 115,
															Tools.getFontHeight(paint)
																	+ textY + 6,
															17,
															paint);
										} else {
											GlDrawer.getInstance(gl)
													.drawText5(
															gl,
															"" + array[0]
																	+ "",
															panelX + 115,
															textY,
															17,
															paint);
										}
									}
								}
							} else {
								cardValue = 0;
							}
						}

						// The suggested tier is the first buyGoldAmounts value above the chosen
						// face value that is also in amountOptions, so only a card that can
						// actually be chosen is offered.
						textY += (Tools.getFontHeight(paint) + 6) * 2;
						if (buyGoldAmounts != null) {
							int largeCardValue = 0;
							for (byte i = 0; i < buyGoldAmounts.length; i++) {
								if (buyGoldAmounts[i] > cardValue) {
									boolean sameAs = false;
									for (byte j = 0; j < amountOptions.length; j++) {
										if (buyGoldAmounts[i] == Tools
												.parseInt(amountOptions[j])) {
											sameAs = true;
											break;
										}
									}
									if (sameAs) {
										largeCardValue = buyGoldAmounts[i];
										break;
									}
								}
							}
							if (largeCardValue > 0) {
								paint.setColor(-65536);
								int[] results = calcGoldBonus(largeCardValue);
								if (results != null) {
									if (results.length >= 2
											&& results[1] > 0) {
										GlDrawer.getInstance(
												gl)
												.drawText5(
														gl,
														"" + largeCardValue
																+ "", 
														panelX + 115,
														textY,
														17,
														paint);
										GlDrawer.getInstance(
												gl)
												.drawText5(
														gl,
														"" + results[0]
																+ "",
														panelX + 115,
														Tools.getFontHeight(paint)
																+ textY + 6,
														17,
														paint);
										GlDrawer.getInstance(
												gl)
												.drawText5(
														gl,
														"" + results[1]
																+ "",
														panelX + 115,
														textY
																+ (Tools.getFontHeight(paint) + 6)
																* 2,
														17,
														paint);
									}
								}
							}
						}
						paint.setColor(-862201);
						int noteY = textY + (Tools.getFontHeight(paint) + 6)
								* 3;
						GlDrawer.getInstance(gl).drawText5(gl,
								"未到账前请妥善保管充值卡", panelX + 115, noteY,
								17, paint);
						textY = Tools.getFontHeight(paint) + noteY + 6;

						submitButton.setPosition(
								panelX + 115 - submitButton.getWidth2()
										/ 2, textY);
						submitButton.draw(gl);
						faceValueSpinner.draw(gl);
					}
				} else if (selectedItem.state == 1) {
					// The privilege tab uses wider gaps and a lower input row than the gold tab.
					int lineGap;
					int inputY;
					int bottomMargin;
					if (payTab == 2) {
						lineGap = 30;
						inputY = 180;
						bottomMargin = 60;
					} else {
						lineGap = 12;
						inputY = 140;
						bottomMargin = 20;
					}
					paint.setTextSize(17f);
					paint.setColor(-1);
					
					GlDrawer.getInstance(gl).drawText5(gl, "",
							inputX, inputY + (amountInputBg.getHeight() - Tools.getFontHeight(paint)) / 2,
							20,
							paint);
					int offsetX = Tools.measureText(paint, "") + inputX + 8;
					
					amountInput.setPosition(offsetX, inputY);
					
					// The left margin centres the typed text in amountInputBg; background 120 and
					// text width 30 give a margin of 45.
					int settings_x_local = (amountInputBg.getWidth() - Tools.measureText(amountInput.getPaint(), amountInput.getText())) / 2;
					amountInput.setMarginLeft(settings_x_local);//amountInputBg中间
					amountInput.draw(gl);

					GlDrawer.getInstance(gl).drawText5(gl, "",
							offsetX + amountInput.getWidth2() + 8, inputY + (amountInputBg.getHeight() - Tools.getFontHeight(paint)) / 2,
							20,
							paint);
					
					int submitY = 0;
					if (payTab == 1) {
						int textY = amountInput.getHeight2() + inputY + lineGap;
						int cardValue = 0;
						String faceString = amountInput.getText();
						if (!CommonUtils
								.isNullOrEmpty(faceString)) {
							cardValue = Tools.parseInt(faceString);
							if (cardValue > 0) {
								paint.setTextSize(17f);
								paint.setColor(-862201);
								int[] array = calcGoldBonus(cardValue);
								if (array != null) {
									if (array.length >= 2) {
										if (array[1] > 0) {
											GlDrawer.getInstance(gl)
													.drawText5(
															gl,
															"" + array[0]
																	+ "",
															panelX + 115,
															textY,
															17,
															paint);
											GlDrawer.getInstance(gl)
													.drawText5(
															gl,
															"" + array[1]
																	+ "",
															panelX + 115,
															Tools.getFontHeight(paint)
																	+ textY + lineGap,
															17,
															paint);
										} else {
											GlDrawer.getInstance(gl)
													.drawText5(
															gl,
															"" + array[0]
																	+ "",
															panelX + 115,
															textY,
															17,
															paint);
										}
									}
								}
							} else {
								cardValue = 0;
							}
						}
						textY += (Tools.getFontHeight(paint) + lineGap) * 2;
						// Unlike the card form, any next tier is offered here because any amount
						// can be typed.
						int largeCardValue = 0;
						if (buyGoldAmounts != null) {
							for (byte i = 0; i < buyGoldAmounts.length; i++) {
								if (buyGoldAmounts[i] > cardValue) {
									largeCardValue = buyGoldAmounts[i];
									break;
								}
							}
						}
						if (largeCardValue > 0) {
							paint.setColor(-65536);
							int[] results = calcGoldBonus(largeCardValue);
							if (results != null) {
								if (results.length >= 2
										&& results[1] > 0) {
									GlDrawer.getInstance(
											gl)
											.drawText5(
													gl,
													"" + largeCardValue
															+ "",
													panelX + 115,
													textY,
													17,
													paint);
									GlDrawer.getInstance(
											gl)
											.drawText5(
													gl,
													"" + results[0]
															+ "",
													panelX + 115,
													Tools.getFontHeight(paint)
															+ textY + lineGap,
													17,
													paint);
									GlDrawer.getInstance(
											gl)
											.drawText5(
													gl,
													"" + results[1]
															+ "",
													panelX + 115,
													textY
															+ (Tools.getFontHeight(paint) + lineGap)
															* 2,
													17,
													paint);
								}
							}
						}

						submitY = textY + (Tools.getFontHeight(paint) + lineGap) * 3;
						int tipY = submitButton
								.getHeight2() + submitY + lineGap;

						paint.setTextSize(20f);
						// The tip is red on every fifteenth frame and its normal colour otherwise,
						// so it blinks.
						if (CityScene.frameCounter % 15 == 0) {
							paint.setColor(-65536);
						} else {
							paint.setColor(-862201);
						}
						GlDrawer.getInstance(gl).drawText5(
								gl,
								"",
								panelX + 115,
								tipY,
								17,
								paint);
					} else if (payTab == 2) {
						// On the privilege tab the submit button is anchored to the bottom: 462 -
						// 60 - its height.
						submitY = 462 - bottomMargin - submitButton.getHeight2();
					}
					
					submitButton.setPosition(panelX + 115
							- submitButton.getWidth2() / 2, submitY);
					submitButton.draw(gl);
				}
			}

			if (waitingPayResult) {
				drawLoading(gl, "");
				// After 60 seconds without a result, one confirm dialog with id 45 is shown;
				// handlePayResult removes the dialog with that id when a result arrives.
				if (System.currentTimeMillis() - payStartTime >= 60000L) {
					if (!timeoutNotified) {
						timeoutNotified = true;
						String content = "" + payOrderId
								+ "获取结果超时，点“确定”再次获取，如多次未得到支付"
								+ "结果请点“放弃”重新登录确认是否得到您购买的商品";
						DialogUtil.showConfirm("", content, new ReloadCallback(this), new RefreshCallback(this), 45);
					}
				}
			}
		}
		
		// The popup is drawn after either page so it always covers them.
		if (showingPopup) {
			int popupX = (GlDrawer.getViewWidth() - popupBg
					.getWidth()) / 2;
			int popupY = (GlDrawer.getViewHeight() - popupBg
					.getHeight()) / 2;
			popupBg.draw(gl, popupX, popupY, 20);
			paint.setTextSize(16f);
			GlDrawer.getInstance(gl)
					.drawText4(
							gl,
							"",
							popupX
									+ popupBg
											.getWidth()
									/ 2,
							popupY + 17,
							-256,
							-16777216,
							1,
							3, paint);
			popupPanel.draw(gl);
			popupCloseButton.setPosition(
					popupBg.getWidth() + popupX
							- popupCloseButton.getWidth2(),
					popupY);
			popupCloseButton.draw(gl);
		}
		refreshPrivilegeList();
	}

	/**
	 * The view is modal while shown: it returns true for every event, and offers the event to
	 * children in priority order, stopping at the first that handles it. isSending blocks all
	 * input during a payment.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (!isShown()) {
			return false;
		}
		ServerButtonPanel childWidget;

		DebugLog.logCall(TAG, "onTouchEvent", "isSending=" + isSending);
		if (isSending) {
			return true;
		}

		if (showingPopup) {
			if (popupCloseButton != null
					&& popupCloseButton.onTouchEvent2(event)) {
				return true;
			}
			popupPanel.onTouchEvent2(event);
			return true;
		}
		if (state == 1) {
			// While the overlay is open, only the return button and the cards' buy buttons can
			// react.
			if (showingBuyDialog) {
				if (returnButton != null
						&& returnButton.onTouchEvent2(event)) {
					return true;
				}

				if (privilegeCardList != null) {
					for (byte i = 0; i < privilegeCardList.getChildCount(); i++) {
						VipCardItem cardItem = (VipCardItem) privilegeCardList
								.getChild(i);
						if (cardItem != null && cardItem.buyButton != null
								&& cardItem.buyButton.onTouchEvent2(event)) {
							return true;
						}
					}
				}
				return true;
			} else {
				if (closeButton != null
						&& closeButton.onTouchEvent2(event)) {
					return true;
				}
				if (helpButton != null
						&& helpButton.onTouchEvent2(event)) {
					return true;
				}
				if (rechargeButton != null
						&& rechargeButton.onTouchEvent2(event)) {
					return true;
				}
				if (pendingLabel != null
						&& pendingLabel.onTouchEvent2(event)) {
					return true;
				}
				// The VIP carousel's result is ignored, so the same event still reaches the
				// controls below; confirm and the note label react only when the privilege
				// carousel can scroll.
				vipCardList.onTouchEvent2(event);
				if (privilegeCardList.canScroll) {
					if (confirmButton != null
							&& confirmButton.onTouchEvent2(event)) {
						return true;
					}
					if (vipNoteLabel != null
							&& vipNoteLabel.onTouchEvent2(event)) {
						return true;
					}
				}
				privilegeCardList.onTouchEvent2(event);
				return true;
			}
		}

		if (state == 2) {
			// On the gold tab, the help button and the VIP card on show come first.
			if (payTab == 1) {
				if (helpButton != null
						&& helpButton.onTouchEvent2(event)) {
					return true;
				}
			
				if (vipCardList != null) {
					childWidget = (ServerButtonPanel) vipCardList
							.getChild(vipCardList.getCurrentIndex());
					if (childWidget != null && childWidget.onTouchEvent2(event)) {
						return true;
					}
				}
			}

			if (returnButton != null
					&& returnButton.onTouchEvent2(event)) {
				return true;
			}

			if (newStyleLayout && payTypeList != null
					&& payTypeList.onTouchEvent2(event)) {
				return true;
			}

			if (selectedItem != null) {
				if (selectedItem.state == 2) {
					// 充值卡充值
					if (cardNumberInput != null) {
						if (cardNumberInput.onTouchEvent2(event)) {
							return true;
						}
					}
					if (cardPasswordInput != null) {
						if (cardPasswordInput.onTouchEvent2(event)) {
							return true;
						}
					}
					// The face-value spinner takes no touches for payType 14.
					if (selectedItem.payType != 14) {
						if (faceValueSpinner != null) {
							if (faceValueSpinner.onTouchEvent2(event)) {
								return true;
							}
						}
					}
				} else if (selectedItem.state == 1) {
					// 金额充值
					if (amountInput != null) {
						if (amountInput.onTouchEvent2(event)) {
							return true;
						}
					}
				}
			}

			if (submitButton != null
					&& submitButton.onTouchEvent2(event)) {
				return true;
			}
			return true;
		}
		return true;
	}

	/**
	 * Releases the textures and groups stored under the layer id and its negation, then drops the
	 * singleton; the next obtainInstance builds a new view.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTextures(getLayerId());
		App.getInstance().getGameView().releaseTextures(-getLayerId());
		App.getInstance().getGameView().clearGroup(getLayerId());
		App.getInstance().getGameView().clearGroup(-getLayerId());
		instance = null;
	}

	/**
	 * Reads the static instance, so it must run while instance is still set; recycle then nulls it
	 * and resetState clears the payment state.
	 */
	@Override
	public void close() {
		instance.setRemoved(true);
		FunctionMenu.sceneId = getGravity();
		recycle();
		resetState();
	}

	/**
	 * Created on first request and kept for the life of this view.
	 */
	public VipBuyPushListener getPayHelper() {
		if (payHelper == null) {
			payHelper = new VipBuyPushListener(this);
		}
		return payHelper;
	}

	/**
	 * When PlatformBridge.enabled is set, payResult is forced to 0, so the pushed data alone
	 * decides. With payResult 0 but no push data yet, it returns without change and the wait goes
	 * on. A result of 1 in the push applies gold (buytype 1) or a privilege (buytype 2); any other
	 * result shows the pushed note.
	 */
	public void handlePayResult() {
		if (PlatformBridge.enabled) {
			payResult = 0;
		}
		DebugLog.logCall(TAG, "doPayResult", "result_pay=" + payResult);
		DebugLog.print("aaaa result_pay=" + payResult);
		if (payResult == 0) {
			DebugLog.logCall(TAG, "doPayResult", "jsonObject_payPushData="
					+ payPushData);
			if (payPushData != null) {
				waitingPayResult = false;
				payStartTime = 0;
				DialogUtil dialog = App.getInstance()
						.getGameView().getMessageAt(1, 45);
				if (dialog != null) {
					App.getInstance().getGameView()
							.removeMessageView(dialog);
				}

				int result = payPushData.optInt("result");
				if (result == 1) {
					int buyType = payPushData.optInt("buytype");
					if (buyType == 1) {
						// VIP level and experience are replaced by the pushed values, while
						// rechargeRmb is added to.
						GameData.getInstance().addGoldIngot(505, 2,
								payPushData.optInt("givecoin"));
						GameData.getInstance().vipLevel = payPushData
								.optInt("viplevel");
						GameData.getInstance().setVipExp(
								payPushData.optInt("vipexp"));
						GameData.getInstance().rechargeRmb += payPushData.optInt(
								"rechargermb");
						ExchangeActivityPanel
								.checkConsumeTrigger(GameData.getInstance().rechargeRmb);
						String note = payPushData.optString("note");
						DialogUtil.showMessage("", note, new ResetStateCallback(
								this));

					} else if (buyType == 2) {
						GameData.getInstance().roles[GameData.roleIndex].privilegeId = payPushData
								.optInt("num");
						GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime = payPushData
								.optLong("");
						GameData.getInstance().rechargeRmb += payPushData.optInt(
								"rechargermb");
						DebugLog.logCall(TAG, "doPayResult",
								"特权到期时间="
										+ GameData.getInstance()
												.roles[GameData.roleIndex].privilegeExpireTime
										+ "" + GameData.getServerTime());
						DebugLog.logCall(
								TAG,
								"doPayResult",
								"特权是否到期="
										+ GameData.getInstance().isTimeReached(
												GameData.getInstance()
														.roles[GameData.roleIndex].privilegeExpireTime));
						ExchangeActivityPanel
								.checkConsumeTrigger(GameData.getInstance().rechargeRmb);
						ExchangeActivityPanel
								.checkDailyTrigger(GameData.getInstance()
										.roles[GameData.roleIndex].privilegeId);
						String note = "";
						note += getPrivilegeName(GameData.getInstance()
								.roles[GameData.roleIndex].privilegeId)
								+ "";
						note += "" + CommonUtils.formatDateTime(GameData
								.getInstance().roles[GameData.roleIndex].privilegeExpireTime)
								+ "";
						note += "（特权享有的属性已增加）";
						DialogUtil.showMessage("", note, new ClearStateCallback(this));
						// Values and the expiry timer are refreshed so the new privilege takes
						// effect at once.
						updatePrivilegeValues();
						updateExpireTimer();
						
						// Only while dailyGiftShown is false and the new privilege is active is
						// function 33 put into the city's award buttons and locked in the function
						// menu.
						if (!GameData.getInstance().dailyGiftShown) {
							if (GameData.getInstance().roles[GameData.roleIndex].privilegeId > 0) {
								if (!GameData.getInstance().isTimeReached(
										GameData.getInstance()
												.roles[GameData.roleIndex].privilegeExpireTime)) {
									GameData.getInstance().dailyGiftShown = false;
									CityScene.getInstance().awardButtons =
										FunctionMenu.ensureFunctionPresent(
												CityScene.getInstance().awardButtons,
												33);
									FunctionMenu.getInstance().setFunctionLocked(33, true);
								}
							}
						}
					}
				} else {
					String note = payPushData.optString("note");
					DialogUtil.showMessage("", note, null);
				}
				DebugLog.logCall(TAG, "doPayResult", "1111111111");
				payPushData = null;
				payResult = -1;
				DebugLog.print("bbbb result_pay=" + payResult);

				isSending = false;
				// Each handled order id is recorded once in pendingOrderIds.
				if (!CommonUtils.containsString(pendingOrderIds,
						payOrderId)) {
					pendingOrderIds = Tools.appendString(pendingOrderIds,
							payOrderId);
				}
				DebugLog.logCall(TAG, "doPayResult", "33333333333333");
			}
			return;
		}
		// A failure clears the result and unblocks input before showing payErrorNote.
		if (payResult == 1) {
			DebugLog.logCall(TAG, "doPayResult", "22222222222");
			payPushData = null;
			payResult = -1;
			DebugLog.print("cccc result_pay=" + payResult);

			isSending = false;
			DialogUtil.showMessage("", payErrorNote, null);
		}
	}
}
