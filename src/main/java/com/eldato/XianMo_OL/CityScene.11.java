package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import com.eldato.UI.ArenaScene;
import com.eldato.UI.BossBattlePage;
import com.eldato.UI.Button2;
import com.eldato.UI.BuyEverythingScene;
import com.eldato.UI.ChatRoomView;
import com.eldato.UI.CheckBox2;
import com.eldato.UI.DailyBossUI;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.ExplorationScreen;
import com.eldato.UI.FactionPanel;
import com.eldato.UI.FarmGardenView;
import com.eldato.UI.FieldBossPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.GameContext;
import com.eldato.UI.GameContext2;
import com.eldato.UI.GuardFlowerView;
import com.eldato.UI.GuildActivityScreen;
import com.eldato.UI.HelpMenuView;
import com.eldato.UI.IconButton;
import com.eldato.UI.PartnerSummonScreen;
import com.eldato.UI.RewardPanel;
import com.eldato.UI.SocialPhotoScreen;
import com.eldato.UI.SoulRefineScreen;
import com.eldato.UI.SuperBattle;
import com.eldato.UI.TreasureHuntScreen;
import com.eldato.UI.WorldBossUI;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.TileMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CityScene {
	public static boolean chatActive;
	public static short frameCounter;
	static final String logTag = CityScene.class.getSimpleName() + " ";
	public static boolean cfgSoundEnabled = true;

	public BattleManager2 battle;
	public IconButton[] topButtons;
	public IconButton[] sideButtons;
	public boolean teamMode;
	public boolean bossActive;
	public int state;// 当前界面状态，0表示在城镇中
	public MapView mapView;
	public boolean towerBusy;
	public boolean showActionButton;
	public boolean topButtonsTouched;
	public boolean menuExpanded;
	public boolean panelExpanded;
	public boolean acceptTaskAnimPlaying;
	public boolean completeTaskAnimPlaying;
	public boolean busy;
	private CheckBox2 exitLabel;
	private byte pendingEnterState;
	byte autoState;
	private int savedPosX;
	private int savedPosY;
	private int savedBagSize;
	boolean busyFlag;
	int loadStep;
	private int pendingMode;
	private int previousSceneId;
	private byte pendingSwitchState;
	WorldMap battleAi;
	private TaskData bigMapInfo;
	private boolean bossMode;
	public Paint paint;
	private CheckBox2 copyCloseButton;
	boolean acceptingTask;
	TaskData acceptedTask;
	boolean npcDialogShown;
	boolean needsRefresh;
	private Button2 battleOutputButton;
	Button2 actionWidget;
	private CheckBox2 cityView;
	public TileMap background;
	boolean cityReady;
	private Button2 cityReadyOkButton;
	private Button2 cityReadyCancelButton;
	boolean changed;
	private Button2 changedOkButton;
	private Button2 changedCancelButton;
	boolean copyReady;
	private Button2 copyReadyOkButton;
	private Button2 copyReadyCancelButton;
	private boolean copyClosing;
	private String[] copyNames;
	public int cameraX;
	CheckBox2 copyBackButton;
	private Button2 plotActionButton;
	private Button2 actionButton;
	public int cameraY;
	public boolean bossWaiting;
	CopyMap currentCopy;
	boolean chatVisible;
	DialogBox chatDialog;
	public int battleOverCode;
	ScriptRunner scriptRunner;
	boolean sceneChanged;
	// 当前进入的场景
	public SceneData cityInfo;
	SpriteAnimation animation;
	short[] bossPos;
	private ResultCallback bigMapListener = new BigMapCityListener(this);
	public boolean animEnabled = true;
	private int verticalMargin = topMargin + bottomMargin;
	public Context context;

    /**
     * Rewrites scripts in place from startIndex onward, so the caller's array holds the
     * substituted text afterwards. Each "&" becomes the current role's name. scriptRunner.npc must
     * be non-null here. When startIndex is at or past the end, texts is set to null.
     */
    public void processChatScript(String[] scripts, int startIndex) {
		if (chatDialog == null) {
			chatDialog = new DialogBox();
		}
        Vector vector = new Vector();
        String scripts2[] = null;
        for (int m = startIndex; m < scripts.length; m++) {
    		DebugLog.logCall(logTag, "doChat", "script[" + m + "]=" + scripts[m]);
    		if (scripts[m].indexOf("&") != -1) {
    			scripts[m] = CommonUtils.replaceAll(scripts[m], "&", GameData.getInstance().roles[GameData.currentRole].playerName);
    		}
			// Only the first "$1" and the first "1$" in a line are located. replaceAll then
			// replaces every copy of that exact marker, but a second marker with different text
			// stays in the line.
			int index_start = scripts[m].indexOf("$1");
			DebugLog.logCall(logTag, "doChat", "index_start=" + index_start);
			if (index_start != -1) {
				int index_end = scripts[m].indexOf("1$");
				DebugLog.logCall(logTag, "doChat", "index_end=" + index_end);
				if(index_end != -1) {
					// fromStr runs from the "1" after "$" up to the closing "1$", so "$" + fromStr
					// + "1$" rebuilds the whole marker. For "$1he|she1$" at index 0, fromStr is
					// "1he|she", index_split is 3 and the marker is replaced as a unit.
					String fromStr = scripts[m].substring(index_start + 1, index_end);
					DebugLog.logCall(logTag, "doChat", "fromStr=" + fromStr);
					String toStr = null, toStr1 = null;
					int index_split = fromStr.indexOf("|");
					DebugLog.logCall(logTag, "doChat", "index_split=" + index_split);
					if (index_split != -1) {
						int sex = GameData.getInstance().roles[GameData.currentRole].getSex();
						DebugLog.logCall(logTag, "doChat", "sex=" + sex);
						if (sex == 1) {
							// Sex 1 takes the text between "$1" and "|". In the "$1he|she1$"
							// example this is substring(2, 4), which is "he".
							toStr = scripts[m].substring(index_start + 2, index_start + index_split + 1);
							DebugLog.logCall(logTag, "doChat", "111toStr1=" + toStr);
							scripts[m] = CommonUtils.replaceAll(scripts[m], "$" + fromStr + "1$", toStr);
						} else if (sex == 2) {
							// Sex 2 takes the text between "|" and "1$". In the same example this
							// is substring(5, 8), which is "she". Any other sex value leaves the
							// marker in the line unchanged.
							toStr1 = scripts[m].substring(index_start + index_split + 2, index_end);
							DebugLog.logCall(logTag, "doChat", "222toStr1=" + toStr1);
							scripts[m] = CommonUtils.replaceAll(scripts[m], "$" + fromStr + "1$", toStr1);
						}
					}
				}
			}
			vector.addElement(scripts[m]);
		}
        if (vector.size() > 0) {
			scripts2 = new String[vector.size()];
			vector.copyInto(scripts2);
		}
		chatDialog.speaker = scriptRunner.npc.name;
		chatDialog.texts = scripts2;
		chatDialog.textIndex = 0;
		chatDialog.load();
		chatDialog.visible = true;
		chatVisible = true;
	}
	
	/**
	 * 
	 * @param num
	 *            界面编号
	 * @param mode
	 *            界面模式
	 * @param taskFlag
	 */
	public boolean openUI(int num, int mode, int taskFlag) {
        boolean openView = true;
		DebugLog.logCall(logTag, "==openUI", "num=" + num);
        // When FunctionMenu handles the number, nothing below runs and state is left untouched.
        // The method returns false only on the explicit refusals; every other path returns true.
        if (FunctionMenu.getInstance().openFunctionByType(num)) {
        	DebugLog.logVerbose(logTag, "MenuPanUI.getInstance().openMenuUI(num)");
        } else {
            if (num == 38) {
                getInstance().enterBattle(getInstance().cityInfo.getId(), (TaskData) null);
            } else if (num == 19) {
                if(GameData.getInstance().roles[GameData.currentRole].arenaTickets > 0 &&
                        GameData.getInstance().roles[GameData.currentRole].getLevel() >= 10) {
                    // Arena, guessing (22), 13 and 25 do not open a view here and do not change
                    // state. They reset loadStep, drop the load listener and stash num and mode in
                    // battleOverCode and pendingMode. busyFlag then marks a deferred load that is
                    // handled elsewhere.
                    loadStep = 0;
                    App.getInstance().getLoadView().setListener((ResultCallback) null);
                    battleOverCode = num;
                    pendingMode = mode;
                    busyFlag = true;
                } else {
                    // The level check is repeated so that a low level is reported first and
                    // returns false. Level 10 or above with no tickets goes to
                    // handleNoArenaTickets, and the method still returns true.
                    if(GameData.getInstance().roles[GameData.currentRole].getLevel() < 10) {
                        DialogUtil.show("\u63d0\u793a", "10\u7ea7\u624d\u53ef\u8fdb\u5165\u7ade\u6280\u573a", null);
                        return false;
                    }
                    handleNoArenaTickets();
                }
            } else if (num == 29) {
            	TreasureHuntScreen.obtain(context);
            	TreasureHuntScreen.getInstance().setMode(mode);
            	TreasureHuntScreen.getInstance().restart();
                state = 29;
                App.getInstance().pauseMusic();
                TeachGuide.checkTrigger(2, 29, 0);
            }
            else if (num == 30) {
            	PartnerSummonScreen.open(context);
            	PartnerSummonScreen.getInstance().setMode(mode);
            	PartnerSummonScreen.getInstance().show();
                state = num;
            }
            else if (num == 22) {
                int[][] openData = FunctionMenu.getInstance().getFunctionSubIds(22);
                if(openData != null) {
                    // Any non-null sub-id table blocks opening and returns false. When its first
                    // row starts with 1, the second entry is shown in the message; otherwise a
                    // generic message is shown.
                    if (openData.length > 0 && openData[0].length >= 2 && openData[0][0] == 1) {
                        DialogUtil.show("\u63d0\u793a", "\u6781\u901f\u7ade\u731c" + openData[0][1] + "\u7ea7\u5f00\u542f", null);
                        return false;
                    }
                    DialogUtil.show("\u63d0\u793a", "\u6781\u901f\u7ade\u731c\u6682\u672a\u5f00\u542f", null);
                    return false;
                }
                loadStep = 0;
                App.getInstance().getLoadView().setListener((ResultCallback) null);
                battleOverCode = num;
                pendingMode = mode;
                busyFlag = true;
            }
            else if (num == 26) {
            	RewardPanel.getInstance(context);
            	RewardPanel.peekInstance().setMode(mode);
                state = num;
            }
            else if (num == 32) {
            	FarmGardenView.create(context);
            	FarmGardenView.getInstance().setMode(mode);
            	FarmGardenView.getInstance().reset();
                state = num;
                TeachGuide.checkTrigger(2, 32, 0);
            }
            else if (num == 33) {
                // The three prompts are exclusive and checked in this order: copyReady, then
                // changed, then cityReady. handleTouch treats each one as modal. If none applies,
                // state stays as it was.
                if (!GameData.getInstance().tqGetCoin && !GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.currentRole].lastAction)) {
                    copyReady = true;
                    state = num;
                } else if (!GameData.getInstance().towerStarted) {
                    changed = true;
                    state = num;
                } else if (!GameData.getInstance().equipUnlocked) {
                    cityReady = true;
                    state = num;
                }
            }
            else if(num == 13) {
                loadStep = 0;
                App.getInstance().getLoadView().setListener((ResultCallback) null);
                battleOverCode = num;
                pendingMode = mode;
                busyFlag = true;
            }
            else if(num == 31) {
	        	ChatRoomView.getInstance(context);
	        	ChatRoomView.peekInstance().onOpen();
	        	ChatRoomView.peekInstance().setMode(mode);
                state = num;
            }
            else if(num == 25) {
            	loadStep = 0;
                App.getInstance().getLoadView().setListener((ResultCallback) null);
                battleOverCode = num;
                pendingMode = mode;
                busyFlag = true;
            }
            else if (num == 43) {
            	SocialPhotoScreen.open(context, SocialPhotoScreen.defaultTab);
            	SocialPhotoScreen.getInstance().setMode(mode);
            	state = num;
            }
            else if(num == 57) {
            	SuperBattle.getInstance(context);
            	SuperBattle.peekInstance().setMode(mode);
            	state = num;
                TeachGuide.checkTrigger(2, 57, 0);
            }
            // 帮派：已加入帮派时进入帮派场景，否则打开帮派列表
            else if(num == 46) {
            	if (GameData.getInstance().roles[GameData.currentRole].guildId > 0) {
                    // In team mode, a member of a guild is sent to the guild activity screen (53)
                    // with mode 0 instead of the guild scene.
                    if(teamMode) {
                        return openUI(53, 0, taskFlag);
                    }
                    prepareGuildScene();
                    enterScene(0);
            	} else {
            		if (mode == 31) {
            			FactionPanel.openAt(context, taskFlag);
                    } else {
                    	FactionPanel.openAt(context, 0);
                    }
            		FactionPanel.getInstance().setMode(mode);
                    // state is set to 52, not 46, so handleTouch routes input to FactionPanel.
                    state = 52;
            	}
            }
            else if (num == 52) {
                int[][] openData = FunctionMenu.getInstance().getFunctionSubIds(46);
                if(openData != null) {
                    if (openData.length > 0 && openData[0].length >= 2 && openData[0][0] == 1) {
                        DialogUtil.show("\u63d0\u793a", "\u5e2e\u6d3e" + openData[0][1] + "\u7ea7\u5f00\u542f", null);
                        return false;
                    }
                    DialogUtil.show("\u63d0\u793a", "\u5e2e\u6d3e\u6682\u672a\u5f00\u542f", null);
                    return false;
                }
            	// Mode 31 is refused for a role that already belongs to a guild. Other modes open
            	// the panel regardless.
            	if(mode == 31 && GameData.getInstance().roles[GameData.currentRole].guildId > 0) {
                    DialogUtil.show("\u63d0\u793a", "\u5df2\u52a0\u5165\u5e2e\u6d3e", null);
                    return false;
                }
            	FactionPanel.openAt(context, taskFlag);
            	FactionPanel.getInstance().setMode(mode);
                state = num;
            } else if (num == 53) {
                if (GameData.getInstance().roles[GameData.currentRole].guildId <= 0) {
                    DialogUtil.show("\u63d0\u793a", "\u672a\u52a0\u5165\u5e2e\u6d3e", null);
                    return false;
                }
                GuildActivityScreen.openForActivity(context, taskFlag);
                if(GuildActivityScreen.getSharedInstance() != null) {
                    GuildActivityScreen.getSharedInstance().setMode(mode);
                    GuildActivityScreen.getSharedInstance().resetAnimation();
                }
                state = num;
            }
            else if (num == 41 || num == 63 || num == 76) {
            	// setKind runs before getOrCreate, so the kind is in place when the view is
            	// obtained. States 41, 63 and 76 share this one view.
            	HelpMenuView.setKind(num);
            	HelpMenuView.getOrCreate(context);
            	HelpMenuView.getInstance().setMode(mode);
                state = num;
            }
            else if (num == 47) {
                // Milliseconds elapsed since the start of the GMT+8 day, compared against the two
                // daily boss windows. timeOffset is added to the current time before each start
                // comparison.
                long time = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
                // The boss is refused only when the time is outside both windows. The ended flag
                // is cleared in that case, so it does not carry into the next window.
                if ((WorldBossUI.timeOffset + time < WorldBossUI.firstStartTime || time > WorldBossUI.firstEndTime)
                        && (WorldBossUI.timeOffset + time < WorldBossUI.secondStartTime || time > WorldBossUI.secondEndTime)) {
                    WorldBossUI.ended = false;
                    DialogUtil.show("\u63d0\u793a", "\u4e0d\u5728\u6d3b\u52a8\u65f6\u95f4\u5185\uff01", null);
                    return false;
                }
                if (WorldBossUI.ended) {
                    DialogUtil.show("\u63d0\u793a", "\u4e16\u754cBOSS\u5df2\u7ed3\u675f\uff01", null);
                    return false;
                }
                // The first session is the default. It switches to the second only when the offset
                // time falls inside the second window.
                WorldBossUI.session = WorldBossUI.firstSession;
                if (WorldBossUI.timeOffset + time >= WorldBossUI.secondStartTime && time + WorldBossUI.timeOffset <= WorldBossUI.secondEndTime) {
                    WorldBossUI.session = WorldBossUI.secondSession;
                }
                startBossChallenge((byte) -5);
            } else if(num == 44) {
                BuyEverythingScene.obtain(context);
                BuyEverythingScene.getInstance().setMode(mode);
                state = num;
            } else if(num == 67) {
                DebugLog.logCall(logTag, "==openUI", "num == MenuPanUI.STATE_ExpeditionUI");
                ExplorationScreen.obtain(context);
                ExplorationScreen.getInstance().setMode(mode);
                state = num;
            }
            else if(num == 74) {
                DailyBossUI.getInstance(context);
                DailyBossUI.getInstance().setMode(mode);
                state = num;
            }
            else if(num == 62) {
                if(!App.effectEnabled) {
                    DialogUtil.show("\u63d0\u793a", "\u6682\u672a\u5f00\u653e\u8bba\u575b\uff01", null);
                    return false;
                }
                App.getInstance().initSdk();
            }
            else if (num == 72) {
            	GameContext2.open(context);
            	GameContext2.getInstance().setMode(mode);
                state = num;
            }
            else if (num == 77) {
            	FieldBossPanel.open(context);
            	FieldBossPanel.getInstance().setMode(mode);
                state = num;
            }
            DebugLog.logCall(logTag, "==openUI", "state=" + state);
        }
        return openView;
	}
	
    public boolean handleTouch(MotionEvent evt) {
        boolean map_handled = false;
        // While the top buttons own the gesture, the event is reported as handled without being
        // dispatched anywhere.
        if (topButtonsTouched) {
        	map_handled = true;
        } else {
	    	if (evt.getAction() == MotionEvent.ACTION_DOWN) {// 按下
	    		DebugLog.logCall(logTag, "onTouchEvent", "MenuPanUI.state=" + FunctionMenu.sceneId + ",state=" + state);
	    	}
	        // An open FunctionMenu scene takes priority over every local state.
	        if (FunctionMenu.sceneId > 0) {
	        	map_handled = true;
	        } else {
		        if (state == 38) {
		        	if(battleAi != null) {
		        		return battleAi.onTouch(evt);
		        	}
		        } else if (state == 0) {// 在城镇中
		        	// These early returns consume the touch so that the map cannot walk while a
		        	// task request, an NPC dialog, a task animation or a copy close is in
		        	// progress.
		        	if (acceptingTask || npcDialogShown) {
		        		return true;
		        	}
		        	if (acceptTaskAnimPlaying || completeTaskAnimPlaying) {
		        		return true;
		        	}
		        	if (busy || copyClosing) {
		        		return true;
		        	}
		        	//在载入中时，不响应
		            if (!isBusy() && !copyClosing) {
		                if (!bossMode && FunctionMenu.getInstance() != null && animEnabled) {
		                    IconButton chatButton = FunctionMenu.getInstance().findFunction(31);
		                    if (!panelExpanded && !menuExpanded && chatButton != null && chatButton.handleTouch(evt)) {
		                        return true;
		                    }
		                }

		                if (!bossWaiting && !bossActive) {
		                    if (getInstance().topButtons != null) {
		                        int id = 0;
		                        for (int i = 0; i < getInstance().topButtons.length; i++) {
		                            if (getInstance().topButtons[i].handleTouch(evt)) {
		                                id = getInstance().topButtons[i].id;
		                                break;
		                            }
		                        }
		                        // An id of 0 means no button was hit. A button whose id is 0
		                        // therefore never triggers hiding the others.
		                        if (id > 0) {// 互斥处理，隐藏其他按钮
		                            for (int i = 0; i < getInstance().topButtons.length; i++) {
		                                if(getInstance().topButtons[i].id != id) {
		                                    getInstance().topButtons[i].hide();
		                                }
		                            }
		                            return true;
		                        }
		                    }
		                    if(getInstance().sideButtons != null) {
		                        int id = 0;
		                        for(int i = 0; i < getInstance().sideButtons.length; i ++) {
		                            if(getInstance().sideButtons[i].handleTouch(evt)) {
		                                id = getInstance().sideButtons[i].id;
		                                break;
		                            }
		                        }
		                        if(id > 0) {
		                            for(int i = 0; i < getInstance().sideButtons.length; i ++) {
		                                if(getInstance().sideButtons[i].id != id) {
		                                    getInstance().sideButtons[i].hide();
		                                }
		                            }
		                            return true;
		                        }
		                    }
		                }

		                if (bossWaiting) {
		                    if(bossMode) {
		                        return true;
		                    }
		                    if (state != -1) {
		                        if (copyCloseButton != null && copyCloseButton.handleTouch(evt)) {
		                            return true;
		                        }
		                        if (currentCopy != null && currentCopy.getState() == 2 && copyBackButton != null && copyBackButton.handleTouch(evt)) {
		                            return true;
		                        }
		                    }
		                } else if(teamMode) {
		                    if(exitLabel != null && exitLabel.handleTouch(evt)) {
		                        return true;
		                    }
		                } else if (bossActive) {
		                    if (battleOverCode == -5) {
		                        if (WorldBossUI.getInstance() != null && WorldBossUI.getInstance().onTouchEvent2(evt)) {
		                            return true;
		                        }
		                    } else if (battleOverCode == -6 && BossBattlePage.getInstance() != null && BossBattlePage.getInstance().onTouchEvent2(evt)) {
		                        return true;
		                    }
		                } else {
		                    if (cityView != null && cityView.handleTouch(evt)) {
		                        return true;
		                    }
		                    if(FunctionMenu.getInstance() != null) {
		                        IconButton menuButton = FunctionMenu.getInstance().findFunction(8);
		                        if(menuButton != null && menuButton.handleTouch(evt)) {
		                            return true;
		                        }
		                        IconButton button = FunctionMenu.getInstance().findFunction(62);
		                        if(button != null && button.handleTouch(evt)) {
		                            return true;
		                        }
		                    }
		                }
		                if (!bossWaiting && !bossActive && FunctionMenu.getInstance() != null) {
		                    IconButton button = FunctionMenu.getInstance().findFunction(51);
		                    if (button != null && button.handleTouch(evt)) {
		                        return true;
		                    }
		                }
		            }
					// The chat dialog is checked even when isBusy() is true, so it can be advanced
					// during loading.
					if (chatVisible && chatDialog != null && chatDialog.visible && chatDialog.handleTouch(evt)) {
		                return true;
		            }
		            if (!isBusy() && (evt.getAction() == MotionEvent.ACTION_DOWN || evt.getAction() == MotionEvent.ACTION_MOVE)) {
		                // Screen coordinates plus the camera offset give map coordinates. With
		                // cameraX = 200, a touch at x = 50 walks to x = 250.
		                int x = (int) (evt.getX() + cameraX);
		                int y = (int) (evt.getY() + cameraY);
		                // The copy target is cleared first, so a tap on the map replaces any
		                // pending walk toward a copy.
		                setTargetCopyNum(0);
		                walkTo(x, y, null, evt);
		                if (evt.getAction() == MotionEvent.ACTION_MOVE) {
		                	FunctionMenu.getInstance().updateFunctions();
		                }
		                return true;
		            }
		        } else if (state == -1) {
		            if (autoState == 2) {
						if (battle != null) {
							battle.onTouch(evt);
						}
		                if(battleOutputButton != null) {
		                    battleOutputButton.handleTouch(evt);
		                }
		                if (showActionButton) {
		                     if(actionButton != null) {
		                         actionButton.handleTouch(evt);
		                     }
		                } else if(actionWidget != null) {
		                    actionWidget.handleTouch(evt);
		                }
		                // In auto battle every touch is consumed, so nothing falls through to the
		                // menu update below.
		                return true;// 不管事件是否处理，都返回true
		            }
		            if (autoState == 3 && showActionButton && plotActionButton != null && plotActionButton.handleTouch(evt)) {
		                return true;
		            }
		        } else if (state == 29) {
		            if(TreasureHuntScreen.getInstance() != null) {
		                return TreasureHuntScreen.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 19) {
		            if(ArenaScene.instance != null) {
		                return ArenaScene.instance.onTouchEvent2(evt);
		            }
		        } else if(state == 13) {
		            if(SoulRefineScreen.getInstance() != null) {
		                return SoulRefineScreen.getInstance().onTouchEvent2(evt);
		            }
		        } else if(state == 30) {
		            if(PartnerSummonScreen.getInstance() != null) {
		                return PartnerSummonScreen.getInstance().onTouchEvent2(evt);
		            }
		        } else if(state == 31) {
		        	if (ChatRoomView.peekInstance() != null) {
		        		return ChatRoomView.peekInstance().onTouchEvent2(evt);
		        	}
		        } else if (state == 22) {
		            if (GameContext.getInstance() != null) {
		                return GameContext.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 26) {
		            if (RewardPanel.peekInstance() != null) {
		                return RewardPanel.peekInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 25) {
		            if (GuardFlowerView.getInstance() != null) {
		                return GuardFlowerView.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 33) {
		            if (towerBusy) {
		            	return true;
					}
		            if (cityReady) {
		                if (cityReadyOkButton != null && cityReadyOkButton.handleTouch(evt)) {
		                    return true;
						}
						if (cityReadyCancelButton != null && cityReadyCancelButton.handleTouch(evt)) {
							return true;
		                }
						// While a tower prompt is up, all touches are swallowed, including ones
						// that miss both buttons.
						return true;
					}
		            if (changed) {
		                if (changedOkButton != null && changedOkButton.handleTouch(evt)) {
		                    return true;
						}
		                if (changedCancelButton != null && changedCancelButton.handleTouch(evt)) {
		                    return true;
		                }
						return true;
					}
		            if (copyReady) {
		                if (copyReadyOkButton != null && copyReadyOkButton.handleTouch(evt)) {
							return true;
						}
						if (copyReadyCancelButton != null && copyReadyCancelButton.handleTouch(evt)) {
							return true;
						}
						return true;
					}
		        } else if (state == 32) {
		            if(FarmGardenView.getInstance() != null) {
		                return FarmGardenView.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 43) {
		            if (SocialPhotoScreen.getInstance() != null) {
		                return SocialPhotoScreen.getInstance().onTouchEvent2(evt);
		            }
		        }
		        else if (state == 57) {
		            if (SuperBattle.peekInstance() != null) {
		                return SuperBattle.peekInstance().onTouchEvent2(evt);
		            }
		    	}
		        else if (state == 52) {
		            if (FactionPanel.getInstance() != null) {
		                return FactionPanel.getInstance().onTouchEvent2(evt);
		            }
		    	} else if (state == 53) {
		            if (GuildActivityScreen.getSharedInstance() != null) {
		                return GuildActivityScreen.getSharedInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 41 || state == 63 || state == 76) {
		            if (HelpMenuView.getInstance() != null) {
		                return HelpMenuView.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 44) {
		            if (BuyEverythingScene.getInstance() != null) {
		                return BuyEverythingScene.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 67) {
		            if(ExplorationScreen.getInstance() != null) {
		                return ExplorationScreen.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 74) {
		            if (DailyBossUI.getInstance() != null) {
		                return DailyBossUI.getInstance().onTouchEvent2(evt);
		            }
		        } else if (state == 72) {
		                if(GameContext2.getInstance() != null) {
		                    return GameContext2.getInstance().onTouchEvent2(evt);
		                }
		        }
		        else if (state == 77) {
		            if(FieldBossPanel.getInstance() != null) {
		                return FieldBossPanel.getInstance().onTouchEvent2(evt);
		            }
		        }
		        // This is reached only when no branch above returned. In that case the menu is
		        // refreshed, the copy back button is unchecked and false is returned.
		        FunctionMenu.getInstance().updateFunctions();
		        if (copyBackButton != null) {
		            copyBackButton.setChecked(false);
		        }
	        }
        }
        return map_handled;
	}

    /**
     * 根据任务数据和当前副本，计算需要杀怪的次数，涉及到寻杀任务的杀怪扫章统计
     * @param currentCopy 当前关卡数据
     * @return 需要杀怪的次数
     */
    public int getWipeTimes(CopyMap currentCopy) {
        int timesOfWipe = 0;
        if (currentCopy != null) {
            if (bigMapInfo != null) {
                int enemyId = 0;// 任务中要杀的怪
                int needMobs = 0;// 任务中要杀多少怪
                if (bigMapInfo.status == 2 && !bigMapInfo.done) {
                    // 只看第一个未完成的条件
                    for (int i = 0; bigMapInfo.conditions != null && i < bigMapInfo.conditions.length; i++) {
                        if (!bigMapInfo.checkCondition(i)) {
                            // Condition rows of type 2 hold the enemy id at [3] and the required
                            // count at [4]. If the first unfinished condition is any other type,
                            // needMobs stays 0 and the result is 0.
                            if(bigMapInfo.conditions[i][0] == 2) {
                                enemyId = bigMapInfo.conditions[i][3];
                                needMobs = bigMapInfo.conditions[i][4] - bigMapInfo.progress[i];
                            }
                            break;
                        }
                    }
                }
                // The result is also 0 when the enemy is not listed in the copy's enemy counts.
                if (needMobs > 0) {
                	int[][] enemyCounts = currentCopy.getEnemyCounts();
                	if (enemyCounts != null) {
	                    for (int i = 0; i < enemyCounts.length; i++) {
	                        if (enemyId == enemyCounts[i][0]) {
	                            // This is ceiling division, so a partial last wipe still counts.
	                            // With 7 kills needed and 3 of that enemy per wipe, the result is
	                            // 7 / 3 = 2 plus 1 for the remainder, giving 3. Per-wipe counts
	                            // must be non-zero.
	                            timesOfWipe = needMobs / enemyCounts[i][1];
	                            if (needMobs % enemyCounts[i][1] != 0) {
	                            	timesOfWipe ++;
	                            }
	                            break;
	                        }
	                    }
                	}
                }
                DebugLog.logCall(logTag, "getTimesOfWipe", "当前寻路任务="+bigMapInfo.name);
            }
            DebugLog.logCall(logTag, "getTimesOfWipe", "当前寻路任务完成杀怪扫荡次数="+timesOfWipe);
        }
        return timesOfWipe;
    }

	public Context getContext() {
		return context;
	}
	
    // 进入场景前记录角色位置
    public void enterScene(int stopState) {
        loadStep = 0;
        App.getInstance().getLoadView().setListener(new ExitListener(this));
        resetPlayerState();
        // The position and bag size are recorded only outside team mode. In team mode the previous
        // saved values stay.
        if (!teamMode) {
            savedPosX = GameData.getInstance().roles[GameData.currentRole].posX;
            savedPosY = GameData.getInstance().roles[GameData.currentRole].posY;
            savedBagSize = GameData.getInstance().roles[GameData.currentRole].bag.size();
        }
        // stopState is truncated to a byte.
        pendingEnterState = (byte) stopState;
	}

	// method to switch from one MAP to another MAP
    public void switchScene(int sceneId, int stopState) {
        loadStep = 0;
        battleOverCode = -1;

        // With stopState 1 the load view keeps whatever listener it already had.
        if (stopState != 1) {
            App.getInstance().getLoadView().setListener(new ReturnListener(this));
        }

        resetPlayerState();
        // previousSceneId changes only when a scene was already loaded. On the first switch it
        // keeps its prior value.
        if (cityInfo != null) {
            previousSceneId = cityInfo.getId();
        }
        // cityInfo is replaced before the load runs, so anything reading it sees the new scene id
        // at once.
        cityInfo = new SceneData(sceneId);
        pendingSwitchState = (byte) stopState;
    }

    public void onTimeUpdate(long serverTime) {
    }
    
	// 接任务
    public void sendAcceptTask(TaskData task) {
		if (task != null) {
    		try {
				// acceptingTask is set before sending, and handleTouch blocks map input while it
				// is true.
				acceptingTask = true;
				acceptedTask = task;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// Packet layout: short 702, then the account name as UTF (empty when null), then
				// the task id as an int.
				dos.writeShort(702);
				dos.writeUTF(GameData.accountName != null ? GameData.accountName : "");
				dos.writeInt(task.getId());
				String message = "发送接任务" + task.getId();
				DebugLog.logCall(logTag, "sendAcceptTask", message);
				NetManager.send(702, baos.toByteArray(), new HttpResultListener(this), message,true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
