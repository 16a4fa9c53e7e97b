package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.eldato.UI.BossBattlePage;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.EliteCopyPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.GLGameView;
import com.eldato.UI.IconButton;
import com.eldato.UI.LabelView2;
import com.eldato.UI.SceneData;
import com.eldato.UI.ScrollContainer;
import com.eldato.UI.TextLabel;
import com.eldato.UI.WorldBossUI;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

// City scene: boss activity loading, function opening, the debug popup,
// the enter prompt and the scrolling notice text.
public class CityScene {
	static final String logTag =  CityScene.class.getSimpleName()+" ";

	public static short frameCounter;
	
	static CityScene instance;
	
	public Context context;

	public TileMap background;

	public int cameraX, cameraY;

	public TileMap2 enemyManager;

	int loadStep;

	boolean cityReady;

	Sprite2 activeNpc;

	public Weather backdrop;

	ScriptRunner scriptRunner;

	public int state;

	public boolean autoMove;

	boolean autoWalk;

	byte autoState;

	/* 正在加载标志 */
	boolean busyFlag;

	boolean busy3;

	public boolean factionMapFlag;

	private PathMover menuLayer;

	private LabelView2 battleOutputButton;

	boolean copyReady;

	public boolean bossWaiting;

	boolean bigMapMode;

	public boolean popupVisible;

	AutoPathSprite battleResult;

	LabelView2 actionWidget;

	CountdownTimer battleHud;

	public BattleManager2 battle;

	private SceneData cityInfo;

	CopyMap currentCopy;

	public SceneRef currentScene;

	SceneHelper sceneHelper;

	private boolean copyClosing;

	private boolean copyAnimDone;

	public int battleOverCode;

	public boolean functionPending;

	long copyTimeout = 5000L;

	public boolean bossActive;

	boolean changed;

	private boolean bossFound;

	SpriteAnimation animation;
	
	private boolean hideNpcName;

	byte[] rawData;

	short[] savedPos;

	public Paint paint;

	public IconButton awardHolder;
	
	public ScrollContainer buttonA;
	public LabelView2 buttonB;
	private ScrollContainer announcementView;
	private TextLabel[] buttons;
	private String[] noticeTexts;

	private GLSprite[] scrollSprites;
	private Paint textPaint;
	private Texture2D scrollBg;
	private Texture2D noticeIcon;
	private String announcement;
	private String[] scrollInfos;

	public IconButton[] functionButtons;
	private SpriteAnimation announcementBg;
	private SpriteAnimation announcementArrow;
	private Texture2D btnClosePressed;
	private Texture2D btnCloseNormal;
	private boolean announcementShown;
	private int scrollGap, scrollTextCounter;
	private int[] enterBounds;
	private int gap=4;

	public void onEnter() {
		WorldBossUI.bossType = WorldBossUI.defaultType;
		enterScene((byte) -5);
	}

	public boolean isBossReady() {
		// && binds tighter than ||. Both boss UIs are checked inside the parentheses, so state 0
		// and bossActive are always required.
		return state == 0 && bossActive
				&& (WorldBossUI.getInstance() != null
						&& WorldBossUI.getInstance().state == 2
						||   (BossBattlePage.getInstance())!=null&&(BossBattlePage.getInstance()).pageState==3);
	}

	public void enterBossScene(int cityIdArg,int arg0) {
		// Resources are released only when arg0 is positive. In that case arg0 is passed to the
		// panel instead of getDelay().
		if (arg0>0) {
			releaseResources();
		}
		cityReady=false;
		changed=false;
		copyReady=false;
		// state is reset before it is handed to the panel.
		state=0;
		FunctionMenu.getInstance().updateFunctions();
		if (arg0 > 0) {
			EliteCopyPanel.open(context, cityIdArg, arg0).setState(state);
		} else {
			EliteCopyPanel.open(context, cityIdArg, getDelay()).setState(state);
		}
		App.getInstance().getGameView().addMessageView(
				EliteCopyPanel.getInstance());
		FunctionMenu.sceneId = 18;
		resetPlayerState();
	}

