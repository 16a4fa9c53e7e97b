package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import com.eldato.UI.BossBattlePage;
import com.eldato.UI.BuyMoneyMenu;
import com.eldato.UI.ExplorationScreen;
import com.eldato.UI.FactionPanel;
import com.eldato.UI.FarmGardenView;
import com.eldato.UI.FieldBossPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.GameContext;
import com.eldato.UI.GameContext2;
import com.eldato.UI.GuardFlowerView;
import com.eldato.UI.GuildActivityScreen;
import com.eldato.UI.HelpButton;
import com.eldato.UI.HelpMenuView;
import com.eldato.UI.IconButton;
import com.eldato.UI.LabelView2;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.ChatRoomView;
import com.eldato.UI.ArenaScene;
import com.eldato.UI.PartnerSummonScreen;
import com.eldato.UI.RewardPanel;
import com.eldato.UI.ScrollContainer;
import com.eldato.UI.SocialPhotoScreen;
import com.eldato.UI.SoulRefineScreen;
import com.eldato.UI.StageSelectMenu;
import com.eldato.UI.SuperBattle;
import com.eldato.UI.TournamentBetScreen;
import com.eldato.UI.TreasureHuntScreen;
import com.eldato.UI.WorldBossUI;
import com.eldato.UI.DialogUtil;
import com.eldato.util.Tools;
import com.eldato.engine.graphics.GlCanvas;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.engine.graphics.SpriteManager;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * 城市场景.
 */
public class CityScene {

    static CityScene instance;
    public static boolean chatActive;
    /**
     * The short frame counter drives the shake and animation cadences through modulo.
     */
    public static short frameCounter;
    static final String logTag = CityScene.class.getSimpleName() + " ";
    /**
     * Drawing of the backdrop is gated on this flag.
     */
    public static boolean cfgFlagOne = true;
    SpriteAnimation[] animList;
    byte[] dataBytes;
    boolean fadeOut;
    boolean appearPlaying;
    boolean blackScreen;
    public SpriteAnimation loadingAnim;
    public Texture2D background;
    public BattleManager2 battle;
    public Backdrop backdrop;
    public IconButton[] topIcons;
    public IconButton[] sideIcons;
    public IconButton[] bottomIcons;
    public boolean bigMapMode;
    public boolean factionMapFlag;
    public boolean bossActive;
    public int state;
    boolean hasExpandTime;
    public boolean viewingBattleLog;
    public boolean waitingResponse;
    boolean changeMapByOrder;
    public boolean autoMove;
    boolean autoWalk;
    public boolean acceptTaskAnimPlaying;
    public boolean completeTaskAnimPlaying;
    public boolean hasTaskShortcut;
    public boolean teachingBlocked;
    public boolean changePartnerStart;
    public ScrollContainer infoScroll;
    private HelpButton exitLabel;
    private boolean announcementShown;
    private ScrollContainer announcementView;
    private SpriteAnimation announcementBg;
    private int[] closeButtonArea;
    private long copyTime;
    byte autoState;
    boolean busyFlag;
    BigMap bigMap;
    private boolean sceneInited;
    private SpriteAnimation autoWalkAnim;
    private boolean showAutoWalk;
    public Paint paint;
    private Texture2D bgImage;
    boolean popupOpen;
    boolean panelOpen;
    private int savedDelay;
    private Texture2D btnClaimNormal;
    private Texture2D btnClaimPressed;
    private LabelView2 battleOutputButton;
    LabelView2 actionWidget;
    CountdownTimer battleHud;
    private HelpButton exitButton;
    public GlCanvas canvas;
    private boolean battleTestMode;
    private long overlayColor;
    boolean copyReady;
    boolean changed;
    boolean cityReady;
    private boolean dialogPending;
    private SpriteAnimation levelUpAnim;
    private boolean levelUpShown;
    private boolean copyClosing;
    private String[] copyNames;
    public int cameraX;
    CopyMap enteringCopy;
    private LabelView2 logPanelButton;
    String[] choiceLabelsA;
    private int[] choiceAreaA;
    String[] choiceLabelsB;
    private int[] choiceAreaB;
    String[][] gridLabels;
    private int[][] cellValues;
    private int[] replayRandoms;
    Texture2D resultPanelBg;
    private LabelView2 confirmButton;
    private LabelView2 actionButton;
    public int cameraY;
    public SpriteManager enemyManager;
    public boolean bossWaiting;
    CopyMap currentCopy;
    boolean showDialogBox;
    DialogBox dialogBox;
    public int loadTarget;
    ScriptRunner scriptRunner;
    boolean shaking;
    public byte shakeOffset;
    public CityInfo cityInfo;
    SpriteAnimation effectAnim;
    short[] mapData;
    boolean bossMode;
    byte direction;
    short targetX;
    short targetY;
    int tabCount;
    boolean soundOn = true;
    long stepInterval = 1500L;
    long copyTimeout = 5000L;
    private int bottomBarY = GlDrawer.getViewHeight() - 88;
    public boolean animEnabled = true;
    public Context context;

