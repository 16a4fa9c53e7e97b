package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.UI.ArenaScene;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.FunctionTip;
import com.eldato.UI.GLGameView;
import com.eldato.UI.HeroMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.MenuButton;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.TextLabel;
import com.eldato.util.AppConfig;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityScene {
	public static boolean showStaminaCountdown;
	public static boolean showTouchPoint;

	public Paint paint;
	public TileMap2 enemyManager;

	public int cameraY;
	public short[] cityRect = { 100, 300, 1500, 140 };
	boolean isPathing;
	public TileMap background;
	private int cityIndex;
	public CountdownTimer buttonGroup;

	private boolean repeatCityEvent;
	public MenuButton buttonB;
	public IconButton buttonA;

	private byte[] pendingOpStates;
	private int[] pendingOpCodes;
	private String[] pendingOpData;
	public static boolean showNetTime;

	private final byte mode;

	private boolean autoBattleOn;
	private IconButton battleOutputButton;

	private byte tipSpacing = 60;
	private TextLabel[] buttons;
	private boolean battleTestMode;
	private boolean bossMode;

	public int state;

	boolean changed;
	
	boolean copyReady;
	private boolean tipsSliding;
	private byte tipsDelay;
	public boolean copyLogRequested;
	long copyTimeout = 5000L;

	CopyMap currentCopy;
	private String[] copyNames;

	public static boolean cfgFlagOne = true;

	public static short frameCounter;

	byte[] byteData;
	public FunctionTip[] floatTips;
	short[] params;
	public Context context;

	/**
	 * Entries whose state is 1 are handled and then set to 2, so each one is applied only once;
	 * unknown op codes are also set to 2. An exception stops the pass for all later entries.
	 */
	private void handleServerPackets() {
		// 处理服务器返回的数据
		try {
			if (pendingOpCodes == null || pendingOpStates == null) {
				return;
			}
			for (int i = 0; i < pendingOpCodes.length; i++) {
				if (pendingOpStates[i] == 1) {
					switch (pendingOpCodes[i]) {
					case 324:
						// 加载城镇中的其他玩家信息列表
						loadCityOtherPlayers(new JSONArray(
								pendingOpData[i]));
						break;
					// The bag cache is cleared first so the applyReward calls below rebuild it
					// from this reply.
					case 501: {
						// 清空背包缓存
						GameData.getInstance().bagItems = null;
						JSONArray jsonArray = new JSONArray(
								pendingOpData[i]);
						// A two-element reply is read as [bag items, store items], applied with
						// target 1 and 2. Any other length is read as a flat list of bag items.
						if (jsonArray != null && jsonArray.length() == 2) {
							JSONArray bag = jsonArray.optJSONArray(0);
							DebugLog.logDebugCall(CityScene.logTag, "manageNetSign", "发送获取背包物品列表array数量为" + 
									(bag != null ? bag.length() : "0"));
							for (int j = 0; bag != null && j < bag.length(); j++) {
								applyReward((JSONObject) bag.get(j),
										1);
							}
							JSONArray store = jsonArray.optJSONArray(1);
							DebugLog.logDebugCall(CityScene.logTag, "manageNetSign", "发送获取仓库物品列表array数量为" + 
									(store != null ? store.length() : "0"));
							for (int j = 0; store != null && j < store.length(); j++) {
								applyReward((JSONObject) store.get(j),
										2);
							}
						} else {
							DebugLog.logDebugCall(CityScene.logTag, "manageNetSign", "发送获取物品列表array数量为" + 
									(jsonArray != null ? jsonArray.length() : "0"));
							for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
								applyReward(
										(JSONObject) jsonArray.get(j),
										1);
							}
						}
					}

						break;
					default:
						break;
					}
					pendingOpStates[i] = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Payload layout: short op code 803, then the user name as writeUTF (two-byte length plus
	 * modified UTF-8). A null name is sent as an empty string so the layout does not change.
	 */
	private void sendCopyMapBattle() {
		try {
			copyLogRequested = true;
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(
					localByteArrayOutputStream);
			localDataOutputStream.writeShort(803);
			localDataOutputStream.writeUTF(GameData.userName != null ? GameData.userName
					: "");
			String str = "发送副本战斗";
			DebugLog.logCall(logTag, "sendCopyMapBattle", str);
			NetManager.send(803, localByteArrayOutputStream.toByteArray(),
					new HttpResultListener(this), str, true);
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}

	/**
	 * Same layout as the battle request but with op code 804. currentCopy must be non-null:
	 * getName() is called outside the IOException handler.
	 */
	final void sendCopyMapLeave() {
		try {
			copyLogRequested = true;
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(
					localByteArrayOutputStream);
			localDataOutputStream.writeShort(804);
			localDataOutputStream.writeUTF(GameData.userName != null ? GameData.userName
					: "");
			String str = "发送离开副本" + currentCopy.getName();
			DebugLog.logCall(logTag, "sendCopyMapLeave", str);
			NetManager.send(804, localByteArrayOutputStream.toByteArray(),
					new HttpResultListener(this), str, true);
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}

	/**
	 * NpcDialog takes FunctionMenu.sceneId before it is set to 37, so it gets the id of the scene
	 * being left. Reordering these lines would give it 37.
	 */
	private void resetToMap(CityNpc paramCityNpc) {
		NpcDialog.open(this.context, paramCityNpc);
		releaseResources();
		cityReady = false;
		changed = false;
		this.copyReady = false;
		this.state = 0;
		FunctionMenu.getInstance().updateFunctions();
		NpcDialog.getInstance().setSceneId(FunctionMenu.sceneId);
		App.getInstance().getGameView()
				.addMessageView(NpcDialog.getInstance());
		FunctionMenu.sceneId = 37;
		TeachGuide.checkTrigger(2, 37, 0);
	}

	/**
	 * The animation is loaded on first use and reused on later calls.
	 */
	private void startCompleteTaskAnim(TaskItem paramTaskItem, CityNpc npc) {
		if (this.completeTaskAnim == null) {
			this.completeTaskAnim = new SpriteAnimation();
			this.completeTaskAnim.loadData("/sys/menu_msgef02.av", "pics",
					10);
		}
		this.completedTask = paramTaskItem;
		DebugLog.logCall(logTag, "paint_Ani_completeTask", "开始画完成任务动画task_complete="
				+ this.completedTask);
		this.taskNpc = npc;
		this.completeTaskAnimPlaying = true;
		App.getInstance().playSound(GameData.completeSoundId,
				100, 1);
	}

	/**
	 * This replaces the whole other-player list. Each entry must be a JSON array, or jo is null
	 * and the loop throws.
	 */
	private void loadCityOtherPlayers(JSONArray jsonArray) {
		DebugLog.logCall(logTag, "loadCityOtherPlayer", "jsonArray="
				+ jsonArray);
		GameData.getInstance().otherPlayers = null;
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONArray jo = jsonArray.optJSONArray(i);
			int id = jo.optInt(0);
			String name = jo.optString(1);
			int kind = jo.optInt(2);
			int level = jo.optInt(3);
			int combat = jo.optInt(4);
			int iconLevel = jo.optInt(4);
			int iconRotation = jo.optInt(5);
			String title = jo.optString(6);
			Partner2 partner = new Partner2(kind, 5, 11);
			partner.partnerId = id;
			partner.name = name;
			partner.online = true;
			partner.setLevel(level);
			MountData.setMountInfo(combat, false, partner, 11);

			partner.nameImage = GlDrawer.createStrokedText(name, -11560193,
					-12183031, 2, 255, this.paint, 11);

			partner.subTitle = title;
			if (title != null) {
				partner.subTitleImage = GlDrawer.createStrokedText(title,
						-16450054, -12183031, 2, 255, this.paint,
						11);
			} else {
				partner.subTitleImage = null;
			}
			if (iconLevel > 0) {
				partner.iconLevel = iconLevel;
				// Levels below 10 get a leading zero: level 3 gives "/ui/menu_icon_v03.png", level
				// 12 gives "/ui/menu_icon_v12.png".
				String icon = "/ui/menu_icon_v0" + iconLevel + ".png";
				if (iconLevel > 9) {
					icon = "/ui/menu_icon_v" + iconLevel + ".png";
				}
				partner.iconLevelImage = ResourcePool.getTexture(icon, 11);
			} else {
				partner.iconLevel = iconLevel;
				partner.iconLevelImage = null;
			}
			if (iconRotation > 0) {
				partner.iconRotation = iconRotation;
				// Rotation 2 maps to t90 and 3 to t180. Any other positive value uses t30.
				String rotation = "/ui/menu_icon_t30.png";
				if (iconRotation == 2) {
					rotation = "/ui/menu_icon_t90.png";
				} else if (iconRotation == 3) {
					rotation = "/ui/menu_icon_t180.png";
				}
				partner.iconRotationImage = ResourcePool.getTexture(rotation, 11);
			} else {
				partner.iconRotation = iconRotation;
				partner.iconRotationImage = null;
			}
			// cityRect is {x, y, width, height}. With the default {100, 300, 1500, 140}, x is
			// drawn between 100 and 1600 and y between 300 and 440.
			partner.setPosition(
					CommonUtils.randomInt(this.cityRect[0], this.cityRect[0]
							+ this.cityRect[2]),
					CommonUtils.randomInt(this.cityRect[1], this.cityRect[1]
							+ this.cityRect[3]));
			GameData.getInstance().otherPlayers = Partner2.appendPartner(
					GameData.getInstance().otherPlayers, partner);
		}
		DebugLog.logCall(logTag, "loadCityOtherPlayer", "城市其他玩家otherPlayers="
				+ GameData.getInstance().otherPlayers);
		if (GameData.getInstance().otherPlayers != null) {
			DebugLog.logCall(logTag, "loadCityOtherPlayer", "城市其他玩家数="
					+ GameData.getInstance().otherPlayers.length);
		}
		addOtherPlayers();
	}

	boolean cityReady;

	/**
	 * Returns null when no label has this text. Every label in buttons must be non-null.
	 */
	private TextLabel findMenuItem(String paramString) {
		for (int i = 0; (this.buttons != null) && (i < this.buttons.length); i++)
			if (this.buttons[i].getText().equals(paramString))
				return this.buttons[i];
		return null;
	}

	/**
	 * The class's simple name followed by one space.
	 */
	static final String logTag = new StringBuilder(String.valueOf(CityScene.class
			.getSimpleName())).append(" ").toString();

	private void startAcceptTaskAnim(TaskData paramTaskData) {
		if (this.acceptTaskAnim == null) {
			this.acceptTaskAnim = new SpriteAnimation();
			this.acceptTaskAnim.loadData("/sys/menu_msgef01.av", "pics",
					10);
		}
		this.acceptedTask = paramTaskData;
		DebugLog.logCall(logTag, "startPaint_Ani_acceptTask",
				"开始画接受任务动画task_accept=" + this.acceptedTask);
		this.acceptTaskAnimPlaying = true;
		App.getInstance().playSound(GameData.acceptSoundId,
				100, 1);
		// recruitStage only moves forward. A task id at or below the stored stage changes nothing.
		if (this.acceptedTask.taskId <= GameData.getInstance().recruitStage)
			return;
		GameData.getInstance().recruitStage = this.acceptedTask.taskId;
		// No recruit notice is posted when the stage reaches 1.
		if (GameData.getInstance().recruitStage == 1)
			return;
		NoticeCenter
				.getInstance()
				.addNotice(
						"招募新伙伴",
						"酒馆中出现<0xff9afc00>新伙伴</>，正在寻找声望显赫的英明之主，快去<0xff9afc00>酒馆</>招募中意的伙伴一起闯荡仙魔世界吧。",
						12, GameData.getServerTime());
	}

	/**
	 * Toggle labels carry their current value in the text, e.g. "显示内存false". A match needs the
	 * current value, and the label is rewritten after each toggle so the next click matches again.
	 * findMenuItem must find a label for every toggle text shown.
	 */
	private void handleDebugOption(String paramString) {
		if (this.debugLabels == null){
			return;
		}
		if (paramString.equals("显示联网时间" + showNetTime)) {
			showNetTime = !showNetTime;
			findMenuItem(paramString).setText("显示联网时间" + showNetTime, this.paint);
		} else if (paramString.equals("显示服务器时间" + GLGameView.showServerTime)) {
			GLGameView.showServerTime = !GLGameView.showServerTime;
			findMenuItem(paramString).setText(
					"显示服务器时间" + GLGameView.showServerTime, this.paint);
		} else if (paramString.equals("显示内存" + GLGameView.showMemory)) {
			GLGameView.showMemory = !GLGameView.showMemory;
			findMenuItem(paramString).setText("显示内存" + GLGameView.showMemory,
					this.paint);
		} else if (paramString.equals("显示帧数" + GLGameView.showFps)) {
			GLGameView.showFps = !GLGameView.showFps;
			findMenuItem(paramString).setText("显示帧数" + GLGameView.showFps,
					this.paint);
		} else if (paramString.equals("重复城市事件" + this.repeatCityEvent)) {
			this.repeatCityEvent = !this.repeatCityEvent;
			findMenuItem(paramString).setText("重复城市事件" + this.repeatCityEvent,
					this.paint);
		} else if (paramString.equals("重复副本事件" + this.isPathing)) {
			this.isPathing = !this.isPathing;
			findMenuItem(paramString).setText("重复副本事件" + this.isPathing,
					paint);
		} else if (paramString.equals("打开战斗输出按钮" + this.autoBattleOn)) {
			this.autoBattleOn = !this.autoBattleOn;
			findMenuItem(paramString).setText("打开战斗输出按钮" + this.autoBattleOn,
					paint);
			if (this.battleOutputButton != null) {
				this.battleOutputButton.setVisible(this.autoBattleOn);
			}
			if (ArenaScene.instance != null) {
				ArenaScene.instance.setOutputVisible(this.autoBattleOn);
			}
		} else if (paramString.equals("显示碰撞框" + AppConfig.debugLog)) {
			AppConfig.debugLog = !AppConfig.debugLog;
			findMenuItem(paramString).setText(
					"显示碰撞框" + AppConfig.debugLog, paint);
		} else if (paramString.equals("顺序换城")) {
			// Steps through SceneData.sceneIds and wraps back to index 0 after the last one.
			if (this.cityIndex < SceneData.sceneIds.length - 1) {
				this.cityIndex++;
			} else {
				this.cityIndex = 0;
			}
			switchScene(SceneData.sceneIds[this.cityIndex], 2);
		} else if (paramString.equals("打印缓存")) {
			DebugLog.logCall(logTag, "openDebug", "-------------缓存AV-------------------");
			ResourcePool.logAnims();
			DebugLog.logCall(logTag, "openDebug", "-------------缓存图片-------------------");
			ResourcePool.logBitmaps();
			DebugLog.logCall(logTag, "openDebug", "-------------缓存贴图-------------------");
			ResourcePool.logTextures();
		} else if (paramString.equals("打印Socket监听列表")) {
			SocketConnection.getInstance().printListeners();
		} else if (paramString.equals("天气效果" + CityScene.cfgFlagOne)) {
			CityScene.cfgFlagOne = !CityScene.cfgFlagOne;
			findMenuItem(paramString).setText("天气效果" + CityScene.cfgFlagOne,
					paint);
		} else if (paramString.equals("战斗测试" + battleTestMode)) {
			battleTestMode = !battleTestMode;
			findMenuItem(paramString).setText("战斗测试" + battleTestMode, paint);
		} else if (paramString.equals("导出数据")) {
			HeroMenu.exportData();
		} else if (paramString.equals("显示半小时回5体力倒计时" + showStaminaCountdown)) {
			showStaminaCountdown = !showStaminaCountdown;
			findMenuItem(paramString).setText("显示半小时回5体力倒计时" + showStaminaCountdown, paint);
		} else if (paramString.equals("显示每天重置时间倒计时Debug")) {
			buttonGroup = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 5000L, new AnimationStopListener(this));
			TimerManager.getInstance().addTimer(buttonGroup);
		} else if (paramString.equals("显示触摸点" + showTouchPoint)) {
			showTouchPoint = !showTouchPoint;
			findMenuItem(paramString).setText("显示触摸点" + showTouchPoint, paint);
		}
	}

	/**
	 * Only sprites of kind 1 are checked, and each one is cast to PathMover. Returns the first one
	 * matching both serial and status, or null.
	 */
	private PathMover findEntity2(int paramShort, int paramByte) {
		for (short i = 0; (this.enemyManager != null)
				&& (this.enemyManager.sprites != null)
				&& (i < this.enemyManager.sprites.length); i = (short) (i + 1)) {
			Sprite2 localSprite = this.enemyManager.sprites[i];
			if ((localSprite != null) && ((localSprite.kind == 1))
					&& (((PathMover) localSprite).getStatus() == paramByte)
					&& (localSprite.serial == paramShort))
				return (PathMover) localSprite;
		}
		return null;
	}

	/**
	 * Layout: short 807, user name, int copy id, then the wave as one byte. writeByte keeps only
	 * the low 8 bits, so wave 256 is sent as 0.
	 */
	final void sendCopyMapReport(int paramInt1, int paramInt2) {
		try {
			this.copyLogRequested = true;
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(
					localByteArrayOutputStream);
			localDataOutputStream.writeShort(807);
			localDataOutputStream.writeUTF(GameData.userName != null ? GameData.userName
					: "");
			localDataOutputStream.writeInt(paramInt1);
			localDataOutputStream.writeByte(paramInt2);
			String str = "发送获取副本战报，副本" + paramInt1 + "，第" + paramInt2
					+ "波怪";
			DebugLog.logCall(logTag, "sendGetCopyMapReport", str);
			NetManager.send(807, localByteArrayOutputStream.toByteArray(),
					new HttpResultListener(this), str, true, false, 0L);
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}

	// 绘制功能提示列表，提示在滑动时逐个移动到位
	private void drawFunctionTips(GL10 gl) {
		boolean allSettled = true;
		// Tips stack upward from 125 px above the screen bottom, one step per tip. With a 720 px
		// screen, itemHeight 40 and spacing 60: step is 100, and with 3 tips topY is 595 - 300 =
		// 295.
		int baseY = GlDrawer.getScreenHeight() - 125;
		if (this.floatTips == null) {
			return;
		}
		CityScene scene = getInstance();
		int count = scene.floatTips.length;
		int step = FunctionMenu.itemHeight + this.tipSpacing;
		int topY = baseY - count * step;
		boolean drawInPlace;
		if (!this.tipsSliding) {
			drawInPlace = true;
		} else {
			// While sliding, tips stay in place for the first 9 frames. The counter is then held
			// at 10 so it cannot overflow the byte.
			this.tipsDelay++;
			if (this.tipsDelay < 10) {
				drawInPlace = true;
			} else {
				this.tipsDelay = 10;
				// 检查是否开始教学
				if (scene.pendingGuide != null && scene.guideReady
						&& (scene.pendingGuide.getState() == 2 || scene.pendingGuide.getState() == 5)) {
					FunctionTip tip = FunctionMenu.getInstance().findTip(scene.pendingGuide.functionId);
					if (tip != null && tip.state == 1) {
						FunctionMenu.getInstance().setFunctionOpen(scene.pendingGuide.guideId, true);
						FunctionMenu.getInstance().setFunctionOpen(scene.pendingGuide.functionId, true);
						if (scene.pendingGuide.hasTeaching) {
							DebugLog.logCall(logTag, "checkStartTeachIng", "有教学，打开教学f");
							TeachGuide.open(scene.pendingGuide.guideId);
							scene.pendingGuide.waiting = false;
							scene.guideActive = true;
						} else {
							scene.pendingGuide = null;
						}
						this.tipsSliding = false;
						scene.guideReady = false;
					}
				}
				drawInPlace = false;
			}
		}
		if (drawInPlace) {
			int shownCount = 0;
			for (int i = 0; i < scene.floatTips.length; i++) {
				if (!scene.floatTips[i].hidden) {
					shownCount++;
				}
			}
			// Visible tips are packed at the bottom of the block. With 3 tips and 2 visible,
			// drawing starts one step below topY.
			int y = (count - shownCount) * step + topY;
			for (int i = 0; i < scene.floatTips.length; i++) {
				if (!scene.floatTips[i].hidden) {
					scene.floatTips[i].draw(gl, y, 35);
					y += step;
				}
			}
			return;
		}
		FunctionTip[] tips = scene.floatTips;
		for (int i = 0; i < tips.length; i++) {
			int y = topY + i * step;
			if (!tips[i].hidden) {
				if (tips[i].shiftCount > 0) {
					// A shifting tip is drawn shiftCount slots lower and rises 10 px per frame.
					// Each time it has risen a full step, one slot of the shift is used up.
					int shiftedY = (tips[i].shiftCount + i) * step + topY - tips[i].shiftOffset;
					tips[i].shiftOffset += 10;
					if (tips[i].shiftOffset >= step) {
						// When a tip lands, the hidden tip in its target slot is revealed, but
						// only if the next tip is not shifting.
						if (i + 1 < tips.length && tips[i + 1].shiftCount <= 0
								&& tips[i].shiftCount + i < tips.length
								&& tips[tips[i].shiftCount + i].hidden) {
							tips[tips[i].shiftCount + i].revealed = true;
						}
						tips[i].shiftCount--;
						tips[i].shiftOffset = 0;
						if (tips[i].shiftCount <= 0) {
							tips[i].shiftCount = 0;
						}
					}
					tips[i].draw(gl, shiftedY, 35);
				} else {
					tips[i].draw(gl, y, 35);
				}
			} else {
				// A hidden first tip is revealed only once every other tip is visible.
				if (i == 0) {
					boolean othersShown = true;
					for (int j = 1; j < tips.length; j++) {
						if (tips[j].hidden) {
							othersShown = false;
							break;
						}
					}
					if (othersShown) {
						tips[i].revealed = true;
					}
				}
				if (tips[i].revealed) {
					tips[i].draw(gl, y, 35);
				}
			}
		}
		// The slide ends only when no tip is hidden and no tip has an effect running.
		for (int i = 0; i < tips.length; i++) {
			if (tips[i].hidden) {
				allSettled = false;
				break;
			}
			if (tips[i].effect != null) {
				allSettled = false;
				break;
			}
		}
		if (allSettled) {
			this.tipsSliding = false;
		}
	}

	boolean popupFlag;

	public TaskData acceptedTask;

	// 动画播放
	public boolean acceptTaskAnimPlaying;
	public boolean completeTaskAnimPlaying;

	private SpriteAnimation completeTaskAnim;
	private SpriteAnimation acceptTaskAnim;
	private int[][] cellValues;
	// 保存完成任务
	TaskItem completedTask;

	// NPC信息
	CityNpc taskNpc;
}