	private int popupWidth = 600;
	private int popupHeight = 400;

	public void showPopup() {
		// Neither toggling nor creation happens while the loading view is shown or the game view
		// is not active.
		if (App.getInstance().getLoadView().getVisibility() == View.VISIBLE
				|| GLGameView.mode != GLGameView.stateActive)
			return;

		if (popupVisible) {
			popupVisible = false;
		} else {
			// 首次打开时创建弹窗控件
			if (this.buttons == null) {
				buttonB = new LabelView2(instance.context);
				buttonB.setText("");
				buttonB.setFocusBackground(btnClosePressed);
				buttonB.setNormalBackground(btnCloseNormal);
				buttonB.setOnClickListener(new ClearFlagListener(this));


				// The list is inset by 60 px horizontally and 20 px vertically, which is why its
				// size is reduced by 120 and 40. Example: a 1280x720 view puts it at (400, 180)
				// with a size of 480x360.
				int markerX = 60+(GlDrawer.getViewWidth() - popupWidth) / 2;
				int markerY = 20+(GlDrawer.getViewHeight() - popupHeight) / 2;
				this.buttonA = new ScrollContainer(context);
				buttonA.setPosition(markerX, markerY);
				buttonA.setMarginBottom(10);
				buttonA.setSpacing(10);
				buttonA.setSize(popupWidth - 120, popupHeight-40);
				buttonA.setOrientation(0);

				buttons = new TextLabel[debugLabels.length ];
				for (int i = 0; i < buttons.length; i++) {
					buttons[i] = new TextLabel(context);
					buttons[i].setSize(
							this.buttonA.getWidth2() - 150, 0);
					buttons[i].setText(debugLabels[i],
							paint);
					buttons[i].setTextColor(Color.WHITE);
					buttons[i].setOnClickListener(new ScrollListener(this));
					this.buttonA.addChild(buttons[i]);
				}
			}
			popupVisible = true;
		}

	}

	public boolean canInteract() {
		// Interaction is blocked while a script runs, a copy is closing, a boss is pending or
		// active, or the faction map is shown.
		return !isBusy() && !copyClosing && !bossWaiting && !factionMapFlag&&!bossActive;
	}

	public boolean isBusy() {
		return scriptRunner != null && scriptRunner.running;
	}

	public void stopBoss() {
		autoMove = true;
		if (battleHud != null) {
			// Restarts the timer with copyTimeout, which defaults to 5000 ms. actionWidget must
			// already exist.
			battleHud.restart(copyTimeout);
		}
		actionWidget.setVisible(false);
		resetBoss();
	}

	public void resetBoss() {
		// Setting loadStep to 0 makes the next load restart from its first step.
		loadStep = 0;
		FunctionMenu.getInstance().setModeHidden();
		state = -1;
		autoState = 0;
		App.getInstance().playMusic(GameData.cityMusics[CommonUtils
		                  								.randomInt(0, GameData.cityMusics.length - 1)], 100, true);
	}

	public void findEnemyBoss() {
		battleResult = (AutoPathSprite) findEntity2(-3, 5);
		// The reset happens only when a sprite was found.
		if (battleResult != null) {
			bossFound = true;
			resetBoss();
		}
	}

