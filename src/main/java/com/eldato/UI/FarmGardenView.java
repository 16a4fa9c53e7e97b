/*
 * A singleton game widget that draws a farm screen of twelve land plots with a friend list, plus
 * three modal panels picked by the static viewState (10 main, 12 planting, 13 crop details, 14
 * mount panel). draw runs a small state machine: at state -1 onLoad prepares the paint, plot
 * coordinates and crop tables; at state 0 textures, buttons and the friend list are built and
 * request 1810 is sent; at state 1 the screen is drawn each frame. Player actions go out as binary
 * packets 1801–1810, each holding a short command id, the session key as UTF (empty when absent),
 * then byte or int arguments. Every send passes through NetManager with a FarmEventListener bound
 * to this view and first sets waitingSend, and onTouchEvent2 ignores touches while that flag is
 * true. The reward helpers apply crop or dig rewards to GameData and return the text to show.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.Crop;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Farm;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LandPlot;
import com.eldato.XianMo_OL.MountData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.ResourcePool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * One shared instance: create builds it on demand, and release clears page groups 1032 and -1032
 * and drops it, so the next create makes a new one.
 */
public class FarmGardenView extends Widget {

	/**当前界面状态：10 主界面，12 选择种植，13 作物详情，14 坐骑面板*/
	public static byte viewState;
	static boolean refreshPending;
	static boolean unlockPending;
	static boolean harvestPending;
	/**
	 * Shared instance, null before the first create and after release.
	 */
	static FarmGardenView instance;
	/**种植面板中默认选中的作物序号*/
	static int selectedIndex;
	/**
	 * Prefix passed to the debug call that logs the mount animation path.
	 */
	static final String logTag = FarmGardenView.class.getSimpleName() + " ";

	Texture2D btnCloseRefresh;
	private Texture2D menuBg;
	Texture2D iconWoman;
	Texture2D iconMan;
	private Texture2D infoPanelBg;
	private Texture2D plotIconTwo;
	private Texture2D iconAct1;
	private Texture2D iconAct3;
	private Texture2D iconAct2;
	private Texture2D iconAct4;
	private Texture2D seedIcon;
	Button2 plantButton;
	/**
	 * Set from the clicked plot's getKind() value, not from its array index.
	 */
	int selectedLandIndex;
	int targetLandIndex;
	/**
	 * Quality colours from the farm, read in parallel with cropNames; each entry is cast to int
	 * when drawn.
	 */
	long[] cropQualityColors;
	/**
	 * Crop ids from the farm; index i here lines up with seedImages[i] and cropAnims[i].
	 */
	private byte[] cropTypeIds2;
	/**
	 * One label per quality column in the planting panel, drawn in the colour at the same index of
	 * cropQualityColors; its length also caps the lines that drawInfoDialog draws.
	 */
	private String[] cropNames;
	/**
	 * Crop list of the planting panel, built lazily by drawHarvestDialog the first time view 12 is
	 * drawn.
	 */
	ItemList cropItemList2;
	int selectedCropRow;
	private Texture2D cropBg;
	private Texture2D ybIconSmall;
	private Texture2D dataBg;
	Texture2D btnRefreshImage;
	Texture2D btnRefresh2Image;
	Texture2D btnRefreshPressed;
	Texture2D btnRefresh2Pressed;
	private Button2 resetStateTapButton;
	private Texture2D[] ptIcons;
	private Texture2D[] ybIcons;
	private Texture2D[] vipIcons;
	private Button2 closeResourceButton;
	private HelpButton helpButton;
	private HelpButton landButton;
	ItemList friendList;
	/**是否正在查看好友的仙草园*/
	boolean isOwnFarm;
	/**
	 * Twelve screen anchors (x, y) for the plots, recomputed from the widget position on every
	 * drawPlots call.
	 */
	private int[][] gridPositions;
	private boolean[] plotFlags;
	/**
	 * Set by onLoad; draw then recreates plotButtons once before drawing the plots and clears the
	 * flag.
	 */
	boolean needReloadButtons;
	private Button2 resetFlagButton;
	/**
	 * Riding animation of the current role's mount, loaded by loadMountAnimation and advanced
	 * every second frame.
	 */
	private SpriteAnimation frameAnimation;
	private Texture2D wlIcon;
	Texture2D actIcon;
	private Texture2D refreshIcon;
	HelpButton refreshButton;
	private MountPanel mountPanel;
	/**
	 * Quad data of the mount animation; entries 2 and 3 serve as the width and height of the
	 * mount's tap box.
	 */
	private short[] frameRects;
	/**
	 * Set at the end of loadImages; until then drawPlots skips the per-plot action buttons.
	 */
	boolean loaded;
	/**
	 * Twelve 79x40 hit areas, one per plot, each with a listener that knows its plot index.
	 */
	private Button2[] plotStateButtons;
	boolean mountPanelShown;
	/**
	 * Direction of the bobbing offset animFrame: false counts up, true counts down.
	 */
	private boolean animReverse;
	HelpButton refreshFriendButton;
	HelpButton upgradeQualityButton;
	Texture2D selectedCropIcon;
	private Texture2D[] seedImages;
	private HelpButton seedPreviewButton;
	SpriteAnimation selectAnim;
	private Button2 plantCloseButton;
	Texture2D menuIcon;
	/**
	 * Growth animation per crop id, looked up through indexOfCropType.
	 */
	private SpriteAnimation[] cropAnims;
	/**
	 * Shared animation used for every plot whose crop has harvest state 2.
	 */
	private SpriteAnimation frameAnimation2;
	Crop selectedCrop;
	private Texture2D infoBg;
	private Button2 resetStateClickButton;
	private Texture2D wideIcon;
	private Texture2D wideIcon2;
	private Texture2D wideIconPressed;
	HelpButton removeCropButton;
	HelpButton accelerateButton;
	private Texture2D fertIcon1;
	private Texture2D fertIcon2;
	private Texture2D fertIcon3;
	private Texture2D fertIcon4;
	private Texture2D yieldIcon;
	private Texture2D btnIconFive;
	protected int plotState;
	/**
	 * Set before every request; while true onTouchEvent2 swallows all touches.
	 */
	boolean waitingSend;
	Partner selectedPartner;
	Partner visitedPartner;
	private PlantPushListener plantPushListener;
	/**
	 * Load step of draw: -1 needs onLoad, 0 needs textures and buttons, 1 draws. It starts at 0,
	 * so reset must be called before the first draw or onLoad never runs.
	 */
	private byte state;
	/**
	 * When true the planting panel draws drawInfoDialog on top and only resetFlagButton receives
	 * touches.
	 */
	boolean showingHelp;
	/** Crop chosen in the planting panel; the sow request (1802) sends it. */
	int selectedCropId;
	/** 0 refreshes the seed quality, 1 upgrades it to the best (both sent with 1801). */
	int refreshKind;
	/** The "不再询问" choices of the refresh, quality upgrade and planting confirmations. */
	static boolean skipRefreshPrompt, skipQualityPrompt, skipPlantPrompt;
	Paint paint;
	GlDrawer fontRenderer;
	/**
	 * Partners that pass the function-32 power requirement, rebuilt by buildFriendList.
	 */
	private Partner[] friendsWithFarm;
	int[] farmStates;
	/** Set when a 1810 reply has replaced farmStates (friends whose farm needs work). */
	boolean friendsNeedRefresh;
	Partner currentFriend;
	/**
	 * Set once in onLoad from the current role; used for the farm title when isOwnFarm is false.
	 */
	private Partner2 ownerRole;
	/**土地锁定图标坐标*/
	private int[][] statePositions;
	/**
	 * Floating action buttons above the plots; drawPlotCrops decides their image and visibility
	 * each frame.
	 */
	HelpButton[] plotButtons;
	Farm farmInfo;
	private Texture2D farmBg;
	private Texture2D helpIcon1;
	private Texture2D helpIcon2;
	private Texture2D backPressImage;
	private Texture2D closePressImage;
	private Texture2D backImage;
	private Texture2D closeImage;
	Texture2D btnNormal;
	Texture2D btnPressed;
	Texture2D btnNormalTiled;
	/**
	 * Bobbing offset in pixels, cycling 0 to 4 and back, added to the plot action button
	 * positions.
	 */
	private int animFrame = 0;

	private FarmGardenView(Context cxt) {
		// Private so the only instance comes from create.
		super(cxt);
	}

	public static FarmGardenView create(Context context) {
		// The push listener is registered with the socket connection only when a new instance is
		// made, so repeated create calls do not add it again.
		if (instance == null) {
			instance = new FarmGardenView(context);
			com.eldato.XianMo_OL.SocketConnection.getInstance().addListener(instance.getHelpPanel());
		}
		// Every call un-removes and shows the widget, including when it is reused.
		instance.setRemoved(false);
		instance.setVisible(true);
		return instance;
	}

	String buildRewardText(int eventId, int eventArg, int rewardType, Crop data) {
		// For rewardType 1 grants copper of level*10 + 300 + farmLevel*30, e.g. level 40 and farm
		// level 5 give 400 + 300 + 150 = 850. For rewardType 2 grants a tenth of the crop value
		// (integer division, so 1234 gives 123) to the pool chosen by getCropType. Any other case
		// grants nothing and returns empty text.
		StringBuffer buff = new StringBuffer();
		if (rewardType == 1) { // 铜钱
			long reward = GameData.getInstance().roles[GameData.roleIndex].getLevel() * 10 + 300
					+ GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel * 30;
			buff.append("铜钱+" + reward);
			// The same sum is computed again here so the displayed amount and the granted amount
			// match.
			GameData.getInstance().addMoney(1803, 1,
					GameData.getInstance().roles[GameData.roleIndex].getLevel() * 10 + 300
					+ GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel * 30);
		} else if (rewardType == 2 && data != null) { // 农场作物
			if (data.getCropType() == 1) {//经验
				// The long is cut to int range before it is widened again for addExpPool.
				GameData.getInstance().addExpPool(1803, 1, (long) (int) (data.getValue() * 1L / 10L));
				buff.append("经验池+" + data.getValue() * 1L / 10L);
			} else if (data.getCropType() == 2) {//铜钱
				GameData.getInstance().addMoney(1803, 1, (int) (data.getValue() * 1L / 10L));
				buff.append("铜钱+" + data.getValue() * 1L / 10L);
			} else if (data.getCropType() == 3) {//声望
				// Reputation alone is credited under the caller's eventId and eventArg; the other
				// pools use the fixed source 1803, 1.
				GameData.getInstance().addReputation(eventId, eventArg, (int) (data.getValue() * 1L / 10L));
				buff.append("声望+" + data.getValue() * 1L / 10L);
			} else if (data.getCropType() == 4) {//仙豆
				GameData game = GameData.getInstance();
				game.mountStuff = (int) (game.mountStuff + data.getValue() * 1L / 10L);
				buff.append("仙豆+" + data.getValue() * 1L / 10L);
			}
		}

		return buff.toString();
	}

