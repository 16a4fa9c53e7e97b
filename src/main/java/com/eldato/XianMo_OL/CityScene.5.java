package com.eldato.XianMo_OL;

import android.graphics.Paint;
import com.eldato.UI.BagScreen;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.ScrollContainer;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;
import com.eldato.util.SoundPlayer;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;
import org.json.JSONObject;

/**
 * Scene controller for a city map. It handles camera and layer scrolling, the fade overlay, reward
 * handling, city event loading and the requests the city sends to the server.
 */
public class CityScene {
    final static String logTag = CityScene.class.getSimpleName() + " ";

    // 是否是新游戏
    public static boolean isNewGame;

    public Weather backdrop;
    ScriptRunner scriptRunner;
    private boolean isSitting;
    public int state;

    byte menuMode;
    public Paint paint;
    public boolean chatActive;

    public static short frameCounter;

    /**
     * Top-left corner of the view in map pixels. updateScrollPosition keeps it within [0, map size
     * - view size], or at 0 when the map is smaller than the view.
     */
    public int cameraX = 0, cameraY = 0; /**场景窗口位置(左上角的坐标)*/
    /**
     * Horizontal offset for bgLayer and buildingLayer1, scaled from cameraX so those layers scroll
     * at their own rate.
     */
    private int bgLayerX;//坐标转换

    boolean specialMode;
    /**
     * Passed to stepFadeIn and stepFadeOut on every frame of the overlay fade.
     */
    private int alphaBgMax = 5;
    public boolean copyLogRequested;

    public TileMap background;
    private TileMap bgLayer;

    private TileMap2 buildingLayer1;
    private TileMap2 buildingLayer2;
    private TileMap fgLayer;

    public TileMap2 enemyManager;

    private SpriteAnimation effectAnim;
    int animCounter;

    private SpriteAnimation menuEffectAnim;

    CityNpc currentNpc;
    public SceneData cityInfo;

    private SpriteAnimation levelUpAnim; /**人物升级动画*/

    public boolean busy;

    //-------------------------------------任务----------------------------------------------

    TaskData currentTask;

    //-------------------------------------系统选项----------------------------------------------

    public static boolean cfgFlagOne = true;

    public static boolean cfgFlagTwo = true;

    public static boolean cfgSoundEnabled = true; //音效开关

    public static boolean cfgMusicEnabled = true; //音乐开关

    //-------------------------------------杂质----------------------------------------------

    public static int[] scrollOffsets = new int[2];
    private SpriteAnimation acceptTaskAnim;
    private SpriteAnimation completeTaskAnim;

    public ScrollContainer scrollView;

    public static boolean showTouchPoint;
    public static boolean showNetTime;
    public static boolean showStaminaCountdown;
    public CityEvent cityEvent;//城市事件
    public boolean bossWaiting;

    boolean fadeIn;
    int waitCounter;
    public boolean completeTaskAnimPlaying;

    boolean isPathing;

    boolean hasExpandTime;
    boolean pendingClose;
    DialogBox dialogBox;

    private boolean alwaysRunCityEvent;
    boolean hasExpandPosition;
    public static boolean showDebugPanel;
    public static boolean debugEnabled;
    public static boolean testModeEnabled;

    private int copyX, copyY;
    private long copyTime;
    private boolean alphaIncreasing, alphaDecreasing;
    private int alpha;
    private boolean alphaBgVisible, skipFadeIn;
    private String[] copyNames;

