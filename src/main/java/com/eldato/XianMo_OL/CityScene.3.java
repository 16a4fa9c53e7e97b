package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.EliteCopyPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.GiftRewardWindow;
import com.eldato.UI.HelpButton;
import com.eldato.UI.IconButton;
import com.eldato.UI.LabelView2;
import com.eldato.UI.StageSelectMenu;
import com.eldato.UI.WorldBossUI;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TextureCache;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;
import java.util.Vector;

public class CityScene {
	static CityScene instance;

	public static boolean debugFlagA = false;
	public static boolean debugFlagB = false;
	public static boolean debugCondA = true;

	public static short frameCounter;

	private Texture2D badgeTexture1;
	private Texture2D badgeTexture2;
	public Context context;
	
	static final String logTag = CityScene.class.getSimpleName()+" ";
	public SceneData cityInfo;
	
	public TileMap2 enemyManager;
	
	TaskData currentTask;
	
	boolean bigMapMode;
	public boolean autoMove;
	boolean autoWalk;
	
	Sprite2 activeNpc;
	public boolean bossWaiting;
	int loadStep;			// 加载步骤
	
	private int returnX;
	private int animationBatch;
	private int returnMode;
	int counter;

	boolean busyFlag;
	long startTime2;
	String messageText;

	byte byteAk;
	boolean alphaDecreasing;
	public int state;		// 状态
	private TaskData bigMapInfo;
	public boolean functionPending;
	boolean flagAx;
	private boolean announcementShown;
	public boolean teachPending;
	public boolean factionMapFlag;					// 标识加载的是否为帮派地图
	int copyX;
	int copyY;
	boolean hasExpandPos;
	boolean hasExpandTime;
	private long copyTime;
	private boolean bossMode;
	CopyMap curCopyMap;
	ScriptRunner scriptRunner;						// 剧情对话状态
	public EscortEventData autoFightHandler;
	public Texture2D cachedImage;
	public TileMap background;
	public Weather backdrop;
	public int cameraY;
	public SpriteAnimation loadingAnim;
	public boolean bossActive;
	private int delay;
	public boolean dirty;
	private int savedMode;
	private int lastCityId;
	private int savedY;
	public Paint paint;
	public IconButton[] awardsA;
	public IconButton[] awardsB;
	public IconButton[] awardsD;
	public IconButton[] awardsE;
	private short[] npcIds;				// 本场景的NPC编号列表

	public IconButton awardHolder;
	public LabelView2 labelView;
	private int savedX;
	private byte animPhase;

	private Texture2D taskFrameTexture;
	private HelpButton taskFrameButton;
	private Texture2D taskHeadNameTexture;
	private int[] taskHeadValues;
	private HelpButton cityView;
	boolean hasTarget;
	private boolean hasTask;
	WorldMap battleAi;
	private int battleType;

	private Texture2D btnCloseNormal;
	private Texture2D btnClosePressed;
	private Texture2D btnOkNormal;
	private Texture2D btnClaimNormal;
	private Texture2D btnImageAlt;
	private Texture2D btnClaimPressed;

	public boolean flagAn;
	private boolean copyClosing;
	private boolean sceneLocked;
	private HelpButton copyCloseButton;
	HelpButton copyBackButton;
	private Texture2D bgImage;		// 全屏背景图片

	private Texture2D copyIconTexture;
	private HelpButton exitLabel;

	private int[][] cellValues;

	short[] bossPos;

	long messageDuration = 1500L;
	
	private int alphaBgMax = 5;
	public ScrollerTimer scrollTimer;
	
	// 用于接收大地图界面的操作指令
	private ResultCallback bigMapListener = new BigMapCityListener(this);
	ResultCallback taskIconRefresher = new TaskIconRefresher(this);