	public void returnToCity() {
		if (currentCopy != null
				&& currentCopy.getBattleState() == 0) {
			GameData.getInstance().updateTask(802,
					1, GameData.taskParam);
		}
		
		DebugLog.logCall(logTag, "returnCity", "副本回到城市");
		
		DebugLog.logCall(logTag, "returnCity", "11当前已经过的最新副本编号="+GameData.getInstance().lastCopyId);
		DebugLog.logCall(logTag, "returnCity", "11当前已经过的最新副本波数="+GameData.getInstance().lastCopyWave);
		
		if (currentCopy != null  && currentCopy.getDifficulty()==1) {
			
			DebugLog.logCall(logTag, "returnCity", "11当前副本编号="+currentCopy.getCopyMapId());
			DebugLog.logCall(logTag, "returnCity", "11当前副本杀完怪的波数="+(int) currentCopy.getBattleState());
			
			// Progress only moves forward. Example: with lastCopyId 5 and lastCopyWave 2, clearing
			// wave 3 of copy 5 stores (5, 3), while any wave of copy 4 leaves it unchanged.
			if ((currentCopy.getCopyMapId()) > GameData.getInstance().lastCopyId
					|| (currentCopy.getCopyMapId() == GameData.getInstance().lastCopyId && currentCopy
							.getBattleState() > GameData.getInstance().lastCopyWave)) {
				 
				GameData.getInstance().lastCopyId= currentCopy
						.getCopyMapId();
				GameData.getInstance().lastCopyWave = currentCopy
						.getBattleState();
			}
		}
		
		DebugLog.logCall(logTag, "returnCity", "22当前已经过的最新副本编号="+GameData.getInstance().lastCopyId);
		DebugLog.logCall(logTag, "returnCity", "22当前已经过的最新副本波数="+GameData.getInstance().lastCopyWave);
		
		/* 切换回来 */
		switchScene(currentScene.getId(), 3);
		
		copyAnimDone = false;
	}

	public void resetPlayerState() {
		// Does nothing until the current player exists.
		if(GameData.getInstance().players == null || GameData.getInstance().players[GameData.playerIndex] == null){
			return;
		}
		
		this.autoWalk = false;
		if (menuLayer != null) {
			menuLayer.setVisible(false);
		}
		GameData.getInstance().players[GameData.playerIndex].moving = false;
		// Motion types 2 and 3 set directions 0 and 1. Any other type keeps the current direction.
		if (GameData.getInstance().players[GameData.playerIndex].motion != null) {
			if (GameData.getInstance().players[GameData.playerIndex].motion.getType() == 2) {
				GameData.getInstance().players[GameData.playerIndex].setDirection(0);
			} else if (GameData.getInstance().players[GameData.playerIndex].motion.getType() == 3) {
				GameData.getInstance().players[GameData.playerIndex].setDirection(1);
			}
		}
	}

	public void suspend() {
		startFadeIn();
		copyClosing = true;
	}

	public void showLoadingView(int weatherCode) {
		// The backdrop is created only once. Its screen size follows the map only when a map is
		// loaded.
		if (backdrop == null) {
			backdrop = new Weather();
			backdrop.setFlashSize(GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());
		}
		
		if (background != null) {
			backdrop.setScreenSize(background.getPixelWidth(),
					background.getPixelHeight());
		}
		backdrop.setWeatherType(weatherCode);
		backdrop.setOffset(cameraX, cameraY);
	}

	public void drawBattleOverlay(GL10 gl) {
		// 绘制弹窗背景、关闭按钮和列表
		if (popupVisible && buttonA != null) {
			int x = (GlDrawer.getViewWidth() - popupWidth) / 2;
			int y = (GlDrawer.getViewHeight() - popupHeight) / 2;
			GlDrawer.getInstance(gl).drawRect(gl, x, y, popupWidth, popupHeight,
					Color.BLACK, true);
			// The close button is placed at the popup's top-right corner every frame, because the
			// popup is recentred on the current view size.
			buttonB.setPosition(popupWidth + x - buttonB.getWidth2(), y);
			buttonB.draw(gl);
			buttonA.draw(gl);
		}
	}

