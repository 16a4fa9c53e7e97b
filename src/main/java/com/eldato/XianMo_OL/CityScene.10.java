package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.ItemShopPanel;
import com.eldato.UI.LoadingTextAnimator;
import com.eldato.UI.ScrollContainer;
import com.eldato.UI.TreasureItem;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class CityScene {
	public static boolean sceneFlag;
	static CityScene instance;
	public static short frameCounter;
	static final String logTag = CityScene.class.getSimpleName() + " ";
	public static int[] tempPoint = new int[2];
	byte[] buffer;
	boolean appearPlaying;
	boolean activeFlag;
	SpriteAnimation extraAnim;
	long lastTime;
	public BattleManager2 battle;
	public IconButton[] awardButtons;
	public IconButton awardHolder;
	public boolean sceneVisible;
	public boolean factionMapFlag;
	public int state;
	public EscortEventData autoFightHandler;
	/** 镜头是否固定在指定位置 */
	boolean cameraLocked;
	boolean movingFlag;
	private boolean bossWaiting;
	private TileMap bgLayer;
	private TileMap fgLayer;
	/** 换地图时是否保留精灵层 */
	boolean keepSprites;
	boolean waitingFlag;
	public boolean autoMove;
	/** 战斗结束后要执行的事件 */
	byte afterBattleEvent;
	private int factionX;
	private int factionY;
	private int factionDir;
	private boolean announcementShown;
	private ScrollContainer announcementView;
	private Paint titlePaint;
	private String announcement;
	private SpriteAnimation announcementBg;
	private SpriteAnimation announcementArrow;
	private TreasureItem bottomBar;
	private int bgOffsetX;
	private TileMap2 buildingLayer1;
	private TileMap2 buildingLayer2;
	byte autoFightMode;
	private int savedX;
	private int savedY;
	private int savedDir;
	boolean busyFlag;
	int battleType;
	private int targetMapId;
	private boolean appearFading;
	private SpriteAnimation appearAnim;
	WorldMap worldMap;
	private boolean taskPathPending;
	private TaskData pathTask;
	private boolean bossMode;
	private LoadingTextAnimator loadingView;
	private boolean lockedFlag;
	public Paint paint;
	boolean taskSubmitting;
	TaskItem completedTask;
	CityNpc taskNpc;
	boolean autoEnterCopy;
	/** 材料目标副本编号 */
	private int itemCopyNum;
	private int[] values;
	private boolean bossFound;
	public TileMap background;
	private int lockedCameraX;
	private int lockedCameraY;
	boolean dialogOpen;
	boolean changed;
	boolean copyReady;
	private boolean effectPlaying;
	private SpriteAnimation effectAnim;
	private boolean infoScrolling;
	private int infoIndex;
	private boolean drawAlphaBg;
	private boolean infoVisible;
	private String[] infoLines;
	/** 滚动信息显示的开始时间 */
	private long infoStartTime;
	private long infoEndTime;
	private long infoDuration;
	private long infoElapsed;
	private byte infoOffset;
	// 是否在滚动之间加多空格
	private boolean addSpaces;
	public int cameraX;
	public int cameraY;
	private int[][] pathPoints;
	private String[] scrollInfos;
	public TileMap2 enemyManager;
	public boolean teachPending;
	CopyMap copyMap;
	AutoPathSprite battleResult;
	ScriptRunner scriptRunner;
	boolean opened;
	public SceneData cityInfo;
	SpriteAnimation animation;
	short[] region;
	boolean appearActive;
	byte appearDirection;
	Sprite2 activeNpc;
	short appearX;
	short appearY;
	int appearStep;
	boolean autoMove2 = true;
	private int gap = 4;
	private int scrollCount = 5;
	// 屏外文字走动的速率
	private byte scrollSpeed = 2;
	public short[] cityRect = { 100, 300, 1500, 140 };
	private final byte fontUnit;
	public Context context;

	/**
	 * result 1 is handled as a victory and any other value as a defeat. The music switches back to
	 * the copy map first, whatever the result.
	 */
	public void onBattleResult(int result) {
		autoMove = false;
		App.getInstance().playMusic(copyMap.music, 100, true);
		DebugLog.logCall(logTag, "returnCopyMap", "战斗结束返回副本，战斗结果="
				+ result);
		if (result == 1) {
			// All waves are cleared once the battle state reaches the enemy count. Only then is
			// the copy submitted, in both the event and no-event cases.
			if (copyMap.getBattleState() >= copyMap.getEnemyCount()) {
				if (copyMap != null && copyMap.hasEndEvent()) {
					DebugLog.logCall(logTag, "returnCopyMap",
							"战斗胜利，副本所有波怪杀完，开始执行战斗后事件");
					// The after-battle event is set on the shared instance, not on this, and then
					// the scene is suspended. The value 2 marks the end-of-copy event; 1 marks the
					// event-battle case.
					instance.afterBattleEvent = 2;
					suspend();
				} else {
					DebugLog.logCall(logTag, "returnCopyMap",
							"战斗胜利，副本所有波怪杀完，无事件掉宝箱");
					// The player is placed 180 to the left of the copy's end position. The camera
					// is recentred on that spot before the box animation loads.
					GameData.getInstance().players[GameData.selfIndex].setPosition(
							copyMap.endPos[0] - 180, copyMap.endPos[1]);
					GameData.getInstance().players[GameData.selfIndex].moving = false;
					GameData.getInstance().players[GameData.selfIndex].setState(1);

					updateCamera(GameData.getInstance().players[GameData.selfIndex].x,
							GameData.getInstance().players[GameData.selfIndex].y,
							GlDrawer.getWidth(),
							GlDrawer.getHeight());

					loadBoxAnimation();
					bossMode = true;
					state = 0;
				}
				// 提交副本；
				TaskData.itemStore.submitCopy(copyMap.getCopyMapId());
				if (copyMap.getDifficulty() == 2) {
					LiveAndChallengeData.addLiveProgress(16, 1, 1, true);
					LiveAndChallengeData.addLiveProgress(16, 1, 2, true);
				}
			} else {
				DebugLog.logCall(logTag, "returnCopyMap", "isDrawAlphaBg="
						+ drawAlphaBg);
				DebugLog.logCall(logTag, "returnCopyMap", "eventBattle="
						+ bossFound);
				DebugLog.logCall(logTag, "returnCopyMap", "战斗胜利，杀了"
						+ (int) copyMap.getBattleState() + "波怪");
				if (bossFound) {
					instance.afterBattleEvent = 1;
					suspend();
					bossFound = false;
				} else {
					// 战斗没有结束
					GameData.getInstance().players[GameData.selfIndex].moving = false;
					GameData.getInstance().players[GameData.selfIndex].setState(1);

					FunctionMenu.getInstance().setModeCollapsed();

					state = 0;

				}
			}
			// The finished battle sprite is hidden and removed only after a victory. The defeat
			// branch below still reads it.
			if (battleResult != null) {
				battleResult.setShown(false);
				removeSpritesById(battleResult.id);
				battleResult = null;
			}
		} else {
			DebugLog.logCall(logTag, "returnCopyMap", "战斗失败");
			if (bossFound) {
				instance.afterBattleEvent = 1;
				suspend();
				bossFound = false;
			} else {
				// 战斗失败
				GameData.getInstance().players[GameData.selfIndex].setPosition(
						battleResult.route[0] - 150,
						GameData.getInstance().players[GameData.selfIndex].y);
				GameData.getInstance().players[GameData.selfIndex].moving = false;
				GameData.getInstance().players[GameData.selfIndex].setState(1);

				updateCamera(GameData.getInstance().players[GameData.selfIndex].x,
						GameData.getInstance().players[GameData.selfIndex].y,
						GlDrawer.getWidth(),
						GlDrawer.getHeight());

				FunctionMenu.getInstance().setModeCollapsed();

				state = 0;

			}
		}
	}

	/**
	 * Centres the camera on (x, y), then clamps it to [0, map size - screen size]. A map smaller
	 * than the screen pins the camera at 0. For example, x=100 with width 800 gives -300, clamped
	 * to 0. The background map is read here before any null check, so it must already be loaded.
	 */
	public void updateCamera(int x, int y, int width, int height) {
		cameraX = x - width / 2;
		cameraY = y - height / 2;
		if (cameraX < 0) {
			cameraX = 0;
		} else if (cameraX > background.getWidth() - width) {
			cameraX = background.getWidth() - width;
			if (cameraX < 0)
				cameraX = 0;
		}
		if (cameraY < 0) {
			cameraY = 0;
		} else if (cameraY > background.getHeight() - height) {
			cameraY = background.getHeight() - height;
			if (cameraY < 0)
				cameraY = 0;
		}

		// The far layer scrolls in proportion to the main map. With a main map 2000 wide, a far
		// layer 1200 wide and a screen 800 wide, cameraX=600 gives 600*400/1200 = 200. Without a
		// far layer, bgOffsetX keeps its last value, which loadMap resets to 0.
		if (bgLayer != null) {
			bgOffsetX = cameraX * (bgLayer.getWidth() - width)
					/ (background.getWidth() - width);
			bgLayer.setViewport(bgOffsetX, 0, width, height);
		}
		// 建筑
		if (buildingLayer1 != null)
			buildingLayer1.setViewport(bgOffsetX, 0, width, height);
		if (background != null)
			background.setViewport(cameraX, cameraY, width, height);
		if (fgLayer != null)
			fgLayer.setViewport(cameraX, cameraY, width, height);
		if (enemyManager != null)
			enemyManager.setViewport(cameraX, cameraY, width, height);
		if (buildingLayer2 != null)
			buildingLayer2.setViewport(cameraX, cameraY, width, height);
	}

	public void openShop(int flag, CityNpc npcEntity) {
		DebugLog.logCall(logTag, "openShop", "打开普通商店界面");
		ItemShopPanel.open(context, flag, npcEntity);
		closeInterfaces();
		dialogOpen = false;

		changed = false;
		copyReady = false;
		state = 0;

		FunctionMenu.getInstance().updateFunctions();
		// The return scene is read from FunctionMenu.sceneId before the next statement overwrites
		// it with flag. Swapping these two lines would return the shop to itself.
		ItemShopPanel.instance.setReturnScene(FunctionMenu.sceneId);
		App.getInstance().getGameView().addPanel(ItemShopPanel.instance);

		FunctionMenu.sceneId = flag;
	}

	/**
	 * 进入地图
	 * 
	 * @param mapId
	 *            地图编号
	 */
	public void enterBattle(int mapId, TaskData task) {
		closeInterfaces();
		battleType = 0;
		App.getInstance().getLoadView().startLoading(new MapSwitchLoader(this));
		// The position is saved in the faction slot or the regular slot depending on
		// factionMapFlag, so each kind of map restores its own spot.
		if (factionMapFlag) {
			factionX = GameData.getInstance().players[GameData.selfIndex].x;
			factionY = GameData.getInstance().players[GameData.selfIndex].y;
			factionDir = GameData.getInstance().players[GameData.selfIndex].motion.getDirection();
		} else {
			savedX = GameData.getInstance().players[GameData.selfIndex].x;
			savedY = GameData.getInstance().players[GameData.selfIndex].y;
			savedDir = GameData.getInstance().players[GameData.selfIndex].motion.getDirection();
		}
		this.targetMapId = mapId;
		// A path request is queued only when a task is given. A null task just switches maps.
		if (task != null) {
			taskPathPending = true;
		}
		FunctionMenu.getInstance().openFunction(38, false);
		beginMapSwitch();
	}

	public void openPowerAddTime(long time) {
		if (GameData.getInstance().getPower() < GameData.maxPower) {
			// Only one power timer is kept. It is created on first use and reset afterwards. At
			// full power it is stopped but the reference is kept, so a later call resets the same
			// timer.
			if (GameData.getInstance().powerTimer == null) {
				GameData.getInstance().powerTimer = new PowerTimer(TimerManager.getInstance(), time,
						new PowerTimerListener(this));
				TimerManager.getInstance().addTimer(GameData.getInstance().powerTimer);
			} else {
				GameData.getInstance().powerTimer.reset(time);
			}
			DebugLog.logCall(logTag, "openPowerAddTime",
					"开启半小时加体力时间倒计时" + CommonUtils.formatTime(time));
		} else {
			if (GameData.getInstance().powerTimer != null) {
				GameData.getInstance().powerTimer.stop(true);
			}
			DebugLog.logCall(logTag, "openPowerAddTime",
					"关闭半小时加体力时间倒计时");
		}
	}

	public void setListener(TreasureItem bottomBar) {
		this.bottomBar = bottomBar;
		switchMode((byte) -6);
	}

	/**
	 * 设置进入的副本
	 */
	public void setBattle(CopyMap fb) {
		battleType = 0;
		App.getInstance().getLoadView().startLoading(new ResetListener(this));

		savedX = GameData.getInstance().players[GameData.selfIndex].x;
		savedY = GameData.getInstance().players[GameData.selfIndex].y;
		savedDir = GameData.getInstance().players[GameData.selfIndex].motion.getDirection();
		this.copyMap = fb;
		// The wave count restarts at 0 for every copy entered, which the victory check in
		// onBattleResult relies on.
		this.copyMap.setBattleState(0);
	}

	/**
	 * 根据任务数据进行寻路动作和战斗处理
	 * 
	 * @param taskData
	 */
	public void findPathByTask(TaskData taskData) {
		if (taskData != null) {
			DebugLog.logCall(
					logTag,
					"findPathByTask",
					"任务“" + taskData.name
							+ "”寻路");
			pathTask = taskData;
			int request[] = taskData.getPathData();
			DebugLog.logInts(logTag, "findPathByTask", request, "寻路数据");
			// request[0] picks the kind of path: 1 an NPC, 2 the copy NPC, 3 an elite copy, 4 and
			// 5 fixed NPCs. request[1] is a map id and request[2] an NPC or copy id. Any other
			// kind does nothing.
			if (request != null) {
				if (request[0] == 1) {
					int mapId = request[1];
					int npcId = request[2];
					if (mapId == cityInfo.getMapId()) {
						PathMover i = findEntity(npcId, 3);

						if (i != null) {
							walkTo(0, 0, i, null);
						}
					} else {
						enterBattle(cityInfo.getMapId(), taskData);
					}
				} else if (request[0] == 2) {
					int mapId = request[1];
					int copyMapId = request[2];
					setTargetCopyNum(copyMapId);
					if (mapId == cityInfo.getMapId()) {
						PathMover i = findEntity(GameData.copyNpcId, 3);
						if (i != null) {
							walkTo(0, 0, i, null);
						}
					} else {
						enterBattle(cityInfo.getMapId(), taskData);
					}
				} else if (request[0] == 3) {
					int j[][] = FunctionMenu.getInstance().getFunctionSubIds(18);// 精英副本
					// A null result is taken to mean the elite copy may be entered. Otherwise a
					// tip is shown, naming the level from j[0][1] when the first row starts with
					// 1.
					if (j == null) {
						int mapId = request[1];
						int copyMapId = request[2];
						setTargetCopyNum(copyMapId);
						if (getDelay() > 0 && !CopyMap.isSpecial(mapId)) {
							autoEnterCopy = true;
							// 跳转到精英副本界面
							sendGetCopyMapList(mapId, 2, false, 2);
						} else {
							enterBossScene(mapId, 0);
						}
					} else {
						if (j.length > 0 && j[0].length >= 2 && j[0][0] == 1) {
							DialogUtil.showTip(
									"提示",
									"精英副本"
											+ j[0][1]
											+ "级开启", null);
						} else {
							DialogUtil.showTip("提示", "精英副本暂未开启",
									null);
						}
					}
				} else if (request[0] == 4) {
					PathMover i = findEntity(GameData.trapNpcId, 3);
					if (i != null) {
						walkTo(0, 0, i, null);
					}
				} else if (request[0] == 5) {
					PathMover i = findEntity(GameData.escortNpcId, 3);
					if (i != null) {
						walkTo(0, 0, i, null);
					}
				}
			}
		}

	}

	public void findPathByItem(InventoryItem item) {
		itemCopyNum = item.getSourceId();
		short copyId = CopyMap
				.getCopyIdByItem(itemCopyNum);

		DebugLog.logCall(logTag, "itemFindPath", "材料目标副本编号=" + itemCopyNum);
		// A source id of 0 or less, or a copy that is already open, opens the copy directly
		// without asking the server for the list.
		if (itemCopyNum > 0 && !CopyMap.isOpen(copyId)) {
			autoEnterCopy = true;
			sendGetCopyMapList(copyId, 1, false, 2);
		} else {

			openGeneralCopyMap(copyId, 1);

		}
	}

	public void sendCompleteTask(TaskItem taskInfo, CityNpc nd) {
		if (taskInfo != null && nd != null) {
			try {
				// The task and NPC are held on the scene and the submitting flag is raised before
				// the request goes out.
				taskSubmitting = true;
				this.completedTask = taskInfo;
				this.taskNpc = nd;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(bos);

				// Packet layout: a short code, the UTF session key (an empty string when there is
				// none), then the int task id. The same code is passed to send.
				dos.writeShort(703);
				dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
						: "");
				// 任务id
				dos.writeInt(taskInfo.getId());

				String actionInfo = "发送向NPC" + nd.getName()
						+ "交任务" + taskInfo.getId();
				DebugLog.logCall(logTag, "sendCompleteTask",
						actionInfo);
				NetManager.send(703,
						bos.toByteArray(),
						new HttpResultListener(this),
						actionInfo,
						true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void addScrollInfo(String str) {
		// Null or empty strings are never appended.
		if (!CommonUtils.isNullOrEmpty(str)) {
			this.scrollInfos = Tools.appendString(this.scrollInfos, str);
			DebugLog.logDebugCall(logTag, "addScrollInfo", "string="
					+ str.length() + "," + str);
		}
	}

	public void startScrollInfo(String text, long infoStartTime, long infoEndTime, int count,
			long duration, int speed, boolean addSpaces) {
		infoVisible = true;
		infoScrolling = true;
		infoIndex = 0;
		this.infoStartTime = infoStartTime;
		this.infoEndTime = infoEndTime;
		scrollCount = count;
		infoDuration = duration;
		infoOffset = 0;
		scrollSpeed = (byte) speed;
		this.addSpaces = addSpaces;
		// The text is split at "|" and wrapped to the screen width minus 40. Index, offset and
		// elapsed time all restart at 0.
		infoLines = Tools.splitText(paint, text, "|", GlDrawer.getWidth() - 40);
		infoElapsed = 0L;
	}

	/**
	 * 设置背景地图、主地图、前景地图、精灵和上下层建筑物
	 * 
	 * @param bgMap
	 *            背景地图
	 * @param mainMap
	 *            主要地图
	 * @param fgMap
	 *            前景地图
	 * @param res
	 *            精灵资源
	 * @param buildingA
	 *            下层建筑物
	 * @param buildingB
	 *            上层建筑物
	 * @param sceneId
	 *            加载类型
	 */
	public void loadMap(String bgMap, String mainMap, String fgMap, String res,
			String buildingA, String buildingB, int sceneId) {
		App.getInstance().getGameView().beginMapChange();
		background = null;
		bgLayer = null;
		fgLayer = null;
		// Old maps are cleared before any new ones load. With keepSprites, the sprite layer object
		// is reused but emptied, and both building layers are detached because they are rebuilt
		// below.
		App.getInstance().getGameView().clearMaps();
		if (!keepSprites) {
			enemyManager = null;
			App.getInstance().getGameView().clearSprites();
		} else {

			App.getInstance().getGameView().removeSpriteLayer(buildingLayer1);
			App.getInstance().getGameView().removeSpriteLayer(buildingLayer2);
			if (enemyManager != null) {
				DebugLog.logCall(logTag, "loadMap", "换地图前的精灵数量为"
						+ enemyManager.sprites.length);
				enemyManager.clear();
				DebugLog.logCall(logTag, "loadMap", "换地图前的精灵数量为"
						+ enemyManager.sprites.length);
			}
		}

		cameraX = 0;
		cameraY = 0;
		bgOffsetX = 0;

		if (bgMap != null && !bgMap.equals("")) {
			bgLayer = App.getInstance().getGameView().loadBackground(bgMap, sceneId);
		} else {
			bgLayer = null;
		}

		buildingLayer1 = new TileMap2();
		if (buildingA != null && !buildingA.equals("") && buildingLayer1 != null) {
			buildingLayer1.load("/building/" + buildingA + ".dat",
					"/sprite/", "/sprite/pics");
			App.getInstance().getGameView().addLowerBuildings(buildingLayer1);
		}

		if (mainMap != null && !mainMap.equals("")) {
			// 获得大地图
			background = App.getInstance().getGameView().loadMainMap(mainMap, sceneId);
			// The walk area comes from region 2 of the main map. It falls back to the same default
			// as the field initializer when the map has none.
			cityRect = background.getRegion(2);
			DebugLog.logShorts(logTag, "loadMap", cityRect, "周围玩家行走区域");
			if (cityRect == null) {
				cityRect = new short[] { 100, 300, 1500, 140 };
			}
		} else {
			background = null;
		}

		if (fgMap != null && !fgMap.equals("")) {
			fgLayer = App.getInstance().getGameView().loadForeground(fgMap, sceneId);
		} else {
			fgLayer = null;
		}

		buildingLayer2 = new TileMap2();
		if (buildingB != null && !buildingB.equals("") && buildingLayer2 != null) {
			buildingLayer2.load("/building/" + buildingB + ".dat",
					"/sprite/", "/sprite/pics");
			App.getInstance().getGameView().addUpperBuildings(buildingLayer2);
		}

		// A new sprite layer is made only when none was kept, so a kept layer is not added to the
		// view twice.
		if (enemyManager == null) {
			enemyManager = new TileMap2();
			App.getInstance().getGameView().addSpriteLayer(enemyManager);
		}
		if (enemyManager != null && res != null && !res.equals("")) {
			enemyManager.load("/building/" + res + ".dat",
					"/sprite/", "/sprite/pics");
		}

		// The script event fires only after every layer has loaded.
		if (scriptRunner != null) {
			scriptRunner.fire(2, 3);
		}

	}

	public void draw(GL10 gl) {
		// Nothing updates while load view 0 is loading or while bossWaiting is set.
		if (!App.getInstance().getLoadView().isLoading(0) && !bossWaiting) {
			try {
				if (!busyFlag) {
					if (state == 0 || state == 33) {
						if ((autoFightHandler != null)
								|| (teachPending && copyMap != null && (copyMap
										.hasBeginEvent() || copyMap.hasEndEvent()))) {
							short rx = GameData.getInstance().players[GameData.selfIndex].x;
							short ry = GameData.getInstance().players[GameData.selfIndex].y;
							byte ww = GameData.getInstance().players[GameData.selfIndex]
									.getSize();
							byte hh = GameData.getInstance().players[GameData.selfIndex]
									.getSize();
							// 有打怪的NPC时以NPC为镜头中心
							EventNpc et = (EventNpc) findEntity(1, 4);
							int width;
							int height;
							if (et != null) {
								rx = et.x;
								ry = et.y;
								width = et.getSize();
								height = et.getSize();
							} else {
								height = hh;
								width = ww;
							}
							if (appearActive) {
								if (appearStep > 0) {
									width = appearStep;
									height = appearStep;
								}

								if (appearDirection == 0) {
									rx = appearX;
									ry = appearY;
								} else if (appearDirection == 1) {
									rx = activeNpc.x;
									ry = activeNpc.y;
								}
							}
							if (cameraLocked) {
								updateCamera(lockedCameraX, lockedCameraY, GlDrawer.getWidth(),
										GlDrawer.getHeight());
							} else {
								// When the camera reaches its target with autoMove2 off, the
								// appear sequence ends. It either starts the appear fade or lets
								// the script continue.
								if (scrollCameraTo(rx, ry, width, height,
										GlDrawer.getWidth(), GlDrawer.getHeight())
										&& !autoMove2) {
									appearStep = 0;
									autoMove2 = true;
									if (appearPlaying) {
										if (appearAnim != null)
											appearFading = true;
									} else
										scriptRunner.fire(0, 8); // 继续执行其他脚本；
								}
							}
						} else {
							// 在大地图界面一直刷新
							scrollCameraTo(
									GameData.getInstance().players[GameData.selfIndex].x,
									GameData.getInstance().players[GameData.selfIndex].y,
									GameData.getInstance().players[GameData.selfIndex].getSize(),
									GameData.getInstance().players[GameData.selfIndex].getSize(),
									GlDrawer.getWidth(),
									GlDrawer.getHeight());
						}

						updateSprites(gl);

						if (scriptRunner != null && !drawAlphaBg)
							scriptRunner.run();

						// Task store and guide update on every second frame only.
						if (frameCounter % 2 == 0) {
							TaskData.itemStore.update();
							updateTaskGuide();
						}

					} else if (state == 38) {
						if (worldMap != null)
							worldMap.update();
					} else if (state == -1) {
						if (battle != null) {
							// 自动战斗
							if (autoFightMode == 0 || autoFightMode == 1)
								;
							else {

								if (frameCounter % 2 == 0)
									battle.autoFight();
							}
							if (frameCounter % 3 == 0) {
								buildingLayer1.update();
								enemyManager.update();
							}
							checkWalkTimeout();

						}
					}
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 绘制动画
	 * 
	 * @param gl
	 */
	public void drawEffect(GL10 gl, int x, int y) {
		if (effectPlaying) {
			if (effectAnim != null) {
				effectAnim.setPosition(x, y);
				effectAnim.draw(gl);

				// The effect advances one frame every two draws. It stops and rewinds when it
				// reaches its last frame; with 4 frames, it stops at frame 3.
				if (frameCounter % 2 == 0)
					effectAnim.nextFrame(false);
				if (effectAnim.getFrame() >= effectAnim.getFrameCount() - 1) {
					effectAnim.setFrame(0);
					effectPlaying = false;
				}
			}
		}
	}

	/**
	 * 绘制loading文字
	 * 
	 * @param gl
	 */
	public void drawLoadingText(GL10 gl, String string, boolean showAnimation) {
		if (!showAnimation) {
			// The text is centred by the width of a fixed string, not the drawn one, so its x
			// stays put while the dots change. The size is set to 16 and restored to the game font
			// size afterwards.
			paint.setTextSize(16.0F);
			GlDrawer
					.getDrawer(gl)
					.drawText4(
							gl,
							string + "...",
							GlDrawer.getWidth() / 2
									- Tools.measureText(paint,
											"联网中...") / 2,
							GlDrawer.getHeight() - 100, 0xFFF2EE80,
							0xff000000,
							20, paint);
			paint.setTextSize(GameData.fontSize);
		} else {
			if (loadingView == null) {
				loadingView = new LoadingTextAnimator(
						App.getInstance()
								.getLoadView());
				loadingView.setText(string);
			} else {
				loadingView.setText(string);
			}
			if (loadingView != null) {
				paint.setTextSize(16.0F);
				GlDrawer
						.getDrawer(gl)
						.drawText4(
								gl,
								loadingView.getText(),
								GlDrawer.getWidth()
										/ 2
										- Tools.measureText(
												paint, "联网中...") / 2,
								GlDrawer.getHeight() - 100,
								0xFFF2EE80,
								0xff000000,
								20, paint);
				paint.setTextSize(GameData.fontSize);
			}
		}
	}

	/**
	 * 设置刚进入游戏时的公告
	 * 
	 * @param array
	 */
	public void setAnnouncement(JSONArray array) {
		DebugLog.logCall(logTag, "setAnnouncement", "刚进入游戏时的公告="
				+ array);
		if (array != null) {

			announcement = array.optString(0);
			String content = array.optString(1);
			announcementBg = new SpriteAnimation();
			announcementBg.load("/sys/msgbg01.av",
					"pics", 23);

			announcementBg.setFrame(0);
			announcementArrow = new SpriteAnimation();
			announcementArrow.load("/teach/ttl_arw.av",
					"pics", 23);

			titlePaint = Tools.createPaint(
					Paint.Style.FILL,
					22.0F);
			titlePaint.setFakeBoldText(true);

			// This is the height left for the body. With a font height of 26 and gap 4: 220 - 30 -
			// 26 = 164.
			int find = 220 - (Tools.getFontHeight(titlePaint) + gap)
					- (gap + 22);
			paint.setFakeBoldText(false);
			TextLayout layout = new TextLayout(
					context,
					paint,
					23);
			// The layout is first sized 365 wide to wrap the text, then resized to 375 by its
			// content height. The 375 by find container scrolls over it.
			layout.setSize(365, find);
			layout.setText(content, "\r\n", 0xFF000000);
			layout.setSize(375, layout.getContentHeight());

			// The shared paint is left bold after this method.
			paint.setFakeBoldText(true);
			announcementView = new ScrollContainer(context);
			announcementView.setSize(375, find);
			announcementView.setOffset(0);
			announcementView.setContent(layout);
			layout.setParent(announcementView);
			announcementShown = true;
		}
	}

	public void setAllRolesState(boolean state) {
		// With no roles loaded, nothing changes.
		if (GameData.getInstance().roles != null) {
			for (int i = 0; i < GameData.getInstance().roles.length; i++) {
				GameData.getInstance().roles[i].setActive(state);
			}
		}
	}

}
