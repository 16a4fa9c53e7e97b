package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.BossBattlePage;
import com.eldato.UI.Button2;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.ItemList;
import com.eldato.UI.ResultPanel;
import com.eldato.UI.UIWidget;
import com.eldato.UI.WorldBossUI;
import com.eldato.util.AppConfig;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public class CityScene {
	static final String logTag = CityScene.class.getSimpleName() + " "; // 本类的日志
	static CityScene instance;
	public int amountNum;

	public static boolean showTouchPoint;
	public SceneData cityInfo;
	SpriteAnimation animation;
	SpriteAnimation sceneAnimation;
	short[] bossPos;
	public Context context;

	public Weather backdrop;

	PathMover battleData;
	/** 淡入淡出结束后的刷新类型 */
	byte refreshType;
	public static short frameCounter;
	/** 幕布展开的最大高度 */
	int curtainHeight;
	/** 幕布移动的速度 */
	int curtainSpeed;
	private int state;
	TaskData currentTask;
	public int cameraY;
	public int cameraX;
	ScriptRunner scriptRunner;
	DialogBox dialogBox;
	CopyMap copyMap;

	private int targetCopyNum;
	boolean bigMapMode;
	public TileMap background;
	public boolean bossActive;
	private boolean alphaIncreasing; // 渐显动画是否已开始
	private boolean alphaDecreasing;
	private int alpha; // 渐变透明度值，0全透明-255全不透明
	private int curtainOffset; // 幕布当前遮盖的高度
	boolean curtainShown;
	boolean flagE;
	private boolean bossMode;
	private boolean bossFound;
	public boolean bossWaiting;
	private boolean copyClosing;
	boolean fadeIn;
	boolean fadeOut;
	boolean hasExpandTime;
	private TileMap2 buildingLayer1;
	public int battleOverCode;
	public TileMap2 enemyManager;
	private int[][] cellValues;
	boolean busy3;
	boolean autoWalk;
	boolean autoMove2 = true;
	public IconButton[] awardButtons; // 功能按钮
	private boolean slotAnimating; // 功能按钮预显效果是否进行中
	private byte slotDelay;
	private boolean dialogShown;
	private Texture2D badgeTexture1, badgeTexture2;
	private Sprite2 actionTarget;
	private PathMover controlledHero;
	public Paint paint;
	private UIWidget exitButton;
	private UIWidget cityView;
	private UIWidget copyCloseButton;
	UIWidget copyBackButton;
	private Texture2D curtainTexture;
	private Texture2D taskHeadTexture;
	private String taskHeadName;
	private byte slotHeight = 75;
	private int debugRectLeft = 100;
	/**
	 * Bounds are fixed at construction, so later view size changes do not move the debug square.
	 */
	private int debugRectRight = debugRectLeft + debugRectSize;
	private int debugRectTop = GlDrawer.getViewHeight() / 2 - debugRectSize / 2;
	private int debugRectBottom = debugRectTop + debugRectSize;

	private SpriteAnimation stageGoAnim;
	private boolean announcementShown;
	private ItemList announcementView;

	public boolean flagAr;
	boolean flagAM;
	public static int[] scrollOffsets = new int[2];
	public boolean teachPending;
	public boolean functionPending;

	/** 绘制功能按钮预显效果 */
	private void drawAnimatedSlots(GL10 gl) {
		if (awardButtons != null) {
			int maxY = 110;
			int step = slotHeight + FunctionMenu.stepSize;
			int dstY = maxY;
			boolean isStatic = false;
			if (!slotAnimating) {
				isStatic = true;
			} else {
				// slotDelay holds the first 9 frames of a reveal on the static layout, then is
				// pinned at 10 so the byte never wraps.
				slotDelay++;
				if (slotDelay < 10) {
					isStatic = true;
				} else {
					slotDelay = 10;
					// The teaching handoff fires once, only for holder types 2 or 5 whose function
					// has direction 2, because teachPending is cleared afterwards.
					if (getInstance().awardHolder != null && getInstance().teachPending
							&& (getInstance().awardHolder.getType() == 2
									|| getInstance().awardHolder.getType() == 5)) {
						IconButton relationF = FunctionMenu.getInstance()
								.findFunction(getInstance().awardHolder.functionId);
						if (relationF != null && relationF.direction == 2) {
							FunctionMenu.getInstance().setFunctionSelected(getInstance().awardHolder.guideId, true);
							FunctionMenu.getInstance().setFunctionSelected(getInstance().awardHolder.functionId, true);
							// With a teaching step the holder is kept but disabled; without one it
							// is dropped.
							if (getInstance().awardHolder.hasTeach) {
								Logger.logCall(logTag, "checkStartTeachIng", "有教学，打开教学g");
								// 有教学，打开教学
								TeachGuide.start(getInstance().awardHolder.guideId);
								getInstance().awardHolder.enabled = false;
								getInstance().functionPending = true;
							} else {
								getInstance().awardHolder = null;
							}
							dialogShown = false;
							getInstance().teachPending = false;
						}
					}
				}
			}
			// 静态绘制
			if (isStatic) {
				for (int index = 0; index < getInstance().awardButtons.length; index++) {
					if (getInstance().awardButtons[index].animating) {
						continue;
					}
					getInstance().awardButtons[index].draw(gl, 5, dstY);
					dstY += step;
				}
				return;
			}

			for (int count = 0; count < getInstance().awardButtons.length; count++) {
				int curY = maxY + count * step;
				if (!getInstance().awardButtons[count].animating) {
					if (getInstance().awardButtons[count].gridIndex > 0) {
						// An icon with gridIndex > 0 is drawn gridIndex slots above its own slot
						// plus rowIndex, and slides down 10 px per frame; when rowIndex reaches
						// step it drops one slot and restarts. With step 80 that is 8 frames per
						// slot.
						int yy = (count - getInstance().awardButtons[count].gridIndex) * step + maxY
								+ getInstance().awardButtons[count].rowIndex;
						getInstance().awardButtons[count].rowIndex = getInstance().awardButtons[count].rowIndex + 10;
						if (getInstance().awardButtons[count].rowIndex >= step) {
							// 移到位后让目标位置上等待的图标开始显示
							if (count - 1 < getInstance().awardButtons.length
									&& getInstance().awardButtons[count - 1].gridIndex <= 0
									&& count - getInstance().awardButtons[count].gridIndex < getInstance().awardButtons.length
									&& getInstance().awardButtons[count
											- getInstance().awardButtons[count].gridIndex].animating) {
								getInstance().awardButtons[count
										- getInstance().awardButtons[count].gridIndex].playingAnimation = true;
							}
							getInstance().awardButtons[count].gridIndex--;
							getInstance().awardButtons[count].rowIndex = 0;
							// Clamped at 0 so the icon stops sliding and is then drawn at its own
							// slot.
							if (getInstance().awardButtons[count].gridIndex <= 0)
								getInstance().awardButtons[count].gridIndex = 0;
						}
						getInstance().awardButtons[count].draw(gl, 5, yy);
					} else {
						getInstance().awardButtons[count].draw(gl, 5, curY);
					}
				} else {
					// The last button starts its own animation only after every earlier button has
					// stopped animating; other animating buttons stay hidden until
					// playingAnimation is set.
					if (count == getInstance().awardButtons.length - 1) {
						boolean flag = true;
						for (int tmp = 0; tmp < getInstance().awardButtons.length - 1; tmp++) {
							if (getInstance().awardButtons[tmp].animating) {
								flag = false;
								break;
							}
						}
						if (flag) {
							getInstance().awardButtons[count].playingAnimation = true;
						}
					}
					if (getInstance().awardButtons[count].playingAnimation) {
						getInstance().awardButtons[count].draw(gl, 5, curY);
					}
				}
			}

			// 所有图标都已到位且无特效时结束预显
			boolean finished = true;
			for (int i = 0; i < getInstance().awardButtons.length; i++) {
				if (getInstance().awardButtons[i].animating) {
					finished = false;
					break;
				}

				// A remaining sparkle also keeps the reveal running, so slotAnimating stays true
				// until it ends.
				if (getInstance().awardButtons[i].sparkle != null) {
					finished = false;
					break;
				}
			}
			if (finished) {
				slotAnimating = false;
			}
		}
	}

	/** 刷新并同步地图上的各精灵 */
	private void updateSprites(GL10 gl) {
		// Any exception is printed and swallowed, so the remaining sprites miss this frame but the
		// render loop keeps going.
		try {
			if (enemyManager != null) {

				if (bossActive) {
					if (!isBossReady()) {
						// Only while the boss is not ready: code -5 hands the sprite from
						// findPathMover(-1, 5) to WorldBossUI, code -6 hands the one from
						// findPathMover(-10000, 5) to BossBattlePage.
						if (battleOverCode == -5) {
							PathMover boss = findPathMover(-1, 5);
							if (WorldBossUI.getInstance() != null) {
								WorldBossUI.getInstance().onMonsterTouched(boss);
							}
						} else if (battleOverCode == -6) {
							PathMover target = findPathMover(-10000, 5);
							if (BossBattlePage.getInstance() != null) {
								BossBattlePage.getInstance().onTouchAttack(target);
							}
						}
					}
				} else {
					// Other players only move when no boss is active.
					moveOtherPlayers();
				}

				// enemyManager is re-checked on each pass, so the loop stops if it becomes null
				// partway through.
				for (int cnt = 0; enemyManager != null && enemyManager.sprites != null
						&& cnt < enemyManager.sprites.length; cnt++) {
					Sprite2 sprite = enemyManager.sprites[cnt];
					if (sprite == null)
						continue;

					// While busy, kind-1 sprites in status 3 or 5 are neither moved nor animated
					// this frame.
					if (isBusy() && sprite.kind == 1) {
						byte status = ((PathMover) enemyManager.sprites[cnt]).getStatus();
						if (status == 3 || status == 5 || status == 5) {
							continue;
						}
					}

					if (sprite.kind == 1 && sprite.owner != null) {
						if (sprite instanceof AutoPathSprite) {
							((AutoPathSprite) sprite).syncFrame();
						} else if (sprite instanceof EventNpc) {
							if (((EventNpc) sprite).appearing) {
								// Appear and vanish effects draw in map coordinates; the
								// translation must be undone right after, and continue skips the
								// frame sync below.
								gl.glTranslatef(-cameraX, -cameraY, 0);
								((EventNpc) sprite).drawAppear(gl);
								gl.glTranslatef(cameraX, cameraY, 0);
								continue;
							} else {
								if (((EventNpc) sprite).actRunning) {
									((EventNpc) sprite).updateAct();
								} else if (((EventNpc) sprite).walking) {
									((EventNpc) sprite).updateWalk();
								} else if (((EventNpc) sprite).moving2) {
									((EventNpc) sprite).updateMove();
								} else if (((EventNpc) sprite).pending) {
									((EventNpc) sprite).resumePending();
								} else if (((EventNpc) sprite).vanishing) {
									gl.glTranslatef(-cameraX, -cameraY, 0);
									((EventNpc) sprite).drawVanish(gl);
									gl.glTranslatef(cameraX, cameraY, 0);
									continue;
								}
							}

						} else {
							// updateMovement is only called while moving; a true result for the
							// controlled hero means the walk ended, so the pending action target
							// is acted on.
							if (((PathMover) sprite).moving && ((PathMover) sprite).updateMovement()
									&& (PathMover) sprite == GameData.getInstance().heroes[GameData.heroIndex]) {
								if (actionTarget != null) {
									if (actionTarget instanceof CityNpc) {
										int num = ((CityNpc) actionTarget).getNpcNumber();
										Logger.logCall(logTag, "doSpriteAction",
												"num=" + num + ",GameData.fubenNpcNumber=" + GameData.fubenNpcNumber
														+ ",GameData.fuben2NpcNumber=" + GameData.fuben2NpcNumber);
										if (num == GameData.fubenNpcNumber) {
											openGeneralCopyMap(cityInfo.getId(), 0);
										} else if (num == GameData.fuben2NpcNumber) {
											// null means no level gate, so the boss scene opens;
											// otherwise a first row of {1, level} shows the
											// required level.
											int[][] funtion = FunctionMenu.getInstance().getFunctionSubIds(18);
											if (funtion == null) {
												enterBossScene(cityInfo.getId(), 0);
											} else {
												if (funtion.length > 0 && funtion[0].length >= 2
														&& funtion[0][0] == 1) {
													DialogUtil.showAlert("提示", "精英副本" + funtion[0][1] + "级开启", null);
												} else {
													DialogUtil.showAlert("提示", "精英副本暂未开启", null);
												}
											}
										} else {
											String s = ((CityNpc) actionTarget).getDialogText();
											if (s != null && !s.equals("")) {
												Logger.logCall(logTag, "doSpriteAction", "openDialog");
												resetToMap((CityNpc) actionTarget);
											}
										}
									} else if (actionTarget instanceof Partner2) {

									}
									// Cleared after one use so the next finished walk does not
									// repeat the action.
									actionTarget = null;
								}
								autoWalk = false;
								controlledHero.refreshFrames(false);
							}
						}

						boolean shouldSync = true;

						// For a partner whose owner is in state 2 or 3, the name up to the first
						// dot plus "rd0" is looked up, e.g. "walk.av" gives "walkrd0"; if the
						// owner has that action it advances every frame instead of every third.
						if (sprite instanceof Partner2) {
							if (sprite.owner.getState() == 2 || sprite.owner.getState() == 3) {
								String dialogStandAnim = ((Partner2) sprite).walkAni.getFileName();
								String dialogStandAnim2 = "";

								if (!Assets.isNullOrEmpty(dialogStandAnim)) {
									Pattern patter = Pattern.compile("[.]");
									String[] strArr = patter.split(dialogStandAnim);
									if (strArr != null) {
										dialogStandAnim2 = strArr[0] + "rd0";
									}
								}
								if (sprite.owner.actionData.actionNames.indexOf(dialogStandAnim2) >= 0) {
									sprite.owner.nextFrame(true);
									shouldSync = false;
								}
							}
						}

						// Regular sprites advance one animation frame every third render frame.
						if (shouldSync && frameCounter % 3 == 0) {
							sprite.owner.nextFrame(true);// 每3帧推进一次序列帧
						}
					}
				}
				// Map marks update at the same one-in-three cadence.
				if (frameCounter % 3 == 0) {
					buildingLayer1.updateMarks();
					enemyManager.updateMarks();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the counter value before it is incremented; needs instance to be set.
	 */
	public static int nextFrame() {
		return instance.frameRate++;
	}

	Button2 actionWidget;
	CountdownTimer battleHud;

	/**
	 * Nothing is added when either the sprite batch or enemyManager is null.
	 */
	private void addSpritesFrom(int spriteBatchType) {
		Sprite2[] sprites = copyMap.getEventSprites(spriteBatchType);
		for (short cnt = 0; enemyManager != null && sprites != null && cnt < sprites.length; cnt++) {
			enemyManager.addSprite(sprites[cnt]);
		}
	}

	private void drawDebugInfo(GL10 gl) {
		try {
			if (AppConfig.debugLog) {
				String title = "";
				// A copy title takes precedence over the city title while bossWaiting.
				if (bossWaiting && copyMap != null) {
					title = "副本" + copyMap.getCopyMapId() + copyMap.getName();
				} else if (cityInfo != null) {
					title = "城市" + cityInfo.getId() + cityInfo.getTitle();
				}
				GlDrawer.getInstance(gl).drawText(gl, title, GlDrawer.getViewWidth() / 2,
						GlDrawer.getViewHeight() / 2, 17, paint);
				GlDrawer.getInstance(gl).drawRect(gl, debugRectLeft, debugRectTop, debugRectRight - debugRectLeft,
						debugRectBottom - debugRectTop, 0xFFFF0000, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTargetCopyNum(int targetCopyNum) {
		Logger.logCall(logTag, "setObjCopyMapNum", "设置进入的目标副本为" + targetCopyNum);
		this.targetCopyNum = targetCopyNum;
	}

	private void drawMapLayers(GL10 gl) {
		try {
			if (AppConfig.debugLog) {

				// Drawn in order so buildings cover the background and sprites cover both.
				if (background != null) {
					background.draw(gl);
				}

				if (buildingLayer1 != null) {
					buildingLayer1.draw(gl);
				}

				if (enemyManager != null) {
					enemyManager.draw(gl);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * runStatus 0 ends a fade-in and rebuilds the map for refreshType; any other value ends a
	 * fade-out, where only types 3 and 4 act.
	 */
	private void onAnimationEnd(int runStatus) {
		Logger.logCall(logTag, "endAnimation", "淡入淡出阶段=" + runStatus + ",refurbishType=" + refreshType);
		if (runStatus == 0) {// 渐显效果结束
			recoverMap();

			if (refreshType == 1) {
				setNpcVisible((byte) 1, true, false);
				setNpcVisible((byte) 5, true, false);
				setNpcVisible((byte) 4, false, true);
				ResourcePool.clearGroup(12);
				// Types 1, 3 and 4 all place the hero, stop it, set action 1, rebuild its frames
				// and recentre the camera on it, then reset the movement flags.
				GameData.getInstance().heroes[GameData.heroIndex].moveTo(copyMap.extraA[0], copyMap.extraA[1]);
				GameData.getInstance().heroes[GameData.heroIndex].moving = false;
				GameData.getInstance().heroes[GameData.heroIndex].setAction(1);
				GameData.getInstance().heroes[GameData.heroIndex].refreshFrames(true);
				updateCamera(GameData.getInstance().heroes[GameData.heroIndex].posX,
						GameData.getInstance().heroes[GameData.heroIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());

				instance.flagAM = false;
				instance.autoMove2 = true;
				instance.bigMapMode = false;
				hasExpandTime = false;
			} else if (refreshType == 2) {
				setNpcVisible((byte) 4, false, true);
				setNpcVisible((byte) 1, false, false);
				addSpritesFrom(2);

				// The camera only moves if that event NPC exists.
				EventNpc target = (EventNpc) findEntity(1, 4);
				if (target != null) {
					updateCamera(target.posX, target.posY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
				}

				executeEndEvent();
			} else if (refreshType == 3) {
				setNpcVisible((byte) 4, false, true);
				setNpcVisible((byte) 1, true, false);
				ResourcePool.clearGroup(12);
				ResourcePool.clearTextureGroup(18);
				// Type 3 places the hero 180 px left of extraB.
				GameData.getInstance().heroes[GameData.heroIndex].moveTo(copyMap.extraB[0] - 180,
						copyMap.extraB[1]);
				GameData.getInstance().heroes[GameData.heroIndex].moving = false;
				GameData.getInstance().heroes[GameData.heroIndex].setAction(1);
				GameData.getInstance().heroes[GameData.heroIndex].refreshFrames(true);
				updateCamera(GameData.getInstance().heroes[GameData.heroIndex].posX,
						GameData.getInstance().heroes[GameData.heroIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());
				instance.flagAM = false;
				instance.autoMove2 = true;
				instance.bigMapMode = false;
				hasExpandTime = false;
				bossFound = false;
			} else if (refreshType == 4) {
				// Status-4 sprites are logged before and after the visibility changes to compare
				// them.
				for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
					Sprite2 sprite = enemyManager.sprites[i];
					if (sprite != null && sprite.kind == 1) {
						PathMover hero = (PathMover) sprite;
						if (hero.getStatus() == 4) {
							Logger.logCall(logTag, "endAnimation", "前" + i + "=编号" + hero.getCampId());
						}
					}
				}
				setNpcVisible((byte) 4, false, true);
				setNpcVisible((byte) 3, true, false);
				setNpcVisible((byte) 5, true, false);
				setNpcVisible((byte) 1, true, false);
				ResourcePool.clearGroup(11);
				ResourcePool.clearTextureGroup(18);
				for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
					Sprite2 sprite = enemyManager.sprites[i];
					if (sprite != null && sprite.kind == 1) {
						PathMover hero = (PathMover) sprite;
						if (hero.getStatus() == 4) {
							Logger.logCall(logTag, "endAnimation", "后" + i + "=编号" + hero.getCampId());
						}
					}
				}

				GameData.getInstance().heroes[GameData.heroIndex].moveTo(cityInfo.getExits()[0],
						cityInfo.getExits()[1]);
				GameData.getInstance().heroes[GameData.heroIndex].moving = false;
				GameData.getInstance().heroes[GameData.heroIndex].setAction(1);
				GameData.getInstance().heroes[GameData.heroIndex].refreshFrames(true);
				updateCamera(GameData.getInstance().heroes[GameData.heroIndex].posX,
						GameData.getInstance().heroes[GameData.heroIndex].posY, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight());
				instance.flagAM = false;
				instance.autoMove2 = true;
				instance.bigMapMode = false;
				hasExpandTime = false;

			}
		} else {
			if (refreshType == 3) {
				loadBoxAnimation();
				bossMode = true;
			} else if (refreshType == 4) {
				// With an announcement pending it is shown first; otherwise the pending event is
				// applied and the scene paused.
				if (announcementView != null) {
					announcementShown = true;
				} else {
					applyPendingEvent();
					pauseScene();
				}
			}
		}
	}

	/**
	 * Effects advance every second frame; on the last frame buffer holds the plays left, so a
	 * value of 3 plays three times before the effect is removed and the script step reported.
	 */
	private void drawEffects(GL10 gl) {
		boolean show = false;
		for (byte cnt = 0; effectAnims != null && cnt < effectAnims.length; cnt++) {
			if (effectAnims[cnt] != null) {
				show = true;
				effectAnims[cnt].draw(gl);
				if (frameCounter % 2 == 0) {
					if (effectAnims[cnt].getFrame() < effectAnims[cnt].getCurrentFrameCount() - 1)
						effectAnims[cnt].advance(false);
					else {
						// 播放次数用完后移除特效
						if (buffer[cnt] <= 1) {
							effectAnims[cnt].setVisible(false);
							effectAnims[cnt] = null;
							scriptRunner.onStepDone(2, 3);
						} else {
							buffer[cnt]--;
							effectAnims[cnt].setFrame(0);
						}
					}
				}
			}
		}
		// Once every slot is empty both arrays are dropped together.
		if (effectAnims != null && !show) {
			buffer = null;
			effectAnims = null;
		}
	}

	/**
	 * buffer[i] is the remaining play count for effectAnims[i]; the two arrays are paired by
	 * index.
	 */
	byte[] buffer;
	SpriteAnimation[] effectAnims;

	private void openBattleOverUI(int result) {
		if (actionWidget != null) {
			actionWidget.setShown(false);
			battleHud.setFinished(true);
		}
		Logger.logCall(logTag, "openBattleOverUI", "打开战斗后界面" + result);
		ResultPanel.show(context, GameData.getInstance().getTeamData(GameData.getInstance().heroes), copyMap, result);
		// Live progress counts only a result of 3 at difficulty 1.
		if (copyMap.getDifficulty() == 1) {
			if (result == 3) {
				LiveAndChallengeData.addLiveProgress(23, 1, 1, true);
			}
		}
		ResultPanel.getInstance().setLastSceneId(FunctionMenu.sceneId);
		App.getInstance().getGameView().addPanel(ResultPanel.getInstance());
		// The old FunctionMenu.sceneId must be handed to the result panel before it is overwritten
		// with 34.
		FunctionMenu.sceneId = 34;
		Logger.logCall(logTag, "openBattleOverUI", "打开战斗后界面完成" + result);
	}

	// 幻灯片电影绘制处理
	private void drawSlowlyCurtain(GL10 gl) {
		if (curtainShown) {
			if (curtainTexture == null) {
				curtainTexture = ResourcePool.getTexture("/sys/slowly.png", 18);
			}
			if (curtainTexture != null) {
				// One extra tile covers the remainder, e.g. width 800 with a 128 px texture gives
				// 7 tiles, 896 px.
				int count = (GlDrawer.getViewWidth() / curtainTexture.getWidth()) + 1;
				for (int cnt = 0; cnt < count; cnt++) {
					curtainTexture.draw(gl, curtainTexture.getWidth() * cnt, curtainOffset + curtainTexture.getHeight() / 2,
							20);
					curtainTexture.drawPart(gl, 0, 0, curtainTexture.getWidth(), curtainTexture.getHeight(),
							3, cnt * curtainTexture.getWidth(),
							GlDrawer.getViewHeight() - curtainOffset - curtainTexture.getHeight() / 2,
							20, 255, 1.0, 1.0);
				}

				// Black bars fill the space outside the two textured edges.
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(),
						curtainOffset - curtainTexture.getHeight() / 2, 0xff000000, false);
				GlDrawer.getInstance(gl).drawRect(gl, 0, GlDrawer.getViewHeight() - curtainOffset
						+ curtainTexture.getHeight() / 2, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 0xff000000,
						false);
			} else {
				// Without the texture plain black bars of height curtainOffset are used.
				GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), curtainOffset, 0xff000000, false);
				GlDrawer.getInstance(gl).drawRect(gl, 0, GlDrawer.getViewHeight() - curtainOffset, GlDrawer.getViewWidth(),
						GlDrawer.getViewHeight(), 0xff000000, false);
			}

			if (fadeIn) {// 渐入
				// The offset grows by curtainSpeed and may overshoot: height 100 at speed 30 stops
				// at 120.
				if (curtainOffset < curtainHeight) {
					curtainOffset += curtainSpeed;
				} else {
					fadeIn = false;
					scriptRunner.onStepDone(0, 4);
				}
			} else if (fadeOut) {// 渐出
				// Fading out can leave the offset below 0; the curtain is hidden and the script
				// step reported once it is not positive.
				if (curtainOffset > 0) {
					curtainOffset -= curtainSpeed;
				} else {
					fadeOut = false;
					curtainShown = false;
					scriptRunner.onStepDone(0, 4);
				}
			}
		}
	}

	// 绘制副本提示头
	private void drawTaskHead(GL10 gl) {
		int txtX = GlDrawer.getViewWidth() + 15;
		int txtY = 8;
		int menuX = GlDrawer.getViewWidth() - 8;
		if (exitButton != null) {
			txtX = GlDrawer.getViewWidth() - exitButton.getWidth2() + 15;

			exitButton.setPosition(txtX, -15);

			txtX = GlDrawer.getViewWidth() - exitButton.getWidth2() + 15;
			if (cityView != null && cityView.isShown()) {

				cityView.setPosition(exitButton.getX()
						+ (exitButton.getWidth2() - cityView.getWidth2()) / 2, exitButton.getY()
						+ (exitButton.getHeight2() - cityView.getHeight2()) / 2);

				cityView.draw(gl);
				exitButton.draw(gl);

				// The text texture is built once and cached, so a new taskHeadName has no effect
				// until taskHeadTexture is cleared.
				if (taskHeadTexture == null && !Assets.isNullOrEmpty(taskHeadName)) {
					Logger.logCall(logTag, "drawTaskHead", "texture_taskHeadName 1111");
					taskHeadTexture = GlDrawer.createStrokedText(taskHeadName, -983296, -12183031, 2, 255, paint,
							11);
				}

				int dstY = cityView.getY() + cityView.getHeight2() - 3;
				taskHeadTexture.draw(gl, cityView.getX() + cityView.getWidth2() / 2, dstY, 33);
				// The level requirement is shown only while the task's level is not reached.
				if (currentTask != null && !currentTask.isLevelReached()) {
					int h = cityView.getY() + cityView.getHeight2() - 3 - taskHeadTexture.getHeight() - 2;

					paint.setColor(0xffff0000);

					GlDrawer.getInstance(gl)
							.drawText(gl, "需" + currentTask.requiredLevel + "级", cityView.getX() + cityView.getWidth2()
									/ 2, h, 33, paint);
				}
			} else if (badgeTexture1 != null && badgeTexture2 != null) {
				int x = GlDrawer.getViewWidth() - 5 - badgeTexture1.getWidth();
				badgeTexture1.draw(gl, x, 5, 20);
				badgeTexture2.draw(gl, x + badgeTexture1.getWidth() / 2, 5 + badgeTexture1.getWidth() / 2, 3);
			}
			txtY = exitButton.getY() + exitButton.getHeight2() - 15;
		}

		if (FunctionMenu.getInstance() == null) {
			return;
		}

		// 绘制开启功能引导键
		IconButton function = FunctionMenu.getInstance().findFunction(8);
		if (function != null) {
			// Function 62 is drawn below function 8 and only when function 8 exists.
			function.draw(gl, menuX - function.getWidth(), txtY);

			IconButton function2 = FunctionMenu.getInstance().findFunction(62);
			if (function2 != null) {
				function2.draw(gl, menuX - function2.getWidth() + 3,
						txtY + FunctionMenu.stepSize + function2.getHeight());
			}
		}
	}

	// 渐显动画绘制流程调控
	private boolean stepFadeIn(int deltaT) {
		// Returns true only on the step that reaches full opacity, e.g. alpha 240 plus 20 clamps
		// to 255.
		if (alphaIncreasing) {
			alpha += deltaT;
			if (alpha >= 255) {
				alpha = 255;
				stopFadeIn();
				return true;
			}
		}
		return false;
	}

	/** 副本中绘制离开副本按钮和前进提示 */
	private void drawLeaveCopyHint(GL10 gl) {

		// Shown only while waiting in a copy, not closing it, and with no script running.
		if (bossWaiting && !copyClosing && (scriptRunner == null || !scriptRunner.running)) {

			// The back button appears only at difficulty 2.
			if (copyMap != null && copyMap.getDifficulty() == 2) {
				if (copyBackButton != null) {
					copyBackButton.setPosition(16, 16);
					copyBackButton.draw(gl);
				}

			}
			// 离开副本
			if (copyCloseButton != null) {

				// exitButton is used unchecked here, so it must exist whenever copyCloseButton
				// does.
				exitButton.setPosition(GlDrawer.getViewWidth() - exitButton.getWidth2() + 15, -15);

				copyCloseButton.setPosition(exitButton.getX()
						+ (exitButton.getWidth2() - copyCloseButton.getWidth2()) / 2, exitButton.getY()
						+ (exitButton.getHeight2() - copyCloseButton.getHeight2()) / 2);

				copyCloseButton.draw(gl);

				exitButton.draw(gl);

				GlDrawer.getInstance(gl).drawStrokedText(gl, "离开副本",
						copyCloseButton.getX() + copyCloseButton.getWidth2() / 2,
						copyCloseButton.getY() + copyCloseButton.getHeight2() - 3, -983296, -12183031,
						33, paint);

			}

			// The forward hint shows while fewer battles are done than there are enemies; it is
			// loaded once and kept.
			if (copyMap != null && copyMap.getBattleState() < copyMap.getEnemyCount()) {
				if (stageGoAnim == null) {
					stageGoAnim = new SpriteAnimation();
					stageGoAnim.load(
							"/sys/stage_go.av", "pics", 10);
				}
				if (stageGoAnim != null) {
					stageGoAnim.setPosition(GlDrawer.getViewWidth() - 150, GlDrawer.getViewHeight() / 2);
					stageGoAnim.draw(gl);
					if (frameCounter % 2 == 0) {
						stageGoAnim.advance(true);
					}
				}
			}

			drawBattleReport(gl);

		}
	}

	// 渐隐效果渲染
	private boolean stepFadeOut(int deltaT) {
		boolean done = false;
		// Mirrors stepFadeIn: alpha is clamped to 0 and true is returned on that step.
		if (alphaDecreasing) {
			alpha -= deltaT;
			if (alpha <= 0) {
				alpha = 0;
				stopFadeOut();
				done = true;
			}
		}
		return done;
	}
}
