package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.ChatRoomView;
import com.eldato.UI.FactionBattlePanel;
import com.eldato.UI.FactionCleanDialog;
import com.eldato.UI.FactionTurnView;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.GameContext;
import com.eldato.UI.GameContext2;
import com.eldato.UI.GuildActivityScreen;
import com.eldato.UI.GuardFlowerView;
import com.eldato.UI.HelpButton;
import com.eldato.UI.IconButton;
import com.eldato.UI.LabelView2;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.SecretShop;
import com.eldato.UI.SuperBattle;
import com.eldato.UI.WorldBossUI;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Scene that holds the staged game-data load and the battle report overlay.
 */
public class CityScene {
    static final String logTag = CityScene.class.getSimpleName() + " ";
    public static boolean showTrafficTip;
    public static boolean sceneFlag;
    public static boolean markNewFunction;
    public static short sceneValue;
    public int state;
    private byte animPhase;
    public Context context;
    public Paint paint;
    private Texture2D btnCloseNormal;
    private Texture2D btnClosePressed;
    Texture2D cachedImageEg;
    private LabelView2 buttonEh;
    private int[] choiceAreaA;
    private int[] choiceAreaB;
    private int[][] cellValues;
    public int battleOverCode;
    public SceneData cityInfo;
    boolean isPathing;
    boolean busy2;
    long sitStartTime;
    public IconButton[] awardsC;
    SpriteAnimation animSprite;
    private final byte byteEp;
    int loadStep = 0;
    short[] bossPos;
    PathMover battleData = null;
    private SpriteAnimation effectAnim;
    public boolean flagA;
    public boolean flagAA;
    public boolean flagAS;
    boolean flagAx;
    private boolean bossMode;
    private HelpButton helpButton;
    boolean flagG;
    String[] choiceLabelsA;
    String[] choiceLabelsB;
    String[][] gridLabels;

    // Draws the kill report panel: first kill, lowest-level kill and recent kills, each with a replay link.
    private void drawBattleReport(GL10 gl) {
        // Nothing is drawn unless flagAS is set. The panel body is skipped until the background
        // texture is available.
        if (this.flagAS) {
            if (this.cachedImageEg == null) {
                this.cachedImageEg = ResourcePool.getTexture("/ui/menu_jhbg03.png", 12);
            }

            if (this.buttonEh == null) {
                this.buttonEh = new LabelView2(this.context);
                this.buttonEh.setFocusBackground(this.btnClosePressed);
                this.buttonEh.setNormalBackground(this.btnCloseNormal);
                this.buttonEh.setClickListener(new ClearStateButtonListener(this));
            }

            if (this.cachedImageEg != null) {
                // Centres the background: an 800-wide view with a 400-wide texture gives left =
                // 200.
                int left = (GlDrawer.getViewWidth() - this.cachedImageEg.getWidth()) / 2;
                int top = (GlDrawer.getViewHeight() - this.cachedImageEg.getHeight()) / 2;
                this.cachedImageEg.draw(gl, left, top, 20);
                this.paint.setColor(-610276);
                GlDrawer.getInstance(gl).drawText5(gl, "战报", GlDrawer.getViewWidth() / 2, top + 7, 17, this.paint);
                if (this.buttonEh != null) {
                    // Places the close button in the top-right corner of the background.
                    this.buttonEh.setPosition(left + this.cachedImageEg.getWidth() - this.buttonEh.getWidth2(), top);
                    this.buttonEh.draw(gl);
                }

                // Rows are drawn at text size 16. The size is reset to GameData.defaultTextSize at
                // the end, the same size initPaint uses.
                this.paint.setTextSize(16f);
                int y = top + 45;
                this.paint.setColor(-2761448);
                GlDrawer.getInstance(gl).drawText5(gl, "最先击杀", GlDrawer.getViewWidth() / 2, y, 17, this.paint);
                int nameX = left + 30;
                int levelX = left + 135;
                int replayX = left + 245;
                // Each line advances by the font height plus 5 pixels, and recent-kill rows use
                // the same pitch.
                y += Tools.getFontHeight(this.paint) + 5;
                if (this.choiceLabelsA != null) {
                    this.paint.setColor(-1);
                    // Label arrays hold the name at index 2 and the level at index 3.
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsA[2], nameX, y, 20, this.paint);
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsA[3] + "级", levelX, y, 20, this.paint);
                    this.paint.setColor(-12997944);
                    GlDrawer.getInstance(gl).drawText5(gl, "查看回放", replayX, y, 20, this.paint);
                    // Hit area of the replay link, stored as {x, y, width, height} of its text.
                    if (this.choiceAreaA == null) {
                        this.choiceAreaA = new int[]{replayX, y, Tools.getTextWidth(this.paint, "查看回放"),
                                Tools.getFontHeight(this.paint)};
                    }
                }

                y = y + Tools.getFontHeight(this.paint) + 5;
                this.paint.setColor(-2761448);
                GlDrawer.getInstance(gl).drawText5(gl, "最低等级击杀", GlDrawer.getViewWidth() / 2, y, 17, this.paint);
                y += Tools.getFontHeight(this.paint) + 5;
                if (this.choiceLabelsB != null) {
                    this.paint.setColor(-1);
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsB[2], nameX, y, 20, this.paint);
                    GlDrawer.getInstance(gl).drawText5(gl, this.choiceLabelsB[3] + "级", levelX, y, 20, this.paint);
                    this.paint.setColor(-12997944);
                    GlDrawer.getInstance(gl).drawText5(gl, "查看回放", replayX, y, 20, this.paint);
                    if (this.choiceAreaB == null) {
                        this.choiceAreaB = new int[]{replayX, y, Tools.getTextWidth(this.paint, "查看回放"),
                                Tools.getFontHeight(this.paint)};
                    }
                }