	public void drawScrollText(GL10 gl) {
		if (scrollInfos != null) {

			if (scrollBg == null) {
				scrollBg = ResourcePool.getTexture("/ui/bpbg04.png", 10);
				noticeIcon = ResourcePool.getTexture("/ui/menu_icon_ntc.png", 10);
			}

			int w = scrollBg.getWidth();
			int h = scrollBg.getHeight();
			int x = (GlDrawer.getViewWidth() - w) / 2;
			int y = 100;
			scrollBg.draw(gl, x, y, 20);
			noticeIcon.draw(gl, x + 5,
					y -6, 20);
			// 绘制剪切的文字
			int clipX = x + 5 + noticeIcon.getWidth() - 3;
			// The clip runs from just right of the icon to 10 px before the background's right
			// edge, and it must be restored after the loop.
			GlDrawer.getInstance(gl).setClip(gl, clipX, y, x + w - 10 - clipX, h);
			for (int i = 0; i < scrollInfos.length; i++) {
				if (!CommonUtils.isNullOrEmpty(scrollInfos[i])) {
					// A sprite is built the first time index i has none. scrollSprites[i] is read
					// right after, so the array must reach index i here.
					if (scrollSprites == null || i >= scrollSprites.length) {
						// The paint is shared. Size 17 is used only for measuring and building
						// this sprite, and the default is restored below.
						this.paint.setTextSize(17);
						// The id counter wraps, so r always stays within 38000 to 38999.
						if (scrollTextCounter >= 1000) {
							scrollTextCounter = 0;
						}
						int r = 38000 + scrollTextCounter++;
						int width = Tools.measureText(this.paint,
								scrollInfos[i]);
						DebugLog.logDebugCall(logTag, "paintScrollInfo",
								"w_colorfulText=" + width);
						GLSprite iconSprite = new GLSprite(
								CityScene.this,
								getContext(), this.paint, r);
						iconSprite.setSize(width, h);
						iconSprite.setColorfulText(scrollInfos[i], "|", -2303700);
						iconSprite.posX = x + w;
						// Example: a line width of 100, count 3 and spacing 10 give a total width
						// of 320.
						iconSprite.totalWidth = iconSprite.getLineWidth(0)
								* iconSprite.count
								+ (iconSprite.count - 1)
								* iconSprite.spacing;
						scrollSprites = iconSprite.append(
								scrollSprites, iconSprite);

						this.paint.setTextSize(GameData.defaultTextSize);
					}

					if (scrollSprites[i] != null && !scrollSprites[i].finished) {
						boolean onScreen = true;
						// A message waits until the previous one's right end has scrolled left of
						// the clip edge minus scrollGap, which keeps messages in a queue with a
						// gap.
						if (i - 1 >= 0 && scrollSprites[i - 1] != null) {
							if (scrollSprites[i - 1].posX
									+ scrollSprites[i - 1].totalWidth > x + w - 10 - scrollGap)
								onScreen = false;

						}
						if (onScreen) {
							// Once the text has moved fully left of clipX, its texture is released
							// and both entries are nulled, so it is never rebuilt.
							if(scrollSprites[i].posX + scrollSprites[i].totalWidth>clipX){
								scrollSprites[i].draw(gl, y + (h - scrollSprites[i].getHeight()) / 2
										+ 1);

							} else {
								scrollSprites[i].finished = true;
								App.getInstance().getGameView()
										.postRenderTaskB(
												scrollSprites[i].textureId);
								App.getInstance().getGameView()
										.postRenderTask(
												scrollSprites[i].textureId);
								scrollSprites[i] = null;
								scrollInfos[i] = null;
							}
						}

					}
				}
			}
			GlDrawer.getInstance(gl).restoreClip(gl);
			boolean allowed = true;
			// When every entry is empty, both arrays are dropped so the next notice starts from
			// index 0.
			for (int i = 0; i < scrollInfos.length; i++) {
				if (!CommonUtils.isNullOrEmpty(scrollInfos[i])) {
					allowed = false;
					break;
				}
			}
			if (allowed) {
				scrollInfos = null;
				scrollSprites = null;
			}

		}

	}