    public void drawScene(GL10 gl) {
        if (busyFlag) {
            // While busy, nothing is drawn this frame and only the pending load runs. Negative
            // targets name special maps. The values 38, 19, 13, 22 and 25 match state numbers used
            // below.
            if (loadTarget == -1) {
                this.loadCity2();
            } else if (loadTarget == -2) {
                this.loadCopyMap();
            } else if (loadTarget == -3) {
                this.loadStep();
            } else if (loadTarget == 38) {
                this.loadBigMap();
            } else if (loadTarget == -4) {
                this.loadFactionMap();
            } else if (loadTarget == -5) {
                this.loadSmallMap();
            } else if (loadTarget == 19 || loadTarget == 13 || loadTarget == 22 || loadTarget == 25) {
                this.loadSceneRes(loadTarget);
            } else if (loadTarget == -6) {
                this.loadBossActivity();
            }
        } else {
            if (state == 0 || state == 33) {
                if (hasExpandTime) {
                    GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), (int) overlayColor, true);
                }
                if (shaking) {
                    // The screen jitters by shifting 4 pixels every fourth frame while shaking.
                    // For example, frames 0, 4 and 8 get offset 4 and the frames between get 0.
                    // Negative counter values that are multiples of 4 also give 0 here, so the
                    // cadence continues if the short counter wraps.
                    if (frameCounter % 4 == 0) {
                        shakeOffset = 4;
                    } else {
                        shakeOffset = 0;
                    }
                } else {
                    shakeOffset = 0;
                }
                drawMapLayers(gl);
                drawSlowlyCurtain(gl);
                if (showDialogBox && dialogBox != null && dialogBox.visible) {
                    dialogBox.draw(gl);
                }
                // Everything until the matching translate below is drawn in world space, offset by
                // the camera. The two translates must stay paired, or the backdrop and all later
                // UI would be shifted by the camera position.
                gl.glTranslatef(-cameraX, -cameraY, 0.0f);
                playAnimation(gl);
                drawEffects(gl);
                drawCopyAnim(gl);
                drawAppearAnim(gl);
                gl.glTranslatef(cameraX, cameraY, 0.0f);
                // The backdrop is drawn after the camera is undone, so it stays fixed to the
                // screen.
                if (backdrop != null && cfgFlagOne) {
                    backdrop.draw(gl);
                }
                drawMenuBg(gl);
                drawMessageBox(gl);
                drawTextDialog(gl);
                // The black cover is drawn after the map and dialogs but before the exit button,
                // chat bar and icons below, so those still show on top of it.
                if (blackScreen) {
                    GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), 0xff000000, true);
                }
                if (!isBusy() && !copyClosing) {
                    if (!bossWaiting) {
                        if (factionMapFlag) {
                            if (exitLabel != null) {
                                // The exit button hangs 15 px past the right and top edges, and
                                // the label is centred on it.
                                exitButton.setPosition(GlDrawer.getViewWidth() - exitButton.getWidth2() + 15, -15);
                                exitLabel.setPosition(
                                        exitButton.getX() + (exitButton.getWidth2() - exitLabel.getWidth2()) / 2,
                                        exitButton.getY() + (exitButton.getHeight2() - exitLabel.getHeight2()) / 2);
                                exitLabel.draw(gl);
                                exitButton.draw(gl);
                                // The text is centred on the label, with its baseline 3 px above
                                // the label bottom.
                                GlDrawer.getInstance(gl).drawText4(gl, "离开", exitLabel.getX() + exitLabel.getWidth2() / 2, exitLabel.getY() + exitLabel.getHeight2() - 3, 0xfff0ff00, 0xff461a09, 33, paint);
                            }

                            loadPendingOtherPlayers();
                        } else if (bossActive) {
                            if (loadTarget == -5) {
                                if (WorldBossUI.getInstance() != null) {
                                    WorldBossUI.getInstance().draw(gl);
                                }
                            } else if (loadTarget == -6) {
                                if (BossBattlePage.getInstance() != null) {
                                    BossBattlePage.getInstance().draw(gl);
                                }
                            }
                        } else {
                            drawTaskHead(gl);
                            if (autoWalk && showAutoWalk) {
                                // The auto-walk animation loads lazily on first use. It then
                                // advances every other frame, which plays it at half the frame
                                // rate.
                                if (autoWalkAnim == null) {
                                    autoWalkAnim = new SpriteAnimation();
                                    autoWalkAnim.loadData("/sys/autowalk01.av", "pics", 10);
                                }
                                if (autoWalkAnim != null) {
                                    autoWalkAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
                                    autoWalkAnim.draw(gl);
                                    if (frameCounter % 2 == 0) {
                                        autoWalkAnim.advance(true);
                                    }
                                }
                            }
                        }
                    }
                    if (!bossWaiting && !bossActive) {
                        drawCells(gl);
                        drawAnimatedSlots(gl);
                    }
                    if (!waitingResponse && !popupOpen && !panelOpen && !acceptTaskAnimPlaying && !completeTaskAnimPlaying && !teachingBlocked
                            && FunctionMenu.sceneId == 0) {
                        checkTeachingStart();
                    }
                    // The ad icon is hidden only while a boss is both active and ready. It sits 10
                    // px from the left and 5 px above a strip the height of the chat background.
                    if (((bossActive && isBossReady()) ? false : true) && GameData.getInstance().adFlag == 1) {
                        IconButton ad_view = FunctionMenu.getInstance().findFunction(42);
                        if (ad_view != null) {
                            if (bgImage != null) {
                                ad_view.draw(gl, 10, GlDrawer.getViewHeight() - bgImage.getHeight() - 5 - ad_view.getHeight());
                            }
                        }
                    }
                    if (FunctionMenu.getInstance() != null && animEnabled) {
                        IconButton chat = FunctionMenu.getInstance().findFunction(31);
                        if (ChatRoomView.peekInstance() != null && chat != null && bgImage != null) {
                            updateScrollAnim();
                            // updateScrollAnim moves bottomBarY. The chat bar is drawn only while
                            // its top is less than 5 px below the view bottom. It starts at view
                            // height minus 88.
                            if (bottomBarY < (GlDrawer.getViewHeight() + 5)) {
                                if (animEnabled && ChatRoomView.peekInstance().hasMessages()) {
                                    int startX = 0, endX;
                                    // In a boss view other than the main one, the message strip
                                    // starts 147 px left of the screen and text stops at x = 370
                                    // instead of 517.
                                    if (bossActive && WorldBossUI.currentView != WorldBossUI.mainView) {
                                        startX = -147;
                                        endX = 370;
                                    } else {
                                        endX = 517;
                                    }
                                    bgImage.drawPart(gl, 0, 0, bgImage.getWidth(), bgImage.getHeight(), 2, startX, bottomBarY, 20, 150, 1.0, 1.0);
                                    int chatHeight = ChatRoomView.peekInstance().getRowOffset(3);
                                    // This centres three message rows inside the bar, nudged down
                                    // by 2 px. For example, a 60 px background with 40 px of rows
                                    // gives bottomBarY + 12.
                                    int yy = bottomBarY + (bgImage.getHeight() - chatHeight) / 2 + 2;
                                    ChatRoomView.peekInstance().drawRecentMessages(gl, 3, 90, yy, endX);
                                }
                                chat.draw(gl, 10, bottomBarY + (bgImage.getHeight() - chat.getHeight()) / 2);
                                ChatRoomView.peekInstance().drawUnreadCount(gl, 75, bottomBarY + 20);
                            }
                        }
                    }
                    if (((bossWaiting || bossActive) ? false : true) && FunctionMenu.getInstance() != null) {
                        IconButton soul = FunctionMenu.getInstance().findFunction(51);
                        if (soul != null) {
                            // After chatActive is set, the soul icon stays hidden for 3 seconds.
                            // It is then drawn, the sound plays once, and the flag clears, so
                            // later frames draw it normally. A copyTime of 0 means the wait has
                            // not started yet.
                            if (chatActive) {
                                if (copyTime == 0) {
                                    copyTime = System.currentTimeMillis();
                                }
                                if ((System.currentTimeMillis() - copyTime) >= 3000) {
                                    soul.draw(gl, GlDrawer.getViewWidth() - 72 - FunctionMenu.stepSize - soul.getWidth(), GlDrawer.getViewHeight() - 72 - FunctionMenu.stepSize - soul.getHeight());
                                    /** 播放音效 */
                                    App.getInstance().playSound(GameData.soundEffectId, 100, 1);
                                    chatActive = false;
                                    copyTime = 0;
                                }
                            } else {
                                soul.draw(gl, GlDrawer.getViewWidth() - 72 - FunctionMenu.stepSize - soul.getWidth(), GlDrawer.getViewHeight() - 72 - FunctionMenu.stepSize - soul.getHeight());
                            }
                        }
                    }

                }
                drawDebugInfo(gl);
                drawTaskBg(gl);
                if (state == 33) {
                    drawRewardPanel(gl);
                    drawSalaryAward(gl);
                    drawPrivilegeAward(gl);
                }
            } else if (state == 38) {
                if (bigMap != null) {
                    bigMap.draw(gl);
                }
            } else if (state == -1) {
                if (autoState == 0) {
                    if (loadingAnim != null) {
                        loadingAnim.setFrame(0);
                        short[] quad = loadingAnim.getCurrentQuads();
                        if (quad != null) {
                            short width = quad[2];
                            short height = quad[3];
                            // 计算缩放因子
                            float x_scale = GlDrawer.getViewWidth() / (float) width;
                            float y_scale = GlDrawer.getViewHeight() / (float) height;
                            loadingAnim.drawScaled(gl, x_scale, y_scale);
                        } else {
                            loadingAnim.draw(gl);
                        }
                        drawLoadingText(gl, "加载中", false);
                    }
                    if (viewingBattleLog) {
                        stepInitState();
                    } else {
                        updateBattleState();
                    }
                } else if (autoState == 1) {
                    if (loadingAnim != null) {
                        short[] quad = loadingAnim.getCurrentQuads();
                        if (quad != null) {
                            short width = quad[2];
                            short height = quad[3];
                            // 计算缩放因子
                            float x_scale = GlDrawer.getViewWidth() / (float) width;
                            float y_scale = GlDrawer.getViewHeight() / (float) height;
                            loadingAnim.drawScaled(gl, x_scale, y_scale);
                        } else {
                            loadingAnim.draw(gl);
                        }
                        // State 1 plays the loading animation once. On its last frame the scene
                        // moves to state 2, clears resource group 12 and starts the battle exactly
                        // once.
                        loadingAnim.advance(true);
                        if (loadingAnim.getFrame() >= loadingAnim.getCurrentFrameCount() - 1) {
                            autoState = 2;
                            loadingAnim.setFrame(0);
                            ResourcePool.clearGroup(12);
                            // The battle source has a fixed priority. A stored replay comes first,
                            // then the copy's recorded randoms when auto-moving, then null randoms
                            // in test mode, and otherwise a request to the server.
                            if (viewingBattleLog) {
                                battle.startBattle(replayRandoms);
                                // The replay randoms are dropped after use, so a replay starts
                                // from them only once.
                                replayRandoms = null;
                            } else if (autoMove) {
                                int[] randoms = currentCopy.getBattleRandom(currentCopy.mapIndex);
                                DebugLog.logInts(logTag, "paint", randoms, "回放随机数=" + randoms);

                                battle.startBattle(randoms);
                                if (actionWidget != null) {
                                    actionWidget.setVisible(false);
                                }
                                if (battleHud != null) {
                                    // The HUD timer restarts with copyTimeout, which defaults to
                                    // 5000 ms.
                                    battleHud.restart(copyTimeout);
                                }
                            } else if (battleTestMode) {
                                battle.startBattle((int[]) null);
                            } else {
                                sendCopyMapBattle();
                            }
                        }
                        drawLoadingText(gl, "加载中", true);
                    }
                } else if (battle != null) {
                    background.draw(gl, GlDrawer.getViewWidth() / 2, 0, 17);
                    paint.setColor(0xffffffff);
                    // Before the first round the counter is 0, and it is shown as round 1.
                    int roundCount = battle.roundCount == 0 ? 1 : battle.roundCount;
                    GlDrawer.getInstance(gl).drawText5(gl, "第" + roundCount + "回合", GlDrawer.getViewWidth() / 2, background.getHeight() / 2, 3, paint);
                    // Smoothing is turned off only for the battle sprites and restored straight
                    // after, so the text and buttons drawn later stay filtered.
                    Texture2D.setSmooth(false);
                    battle.drawBattle(gl);
                    Texture2D.setSmooth(true);

                    if (autoState == 2) {
                        if (viewingBattleLog) {
                            if (actionButton != null) {
                                actionButton.setPosition(GlDrawer.getViewWidth() - actionButton.getWidth2(), GlDrawer.getViewHeight() - actionButton.getHeight2());
                                actionButton.draw(gl);
                            }

                        } else if (actionWidget != null) {
                            actionWidget.setPosition(GlDrawer.getViewWidth() - actionWidget.getWidth2(), GlDrawer.getViewHeight() - actionWidget.getHeight2());
                            actionWidget.draw(gl);
                        }
                    } else if (autoState == 3) {
                        if (viewingBattleLog) {
                            if (resultPanelBg == null) {
                                // The result panel texture is cached in group 12, the same group
                                // cleared when a battle starts and in recoverMap.
                                resultPanelBg = ResourcePool.getTexture("/ui/menu_bg67.png", 12);
                            }
                            if (resultPanelBg != null) {
                                int startY = (GlDrawer.getViewHeight() - resultPanelBg.getHeight()) / 2;
                                resultPanelBg.draw(gl, GlDrawer.getViewWidth() / 2, startY, 17);

                                // The confirm button is built once and reused by later result
                                // screens.
                                if (confirmButton == null) {

                                    confirmButton = new LabelView2(context);
                                    confirmButton.setText("确定");
                                    confirmButton.setFocusBackground(btnClaimNormal);
                                    confirmButton.setNormalBackground(btnClaimPressed);
                                    confirmButton.setClickListener(new ResetAndHideButtonListener(this));
                                }

                                //绘制
                                if (confirmButton != null) {
                                    // The button sits 264 px below the top of the centred result
                                    // panel.
                                    confirmButton.setPosition(GlDrawer.getViewWidth() / 2 - confirmButton.getWidth2() / 2, startY + 264);
                                    confirmButton.draw(gl);
                                }
                            }
                        }
                    }

                    if (battleOutputButton != null) {
                        battleOutputButton.draw(gl);
                    }
                }
            } else if (state == 29) {
                if (TreasureHuntScreen.getInstance() != null) {
                    TreasureHuntScreen.getInstance().draw(gl);
                }
            } else if (state == 19) {
                if (ArenaScene.instance != null) {
                    ArenaScene.instance.draw(gl);
                }
            } else if (state == 13) {
                if (SoulRefineScreen.getInstance() != null) {
                    SoulRefineScreen.getInstance().draw(gl);
                }
            } else if (state == 30) {
                if (PartnerSummonScreen.getInstance() != null) {
                    PartnerSummonScreen.getInstance().draw(gl);
                }
            } else if (state == 31) {
                if (ChatRoomView.peekInstance() != null) {
                    ChatRoomView.peekInstance().draw(gl);
                }
            } else if (state == 22) {
                if (GameContext.getInstance() != null) {
                    GameContext.getInstance().draw(gl);
                }
            } else if (state == 26) {
                if (RewardPanel.peekInstance() != null) {
                    RewardPanel.peekInstance().draw(gl);
                }
            } else if (state == 25) {
                if (GuardFlowerView.getInstance() != null) {
                    GuardFlowerView.getInstance().draw(gl);
                }
            } else if (state == 32) {
                if (FarmGardenView.getInstance() != null) {
                    FarmGardenView.getInstance().draw(gl);
                }
            } else if (state == 43) {
                if (SocialPhotoScreen.getInstance() != null) {
                    SocialPhotoScreen.getInstance().draw(gl);
                }
            } else if (state == 57) {
                if (SuperBattle.peekInstance() != null) {
                    SuperBattle.peekInstance().draw(gl);
                }
            } else if (state == 52) {
                if (FactionPanel.getInstance() != null) {
                    FactionPanel.getInstance().draw(gl);
                }
            } else if (state == 53) {
                if (GuildActivityScreen.getSharedInstance() != null) {
                    GuildActivityScreen.getSharedInstance().draw(gl);
                }
            } else if (state == 41 || state == 63 || state == 76) {
                if (HelpMenuView.getInstance() != null) {
                    HelpMenuView.getInstance().draw(gl);
                }
            } else if (state == 44) {
                if (BuyMoneyMenu.getInstance() != null) {
                    BuyMoneyMenu.getInstance().draw(gl);
                }
            } else if (state == 67) {
                if (ExplorationScreen.getInstance() != null) {
                    ExplorationScreen.getInstance().draw(gl);
                }
            } else if (state == 74) {
                if (GameContext2.getInstance() != null) {
                    GameContext2.getInstance().draw(gl);
                }
            } else if (state == 72) {
                if (FieldBossPanel.getInstance() != null) {
                    FieldBossPanel.getInstance().draw(gl);
                }
            } else if (state == 77) {
                if (TournamentBetScreen.getInstance() != null) {
                    TournamentBetScreen.getInstance().draw(gl);
                }
            }

            // This full-screen pass and the sprite update run after every non-busy state, so they
            // draw over whichever screen was selected.
            draw(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
            updateSprites(gl);
        }
    }

    /**
     * The request is always sent. doRequest only decides whether the scene marks itself as waiting
     * for the reply.
     */
    public void requestReward(boolean doRequest) {
        try {
            if (doRequest) {
                waitingResponse = true;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The payload is opcode 705 followed by the user name as modified UTF. A null name is
            // written as an empty string.
            dos.writeShort(705);
            dos.writeUTF(GameData.userName != null ? GameData.userName : "");
            DebugLog.logCall(logTag, "sendGetNewRewardTask", "发送获取新的悬赏任务");
            // An IOException is logged and nothing is sent. writeUTF throws when the encoded name
            // exceeds 65535 bytes.
            NetManager.send(705, bos.toByteArray(), new HttpResultListener(this), "发送获取新的悬赏任务", true, false, 0L);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true for every touch while the announcement is shown, so no touch reaches the scene.
     * The touches only act once the background animation has reached its last frame.
     */
    public boolean handleTouch2(MotionEvent evt) {
        if (announcementShown) {
            if (announcementBg.getFrame() >= announcementBg.getCurrentFrameCount() - 1) {
                if (announcementView != null) {
                    announcementView.onTouchEvent2(evt);
                }
                if (evt.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) evt.getX();
                    int y = (int) evt.getY();
                    // The close button is hit-tested on release as a 1x1 rectangle at the touch
                    // point.
                    if (closeButtonArea != null && Tools.rectIntersects(closeButtonArea[0], closeButtonArea[1], closeButtonArea[2], closeButtonArea[3], x, y, 1, 1)) {
                        announcementShown = false;
                        App.getInstance().getGameView().openPage(23);
                        App.getInstance().getGameView().closePage(23);
                        // The announcement view is dropped before the pending event is applied and
                        // the scene resumes.
                        announcementView = null;
                        applyPendingEvent();

                        resumeAfterAnnouncement();
                    }
                }
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Returns true when the error was handled. With no network a dialog is shown. Otherwise known
     * disconnect messages are matched by prefix, so trailing detail still matches, and trigger a
     * disconnect. A null or unknown result returns false.
     */
    public boolean handleNetworkError(String result) {
        if (LoginScreen.getNetworkType() == 0) {
            DialogUtil.showDialog("提示", "无网络连接，请开启网络后重新启动游戏", new NoNetworkDialogListener(this));
        } else if (result != null && (result.startsWith("已断开连接") || result.startsWith("尚未登录帐号")
                || result.startsWith("网络连接异常") || result.startsWith("连接超时")
                || result.startsWith("已断开") || result.startsWith("IO异常") || result.startsWith("尚未登录角色"))) {
            App.getInstance().onDisconnected();
        } else {
            return false;
        }
        return true;
    }

    public void openMainMenu() {
        (App.getInstance().getLoadView()).setListener(new BattleResetListener(this));
    }

    /**
     * Every sprite whose serial equals id is removed, not only the first. The array is compacted
     * only if something was removed. The index is a short, so this assumes fewer than 32768 slots.
     */
    public void removeSpritesById(int id) {
        if (enemyManager != null) {
            boolean flag = false;
            for (short k = 0; enemyManager.sprites != null && k < enemyManager.sprites.length; k++) {
                Sprite2 sprite = enemyManager.sprites[k];
                if (sprite != null && sprite.serial == id) {
                    enemyManager.sprites[k] = null;
                    flag = true;
                }
            }
            if (flag) {
                enemyManager.compactSprites();
            }
        }
    }


    /**
     * Does nothing while the stage menu (scene 17) is already open.
     */
    public void openGeneralCopyMap(int sceneId, int param) {
        if (FunctionMenu.sceneId != 17) {
            DebugLog.logCall(logTag, "openGeneralCopyMap", "打开城市" + sceneId + "的普通副本");
            CopyMap[] maps = CopyMap.findCopyMaps(sceneId, 1);
            if (maps != null) {
                // A param of 0 opens with a fresh delay and resets the city scene to state 0. Any
                // other value reuses the saved delay and leaves the scene as it is.
                if (param == 0) {
                    StageSelectMenu.show(context, maps, getDelay());
                    if (FunctionMenu.sceneId != 17) {
                        releaseResources();
                    }
                    copyReady = false;
                    changed = false;
                    cityReady = false;
                    state = 0;

                    FunctionMenu.getInstance().updateFunctions();
                } else {
                    StageSelectMenu.show(context, maps, savedDelay);
                }
                DebugLog.logCall(logTag, "openGeneralCopyMap", "MenuPanUI.state=" + FunctionMenu.sceneId);
                // The menu is given the previous scene id before the id is overwritten with 17.
                // Swapping these two lines would pass 17.
                StageSelectMenu.getInstance().setState(FunctionMenu.sceneId);
                App.getInstance().getGameView().openPage(StageSelectMenu.getInstance());
                FunctionMenu.sceneId = 17;
                TeachGuide.checkTrigger(2, 17, 0);
            } else {
                DebugLog.logCall(logTag, "openGeneralCopyMap", "打开普通副本为空");
            }
        }
    }

    /**
     * A null copy is ignored. The copy is stored before sending so the reply handler can tell
     * which copy was requested.
     */
    public void sendGoCopyMap(CopyMap copy) {
        if (copy != null) {
            try {
                waitingResponse = true;
                this.enteringCopy = copy;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // The payload is opcode 802, the user name (empty if null), then the copy id as an
                // int.
                dos.writeShort(802);
                dos.writeUTF(GameData.userName != null ? GameData.userName : "");
                dos.writeInt(copy.getCopyMapId());
                String msg = "发送进入副本" + copy.getCopyMapId();
                DebugLog.logCall(logTag, "sendGoCopyMap", msg);
                NetManager.send(802, bos.toByteArray(), new HttpResultListener(this), msg, true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Layers are drawn back to front, and the level-up animations end on top.
     */
    public void drawOverlays(GL10 gl) {
        drawAlphaBg(gl);
        drawPopup(gl);
        drawLevelUpAnim(gl);
        drawLevelUpFromSitAnim(gl);
    }

    /**
     * Active only when viewing a battle log while waiting for a boss, outside the battle state. In
     * that case every touch is consumed.
     */
    public boolean handleChoiceTouch(MotionEvent event) {
        if (bossWaiting && viewingBattleLog && state != -1) {
            // The log panel button gets the touch first. Choices react only to ACTION_DOWN and
            // only when no reply is pending.
            if (!waitingResponse && (logPanelButton == null || !logPanelButton.onTouchEvent2(event))
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Area A, then area B, then the grid cells are tested, and the first hit wins. The
                // first label of the hit entry is parsed as the log id.
                if (choiceAreaA != null && Tools.rectIntersects(choiceAreaA[0], choiceAreaA[1], choiceAreaA[2], choiceAreaA[3], x, y, 1, 1)) {
                    sendGetCopyMapBattleLog(Tools.parseInt(choiceLabelsA[0]));
                } else if (choiceAreaB != null && Tools.rectIntersects(choiceAreaB[0], choiceAreaB[1], choiceAreaB[2], choiceAreaB[3], x, y, 1, 1)) {
                    sendGetCopyMapBattleLog(Tools.parseInt(choiceLabelsB[0]));
                } else if (cellValues != null) {
                    for (byte b = 0; b < cellValues.length; b++) {
                        if (cellValues[b] != null && Tools.rectIntersects(cellValues[b][0], cellValues[b][1], cellValues[b][2], cellValues[b][3], x, y, 1, 1)) {
                            sendGetCopyMapBattleLog(Tools.parseInt(gridLabels[b][0]));
                            return true;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only acts when a map change was ordered. A current copy takes precedence over the city for
     * every resource passed to loadMap.
     */
    public void recoverMap() {
        DebugLog.logCall(logTag, "recoverMap", "111 changeMapByOrder=" + changeMapByOrder);
        if (instance.changeMapByOrder) {
            String bgmFile;
            String alias;
            String bgFile;
            String mapPath;
            String iconPath;
            String script;
            if (instance.currentCopy != null) {
                bgmFile = instance.currentCopy.getBgImage();
                alias = instance.currentCopy.getMapName();
                bgFile = instance.currentCopy.getBgm();
                mapPath = instance.currentCopy.getSubTitle();
                iconPath = instance.currentCopy.getIcon();
                script = instance.currentCopy.getDialog();
            } else {
                bgmFile = cityInfo.getBgmFile();
                alias = cityInfo.getSceneName();
                bgFile = cityInfo.getBackgroundFile();
                mapPath = cityInfo.getMapPath();
                iconPath = cityInfo.getMusicFile();
                script = cityInfo.getNpcFile();
            }
            instance.loadMap(bgmFile, alias, bgFile, mapPath, iconPath, script, 12);
            // The flag is cleared only after the reload, so a second call made during loading
            // would reload again.
            instance.changeMapByOrder = false;
            DebugLog.logCall(logTag, "recoverMap", "222 changeMapByOrder=" + changeMapByOrder);
            ResourcePool.clearGroup(11);
            ResourcePool.clearGroup(12);
            try {
                System.gc();
                // This blocks the calling thread for 2 seconds. An interrupt ends the wait early
                // and is ignored.
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
            }
            // Unlike removeSpritesById, this loop needs enemyManager to be non-null. Sprites of
            // kind 1 are cast to PathMover.
            for (short index = 0; enemyManager.sprites != null && index < enemyManager.sprites.length; index++) {
                Sprite2 spr2 = enemyManager.sprites[index];
                if (spr2 != null && spr2.kind == 1) {
                    DebugLog.logCall(logTag, "recoverMap", "后" + ((PathMover) spr2).getCampId());
                }
            }
        }
    }
}