                y = y + Tools.getFontHeight(this.paint) + 5;
                this.paint.setColor(-2761448);
                GlDrawer.getInstance(gl).drawText5(gl, "最近击杀", GlDrawer.getViewWidth() / 2, y, 17, this.paint);
                y += Tools.getFontHeight(this.paint) + 5;
                if (this.gridLabels != null) {
                    // cellValues is rebuilt on every frame, so the recent-kill hit areas always
                    // follow the current rows. choiceAreaA and choiceAreaB are computed on the
                    // first draw and kept while non-null.
                    this.cellValues = new int[this.gridLabels.length][];

                    for (byte i = 0; i < this.gridLabels.length; ++i) {
                        int rowY = y + (Tools.getFontHeight(this.paint) + 5) * i;
                        this.paint.setColor(-1);
                        GlDrawer.getInstance(gl).drawText5(gl, this.gridLabels[i][2], nameX, rowY, 20, this.paint);
                        GlDrawer.getInstance(gl).drawText5(gl, this.gridLabels[i][3] + "级", levelX, rowY, 20, this.paint);
                        this.paint.setColor(-12997944);
                        GlDrawer.getInstance(gl).drawText5(gl, "查看回放", replayX, rowY, 20, this.paint);
                        if (this.cellValues[i] == null) {
                            this.cellValues[i] = new int[]{replayX, rowY, Tools.getTextWidth(this.paint, "查看回放"),
                                    Tools.getFontHeight(this.paint)};
                        }
                    }
                }