	public void drawEnterPrompt(GL10 gl) {


		if (!announcementShown|| App.getInstance().getLoadView().getVisibility() == View.VISIBLE)
			return;
		// 覆盖屏幕设置一层蒙版
		GlDrawer.getInstance(gl).drawRect(gl, 0, 0,
				GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 0x7f000000,
				true);
		if (announcementView != null) {
			int right = GlDrawer.getViewWidth();
			int left = 0;
			int centerY = GlDrawer.getViewHeight()/2;
			int centerX = (right+left)/2;
			
			announcementBg.setPosition(centerX, centerY);
			announcementBg.draw(gl);
			// Any value modulo 1 is 0, so the background advances every frame, while the arrow
			// below advances every second frame.
			if (frameCounter % 1 == 0) {
				announcementBg.advance(false);
			}
			// 背景动画播放到第13帧后才显示内容
			if (announcementBg.getFrame() >= 13) {
				int marginRight = 5;
				int x = centerX-announcementView.getWidth2()/2-marginRight;
				int y = centerY - announcementView.getHeight2()/2;
				announcementView.setPosition(x, y);
				announcementView.draw(gl);
				
				
				
				int announcementX;
				int announcementY = y - this.gap - Tools.getFontHeight(textPaint);
				textPaint.setColor(Color.BLACK);
				
				announcementX = GlDrawer.getViewWidth() /2 ;
				GlDrawer.getInstance(gl).drawText(gl, this.announcement,
						announcementX, announcementY,
						17, textPaint);
				
        	    //arrow
                announcementX = x +announcementView.getWidth2()-39;
                announcementY = y+announcementView.getHeight2()+this.gap;	
                
                announcementArrow.setPosition(announcementX,announcementY+13);
                announcementArrow.draw(gl);
                
                if (frameCounter % 2 == 0) {
        			announcementArrow.advance(true);
        		}
                
               
                textPaint.setColor(Color.BLUE);
                
                	
                
                GlDrawer.getInstance(gl).drawText(gl,  "点击进入仙魔九界的世界", announcementX-39-5, announcementY, 24, textPaint);

				// The tap area is kept as x, y, width and height with a fixed height of 70. It is
				// refreshed every frame so it follows the layout, and the same array is reused.
				if (enterBounds == null) {
					enterBounds = new int[] { x,
							announcementY,
							announcementView
									.getWidth2(),
									70};

				} else {
					enterBounds[0] = x;
					enterBounds[1] = announcementY;
					enterBounds[2] = announcementView
							.getWidth2();
					enterBounds[3] = 70;
				}

			}
		}
	}
	
	public boolean isAvailable(int uiType, int uiId) {
		return openUI(uiType, uiId, 0);
	}

	public boolean isStageCleared(int stageId) {
		boolean isComplete = false;
		// Being on the completed list counts as cleared. Otherwise the task must be in state 2.
		if (!Tools.containsInt(TaskData.current.getCompletedIds(), stageId)) {
			TaskItem value = TaskData.current
					.getTask(stageId);
			if (value != null
					&& value.getState() == 2) {
				isComplete = true;
			}
		} else {
			isComplete = true;
		}
		return isComplete;
	}

	public boolean isStageReplayable(int stageId) {
		boolean isComplete = false;
		if (!Tools.containsInt(TaskData.current.getCompletedIds(), stageId)) {
			TaskItem value = TaskData.current
					.getTask(stageId);
			// Unlike isStageCleared, this also requires the task's done flag.
			if (value != null
					&& value.getState() == 2
					&& value.done) {
				isComplete = true;
			}
		} else {
			isComplete = true;
		}
		return isComplete;
	}

	public boolean hasOwned(int stageId) {
		return Tools.containsInt(TaskData.current.getCompletedIds(), stageId);
	}