	/**
	 * 发送土地操作请求（1803）
	 */
	final void sendLandOperation(int specialType, int seedVal, int qualityVal) {
		// Packet: short 1803, session key, int specialType, then seedVal and qualityVal as single
		// bytes, so only the low 8 bits of each are sent. All three values are also stored on the
		// listener.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1803);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeInt(specialType);
			dout.writeByte(seedVal);//土地编号
			dout.writeByte(qualityVal);//土地操作类型
			String send = "发送土地操作请求, 土地编号 fieldNum = " + seedVal;
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.plotId = seedVal;
			listener.roleId = specialType;
			listener.operationType = qualityVal;
			NetManager.send(1803, bout.toByteArray(), listener, send, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void applyReward(int eventId, int eventArg, int rewardType, long data) {
		// Grants data in full, without the one-tenth cut of buildRewardText; its type numbers are
		// 1 exp pool, 2 copper, 3 reputation, 4 mountStuff. Copper always uses the source 1804, 1
		// whatever eventId is given, and any other type does nothing. The (long)(int) cast cuts
		// values to 32 bits before they are widened.
		if (rewardType == 1) { // 经验池
			GameData.getInstance().addExpPool(eventId, eventArg, (long) (int) data);
		} else if (rewardType == 2) { // 铜钱
			GameData.getInstance().addMoney(1804, 1, (int) data);
		} else if (rewardType == 3) { // 声望
			GameData.getInstance().addReputation(eventId, eventArg, (int) data);
		} else if (rewardType == 4) { // 仙豆
			GameData game = GameData.getInstance();
			game.mountStuff = (int) (game.mountStuff + data);
		}
	}

	/**
	 * 处理点击土地
	 * @param selectOnly 只选中成熟前的作物，不弹出任何界面
	 * @param index 土地序号
	 */
	void handlePlotClick(boolean selectOnly, int index) {
		// With selectOnly, a crop is selected only when the plot is planted (state 2) and its
		// watering stage is 0, and no panel opens. Otherwise a locked plot (state 0) shows its
		// unlock conditions or a gold-unlock prompt, a planted plot opens the details view 13, and
		// any other state opens the planting panel 12.
		LandPlot land = farmInfo.plots[index];
		selectedLandIndex = land.getKind();
		if (selectOnly) {
			if (land.getState() == 2 && land.task.getWateringStage() == 0) {
				selectedCrop = land.task;
			}
		} else if (land != null) {
			if (land.getState() == 0) {//未开启
				// A locked plot without a condition matrix is opened locally by setting state 1.
				if (land.getMatrix() != null) {
					short[][] matrix = land.getMatrix();
					StringBuffer buff = new StringBuffer();
					buff.append("");
					int i = 0;
					// Each matrix row is [condition, value]; conditions 1, 3 and 4 append text and
					// move on, while the first condition-2 (gold) row ends the loop. Example:
					// {{1,10},{2,50}} appends the farm-level-10 text and then asks to spend 50
					// gold, and both that text and the prompt are shown.
					while (matrix != null && i < matrix.length) {
						if (matrix[i][0] != 2) {
							if (matrix[i][0] == 1) {
								buff.append("需要仙草园等级达到" + matrix[i][1] + "级");
							} else if (matrix[i][0] == 3) {
								buff.append("需要Vip等级达到" + matrix[i][1] + "级");
							} else if (matrix[i][0] == 4) {
								buff.append("需要开启前面土地");
							}
							i++;
							continue;
						}
						// 花费金锭开启
						DebugLog.logVerbose("仙草园", "开启 ： 土地编号" + land.getKind());
						// The gold unlock is refused while plot kind+1 has stage type two and is
						// still at crop stage 0.
						if (farmInfo.hasStageTypeTwo(land.getKind() + 1) && farmInfo.getCropStage(land.getKind() + 1) == 0) {
							DialogUtil.showMessage("仙草园", "开启失败，需开启右侧土地", null);
						} else {
							DialogUtil.showConfirm("仙草园",
									"消耗 " + matrix[i][1] + "金锭开启土地|是否确定开启？",
									new SelectSeedConfirmCallback(this, land), null);
						}
						break;
					}
					// Runs after a gold prompt too, so collected condition text is shown together
					// with it.
					if (buff != null && !buff.toString().equals("")) {
						DialogUtil.showMessage("仙草园", buff.toString(), null);
					}
					return;
				}
				land.setState(1);
			} else if (land.getState() == 2) {//已种植
				selectedCrop = land.task;
				// The details view opens only for harvest state 0 with extraFlag 0; when 20 or
				// more gold harvests have been used today the accelerate button gets its pressed
				// image.
				if (selectedCrop.getHarvestState() == 0) {
					if (selectedCrop.extraFlag == 0) {
						viewState = 13;
						if (accelerateButton != null && GameData.getInstance().dailyAxeCount >= 20) {
							accelerateButton.setImage(wideIconPressed);
						}
					}
				} else {
					selectedCrop.getHarvestState();
				}
			} else {
				viewState = 12;
			}
		}
	}

	/**检查土地的开启条件，不满足时弹出提示*/
	boolean checkUnlockRequirements(LandPlot land) {
		// Returns false as soon as one condition fails and shows a message for it; returns true
		// when every row passes or the plot has no matrix, and false for a null plot. Example:
		// {{1,5},{2,30}} with farm level 6 and 20 gold passes the first row and fails on the
		// second.
		boolean result = false;
		if (land != null) {
			short[][] matrix = land.getMatrix();
			if (matrix != null) {
				for (int i = 0; i < matrix.length; i++) {
					if (matrix[i][0] == 1) {
						if (GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel < matrix[i][1]) {
							DialogUtil.showSized("仙草园",
									"开启失败，仙草园等级需达到<0xffff0000>" + matrix[i][1] + "</>！", null, 10);
							return result;
						}
					} else if (matrix[i][0] == 4) {
						// Condition 4 treats its value as a 1-based plot number, so value 3
						// requires plots[2] to be unlocked (state other than 0).
						if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[matrix[i][1] - 1].getState() == 0) {
							DialogUtil.showSized("仙草园",
									"开启失败，需先开启<0xffff0000>右侧</>的土地！", null, 10);
							return result;
						}
					} else if (matrix[i][0] == 3) {
						if (GameData.getInstance().vipLevel < matrix[i][1]) {
							DialogUtil.showSized("仙草园",
									"开启失败，需VIP等级达到<0xffff0000>" + matrix[i][1] + "</>！", null, 10);
							return result;
						}
					} else if (matrix[i][0] == 2 && GameData.getInstance().getGoldHammer() < matrix[i][1]) {
						DialogUtil.showSized("仙草园",
								"开启失败，开启该土地需要<0xffff0000>" + matrix[i][1] + "金锭</>！", null, 10);
						return result;
					}
				}
				return true;
			}
			result = true;
		}
		return result;
	}

	/**铲除时挖到的奖励，发放并返回提示文字*/
	final String buildDigRewardText(int amount, int rewardType) {
		// Types 1–6 and 8 grant amount under source 1809, 1 and build colour-tagged text, e.g.
		// type 2 with 3 yields the prefix plus 3 of 一元珠. Type 7 returns empty text and grants
		// nothing; any other type returns only the prefix.
		StringBuffer buff = new StringBuffer("");
		if (rewardType != 7) {
			buff.append("哇，铲除时居然挖到了<0xff9afc00>");
			if (rewardType == 1) {
				GameData.getInstance().addGoldIngot(1809, 1, amount);
				buff.append(amount + "</>个<0xff9afc00>金锭</>");
			} else if (rewardType == 2) {
				GameData.getInstance().addPartnerUpStuff(1809, 1, 1, amount);
				buff.append(amount + "</>个<0xff9afc00>一元珠</>");
			} else if (rewardType == 3) {
				GameData.getInstance().addEquipSoulStuff(1809, 1, 1, amount);
				buff.append(amount + "</>个<0xff9afc00>魂石</>");
			} else if (rewardType == 4) {
				// Fragments are added straight to the counter instead of through a GameData
				// helper.
				GameData.getInstance().fragmentCount += amount;
				buff.append(amount + "</>个<0xff9afc00>精魄碎片</>");
			} else if (rewardType == 5) {
				GameData.getInstance().addSoulPoolExp(1809, 1, amount);
				buff.append(amount + "</><0xff9afc00>魄池经验</>");
			} else if (rewardType == 6) {
				GameData.getInstance().addDoubleLotteryCount(1809, 1, amount);
				buff.append(amount + "</>个<0xff9afc00>聚宝盆双倍神符</>");
			} else if (rewardType == 8) {
				GameData.getInstance().addMoney(1809, 1, amount);
				buff.append(amount + "铜钱</>");
			}
		}
		return buff.toString();
	}

	/**
	 * 发送获取别人农场的请求（1808）
	 * @param index 好友id
	 */
	void sendFriendFarmRequest(int index) {
		// Hides every plot action button before sending; drawPlotCrops sets their visibility again
		// on the next frame. Packet: short 1808, session key, int friend id, and the listener
		// keeps the id in roleId.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			for (int i = 0; plotButtons != null && i < plotButtons.length; i++) {
				if (plotButtons[i] != null) {
					plotButtons[i].setVisible(false);
				}
			}
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1808);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeInt(index);//用户id
			String send = "发送获取好友农场, 好友  id = " + index;
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.roleId = index;
			NetManager.send(1808, bout.toByteArray(), listener, send, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送播种请求（1802）
	 */
	final void sendSowRequest(int plotId, int cropId) {
		// Packet: short 1802, session key, then plotId and cropId as bytes, and the listener keeps
		// both. The debug line reads selectedCrop, so it must be set first; otherwise the
		// exception is caught below and no packet goes out.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1802);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeByte(plotId);//土地编号
			dout.writeByte(cropId);//作物编号
			String send = "发送播种请求, 土地编号 fieldNum = " + plotId + " 作物编号 cropNum = " + cropId;
			DebugLog.logVerbose("仙草园", "播种：作物名称 : " + selectedCrop.getCropName() + " 作物编号: "
					+ selectedCrop.getCropId() + " 作物品质编号: " + selectedCrop.getQuality() + " 土地序号：" + plotId);
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.plotId = plotId;
			listener.farmIndex = cropId;
			NetManager.send(1802, bout.toByteArray(), listener, send, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**已种植土地的作物详情*/
	private void drawPlantDialog(GL10 gl) {
		// Draws only when infoBg and selectedCrop exist. The panel is centred on the widget, and
		// the three label rows share the x offset given by the width of the first label.
		if (infoBg != null && selectedCrop != null) {
			int dialogX = getX() + (getWidth2() - infoBg.getWidth()) / 2;
			int dialogY = getY() + (getHeight2() - infoBg.getHeight()) / 2;

			// 背景
			infoBg.draw(gl, getX() + getWidth2() / 2, getY() + getHeight2() / 2, 3);

			paint.setColor(0xffffff00);
			// 标题
			fontRenderer.drawText4(gl, "种植", dialogX + infoBg.getWidth() / 2, dialogY + 17,
					0xffffff00, 0xff000000, 3, paint);

			paint.setTextSize(15.0F);
			// 关闭按钮
			if (resetStateClickButton != null) {
				resetStateClickButton.setPosition(infoBg.getWidth() + dialogX - resetStateClickButton.getWidth2(), dialogY);
				resetStateClickButton.draw(gl);
			}

			// 种植物 名称 收获时间 收获所得
			int descPosX = getX() + 330;
			int descPosY = getY() + 170;
			int defaltDis = 20;

			int width = Tools.measureText(paint, "当前种植");
			fontRenderer.drawText4(gl, "当前种植", descPosX, descPosY,
					0xffffffff, 0xff000000, defaltDis, paint);

			fontRenderer.drawText4(gl, selectedCrop.getTypeName() + selectedCrop.getCropName(), descPosX + width + 4,
					descPosY, 0xffffffff, 0xff000000, defaltDis, paint);

			descPosY += Tools.getFontHeight(paint) + 6;

			fontRenderer.drawText4(gl, "收获时间", descPosX, descPosY,
					0xffffffff, 0xff000000, defaltDis, paint);

			// Once the crop's timer is missing or finished the panel switches back to the main
			// view, so the details view closes by itself when the crop ripens.
			if (selectedCrop.partner != null && !selectedCrop.partner.isFinished()) {
				fontRenderer.drawText4(gl, String.valueOf(selectedCrop.partner.getTimeText(0)), descPosX + width + 4,
						descPosY, 0xffffffff, 0xff000000, defaltDis, paint);
			} else {
				FarmGardenView.viewState = 10;
			}

			descPosY += Tools.getFontHeight(paint) + 6;

			fontRenderer.drawText4(gl, "收获所得", descPosX, descPosY,
					0xffffffff, 0xff000000, defaltDis, paint);

			// The yield icon comes from the crop type (1–4) and is cleared at the end of every
			// call, so each frame picks the icon for the crop selected then; with no icon the
			// yield value is not drawn.
			if (yieldIcon == null) {
				yieldIcon = getIconByLevel(selectedCrop.getCropType());
			}

			if (yieldIcon != null) {
				yieldIcon.draw(gl, descPosX + width + 4, Tools.getFontHeight(paint) / 2 + descPosY, 6);

				fontRenderer.drawText4(gl, selectedCrop.getValue() + "",
						descPosX + width + 4 + yieldIcon.getWidth() + 4, descPosY,
						0xffffffff, 0xff000000, defaltDis, paint);
			}

			if (removeCropButton != null) {
				removeCropButton.setPosition(getX() + 428, getY() + 300 - wideIcon.getHeight() / 2);
				removeCropButton.draw(gl);
			}

			if (accelerateButton != null) {
				accelerateButton.setPosition(getX() + 290, getY() + 300 - removeCropButton.getHeight2() / 2);
				accelerateButton.draw(gl);

				// Below the limit of 20 gold harvests a day the hint is centred and shows the
				// count used; at the limit a second text is anchored at the button's x instead.
				if (GameData.getInstance().dailyAxeCount < 20) {
					String text = selectedCrop.getHarvestCount() + "金锭直接收获，今日已金锭收获"
							+ GameData.getInstance().dailyAxeCount + "/20次";
					int x = getX() + (getWidth2() - Tools.measureText(paint, text)) / 2;
					fontRenderer.drawText4(gl, text, x,
							accelerateButton.getY() + accelerateButton.getHeight2() + 8,
							0xffffff00, 0xff000000, 6, paint);
				} else {
					paint.setColor(0xffff0000);
					fontRenderer.drawText4(gl, selectedCrop.getHarvestCount() + "金锭直接收获，今日金锭收获次数已用完",
							accelerateButton.getX(),
							accelerateButton.getY() + accelerateButton.getHeight2() + 6,
							0xffffff00, 0xff000000, 6, paint);
				}
			}
		}
		// Cleared even when nothing was drawn so a stale icon never carries over.
		yieldIcon = null;
	}

	/**
	 * Null before create and after release.
	 */
	public static FarmGardenView getInstance() {
		return FarmGardenView.instance;
	}

	/**发送开启土地请求（1807）*/
	void sendUnlockPlotRequest(int index) {
		// Packet: short 1807, session key, plot number as one byte; the listener keeps the plot
		// number.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1807);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeByte(index);//土地编号
			String send = "发送开启土地请求, 土地编号 fieldNum = " + index;
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.plotId = index;
			NetManager.send(1807, bout.toByteArray(), listener, send, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawPlots(GL10 gl) {
		// 操作按钮的上下浮动
		if (CityScene.frameCounter % 4 == 0) {
			if (animReverse) {
				animFrame--;
				if (animFrame <= 0) {
					animReverse = false;
				}
			} else {
				animFrame++;
				if (animFrame >= 4) {
					animReverse = true;
				}
			}
		}

		int firstRowX = 230;
		int secondRowX = 325;
		int thirdRowX = 202;
		int fourthRowX = 294;
		// Four rows of three plots, each row starting at its own x and moving 80 px per column;
		// column i gives plots i, i+3, i+6 and i+9. Example: plot 4 is column 1 of the second row,
		// at (x+405, y+315).
		for (int i = 0; i < 3; i++) {
			gridPositions[i][0] = getX() + firstRowX;
			gridPositions[i][1] = getY() + 376;
			gridPositions[i + 3][0] = getX() + secondRowX;
			gridPositions[i + 3][1] = getY() + 310 + 5;
			gridPositions[i + 6][0] = getX() + thirdRowX;
			gridPositions[i + 6][1] = getY() + 225;
			gridPositions[i + 9][0] = getX() + fourthRowX;
			gridPositions[i + 9][1] = getY() + 140;
			firstRowX += 80;
			secondRowX += 80;
			thirdRowX += 80;
			fourthRowX += 80;
		}
		for (int i = 0; farmInfo != null && farmInfo.plots != null
				&& gridPositions != null && i < gridPositions.length && i < farmInfo.plots.length; i++) {

			if (farmInfo.plots[i] == null) {
				continue;
			}

			// The invisible hit area sits on the plot's anchor for every non-null plot, whatever
			// its state.
			if (plotStateButtons != null && plotStateButtons[i] != null) {
				plotStateButtons[i].setPosition(gridPositions[i][0], gridPositions[i][1]);
				plotStateButtons[i].draw(gl);
			}

			if (farmInfo.plots[i].getState() == 0) {//未开启

				// The three tests below reduce to showIndex = i % 3, so each lock icon set is
				// picked by column and showIndex is never left at -1 for these indexes.
				int showIndex = -1;

				if ((i + 3) % 3 == 0) {
					showIndex = 0;
				} else if ((i + 2) % 3 == 0) {
					showIndex = 1;
				} else if ((i + 1) % 3 == 0) {
					showIndex = 2;
				}

				// Plots 0–5 use the pt lock icons, 6–8 the yb icons and 9–11 the vip icons, e.g.
				// plot 7 draws ybIcons[1].
				if (i < 6) {
					if (showIndex != -1) {
						ptIcons[showIndex].draw(gl, getX() + statePositions[i][0], getY() + statePositions[i][1], 36);
					}
				} else if (i < 9 && i >= 6) {
					if (showIndex != -1) {
						ybIcons[showIndex].draw(gl, getX() + statePositions[i][0], getY() + statePositions[i][1], 36);
					}
				} else if (i < 12 && i >= 9 && showIndex != -1) {
					vipIcons[showIndex].draw(gl, getX() + statePositions[i][0], getY() + statePositions[i][1], 36);
				}

			} else if (farmInfo.plots[i].getState() == 2) {//已种植
				SpriteAnimation spAnim = null;
				if (farmInfo.plots[i].task != null) {
					// Harvest state 2 uses the shared finished animation; otherwise the crop's own
					// animation plays sequence 0 while the harvest state is 0 and sequence 1 for
					// any other state.
					if (farmInfo.plots[i].task.getHarvestState() == 2) {
						spAnim = frameAnimation2;
						spAnim.setAnim(0);
					} else {
						spAnim = cropAnims[indexOfCropType(farmInfo.plots[i].task.getCropId())];
						if (farmInfo.plots[i].task.getHarvestState() == 0) {
							spAnim.setAnim(0);
						} else {
							spAnim.setAnim(1);
						}
					}
				}

				if (spAnim != null) {
					// Sprites of the back row (plots 9–11) sit 4 px further right than the others.
					if (i < 9) {
						spAnim.setPosition(gridPositions[i][0] + 43, gridPositions[i][1] + 25);
					} else {
						spAnim.setPosition(gridPositions[i][0] + 47, gridPositions[i][1] + 25);
					}
					spAnim.draw(gl);
				}
			}
		}

		// 作物倒计时
		for (int j = 0; plotButtons != null && j < plotButtons.length; j++) {
			if (farmInfo != null && farmInfo.plots != null && farmInfo.plots[j] != null) {
				if (farmInfo.plots[j].task != null && farmInfo.plots[j].task.partner != null) {
					if (farmInfo.plots[j].task.partner != null) {
						if (!farmInfo.plots[j].task.partner.isFinished()) {
							CommonUtils.drawGlTextScaled(gl, farmInfo.plots[j].task.partner.getTimeText(0),
									gridPositions[j][0] + 50, gridPositions[j][1] - 30,
									0xffff0000, 0xff000000, 3, paint);
						}
					}
				}
			}
		}

		// Plot action buttons depend on textures and buttons from loadImages.
		if (loaded) {
			drawPlotCrops(gl);
		}
	}

	/**发送铲除请求（1806）*/
	void sendClearPlotRequest(int index) {
		// Packet: short 1806, session key, plot number as one byte; the view goes back to the main
		// screen as soon as the packet is queued.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1806);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeByte(index);//土地编号
			String send = "发送铲除请求, 土地编号 fieldNum = " + index;
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.plotId = index;
			NetManager.send(1806, bout.toByteArray(), listener, send, true);
			FarmGardenView.viewState = 10;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送刷新请求（1801）
	 */
	final void sendRefreshRequest(int index, int quality) {
		// Packet: short 1801, session key, then the crop number and the refresh mode as bytes; the
		// listener gets no plot data.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;//等待服务器反馈发送标志位，防止重复发包
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1801);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeByte(index);//作物编号
			dout.writeByte(quality);//刷新方式
			String send = "发送刷新请求, 刷新方式 refreshType = " + quality + " 作物编号 cropNum = " + index;
			DebugLog.logVerbose("联网", send);
			NetManager.send(1801, bout.toByteArray(), new FarmEventListener(this), send, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**根据土地状态显示和绘制每块土地上的操作按钮*/
	private void drawPlotCrops(GL10 gl) {
		// Only planted plots (state 2) that have a crop can show a button. Harvest state 1 uses
		// iconAct4, and with isOwnFarm set it is shown only when the plot is not autoSteal and
		// fewer than 20 daily takes are used. Harvest state 2 uses plotIconTwo and is shown only
		// when isOwnFarm is false. Watering stages 1–3 use iconAct1, iconAct2 and iconAct3 and are
		// hidden by autoWater, autoHarvest or autoWeed in that order. At stage 0 with isOwnFarm
		// set, btnIconFive shows only when the role's growTimer is absent or finished and expCap
		// is below 10.
		for (int i = 0; farmInfo != null && plotButtons != null && i < plotButtons.length; i++) {
			if (farmInfo.plots[i].getState() == 2) {
				plotButtons[i].setVisible(true);
				if (farmInfo.plots[i].task != null) {
					if (farmInfo.plots[i].task.getHarvestState() == 1) {
						plotButtons[i].setImage(iconAct4);
						if (isOwnFarm) {
							if (!farmInfo.plots[i].autoSteal) {
								if (GameData.getInstance().eliteCount < 20) {
									plotButtons[i].setVisible(true);
								} else {
									plotButtons[i].setVisible(false);
								}
							} else {
								plotButtons[i].setVisible(false);
							}
						} else {
							plotButtons[i].setVisible(true);
						}
					} else if (farmInfo.plots[i].task.getHarvestState() == 2) {
						plotButtons[i].setImage(plotIconTwo);
						if (!isOwnFarm) {
							plotButtons[i].setVisible(true);
						} else {
							plotButtons[i].setVisible(false);
						}
					} else if (farmInfo.plots[i].task.getWateringStage() != 0) {
						// For watering stages 1–3 the button keeps the visibility set at the top
						// of the loop unless the matching auto flag hides it.
						if (farmInfo.plots[i].task.getWateringStage() == 1) {
							plotButtons[i].setImage(iconAct1);
							if (farmInfo.plots[i].autoWater) {
								plotButtons[i].setVisible(false);
							}
						} else if (farmInfo.plots[i].task.getWateringStage() == 2) {
							plotButtons[i].setImage(iconAct2);
							if (farmInfo.plots[i].autoHarvest) {
								plotButtons[i].setVisible(false);
							}
						} else if (farmInfo.plots[i].task.getWateringStage() == 3) {
							plotButtons[i].setImage(iconAct3);
							if (farmInfo.plots[i].autoWeed) {
								plotButtons[i].setVisible(false);
							}
						}
					} else if (isOwnFarm) {
						if (farmInfo.plots[i].autoPest) {
							plotButtons[i].setVisible(false);
						} else {
							plotButtons[i].setImage(btnIconFive);
							if (GameData.getInstance().roles[GameData.roleIndex].farm.growTimer != null
									&& !GameData.getInstance().roles[GameData.roleIndex].farm.growTimer.isFinished()) {
								plotButtons[i].setVisible(false);
							} else if (GameData.getInstance().roles[GameData.roleIndex].farm.expCap < 10) {
								plotButtons[i].setVisible(true);
							} else {
								plotButtons[i].setVisible(false);
							}
						}
					} else {
						plotButtons[i].setVisible(false);
					}
				} else {
					plotButtons[i].setVisible(false);
				}
			} else {
				plotButtons[i].setVisible(false);
			}
			// Visible buttons sit 48 px right of the plot anchor and above it, shifted right and
			// up by animFrame so they bob diagonally.
			if (plotButtons[i].isShown()) {
				plotButtons[i].setPosition(gridPositions[i][0] + 48 + animFrame,
						gridPositions[i][1] - plotButtons[i].getHeight2() - animFrame + 8);
				plotButtons[i].draw(gl);
			}
		}
	}

	/**
	 * Group and texture id for everything this page loads; release also clears the negated id.
	 */
	public static int getPageId() {
		return 1032;
	}

	/**发送加速请求（1805）*/
	void sendSpeedUpRequest(int index) {
		// Packet: short 1805, session key, plot number as one byte; the view returns to the main
		// screen after the packet is queued.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1805);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeByte(index);//加速土地编号
			String send = "发送加速请求, 土地编号 fieldNum = " + index;
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.plotId = index;
			NetManager.send(1805, bout.toByteArray(), listener, send, true);
			FarmGardenView.viewState = 10;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**选择种植作物的界面*/
	private void drawHarvestDialog(GL10 gl) {
		// Builds the crop list on first use; buildSelectPanel also picks selectedCrop, and the
		// panel draws nothing while that stays null.
		if (cropItemList2 == null) {
			buildSelectPanel();
		}

		if (cropBg != null && selectedCrop != null) {
			int dialogX = getX() + (getWidth2() - cropBg.getWidth()) / 2;
			int dialogY = getY() + (getHeight2() - cropBg.getHeight()) / 2;
			int dialogWidth = cropBg.getWidth();

			paint.setTextSize(15.0F);
			cropBg.draw(gl, dialogX, dialogY, 20);
			// 元宝Icon
			if (ybIconSmall != null) {
				ybIconSmall.draw(gl, dialogX + 15, dialogY + 17, 6);
				// 数字
				if (dataBg != null) {
					dataBg.draw(gl, dialogX + 15 + ybIconSmall.getWidth() + 8, dialogY + 17, 6);
					GameData.getInstance().goldLabel.draw(gl,
							dialogX + 15 + ybIconSmall.getWidth() + 8 + dataBg.getWidth() / 2, dialogY + 17, 3);
				}
			}

			paint.setColor(0xfffbc33c);
			paint.setTextSize(16.0F);
			fontRenderer.drawText4(gl, "种植", dialogX + dialogWidth / 2, dialogY + 17,
					0xffffff00, 0xff000000, 3, paint);

			paint.setTextSize(15.0F);
			paint.setColor(0xffffffff);
			if (plantCloseButton != null) {
				plantCloseButton.setPosition(dialogX + dialogWidth - plantCloseButton.getWidth2(), dialogY);
				plantCloseButton.draw(gl);
			}

			if (cropItemList2 != null) {
				cropItemList2.setPosition(getX() + 146, getY() + 68);
				cropItemList2.draw(gl);
			}

			int startX = getX() + 250;
			int startY2 = getY() + 94;

			// Finds the selected crop's id in cropTypeIds2 and shows the seed image with the same
			// index; when no id matches, the preview keeps its previous image and position.
			for (int i = 0; seedImages != null && cropTypeIds2 != null && i < cropTypeIds2.length; i++) {
				if (selectedCrop.getCropId() == cropTypeIds2[i]) {
					selectedCropIcon = seedImages[i];
					seedPreviewButton.setImage(selectedCropIcon);
					seedPreviewButton.setPosition(startX, startY2);
					break;
				}
			}

			if (seedPreviewButton != null) {
				seedPreviewButton.draw(gl);
			}

			// 品质选中框
			if (selectAnim != null) {
				int scareX = menuIcon.getWidth() / 2 + getX() + 257;
				int scareY = menuIcon.getHeight() / 2 + getY() + 101;

				// The loop condition stops at the selected quality, so quality q moves the marker
				// q-1 columns, e.g. quality 3 moves it twice. The step is menuIcon height plus 15,
				// the same step the quality labels use, so marker and labels line up.
				for (int i = 1; i < 6 && i != selectedCrop.getQuality(); i++) {
					scareX += menuIcon.getHeight() + 15;
				}

				selectAnim.setPosition(scareX, scareY);
				selectAnim.draw(gl);
			}

			int qualityY = getY() + 177;
			int qualityX = getX() + 257 + menuIcon.getWidth() / 2;

			for (int i = 0; cropQualityColors != null && cropNames != null && i < cropNames.length; i++) {
				fontRenderer.drawText4(gl, cropNames[i] + "", qualityX, qualityY,
						(int) cropQualityColors[i], 0xff000000, 17, paint);
				qualityX += menuIcon.getHeight() + 15;
			}

			int dX = getX() + 273;
			int dY = getY() + 252;
			fontRenderer.drawText4(gl, "当前品质  " + selectedCrop.getTypeName() + selectedCrop.getCropName(), dX, dY,
					0xffffffff, 0xff000000, 20, paint);

			dY += Tools.getFontHeight(paint) + 8;

			fontRenderer.drawText4(gl, "收获时间  " + formatTime(selectedCrop.getGrowMinutes()), dX, dY,
					0xffffffff, 0xff000000, 20, paint);

			dY += Tools.getFontHeight(paint) + 8;

			if (selectedCrop.getCropType() == 1) {
				fontRenderer.drawText4(gl, "增加经验池  " + selectedCrop.getValue(), dX, dY,
						0xffffffff, 0xff000000, 20, paint);
			} else if (selectedCrop.getCropType() == 2) {
				fontRenderer.drawText4(gl, "收获铜钱  " + selectedCrop.getValue(), dX, dY,
						0xffffffff, 0xff000000, 20, paint);
			} else if (selectedCrop.getCropType() == 3) {
				fontRenderer.drawText4(gl, "收获声望  " + selectedCrop.getValue(), dX, dY,
						0xffffffff, 0xff000000, 20, paint);
			} else if (selectedCrop.getCropType() == 4) {
				fontRenderer.drawText4(gl, "收获仙豆  " + selectedCrop.getValue(), dX, dY,
						0xffffffff, 0xff000000, 20, paint);
			}
			dY += Tools.getFontHeight(paint) + 8;

			// The level line is drawn, in red, only when the crop's required level is above the
			// role's level.
			if (selectedCrop.getPrice() > GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
				fontRenderer.drawText4(gl, "需要等级  " + selectedCrop.getPrice() + "级", dX, dY,
						0xffff0000, 0xff000000, 20, paint);
			}

			int y3 = getY() + 282;
			int x3 = getX() + 466;
			if (upgradeQualityButton != null) {
				upgradeQualityButton.setPosition(x3, y3 - upgradeQualityButton.getHeight2() / 2);
				upgradeQualityButton.draw(gl);
				fontRenderer.drawText4(gl, "消耗50金锭", x3 + upgradeQualityButton.getWidth2() / 2,
						upgradeQualityButton.getHeight2() / 2 + y3 + 2,
						0xffffff00, 0xff000000, 17, paint);
			}
			// Placed 8 px right of the upgrade button, so it depends on that button's width.
			if (refreshFriendButton != null) {
				refreshFriendButton.setPosition(upgradeQualityButton.getWidth2() + x3 + 8,
						y3 - refreshFriendButton.getHeight2() / 2);
				refreshFriendButton.draw(gl);
			}

			if (plantButton != null) {
				plantButton.setPosition(getX() + 400, getY() + 383);
				plantButton.draw(gl);
			}

			// The help overlay is drawn last so it covers the whole panel.
			if (showingHelp) {
				drawInfoDialog(gl);
			}
		}
	}

	/**发送收获请求（1804）*/
	void sendHarvestRequest(int index) {
		// Packet: short 1804, session key, plot number as one byte; the listener keeps the plot
		// number.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1804);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeByte(index);//土地编号
			String send = "发送收获请求, 土地编号 fieldNum = " + index;
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.plotId = index;
			NetManager.send(1804, bout.toByteArray(), listener, send, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**作物各品质收获信息*/
	private void drawInfoDialog(GL10 gl) {
		// Builds a fresh Crop for the selected id and draws one yield line per quality step,
		// moving to the quality given by getQualityByte after each line. It stops when that value
		// is 0 or after cropNames.length lines.
		if (infoPanelBg != null) {
			infoPanelBg.draw(gl, getX() + getWidth2() / 2, getY() + getHeight2() / 2, 3);
			int dialogX = getX() + (getWidth2() - infoPanelBg.getWidth()) / 2;
			int dialogY = (getHeight2() - infoPanelBg.getHeight()) / 2 + getY();
			if (resetFlagButton != null) {
				// The close button's x uses backImage's width, the texture that button was built
				// with.
				resetFlagButton.setPosition(infoPanelBg.getWidth() + dialogX - backImage.getWidth(), dialogY);
			}
			if (resetFlagButton != null) {
				resetFlagButton.draw(gl);
			}
			int lineY = dialogY + 55;
			fontRenderer.drawText4(gl, selectedCrop.getCropName() + "信息", infoPanelBg.getWidth() / 2 + dialogX,
					dialogY + 17, 0xffffff00, 0xff000000, 3, paint);
			Crop crop = new Crop(GameData.getInstance().roles[GameData.roleIndex].farm,
					selectedCrop.getCropId());
			paint.setColor(0xffffffff);
			for (int i = 0; cropNames != null && i < cropNames.length; i++) {
				String text = crop.getTypeName();
				if (crop.getCropType() == 1) {
					text = text + ": 增加经验池 ";
				} else if (crop.getCropType() == 2) {
					text = text + ": 获得铜钱 ";
				} else if (crop.getCropType() == 3) {
					text = text + ": 获得声望 ";
				} else if (crop.getCropType() == 4) {
					text = text + ": 获得仙豆 ";
				}
				String line = text + crop.getValue();
				fontRenderer.drawText5(gl, line, dialogX + 90, lineY, 20, paint);
				if (crop.getQualityByte() == 0) {
					return;
				}
				crop.setQuality(crop.getQualityByte());
				lineY += Tools.getFontHeight(paint) + 8;
			}
		}
	}

	/**
	 * Turns minutes into text: 0 gives an empty string, 45 gives 45分钟, 120 gives 2小时 and 135 gives
	 * 2小时15分钟.
	 */
	private String formatTime(int scareNum) {
		String txt = "";

		if (scareNum != 0) {
			int hour = scareNum / 60;

			if (hour == 0) {
				txt = scareNum + "分钟";
			} else {
				if ((scareNum - hour * 60) > 0) {
					txt = hour + "小时" + (scareNum - hour * 60) + "分钟";
				} else {
					txt = hour + "小时";
				}
			}
		}

		return txt;
	}

	/**
	 * Static teardown: clears groups and textures for both 1032 and -1032, then drops the instance
	 * so the next create builds, and registers, a new one.
	 */
	public static void release() {
		App.getInstance().getGameView().clearGroup(FarmGardenView.getPageId());
		App.getInstance().getGameView().clearGroup(-FarmGardenView.getPageId());
		App.getInstance().getGameView().releaseTextures(FarmGardenView.getPageId());
		App.getInstance().getGameView().releaseTextures(-FarmGardenView.getPageId());
		FarmGardenView.instance = null;
	}

	/**
	 * Run from draw at state 0, after onLoad has sized seedImages and cropAnims from cropTypeIds2;
	 * all textures belong to page group 1032. It ends by sizing the widget to the background,
	 * loading the mount animation, creating buttons and then binding listeners, which needs the
	 * buttons to exist first.
	 */
	private void loadImages() {
		backImage = ResourcePool.getTexture("btn/menu_close.png", getPageId());
		closeImage = ResourcePool.getTexture("btn/menu_closepress.png", getPageId());
		btnNormal = ResourcePool.getTexture("btn/menu_btn01.png", getPageId());
		btnNormalTiled = ResourcePool.getTexture("btn/menu_btn01.png", getPageId(), true);
		btnPressed = ResourcePool.getTexture("btn/menu_btn01press.png", getPageId());
		btnCloseRefresh = ResourcePool.getTexture("btn/menu_btn01press.png", getPageId(), true);
		backPressImage = ResourcePool.getTexture("btn/menu_btn_rtn.png", getPageId());
		closePressImage = ResourcePool.getTexture("btn/menu_btn_rtnpress.png", getPageId());
		farmBg = ResourcePool.getTexture("/ui/xcybg.jpg", getPageId());
		helpIcon2 = ResourcePool.getTexture("/ui/menu_help02.png", getPageId());
		helpIcon1 = ResourcePool.getTexture("/ui/menu_help01.png", getPageId());
		plotIconTwo = ResourcePool.getTexture("/ui/menu_xcyact06.png", getPageId());
		actIcon = ResourcePool.getTexture("/ui/xcyact.png", getPageId());
		refreshIcon = ResourcePool.getTexture("/ui/menu_btn_ref05.png", getPageId());
		menuBg = ResourcePool.getTexture("/ui/menu_bg58.png", getPageId());

		// The lock icon arrays are made once and refilled on every load.
		if (ptIcons == null) {
			ptIcons = new Texture2D[3];
			vipIcons = new Texture2D[3];
			ybIcons = new Texture2D[3];
		}

		// 三排未开启土地的图标
		for (int i = 0; ybIcons != null && i < ybIcons.length; i++) {
			ybIcons[i] = ResourcePool.getTexture("/ui/xcy_yb" + (i + 1) + ".png", getPageId());
			ptIcons[i] = ResourcePool.getTexture("/ui/xcy_pt" + (i + 1) + ".png", getPageId());
			vipIcons[i] = ResourcePool.getTexture("/ui/xcy_vip" + (i + 1) + ".png", getPageId());
		}

		iconAct1 = ResourcePool.getTexture("/ui/menu_xcyact01.png", getPageId());
		iconAct3 = ResourcePool.getTexture("/ui/menu_xcyact02.png", getPageId());
		iconAct2 = ResourcePool.getTexture("/ui/menu_xcyact03.png", getPageId());
		iconAct4 = ResourcePool.getTexture("/ui/menu_xcyact04.png", getPageId());

		ybIconSmall = ResourcePool.getTexture("/ui/menu_icon_yb.png", getPageId());
		dataBg = ResourcePool.getTexture("/ui/menu_databg.png", getPageId());

		cropBg = ResourcePool.getTexture("/ui/menu_xcybg01.png", getPageId());
		btnRefresh2Image = ResourcePool.getTexture("/ui/menu_xcyrf02.png", getPageId());
		btnRefresh2Pressed = ResourcePool.getTexture("/ui/menu_xcyrf02.png", getPageId(), true);
		btnRefreshImage = ResourcePool.getTexture("/ui/menu_hhref.png", getPageId());
		btnRefreshPressed = ResourcePool.getTexture("/ui/menu_hhref.png", getPageId(), true);

		seedIcon = ResourcePool.getTexture("/ui/menu_icon27.png", getPageId());
		wideIcon = ResourcePool.getTexture("/ui/menu_icon28.png", getPageId());
		wideIcon2 = ResourcePool.getTexture("/ui/menu_icon29.png", getPageId());
		wideIconPressed = ResourcePool.getTexture("/ui/menu_icon29.png", getPageId(), true);
		fertIcon1 = ResourcePool.getTexture("/ui/menu_icon_jyz.png", getPageId());
		fertIcon2 = ResourcePool.getTexture("/ui/menu_icon_yl.png", getPageId());
		fertIcon3 = ResourcePool.getTexture("/ui/menu_icon_sw.png", getPageId());
		fertIcon4 = ResourcePool.getTexture("/ui/menu_icon_xd.png", getPageId());
		infoBg = ResourcePool.getTexture("/ui/menu_jhbg03.png", getPageId());

		btnIconFive = ResourcePool.getTexture("/ui/menu_xcyact05.png", getPageId());
		infoPanelBg = ResourcePool.getTexture("/ui/menu_jhbg03.png", getPageId());
		wlIcon = ResourcePool.getTexture("/ui/xcy_wl.png", getPageId());
		menuIcon = ResourcePool.getTexture("/sys/menu_xcyico01.png", getPageId());

		selectAnim = new SpriteAnimation();
		selectAnim.loadData("/sys/eqpslt.av", "pics", getPageId());

		iconWoman = ResourcePool.getTexture("/ui/icon_woman.png", getPageId());
		iconMan = ResourcePool.getTexture("/ui/icon_man.png", getPageId());
		// Seed image paths are built from each crop id in cropTypeIds2.
		for (int j = 0; seedImages != null && j < seedImages.length; j++) {
			seedImages[j] = ResourcePool.getTexture("/sys/menu_xcys0" + cropTypeIds2[j] + ".png", getPageId());
		}
		// 每种作物的生长动画
		for (int j = 0; cropAnims != null && j < cropAnims.length; j++) {
			// Each crop id gets its own animation, loaded from the icon name of a Crop built for
			// that id.
			cropAnims[j] = new SpriteAnimation();
			cropAnims[j].loadData(new Crop(GameData.getInstance().roles[GameData.roleIndex].farm,
					cropTypeIds2[j]).getIconName(), "pics", getPageId());
		}
		frameAnimation2 = new SpriteAnimation();
		frameAnimation2.loadData("/sys/xcy_fin.av", "pics", getPageId());

		// The widget takes the background's size, which the centring of the panels relies on.
		if (farmBg != null) {
			setSize(farmBg.getWidth(), farmBg.getHeight());
		}

		this.loadMountAnimation();//加载骑乘动画

		// Listeners are bound right after creation because bindListeners skips null buttons.
		createButtons();
		bindListeners();

		// Set last, so drawPlots draws action buttons only once every texture and button above
		// exists.
		loaded = true;
	}

	private void createButtons() {
		// Every call makes new button objects. resetFlagButton gets its listener here; the others
		// are wired in bindListeners.
		helpButton = new HelpButton(getContext());
		helpButton.setImage(helpIcon2);
		helpButton.setEnabled(true);

		closeResourceButton = CommonUtils.createLabelAt(getContext(), closeResourceButton, "", backPressImage, closePressImage);
		landButton = CommonUtils.createImage(getContext(), landButton, seedIcon);
		plantCloseButton = CommonUtils.createLabelAt(getContext(), plantCloseButton, "", backImage, closeImage);

		plantButton = CommonUtils.createLabelAt(getContext(), plantButton, "种植", btnNormal, btnPressed);

		refreshFriendButton = CommonUtils.createImageVisible(getContext(), refreshFriendButton, btnRefreshImage);
		upgradeQualityButton = CommonUtils.createImageVisible(getContext(), upgradeQualityButton, btnRefresh2Image);
		accelerateButton = CommonUtils.createImageVisible(getContext(), accelerateButton, wideIcon2);
		removeCropButton = CommonUtils.createImageVisible(getContext(), removeCropButton, wideIcon);

		resetStateClickButton = CommonUtils.createLabelAt(getContext(), resetStateClickButton, "", backImage, closeImage);
		resetStateTapButton = CommonUtils.createLabel(getContext(), resetStateTapButton, "", backImage, closeImage);

		seedPreviewButton = new HelpButton(getContext());

		refreshButton = CommonUtils.createImageVisible(getContext(), refreshButton, refreshIcon);
		resetFlagButton = CommonUtils.createLabelAt(getContext(), resetFlagButton, "", backImage, closeImage);
		resetFlagButton.setClickListener(new ResetFlagHandler(this));

		// 每块土地的点击区域
		plotStateButtons = new Button2[12];
		for (int i = 0; i < 12; i++) {
			plotStateButtons[i] = new Button2(getContext());
			plotStateButtons[i].setSize(79, 40);
			plotStateButtons[i].setClickListener(new PlotStateClickListener(this, i));
		}
	}

	/**
	 * Maps yield type 1–4 (exp pool, copper, reputation, beans in the panel texts) to its icon;
	 * any other value gives null.
	 */
	private Texture2D getIconByLevel(int yieldType) {
		Texture2D img = null;

		if (yieldType == 1) {
			img = fertIcon1;
		} else if (yieldType == 2) {
			img = fertIcon2;
		} else if (yieldType == 3) {
			img = fertIcon3;
		} else if (yieldType == 4) {
			img = fertIcon4;
		}
		return img;
	}

	/**
	 * The upgrade, refresh, remove and accelerate buttons use touch listeners, and onTouchEvent2
	 * clears their pressed flag when a touch misses them; the rest use click listeners.
	 */
	private void bindListeners() {
		// 刷新好友列表按钮
		if (refreshButton != null) {
			refreshButton.setClickListener(new RefreshFriendsClickListener(this));
		}
		// 返回按钮
		if (closeResourceButton != null) {
			closeResourceButton.setClickListener(new CloseResourceClickListener(this));
		}

		if (landButton != null) {
			landButton.setClickListener(new ShowLandClickListener(this));
		}

		if (helpButton != null) {
			helpButton.setClickListener(new OpenPanelClickListener(this));
		}

		if (plantCloseButton != null) {
			plantCloseButton.setClickListener(new ClearSelectionClickListener(this));
		}

		if (plantButton != null) {//点击种植按钮
			plantButton.setClickListener(new PlantSeedClickListener(this));
		}

		if (upgradeQualityButton != null) {
			upgradeQualityButton.setTouchListener(new UpgradeQualityTouchListener(this));
		}
		if (refreshFriendButton != null) {
			refreshFriendButton.setTouchListener(new RefreshTouchListener3(this));
		}
		if (seedPreviewButton != null) {
			seedPreviewButton.setClickListener(new SetFlagClickListener(this));
		}

		if (resetStateClickButton != null) {
			resetStateClickButton.setClickListener(new ResetStateClickListener(this));
		}

		if (removeCropButton != null) {
			removeCropButton.setTouchListener(new RemoveCropTouchListener(this));
		}

		if (accelerateButton != null) {
			accelerateButton.setTouchListener(new AccelerateTouchListener(this));
		}

		if (resetStateTapButton != null) {
			resetStateTapButton.setClickListener(new ResetStateTapListener(this));
		}
	}

	/**
	 * Returns the position of the id in cropTypeIds2, or -1 for ids of 0 or less and ids not in
	 * the table.
	 */
	private int indexOfCropType(int cropTypeId) {
		if (cropTypeId > 0) {
			for (int i = 0; cropTypeIds2 != null && i < cropTypeIds2.length; i++) {
				if (cropTypeId == cropTypeIds2[i]) {
					return i;
				}
			}
		}

		return -1;
	}

	private void buildFriendList() {
		// Keeps partners whose power reaches requirements[0][1] of menu function 32. If none pass,
		// or function 32 is absent, friendList is not rebuilt and keeps its previous value.
		friendsWithFarm = null;

		for (int i = 0; GameData.getInstance().partnerList != null
				&& i < GameData.getInstance().partnerList.length; i++) {
			if (GameData.getInstance().partnerList[i] != null) {
				// 只显示达到功能开放条件的好友
				IconButton info = FunctionMenu.getInstance().findFunction(32);
				if (info != null && info.requirements != null
						&& GameData.getInstance().partnerList[i].getPower() >= info.requirements[0][1]) {
					friendsWithFarm = this.addPartner(friendsWithFarm, GameData.getInstance().partnerList[i]);
				}
			}
		}

		Tools.shellSort(friendsWithFarm, 1);

		if (friendsWithFarm != null) {
			friendList = new ItemList(getContext());
			paint.setTextSize(15.0F);
			for (int i = 0; i < friendsWithFarm.length; i++) {
				FriendListItemView2 tempRect = new FriendListItemView2(this, getContext(), friendsWithFarm[i]);
				friendList.addChild(tempRect);
				if (tempRect != null) {
					// The list is sized to show nine rows plus 16 px, e.g. 40-px rows give 376 px;
					// every pass sets the same size.
					friendList.setSize(tempRect.getWidth2() + 10, tempRect.getHeight2() * 9 + 16);
				}
			}

			friendList.setOrientation(0);
			friendList.setScrollPolicy(0);
			friendList.setSpacing(2);
		}
	}

	private void buildSelectPanel() {
		// One row per crop id. The row whose index equals selectedIndex becomes selectedCrop, and
		// being the same object it also receives that row's quality below.
		byte[] cropTypyIds2 = GameData.getInstance().roles[GameData.roleIndex].farm.getCropIds();

		cropItemList2 = new ItemList(getContext());
		for (int i = 0; cropTypyIds2 != null && i < cropTypyIds2.length; i++) {
			Crop data = new Crop(GameData.getInstance().roles[GameData.roleIndex].farm, cropTypyIds2[i]);

			if (selectedIndex == i) {
				selectedCrop = data;
			}

			// 每种作物当前刷新出的品质
			if (i == 0) {
				data.setQuality(GameData.getInstance().roles[GameData.roleIndex].farm.flagF);
			} else if (i == 1) {
				data.setQuality(GameData.getInstance().roles[GameData.roleIndex].farm.flagG);
			} else if (i == 2) {
				data.setQuality(GameData.getInstance().roles[GameData.roleIndex].farm.flagH);
			} else if (i == 3) {
				DebugLog.logVerbose("仙草园", "GameData.getInstance().teamRoles[GameData.firstRoleIndex].farm.qualityCrop4OfRefresh = "
						+ (int) GameData.getInstance().roles[GameData.roleIndex].farm.flagI);
				data.setQuality(GameData.getInstance().roles[GameData.roleIndex].farm.flagI);
			}

			CropItemView tempRect = new CropItemView(this, getContext(), data);
			cropItemList2.addChild(tempRect);
			//设置容器宽度和高度
			if (cropItemList2.getWidth2() <= 0) {
				cropItemList2.setSize(tempRect.getWidth2() + 10, tempRect.getHeight2() * 4 + 16);
			}
		}
		cropItemList2.setScrollPolicy(0);
		cropItemList2.setOrientation(0);
		cropItemList2.setSpacing(5);

		// Cleared so drawHarvestDialog picks the seed image again for the new selection.
		selectedCropIcon = null;
	}

	/**
	 * 发送刷新好友状态请求（1810）
	 */
	final void sendRefreshFriendState() {
		// Packet: short 1810 and the session key only. It is sent on every state-0 load, and the
		// view returns to the main screen.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1810);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			DebugLog.logVerbose("联网", "发送加速请求, 刷新好友状态 ");
			NetManager.send(1810, bout.toByteArray(), new FarmEventListener(this), "发送加速请求, 刷新好友状态 ", true);
			FarmGardenView.viewState = 10;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**满足条件且没有额外开启条件的土地设为可开启*/
	final void refreshSeedLevels() {
		// Only locked plots (state 0) that have a matrix of fewer than two rows and report
		// isAvailable become state 1; a plot with a null matrix stays locked here.
		LandPlot[] ls = GameData.getInstance().roles[GameData.roleIndex].farm.plots;
		for (int i = 0; ls != null && i < ls.length; i++) {
			if (ls[i].getState() == 0) {
				short[][] matrix = ls[i].getMatrix();
				if (matrix != null && matrix.length < 2 && ls[i].isAvailable()) {
					ls[i].setState(1);
				}
			}
		}
	}

	/**
	 * Twelve hidden buttons, each with a listener bound to its index; drawPlotCrops later sets
	 * their image and visibility.
	 */
	private void createPlotButtons() {
		plotButtons = new HelpButton[12];
		for (int i = 0; i < plotButtons.length; i++) {
			plotButtons[i] = new HelpButton(getContext());
			plotButtons[i].setVisible(false);
			plotButtons[i].setClickListener(new CropPlotClickListener(this, i));
		}
	}

	/**
	 * 发送铲除请求（1809）
	 */
	public void sendDigRequest(int index) {
		// Packet: short 1809, session key, plot number as one byte; the same layout as 1806 under
		// another command id, after which the view returns to the main screen.
		ByteArrayOutputStream bout;
		DataOutputStream dout;
		try {
			waitingSend = true;
			bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);
			dout.writeShort(1809);
			dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");//用户名
			dout.writeByte(index);//土地编号
			String send = "发送铲除请求, 土地编号 fieldNum = " + index;
			DebugLog.logVerbose("联网", send);
			FarmEventListener listener = new FarmEventListener(this);
			listener.plotId = index;
			NetManager.send(1809, bout.toByteArray(), listener, send, true);
			FarmGardenView.viewState = 10;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onLoad sets state 0 and the state-0 step sets state 1 within the same call, so the first
	 * frame loads, builds and draws.
	 */
	@Override
	public void draw(GL10 gl) {
		if (isShown()) {
			if (state == -1) {
				onLoad(gl);
			}

			if (state == 0) {
				loadImages();
				buildFriendList();
				sendRefreshFriendState();
				state = 1;
			}

			if (state == 1) {
				if (farmBg != null) {
					farmBg.draw(gl, getX(), getY(), 20);
				}

				// 好友列表
				if (friendList != null) {
					// The friend list is right-aligned against x+649 minus the actIcon width, with
					// the refresh button and its caption just below it.
					friendList.setPosition(getX() + 649 - actIcon.getWidth() - 4, getY() + 138);
					friendList.draw(gl);
					if (refreshButton != null) {
						refreshButton.setPosition(getX() + 649 - actIcon.getWidth(), getY() + 138 + friendList.getHeight2());
						refreshButton.draw(gl);
						paint.setColor(0xff000000);

						fontRenderer.drawText5(gl, "刷新好友列表",
								getX() + 652 - actIcon.getWidth() + refreshButton.getWidth2(),
								refreshButton.getHeight2() / 2 + getY() + 138 + friendList.getHeight2(),
								6, paint);
					}
				}

				if (closeResourceButton != null) {
					closeResourceButton.setPosition(getX() + getWidth2() - 17 - backPressImage.getWidth(), getY() + 17);
					closeResourceButton.draw(gl);
				}

				if (helpButton != null) {
					helpButton.setPosition(getX() + 543, getY() + 23);
					helpButton.draw(gl);
					if (helpIcon1 != null) {
						helpIcon1.draw(gl, helpButton.getX() + helpButton.getWidth2() / 2,
								helpButton.getY() + helpButton.getHeight2() / 2, 3);
						// 注灵冷却中
						if (GameData.getInstance().roles[GameData.roleIndex].farm.growTimer != null
								&& !GameData.getInstance().roles[GameData.roleIndex].farm.growTimer.isFinished()
								&& GameData.getInstance().roles[GameData.roleIndex].farm.expCap < 10) {
							CommonUtils.drawGlTextScaled(gl, "注灵：" + GameData.getInstance().roles[GameData.roleIndex].farm.expCap + "/10  "
									+ GameData.getInstance().roles[GameData.roleIndex].farm.growTimer.getTimeText(0),
									getX() + 390, getY() + 28,
									0xffff0000, 0xff000000, 6, paint);
						} else if (GameData.getInstance().roles[GameData.roleIndex].farm.expCap < 10) {
							fontRenderer.drawText4(gl, "注灵：" + GameData.getInstance().roles[GameData.roleIndex].farm.expCap + "/10  可注灵",
									getX() + 390, getY() + 28, 0xffffff00, 0xff000000, 6, paint);
						} else {
							fontRenderer.drawText4(gl, "注灵：10/10  注灵已满", getX() + 390, getY() + 28,
									0xffff0000, 0xff000000, 6, paint);
						}
					}
				}

				paint.setColor(0xffffff00);
				GameData.getInstance().moneyLabel.draw(gl, getX() + 97, getY() + 28, 3);
				GameData.getInstance().goldLabel.draw(gl, getX() + 218, getY() + 28, 3);
				GameData.getInstance().reputationLabel.draw(gl, getX() + 337, getY() + 28, 3);

				// 左下角
				if (isOwnFarm && landButton != null) {
					landButton.setPosition(getX() + landButton.getWidth2() / 2, getY() + getHeight2() - landButton.getHeight2());
					landButton.draw(gl);
				}

				// 农场等级、经验和今日蹭取次数
				if (menuBg != null) {
					menuBg.drawPart(gl, menuBg.getWidth() - 375, 0, 375, menuBg.getHeight(), 0, getX(), getY() + 50,
							20, 255, 1.0, 1.0);

					// With isOwnFarm set, the title shows currentFriend's name and farmInfo's
					// level; otherwise it shows ownerRole's name with the role's own farm level
					// and farmInfo's experience, which is dropped from level 80 upward.
					if (isOwnFarm) {
						if (currentFriend != null && farmInfo != null) {
							String str = currentFriend.getName() + "的仙草园   " + "Lv." + farmInfo.farmLevel;
							fontRenderer.drawText5(gl, str + "", getX() + 25, menuBg.getHeight() / 2 + getY() + 50,
									6, paint);
						}
					} else if (ownerRole != null && GameData.getInstance().roles[GameData.roleIndex].farm != null) {
						String str;
						if (GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel < 80) {
							str = ownerRole.name + "的仙草园   " + "Lv."
									+ GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel + "   "
									+ "经验值 " + farmInfo.farmExp + "/" + farmInfo.getExpNeeded();
						} else {
							str = ownerRole.name + "的仙草园   " + "Lv."
									+ GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel;
						}
						fontRenderer.drawText5(gl, str + "", getX() + 25, menuBg.getHeight() / 2 + getY() + 50,
								6, paint);
					}

					// The daily take counter turns red once 20 takes are used.
					int harvestColor = GameData.getInstance().eliteCount < 20 ? 0xffffff00 : 0xffff0000;
					String text = "今日蹭取：" + GameData.getInstance().eliteCount + "/20次";
					fontRenderer.drawText4(gl, text, getX() + 390, menuBg.getHeight() / 2 + getY() + 50,
							harvestColor, 0xff000000, 6, paint);
				}

				// 骑乘动画
				if (frameAnimation != null) {
					frameAnimation.setAlpha(255);
					frameAnimation.setPosition(getX() + 100, getY() + 370);
					frameAnimation.draw(gl);

					if (CityScene.frameCounter % 2 == 0) {
						frameAnimation.advance(true);
					}
				}
				if (wlIcon != null) {
					wlIcon.draw(gl, getX() + 216, getY() + 320, 24);
				}

				// Rebuilt just before drawPlots because drawPlotCrops walks plotButtons.
				if (needReloadButtons) {
					createPlotButtons();
					needReloadButtons = false;
				}
				drawPlots(gl);

				// The panels for views 12, 13 and 14 are drawn after the plots so they overlay
				// them.
				if (FarmGardenView.viewState == 12) {
					drawHarvestDialog(gl);
				} else if (FarmGardenView.viewState == 13) {
					drawPlantDialog(gl);
				} else if (FarmGardenView.viewState == 14 && mountPanel != null) {
					mountPanel.draw(gl);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent motionEvent) {
		// Once shown, every touch counts as handled, even while a request is pending or loading is
		// unfinished; only a hidden widget returns false.
		boolean handled = true;
		if (!isShown()) {
			handled = false;
		} else if (!waitingSend && state == 1) {
			// In view 12 the controls are tried in order (close, plant, list, refresh, upgrade,
			// seed preview) and the first that takes the touch stops the rest; the crop list
			// receives touches only inside its rectangle.
			if (viewState == 12) {
				if (showingHelp) {
					if (resetFlagButton != null) {
						resetFlagButton.onTouchEvent2(motionEvent);
					}
				} else if ((plantCloseButton == null || !plantCloseButton.onTouchEvent2(motionEvent))
						&& (plantButton == null || !plantButton.onTouchEvent2(motionEvent))) {
					if (cropItemList2 != null
							&& Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0,
									cropItemList2.getX(), cropItemList2.getY(),
									cropItemList2.getWidth2(), cropItemList2.getHeight2())) {
						cropItemList2.onTouchEvent2(motionEvent);
					} else if (refreshFriendButton == null || !refreshFriendButton.onTouchEvent2(motionEvent)) {
						if (refreshFriendButton != null) {
							refreshFriendButton.setPressed(false);
						}
						if (upgradeQualityButton == null || !upgradeQualityButton.onTouchEvent2(motionEvent)) {
							if (upgradeQualityButton != null) {
								upgradeQualityButton.setPressed(false);
							}
							if (seedPreviewButton != null) {
								seedPreviewButton.onTouchEvent2(motionEvent);
							}
						}
					}
				}
			} else if (viewState == 10) {
				// In view 10 the order is refresh, close, friend list, help, land, then each
				// plot's action button before its hit area; a touch outside the friend list clears
				// selectedPartner.
				if (refreshButton == null || !refreshButton.onTouchEvent2(motionEvent)) {
					if (refreshButton != null) {
						refreshButton.setPressed(false);
					}
					if (closeResourceButton == null || !closeResourceButton.onTouchEvent2(motionEvent)) {
						if (friendList != null
								&& Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0,
										friendList.getX(), friendList.getY(),
										friendList.getWidth2(), friendList.getHeight2())) {
							if (friendList.onTouchEvent2(motionEvent)) {
								return handled;
							}
						} else {
							selectedPartner = null;
						}
						if ((helpButton == null || !helpButton.onTouchEvent2(motionEvent))
								&& (landButton == null || !landButton.onTouchEvent2(motionEvent))) {
							//循环每一个土地
							for (int i = 0; plotButtons != null && i < plotButtons.length; i++) {
								if (plotButtons[i] != null && plotButtons[i].isShown() && plotButtons[i].onTouchEvent2(motionEvent)
										|| plotStateButtons != null && plotStateButtons[i] != null
										&& plotStateButtons[i].onTouchEvent2(motionEvent)) {
									return handled;
								}
							}
							for (int i = 0; farmInfo != null && farmInfo.plots != null && i < farmInfo.plots.length; i++) {
							}
							// 在别人农场点击坐骑
							if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && frameRects != null
									&& Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0,
											getX() + 100 - frameRects[2] / 2, getY() + 370 - frameRects[3],
											frameRects[2], frameRects[3])
									&& !isOwnFarm) {
								int[][] sb = FunctionMenu.getInstance().getFunctionSubIds(24);
								// With no sub ids for function 24 the mount panel opens as view
								// 14. A first row of [1, n] reports the level n needed; anything
								// else reports the mount as not open.
								if (sb == null) {
									DebugLog.logVerbose("仙草园", "X = " + (getX() + 100 - frameRects[2] / 2)
											+ "Y = " + (getY() + 370 - frameRects[3])
											+ "W = " + frameRects[2] + "H = " + frameRects[3]);
									viewState = 14;
									MountPanel.show(getContext()).setGravity(10);
									mountPanel = MountPanel.show(getContext());
									return handled;
								}
								if (sb.length > 0 && sb[0].length >= 2 && sb[0][0] == 1) {
									DialogUtil.showMessage("提示", "坐骑" + sb[0][1] + "级开启", null);
									return handled;
								}
								DialogUtil.showMessage("提示", "坐骑暂未开启", null);
							}
							return handled;
						}
					}
				}
			} else if (viewState == 13) {
				// In view 13 close and accelerate are tried first, then remove; a touch that
				// misses a touch-listener button clears its pressed flag.
				if ((resetStateClickButton == null || !resetStateClickButton.onTouchEvent2(motionEvent))
						&& (accelerateButton == null || !accelerateButton.onTouchEvent2(motionEvent))) {
					if (accelerateButton != null) {
						accelerateButton.setPressed(false);
					}
					if ((removeCropButton == null || !removeCropButton.onTouchEvent2(motionEvent)) && removeCropButton != null) {
						removeCropButton.setPressed(false);
					}
				}
			} else if (viewState == 14 && mountPanel != null) {
				mountPanel.onTouchEvent2(motionEvent);
			}
		}
		return handled;
	}

	/**
	 * 添加Partner，转换为Partner数组
	 * @param first
	 * @param second
	 * @return
	 */
	public Partner[] addPartner(Partner[] first, Partner second) {
		// Copies first into a new array one longer and puts second last, e.g. [A, B] plus C gives
		// [A, B, C]; with first null the result holds only second.
		Partner[] partners = null;
		if (second != null) {
			if (first != null) {
				partners = new Partner[first.length + 1];
				for (int i = 0; i < partners.length; i++) {
					if (i < first.length) {
						partners[i] = first[i];
					} else {
						partners[i] = second;
					}
				}
				return partners;
			}
			partners = new Partner[] {second};
		}
		return partners;
	}

	public void onLoad(GL10 gl) {
		// The paint and text renderer are made only once and reused on later loads.
		if (paint == null) {
			paint = Tools.createDefaultPaint();
			paint.setTextSize(15.0F);
			paint.setFakeBoldText(true);
			paint.setAntiAlias(true);
		}

		if (this.fontRenderer == null) {
			this.fontRenderer = GlDrawer.getInstance(gl);
		}

		// Points the view at the current role's own farm and opens every plot that reports
		// isAvailable.
		farmInfo = GameData.getInstance().roles[GameData.roleIndex].farm;
		for (int i = 0; farmInfo.plots != null && i < farmInfo.plots.length; i++) {
			if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].isAvailable()) {
				GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(1);
			}
		}

		needReloadButtons = true;

		if (ownerRole == null) {
			ownerRole = GameData.getInstance().roles[GameData.roleIndex];
		}

		if (gridPositions == null) {
			gridPositions = new int[12][2];
		}
		if (plotFlags == null) {
			plotFlags = new boolean[12];
		}

		// Lock icon offsets per plot, relative to the widget; entries beyond index 11 would stay
		// at (0, 0).
		if (statePositions == null) {
			if (farmInfo != null && farmInfo.plots != null) {
				statePositions = new int[farmInfo.plots.length][2];
			} else {
				statePositions = new int[12][2];
			}

			for (int i = 0; statePositions != null && i < statePositions.length; i++) {
				if (i == 0) {
					statePositions[i][0] = 229;
					statePositions[i][1] = 419;
				}
				if (i == 1) {
					statePositions[i][0] = 309;
					statePositions[i][1] = 418;
				}
				if (i == 2) {
					statePositions[i][0] = 389;
					statePositions[i][1] = 418;
				}
				if (i == 3) {
					statePositions[i][0] = 321;
					statePositions[i][1] = 351;
				}
				if (i == 4) {
					statePositions[i][0] = 402;
					statePositions[i][1] = 350;
				}
				if (i == 5) {
					statePositions[i][0] = 481;
					statePositions[i][1] = 350;
				}
				if (i == 6) {
					statePositions[i][0] = 200;
					statePositions[i][1] = 291;
				}
				if (i == 7) {
					statePositions[i][0] = 278;
					statePositions[i][1] = 288;
				}
				if (i == 8) {
					statePositions[i][0] = 359;
					statePositions[i][1] = 269;
				}
				if (i == 9) {
					statePositions[i][0] = 291;
					statePositions[i][1] = 201;
				}
				if (i == 10) {
					statePositions[i][0] = 373;
					statePositions[i][1] = 202;
				}
				if (i == 11) {
					statePositions[i][0] = 454;
					statePositions[i][1] = 216;
				}
			}
		}

		// The crop tables are read from the role's farm only once and kept for later loads.
		if (cropQualityColors == null) {
			cropQualityColors = GameData.getInstance().roles[GameData.roleIndex].farm.getQualityValues();
		}

		if (cropNames == null) {
			cropNames = GameData.getInstance().roles[GameData.roleIndex].farm.getCropNames();
		}

		if (cropTypeIds2 == null) {
			cropTypeIds2 = GameData.getInstance().roles[GameData.roleIndex].farm.getCropIds();
		}

		if (seedImages == null && cropTypeIds2 != null) {
			seedImages = new Texture2D[cropTypeIds2.length];
		}

		// cropTypeIds2 must be non-null by now, since its length sizes this array.
		if (cropAnims == null) {
			cropAnims = new SpriteAnimation[cropTypeIds2.length];
			DebugLog.logVerbose("仙草园", "动画状态：" + cropAnims.length + "土地长度 ："
					+ GameData.getInstance().roles[GameData.roleIndex].farm.plots.length);
		}

		// Sets up the state-0 load and starts on the main view.
		state = 0;
		viewState = 10;
	}

	@Override
	public void recycle() {
		// Frees only the positive page id; release also clears the negated one. The flag loaded is
		// not reset, while state goes back to 0, so the next draw reloads textures without running
		// onLoad unless reset is called.
		App.getInstance().getGameView().releaseTextures(FarmGardenView.getPageId());
		App.getInstance().getGameView().clearGroup(FarmGardenView.getPageId());
		// Cancels the timer registered under id 2.
		TimerManager.getInstance().cancelById(2);

		farmBg = null;

		state = 0;

		isOwnFarm = false;
		currentFriend = null;
		friendsWithFarm = null;
	}

	@Override
	public void close() {
		// Unselects menu function 32 and restores the city scene state from this widget's gravity
		// before freeing resources.
		FunctionMenu.getInstance().setFunctionSelected(32, false);
		CityScene.getInstance().state = getGravity();
		recycle();
	}

	/**
	 * Makes the next draw run onLoad again.
	 */
	public void reset() {
		state = -1;
	}

	/**加载当前角色坐骑的骑乘动画*/
	public void loadMountAnimation() {
		// Only a role with a mount gets an animation; without one, frameAnimation and frameRects
		// keep their earlier values, which are null on a first load, so no mount is drawn or
		// tappable.
		int i = 0;
		if (GameData.getInstance().roles[GameData.roleIndex].mount != null) {
			MountData mRole = new MountData(GameData.getInstance().roles[GameData.roleIndex].mount.getId());
			String path = mRole.getAnimPath();
			DebugLog.logDebugCall(logTag, "Farm_Mount", mRole.getName() + " 坐骑AV路径=" + path);
			frameAnimation = new SpriteAnimation();
			frameAnimation.loadData(path, "pics", getPageId());
			frameAnimation.setAnim(1);

			if (frameAnimation != null) {
				// Quad data from getQuads(0, 2) gives the tap box used in onTouchEvent2.
				frameRects = frameAnimation.getQuads(0, 2);
				String str = "";
				for (; frameRects != null && i < frameRects.length; i++) {
					str = str + frameRects[i] + "  ";
				}
			}
		}
	}

	/**
	 * Creates one listener bound to this view on first request and returns the same one
	 * afterwards; create registers it with the socket connection.
	 */
	public PlantPushListener getHelpPanel() {
		if (plantPushListener == null) {
			plantPushListener = new PlantPushListener(this);
		}
		return plantPushListener;
	}

}