                this.paint.setTextSize(GameData.defaultTextSize);
            }
        }

    }

    /**
     * Shared paint for the scene's drawing; fake bold is set once here.
     */
    private void initPaint() {
        this.paint = Tools.createPaint(Paint.Style.FILL, GameData.defaultTextSize);
        this.paint.setFakeBoldText(true);
    }

    // Runs one step of the loading sequence per call and reports the step as the loading percentage.
    private void loadGameData() {
        // Used only by the push loop in step 100.
        int pushIndex = 0;
        if (loadStep == 0) {
            App.getInstance().getLoadView().setLoadNote("初始化游戏资源");
            GameData.loadGameData();
            ChatRoomView.obtain(context);
            ChatRoomView.getInstance().onOpen();
            LoginScreen.release();
            GameData.getInstance().initModules(context);
            GameData.loadMusic();
            loadStep = 5;
        } else if (loadStep == 5) {
            GameData.getInstance().loadResources(context);
            loadStep = 10;
        } else if (loadStep == 10) {
            // Roles are parsed first because every later line in this step indexes
            // roles[roleIndex].
            GameData.getInstance().roles = GameData.parseRoles(GameData.responseJson, 10);
            FunctionMenu.obtain(context);
            FunctionMenu.getInstance().recycle();
            App.getInstance().getGameView().menuHolder.setMenu(FunctionMenu.getInstance());
            FunctionMenu.getInstance().initFunctions();
            GameData.getInstance().setOtherDataByJson(GameData.responseJson);
            LoginScreen.registerServices();
            SocketConnection.getInstance().pushEnabled = true;
            // The timer's duration is endTime minus the current server time.
            GameData.getInstance().timer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
                    GameData.getInstance().endTime - GameData.getServerTime(), new VeinUpgradeHintListener(this));
            TimerManager.getInstance().addTimer(GameData.getInstance().timer);
            GameLog.logCall(logTag, "setDataByJson", "翻翻乐冷却时间" + GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd
                    + "," + TimeFormat.formatDateTime(GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd));
            GameLog.logCall(logTag, "setDataByJson", "帮派打扫的时间" + GameData.getInstance().roles[GameData.roleIndex].sweepEndTime
                    + "," + TimeFormat.formatDateTime(GameData.getInstance().roles[GameData.roleIndex].sweepEndTime));
            if (GameData.getInstance().hasGuildLeader()) {
                // Cooldown timers start only for roles with VIP level 2 or higher. Each one is
                // given its end time minus the current server time.
                if (GameData.getInstance().roles[GameData.roleIndex].vip.level >= 2) {
                    FactionCleanDialog.startCooldown(
                            GameData.getInstance().roles[GameData.roleIndex].sweepEndTime - GameData.getServerTime());
                    FactionTurnView.scheduleCooldown(
                            GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd - GameData.getServerTime());
                    // Guild battle countdowns start only while the reward window is still open.
                    // The start countdown is skipped once mineLevel is nonzero.
                    if (GuildActivityScreen.rewardWindowEnd > GameData.getServerTime()) {
                        if (GameData.getInstance().roles[GameData.roleIndex].mineLevel == 0) {
                            FactionBattlePanel
                                    .startCountdown(GuildActivityScreen.eventStartTime - GameData.getServerTime());
                        }

                        FactionBattlePanel
                                .startBattleCountdown(GuildActivityScreen.rewardWindowStart - GameData.getServerTime());
                        FactionBattlePanel
                                .startRankCountdown(GuildActivityScreen.rewardWindowEnd - GameData.getServerTime());
                    }
                }

                if (!GameData.getInstance().roles[GameData.roleIndex].helpWelfareClaimed) {
                    NoticeCenter.getInstance().addNotice("帮派福利", "您今日<0xff9afc00>帮派福利</>尚未领取，请前往领取。", 46,
                            GameData.getServerTime(), 2);
                }

                if (GameData.getInstance().roles[GameData.roleIndex].incenseState == 0) {
                    NoticeCenter.getInstance().addNotice("帮派上香",
                            "您今日还未<0xff9afc00>帮派上香</>，请前往上一炷香提升帮派功勋及声望吧。", 46,
                            GameData.getServerTime(), 4);
                }

                if (!GameData.getInstance().roles[GameData.roleIndex].demonSubdued && GuildActivityScreen
                        .checkActivityAvailable(1, false)) {
                    GameLog.logDebugCall(logTag, "loadGameData", "上线可以帮派降妖除魔");
                    NoticeCenter.getInstance().addNotice("帮派降妖除魔",
                            "您今日的帮派活动<0xff9afc00>降妖除魔</>尚未完成，请前往召集帮众助您一臂之力吧。", 46,
                            GameData.getServerTime(), 1);
                }
            }

            WorldMap.loadData(GameData.getInstance().mapX, GameData.getInstance().mapY);
            GameData.getInstance().moneyLabel = new ElapsedTimeLabel(GameData.getInstance().getMoney());
            GameData.getInstance().goldHammerLabel = new ElapsedTimeLabel(GameData.getInstance().getGoldHammer());
            GameData.getInstance().goldHammerLabel.setColor(-1513935);
            GameData.getInstance().reputationLabel = new ElapsedTimeLabel(GameData.getInstance().getReputation());
            GameData.getInstance().reputationLabel.setColor(-1513935);
            loadStep = 20;
        } else if (loadStep == 20) {
            App.getInstance().getLoadView().setLoadNote("联网获取数据中");
            sendGetTaskList();
            sendGetItemList();
            sendEscortIng();
            if (FunctionMenu.getInstance().getFunctionSubIds(11) == null) {
                SecretShop.show(context);
                SecretShop.requestShopData();
            }

            loadStep = 30;
        } else if (loadStep == 30) {
            handleServerPackets();
            // Until clearTempData() returns true, loadStep stays at 30 and every call handles the
            // pending server packets again.
            if (clearTempData()) {
                // The pending box is added only when its id is positive, its flag is nonzero and
                // the item store does not already hold it. This keeps it from being added twice.
                if (GameData.getInstance().pendingBoxId > 0 && GameData.getInstance().pendingBoxFlag != 0
                        && !TaskData.itemStore.contains(TaskData.itemStore.getItems(),
                        GameData.getInstance().pendingBoxId)) {
                    TaskData.itemStore.add(GameData.getInstance().pendingBoxId);
                }

                // A reward is requested only while reward times remain and no NPC task is current.
                if (GameData.getInstance().rewardTaskTimes > 0 && NpcDialog.getCurrentTask() == null) {
                    requestReward(false);
                }

                loadStep = 40;
            }
        } else if (loadStep == 40) {
            App.getInstance().getLoadView().setLoadNote("加载游戏资源");
            loadBoxAnimation();
            loadStep = 60;
        } else if (loadStep == 60) {
            loadStep = 71;
        } else if (loadStep == 71) {
            loadStep = 80;
        } else if (loadStep == 80) {
            loadStep = 81;
        } else if (loadStep == 81) {
            handleServerPackets();
            // Same gate as step 30: the menu refresh and alert check run only after
            // clearTempData() returns true.
            if (clearTempData()) {
                FunctionMenu.getInstance().refresh();
                GameData.checkAlerts(0);
                loadStep = 82;
            }
        } else if (loadStep == 82) {
            updateOnlineReward();
            GameLog.logCall(logTag, "loadGameData", "特权到期时间=" + GameData.getInstance().roles[GameData.roleIndex].privilegeEndTime
                    + ",系统时间=" + GameData.getServerTime());
            GameLog.logCall(logTag, "loadGameData",
                    "特权是否到期=" + GameData.getInstance()
                            .isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeEndTime));
            GameLog.logCall(logTag, "loadGameData", "特权返还是否领了=" + GameData.getInstance().tqGetCoin);
            // && binds before ||, so function 33 is added and locked in two cases. One is when the
            // guild is not ready. The other is when the privilege coin is unclaimed and the
            // privilege has not yet expired.
            if (!GameData.getInstance().guildReady || !GameData.getInstance().tqGetCoin && !GameData.getInstance()
                    .isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeEndTime)) {
                this.awardsC = FunctionMenu.ensureFunctionPresent(this.awardsC, 33);
                FunctionMenu.getInstance().setFunctionLocked(33, true);
            }

            if (markNewFunction) {
                FunctionMenu.getInstance().setFunctionNew(61, true);
            }

            loadStep = 100;
        } else if (loadStep == 100) {
            // A positive pendingCopyMapId resumes a copy-map battle. The city scene data is still
            // built, the battle is restored with its saved state, and battleOverCode is set to -2.
            // Otherwise the role's city is entered directly.
            if (GameData.getInstance().pendingCopyMapId > 0) {
                cityInfo = new SceneData(GameData.getInstance().roles[GameData.roleIndex].getCityId());
                animPhase = 1;
                CopyMap copyMapInfo = new CopyMap(GameData.getInstance().pendingCopyMapId);
                setBattle(copyMapInfo);
                copyMapInfo.setBattleState(GameData.getInstance().pendingBattleState);
                battleOverCode = -2;
                sitStartTime = System.currentTimeMillis();
            } else {
                switchScene(GameData.getInstance().roles[GameData.roleIndex].getCityId(), 1);
            }

            // Each of these hints runs only when getFunctionSubIds returns null for its function
            // id.
            if (FunctionMenu.getInstance().getFunctionSubIds(32) == null) {
                Farm.notifyFarmEvents();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(7) == null) {
                Meridian.notifyActivatable();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(24) == null) {
                MountData.checkUpgrade();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(26) == null) {
                LiveAndChallengeData.refreshLoginWealTip(true);
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(22) == null) {
                GameContext.initState();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(57) == null) {
                SuperBattle.checkSignUp();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(74) == null) {
                GameContext2.enterState();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(47) == null) {
                WorldBossUI.refreshSchedule();
            }

            GameData.getInstance().checkEquipAlert();
            GameData.getInstance().checkExpPoolUpgrade();
            if (FunctionMenu.getInstance().getFunctionSubIds(25) == null) {
                GuardFlowerView.showFlowerBonusNotice();
            }

            if (FunctionMenu.getInstance().getFunctionSubIds(6) == null) {
                // The null checks in the loop condition end the scan without a notice when roles
                // or psychic skills are missing.
                for (int skillIndex = 0; GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex]
                        != null && GameData
                        .getInstance().roles[GameData.roleIndex].psychicSkills != null && skillIndex < GameData
                        .getInstance().roles[GameData.roleIndex].psychicSkills.length; ++skillIndex) {
                    if (GameData.getInstance().roles[GameData.roleIndex].psychicSkills[skillIndex] != null && GameData
                            .getInstance().roles[GameData.roleIndex].psychicSkills[skillIndex].unlocked && GameData
                            .getInstance().roles[GameData.roleIndex].getLevel() >= GameData
                            .getInstance().roles[GameData.roleIndex].psychicSkills[skillIndex]
                            .getLevelReq() && GameData.getInstance()
                            .getReadValue()
                            >= GameData.getInstance().roles[GameData.roleIndex].psychicSkills[skillIndex].getGoldReq()) {
                        NoticeCenter.getInstance().addNotice("升级心法",
                                "有心法可以升级了，快去升级提升能力吧。|注：心法界面左右拖拽可进行翻页。", 6,
                                GameData.getServerTime());
                        // At most one upgrade notice is posted. It is for the first skill that is
                        // unlocked, within the role's level, and whose gold requirement
                        // getReadValue() covers.
                        break;
                    }
                }
            }

            showTrafficTip = true;
            // showTrafficTip was just set, so whether the tip is posted depends only on
            // LoginScreen.loadStep.
            if (LoginScreen.loadStep != 1 && showTrafficTip) {
                NoticeCenter.getInstance().addNotice("友情提示", "亲，您可以在系统中设置不接收系统消息来节省流量哦！", 23,
                        GameData.getServerTime());
            }

            FunctionMenu.getInstance().saveQuickAddRecord();
            Equip[] equips = Equip.getEquipsByType(2);

            boolean found = false;
            for (int i = 0; equips != null && i < equips.length; ++i) {
                // Only bound equips of type 2 are checked, and column 1 of each soul attribute row
                // is compared with 1.
                if (equips[i].bound) {
                    int[][] soulAttrs = equips[i].getSoulAttrsList();
                    for (int i2 = 0; soulAttrs != null && i2 < soulAttrs.length; ++i2) {
                        if (soulAttrs[i2][1] == 1) {
                            NoticeCenter.getInstance()
                                    .addNotice("印魂", "亲，您有装备印魂等级仍为1级，赶紧去印魂提升能力吧！", 4, GameData.getServerTime());
                            found = true;
                            break;
                        }
                    }
                }

                // found also breaks the outer loop, so only one imprint notice is posted however
                // many level-1 soul attributes exist.
                if (found) {
                    break;
                }
            }

            if (GameData.getInstance().hasNewReward) {
                NoticeCenter.getInstance().addNotice("奖励领取",
                        "您有新的奖励可领取，快前往<0xff9afc00>活动大使</>处点击<0xff9afc00>“奖励领取”</>进行查收吧！", 0,
                        GameData.getServerTime());
            }

            JSONArray pushArray = GameData.responseJson.optJSONArray("push");
            if (pushArray != null) {
                while (pushIndex < pushArray.length()) {
                    try {
                        JSONArray entry = pushArray.getJSONArray(pushIndex);
                        int pushType = entry.optInt(0);
                        String pushText = entry.optString(1);
                        long pushTime = entry.optLong(2);
                        SocketConnection.getInstance().dispatchPush(pushType, pushText, pushTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ++pushIndex;
                }
            }

            if (GameData.getInstance().roles[GameData.roleIndex].privilegeType > 0) {
                if (!GameData.getInstance()
                        .isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeEndTime)) {
                    // Counts whole hours left, truncated. With 23 h 59 min left this gives 23 and
                    // posts the warning; with exactly 24 h it gives 24 and does not.
                    if ((GameData.getInstance().roles[GameData.roleIndex].privilegeEndTime
                            - GameData.getServerTime()) / 1000 / 60 / 60 < 24) {
                        NoticeCenter.getInstance().addNotice("特权到期",
                                "尊敬的玩家，您购买的特权即将到期，您享有的众多特权将在到期时消失，如果您想继续享有特权能力，请续费购买。", 45,
                                GameData.getServerTime());
                    }
                } else {
                    NoticeCenter.getInstance().addNotice("特权到期",
                            "尊敬的玩家，您购买的特权已经到期了，如果您想继续享有特权能力，请续费购买。", 45, GameData.getServerTime());
                }
            }

            // Cleared last because steps 10 and 100 both read responseJson. This branch leaves
            // loadStep at 100, so the caller must stop calling once loading reports 100. A repeat
            // call would run this branch again against the cleared field.
            GameData.responseJson = null;
        }

        // The step number doubles as the loading percentage, so step values must stay within
        // 0..100 and only increase.
        App.getInstance().getLoadView().setLoadingPercent(loadStep);
    }

}