	public void initEnemies() {
		if(GameData.getInstance().bossPlayers!=null){

			// Caps the extra players at WorldBossUI.maxPlayers by copying the first entries.
			// Otherwise otherPlayers refers to the same array as bossPlayers.
			if(GameData.getInstance().bossPlayers.length>WorldBossUI.maxPlayers)
			{
				GameData.getInstance().otherPlayers=new Partner2[WorldBossUI.maxPlayers];
				System.arraycopy(GameData.getInstance().bossPlayers, 0, GameData.getInstance().otherPlayers, 0, WorldBossUI.maxPlayers);
			}else{
				GameData.getInstance().otherPlayers=GameData.getInstance().bossPlayers;
			}

		}
		// otherPlayers is already assigned above even when this returns early. Only name textures
		// and positions are skipped.
		if (GameData.getInstance().players == null
				|| GameData.getInstance().players[GameData.playerIndex] == null)
			return;
		for (int i = 0; GameData.getInstance().otherPlayers!=null&&i < GameData.getInstance().otherPlayers.length; i++) {
			GameData.getInstance().otherPlayers[i].nameTexture = GlDrawer
					.createStrokedText(
							GameData.getInstance().otherPlayers[i].name,
							-11560193,
							-12183031,
							2, 0xff,
							this.paint,25);
			// x is drawn between spawnArea[0] and spawnArea[2]. y is drawn between spawnArea[1]
			// and spawnArea[1] + spawnArea[3].
			int n = CommonUtils.randomInt(
					GameData.getInstance().spawnArea[0],
					GameData.getInstance().spawnArea[2]);
			int n2 = CommonUtils.randomInt(
					GameData.getInstance().spawnArea[1],
					GameData.getInstance().spawnArea[1]
							+ GameData.getInstance().spawnArea[3]);
			GameData.getInstance().otherPlayers[i].setPosition(n,
					n2);
			
			long delta = 0;
			if(WorldBossUI.worldBossStartTimer!=null){
				// Milliseconds since the start of the server day. Subtracting this from the boss
				// start time gives the wait until the start. Example: a start value of 43200000
				// with 43140000 elapsed gives a 60000 ms wait.
				long elapsed = GameData.getServerTime()- CommonUtils.startOfDay(GameData.getServerTime());
				 delta =WorldBossUI.worldBossTimeA - elapsed;
				 if( WorldBossUI.bossType==2){
					 delta =WorldBossUI.worldBossTimeB - elapsed;
				 }
			}
			// Each player appears 2 to 10 seconds after the boss start. With no start timer, delta
			// stays 0 and the offset counts from now.
			int randMs = CommonUtils.randomInt(
					 (int)delta+2000,
					 (int)delta+10000);

			GameData.getInstance().otherPlayers[i].appearTime = System
					.currentTimeMillis()
					+ randMs;

		}
		addOtherPlayers();
	}

