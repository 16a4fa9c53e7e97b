package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import com.eldato.UI.ArenaScene;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.LabelView2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.TileMap2;
import com.eldato.graphics.Texture2D;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityScene {
    static CityScene instance;
    byte rewardAnimType;
    private int animationBatch;
    private int[] randomValues;
    private final byte sceneType;
    private int[] pendingOpIds;
    private byte[] pendingOpTypes;
    private String[] pendingOpData;
    public Context context;
    private int[][] cellValues;
    public boolean animEnabled = true;
    private long spawnStartTime;
    SpriteAnimation animation;
    private SpriteAnimation menuEffectAnim;
    public IconButton[] topButtons;
    public IconButton[] bottomButtons;
    public IconButton[] leftButtons;
    public IconButton[] rightButtons;
    public IconButton awardHolder;
    public Paint paint;

    public TileMap2 enemyManager;
    public boolean autoMove;
    public EscortEventData autoFightHandler;
    public int battleOverCode;
    private int[] extraIds;

    private String cachedText;
    private Texture2D cachedImage;

    private boolean otherPlayersMoving;
    private boolean bottomSliding;
    private byte bottomSlideStep;
    private Texture2D btnClaimNormal;
    private Texture2D btnClaimPressed;
    private LabelView2 actionButton;
    public LabelView2 titleLabel;
    boolean cityReady;
    private boolean topSliding;
    boolean paused;
    ScriptRunner scriptRunner;
    boolean dialogShown;
    public int[] pendingAddIds;
    public int[] pendingRemoveIds;
    public boolean isAnimating;
    public boolean bossWaiting;
    public boolean functionPending;
    public boolean teachPending;

    public boolean dirty;
    public boolean busy;
    DialogBox dialog;

    private TaskData bigMapInfo;
    boolean touchLocked;
    public boolean menuShown;
    public boolean chatShown;
    public MapInfo cityInfo;

    private boolean bossMode;
    public boolean bossActive;
    private boolean autoWalk;

    String initJson;
    public int state;
    public static boolean cfgFlagTwo = true;

    public boolean mapShown;

    public BattleManager2 battle;
    public boolean factionMapFlag;
    byte sceneMode;
    private byte topSlideStep;
    private short[] npcIds;
    /**
     * 位置信息 [x,y,width,height]
     */
    public short[] cityRect = new short[]{100, 300, 1500, 140};
    public boolean tipShown;
    private Sprite2 actionTarget;
    static final String logTag = CityScene.class.getSimpleName() + " ";
    byte autoState;
    int loadStep;

    /**
     * Builds the event npcs of the current city from /bin/city<id>r.txt. Each role id listed under
     * roles has a block "role<id>:" … "role<id>End" holding amount groups, numbered from 1.
     * Returns null when no group yields a row.
     */
    private Sprite2[] loadCityEventSprites() {
        int[][] spriteData = ((int[][]) null);
        String[] expands = ((String[]) null);
        String content = Tools.loadText("/bin/city" + this.cityInfo.getId() + "r.txt");
        short[] roleIds = Tools.getShortArray(content, "roles");
        byte roleIndex = 0;
        while (roleIds != null && roleIndex < roleIds.length) {
            int roleId = roleIds[roleIndex];
            String roleBlock = Tools.substringBetween(content, "role" + roleId + ":", "role" + roleId + "End");
            if (roleBlock != null) {
                byte amount = Tools.getByteValue(roleBlock, "amount");
                byte group = 0;
                while (group < amount) {
                    String groupBlock = Tools.substringBetween(roleBlock, "group" + (group + 1) + ":", "group" + (group + 1) + "End");
                    if (groupBlock != null) {
                        short[] pos = Tools.getShortArray(groupBlock, "pos");
                        Tools.getIntArray(groupBlock, "preEvent");
                        String walk = Tools.getValue(groupBlock, "walk");
                        String expand = Tools.getValue(groupBlock, "expand");
                        int visibleFlag = 1;
                        if (walk != null) {
                            visibleFlag = 0;
                        }
                        // The row layout is {roleId, pos[0], pos[1], pos[2], visible}, so pos
                        // needs at least three values. A group with a walk key starts hidden.
                        spriteData = Tools.appendIntRow(spriteData, new int[] {roleId, pos[0], pos[1], pos[2], visibleFlag});
                        // expands is appended together with spriteData, so row i and expands[i]
                        // always come from the same group, even when expand is null.
                        expands = Tools.appendString(expands, expand);
                    }
                    ++group;
                }
            }
            ++roleIndex;
        }
        DebugLog.logInts2D(logTag, " loadCityEventSprite", spriteData, "spriteData");
        Vector vector = new Vector();
        byte index = 0;
        while (spriteData != null && index < spriteData.length) {
            EventNpc npc;
            int roleId = spriteData[index][0];
            int x = spriteData[index][1];
            int y = spriteData[index][2];
            int walkFlag = spriteData[index][3];
            byte visibleFlag = (byte) spriteData[index][4];
            if (roleId == 1) {
                // An npc already in the scene with this id is reused and only repositioned.
                npc = (EventNpc) instance.findEntity(roleId, 4);
                if (npc == null) {
                    npc = new EventNpc(1, 18);
                    npc.label = GameData.getInstance().maps[GameData.mapIndex].label;
                    npc.rolePath = GameData.getInstance().maps[GameData.mapIndex].rolePath;
                    npc.roleIcon = GameData.getInstance().maps[GameData.mapIndex].roleIcon;
                    SpriteAnimation body = new SpriteAnimation();
                    // A bare name without a slash is looked up under /role/. A value with a slash
                    // is used as a full path.
                    if (npc.rolePath != null && npc.rolePath.indexOf("/") < 0) {
                        body.loadData("/role/" + npc.rolePath, "pics", 18);
                    } else {
                        body.loadData(npc.rolePath, "pics", 18);
                    }
                    npc.setBody(body);
                }
                npc.setWalkFlag(walkFlag);
                if (expands != null && !CommonUtils.isNullOrEmpty(expands[index])) {
                    Tools.split2(expands[index], ",");
                    // stateCode keeps the animation index that was in use before the battle
                    // animation replaces it.
                    npc.stateCode = ((byte) npc.anim.getAnimIndex());
                    npc.anim.loadData("/battle/" + GameData.getInstance().maps[GameData.mapIndex].getBattlePath(), "pics", 18);
                    // For role 1 the whole expand value is read as the walk flag, and the battle
                    // art comes from the current map.
                    npc.setWalkFlag(Tools.parseByte(expands[index]));
                    npc.visible2 = true;
                }
            } else {
                npc = (EventNpc) instance.findEntity(roleId, 4);
                if (npc == null) {
                    npc = new EventNpc(roleId, 18);
                }

                npc.setWalkFlag(walkFlag);
                if (expands != null && !CommonUtils.isNullOrEmpty(expands[index])) {
                    // Other roles read expand as name,flip,walkFlag, and fewer than three parts
                    // fails on the index. A flip value of 1 mirrors the battle animation.
                    String[] parts = Tools.split2(expands[index], ",");
                    npc.stateCode = ((byte) npc.anim.getAnimIndex());
                    String battleName = parts[0];
                    npc.anim.loadData("/battle/" + battleName, "pics", 18);
                    byte flip = Tools.parseByte(parts[1]);
                    npc.anim.setFlipX(flip == 1);
                    npc.setWalkFlag(Tools.parseByte(parts[2]));
                    npc.visible2 = true;
                }
            }

            npc.setPosition(x, y);
            npc.setVisible(visibleFlag == 1);
            vector.addElement(npc);
            ++index;
        }

        Sprite2[] sprites = ((Sprite2[]) null);
        if (vector.size() > 0) {
            sprites = new Sprite2[vector.size()];
            vector.copyInto(sprites);
        }
        return sprites;
    }

    /**
     * Returns false and does nothing when there is no autoFightHandler. Otherwise it starts the
     * script, creating the runner on first use, and calls setNpcVisible with false for 3, 5 and 1.
     */
    private boolean applyPlayerState() {
        boolean applied = true;
        if(this.autoFightHandler != null) {
            if(this.scriptRunner == null) {
                this.scriptRunner = new ScriptRunner();
            }

            this.scriptRunner.start(this.autoFightHandler);
            this.setNpcVisible(((byte) 3), false, false);
            this.setNpcVisible(((byte) 5), false, false);
            this.setNpcVisible(((byte) 1), false, false);
        }
        else {
            applied = false;
        }

        return applied;
    }

    private void applyPendingEvent() {
        // autoWalk is cleared first, so the path search runs at most once per request. It runs
        // only when index 1 of the task target equals this city's id.
        if(this.autoWalk) {
            this.autoWalk = false;
            int[] target = this.bigMapInfo.getTargetInfo();
            if(target != null && this.cityInfo.getId() == target[1]) {
                this.findPathByTask(this.bigMapInfo);
            }
        }
    }

    private boolean isIdle() {
        return this.isBusy() ? false : true;
    }

    /**
     * This does its work only while function 33 has no sub-functions. Otherwise it only takes
     * button 33 off the bottom bar when liveTipActive is set.
     */
    final void updateOnlineReward() {
        if (FunctionMenu.getInstance().getFunctionSubIds(33) == null) {
            // A missing reward code, or one not in the online list, leaves nothing to count down.
            // The reward is marked ready, done is cleared and button 33 is removed.
            if (GameData.getInstance().rewardCode <= 0
                    || !Tools.containsInt(LiveAndChallengeData.getOnlineIds(), (GameData.getInstance()).rewardCode)) {
                GameData.getInstance().rewardReady = true;
                GameData.getInstance().rewardDone = false;
                FunctionMenu.getInstance().setFunctionLocked(33, false);
                bottomButtons = FunctionMenu.removeFunctionById(bottomButtons, 33);
            } else {
                DebugLog.logCall(logTag, "setOnLineTime", (new StringBuilder("\u9886\u5956\u7f16\u53f7=")).append((int) GameData.getInstance().rewardCode).toString());
                // Remaining milliseconds = award minutes × 60000 − elapsed server seconds × 1000.
                // For example, a 30-minute award with serverSeconds 600 gives 1,800,000 − 600,000
                // = 1,200,000 ms.
                long olTime = LiveAndChallengeData.getOnlineAward(GameData.getInstance().rewardCode) * 60 * 1000
                        - GameData.getInstance().serverSeconds * 1000L;
                DebugLog.logCall(logTag, "setOnLineTime", (new StringBuilder("\u5012\u8ba1\u65f6=")).append(olTime).toString());
                if (olTime > 0L) {
                    GameData.getInstance().rewardReady = false;
                    // One timer is kept in GameData, and later calls restart it instead of
                    // registering a second one.
                    if (GameData.getInstance().onlineTimer == null) {
                        GameData.getInstance().onlineTimer = new CountdownTimer(
                                Objects.requireNonNull(TimerManager.getInstance()),
                                olTime, new BattleFlagUnlockListener(this));
                        TimerManager.getInstance().addTimer((GameData.getInstance()).onlineTimer);
                    } else {
                        GameData.getInstance().onlineTimer.restart(olTime);
                    }
                    GameData.getInstance().rewardDone = false;
                    FunctionMenu.getInstance().setFunctionLocked(33, false);
                } else if (instance != null) {
                    GameData.getInstance().rewardDone = true;
                    FunctionMenu.getInstance().setFunctionLocked(33, true);
                    bottomButtons = FunctionMenu.ensureFunctionPresent(bottomButtons, 33);
                }
            }
            // Whichever branch ran, cityReady is cleared and a current state of 33 falls back to
            // 0.
            cityReady = false;
            if (state == 33) {
                state = 0;
            }
        } else if (GameData.getInstance().liveTipActive) {
            bottomButtons = FunctionMenu.removeFunctionById(bottomButtons, 33);
        }
    }

    /**
     * True as soon as any task has state 2 and is done. False when there are no tasks.
     */
    private boolean hasActiveFight() {
        boolean found = false;
        TaskItem[] tasks = TaskData.current.getTasks();
        if (tasks != null) {
            int i = 0;
            while (i < tasks.length) {
                if (tasks[i].getState() == 2
                        && tasks[i].done) {
                    return true;
                }
                ++i;
            }
        }
        return found;
    }

    /**
     * This runs only when no boss, faction map, function or teaching step is pending and an award
     * button is held. The held button's state picks the path. State 0 starts its teaching. States
     * 1 and 4 animate and insert its parent. States 2 and 5 teach at once under a parent with
     * direction 1 or 2, or open the side menu first. State 3 teaches ids 42 and 18 directly and
     * otherwise inserts the button itself.
     */
    private void checkTeachingStart() {
        IconButton button = null;
        if (!bossWaiting && !factionMapFlag && !bossActive && !functionPending
                && !teachPending && (getInstance()).awardHolder != null) {
            if (awardHolder.getState() == 0) {
                if (awardHolder.hasTeach) {
                    DebugLog.logCall(logTag, "checkStartTeachIng", "有教学，打开教学a");
                    TeachGuide.start(awardHolder.id);
                    awardHolder.animating = false;
                    (getInstance()).functionPending = true;
                } else {
                    // Without teaching the held button is dropped, so later calls do nothing.
                    awardHolder = null;
                }
            } else if ((awardHolder.getState() == 1)
                    || (awardHolder.getState() == 4)) {
                button = FunctionMenu.getInstance().findFunction(awardHolder.parentId);
                if (button != null) {
                    button.animating = true;
                }
            } else if ((awardHolder.getState() == 2)
                    || (awardHolder.getState() == 5)) {
                FunctionMenu functionMenu = FunctionMenu.getInstance();
                IconButton parent = functionMenu.findFunction(awardHolder.parentId);
                if (parent != null) {
                    // Parents on the left (direction 0) or right (direction 3) need the side menu
                    // expanded first. teachPending keeps this branch from repeating until that is
                    // done.
                    if ((parent.direction != 0) && (parent.direction != 3)) {
                        functionMenu.setFunctionSelected(awardHolder.id, true);
                        functionMenu.setFunctionSelected(awardHolder.parentId, true);
                        if (awardHolder.hasTeach) {
                            DebugLog.logCall(logTag, "checkStartTeachIng",
                                    "有教学，打开教学b");
                            TeachGuide.start(awardHolder.id);
                            awardHolder.animating = false;
                            (getInstance()).functionPending = true;
                        } else {
                            awardHolder = null;
                        }
                    } else {
                        resetPlayerState();
                        teachPending = true;
                        functionMenu.setModeExpanded();
                    }
                }
            } else if (awardHolder.getState() == 3) {
                if ((awardHolder.id == 42)
                        || (awardHolder.id == 18)) {
                    if (awardHolder.hasTeach) {
                        DebugLog.logCall(logTag, "checkStartTeachIng",
                                "有教学，打开教学i");
                        TeachGuide.start(awardHolder.id);
                        awardHolder.animating = false;
                        (getInstance()).functionPending = true;
                    } else {
                        awardHolder = null;
                    }
                } else {
                    button = awardHolder;
                }
            }
            if (button != null) {
                // Inserting a button resets the player state and sets teachPending, which blocks
                // this method from inserting it again.
                resetPlayerState();
                teachPending = true;
                if (button.direction == 0) {
                    leftButtons = FunctionMenu.appendFunction(leftButtons, button);
                    FunctionMenu.getInstance().leftNeedsUpdate = true;
                    FunctionMenu.getInstance().setModeExpanded();
                } else {
                    IconButton entry;
                    if (button.direction == 1) {
                        topButtons = FunctionMenu.appendFunction(topButtons, button);
                        topSliding = true;
                        topSlideStep = 0;
                        // Each top button that is not animating gets a gridIndex equal to the
                        // number of animating buttons to its right. For example, [A, B*, C*] with
                        // B and C animating gives A index 2. Animating buttons keep their old
                        // index, and the button just appended is included in the scan.
                        int i = 0;
                        while (i < (getInstance()).topButtons.length) {
                            if (!(getInstance()).topButtons[i].animating) {
                                (getInstance()).topButtons[i].gridIndex = 0;
                                // count the animating buttons after this one
                                int j = i + 1;
                                while (j < (getInstance()).topButtons.length) {
                                    if ((getInstance()).topButtons[j].animating) {
                                        entry = (getInstance()).topButtons[i];
                                        ++entry.gridIndex;
                                    }
                                    ++j;
                                }
                            }
                            ++i;
                        }
                    } else if (button.direction == 2) {
                        bottomButtons = FunctionMenu.appendFunction(bottomButtons, button);
                        bottomSliding = true;
                        bottomSlideStep = 0;
                        // Bottom buttons count the other way, looking at animating buttons to
                        // their left. For example, [A*, B, C*] gives B index 1, while A and C keep
                        // their own index.
                        int i = 0;
                        while (i < (getInstance()).bottomButtons.length) {
                            if (!(getInstance()).bottomButtons[i].animating) {
                                (getInstance()).bottomButtons[i].gridIndex = 0;
                                // count the animating buttons before this one
                                int j = 0;
                                while (j < i) {
                                    if ((getInstance()).bottomButtons[j].animating) {
                                        entry = (getInstance()).bottomButtons[i];
                                        ++entry.gridIndex;
                                    }
                                    ++j;
                                }
                            }
                            ++i;
                        }
                    } else if (button.direction == 3) {
                        rightButtons = FunctionMenu.appendFunction(rightButtons, button);
                        FunctionMenu.getInstance().rightNeedsUpdate = true;
                        FunctionMenu.getInstance().setModeExpanded();
                    }
                }
            }
        }
    }

    /**
     * Adds every other player to the sprite layer, hiding them while the scene is busy or
     * cfgFlagTwo is off. Nothing is added without a layer. The spawn timer is reset, so
     * moveOtherPlayers waits again before anyone walks.
     */
    private void addOtherPlayers() {
        DebugLog.logCall(logTag, "addOtherPlayer", (new StringBuilder("GameData.getInstance().otherPlayers=")).append(GameData.getInstance().otherPlayers).toString());
        if(GameData.getInstance().otherPlayers != null) {
            DebugLog.logCall(logTag, "addOtherPlayer", (new StringBuilder("GameData.getInstance().otherPlayers=")).append(GameData.getInstance().otherPlayers.length).append(",midSpriteLayer=").append(this.enemyManager).toString());
            int i = 0;
            while(true) {
                if(i >= GameData.getInstance().otherPlayers.length) {
                    break;
                }

                if(this.enemyManager != null) {
                    if(this.isBusy() || !CityScene.cfgFlagTwo) {
                        GameData.getInstance().otherPlayers[i].setVisible(false);
                    }

                    this.enemyManager.addSprite(GameData.getInstance().otherPlayers[i]);
                }

                ++i;
            }

            this.otherPlayersMoving = false;
            this.spawnStartTime = 0;
        }
    }

    private void moveOtherPlayers() {
        int i = 0;
        if(CityScene.cfgFlagTwo && GameData.getInstance().otherPlayers != null && !this.isBusy()) {
            if(!this.otherPlayersMoving) {
                if(this.spawnStartTime == 0) {
                    this.spawnStartTime = System.currentTimeMillis();
                }

                // Other players stand still for 2.5 s after being added. When the wait ends,
                // even-indexed players get a 10 to 20 s delay counted from now. Odd-indexed
                // players keep lastMoveTime 0 and so walk on the next call.
                if(System.currentTimeMillis() - this.spawnStartTime > 2500) {
                    this.otherPlayersMoving = true;
                    // every second player waits before its first move
                    for(; i < GameData.getInstance().otherPlayers.length; i++) {
                        if(i % 2 == 0) {
                            GameData.getInstance().otherPlayers[i].moveInterval = CommonUtils.randomInt(10000, 20000);
                            GameData.getInstance().otherPlayers[i].lastMoveTime = System.currentTimeMillis();
                        }
                    }
                    // Returning here makes the first moves happen on a later call, not in the call
                    // that ends the wait.
                    return;
                }
            }
            else {
                for(int j = 0; j < GameData.getInstance().otherPlayers.length; j++) {
                    // A lastMoveTime of 0 means the player has never moved and is due at once.
                    // Otherwise the player waits its own interval, which is redrawn before each
                    // move.
                    if(GameData.getInstance().otherPlayers[j].lastMoveTime == 0 || System.currentTimeMillis() - GameData.getInstance().otherPlayers[j].lastMoveTime > GameData.getInstance().otherPlayers[j].moveInterval) {
                        int direction = -1;
                        GameData.getInstance().otherPlayers[j].moveInterval = CommonUtils.randomInt(10000, 20000);
                        int targetX;
                        int targetY;
                        // Half the moves go to a random point inside cityRect, with the default
                        // rect x from 100 to 1600 and y from 300 to 440. Direction stays -1 for
                        // these moves.
                        if(CommonUtils.randomInt(0, 1) == 0) {
                            targetX = CommonUtils.randomInt(this.cityRect[0], this.cityRect[0] + this.cityRect[2]);
                            targetY = CommonUtils.randomInt(this.cityRect[1], this.cityRect[1] + this.cityRect[3]);
                        }
                        else {
                            // walk up to a random city npc
                            int npcIndex = CommonUtils.randomInt(0, this.npcIds.length - 1);
                            // npcIds must be non-null and non-empty here, or picking an npc
                            // throws.
                            PathMover npc = this.findEntity(this.npcIds[npcIndex], 3);
                            if(npc != null) {
                                short npcX = npc.posX;
                                short npcY = npc.posY;
                                short[] quads = npc.anim.getQuadsOffset(0, 1, 0, 0);
                                // Without quad data the npc is treated as 50 wide, so the stop
                                // point sits 25 px to its side.
                                if(quads == null) {
                                    quads = new short[4];
                                    quads[2] = 50;
                                    quads[3] = 50;
                                }

                                // The player stops on the side of the npc it is already on, 30 px
                                // below the npc's y. At or right of the npc it targets the right
                                // edge, otherwise the left edge. For example, an npc at (400, 350)
                                // with width 50 and a player at x 500 gives target (425, 380).
                                if(GameData.getInstance().otherPlayers[j].posX >= npc.posX) {
                                    targetX = npc.posX + quads[2] / 2;
                                    targetY = npc.posY + 30;
                                }
                                else {
                                    targetX = npc.posX - quads[2] / 2;
                                    targetY = npc.posY + 30;
                                }

                                // Direction is 0 when the stop point is at or right of the npc,
                                // otherwise 1.
                                direction = targetX >= npc.posX ? 0 : 1;
                            }
                            else {
                                // If no npc with that id is found, the player is sent to (0, 0).
                                targetY = 0;
                                targetX = 0;
                            }
                        }

                        // The target is stored in position as shorts, and moveTo reads it back
                        // from there.
                        GameData.getInstance().otherPlayers[j].position[0] = ((short)targetX);
                        GameData.getInstance().otherPlayers[j].position[1] = ((short)targetY);
                        GameData.getInstance().otherPlayers[j].moveTo(GameData.getInstance().otherPlayers[j].position[0], GameData.getInstance().otherPlayers[j].position[1], direction);
                        GameData.getInstance().otherPlayers[j].lastMoveTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds otherPlayers from scratch out of the unlocked faction members with access. The
     * member whose id equals the map's mapId is skipped. Each player gets a random spot inside
     * cityRect. When the faction or its member list is missing, otherPlayers stays null.
     */
    private void loadFactionOtherPlayers() {
        GameData.getInstance().otherPlayers = null;
        if(GameData.getInstance().maps != null && GameData.getInstance().maps[GameData.mapIndex] != null) {
            Faction faction = GameData.getInstance().maps[GameData.mapIndex].faction;
            if(faction != null && faction.members != null) {
                int i = 0;
                while(i < faction.members.length) {
                    if(faction.members[i].unlocked) {
                        int memberId = faction.members[i].id;
                        if(memberId != GameData.getInstance().maps[GameData.mapIndex].mapId && faction.members[i].hasAccess) {
                            String name = faction.members[i].name;
                            int rank = faction.members[i].rank;
                            int level = faction.members[i].level;
                            int maxPower = faction.members[i].maxPower;
                            int bonus = faction.members[i].bonus;
                            Partner2 partner = new Partner2(rank, 5, 22);
                            partner.serial = (memberId);
                            partner.label = (name);
                            partner.setLevel(level);
                            partner.maxPower = (maxPower);
                            partner.bonus = (bonus);
                            if(GameData.getInstance().maps[GameData.mapIndex].faction != null) {
                                partner.factionName = (GameData.getInstance().maps[GameData.mapIndex].faction.name);
                            }

                            partner.nameTexture = (GlDrawer.createStrokedText(name, -11560193, -12183031, 2, 255, this.paint, 22));
                            partner.setPosition(CommonUtils.randomInt(this.cityRect[0], this.cityRect[0] + this.cityRect[2]), CommonUtils.randomInt(this.cityRect[1], this.cityRect[1] + this.cityRect[3]));
                            GameData.getInstance().otherPlayers = Partner2.appendPartner(GameData.getInstance().otherPlayers, partner);
                        }
                    }

                    ++i;
                }

                DebugLog.logCall(CityScene.logTag, "loadFactionOtherPlayer", (new StringBuilder("帮派地图其他玩家otherPlayers=")).append(GameData.getInstance().otherPlayers).toString());
                if(GameData.getInstance().otherPlayers != null) {
                    DebugLog.logCall(CityScene.logTag, "loadFactionOtherPlayer", (new StringBuilder("帮派地图其他玩家数=")).append(GameData.getInstance().otherPlayers.length).toString());
                }

                this.addOtherPlayers();
            }
        }
    }

    /**
     * Applies queued faction joins and leaves. Without a faction both queues are kept for a later
     * call.
     */
    private void loadPendingOtherPlayers() {
        if(GameData.getInstance().maps != null && GameData.getInstance().maps[GameData.mapIndex] != null) {
            Faction faction = GameData.getInstance().maps[GameData.mapIndex].faction;
            if(faction != null) {
                int i;
                if(this.pendingAddIds != null) {
                    for(i = 0; i < this.pendingAddIds.length; ++i) {
                        int memberId = this.pendingAddIds[i];
                        boolean found = false;
                        int j;
                        for(j = 0; true; ++j) {
                            if(GameData.getInstance().otherPlayers == null || j >= GameData.getInstance().otherPlayers.length) {
                                break;
                            }

                            if(memberId == GameData.getInstance().otherPlayers[j].serial) {
                                found = true;
                                break;
                            }
                        }

                        // Ids already on screen are skipped, and ids the faction does not know are
                        // dropped.
                        if(!found) {
                            FarmStatus member = faction.findMember(memberId);
                            if(member != null) {
                                String name = member.name;
                                int rank = member.rank;
                                int level = member.level;
                                int maxPower = member.maxPower;
                                int bonus = member.bonus;
                                Partner2 partner = new Partner2(rank, 5, 22);
                                partner.serial = (memberId);
                                partner.label = (name);
                                partner.setLevel(level);
                                partner.maxPower = (maxPower);
                                partner.bonus = (bonus);
                                if(GameData.getInstance().maps[GameData.mapIndex].faction != null) {
                                    partner.factionName = (GameData.getInstance().maps[GameData.mapIndex].faction.name);
                                }

                                partner.nameTexture = (GlDrawer.createStrokedText(name, -11560193, -12183031, 2, 255, this.paint, 22));
                                partner.setPosition(CommonUtils.randomInt(this.cityRect[0], this.cityRect[0] + this.cityRect[2]), CommonUtils.randomInt(this.cityRect[1], this.cityRect[1] + this.cityRect[3]));
                                GameData.getInstance().otherPlayers = Partner2.appendPartner(GameData.getInstance().otherPlayers, partner);
                                if(this.enemyManager != null) {
                                    // Players added here are hidden only when cfgFlagTwo is off,
                                    // not when the scene is busy.
                                    if(!CityScene.cfgFlagTwo) {
                                        partner.setVisible(false);
                                    }

                                    this.enemyManager.addSprite(partner);
                                }
                            }
                        }
                    }

                    // The join queue is cleared after one pass, so each id is handled once.
                    this.pendingAddIds = null;
                }

                if(this.pendingRemoveIds != null) {
                    for(i = 0; i < this.pendingRemoveIds.length; ++i) {
                        int memberId = this.pendingRemoveIds[i];
                        int found = -1;
                        int j;
                        for(j = 0; true; ++j) {
                            if(GameData.getInstance().otherPlayers == null || j >= GameData.getInstance().otherPlayers.length) {
                                break;
                            }

                            if(memberId == GameData.getInstance().otherPlayers[j].serial) {
                                found = j;
                                break;
                            }
                        }

                        if(found >= 0) {
                            GameData.getInstance().otherPlayers[found].setVisible(false);
                            if(this.enemyManager != null) {
                                this.enemyManager.removeSprite(GameData.getInstance().otherPlayers[found]);
                            }

                            GameData.getInstance().otherPlayers = Partner2.removePartner(GameData.getInstance().otherPlayers, GameData.getInstance().otherPlayers[found]);
                        }
                    }

                    // The sprite layer is compacted once, after all removals.
                    if(this.enemyManager != null) {
                        this.enemyManager.compactSprites();
                    }

                    // The leave queue is also cleared after one pass.
                    this.pendingRemoveIds = null;
                }
            }
        }
    }

    final void playRewardAnimation() {
        isAnimating = true;
        // The effect animation is rewound so it plays from its first frame.
        if(this.menuEffectAnim != null) {
            this.menuEffectAnim.setFrame(0);
        }

        DebugLog.logCall(CityScene.logTag, "startPaint_Ani_successful", "开始画领俸禄和在线奖励成功后的动画");
        // Types other than 1, 2 and 3 start the animation without a log entry.
        if(this.rewardAnimType == 1) {
            ActLogger.logEvent(332, 1, "开始画领俸禄成功后的动画");
        }
        else if(this.rewardAnimType == 2) {
            ActLogger.logEvent(328, 1, "开始画领在线奖励成功后的动画");
        }
        else if(this.rewardAnimType == 3) {
            ActLogger.logEvent(352, 1, "开始画领特权返还金锭成功后的动画");
        }
    }

    /**
     * Each call advances the battle setup by one step: 0, 20, 40, 60, 80, then 100. At 100 it sets
     * autoState to 1 and stays there. An exception is printed and leaves loadStep where it was.
     */
    private void stepInitState() {
        try {
            if(this.loadStep == 0) {
                this.loadStep = 20;
            }
            else if(this.loadStep == 20) {
                // The skip button is built only once and then reused.
                if(this.actionButton == null) {
                    this.actionButton = new LabelView2(this.context);
                    this.actionButton.setText("跳过");
                    this.actionButton.setFocusBackground(this.btnClaimNormal);
                    this.actionButton.setNormalBackground(this.btnClaimPressed);
                    this.actionButton.setClickListener(new NextBattleButtonListener(this));
                }

                this.loadStep = 40;
            }
            else if(this.loadStep == 40) {
                JSONObject root = new JSONObject(this.initJson);
                // initJson is released as soon as it has been parsed.
                this.initJson = null;
                this.randomValues = CommonUtils.getIntArray(root, "random");
                JSONObject initData = root.getJSONObject("initdata");
                CharacterData[] selfBox = ArenaScene.parseBoxes(initData.getJSONArray("selfbox"), 12);
                int[] selfPos = CommonUtils.getIntArray(initData, "selfpos");
                CharacterData[] enemyBox = ((CharacterData[]) null);
                JSONArray enemyArray = initData.getJSONArray("enemybox");
                if(enemyArray != null) {
                    enemyBox = new CharacterData[enemyArray.length()];
                    int i = 0;
                    while(i < enemyBox.length) {
                        JSONArray entry = enemyArray.optJSONArray(i);
                        // Each enemy entry holds its character id at index 1, and every enemy is
                        // set to level 12.
                        int characterId = entry.optInt(1);
                        enemyBox[i] = new CharacterData(characterId);
                        enemyBox[i].fromJsonArray(entry);
                        enemyBox[i].level = (12);
                        ++i;
                    }
                }

                int[] enemyPos = CommonUtils.getIntArray(initData, "enemypos");
                this.battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), selfBox, selfPos, enemyBox, enemyPos, false, new CopyMapReportEndListener(this));
                this.loadStep = 60;
            }
            else if(this.loadStep == 60) {
                this.loadStep = 80;
            }
            else if(this.loadStep == 80) {
                this.loadStep = 100;
            }
            else if(this.loadStep == 100) {
                this.autoState = 1;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private boolean clearTempData() {
        boolean cleared;
        // The three pending arrays are parallel and are cleared together. They are cleared only
        // when no entry of type 0 or 1 is left, and the result tells whether they were cleared.
        if(!Tools.containsByte(this.pendingOpTypes, 0) && !Tools.containsByte(this.pendingOpTypes, 1)) {
            this.pendingOpIds = null;
            this.pendingOpTypes = null;
            this.pendingOpData = null;
            cleared = true;
        }
        else {
            cleared = false;
        }

        return cleared;
    }
}