	private void loadCity() {
		Logger.print(logTag+"loadCity()"+loadStep);
		// Each call runs one step and returns. loadStep also serves as the loading percentage
		// shown at the end, so step values must stay within 0..100 and increase.
		if (loadStep == 0) {
			App.getInstance().getLoadView().setLoadNote("加载城市资源");
			// 释放缓存
			TextureCache.releaseAll(ResourcePool.getGl());
			
			FunctionMenu.getInstance().refreshMenus(1);

			taskHeadNameTexture = null;
			Logger.logCall(logTag, "loadCity", "texture_taskHeadName 2222");

			taskHeadValues = null;
			currentTask = null;

			cityView = null;
			
			// The last argument to loadMap is the resource group. City assets use 11, so the
			// previous city's group is released before it is reloaded. Copy, faction and boss maps
			// use 12, 22 and 25, and shared UI uses 10.
			GlDrawer.releaseGroup(11);
			loadMap(cityInfo.getBgmFile(), cityInfo.getSceneName(), cityInfo.getBackgroundFile(), cityInfo.getMapPath(), cityInfo.getMusicFile(), cityInfo.getNpcFile(), 11);
			loadStep = 5;
		} else if (loadStep == 5) {
			Logger.logCall(logTag, "loadCity", "loadingPercent=5");
			App.getInstance().getLoadView().setLoadNote("联网获取数据中");
			// Leaving a different city drops the stage and elite panels. The server is told about
			// the change unless animPhase is 1.
			if (cityInfo.getId() != lastCityId) {
				StageSelectMenu.release();
				EliteCopyPanel.release();
				if (animPhase != 1)	{
					sendChangeCity(cityInfo.getId());
				}
			}
			Logger.logCall(logTag, "loadCity", "加载本城的副本数据");
			// Type 2 lists are skipped for special cities and type 1 lists for cleared cities. The
			// same rule is applied to every city in steps 41 and 60.
			if (!CopyMap.isSpecial(cityInfo.getId())) {
				sendGetCopyMapList(cityInfo.getId(), 2, true, 1);
			}
			if (!CopyMap.isCleared(cityInfo.getId())) {
				sendGetCopyMapList(cityInfo.getId(), 1, true, 1);
			}
	    	sendGetCityOtherPlayer();
	    	
			loadStep = 10;
		} else if (loadStep == 10) {
			handleServerPackets();
			if (clearTempData()) {
				loadStep = 20;
			}
		} else if (loadStep == 20) {
			App.getInstance().getLoadView().setLoadNote("加载城市资源");
			GameData.getInstance().players[GameData.selfIndex].setPosition(cityInfo.getExits()[0], cityInfo.getExits()[1]);
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().players[GameData.selfIndex]);
				enemyManager.setExtraSprites(GameData.getInstance().players);
			}
			loadStep = 40;
		} else if (loadStep == 40) {
			npcIds = null;
			CityNpc[] npcs = loadCityNpcs();
			for(int i1=0; enemyManager!=null && npcs!=null && i1<npcs.length; i1++) {
				enemyManager.addSprite(npcs[i1]);
			}
			// Set by the copy, faction and boss loaders (bossWaiting, factionMapFlag, bossActive)
			// and cleared in step 80, so the return position is applied only on the first city
			// load after leaving one of those maps.
			if (bossWaiting || factionMapFlag || bossActive || battleType == cityInfo.getId()) {
				// A saved position is restored only when both coordinates are nonzero, so a saved
				// x or y of 0 counts as no saved position. Animation kinds 2 and 3 then override
				// the saved mode with 0 and 1.
				if (returnX != 0 && animationBatch != 0) {
					GameData.getInstance().players[GameData.selfIndex].posX = (short)returnX;
					GameData.getInstance().players[GameData.selfIndex].posY = (short)animationBatch;
					GameData.getInstance().players[GameData.selfIndex].setMode(returnMode);
					if (GameData.getInstance().players[GameData.selfIndex].animData.getKind() == 2) {
						GameData.getInstance().players[GameData.selfIndex].setMode(0);
					} else if (GameData.getInstance().players[GameData.selfIndex].animData.getKind() == 3) {
						GameData.getInstance().players[GameData.selfIndex].setMode(1);
					}
				} else if (bossWaiting) {
					PathMover npc = findEntity(GameData.fubenNpcNumber, 3);
					if (npc != null) {
						short[] rect = npc.animData.getBounds(0, 1, 0, 0);
						// 取不到范围时使用默认尺寸
						if (rect == null) {
							rect = new short[4];
							rect[2] = 50;
							rect[3] = 50;
						}
						// Puts the player half the NPC's bounds width to its left and 30 below its
						// y. With the default 50x50 bounds and an NPC at (400,300), the player
						// lands at (375,330).
						GameData.getInstance().players[GameData.selfIndex].posX = (short)(npc.posX - rect[2]/2);
						GameData.getInstance().players[GameData.selfIndex].posY = (short)(npc.posY+30);
					}
				}
				// Reset so that a later city load does not match battleType against this city
				// again.
				battleType = 0;
			}
			taskIconRefresher.onResult(0, null);
			loadStep = 41;
		} else if (loadStep == 41) {
			handleServerPackets();
			if (clearTempData()) {
				// 加载非本城的副本数据
				for(int i1=1; i1<=GameData.getInstance().maxCityId; i1++) {
					if (!CopyMap.isCleared(i1)) {
						sendGetCopyMapList(i1, 1, false, 1);
					}
				}
				loadStep = 60;
			}
		} else if (loadStep == 60) {
			// maxCityId is only raised in step 100, so this loop and the one in step 41 cover
			// cities 1..previous maximum. The current city's lists were already requested in step
			// 5.
			for (int i1=1; i1<=GameData.getInstance().maxCityId; i1++) {
				if (!CopyMap.isSpecial(i1)) {
					sendGetCopyMapList(i1, 2, false, 1);
				}
			}
			// 加载城市事件
			loadCityEvents();
			
			if (autoFightHandler != null) {
				Sprite2[] autoFighters = loadCityEventSprites();
				for(int i1=0; enemyManager!=null && autoFighters!=null && i1<autoFighters.length; i1++) {
					enemyManager.addSprite(autoFighters[i1]);
				}
			}
			
			updateCamera(GameData.getInstance().players[GameData.selfIndex].posX,
					GameData.getInstance().players[GameData.selfIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());
			loadStep = 80;
		} else if (loadStep == 80) {
			initCityUi();
			
			initTouchEffect();
    
			loadMenuAnimations();
			
			handleDebugOption(cityInfo.getFlags());
			
			TaskData.current.refresh();
			Logger.logCall(logTag, "loadCity", "updateTaskGuide()");
			updateTaskGuide();
			TaskItem[] ts = TaskData.current.getTasks();
			for(int i1=0; ts!=null && i1<ts.length; i1++) {
				Logger.logCall(logTag, "loadCity", "task="+i1+"="+ts[i1].name);
			}

			bossWaiting = false;
			factionMapFlag = false;
			bossActive = false;
			
			// Phase 2 resets the scene state to 0 after loading.
			if(animPhase == 2) {
				state = 0;
			}

			loadStep = 100;
		} else if (loadStep == 100) {
			if (!applyPlayerState()) {
				if (!announcementShown) {
					applyPendingEvent();
					pauseScene();
				}
				// Starts the teaching for award 37 once. teachPending is set so that a repeated
				// step 100 does not start it again.
				if (!functionPending && !teachPending && getInstance().awardHolder!=null && awardHolder.id==37 && awardHolder.hasTeach) {
					Logger.logCall(logTag, "loadCity", "有教学，打开教学h");
					TeachGuide.start(awardHolder.id);		// 打开教学
					awardHolder.animating = false;
					getInstance().teachPending = true;
				}
			} else {
				announcementShown = false;
			}
			
			busyFlag = false;
			App.getInstance().playMusic(cityInfo.getScriptFile(), 100, true);
			
			if (instance.isIdle()) {
				FunctionMenu.getInstance().paused = false;
				FunctionMenu.getInstance().setModeCollapsed();
				flagAn = true;
			}
			
			// 如果玩家到达了新城
			if (GameData.getInstance().maxCityId < cityInfo.getId()) {
				GameData.getInstance().maxCityId = cityInfo.getId();
				if (GameData.getInstance().maxCityId > 1 || (GameData.getInstance().maxCityId==1 && debugFlagA)) {
					FunctionMenu.getInstance().setFunctionNew(61, true);
				}
			}
			
			GameData.getInstance().checkEquipAlert();
			
			// 如果玩家未加入帮派，提示一下
			if (FunctionMenu.getInstance().getFunctionSubIds(46) == null && GameData.getInstance().players[GameData.selfIndex].factionId<=0) {
				NoticeCenter.getInstance().addNotice("帮派", "亲，您当前还未加入帮派，独乐乐不如众乐乐，快去<img>/ui/menu_icon32.png</>，加入帮派和大家一起冒险吧。", 46, GameData.getServerTime());
			}

			// 如果礼包界面存在，则更新礼包任务图标
			if (GiftRewardWindow.findOpenWindow(getContext()) != null) {
				GiftRewardWindow.getInstance().updateTaskIcon();
			}
			CityScene.debugFlagB = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}

	private void initCityUi() {
		// Textures and buttons are created only once, while taskFrameTexture is still null. Group
		// 10 is never released by these loaders.
		if (taskFrameTexture == null) {
			taskFrameTexture = ResourcePool.getTexture("/ui/menu_stgfr.png", 10);
			taskFrameButton = new HelpButton(context);
			taskFrameButton.setImage(taskFrameTexture);
			taskFrameButton.setEnabled(true);
			taskFrameButton.setVisible(false);
	    	
	    	badgeTexture1 = ResourcePool.getTexture("/ui/menu_stg_null.png", 10);
	    	// The stroked "无任务" text is built only once and reused.
	    	if (this.badgeTexture2 == null) {
	    		badgeTexture2 = GlDrawer.createStrokedText("无任务", 0xfff0ff00, 0xff461a09, 2, 255, paint, 10);
	    	}
	    	btnCloseNormal = ResourcePool.getTexture("/btn/menu_close.png", 10);
	    	btnClosePressed = ResourcePool.getTexture("/btn/menu_closepress.png", 10);
	    	btnOkNormal = ResourcePool.getTexture("/btn/menu_btn01.png", 10);
	    	btnClaimNormal = ResourcePool.getTexture("/btn/menu_btn01press.png", 10);
	    	btnImageAlt = ResourcePool.getTexture("/btn/menu_btn01.png", 10, true);
	    	btnClaimPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", 10, true);
	    	bgImage = ResourcePool.getTexture("/ui/menu_bg09new.png", 10);
	    }
		
		if (loadingAnim == null) {
			loadingAnim = new SpriteAnimation();
			loadingAnim.loadData("/sys/btstart.av", "pics", 10);
			// Centres the loading animation in the view.
			loadingAnim.setPosition(GlDrawer.getViewWidth()/2, GlDrawer.getViewHeight()/2);
			cachedImage = Assets.loadImage((Texture2D)null, "/sys/menu_bg10.png", 10, false);
		}
	}
	
	/**
	 * 加载本城的NPC
	 * @return 本城的NPC列表，没有时返回null
	 */
	private CityNpc[] loadCityNpcs() {
		Vector vector = new Vector();
		
		CityNpc.loadData();
		// posX2, posY2 and routes are parallel arrays. Entries whose posX2 equals this city's id
		// supply the NPC id from posY2 and the position from routes.
		for(int i=0; CityNpc.posX2!=null && i<CityNpc.posX2.length; i++) {
			if (CityNpc.posX2[i] == cityInfo.getId()) {
				short npcId = CityNpc.posY2[i];
				Logger.logCall(logTag, "loadCityNPC", "城市NPC编号为"+npcId);

				short[] xy = CityNpc.routes[i];
				CityNpc npc = new CityNpc(npcId, cityInfo.getId(), 11);
				npc.setPosition(xy[0], xy[1]);
				npc.setVisible(true);
				
				vector.addElement(npc);
				// Collects this city's NPC ids. Step 40 resets npcIds to null before this call, so
				// ids do not pile up across loads.
				npcIds = Tools.appendShort(npcIds, npcId);
			}
		}

		// Returns null rather than an empty array when the city has no NPCs.
		CityNpc[] npcs = null;
		if (vector.size() > 0) {
			npcs = new CityNpc[vector.size()];
			vector.copyInto(npcs);
		}
		
		return npcs;
	}
    
	private void loadCopyMap() {
		// The note is set on every call, not only on step 0. The faction and boss loaders do the
		// same.
		App.getInstance().getLoadView().setLoadNote("加载副本资源");
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(2);
			// Marks the copy map as visited. loadCity step 40 reads this flag to restore the
			// player's position on return.
			bossWaiting = true;
			hasTarget = false;
			activeNpc = null;
			loadMap(curCopyMap.getBgmFile(), curCopyMap.getSceneName(), curCopyMap.getBackgroundFile(), curCopyMap.getMapPath(), curCopyMap.getMusicFile(), curCopyMap.getNpcFile(), 12);
			loadStep = 20;
		} else if (loadStep == 20) {
			GameData.getInstance().players[GameData.selfIndex].setPosition(curCopyMap.startPos[0], curCopyMap.startPos[1]);
			// 把玩家加入到精灵管理器
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().players[GameData.selfIndex]);
				enemyManager.setExtraSprites(GameData.getInstance().players);
			}
			updateCamera(GameData.getInstance().players[GameData.selfIndex].posX,
					GameData.getInstance().players[GameData.selfIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());

			curCopyMap.refresh();
			addSpritesFrom(1);

			if (curCopyMap!=null && curCopyMap.hasStartEvent()) {
				Logger.logCall(logTag, "loadCopyMap", "curCopyMap.startEvent.expand="+curCopyMap.startEvent.expand);
				// expand has the form "x,y[,time]" and needs at least two fields. For example,
				// "300,200,5000" gives copyX=300, copyY=200 and copyTime=5000, and the camera
				// centres on (300,200).
				if (!Assets.isNullOrEmpty(curCopyMap.startEvent.expand)) {
					String[] zbAndTime = Tools.split(curCopyMap.startEvent.expand, ",");
					hasExpandPos = true;
					copyX = Tools.parseInt(zbAndTime[0]);
					copyY = Tools.parseInt(zbAndTime[1]);
					updateCamera(copyX, copyY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
					if (zbAndTime.length >= 3) {
						hasExpandTime = true;
						copyTime = Tools.parseLong(zbAndTime[2]);
					}
				}
			}
			loadStep = 40;
		} else if (loadStep == 40) {
			loadCopyMapNpcs();
			if (curCopyMap.getBattleState() > 0) {
				// Copy entities are looked up by battleState-3. With battleState 2, the player is
				// moved 150 left of hitRect[0] of entity -1, and the loop below hides entities -3
				// and -2.
				PathMover npc = this.findCopyEntity(curCopyMap.getBattleState()-3, 5);
				if (npc != null) {
					GameData.getInstance().players[GameData.selfIndex].posX = 
						(short)(((AutoPathSprite)npc).hitRect[0]-150);
					updateCamera(GameData.getInstance().players[GameData.selfIndex].posX,
						GameData.getInstance().players[GameData.selfIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());
				}
				for(byte i1=0; i1<curCopyMap.getBattleState(); i1++) {
					npc = this.findCopyEntity(i1-3, 5);
					if (npc != null) {
						npc.setVisible(false);
					}
				}
			}
			loadStep = 60;
		} else if (loadStep == 60) {
			loadStep = 80;
		} else if (loadStep == 80) {
			Texture2D exitImage = ResourcePool.getTexture(cityInfo.getExitImage(), 12);
	    	copyCloseButton = new HelpButton(context);
			copyCloseButton.setImage(exitImage);
			copyCloseButton.setTouchListener(new LeaveCopyMapTouchListener(this));

			initCityUi();
			
			initTouchEffect();
			
			if (copyIconTexture == null) {
				copyIconTexture = ResourcePool.getTexture("/ui/menu_icon54.png", 12);
		    	copyBackButton = new HelpButton(context);
				copyBackButton.setImage(copyIconTexture);
				copyBackButton.setTouchListener(new BattleTouchListener(this));
			}
			
			resumeScene();
			loadStep = 100;
		} else if (loadStep == 100) {
			// The start event runs only after loading finishes. Its NPCs were hidden in
			// loadCopyMapNpcs.
			if (curCopyMap!=null&&curCopyMap.hasStartEvent()) {
				startCopyMapEvent();
			}
			App.getInstance().playMusic(instance.curCopyMap.musicName, 100, true);
			if (instance.isIdle()) {
				FunctionMenu.getInstance().setModeCollapsed();
			}
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	private void loadCopyMapNpcs() {
		Sprite2[] sprites = curCopyMap.getSprites();
		for(short i=0; enemyManager!=null && sprites!=null && i<sprites.length; i++) {
			// NPCs stay hidden while a start event exists, so they do not show before the script
			// runs.
			if (curCopyMap!=null && curCopyMap.hasStartEvent()) {
				sprites[i].setVisible(false);
			}
			enemyManager.addSprite(sprites[i]);
		}
	}

	private void loadFactionMap() {
		App.getInstance().getLoadView().setLoadNote("加载帮派地图资源");
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(3);
			hasTarget = false;
			activeNpc = null;
			loadMap(null, Faction.mapName, null, null, null, null, 22);
			loadStep = 20;
		} else if (loadStep == 20) {
			// The first entry into the faction map uses the fixed spawn point. Reloading while
			// factionMapFlag is still set restores savedX, savedY and savedMode.
			if (!factionMapFlag) {
				GameData.getInstance().players[GameData.selfIndex].setPosition(Faction.spawnPos[0], Faction.spawnPos[1]);
				GameData.getInstance().players[GameData.selfIndex].setMode(1);
			} else {
				GameData.getInstance().players[GameData.selfIndex].setPosition(savedX, savedY);
				GameData.getInstance().players[GameData.selfIndex].setMode(savedMode);
			}
			// 把玩家加入到精灵管理器
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().players[GameData.selfIndex]);
			}
			updateCamera(GameData.getInstance().players[GameData.selfIndex].posX,
					GameData.getInstance().players[GameData.selfIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());

			loadFactionOtherPlayers();
			
			loadStep = 40;
			// Set after placement so that only this load uses the spawn point. loadCity step 40
			// also treats it as a return from the faction map.
			factionMapFlag = true;
		} else if (loadStep == 40) {
			for (int i=0; enemyManager!=null && Faction.npcData!=null && i<Faction.npcData.length; i++, i=(short)i) {
				// Each npcData row is {id, x, y}.
				int npcId = Faction.npcData[i][0];
				Logger.logCall(logTag, "loadFactionMap", "帮派地图NPC编号为"+npcId);

				CityNpc npc = new CityNpc(npcId, cityInfo.getId(), 22);
				npc.setPosition(Faction.npcData[i][1], Faction.npcData[i][2]);
				npc.setVisible(true);
				enemyManager.addSprite(npc);
			}
			loadStep = 60;
		} else if (loadStep == 60) {
			loadStep = 80;
		} else if (loadStep == 80) {
			Texture2D exitImage = ResourcePool.getTexture(cityInfo.getExitImage(), 22);
	    	exitLabel = new HelpButton(context);
			exitLabel.setImage(exitImage);
			exitLabel.setTouchListener(new LeaveHelperTouchListener(this));

			initTouchEffect();
			
			resumeScene();
			loadStep = 100;
		} else if (loadStep == 100) {
			App.getInstance().playMusic(Faction.musicName, 100, true);
			FunctionMenu.getInstance().setModeCollapsed();
			FunctionMenu.getInstance().paused = false;
			state = 0;
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	private int getDelay() {
		return delay;
	}
	
	/**
	 * 开始执行副本剧情
	 * @return 有剧情时返回true，无剧情时返回false
	 */
	private boolean startCopyMapEvent() {
		boolean hasEvent = true;
		if (curCopyMap!=null && curCopyMap.hasStartEvent()) {
			// The script runner is created lazily and reused by both start and end events.
			if (scriptRunner == null) {
				scriptRunner = new ScriptRunner();
			}
			setNpcVisible((byte)1, false, false);
			scriptRunner.start(curCopyMap.startEvent);
		} else {
			hasEvent = false;
		}
		return hasEvent;
	}
	
	/**
	 * 执行副本结束剧情
	 * @return 有结束剧情时返回true，否则返回false
	 */
	private boolean executeEndEvent() {
		boolean hasEndEvent = true;
		if (curCopyMap!=null && curCopyMap.hasEndEvent()) {
			Logger.logCall(logTag, "executeEndEvent", "curCopyMap.endEvent.expand="+curCopyMap.endEvent.expand);
			if (!Assets.isNullOrEmpty(curCopyMap.endEvent.expand)) {
				// Same "x,y[,time]" format as the start event's expand.
				String[] zbAndTime = Tools.split(curCopyMap.endEvent.expand, ",");
				hasExpandPos = true;
				copyX = Tools.parseInt(zbAndTime[0]);
				copyY = Tools.parseInt(zbAndTime[1]);
				updateCamera(copyX, copyY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
				if (zbAndTime.length >= 3) {
					hasExpandTime = true;
					copyTime = Tools.parseLong(zbAndTime[2]);
				}
			}
			if (scriptRunner == null) {
				scriptRunner = new ScriptRunner();
			}
			setNpcVisible((byte)1, false, false);
			scriptRunner.start(curCopyMap.endEvent);
		} else {
			hasEndEvent = false;
		}
		
		return hasEndEvent;
	}
	
	private void loadBigMap() {
		App.getInstance().getLoadView().setLoadNote("加载大地图资源");
		if (loadStep == 0) {
			// With a task, the map height mapSize[1] is passed to WorldMap. Otherwise the shorter
			// constructor is used.
			if (hasTask) {
				int[] mapSize = bigMapInfo.getMapSize();
				battleAi = new WorldMap(context, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), battleType, mapSize[1], bigMapListener);
			} else {
				battleAi = new WorldMap(context, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), battleType, bigMapListener);
			}
			// The big map needs no data steps, so loading jumps from 0 straight to 100.
			loadStep = 100;
		} else if (loadStep == 100) {
			resumeScene();
			
			state = 38;
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	private void loadBossResources() {
		if (WorldBossUI.bossType == WorldBossUI.factionBossType) {
			App.getInstance().getLoadView().setLoadNote("加载帮派boss资源");
		} else {
			App.getInstance().getLoadView().setLoadNote("加载世界boss资源");
		}
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(4);
			hasTarget = false;
			activeNpc = null;
			// bossType is 1-based and indexes bossMaps, bossAnimPaths and bossIds with bossType-1.
			loadMap(null, GameData.getInstance().bossMaps[WorldBossUI.bossType-1], null, null, null, null, 25);
			loadStep = 20;
		} else if (loadStep == 20) {
			// 把玩家加入到精灵管理器
			GameData.getInstance().players[GameData.selfIndex].setPosition(GameData.getInstance().bossSpawnPos[0], GameData.getInstance().bossSpawnPos[1]);
			GameData.getInstance().players[GameData.selfIndex].setMode(1);
			if (enemyManager != null) {
				enemyManager.addSprite(GameData.getInstance().players[GameData.selfIndex]);
			}
			updateCamera(GameData.getInstance().players[GameData.selfIndex].posX,
					GameData.getInstance().players[GameData.selfIndex].posY, GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());

			loadStep = 40;
			bossActive = true;
		} else if (loadStep == 40) {
			// Centre of bossSpawnRect {x, y, w, h}. For {100,200,60,40} the boss is placed at
			// (130,220).
			short[] rect = {(short)(GameData.getInstance().bossSpawnRect[0]+GameData.getInstance().bossSpawnRect[2]/2), (short)(GameData.getInstance().bossSpawnRect[1]+GameData.getInstance().bossSpawnRect[3]/2)};
			
			SpriteAnimation animation = new SpriteAnimation();
			animation.loadData(GameData.getInstance().bossAnimPaths[WorldBossUI.bossType-1], "pics", 25);
			AutoPathSprite sprite = new AutoPathSprite();
			sprite.serial = -1;
			sprite.setAnimation(animation);
			sprite.setPosition(rect[0], rect[1]);
			
			sprite.targetPos = new short[]{rect[0], rect[1]};
			byte randomFacing = (byte) Assets.randomInt(0, 1);
			sprite.setMode(0);
			sprite.setState(AutoPathSprite.STEP_SIZE);
			sprite.hitRect = GameData.getInstance().bossSpawnRect;
			sprite.hasHitRect = GameData.getInstance().bossSpawnSizes;
			
			sprite.cachedPos = new int[]{GameData.getInstance().bossIds[WorldBossUI.bossType-1]};
			sprite.cachedSize = GameData.getInstance().bossExtra;
			enemyManager.addSprite(sprite);
			
			loadStep = 60;
		} else if (loadStep == 60) {
			WorldBossUI.createInstance(context);
			// Stays on step 60 until the boss UI instance exists.
			if (WorldBossUI.getInstance() != null) {
				WorldBossUI.getInstance().onEnter();
				loadStep = 70;
			}
		} else if (loadStep == 70) {
			if (WorldBossUI.getInstance() != null) {
				// Initial requests are sent again on every call until the UI reports ready.
				WorldBossUI.getInstance().sendInitialRequests();
			}
			if (WorldBossUI.getInstance().ready) {
				loadStep = 80;
			}
		} else if (loadStep == 80) {
			initTouchEffect();
			
			resumeScene();
			loadStep = 100;
		} else if (loadStep == 100) {
			App.getInstance().playMusic(GameData.getInstance().bossMusic, 100, true);
			// The function menu stays paused on the boss map, unlike the city and faction maps,
			// which unpause it.
			FunctionMenu.getInstance().paused = true;
			state = 0;
			busyFlag = false;
			
			TeachGuide.checkTrigger(2, 47, 0);
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
}