	public void loadBossActivity() {
		App.getInstance().getLoadView()
		.setLoadNote("加载" + cityInfo.name
				+ "BOSS活动资源");
		// One step runs per call, and loadStep doubles as the loading percent, from 0 to 100.
		if (loadStep == 0) {
			FunctionMenu.getInstance().refreshMenus(4);
			bigMapMode = false;
			activeNpc = null;
			loadMap(cityInfo.imageName, cityInfo.description, null,
					null, null,null,
					26);
			loadStep = 20;
		} else if (loadStep == 20) {
			GameData.getInstance().players[GameData.playerIndex].setPosition(
					cityInfo.playerPos[0],
					this.cityInfo.playerPos[1]);
			GameData.getInstance().players[GameData.playerIndex].setDirection(1);
			if (enemyManager != null) {
				enemyManager
						.addSprite(GameData.getInstance().players[GameData.playerIndex]);
			}
			updateCamera(
					GameData.getInstance().players[GameData.playerIndex].posX,
					GameData.getInstance().players[GameData.playerIndex].posY,
					GlDrawer.getViewWidth(),
					GlDrawer.getViewHeight());
			loadStep = 40;
		} else if (loadStep == 40) {
			// BOSS 放在区域中心
			short[] npcTransferPos = new short[] {
					(short) (cityInfo.npcRect[0] + cityInfo.npcRect[2] / 2),
					(short) (cityInfo.npcRect[1] + cityInfo.npcRect[3] / 2) };

			SpriteAnimation ani = new SpriteAnimation();
			ani.loadData(this.cityInfo.tag, "pics",26);
			AutoPathSprite sprite = new AutoPathSprite();
			sprite.serial = -10000;
			sprite.setAnimation(ani);
			sprite.setPosition(npcTransferPos[0], npcTransferPos[1]);
			// A single path point, equal to the start, keeps the boss on its spot.
			sprite.pathPoints = new short[] {
					npcTransferPos[0], npcTransferPos[1] };
			sprite.setDirection(0);
			sprite.setSpeed(AutoPathSprite.STEP_SIZE);
			sprite.hitRect = cityInfo.npcRect;
			sprite.hasHitRect = cityInfo.hitRectEnabled;
			sprite.cachedPos = new int[]{cityInfo.price};
			sprite.cachedSize = cityInfo.npcLayout;
			
			enemyManager.addSprite(sprite);
			sprite.setVisible(true);
			DebugLog.printShorts(npcTransferPos, logTag + "pos ==>");
			DebugLog.printShorts(npcTransferPos, logTag + "pos ==>");
			DebugLog.printInts(sprite.cachedSize, logTag+"enemy.enemyPos ==>");
			DebugLog.log(logTag, "ani =>" + ani + "  everydayBoss.aniPath=>" + cityInfo.tag);
			DebugLog.log(logTag, "enemy =>" + sprite);

			bossActive = true;
			loadStep = 60;
		} else if (loadStep == 60) {
			/* 创建战斗对象 */
			BossBattlePage.getInstance(context);

			// Step 60 repeats until the battle page exists, and only then moves on.
			if (BossBattlePage
					.getInstance() != null) {
				BossBattlePage
				.getInstance().setBattle(cityInfo);
				loadStep = 70;
			}
		} else if (loadStep == 70) {
			if (BossBattlePage
					.getInstance() != null) {
				BossBattlePage
						.getInstance().tickTimers();
			}
			// Step 70 holds until the battle page reports closing. The instance is read without a
			// null check here.
			if (BossBattlePage.getInstance().closing) {
				loadStep = 80;
			}
		} else if (loadStep == 80) {
			initTouchEffect();
			resumeScene();

			loadStep = 100;
		} else if (loadStep == 100) {
			App.getInstance().playMusic(
					cityInfo.musicId, 100,
					true);
			FunctionMenu.getInstance().paused = true;
			state = 0;
			busyFlag = false;
		}
		App.getInstance().getLoadView().setLoadingPercent(loadStep);
	}
	
