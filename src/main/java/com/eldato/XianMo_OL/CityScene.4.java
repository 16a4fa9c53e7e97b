package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.HelpButton;
import com.eldato.UI.IconButton;
import com.eldato.UI.BossBattlePage;
import com.eldato.UI.WorldBossUI;
import com.eldato.UI.LabelView2;
import com.eldato.UI.TreasureItem;
import com.eldato.UI.DialogUtil;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CityScene {
    /**
     * Class simple name plus a trailing space, e.g. "CityScene ".
     */
    static final String logTag = new StringBuilder(String.valueOf(CityScene.class.getSimpleName())).append(" ").toString();


    public boolean autoMove;
    byte autoState;

    public int state;
    public boolean bossActive;
    public boolean factionMapFlag;
    MapListener battleListener = new BattleEndListener(this);
    static CityScene instance;

    public int battleOverCode;
    public boolean bossWaiting;
    public BattleManager2 battle;
    public TileMap2 enemyManager;
    public TileMap background;
    public int cameraY;

    public Context context;// Android系统上下文
    private byte[] entryFlags;

    public static short frameCounter;
    private boolean bossMode;
    int loadStep;
    private Sprite2 actionTarget;
    private boolean targetGiven;
    public Paint paint;
    public boolean functionPending;
    public IconButton awardHolder;
    public IconButton[] awardsC;
    public IconButton[] awardsD;
    public IconButton[] awardsE;
    public boolean teachPending;
    public boolean barHiding;
    public boolean barShowing;
    CopyMap copyMap;
    AutoPathSprite battleResult;
    private PathMover menuLayer;
    private SpriteAnimation touchAnimation;
    private SpriteAnimation boxAnimation;
    private Texture2D bgImage;
    private TreasureItem bottomBar;
    private LabelView2 battleOutputButton;
    private Texture2D btnClaimNormal, btnClaimPressed;
    private Texture2D btnOkNormal, btnImageAlt;
    private boolean autoBattleOn;
    private int[] guideNpcIds;
    private int bottomBarY = GlDrawer.getViewHeight() - 88;// 底部条Y坐标
    TaskData currentTask;
    boolean battleOverPending;
    long battleOverTime;
    private long battleOverDelay = 500L;
    private boolean paused;
    private int[] enemyIds = new int[]{1, 2, 3, 4, 5};
    private int[] enemyPos = new int[]{10, 11, 12, 13, 14};
    private int[] partnerIds;
    private CharacterData[] selfBox;
    private int[] battleSelfPos;
    private CharacterData[] enemyBox;
    LabelView2 actionWidget;
    private int targetX;
    private int targetY;
    private HelpButton cityView;
    private HelpButton exitButton;
    private Texture2D taskNameTexture;
    private String taskHeadName;
    private int[] entryKeys;
    private String[] entryTexts;

    short[] bossPos;
    short appearX;
    boolean autoWalk;
    private boolean alphaIncreasing;
    private boolean alphaDecreasing;
    private String[] tipTexts;
    private int[][] areaTable;


    /**
     * Builds the battle one step per call: 0→20 makes the buttons, 40 loads our side, 60 loads the
     * enemies, 80 creates the manager, and 100 sets autoState to 1. When autoMove is set, the
     * manager is built at once from whatever boxes are already held. It then jumps to 100, so the
     * same call also reaches the final step.
     */
    private void loadBattle() {
        if (autoMove) {
            battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), selfBox, battleSelfPos, enemyBox, enemyPos, copyMap.hasBattleSoul(copyMap.mapIndex), battleListener);
            loadStep = 100;
        }
        if (loadStep == 0) {
            loadStep = 20;
        } else if (loadStep == 20) {
            // Both buttons are created once, keyed on actionWidget. Later passes only reset their
            // visibility: output follows autoBattleOn and skip starts hidden.
            if (actionWidget == null) {
                battleOutputButton = new LabelView2(context);
                battleOutputButton.setText("输出");
                battleOutputButton.setFocusBackground(btnClaimNormal);
                battleOutputButton.setNormalBackground(btnClaimPressed);
                battleOutputButton.setClickListener(new ConfirmBackListener(this));

                actionWidget = new LabelView2(context);
                actionWidget.setText("跳过");
                actionWidget.setFocusBackground(btnClaimNormal);
                actionWidget.setNormalBackground(btnClaimPressed);
                actionWidget.setClickListener(new ConfirmSendListener(this));
            }
            battleOutputButton.setVisible(autoBattleOn);
            actionWidget.setVisible(false);
            loadStep = 40;
        } else if (loadStep == 40) {// 战斗我方人员数据 和 位置
            selfBox = null;
            battleSelfPos = Formation.getActiveAttributeIds(GameData.getInstance().heroes[GameData.currentIndex]);
            partnerIds = Formation.getActiveAttributeValues(GameData.getInstance().heroes[GameData.currentIndex]);
            for (int a = 0; a < battleSelfPos.length; a++) {
                Partner2 p = GameData.getInstance().findPartner(GameData.getInstance().heroes, partnerIds[a]);
                Logger.logCall(logTag, "loadBattle", "我方阵位排序前数据，位置" + battleSelfPos[a] + "，人id=" + partnerIds[a] + "，人编号=" + p.getNumber() + "，人名=" + p.label);
            }
            // Rebuilds the formation in ascending slot order 1..9 while keeping each partner
            // paired with its slot. For example, slots {7,1,4} with ids {a,b,c} become {1,4,7}
            // with {b,c,a}. A slot outside 1..9 is dropped. If two entries share a slot, only the
            // first one found is kept.
            int[] occupied = new int[9];
            int[] partnerAtPos = new int[9];
            for (int i = 1; i <= 9; i++) {
                for (int j = 0; j < battleSelfPos.length; j++) {
                    if (i == battleSelfPos[j]) {
                        occupied[i - 1] = 1;
                        partnerAtPos[i - 1] = partnerIds[j];
                        break;
                    }
                }
            }
            // 排序
            battleSelfPos = null;
            partnerIds = null;
            for (int i = 1; i <= 9; i++) {
                if (occupied[i - 1] == 1) {
                    battleSelfPos = Tools.appendInt(battleSelfPos, i);
                    partnerIds = Tools.appendInt(partnerIds, partnerAtPos[i - 1]);
                }
            }

            for (int a = 0; a < battleSelfPos.length; a++) {
                Partner2 p = GameData.getInstance().findPartner(GameData.getInstance().heroes, partnerIds[a]);
                Logger.logCall(logTag, "loadBattle", "我方阵位排序后数据，位置" + battleSelfPos[a] + "，人id=" + partnerIds[a] + "，人编号=" + p.getNumber() + "，人名=" + p.label);
            }

            // If no partners are found, selfBox stays null and the loop below does nothing. A null
            // partner leaves its slot in selfBox null.
            Partner2[] partners = GameData.getInstance().findPartners(GameData.getInstance().heroes, partnerIds);
            if (partners != null) {
                selfBox = new CharacterData[partners.length];
            } else {
                Logger.logCall(logTag, "loadBattle", "我方入战人物为空");
            }
            Formation selfPos = Formation.getActiveFormation(GameData.getInstance().heroes[GameData.currentIndex]);
            Logger.logCall(logTag, "loadBattle", "当前启用的阵法" + selfPos);
            for (int k = 0; (selfBox != null) && (k < selfBox.length); k++) {//我方人物信息
                Partner2 element = partners[k];
                if (element != null) {
                    selfBox[k] = new CharacterData();
                    selfBox[k].number = element.getNumber();
                    selfBox[k].name = element.label;
                    selfBox[k].job = element.getJob();
                    selfBox[k].level = element.getLevel();
                    selfBox[k].selected = false;
                    selfBox[k].hp = element.getHp();
                    selfBox[k].qi = 0;
                    selfBox[k].skills = element.getSkills(false);
                    selfBox[k].fate = element.getFate(true, false);
                    selfBox[k].mainAttrText = element.getMainAttrText();
                    selfBox[k].maxMana = element.getMaxMana();
                    selfBox[k].attackType = element.getAttackType();
                    selfBox[k].physicalAttack = element.getPhysicalAttack(true);
                    selfBox[k].physicalDefense = element.getPhysicalDefense();
                    selfBox[k].crit = element.getCrit(true);
                    selfBox[k].magicAttack = element.getMagicAttack(true);
                    selfBox[k].magicDefense = element.getMagicDefense(true);
                    selfBox[k].strength = element.getStrength(true);
                    selfBox[k].intelligence = element.getIntelligence(true);
                    selfBox[k].agility = element.getAgility(true);
                    selfBox[k].stamina = element.getStamina(true);
                    selfBox[k].maxHp = element.getMaxHp(true);
                    selfBox[k].hit = element.getHit(true);
                    selfBox[k].armorBreak = element.getArmorBreak(true);
                    selfBox[k].mana = element.getMana(true);
                    selfBox[k].dodge = element.getDodge(true);
                    selfBox[k].speed = element.getSpeed(true);
                    selfBox[k].energy = element.energy;
                    selfBox[k].formation = null;
                    // Each fate line ends with CRLF, including the last. For example, {"A","B"}
                    // gives "A\r\nB\r\n", and null fateTexts gives "".
                    String v2 = "";
                    if (element.fateTexts != null) {
                        for (int dd = 0; dd < element.fateTexts.length; dd++) {
                            v2 += element.fateTexts[dd] + "\r\n";
                        }
                    }
                    selfBox[k].fateText = v2;
                }
            }
            loadStep = 60;
        } else if (loadStep == 60) {// 战斗数据敌人
            // Enemy ids and slots come from battleResult when present. Otherwise the defaults
            // {1..5} and {10..14} are used.
            if (battleResult != null) {
                enemyIds = battleResult.cachedPos;
                enemyPos = battleResult.cachedSize;
            }
            Logger.logInts(logTag, "loadBattle", enemyIds, "敌方编号");
            Logger.logInts(logTag, "loadBattle", enemyPos, "敌方阵位数据");

            // In boss mode enemyBox is not rebuilt here and keeps its previous value.
            if (!bossActive) {
                enemyBox = new CharacterData[enemyIds.length];
                for (int k = 0; k < enemyBox.length; k++) {
                    enemyBox[k] = new CharacterData(enemyIds[k]);
                    enemyBox[k].camp = 17;
                }
            }
            loadStep = 80;
        } else if (loadStep == 80) {
            Logger.logCall(logTag, "loadBattle", "我方入战人物selfBox=" + selfBox);
            Logger.logCall(logTag, "loadBattle", "我方入战人物battleSelfPos=" + battleSelfPos);
            Logger.logCall(logTag, "loadBattle", "敌方enemyBox=" + enemyBox);
            Logger.logCall(logTag, "loadBattle", "敌方enemyPos=" + enemyPos);
            battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), selfBox, battleSelfPos, enemyBox, enemyPos, copyMap.hasBattleSoul(copyMap.mapIndex), battleListener);
            loadStep = 100;
        } else if (loadStep == 100) {
            autoState = 1;
        }
    }

    /**
     * Chooses which task drives the top-right guide. The order is: a finished task in state 2;
     * then the first type-1 task if it is in state 1 or 2 and can be accepted; then the first
     * state-2 task; then the first acceptable state-1 task; then simply the first task.
     */
    private void updateTaskGuide() {
        TaskItem taskToUse = null;// 要显示的任务
        TaskItem[] tasks = TaskData.manager.getTasks();
        for (int i = 0; tasks != null && i < tasks.length; i++) {
            if (((TaskData) tasks[i]).state == 2 && ((TaskData) tasks[i]).done) {
                taskToUse = tasks[i];
                break;
            }
        }
        boolean flag = false;
        if (taskToUse == null) {
            TaskItem[] tempTasks = TaskData.manager.getTasksByType((byte) 1);
            if (tempTasks == null || (((TaskData) tempTasks[0]).state != 2 && ((TaskData) tempTasks[0]).state != 1)
                    || !((TaskData) tempTasks[0]).canAccept()) {
                flag = true;
            } else {
                taskToUse = tempTasks[0];
            }
            if (flag) {
                tasks = TaskData.manager.getTasks();
                for (int i = 0; tasks != null && i < tasks.length; i++) {
                    if (((TaskData) tasks[i]).state == 2) {
                        taskToUse = tasks[i];
                        break;
                    }
                }
                if (taskToUse == null && tasks != null) {
                    for (int i = 0; tasks != null && i < tasks.length; i++) {
                        if (((TaskData) tasks[i]).state == 1 && ((TaskData) tasks[i]).canAccept()) {
                            taskToUse = tasks[i];
                            break;
                        }
                    }
                }
                if (taskToUse == null && tasks != null) {
                    taskToUse = tasks[0];
                }

            }
        }

        // 是否要更新引导
        boolean shouldUpdate = true;
        // Redraws only when the chosen task's id differs from currentTask or its guide NPC ids
        // differ element by element. A task with no guide ids always forces a redraw, which clears
        // the head.
        if (taskToUse != null) {
            if (currentTask != null && currentTask.getId() != taskToUse.getId()) {
                shouldUpdate = true;
            } else {
                shouldUpdate = false;
            }
            int[] earlier2 = ((TaskData) taskToUse).getGuideNpcIds();
            if (earlier2 != null) {
                if (guideNpcIds != null) {
                    if (earlier2.length == guideNpcIds.length) {
                        for (int j = 0; j < earlier2.length; j++) {
                            if (earlier2[j] != guideNpcIds[j]) {
                                shouldUpdate = true;
                                guideNpcIds = earlier2;
                                break;
                            }
                        }
                    } else {
                        shouldUpdate = true;
                        guideNpcIds = earlier2;
                    }
                } else {
                    shouldUpdate = true;
                    guideNpcIds = earlier2;
                }
            } else {
                shouldUpdate = true;
                guideNpcIds = null;
            }
        } else {
            // With no task at all, the head is cleared only once, the first time guideNpcIds goes
            // from set to null.
            if (guideNpcIds != null) {
                guideNpcIds = null;
            } else {
                shouldUpdate = false;
            }
        }
        // 更新界面
        if (shouldUpdate) {
            if (guideNpcIds != null) {
                Logger.logCall(logTag, "updateTaskGuide", "更新右上角任务引导");
                currentTask = (TaskData) taskToUse;
                String taskImage = ((TaskData) taskToUse).getImage();
                Logger.logCall(logTag, "updateTaskGuide", "任务名=" + ((TaskData) taskToUse).getName());
                Logger.logCall(logTag, "updateTaskGuide", "任务图像=" + taskImage);
                Texture2D taskIcon = ResourcePool.getTexture(taskImage, 11);
                String taskLabel = ((TaskData) taskToUse).getGuideName();
                Logger.logCall(logTag, "updateTaskGuide", "str_nameOfTaskGuide=" + taskLabel);
                setTaskHead(taskIcon, taskLabel);
            } else {
                currentTask = null;
                Logger.logCall(logTag, "updateTaskGuide", "无右上角任务引导了");
                setTaskHead((Texture2D) null, (String) null);
            }
        }
    }

    /**
     * The animation and marker are created only once, but the marker is added to enemyManager on
     * every call.
     */
    private void initTouchEffect() {
        if (touchAnimation == null) {
            touchAnimation = new SpriteAnimation();
            touchAnimation.loadData("/sys/touch_pnt.av", "pics", 10);
            menuLayer = new PathMover();
            menuLayer.setBody(touchAnimation);
            menuLayer.setVisible(false);
        }
        enemyManager.addSprite(menuLayer);
    }

    private void checkWalkTimeout() {
        // Fires once the 500 ms delay has passed. The flag is cleared first so the result UI opens
        // only once per battle.
        if (battleOverPending) {
            if (System.currentTimeMillis() - battleOverTime > battleOverDelay) {
                battleOverPending = false;
                battleOverTime = 0L;
                openBattleOverUI(copyMap.getBattleResult(copyMap.mapIndex));
            }
        }
    }

    private void loadBoxAnimation() {
        if (boxAnimation == null) {
            Logger.logCall(logTag, "loadBoxAni", "loadBoxAni");
            boxAnimation = new SpriteAnimation();
            boxAnimation.loadData("/sys/boxani.av", "pics", 10);
            boxAnimation.setAnim(0);
            boxAnimation.setFrame(0);
        }
    }

    private void pauseScene() {// 暂停
        paused = true;
        startFadeIn();
    }

    /**
     * Restores full opacity and stops any fade that is running.
     */
    private void resumeScene() {// 继续
        paused = false;
        paint.setAlpha(0xff);
        alphaIncreasing = false;
        alphaDecreasing = false;
    }

    /**
     * Moves the bottom bar 15 px per call. Hiding stops 5 px below the view. Showing stops at view
     * height minus the image height, e.g. 480 - 88 = 392.
     */
    private void updateScrollAnim() {
        if (barHiding) {
            bottomBarY += 15;
            if (bottomBarY >= GlDrawer.getViewHeight() + 5) {
                bottomBarY = GlDrawer.getViewHeight() + 5;
                barHiding = false;
            }
        } else if (barShowing) {
            bottomBarY -= 15;
            if (bottomBarY <= GlDrawer.getViewHeight() - bgImage.getHeight()) {
                bottomBarY = GlDrawer.getViewHeight() - bgImage.getHeight();
                barShowing = false;
            }
        }
    }

    /**
     * Returns the first status-3 NPC, in sprite array order, whose hit area meets rect, or null.
     */
    private CityNpc findNpcAt(short[] rect) {
        for (short n = 0; enemyManager != null &&
                enemyManager.sprites != null && n < enemyManager.sprites.length; n++) {
            final Sprite2 s = enemyManager.sprites[n];
            if (s != null && s.kind == 1) {
                final PathMover pm = (PathMover) s;
                if (pm.getStatus() == 3) {
                    CityNpc cn = (CityNpc) pm;
                    if (cn.checkHit(rect)) {
                        return cn;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Null until getInstance(Context) has run.
     */
    public static CityScene getInstance() {
        return instance;
    }

    /**
     * Creates the single instance on first use; later calls ignore the context.
     */
    public static CityScene getInstance(Context context) {
        if (instance == null) {
            instance = new CityScene(context);
        }
        return instance;
    }


    /**
     * Emptied slots stay null during the loop so indices remain valid. compactSprites runs once
     * afterwards, and only if something was removed. Removal checks isVisible after the set, so it
     * applies only to NPCs left hidden.
     */
    private void setNpcVisible(byte npcState, boolean visible, boolean removeInvisible) {
        if (enemyManager == null) {
            return;
        }
        boolean compact = false;
        for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
            final Sprite2 sprite = enemyManager.sprites[i];
            if (sprite != null && sprite.kind == 1) {
                Logger.logCall(logTag, "setNpcVisible", "前" + ((PathMover) sprite).getNumber());
            }
        }
        for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites.length; i++) {
            final Sprite2 sprite = enemyManager.sprites[i];
            if (sprite != null && sprite.kind == 1) {
                final PathMover npc = (PathMover) sprite;

                if (npc.getStatus() == npcState) {
                    npc.setVisible(visible);
                    if (!npc.isVisible() && removeInvisible) {
                        enemyManager.sprites[i] = null;
                        compact = true;
                    }
                }
            }
        }
        if (compact) {
            enemyManager.compactSprites();
        }
        for (short i = 0; enemyManager.sprites != null && i < enemyManager.sprites
                .length; i++) {
            final Sprite2 sprite = enemyManager.sprites[i];
            if (sprite != null && sprite.kind == 1) {
                Logger.logCall(logTag, "setNpcVisible", "后"
                        + ((PathMover) sprite).getNumber());
            }
        }

    }

    /**
     * Picks a walk destination and starts the hero moving. d is the facing passed to moveTo and
     * stays -1 unless a target sprite was found in the city.
     */
    private void walkTo(int x, int y, Sprite2 myLayer, MotionEvent evt) {
        Logger.logCall(logTag, "walkTo", "x=" + x + ",y=" + y + ",myLayer=" + myLayer);
        int d = -1;
        if (!bossWaiting) {//在城市的情况
            actionTarget = null;
            if (myLayer != null) {
                targetGiven = true;
                actionTarget = myLayer;
            } else {
                targetGiven = false;
                if (enemyManager != null) {
                    // Touch box is 50x50 and centred on the touch point. Status-3 NPCs are tested
                    // first. Only when none is hit are status-5 NPCs and then the heroes passed to
                    // findHitSprite.
                    short[] rect = new short[]{(short) (x - 25), (short) (y - 25), 50, 50};
                    actionTarget = findNpcAt(rect);
                    if (actionTarget == null) {
                        Sprite2[] dynSprites = null;

                        for (short k = 0; enemyManager.sprites != null && k < enemyManager.sprites.length; k++) {
                            final Sprite2 sprite = enemyManager.sprites[k];
                            if (sprite != null && sprite.kind == 1) {
                                final PathMover pm = (PathMover) sprite;
                                if (pm.getStatus() == 5) {
                                    dynSprites = CommonUtils.append4(dynSprites,
                                            enemyManager.sprites[k]);
                                }
                            }
                        }
                        for (short k = 0; GameData.getInstance().heroes != null && k < GameData.getInstance().heroes.length; k++) {
                            dynSprites = CommonUtils
                                    .append4(dynSprites, GameData.getInstance().heroes[k]);
                        }
                        actionTarget = enemyManager.findHitSprite(rect,
                                dynSprites, 2);
                    }
                    Logger.logCall(logTag, "walkTo",
                            "触摸到"
                                    + (actionTarget != null ? (actionTarget.label + "编号" + ((PathMover) actionTarget)
                                    .getNumber()) : actionTarget));
                }
            }

            if (actionTarget != null) {
                short[] hitRect = actionTarget.owner.getRect(0, 1, 0, 0);
                // Falls back to a 50x50 hit size when the owner gives no rect.
                if (hitRect == null) {
                    hitRect = new short[4];
                    hitRect[2] = 50;//宽
                    hitRect[3] = 50;//高
                }
                // The hero stops 30 below the target and half its hit width to the side it is
                // coming from. For example, with target posX 200 and width 60, a hero at 300 goes
                // to 230 with d 0, and a hero at 100 goes to 170 with d 1.
                if (GameData.getInstance().heroes[GameData.currentIndex].posX >= actionTarget.posX) {
                    short tmpX = actionTarget.posX;
                    targetX = tmpX + hitRect[2] / 2;
                    targetY = actionTarget.posY + 30;
                } else {
                    targetX = actionTarget.posX - hitRect[2] / 2;
                    targetY = actionTarget.posY + 30;
                }
                if (targetX < actionTarget.posX) {
                    d = 1;
                } else {
                    d = 0;
                }
            } else {
                targetX = x;
                targetY = y;
            }
        } else {
            PathMover npc = null;
            if (copyMap != null) {
                npc = findEntity2(copyMap.getNpcBaseId() - 3,
                        5);
                if (npc != null && !npc.isVisible()) {
                    npc = null;
                }
            }
            targetX = x;
            targetY = y;

            // While waiting for the boss, the destination is capped at the right edge (x + width)
            // of the visible boss-area NPC's hitRect. Any target further right is pulled back to
            // that edge.
            if (npc != null && npc instanceof AutoPathSprite) {
                AutoPathSprite target = (AutoPathSprite) npc;

                if (target.hitRect != null) {
                    short tmpX = target.hitRect[0];
                    int right = target.hitRect[2] + tmpX;
                    if (right < targetX) {
                        targetX = right;
                    }
                }
            }
        }
        autoWalk = true;
        if (menuLayer != null) {
            menuLayer.setPosition(targetX, targetY);
            menuLayer.setVisible(true);
        }
        if (!bossActive) {
            FunctionMenu.getInstance().setModeCollapsed();
        }
        barShowing = true;
        GameData.getInstance().heroes[GameData.currentIndex].inSpecialArea = false;

        // Rects come packed as x,y,w,h quadruples. The destination counts as a point (1x1) that
        // marks the hero inSpecialArea if it falls in any of them.
        short[] hitRect = background.getSpriteRects(1);
        if (hitRect != null) {
            for (int i = 0; i < hitRect.length; i += 4) {
                if (Tools.rectIntersects(hitRect[i], hitRect[i + 1], hitRect[i + 2],
                        hitRect[i + 3], targetX, targetY, 1, 1)) {
                    GameData.getInstance().heroes[GameData.currentIndex].inSpecialArea = true;
                    break;
                }
            }
        }
        // 首领场景中限制行走目标的横坐标
        if (battleOverCode == -5) {
            // World boss: while a start or revive timer runs, targetX is capped at the right end
            // of bossArea. The cap shrinks by blockArea[0] once the hero is at or below
            // blockArea[1].
            if (getInstance().bossActive
                    && WorldBossUI.getInstance() != null
                    && WorldBossUI.getInstance().state != 2
                    && (WorldBossUI.reviveTimer != null || WorldBossUI.startTimer != null)) {
                short tempInt = GameData.getInstance().heroes[GameData.currentIndex].posY;
                int tempInt2 = GameData.getInstance().bossArea[0] + GameData.getInstance().bossArea[2];
                if (WorldBossUI.getInstance().blockArea != null && tempInt >= WorldBossUI.getInstance().blockArea[1]) {
                    tempInt2 -= WorldBossUI.getInstance().blockArea[0];
                }
                if (targetX > tempInt2) {
                    targetX = tempInt2;
                    GameData.getInstance().heroes[GameData.currentIndex].blocked = true;
                    // The dialog appears only on ACTION_DOWN, so dragging a finger past the limit
                    // doesn't reopen it on every move event.
                    if (evt != null && evt.getAction() == MotionEvent.ACTION_DOWN) {
                        if (WorldBossUI.startTimer != null) {
                            DialogUtil.showMessage("提示", "尚未开始！", null);
                        } else {
                            DialogUtil.showMessage("提示", "复活中！", null);
                        }
                    }
                }
            }
        } else if (battleOverCode == -6) {
            // Same cap for the other boss page, measured from bottomBar.arrY and reduced by
            // hpSlots[0] below hpSlots[1].
            if (getInstance().bossActive
                    && BossBattlePage.getInstance() != null
                    && BossBattlePage.getInstance().pageState != 3
                    && BossBattlePage.currentBattle != null
                    && BossBattlePage.bossGroup != null
                    && BossBattlePage.bossGroup.getMember(0) != null) {
                short tempInt = GameData.getInstance().heroes[GameData.currentIndex].posY;
                int tempInt2 = bottomBar.arrY[0] + bottomBar.arrY[2];
                if (BossBattlePage.getInstance().hpSlots != null && tempInt >= BossBattlePage.getInstance().hpSlots[1]) {
                    tempInt2 -= BossBattlePage.getInstance().hpSlots[0];
                }
                if (targetX > tempInt2) {
                    targetX = tempInt2;
                    GameData.getInstance().heroes[GameData.currentIndex].blocked = true;
                    if (evt != null && evt.getAction() == MotionEvent.ACTION_DOWN) {
                        DialogUtil.showMessage("提示", "复活中！", null);
                    }
                }
            }
        }

        GameData.getInstance().heroes[GameData.currentIndex].moveTo(targetX, targetY, d);
    }

    /**
     * entryKeys, entryFlags and entryTexts are parallel arrays that share one index. An existing
     * key is overwritten in place, a new key is appended to all three, and key2 is truncated to a
     * byte.
     */
    private void putEntry(int key, int key2, String val) {
        int idx = CommonUtils.indexOfInt(entryKeys, key);
        if (idx >= 0) {
            entryFlags[idx] = (byte) key2;
            entryTexts[idx] = val;
        } else {
            entryKeys = Tools.appendInt(entryKeys, key);
            entryFlags = Tools.appendByte(entryFlags, key2);
            entryTexts = Tools.appendString(entryTexts, val);
        }
    }

    /**
     * Request body: short 801, the account as writeUTF (empty if null), then city id and map type
     * as ints. writeUTF throws UTFDataFormatException, an IOException, if the text encodes to more
     * than 65535 bytes, and then nothing is sent.
     */
    private void sendGetCopyMapList(int cityId, int copyType, boolean clearCache, int sendType) {
        try {
            if (clearCache) {
                putEntry(801, 0, null);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(801);
            dos.writeUTF(GameData.account != null ? GameData.account : "");// 用户帐号
            dos.writeInt(cityId);// 城市ID
            dos.writeInt(copyType);// 地图的类型
            String str_caption = "发送获取城市" + cityId + "的普通副本列表";
            // Type 2 is logged as the elite list; every other type is logged as the normal list.
            if (copyType == 2) {
                str_caption = "发送获取城市" + cityId + "的精英副本列表";
            }
            Logger.logCall(logTag, "sendGetCopyMapList", str_caption);
            // The listener carries copyType and cityId so the reply can be tied to this request.
            HttpResultListener listener = new HttpResultListener(this);
            listener.copyType = copyType;
            listener.cityId = cityId;
            // sendType 1 goes out through sendDirect; any other value uses send.
            if (sendType == 1) {
                NetManager.sendDirect(801, baos.toByteArray(), listener,
                        str_caption, false, true);// 发送
            } else {
                NetManager.send(801, baos.toByteArray(), listener,
                        str_caption, true, true, 0L);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null head hides the task button and exit button and drops the name texture. The task
     * button is created lazily on the first non-null head.
     */
    private void setTaskHead(Texture2D head, String name) {
        if (head != null) {
            if (cityView == null) {
                cityView = new HelpButton(context);
                cityView.setClickListener(new TaskHeadClickListener(this));
            }
            cityView.setIcon(head);
            taskHeadName = name;
            Logger.logCall(logTag, "setTaskHead", "texture_taskHeadName 3333");
            taskNameTexture = GlDrawer
                    .createStrokedText(
                            taskHeadName,
                            -983296,
                            -12183031,
                            2, 0xff, paint, 11);
            cityView.setVisible(true);// 显示按钮
            exitButton.setVisible(true);// 显示按钮
        } else {
            taskHeadName = null;
            Logger.logCall(logTag, "setTaskHead", "texture_taskHeadName 4444");
            taskNameTexture = null;
            if (cityView != null) {
                cityView.setVisible(false);// 隐藏按钮
            }
            exitButton.setVisible(false);// 隐藏按钮
        }
    }

}