    /**
     * Reads the four options in the order writeConfig writes them; changing one without the other
     * shifts every later flag. If a read fails, the flags already read keep their new values and
     * the rest keep their old ones. The sound players are then not updated.
     */
    public static void readConfig(DataInputStream dis) {
        try {
            cfgFlagOne = dis.readBoolean();
            cfgFlagTwo = dis.readBoolean();
            cfgSoundEnabled = dis.readBoolean();
            cfgMusicEnabled = dis.readBoolean();
            SoundPlayer.setSoundEnabled(cfgSoundEnabled);
            SoundPlayer2.setEnabled(cfgMusicEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the options in the fixed order readConfig expects. Only the flags are stored; the
     * sound players are set again on read.
     */
    public static void writeConfig(DataOutputStream dos) {
        try {
            dos.writeBoolean(cfgFlagOne);
            dos.writeBoolean(cfgFlagTwo);
            dos.writeBoolean(cfgSoundEnabled);
            dos.writeBoolean(cfgMusicEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the full-screen fade overlay each frame and advances it. While pendingClose is set,
     * the overlay only fades out, or with skipFadeIn jumps straight to the opaque start of the
     * fade-out. Otherwise a finished fade-in fires onAnimationEnd(0), resets state to 0 and starts
     * the fade-out, and a finished fade-out fires onAnimationEnd(1) and hides the overlay.
     */
    private void drawAlphaBg(GL10 gl, int x, int y, int w, int h) {
        if (alphaBgVisible) {
            if (pendingClose) {

                // skipFadeIn reports the fade-in as ended without stepping it, and is cleared so
                // this happens only once.
                if (skipFadeIn) {
                    onAnimationEnd(0);
                    skipFadeIn = false;
                    startFadeOut();
                } else if (stepFadeOut(alphaBgMax)) {
                    onAnimationEnd(1);
                    Logger.logCall(logTag, "drawAlphaBg", "closeDrawAlphaBg 111");
                    hideAlphaBg();
                    // Cleared only here, after the fade-out finishes, so the close path keeps
                    // running across frames.
                    pendingClose = false;
                }
            } else {
                if (stepFadeIn(alphaBgMax)) {
                    onAnimationEnd(0);
                    startFadeOut();
                    state = 0;
                } else if (stepFadeOut(alphaBgMax)) {
                    onAnimationEnd(1);
                    Logger.logCall(logTag, "drawAlphaBg", "closeDrawAlphaBg 222");
                    hideAlphaBg();
                }
            }
            // alpha (0 to 255) goes into the top byte of an ARGB color with zero RGB, so the
            // rectangle is black at that opacity; alpha 128 gives 0x80000000.
            GlDrawer.getInstance(gl).drawRect(gl, x, y, w, h, alpha << 24, true);
        }
    }

    /**
     * Turns one reward JSON entry into a bag object: type 6 becomes an Equip, anything else an
     * InventoryItem. rewardState 1 marks it as in the bag, 2 as not in the bag, and any other
     * value leaves inBag as the constructor set it. A null item does nothing, and a missing type,
     * id or num reads as 0.
     */
    private void applyReward(JSONObject item, int rewardState) {
        if (item != null) {
            int rewardType = item.optInt("type");
            int rewardEntityId = item.optInt("id");
            int rewardCount = item.optInt("num");
            if (rewardType == 6) {
                Equip equip = new Equip(item.optJSONArray("extend"), rewardEntityId,
                        rewardCount);
                equip.setIcon(ResourcePool
                        .getImage(equip.getIconName(), BagScreen
                                .getIconGroup()));
                Equip.addToBag(equip);
                equip.selected = false;
                if (rewardState == 1) {
                    equip.inBag = true;
                } else if (rewardState == 2) {
                    equip.inBag = false;
                }
            } else {
                InventoryItem entryItem = new InventoryItem(
                        item); // 新建一个物品
                // The gift-box notice is queued only when menu 2 is not open, the item is of type
                // 5 and the current role's level reaches the item's use level. State 1 gets the
                // bag wording and state 2 the warehouse wording.
                if (FunctionMenu.getInstance().getOpenedMenu(2) == null && entryItem.getType() == 5) {
                    int useLevel = entryItem.getUseLevel();
                    if (GameData.getInstance().roles[GameData.currentRoleIndex].getLevel() >= useLevel) {
                        if (rewardState == 1) {
                            NoticeCenter.getInstance().addNotice("开启礼包",
                                    "亲，背包中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
                                    2, GameData.getServerTime());
                        } else if (rewardState == 2) {
                            NoticeCenter.getInstance().addNotice("开启礼包",
                                    "亲，仓库中有可以打开的礼包<img>/itemicon/giftico_01.png</>|快去<img>/ui/menu_icon02.png</>界面开启礼包，获取丰厚礼物吧。",
                                    2, GameData.getServerTime());
                        }
                    }
                }
                entryItem.setIcon(ResourcePool.getImage(
                        entryItem.getIconName(), BagScreen.getIconGroup()));
                InventoryItem.addItem(entryItem);
                entryItem.selected = false;
                if (rewardState == 1) {
                    entryItem.inBag = true;
                } else if (rewardState == 2) {
                    entryItem.inBag = false;
                }
            }
        }
    }

    /**
     * Moves the camera one step toward centering on (targetX, targetY) and pushes the new viewport
     * to every layer. Returns true only on a call where neither axis moved. The call that snaps
     * onto the target still returns false, and the next one returns true.
     */
    private boolean updateScrollPosition(
            int targetX, int targetY, float speedFactorA,
            float speedFactorB, int width, int height) {
        boolean reached;
        // Converts the center point to the top-left corner. A target of 1900 with view width 800
        // gives 1500, which a 2000-pixel map then clamps to 1200.
        targetX -= width / 2;
        targetY -= height / 2;

        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > background.getPixelWidth() - width) {
            targetX = background.getPixelWidth() - width;
            // A map narrower than the view makes the upper bound negative; this pins the target to
            // 0.
            if (targetX < 0) {
                targetX = 0;
            }
        }
        if (targetY < 0) {
            targetY = 0;
        } else if (targetY > background.getPixelHeight() - height) {
            targetY = background.getPixelHeight() - height;
            if (targetY < 0) {
                targetY = 0;
            }
        }

        int dirn = 0;
        if (cameraX < targetX
                && cameraX < background
                .getPixelWidth() - width) {
            // The compound assignment narrows the float sum back to int by truncation, so the
            // camera only lands on whole pixels.
            cameraX += speedFactorA;
            // Snaps to the target instead of overshooting when the step is larger than the
            // remaining distance.
            if (cameraX > targetX) {
                cameraX = targetX;
            }
        } else if (cameraX > targetX && cameraX > 0) {
            cameraX -= speedFactorA;
            if (cameraX < targetX) {
                cameraX = targetX;
            }
        } else {
            // Counts an axis as settled only when it did not move on this call.
            dirn++;
        }
        if (bgLayer != null) {
            // Maps cameraX from the main map's scroll range onto the back layer's range. With a
            // 2000 main map, a 1200 back layer and an 800 view, cameraX 600 gives 600 * 400 / 1200
            // = 200. Multiplying before dividing keeps integer precision.
            bgLayerX = cameraX * (bgLayer.getPixelWidth() - width)
                    / (background.getPixelWidth() - width);
        }
        int dirm = 0;
        if (cameraY < targetY
                && cameraY < background
                .getPixelHeight() - height) {
            cameraY += speedFactorB;
            if (cameraY > targetY) {
                cameraY = targetY;
            }
        } else if (cameraY > targetY && cameraY > 0) {
            cameraY -= speedFactorB;
            if (cameraY < targetY) {
                cameraY = targetY;
            }
        } else {
            dirm++;
        }

        if (bgLayer != null) {
            bgLayer.setViewport
                    (bgLayerX, cameraY, width,
                            height);
        }
        if (buildingLayer1 != null) {
            // Scrolls with the back layer's horizontal offset, not with cameraX.
            buildingLayer1.setViewport
                    (
                            bgLayerX, cameraY, width,
                            height);
        }

        if (background != null) {
            background.setViewport
                    (cameraX, cameraY, width,
                            height);
        }

        if (fgLayer != null) {
            //前景层只水平滚动
            fgLayer.setViewport
                    (cameraX, 0, width,
                            height);
        }

        if (enemyManager != null) {
            enemyManager.setViewport
                    (cameraX, cameraY, width, height);
        }
        if (buildingLayer2 != null) {
            buildingLayer2.setViewport
                    (cameraX, cameraY, width, height);
        }

        if (backdrop != null) {
            // Weather follows the camera and is sized to the view.
            backdrop.setOffset
                    (cameraX, cameraY);
            backdrop.setFlashSize(width, height);
        }


        // 注意：这里要两个都到达标志才算到达
        reached = dirn == 0 ? false : true;
        if (dirm == 0) {
            reached = false;
        }
        return reached;
    }

    /**
     * True when the current task's path data points at this city and this npc: element 0 equals 1,
     * element 1 equals the city id and element 2 equals the npc index. Non-null path data needs at
     * least three elements.
     */
    private boolean isContinueOpenNpcDialog(CityNpc npc) {
        boolean result = false;
        if (currentTask != null) {
            int[] mainTaskPahtData = currentTask.getPathData();
            Logger.logInts(logTag, "isContinueOpenNpcDialogUI", mainTaskPahtData, "mainTaskPahtData");
            if (npc != null && mainTaskPahtData != null) {
                if (mainTaskPahtData[0] == 1
                        && mainTaskPahtData[1] == this.cityInfo.getId()
                        && mainTaskPahtData[2] == npc.getNpcIndex()) {
                    Logger.logCall(logTag, "isContinueOpenNpcDialogUI", "完成任务后，不同的任务在同一个NPC处直接再次弹出Npc对话界面");
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Every request below shares one layout: the command id as a short, then the token as modified
     * UTF-8, or an empty string when no token is set. writeUTF throws UTFDataFormatException when
     * the encoded token exceeds 65535 bytes. That is the only IOException these in-memory writes
     * can raise, and it is only printed.
     */
    private void sendGetTaskList() {

        try {
            putEntry(701, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(701);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendGetTaskList", "发送获取任务列表");
            NetManager.send(
                    701, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取任务列表");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendGetItemList() {
        try {
            putEntry(501, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(501);

            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendGetItemList", "发送获取物品列表");
            NetManager.send(
                    501, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取物品列表");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendGetCityOtherPlayer() {
        try {
            // Cleared before sending, so the old list of nearby players is not kept while the
            // reply is pending.
            GameData.getInstance().cityPlayers = null;
            putEntry(324, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(324);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            // One extra byte follows the token, in this request only.
            dos.writeByte(10);
            Logger.logCall(logTag, "sendGetCityOtherPlayer", "发送获取城市周围玩家");
            NetManager.send(
                    324, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取城市周围玩家", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendDebugResetData() {
        try {
            copyLogRequested = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(10001);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendDebugResetData", "发送到第二天Debug数据重置");
            NetManager.send(
                    10001, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送到第二天Debug数据重置", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendJjcRanking() {
        try {
            copyLogRequested = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(906);

            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendJjcRanking", "发送获取竞技场排名");
            NetManager.send(
                    906, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取竞技场排名", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendAddPowerHalfHour() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(326);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendAddPowerHalfHour", "发送半小时加体力");
            NetManager.send(
                    326, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送半小时加体力", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendGetOnLineAward() {
        try {
            copyLogRequested = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(328);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendGetOnLineAward", "发送领取在线奖励");
            NetManager.send(
                    328, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送领取在线奖励", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendGetSalary() {
        try {
            copyLogRequested = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(332);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendGetSalary", "发送领取每日俸禄");
            NetManager.send(
                    332, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送领取每日俸禄", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendGetPrivilegeYuanBao() {
        try {
            copyLogRequested = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(352);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendGetPrivilegeYuanBao", "发送领取每日特权金锭");
            NetManager.send(
                    352, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送领取每日特权金锭", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendStopSit() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(335);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendStopSit", "发送结束打坐");
            NetManager.send(
                    335, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送结束打坐", false, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendEscortIng() {
        try {
            putEntry(1701, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1701);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendEscortIng", "发送获取正在护花的人的数据");
            NetManager.send(
                    1701, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送获取正在护花的人的数据", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始进帮派地图，发送协议
     */
    private void sendGoFactionMap() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1920);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendGoFactionMap", "发送进入帮派地图");
            NetManager.send(
                    1920, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送进入帮派地图", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void sendLeaveFactionMap() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(1921);
            // 1.token
            String token = "";
            if (GameData.token != null) {
                token = GameData.token;
            }
            dos.writeUTF(token);
            Logger.logCall(logTag, "sendLeaveFactionMap", "发送离开帮派地图");
            NetManager.send(
                    1921, baos.toByteArray(),
                    new HttpResultListener(
                            this), "发送离开帮派地图", true, false, 0L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the npc dialog when the next task continues at the same npc. It then clears
     * completeTaskAnimPlaying and busy in every case.
     */
    private void resumeNpcDialog() {
        boolean isOpen = isContinueOpenNpcDialog(currentNpc);
        Logger.logCall(logTag, "setContinueOpenNpcDialogUI",
                "isOpen=" + isOpen);
        if (isOpen) {
            openNpcDialog(currentNpc);
        }

        completeTaskAnimPlaying = false;
        busy = false;
    }

    /**
     * Loads each animation once; later calls skip any that are already loaded.
     */
    private void loadMenuAnimations() {
        if (acceptTaskAnim == null) {
            acceptTaskAnim = new SpriteAnimation();
            acceptTaskAnim.load("/sys/menu_msgef01.av", "pics",
                    10);
        }
        if (completeTaskAnim == null) {
            completeTaskAnim = new SpriteAnimation();
            completeTaskAnim.load("/sys/menu_msgef02.av", "pics",
                    10);
        }
        if (levelUpAnim == null) {
            levelUpAnim = new SpriteAnimation();
            levelUpAnim.load("/sys/menu_rolelu.av", "pics",
                    10);
        }
        if (effectAnim == null) {
            effectAnim = new SpriteAnimation();
            effectAnim.load("/sys/levelups.av", "pics",
                    10);
        }
        if (menuEffectAnim == null) {
            menuEffectAnim = new SpriteAnimation();
            menuEffectAnim.load("/sys/menuef01.av", "pics",
                    10);
        }
    }

    /**
     * Sets busy, which resumeNpcDialog clears again.
     */
    private void startLevelUpAnim() {
        if (this.levelUpAnim == null) {
            this.levelUpAnim = new SpriteAnimation();
            this.levelUpAnim.load("/sys/menu_rolelu.av", "pics",
                    10);
        }
        this.busy = true;
        Logger.logCall(logTag, "startPaint_Ani_lvup",
                "开始画交任务后主角升级动画");
        App.getInstance().playSound(GameData.levelUpSound, 100, 1);
    }

    private void hideAlphaBg() {
        alphaBgVisible = false;
        // In menuMode 2 the function menu is left as it is. While bossWaiting is set the menu
        // stays paused, but it is still collapsed.
        if (menuMode != 2) {
            if (!bossWaiting) {
                FunctionMenu.getInstance().paused = false;
            }
            FunctionMenu.getInstance()
                    .setModeCollapsed();
        }
    }

    /**
     * Fade-in starts from fully transparent.
     */
    private void startFadeIn() {
        alpha = 0;
        alphaIncreasing = true;
    }

    private void stopFadeIn() {
        alphaIncreasing = false;
    }

    /**
     * Fade-out starts from fully opaque, whatever alpha was before.
     */
    private void startFadeOut() {
        alpha = 255;
        alphaDecreasing = true;
    }

    private void stopFadeOut() {
        alphaDecreasing = false;
    }

    /**
     * Reads the event file of the current city. cityEvent is reset first, so a city without a file
     * ends with no event. Each event sits between "eventN:" and "eventNEnd", with N counted from 1
     * up to eventAmount. Only events with an area are kept, and each kept event replaces the
     * previous one, so the last one in the file wins.
     */
    private void loadCityEvents() {
        cityEvent = null;

        String eventData = Tools.readTextResource("/bin/city" + cityInfo.getId() + "e.txt");
        if (eventData != null) {
            Logger.logCall(logTag, "readCityEventFile",
                    "当前到达的最后的城市编号="
                            + GameData.getInstance().lastCityId);
            Logger.logCall(logTag, "readCityEventFile", "当前城市编号="
                    + cityInfo.getId());
            Logger.logCall(logTag, "readCityEventFile", "是否是新游戏="
                    + isNewGame);
            Logger.logCall(logTag, "readCityEventFile", "是否总是执行城市事件="
                    + alwaysRunCityEvent);
            short eventCount = Tools.getShort(eventData, "eventAmount");
            for (byte eventIndex = 0; eventIndex < eventCount; eventIndex++) {
                String subData = Tools
                        .getBlock(eventData,
                                "event" + (eventIndex + 1) + ":",
                                "event" + (eventIndex + 1)
                                        + "End");
                if (subData != null) {
                    short eventId = Tools.getShort(subData,
                            "id");

                    // 未到过该城市、新游戏或总是执行城市事件时才读取事件
                    if (GameData.getInstance().lastCityId < cityInfo
                            .getId()
                            || isNewGame || alwaysRunCityEvent) {

                        byte eventType = Tools.getByte(subData,
                                "type");
                        String eventName = Tools.getString(subData,
                                "name");
                        short[] area = Tools.getShortArray(
                                subData, "area");
                        boolean auto = Tools.getBoolean(
                                subData, "auto");
                        boolean loop = Tools.getBoolean(
                                subData, "loop");
                        boolean enable = Tools.getBoolean(
                                subData, "enable");
                        String expandData = Tools.getString(subData,
                                "expand");
                        String[][] scriptSteps = Tools
                                .getStringTable(subData, "script:",
                                        "scriptEnd", null);

                        if (area != null) {

                            CityEvent event = new CityEvent();
                            event.id = eventId;
                            event.name = eventName;
                            event.type = eventType;
                            event.area = area;
                            event.auto = auto;
                            event.loop = loop;
                            event.enable = enable;
                            event.script = scriptSteps;
                            event.expand = expandData;
                            cityEvent = event;
                            Logger.logCall(logTag, "readCityEventFile", "event_city.expand=" + cityEvent.expand);

                            // expand holds "x,y" with an optional third part for time, and needs
                            // at least two parts. The position is stored and passed to
                            // updateCamera with the view size.
                            if (!CommonUtils
                                    .isNullOrEmpty(cityEvent.expand)) {
                                String[] expandParts = Tools
                                        .split(cityEvent.expand, ",");
                                hasExpandPosition = true;
                                copyX = Tools.parseInt(expandParts[0]);
                                copyY = Tools.parseInt(expandParts[1]);
                                updateCamera(copyX, copyY,
                                        GlDrawer
                                                .getViewWidth(),
                                        GlDrawer
                                                .getViewHeight());
                                // When the third part is missing, hasExpandTime and copyTime stay
                                // as they were.
                                if (expandParts.length >= 3) {
                                    hasExpandTime = true;
                                    copyTime = Tools.parseLong(expandParts[2]);
                                }
                            }
                        }

                    }
                }
            }
            Logger.logCall(logTag, "readCityEventFile", "城市事件="
                    + cityEvent);
        }
    }

}