	public void openFunction(int functionId ) {
		// The id is appended only once, so repeated calls do not duplicate it.
		if(!Tools.containsInt(GameData.getInstance().players[GameData.playerIndex].openedFunctions, functionId)){
			GameData.getInstance().players[GameData.playerIndex].openedFunctions=Tools.appendInt(
					GameData.getInstance().players[GameData.playerIndex].openedFunctions, functionId);
		}
		IconButton newFunction= FunctionMenu.getInstance()
				.findFunction(functionId);
		DebugLog.logDebugCall(logTag, "openFunction", "最后新开的功能="+newFunction);
		if (newFunction != null) {
			
			newFunction.unlocked = true;
			DebugLog.logDebugCall(logTag, "openFunction", "最后新开的功能编号="+newFunction.id);
			if (newFunction.id == 24) {
				if(GameData.getInstance().players[GameData.playerIndex].mount==null){
					ChatScreen.requestMount(GameData.getInstance().players[GameData.playerIndex], 10);
				}
			} else if (newFunction.id == 32) {
				for(byte i=0;GameData.getInstance().players[GameData.playerIndex].clothes!=null&&GameData.getInstance().players[GameData.playerIndex].clothes.items!=null;i++){
					if(i>=GameData.getInstance().players[GameData.playerIndex].clothes.items.length)
						break;
					if(GameData.getInstance().players[GameData.playerIndex].clothes.items[i].canActivate()){
						GameData.getInstance().players[GameData.playerIndex].clothes.items[i].activate(1);
					}
				}
				
			}else if (newFunction.id == 7) {
					GameData.getInstance().players[GameData.playerIndex].meridians[0].setOpen(true);
					DialogUtil.show("经脉",
					"恭喜您， "+GameData.getInstance().players[GameData.playerIndex].meridians[0]
										.getName()+" 已成功开启",null,12);
	
			} else if (newFunction.id == 39 || newFunction.id == 40) {
				LiveAndChallengeData.refreshTipState();
			} else if (newFunction.id == 42) {
				GameData.getInstance().alchemyCount = 0;
			}else if (newFunction.id == 66) {
				GameData.getInstance().setTaskState(336,
						1,1, GameData.getServerTime());
				requestReward(false);
			} else if (newFunction.id == 4) {
				Equip[] soulArr = Equip
						.getAllEquips(0);
				for (int i = 0; soulArr != null && i < soulArr.length; i++) {

					int openLevel = Equip
							.getSoulOpenLevel(soulArr[i].getPosition());
					DebugLog.logCall(logTag,
							"openFunction", "检测开启装备印魂" + i
									+ ",需要等级" + openLevel + "，当前主角等级="
									+ GameData.getInstance().players[GameData.playerIndex].getLevel());

					// 玩家达到对应等级时，印魂自动激活
					if (GameData.getInstance().players[GameData.playerIndex].getLevel() >= openLevel) {
						soulArr[i].bound = true;
					}
				}
			} else if (newFunction.id == 71) {
				if(App.isServerChannel()){
					if(!GameData.isLoggedIn||!GameData.isBound||!GameData.isVerified){
						// 此功能在这里无额外处理
					}
				}
			}else if (newFunction.id == 47) {
				WorldBossUI.refreshSchedule();
			}
			// Functions in state 0 are highlighted only when they have a teaching step. All other
			// states are always highlighted.
			if (newFunction.getState() == 0 ) {
				if (newFunction.hasTeach) {
					newFunction.animating = true;
				}
			} else {
				newFunction.animating = true;
			}
			functionPending = false;
			// Only one function keeps the highlight, so the previous holder stops animating.
			if(awardHolder!=null){
				awardHolder.animating=false;
			}
			awardHolder = newFunction;
			TeachGuide.stop();
		}
		if (awardHolder != null) {
			DebugLog.logDebugCall(logTag, "openFunction", "所有新开的功能," + awardHolder + ",编号=" +
					awardHolder.id
					+ ",isopen=" + getInstance().awardHolder.unlocked + ",new="+getInstance().awardHolder.animating);
		}else{
			DebugLog.logDebugCall(logTag, "openFunction", "所有新开的功能为null");
		}
	}

	public void sendOpenFunction(int functionId) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream dos;
			dos = new DataOutputStream(bo);

			// The request body is a short 336, then the session id as UTF with an empty string
			// when null, then the function id as a short.
			dos.writeShort(336);

			dos.writeUTF(GameData.sessionId!= null ? GameData.sessionId: "");
			dos.writeShort(functionId);

			String strMessage = "发送开启功能"+functionId;
			DebugLog.logCall(logTag, "sendOpenFunction", strMessage);
			HttpResultListener i = new HttpResultListener(this);
			i.functionId= functionId;
			NetManager.send(336,
			bo.toByteArray(), i, strMessage,
			false, true);


		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendPendingFunctions() {
		for (int i = 0; getInstance().functionConfigs!= null
				&& i < getInstance().functionConfigs.length; i++) {
			if (getInstance().functionConfigs[i].checkRequirements()) {
				DebugLog.logCall(logTag,
						"checkSendOpenFunction", "发送开启功能="
								+ getInstance().functionConfigs[i].name);
				getInstance().sendOpenFunction(
						getInstance().functionConfigs[i].id);
				// The function is opened locally right after sending, without waiting for the
				// reply.
				openFunction(getInstance().functionConfigs[i].id);
			}
		}
	}
	
}
