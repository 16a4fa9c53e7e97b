/*
 * Draws and drives an in-game settings and feedback panel, kept as one static instance: music,
 * sound-effect, other-players and system-message toggles, account management, server change, a
 * problem-report overlay and support links. On its first call, draw loads textures and builds the
 * controls. After that, each frame lays everything out from the centred background, or hands
 * drawing to the account screen when state is STATE_BIND. onTouchEvent2 routes touches along the
 * same split and swallows all of them while waiting is set. The send methods share one packet
 * layout (command short, session key, payload) and each passes a new BindResponseHandler to
 * NetManager.send.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public class FeedbackMenu extends Widget {
	/**
	 * Prefix for debug log calls here and in OtherPlayersToggleListener; the trailing space
	 * separates it from the message.
	 */
	static final String LOG_TAG = FeedbackMenu.class.getSimpleName() + " ";
	/**
	 * Shared menu. getInstance creates it on demand, and close and clearLayers set it back to
	 * null, so the next getInstance builds a fresh menu that reloads its textures.
	 */
	private static FeedbackMenu instance;
	private Texture2D bgImage, titleImage;
	private Button2 changeServerButton, accountButton;
	Texture2D closeImage;
	Texture2D closePressImage;
	private Button2 closeButton;
	TextButton musicToggle, soundToggle;
	TextButton otherPlayersToggle;
	private Texture2D optionImage, optionPressImage;
	private Texture2D buttonImage01, buttonImage02;
	private Texture2D buttonPressImage01, buttonPressImage02;

	GLEditText feedbackInput;
	private GLEditText inputBg;

	private Texture2D inputBgImage;
	private TextLabel serviceTextField;
	private TextLabel serviceTextField2;

	/**
	 * True while the problem-report overlay is open. draw then paints the overlay over the main
	 * panel, and onTouchEvent2 gives touches only to the overlay's controls.
	 */
	boolean showSubmit;
	private Button2 submitButton;

	/**
	 * Shared text paint. It is null until initPaint runs, and draw dereferences it directly, so
	 * initPaint must run before the first draw.
	 */
	Paint paint;
	private Button2 submitCloseButton;
	private Button2 feedbackButton;
	/**
	 * Holds STATE_MAIN or STATE_BIND; initControls resets it to main and AccountManageListener
	 * switches it to bind.
	 */
	byte state;
	static byte STATE_MAIN = 0;
	static byte STATE_BIND = 1;

	/**
	 * Set by every send method before the packet is built; while it is true, onTouchEvent2
	 * consumes every touch without dispatching it.
	 */
	boolean waiting;
	/**
	 * Account screen that gets drawing and touches in STATE_BIND; AccountManageListener creates
	 * it.
	 */
	AccountScreen bindPanel;
	/**
	 * Starts at 0 and is set to -1 once initImages has loaded the textures and built the controls,
	 * so that work runs once per instance.
	 */
	private byte initState;
	private TextButton receiveMessageToggle;

	private FeedbackMenu(Context context) {
		super(context);
	}

	/**
	 * Returns the shared menu, creating it on first use. Every call also marks it not removed and
	 * visible, so asking for an open menu shows it again.
	 */
	public static FeedbackMenu getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackMenu(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	/**
	 * Asks the server to switch system messages on or off. The packet is command 2104, the session
	 * key, then code as one byte; only the low 8 bits of code are written.
	 */
	void sendConsentRequest(int code) {
		try {
			// Set before the packet is built, so touches are blocked from this point.
			waiting = true;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buf);
			output.writeShort(2104);
			// A null session key goes out as an empty string, because DataOutputStream.writeUTF
			// throws NullPointerException on null.
			output.writeUTF(GameData.sessionKey == null ? "" : GameData.sessionKey);
			output.writeByte(code);
			NetManager.send(2104,
					buf.toByteArray(),
					new BindResponseHandler(this),
					"发送是否接受系统消息的申请", true);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Requests the current binding status with command 2606. The handler receives panel through
	 * setBindCallback, whereas the two sendBindInfo methods use setBindPanel.
	 */
	void sendBindRequest(AccountScreen panel) {
		try {
			waiting = true;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buf);
			output.writeShort(2606);
			output.writeUTF(GameData.sessionKey == null ? "" : GameData.sessionKey);
			BindResponseHandler adapter = new BindResponseHandler(this);
			adapter.setBindCallback(panel);
			// The cast makes the cmdNames key a Short, the same boxed type cmd has in
			// sendBindInfo; an int literal would box to Integer instead.
			NetManager.send(
							2606,
							buf.toByteArray(),
							adapter,
							"发送获得绑定的状态"
									+ NetManager.cmdNames
											.get(Short.valueOf((short) 2606)),
							true);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends a binding form: command cmd, session key, then info1 and info2 as UTF strings. The
	 * handler keeps the form through setBindPanel.
	 */
	final void sendBindInfo(short cmd, String info1, String info2,
			AccountBindForm panel) {
		try {
			waiting = true;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buf);
			output.writeShort(cmd);
			output.writeUTF(GameData.sessionKey == null ? "" : GameData.sessionKey);
			output.writeUTF(info1);
			output.writeUTF(info2);

			BindResponseHandler adapter = new BindResponseHandler(this);
			adapter.setBindPanel(panel);
			DebugLog.logCall(LOG_TAG, "sendFeedBack()", "发送绑定类型:"
					+ NetManager.cmdNames.get(cmd) + "，内容1:"
					+ info1 + "内容2：" + info2);
			NetManager.send(
					cmd,
					buf.toByteArray(),
					adapter,
					"发送绑定"
							+ NetManager.cmdNames.get((cmd)),
					true);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same layout as sendBindInfo, with a third UTF string, info3, written after info2.
	 */
	final void sendBindInfoFull(short cmd, String info1, String info2,
			String info3, AccountBindForm panel) {
		try {
			waiting = true;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buf);
			output.writeShort(cmd);
			output.writeUTF(GameData.sessionKey == null ? "" : GameData.sessionKey);
			output.writeUTF(info1);
			output.writeUTF(info2);
			output.writeUTF(info3);

			BindResponseHandler adapter = new BindResponseHandler(this);
			adapter.setBindPanel(panel);
			DebugLog.logCall(LOG_TAG, "sendFeedBack()", "发送绑定类型:"
					+ NetManager.cmdNames.get(cmd) + "，内容1:"
					+ info1 + "内容2：" + info2);
			NetManager.send(
					cmd,
					buf.toByteArray(),
					adapter,
					"发送绑定"
							+ NetManager.cmdNames.get((cmd)),
					true);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	static String EMAIL_PATTERN = "^([-_]?[a-zA-Z0-9])*@([-_]?[a-zA-Z0-9])+[\\."
			+ "][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
	/**
	 * Exactly 11 digits: 12345678901 matches, while 1234567890 with ten digits does not.
	 */
	static String PHONE_PATTERN = "^\\d{11}$";
	/**
	 * Fifteen digits: a nonzero first digit and seven more, then a month field from 00 to 12, a
	 * day field, and three final digits.
	 */
	static String ID_CARD_15_PATTERN = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
	/**
	 * Eighteen characters: a nonzero digit and five more digits, a four-digit year starting 1 to
	 * 9, a month from 01 to 12, a day, three digits, and a final digit or x/X.
	 */
	static String ID_CARD_18_PATTERN = "^[1-9]\\d{5}[1-9]\\d{3}((0[1-9])|(1[0-2]))((0[1-9])|([1|2]\\d)"
			+ "|(3[0-1]))\\d{3}([0-9]|x|X)$";

	/**
	 * Field 1 checks the email pattern and field 2 the phone pattern; any other field, or a null
	 * or empty input, returns false. Both patterns are anchored with ^ and $, so find() must match
	 * the whole string: isValidInput(2, "12345678901") is true and isValidInput(2,
	 * "1234567890123") is false.
	 */
	public static boolean isValidInput(int field, String input) {
		String regEx = null;
		if (field == 1) {
			regEx = EMAIL_PATTERN;
		} else if (field == 2) {
			regEx = PHONE_PATTERN;
		}
		return (regEx == null || input == null || "".equals(input) || "".equals(regEx)) ? false
				: Pattern.compile(regEx).matcher(input).find();
	}

	/**
	 * Sends a problem report: command 347, session key, type as one byte, then msg as UTF. If msg
	 * encodes to more than 65535 bytes, writeUTF throws UTFDataFormatException; the catch prints
	 * it and nothing is sent.
	 */
	final void sendProblemFeedback(int type, String msg) {
		try {
			waiting = true;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buf);
			output.writeShort(347);
			output.writeUTF(GameData.sessionKey == null ? "" : GameData.sessionKey);
			output.writeByte(type);
			output.writeUTF(msg);
			DebugLog.logCall(LOG_TAG, "sendFeedBack()", "发送问题反馈类型:"
					+ type + "，内容:" + msg);
			NetManager.send(
					347,
					buf.toByteArray(),
					new BindResponseHandler(this),
					"发送问题反馈", true);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取当前实例.
	 * 
	 * @return 当前实例
	 */
	public static FeedbackMenu getCurrent() {
		return instance;
	}

	/**
	 * 返回应得到的图层id.
	 * 
	 * @return 图层id
	 */
	public static int getLayerId() {
		// Every texture in this menu is loaded under this id, and clearLayers also clears its
		// negative.
		return 1023;
	}

	/**
	 * 清除所有的图层并清空实例
	 */
	public static void clearLayers() {
		// Releases the textures and clears the groups for both 1023 and -1023, then drops the
		// instance.
		App.getInstance().getGameView().releaseTextures(getLayerId());
		App.getInstance().getGameView().releaseTextures(-getLayerId());
		App.getInstance().getGameView().clearGroup(getLayerId());
		App.getInstance().getGameView().clearGroup(-getLayerId());
		instance = null;
	}

	private void initImages() {
		// bgImage is reloaded whenever it is null, which recycle causes, while the other textures
		// load only once.
		if (bgImage == null) {
			bgImage = ResourcePool.getTexture("/ui/menu_bg33.png",
					getLayerId());
		}
		// The two bounds together mean initState == 0. Setting it to -1 afterwards makes this
		// block run only on the first draw of an instance.
		if (initState >= 0 && initState  <= 0) {
			titleImage = ResourcePool.getTexture("/ui/menu_tt_23.png",
					getLayerId());
			closeImage = ResourcePool.getTexture("/btn/menu_close.png",
					getLayerId());
			closePressImage = ResourcePool.getTexture(
					"/btn/menu_closepress.png", getLayerId());
			optionImage = ResourcePool
					.getTexture("/ui/menu_opt01.png", getLayerId());
			optionPressImage = ResourcePool.getTexture("/ui/menu_opt02.png",
					getLayerId());
			buttonImage02 = ResourcePool.getTexture("/btn/menu_btn02.png",
					getLayerId());
			buttonPressImage02 = ResourcePool.getTexture(
					"/btn/menu_btn02press.png", getLayerId());
			buttonImage01 = ResourcePool.getTexture("/btn/menu_btn01.png",
					getLayerId());
			buttonPressImage01 = ResourcePool.getTexture(
					"/btn/menu_btn01press.png", getLayerId());
			inputBgImage = ResourcePool.getTexture(
					"/ui/menu_bg77.png", getLayerId());
			// The controls use the textures loaded just above, so initControls must run after
			// them.
			initControls();
			initState = -1;
		}
	}

	/**
	 * Each control is built only while still null, so existing ones are kept. The method ends by
	 * putting state back to STATE_MAIN.
	 */
	private void initControls() {
		if (closeButton == null) {
			closeButton = new Button2(getContext());
			closeButton.setFocusBackground(closePressImage);
			closeButton.setNormalBackground(closeImage);
			closeButton.setClickListener(new CloseButtonListener(this));
		}
		if (musicToggle == null) {
			musicToggle = new TextButton(getContext());
			musicToggle.setIcon(optionImage);
			musicToggle.setBackground(optionPressImage);
			// The music toggle mirrors cfgSoundEnabled and the sound toggle mirrors
			// cfgMusicEnabled; these are the same fields their listeners write.
			musicToggle.setChecked(CityScene.cfgSoundEnabled);
			musicToggle.setText("音乐");
			musicToggle.setClickListener(new MusicToggleListener(this));
		}
		if (soundToggle == null) {
			soundToggle = new TextButton(getContext());
			soundToggle.setIcon(optionImage);
			soundToggle.setBackground(optionPressImage);
			soundToggle.setChecked(CityScene.cfgMusicEnabled);
			soundToggle.setText("音效");
			soundToggle.setClickListener(new SoundToggleListener2(this));
		}
		if (otherPlayersToggle == null) {
			otherPlayersToggle = new TextButton(getContext());
			otherPlayersToggle.setIcon(optionImage);
			otherPlayersToggle.setBackground(optionPressImage);
			otherPlayersToggle.setChecked(CityScene.cfgFlagTwo);
			otherPlayersToggle.setText("显示其他玩家");
			otherPlayersToggle
					.setClickListener(new OtherPlayersToggleListener(this));
		}
		if (receiveMessageToggle == null) {
			receiveMessageToggle = new TextButton(getContext());
			receiveMessageToggle.setIcon(optionImage);
			receiveMessageToggle.setBackground(optionPressImage);
			// setChecked runs twice here; the later call with CityScene.debugFlagG decides the
			// shown state, and ReceiveMessageToggleListener reads that same flag.
			receiveMessageToggle.setChecked(CityScene.getInstance().animEnabled);
			receiveMessageToggle.setText("接收系统消息");
			receiveMessageToggle.setChecked(CityScene.debugFlagG);
			receiveMessageToggle.setClickListener(new ReceiveMessageToggleListener(this));
		}

		if (accountButton == null) {
			// Built only when App.isServerChannel() is true; otherwise accountButton stays null,
			// and draw and onTouchEvent2 skip it.
			if (App.isServerChannel()) {
				accountButton = new Button2(getContext());
				accountButton.setText("账号管理");
				accountButton.setFocusBackground(buttonPressImage02);
				accountButton.setNormalBackground(buttonImage02);
				accountButton.setClickListener(new AccountManageListener(this));
				
			}

		}

		if (changeServerButton == null) {
			changeServerButton = new Button2(getContext());
			changeServerButton.setText("更换服务器");
			changeServerButton.setFocusBackground(buttonPressImage02);
			changeServerButton.setNormalBackground(buttonImage02);
			changeServerButton
					.setClickListener(new ChangeServerListener(this));
		}

		if (feedbackButton == null) {
			feedbackButton = new Button2(getContext());
			feedbackButton.setText("问题反馈");
			feedbackButton.setFocusBackground(buttonPressImage02);
			feedbackButton.setNormalBackground(buttonImage02);
			feedbackButton.setClickListener(new OpenFeedbackListener(this));
		}

		if (submitCloseButton == null) {
			submitCloseButton = new Button2(getContext());
			submitCloseButton.setNormalBackground(closeImage);
			submitCloseButton.setFocusBackground(closePressImage);
			submitCloseButton.setClickListener(new CloseFeedbackListener(this));
		}

		if (submitButton == null) {
			submitButton = new Button2(getContext());
			submitButton.setNormalBackground(buttonImage01);
			submitButton.setFocusBackground(buttonPressImage01);
			submitButton.setText("提交");
			submitButton.setClickListener(new SubmitFeedbackListener(this));
		}

		if (feedbackInput == null) {
			feedbackInput = new GLEditText(getContext());
			feedbackInput.setBackground(buttonImage02);
			feedbackInput.setHint("请输入您要反馈的问题");
			feedbackInput.setClickListener(new FeedbackInputListener(this));
		}

		if (inputBg == null) {
			inputBg = new GLEditText(getContext());
			inputBg.setBackground(inputBgImage);
			inputBg.setClickListener(new ContactInputListener(this));
		}

		if (serviceTextField == null) {
			// The website link exists only when App.featureFlag is set; while the label is null,
			// draw omits that row and onTouchEvent2 skips it.
			if (App.featureFlag) {
				serviceTextField = new TextLabel(getContext());
				serviceTextField.setText(App.websiteUrl, paint);
				serviceTextField.setTextColor(0xFF0B84EC);
				serviceTextField.setUnderline(true, 0xFF0B84EC);
				serviceTextField.setCentered(true);
				serviceTextField.setClickListener(new OpenSupportListener(
						FeedbackMenu.this));
			}
		}

		if (serviceTextField2 == null) {
			// The phone link follows the same pattern under App.sdkEnabled.
			if (App.sdkEnabled) {
				serviceTextField2 = new TextLabel(getContext());
				serviceTextField2.setText(App.servicePhone, paint);
				serviceTextField2.setTextColor(0xFF0B84EC);
				serviceTextField2.setUnderline(true, 0xFF0B84EC);
				serviceTextField2.setCentered(true);
				serviceTextField2.setClickListener(new ServiceCallListener(
						FeedbackMenu.this));
			}
		}

		state = STATE_MAIN;
	}

	@Override
	public void draw(GL10 gl) {
		// The first frame loads resources and builds the controls; later frames only reload
		// bgImage if recycle dropped it.
		initImages();
		if (state == STATE_MAIN) {
			// x and y are the top-left corner of the centred background: an 800×480 view with a
			// 600×400 image gives x = 100 and y = 40.
			int x = (GlDrawer.getViewWidth() - bgImage.getWidth()) / 2, y = (GlDrawer
					.getViewHeight() - bgImage.getHeight()) / 2;
			if (bgImage != null) {
				bgImage.draw(gl, x, y, 20);
				titleImage.draw(gl, GlDrawer.getViewWidth() / 2, y + 7, 17);
			}
			// The server time sits 47 pixels below the top of the background; the toggles, buttons
			// and support lines below all chain down from this value.
			int timeY = y + 47;
			paint.setTextSize(15);
			// The text cache is turned off only around this string, whose content follows the
			// server clock, and is turned back on for later text.
			GlDrawer.getInstance(gl).setTextCacheEnabled(false);
			GlDrawer.getInstance(gl).drawText4(
					gl,
					"服务器时间:"
							+ Tools.formatDate(GameData.getServerTime(),
									"yyyy年MM月dd日 HH:mm:ss"),
					GlDrawer.getViewWidth() / 2, timeY, 0xffffff00, 0xff000000, 17,
					paint);
			GlDrawer.getInstance(gl).setTextCacheEnabled(true);
			// Pins the close button to the background's top-right corner: the right edge minus the
			// button's own width, at the top edge.
			closeButton.setPosition(GlDrawer.getViewWidth() / 2 + bgImage.getWidth() / 2
					- closeButton.getWidth2(), GlDrawer.getViewHeight() / 2
					- bgImage.getHeight() / 2);
			closeButton.draw(gl);
			// x1 is the centre minus a quarter of the background width, plus 10; x2 is 28 right of
			// centre. Each toggle row sits one toggle height plus 22 below the previous line:
			// timeY 87 with a height of 30 gives y1 = 139 and y2 = 191.
			int x1 = GlDrawer.getViewWidth() / 2 - bgImage.getWidth() / 4
					+ 25 - 15, x2 = 25 + GlDrawer.getViewWidth() / 2 + 3,
					y1 = musicToggle.getHeight2() + timeY + 22,
					y2 = musicToggle.getHeight2() + y1 + 22;
			musicToggle.setPosition(x1, y1);
			musicToggle.draw(gl);
			soundToggle.setPosition(x2, y1);
			soundToggle.draw(gl);
			otherPlayersToggle.setPosition(x1, y2);
			otherPlayersToggle.draw(gl);
			receiveMessageToggle.setPosition(x2, y2);
			receiveMessageToggle.draw(gl);

			// The button row sits one more toggle height plus 22 lower, so y2 = 191 with a height
			// of 30 gives 243. By default the change-server button is centred.
			int buttonY = musicToggle.getHeight2() + y2 + 22;
			int buttonX = GlDrawer.getViewWidth() / 2 - changeServerButton.getWidth2()
					/ 2;
			int dy = 5;
			// When the account button exists, it takes the left slot ending dy before centre, and
			// the change-server button moves to start dy after centre.
			if (accountButton != null) {
				accountButton.setPosition(
						GlDrawer.getViewWidth() / 2 - accountButton.getWidth2()
								- dy, buttonY);
				accountButton.draw(gl);
				buttonX = GlDrawer.getViewWidth() / 2 + dy;
			}
			// For channel "017", the platform bridge draws its menu in that same left slot and
			// also moves the change-server button to the right.
			if (App.channelId.equals("017")
					&& com.duokubridge.PlatformBridge.getInstance() != null) {
				com.duokubridge.PlatformBridge.getInstance().drawMenu(gl,
						GlDrawer.getViewWidth() / 2 - changeServerButton.getWidth2()
								- dy, buttonY);
				buttonX = GlDrawer.getViewWidth() / 2 + dy;
			}
			if (changeServerButton != null) {
				changeServerButton.setPosition(buttonX, buttonY);
				changeServerButton.draw(gl);
			}
			// The feedback button is centred one button row below.
			feedbackButton.setPosition(GlDrawer.getViewWidth() / 2 - feedbackButton.getWidth2() / 2,
					buttonY + changeServerButton.getHeight2() + dy);
			feedbackButton.draw(gl);

			paint.setTextSize(15);
			// The support lines start 140 right of the background's left edge. y11 leaves room for
			// two text lines plus 22, and a 10-pixel margin above the bottom edge.
			int x11 = x + 140;
			int y11 = y + bgImage.getHeight() - 10 - (Tools.getFontHeight(paint) * 2 + 22);
			// Both link labels start after the width of the "客服电话：" prefix, so they line up in one
			// column.
			int x22 = x11 + Tools.measureText(paint, "客服电话：");
			if (serviceTextField != null) {
				GlDrawer.getInstance(gl).drawText4(gl,
						App.websiteName + "：", x11, y11, 0xffffff00,
						0xff000000, 1, 20, paint);
				serviceTextField.setPosition(x22, y11 - 3);
				serviceTextField.draw(gl);
			}

			if (serviceTextField2 != null) {
				// The phone row always moves one font height plus 22 lower, whether or not the
				// website row was drawn.
				y11 += Tools.getFontHeight(paint) + 22;
				GlDrawer.getInstance(gl).drawText4(gl, "客服电话：", x11, y11,
						0xffffff00, 0xff000000, 1, 20, paint);
				serviceTextField2.setPosition(x22, y11 - 3);
				serviceTextField2.draw(gl);
			}

			// Drawn last so it covers the main panel; the background is painted again at the view
			// centre.
			if (showSubmit && bgImage != null) {
				bgImage.draw(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2,
						3);
				paint.setColor(0xffffff00);
				GlDrawer.getInstance(gl).drawText5(gl, "提交问题", GlDrawer.getViewWidth() / 2,
						y + 10, 17, paint);
				// Sets the paint back to the white that initPaint set, so the following text is
				// not drawn in the title's yellow.
				paint.setColor(0xffffffff);
				submitCloseButton.setPosition(
						GlDrawer.getViewWidth() / 2 + bgImage.getWidth() / 2
								- submitCloseButton.getWidth2(),
						GlDrawer.getViewHeight() / 2 - bgImage.getHeight() / 2);
				submitCloseButton.draw(gl);

				feedbackInput.setPosition((GlDrawer.getViewWidth() - bgImage.getWidth())
						/ 2 + 19, (GlDrawer.getViewHeight() - bgImage.getHeight()) / 2 + 47);
				feedbackInput.draw(gl);

				// x0 places the submit button's right edge half a close-button width inside the
				// background's right edge; y0 puts its top 20 above the bottom edge, minus its own
				// height.
				int x0 = (GlDrawer.getViewWidth() - bgImage.getWidth()) / 2
						+ bgImage.getWidth() - submitCloseButton.getWidth2() / 2
						- submitButton.getWidth2(), y0 = (GlDrawer.getViewHeight() - bgImage
						.getHeight()) / 2
						+ bgImage.getHeight()
						- submitButton.getHeight2()
						- 20;

				// The contact box sits 10 above the submit button's top and shares the feedback
				// box's left edge, 19 in from the background.
				inputBg.setPosition(
						((GlDrawer.getViewWidth() - bgImage.getWidth()) / 2) + 19,
						y0 - 10);
				inputBg.draw(gl);

				String tip = "请输入您的手机号，便于我们及时与您取得联系";
				GlDrawer.getInstance(gl).drawText5(gl, tip,
						((GlDrawer.getViewWidth() - bgImage.getWidth()) / 2)
								+ 19, y0 + submitButton.getHeight2() / 2 + 5,
						20, paint);
				submitButton.setPosition(x0, y0);
				submitButton.draw(gl);

			}

		} else if (state == STATE_BIND) {
			// In bind mode only the account screen is drawn, and nothing of the main panel shows.
			if (bindPanel != null) {
				bindPanel.draw(gl);
			}
		}

	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// A hidden menu lets touches through. Once the menu is shown, every path returns true, so
		// touches never reach widgets below it.
		if (!isShown()) {
			return false;
		}
		// While a request is pending, the whole menu ignores input.
		if (waiting) {
			return true;
		}
		if (state == STATE_MAIN) {
			// With the overlay open, only its four controls receive the touch, so main-panel
			// buttons under it cannot fire.
			if (showSubmit) {
				submitCloseButton.onTouchEvent2(event);
				submitButton.onTouchEvent2(event);
				feedbackInput.onTouchEvent2(event);
				inputBg.onTouchEvent2(event);
			} else {
				closeButton.onTouchEvent2(event);
				musicToggle.onTouchEvent2(event);
				soundToggle.onTouchEvent2(event);
				otherPlayersToggle.onTouchEvent2(event);
				receiveMessageToggle.onTouchEvent2(event);
				if (accountButton != null) {
					accountButton.onTouchEvent2(event);
				}
				// The link labels stop dispatch when they consume the event; every other control
				// here gets the event regardless of earlier results.
				if (serviceTextField != null
						&& serviceTextField.onTouchEvent2(event)) {
					return true;
				}

				if (serviceTextField2 != null
						&& serviceTextField2.onTouchEvent2(event)) {
					return true;
				}

				changeServerButton.onTouchEvent2(event);
				feedbackButton.onTouchEvent2(event);
				if (App.channelId.equals("017")
						&& com.duokubridge.PlatformBridge.getInstance() != null) {
					if (com.duokubridge.PlatformBridge.getInstance()
							.dispatchTouch(event)) {
						return true;
					}
				}
			}
		} else if (state == STATE_BIND) {
			if (bindPanel != null && bindPanel.onTouchEvent2(event)) {
				return true;
			}
		}
		return true;
	}

	@Override
	public void recycle() {
		// The background is kept while a TeachGuide is running with featureId 71. Otherwise it is
		// released and set to null, and initImages reloads it on the next draw.
		if (TeachGuide.getInstance() == null
				|| TeachGuide.getInstance().featureId != 71) {
			App.getInstance().getGameView().releaseTexture(bgImage);
			bgImage = null;
		}
	}

	@Override
	public void close() {
		// Marks the menu removed, saves its gravity into FunctionMenu.sceneId, frees the
		// background, deselects function 23 in FunctionMenu, and drops the instance so getInstance
		// builds a new one.
		instance.setRemoved(true);
		FunctionMenu.sceneId = getGravity();
		recycle();
		FunctionMenu.getInstance().setFunctionSelected(23, false);
		instance = null;
	}

	/**
	 * Must run before the first draw, which dereferences paint; initControls also passes paint to
	 * the link labels. It also closes the problem-report overlay.
	 */
	public void initPaint() {
		paint = Tools.createDefaultPaint();
		paint.setTextSize(15);
		paint.setFakeBoldText(true);
		paint.setColor(0xffffffff);
		showSubmit = false;
	}

}
