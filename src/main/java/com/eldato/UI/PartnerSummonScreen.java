/*
 * Runs a menu with a summon page, where queued rewards are revealed one at a time around a ring of
 * summon types, and a partner page showing one partner's stats, advancement cost, skills and
 * exchange dialogs. draw() branches on the state byte: 0 loads textures, sounds and partners and
 * moves to 2, 1 renders the summon page, 2 the partner page. Each send method serializes a
 * request, sets busy and passes it to NetManager with a NetCallbackHandler bound to this screen;
 * onTouchEvent2 swallows touches while busy. Per-partner caches are dropped when a swipe changes
 * partner and rebuilt lazily by the next draw.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ElapsedTimeLabel;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PartnerUpTable;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Extends Widget for drawing and touch and implements ScrollListener so that, once itemList
 * finishes a scroll started by a swipe, onScroll can allow the next swipe and refresh the upgrade
 * button for the partner now in view.
 */
public class PartnerSummonScreen extends Widget implements ScrollListener {
    /**
     * Shared singleton; obtain() creates it lazily and destroyInstance() sets it back to null, so
     * the next obtain() starts from a fresh object whose state byte is 0.
     */
    private static PartnerSummonScreen instance;
    /**
     * Prefix passed to DebugLog.logCall by the send methods to mark log lines from this screen.
     */
    static final String TAG = PartnerSummonScreen.class.getSimpleName() + " ";
    static boolean fastPrayNoAsk = true;
    static boolean prayNoAsk = true;
    /**
     * This texture and the following ones up to closePressImg are loaded together in the first
     * branch of loadPrimaryImages, all under resourceFlags(), so recycle and destroyInstance can
     * drop them as one group.
     */
    private Texture2D starTex;
    private Texture2D iconImg;
    private Texture2D bgImg;
    private Texture2D panelBg;
    private Texture2D toggleOn;
    private Texture2D toggleOff;
    private Texture2D arrowEnd;
    private Texture2D skillSwitchBg;
    private Texture2D skillFrameBg;
    private Texture2D closeImg;
    private Texture2D closePressImg;
    private Button2 switchCloseBtn;
    /**
     * The three 使用 buttons inside the skill switch dialog; draw makes a button visible when that
     * phase's skill is learned but not in use, and hides all three whenever the dialog is closed.
     */
    private Button2 useBtn3;
    private Button2 useBtn5;
    private Button2 useBtn8;
    private Button2 confirmBtn;
    private Button2 cancelBtn;
    /**
     * Quantity field of the exchange dialog; draw positions and shows it while exchangeOpen is
     * true and hides it otherwise.
     */
    GLEditText exchangeInput;
    /**
     * Quick-summon toggle; when checked, initButtons prices the summon with totalCost(), the sum
     * for ten summons, instead of freeCost() for one.
     */
    public TextButton autoToggle;
    /**
     * Partners returned by GameData.getPartnersExceptMain(), read again on every loadPrimaryImages
     * call; currentIndex selects the one shown on the partner page.
     */
    Partner2[] partners;
    /**
     * Carousel rectangle {x, y, width, height} set in initPartnerList; the touch code hit-tests it
     * on ACTION_DOWN and scrolls by listRect[2] per partner.
     */
    private int[] listRect;
    private ItemList itemList;
    /**
     * Holds the last GLTouchView created by initPartnerList; each partner gets its own view added
     * to itemList.
     */
    private GLTouchView partnerView;
    /**
     * Current value of the first of four displayed attributes; it and attrLabel1 to attrLabel3 are
     * created together by drawPartnerDetail and released together when the partner changes.
     */
    private ElapsedTimeLabel attrLabel0;
    // 0: load resources, 1: summon page, 2: partner page
    public byte state;
    /**
     * Running sum of amounts revealed for summon type 5 in the current playback, drawn as "+n"
     * beside its ring slot; bonus1 to bonus4 do the same for types 1 to 4, and obtain() zeroes all
     * five.
     */
    int bonus5;
    /**
     * Server time at which draw reveals the next rewardQueue entry; each reveal sets it 300 ms
     * ahead, so a queue of 4 entries finishes about 1.2 s after the first one appears.
     */
    long rewardAt;
    /**
     * While true, draw advances through rewardQueue and onTouchEvent2 swallows every touch on the
     * summon page.
     */
    boolean rewardAnimating;
    /**
     * Reward entries; entry[0] is the summon type that becomes currentType and entry[1] the amount
     * passed to rewardText and added to the bonus counters.
     */
    short[][] rewardQueue;
    /**
     * Next rewardQueue entry to reveal; reset to 0 when playback ends and in obtain().
     */
    int rewardIndex;
    /**
     * True while the skill switch dialog is open; onTouchEvent2 then routes touches to its close
     * and 使用 buttons and to nothing else on the partner page.
     */
    boolean switchOpen;
    /**
     * True while the exchange dialog is open; touches then go to its confirm, cancel, input and
     * arrow controls.
     */
    boolean exchangeOpen;
    /**
     * X of the ACTION_DOWN that landed in the carousel; an ACTION_MOVE 15 px or more away from it,
     * in either direction, counts as a swipe.
     */
    private short touchDownX;
    /**
     * Bitmap-backed texture of the attribute table, built once by drawUpgradeTable for the current
     * partner and released by releaseUpgradeImages and recycle so the next draw rebuilds it.
     */
    private Texture2D attrTable;
    private Texture2D bgSjbg;
    private Texture2D btnReturnPress;
    private Texture2D btnReturn;
    private Texture2D btn04r;
    private Texture2D btn04rPress;
    /**
     * Second copies of the menu_btn01 textures loaded with the extra true argument; they replace
     * btnNormal and btnPress on the summon and upgrade buttons when the action is not currently
     * available.
     */
    Texture2D btn01Alt;
    Texture2D btn01PressAlt;
    private Texture2D helpIcon;
    private Texture2D help1;
    private Texture2D help2;
    private Texture2D multiplierTex;
    private Button2 returnBtn;
    private HelpButton helpBtn;
    private HelpButton helpBtnNoHint;
    private ElapsedTimeLabel attrLabel1;
    private ElapsedTimeLabel attrLabel2;
    private ElapsedTimeLabel attrLabel3;
    private ElapsedTimeLabel rewardLabel1;
    private ElapsedTimeLabel rewardLabel2;
    private ElapsedTimeLabel rewardLabel3;
    private ElapsedTimeLabel rewardLabel4;
    private ElapsedTimeLabel rewardLabel5;
    private HelpButton skillBtn3;
    private HelpButton skillBtn5;
    private HelpButton skillBtn8;
    HelpButton exchangeArrowBtn;
    /**
     * Role level read in loadMusic; a summon type counts as unlocked when its
     * PartnerUpTable.getValue is at most this level, which drawRing and drawBonusRing also test.
     */
    private int maxBonusLevel;
    /**
     * Next-phase bonus for the first table row as last computed by drawUpgradeTable; effectVal1 to
     * effectVal3 hold rows 2 to 4, and each keeps its previous value when attrFactor returns 0.
     */
    private int effectVal0;
    private int effectVal1;
    private int effectVal2;
    private int effectVal3;
    int bonus1;
    int bonus2;
    int bonus3;
    int bonus4;
    /**
     * Point lists from CommonUtils.buildCurve, created on first use in drawSkillPanel and then
     * kept; the skill fly-in animation draws the icon at one point per step.
     */
    private int[][] path8A;
    private int[][] path3B;
    private int[][] path5B;
    /**
     * Current point in the active curve; reset to 0 when the animation reaches the end of its
     * path.
     */
    private int animIndex;
    /**
     * Number of curve steps taken by the current fly-in; a step is drawn only while it is below
     * animLimit3, animLimit5 or animLimit8.
     */
    private int animTicks;
    /**
     * True while the phase-3 skill animation runs; anim5 and anim8 do the same for the phase-5 and
     * phase-8 skills, and any of them makes onTouchEvent2 swallow partner-page touches.
     */
    private boolean anim3;
    private boolean anim5;
    private boolean anim8;
    /**
     * End of the one-second preview that shows the new skill's icon, name and text before it moves
     * along its curve.
     */
    private long animEndTime;
    /**
     * Server time compared in draw; once reached, animDone is set and any pending3, pending5 or
     * pending8 flag is turned into the matching animation.
     */
    long animTime;
    /**
     * Set when an animation begins, so the first animated frame fixes animEndTime one second ahead
     * and then clears it.
     */
    private boolean animStart;
    /**
     * Set when the preview window is over; the curve movement runs only while it is true, and
     * reaching the end of the path clears it.
     */
    private boolean animTrigger;
    private boolean animDone;
    /**
     * Set by every send method before the request goes out; while it is true onTouchEvent2
     * consumes every touch without routing it to any control.
     */
    boolean busy;
    HelpButton infoBtn;
    private Paint paint;
    private Texture2D bgSjbg02;
    private Texture2D rewardIcon;
    private Button2 returnBtn2;
    HelpButton backBtn;
    private Button2 upgradeBtn;
    HelpButton extraBtn;
    private HelpButton switchBtn1;
    private HelpButton switchBtn2;
    private HelpButton switchBtn3;
    private HelpButton switchBtn4;
    private Paint bigPaint;
    /**
     * Zero-based item type of the next-phase cost, taken from the cost table in drawPartnerDetail;
     * refreshUpgradeButton adds 1 back to query GameData.getItemCount.
     */
    int upgradeCostIdx;
    String upgradeItemName;
    /**
     * Count of that item needed for the next phase; refreshUpgradeButton compares the held count
     * with it.
     */
    int upgradeItemCount;
    /**
     * Phase number sent with sendChangeSkill when the phase-3 unlock animation starts; resetState
     * clears it.
     */
    int unlockPhase;
    /**
     * Request to start the phase-3 skill animation; draw turns it into anim3 once animTime is
     * reached, and while it is set partner-page touches are swallowed and the phase-3 icon stays
     * on its second copy.
     */
    boolean pending3;
    boolean pending5;
    boolean pending8;
    /**
     * Table list of the tier the player tapped; index 0 is the item key named in the shortage
     * message and index 1 the minimum count needed to open the exchange dialog.
     */
    short[] exchangeRates;
    /**
     * Scratch copy of a tier's table list used by drawBonusRing; index 1 is the count the player
     * must hold for that tier's overlay button to show.
     */
    private short[] tmpCost;
    private int[][] path3A;
    private int[][] path5A;
    /**
     * Normal skin of the upgrade, use, confirm and summon buttons.
     */
    public Texture2D btnPress;
    public Texture2D btnNormal;
    public Button2 summonBtn;
    private SoundPlayer2 soundPlayer;
    /**
     * Summon type keys from PartnerUpTable.getKeys() that are unlocked at maxBonusLevel, in table
     * order; index i here matches soundIds[i] and musicTex[i].
     */
    private byte[] musicIds;
    private Texture2D[] musicTex;
    private Texture2D skill3Tex;
    private Texture2D skill3TexGray;
    private Texture2D skill5Tex;
    private Texture2D skill5TexGray;
    private Texture2D skill8Tex;
    private Texture2D skill8TexGray;
    private int[] soundIds;
    /**
     * One sprite animation per PartnerUpTable.getKeys2() entry, drawn by drawRing at the matching
     * slot position.
     */
    private SpriteAnimation[] slotAnims;
    /**
     * Highlight drawn over whichever skill slot is in use on the partner page, advanced every
     * fourth frame.
     */
    private SpriteAnimation skillAnim;
    /**
     * Summon type of the reward revealed last; 0 before any reveal, and while it is positive draw
     * shows that type's texture.
     */
    short currentType;
    private Texture2D infoBg;
    private Texture2D rewardTex;
    private Texture2D lockedIcon;
    private Texture2D dotOn;
    private Texture2D dotOff;
    private Texture2D rosterBtnBg;
    /**
     * Slot positions of the summon-page ring, each written as a point minus 50, e.g. the first
     * slot at (439, 87).
     */
    private short[][] slotPos = new short[][]{{489 - 50, 137 - 50}, {529 - 50, 207 - 50}, {538 - 50, 287 - 50},
            {529 - 50, 369 - 50}, {489 - 50, 439 - 50}};
    /**
     * Names of the four attributes shown in the upgrade table, filled from the effect list chosen
     * in drawPartnerDetail.
     */
    private String[] descLines = new String[4];
    /**
     * Tier chosen for the exchange dialog, 1 to 4, or -1 before any choice; it selects the
     * exchange rule text.
     */
    int exchangeType = -1;
    /**
     * Used as the carousel width and height in initPartnerList, so one swipe scrolls by skillBtnX
     * pixels.
     */
    int skillBtnX = 165;
    int skillBtnY = 176;
    /**
     * Index into soundIds of the looping sound started by the last reveal, or -1 when none plays;
     * rewardText stops it before starting the next.
     */
    private int lastSlotIndex = -1;
    public int currentIndex = 0;
    /**
     * True after an ACTION_DOWN inside the carousel; a swipe clears it so one drag moves at most
     * one partner.
     */
    private boolean dragging = false;
    /**
     * Cleared when a swipe starts a scroll and set again by onScroll, obtain and resetState, which
     * blocks a second swipe until the first scroll finishes.
     */
    private boolean dragReady = true;
    /**
     * Gold price of the next summon as computed by initButtons; also compared with the gold count
     * when reward playback ends.
     */
    public int summonCost = 0;
    /**
     * Slot positions of the partner-page ring: x 60 with rows 90 px apart; drawBonusRing and the
     * exchange hit boxes in onTouchEvent2 line up with slots 1 to 4.
     */
    private short ringPos[][] = new short[][]
            {{60, 60}, {60, 150}, {60, 240}, {60, 330}, {60, 420}};
    /**
     * Start point (333, 153) and end point (238, 388) of the phase-3 curve used when the type has
     * more than six levels; the start is also where the preview draws the new skill icon.
     */
    private int[] labelPos = new int[]{333, 333 - 180, 428 - 190, 428 - 40};
    /**
     * Start and end points {x1, y1, x2, y2} of the other skill curves; all start at (333, 153) and
     * end on the y = 388 row where drawSkillPanel places the slot icons.
     */
    private int effectPos3[] = new int[]{333, 153, 332, 388};
    private int effectPos8[] = new int[]{333, 153, 428, 388};
    private int effectPos5[] = new int[]{333, 153, 293, 388};
    private int effectPos5Ok[] = new int[]{333, 153, 365, 388};
    /**
     * Maximum number of curve steps for each fly-in; drawing stops when animTicks reaches the
     * limit even if the path has more points.
     */
    private int animLimit3 = 12;
    private int animLimit5 = 10;
    private int animLimit8 = 10;

    /**
     * Private so that obtain() is the way to get the screen.
     */
    private PartnerSummonScreen(Context context) {
        super(context);
    }

    /**
     * Maps an attribute id to the current partner's stat: 0 is max HP, 7 to 13 read the crit
     * through kill getters, and 15 to 17 force, skill and magic; any other id gives 0. The ids
     * match attrName and the effect tables.
     */
    private int getAttrValue(int index) {
        int attrVal = 0;
        if (index == 7) {           attrVal = partners[currentIndex].getCrit();
        } else if (index == 8) {    attrVal = partners[currentIndex].getTough();
        } else if (index == 9) {    attrVal = partners[currentIndex].getHit();
        } else if (index == 10) {   attrVal = partners[currentIndex].getDodge();
        } else if (index == 11) {   attrVal = partners[currentIndex].getDestroy();
        } else if (index == 12) {   attrVal = partners[currentIndex].getBlocking();
        } else if (index == 13) {   attrVal = partners[currentIndex].getKill();
        } else if (index == 15) {   attrVal = partners[currentIndex].calcForce2();
        } else if (index == 16) {   attrVal = partners[currentIndex].getSkill();
        } else if (index == 17) {   attrVal = partners[currentIndex].getMagic();
        } else if (index == 0) {    attrVal = partners[currentIndex].getMaxHp();
        }
        return attrVal;
    }

    /**
     * 将指定 partner 各阶段的 skill bonus[index] 累加为属性加成值
     */
    public static int sumSkillBonus(Partner2 partner2, int index) {
        // Returns 0 for a null partner or one whose phase is below 2.
        int result = 0;
        if (partner2 != null) {
            // Phase 1 adds nothing; every phase from 2 up to the partner's current phase
            // contributes its effect rows.
            for (int skillPhase = 2; skillPhase <= partner2.phase; skillPhase++) {
                int[][] skillData = Partner2.getSkillEffectIds(partner2.getTypeId(), skillPhase);
                if (skillData != null && skillData.length > 0) {
                    for (int row = 0; row < skillData.length; row++) {
                        // Each row is {attribute id, value}; several rows with the same id, in one
                        // phase or across phases, all add up.
                        if (index == skillData[row][0]) {
                            // Ids below 15 add the value as a flat amount; 15 to 17 treat it as a
                            // percentage of the partner's base, e.g. a force base of 250 with
                            // value 12 adds 250 * 12 / 100 = 30, integer division dropping any
                            // remainder.
                            if (index < 15) {
                                result += skillData[row][1];
                            } else if (index == 15) {
                                result += partner2.getForceBaseById(partner2.getTypeId()) * skillData[row][1] / 100;
                            } else if (index == 16) {
                                result += partner2.getSkillBaseById(partner2.getTypeId()) * skillData[row][1] / 100;
                            } else if (index == 17) {
                                result += partner2.getMagicBaseById(partner2.getTypeId()) * skillData[row][1] / 100;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Creates the instance on the first call and on every call clears the swipe, dialog and reward
     * playback fields and makes the widget visible again; state and the skill animation flags are
     * left for resetState.
     */
    public static PartnerSummonScreen obtain(Context context) {
        if (instance == null) {
            instance = new PartnerSummonScreen(context);
        }
        instance.dragReady = true;
        instance.dragging = false;
        instance.switchOpen = false;
        instance.exchangeOpen = false;
        instance.rewardAnimating = false;
        instance.bonus1 = 0;
        instance.bonus2 = 0;
        instance.bonus3 = 0;
        instance.bonus4 = 0;
        instance.bonus5 = 0;
        instance.rewardIndex = 0;
        instance.lastSlotIndex = -1;
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * Applies one revealed reward entry: types 1 to 5 record the item change under request id 1502
     * and refresh that type's count label, 6 doubles the summon multiplier, 7 resets it to 1. It
     * then starts that type's looping sound; draw calls it for these side effects.
     */
    String rewardText(short[] entry) {
        String label = "";
        switch (currentType) {
            case 1:
                GameData.getInstance().recordItemChange(1502, 1, currentType, entry[1]);
                // The first element of getParts for the type is the item key whose name appears in
                // the message.
                label = formatReward(entry, PartnerUpTable.getParts(currentType)[0]);
                // The count is read from GameData after the change is recorded, so the label shows
                // the total after the reward.
                rewardLabel1.setValue(GameData.getInstance().getItemCount(currentType));
                break;
            case 2:
                GameData.getInstance().recordItemChange(1502, 1, currentType, entry[1]);
                label = formatReward(entry, PartnerUpTable.getParts(currentType)[0]);
                rewardLabel2.setValue(GameData.getInstance().getItemCount(currentType));
                break;
            case 3:
                GameData.getInstance().recordItemChange(1502, 1, currentType, entry[1]);
                label = formatReward(entry, PartnerUpTable.getParts(currentType)[0]);
                rewardLabel3.setValue(GameData.getInstance().getItemCount(currentType));
                break;
            case 4:
                GameData.getInstance().recordItemChange(1502, 1, currentType, entry[1]);
                label = formatReward(entry, PartnerUpTable.getParts(currentType)[0]);
                rewardLabel4.setValue(GameData.getInstance().getItemCount(currentType));
                break;
            case 5:
                GameData.getInstance().recordItemChange(1502, 1, currentType, entry[1]);
                label = formatReward(entry, PartnerUpTable.getParts(currentType)[0]);
                rewardLabel5.setValue(GameData.getInstance().getItemCount(currentType));
                break;
            case 6:
                // Doubling compounds across reveals, so two type-6 entries in a row take the
                // multiplier from 1 to 2 to 4; clearing multiplierTex makes the next draw render
                // the new value.
                label = "请出" + PartnerUpTable.getName(currentType) + "，倍率*2";
                GameData.getInstance().summonMultiplier *= 2;
                multiplierTex = null;
                break;
            case 7:
                label = "请神失败，一无所获!";
                // A type-7 entry resets the multiplier, so earlier doublings are lost.
                GameData.getInstance().summonMultiplier = 1;
                multiplierTex = null;
                break;
            default:
                break;
        }
        // Runs when sound is enabled in CityScene and loadMusic created a player; the previous
        // loop stops first so the old type's sound does not overlap the new one.
        if (CityScene.cfgSoundEnabled && soundPlayer != null) {
            if (lastSlotIndex >= 0) {
                soundPlayer.stop(soundIds[lastSlotIndex]);
            }
            // Types missing from musicIds, being locked at the role level, start no sound and
            // leave lastSlotIndex unchanged.
            int newIndex = CommonUtils.indexOfByte(musicIds, currentType);
            if (newIndex >= 0) {
                soundPlayer.playWithLoop(soundIds[newIndex], 100, 1);
                lastSlotIndex = newIndex;
            }
        }
        return label;
    }

    /**
     * Builds the reward message; with a multiplier above 1 the amount is shown as multiplier times
     * base, e.g. multiplier 4 and entry[1] = 20 give "获得4*5个". The multiplier is then reset to 1,
     * so a doubling lasts until the next item reward message.
     */
    private String formatReward(short[] entry, int label) {
        String result;
        if (GameData.getInstance().summonMultiplier > 1) {
            result = "请出" + PartnerUpTable.getName(currentType)
                    + "，获得" + GameData.getInstance().summonMultiplier + "*" + (entry[1] / GameData.getInstance().summonMultiplier) + "个"
                    + PartnerUpTable.getNameByKey2(label);
        } else {
            result = "请出" + PartnerUpTable.getName(currentType) + "，获得" + entry[1] + "个"
                    + PartnerUpTable.getNameByKey2(label);
        }
        GameData.getInstance().summonMultiplier = 1;
        multiplierTex = null;
        return result;
    }

    /**
     * Sends an exchange request: short id 1503, the UTF session key, byte itemType and int
     * materialId; grade and quantity are not written but stored, with materialId, on the handler
     * for the reply.
     */
    final void sendExchange(int itemType, int materialId, int grade, int quantity) {
        try {
            busy = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bos);
            output.writeShort(1503);
            // A missing session key is written as an empty string so writeUTF still gets a value.
            output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            output.writeByte(itemType);
            output.writeInt(materialId);
            DebugLog.logCall(TAG, "sendExchange()", "发送请神兑换材料,材料编号:" + itemType + "兑换数量:" + materialId);
            NetCallbackHandler handler = new NetCallbackHandler(this);
            handler.exchangeIndex = grade;
            handler.exchangeCount = quantity;
            handler.exchangeReward = materialId;
            NetManager.send(1503, bos.toByteArray(), handler, "发送请神兑换材料", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one ring slot per PartnerUpTable.getKeys2() entry at positions[slotIndex], which needs
     * at least as many rows as there are keys; unlocked types draw their animation, locked types
     * the lock icon.
     */
    private void drawRing(GL10 gl10, short[][] positions) {
        // Returns early until loadSkillTextures has built at least five slot animations.
        if (slotAnims == null || slotAnims.length < 5) return;
        byte[] typeIds = PartnerUpTable.getKeys2();
        byte slotIndex = 0;
        while (slotIndex < typeIds.length) {
            if (PartnerUpTable.getValue(typeIds[slotIndex]) <= maxBonusLevel) {
                slotAnims[slotIndex].setPosition(positions[slotIndex][0], positions[slotIndex][1]);
                slotAnims[slotIndex].draw(gl10);
                // Advancing every third frame slows the slot animations relative to the frame
                // rate.
                if (CityScene.frameCounter % 3 == 0) {
                    slotAnims[slotIndex].advance(true);
                }
            } else {
                lockedIcon.draw(gl10, positions[slotIndex][0], positions[slotIndex][1], 3);
            }
            slotIndex = (byte) (slotIndex + 1);
        }
    }

    /**
     * Chinese label for an attribute id, using the same id scheme as getAttrValue; any other id
     * gives an empty string.
     */
    private String attrName(int attrId) {
        return attrId == 7 ? "暴击" :
                attrId == 8 ? "韧性" :
                        attrId == 9 ? "命中" :
                                attrId == 10 ? "闪避" :
                                        attrId == 11 ? "破击" :
                                                attrId == 12 ? "格挡" :
                                                        attrId == 13 ? "必杀" :
                                                                attrId == 15 ? "武力" :
                                                                        attrId == 16 ? "绝技" :
                                                                                attrId == 17 ? "法术" :
                                                                                        attrId == 0 ? "生命" : "";
    }

    /**
     * Sends the skill change: short id 404, session key, int partnerId and byte phase; draw calls
     * it when the phase-3 animation starts.
     */
    final void sendChangeSkill(int partnerId, int phasePartnerUp) {
        try {
            busy = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeShort(404);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeInt(partnerId);
            out.writeByte(phasePartnerUp);
            DebugLog.logCall(TAG, "sendChangeSkill()", "发送更换绝招,绝招编号skillId:" + partnerId + "伙伴阶段phasePartnerUp:" + phasePartnerUp);
            NetManager.send(404, baos.toByteArray(), new NetCallbackHandler(this), "发送更换绝招,partnerId:" + partnerId + "伙伴阶段phasePartnerUp:" + phasePartnerUp, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers the row of page dots on x = 355: with 3 partners and a 12 px dot the row is 3 * 22 -
     * 10 = 56 px wide, so dots sit at 327, 349 and 371, the current one using dotOn.
     */
    private void drawPartnerDots(GL10 gl10) {
        if (partners == null) return;
        int dotWidth = dotOn.getWidth();
        int dotStartX = 355 - ((10 + dotWidth) * partners.length - 10) / 2;
        byte dotIdx = 0;
        while (dotIdx < partners.length) {
            if (dotIdx == currentIndex) {
                dotOn.draw(gl10, (10 + dotWidth) * dotIdx + dotStartX, 300, 6);
            } else {
                dotOff.draw(gl10, (10 + dotWidth) * dotIdx + dotStartX, 300, 6);
            }
            dotIdx = (byte) (dotIdx + 1);
        }
    }

    /**
     * Takes a zero-based type, so 0 refreshes rewardLabel1; values outside 0 to 4 are ignored, and
     * counts are shown as absolute values.
     */
    void refreshRewardLabel(int typeOffset) {
        int typeKey = typeOffset + 1;
        switch (typeKey) {
            case 1:
                rewardLabel1.setValue(Math.abs(GameData.getInstance().getItemCount(typeKey)));
                break;
            case 2:
                rewardLabel2.setValue(Math.abs(GameData.getInstance().getItemCount(typeKey)));
                break;
            case 3:
                rewardLabel3.setValue(Math.abs(GameData.getInstance().getItemCount(typeKey)));
                break;
            case 4:
                rewardLabel4.setValue(Math.abs(GameData.getInstance().getItemCount(typeKey)));
                break;
            case 5:
                rewardLabel5.setValue(Math.abs(GameData.getInstance().getItemCount(typeKey)));
                break;
            default:
                break;
        }
    }

    /**
     * Draws the partner page's detail block for partners[currentIndex]: phase numeral, carousel,
     * dots, name, level, stars, attribute values, the attribute table and next-phase cost, then
     * the ring, which is drawn even when there are no partners.
     */
    private void drawPartnerDetail(GL10 gl10) {
        if (partners != null) {
            paint.setColor(-266238);
            String quality = "";
            // Converts the phase to a numeral; phase 6 reads 顶 when the partner's type has exactly
            // six levels, and phase 8 reads 顶 in every case.
            if (partners[currentIndex].phase == 1) {
                quality = "一";
            } else if (partners[currentIndex].phase == 2) {
                quality = "二";
            } else if (partners[currentIndex].phase == 3) {
                quality = "三";
            } else if (partners[currentIndex].phase == 4) {
                quality = "四";
            } else if (partners[currentIndex].phase == 5) {
                quality = "五";
            } else if (partners[currentIndex].phase == 6) {
                quality = PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) == 6 ? "顶" : "六";
            } else if (partners[currentIndex].phase == 7) {
                quality = "七";
            } else if (partners[currentIndex].phase == 8) {
                quality = "顶";
            }
            GlDrawer.getInstance(gl10).drawText5(gl10, quality, 547, 113, 0, paint);
            paint.setColor(-1);
            itemList.draw(gl10);
            drawPartnerDots(gl10);
            bigPaint.setColor((int) Partner2.qualityColor(partners[currentIndex].getKind()));
            GlDrawer.getInstance(gl10).drawText5(gl10, partners[currentIndex].name, 290, 30, 20, bigPaint);
            int nameWidth = Tools.measureText(bigPaint, partners[currentIndex].name);
            // The level text starts 6 px right of the measured name, so a long name pushes it
            // along.
            GlDrawer.getInstance(gl10).drawText5(gl10, "等级" + partners[currentIndex].getLevel(), nameWidth + 296, 34, 20, paint);
            // Stars are centered on x = 355: kind 3 with a 20 px star starts at 355 - 30 = 325.
            int starX = 355 - partners[currentIndex].getKind() * starTex.getWidth() / 2;
            for (int starIdx = 0; starIdx < partners[currentIndex].getKind(); starIdx++) {
                starTex.draw(gl10, starTex.getWidth() * starIdx + starX, 57, 20);
            }
            // Built when a label is missing, which happens on the first draw and after every
            // partner change.
            if (attrLabel0 == null || attrLabel1 == null || attrLabel2 == null || attrLabel3 == null) {
                if (partners != null && currentIndex < partners.length) {
                    int[][] effectIds;
                    // Below the top phase the labels name the next phase's attributes; at the top
                    // phase the current phase's list is used. The values shown are the partner's
                    // present stats from getAttrValue, not the bonuses.
                    if (partners[currentIndex].phase < PartnerUpTable.countLevels(partners[currentIndex].getTypeId())) {
                        effectIds = Partner2.getSkillEffectIds(partners[currentIndex].getTypeId(), partners[currentIndex].phase + 1);
                    } else {
                        effectIds = Partner2.getSkillEffectIds(partners[currentIndex].getTypeId(), partners[currentIndex].phase);
                    }
                    // The first four effect rows feed the four labels; a list with fewer rows
                    // leaves the labels null and nothing is drawn.
                    if (effectIds != null && effectIds.length >= 4) {
                        descLines[0] = attrName(effectIds[0][0]);
                        descLines[1] = attrName(effectIds[1][0]);
                        descLines[2] = attrName(effectIds[2][0]);
                        descLines[3] = attrName(effectIds[3][0]);
                        attrLabel0 = new ElapsedTimeLabel(getAttrValue(effectIds[0][0]));
                        attrLabel0.setColor(-1);
                        attrLabel1 = new ElapsedTimeLabel(getAttrValue(effectIds[1][0]));
                        attrLabel1.setColor(-1);
                        attrLabel2 = new ElapsedTimeLabel(getAttrValue(effectIds[2][0]));
                        attrLabel2.setColor(-1);
                        attrLabel3 = new ElapsedTimeLabel(getAttrValue(effectIds[3][0]));
                        attrLabel3.setColor(-1);
                    }
                }
            }
            // All four are drawn at x 618 in rows 30 px apart from y 163, beside the table rows.
            if (attrLabel0 != null && attrLabel1 != null && attrLabel2 != null && attrLabel3 != null) {
                attrLabel0.draw(gl10, 618, 163, 6);
                attrLabel1.draw(gl10, 618, 193, 6);
                attrLabel2.draw(gl10, 618, 223, 6);
                attrLabel3.draw(gl10, 618, 253, 6);
            }
            drawUpgradeTable(gl10);
            // Holds the current phase; the cost rows belong to phase + 1.
            byte nextPhase = partners[currentIndex].phase;
            short[][] costData = Partner2.getSkillEffects(partners[currentIndex].getTypeId(), nextPhase + 1);
            if (costData != null && costData.length > 0) {
                paint.setColor(-3424753);
                // The first cost row is {item key, count}; the key minus 1 and the count are kept
                // for refreshUpgradeButton, which reads them on the next frame.
                upgradeCostIdx = costData[0][0] - 1;
                upgradeItemName = PartnerUpTable.getNameByKey2(costData[0][0]);
                upgradeItemCount = costData[0][1];
                // The cost lines sit at two thirds of the screen height, e.g. for a 480 px screen
                // at y 297 and 320.
                GlDrawer.getInstance(gl10).drawText5(gl10, "升阶需求", 547, GlDrawer.getScreenHeight() / 3 * 2 - 23, 0, paint);
                GlDrawer.getInstance(gl10).drawText5(gl10, upgradeItemName + "x" + upgradeItemCount, 547, GlDrawer.getScreenHeight() / 3 * 2, 0, paint);
            }
        }
        drawRing(gl10, ringPos);
    }

    // 1 for flat attributes, otherwise the base value that the percentage applies to
    private int attrFactor(int index) {
        // For id 16 with a skill base of 300 and a row value of 10, drawUpgradeTable shows 300 *
        // 10 / 100 = 30; an unknown id returns 0, which makes drawUpgradeTable keep the previous
        // value.
        return index < 15 ? 1
                : (index == 15 ? partners[currentIndex].getForceBaseById(partners[currentIndex].getTypeId())
                : (index == 16 ? partners[currentIndex].getSkillBaseById(partners[currentIndex].getTypeId())
                : (index == 17 ? partners[currentIndex].getMagicBaseById(partners[currentIndex].getTypeId()) : 0)));
    }

    /**
     * Returns null before the first obtain() and after destroyInstance().
     */
    public static PartnerSummonScreen getInstance() {
        return instance;
    }

    /**
     * Draws the partner page's skill section for partners[currentIndex]: the in-use skill with its
     * text, then a row of slot icons with their learned or in-use status, loading the icons on
     * demand.
     */
    private void drawSkillPanel(GL10 gl10) {
        // The phase-3, phase-5 and phase-8 skill ids are minLv, maxLv and growth; each loads a
        // normal icon and a second copy with the extra true argument. The references are cleared
        // on partner change so the next partner's icons load here.
        if (skill3Tex == null) {
            skill3Tex = ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(partners[currentIndex].minLv),
                    resourceFlags());
            skill3TexGray = ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(partners[currentIndex].minLv), resourceFlags(),
                    true);
        }
        if (skill5Tex == null) {
            skill5Tex = ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(partners[currentIndex].maxLv),
                    resourceFlags());
            skill5TexGray = ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(partners[currentIndex].maxLv),
                    resourceFlags(), true);
        }
        // Phase-8 icons are loaded for partner types with more than six levels.
        if (skill8Tex == null && PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6) {
            skill8Tex = ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(partners[currentIndex].growth),
                    resourceFlags());
            skill8TexGray = ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(partners[currentIndex].growth),
                    resourceFlags(), true);
        }
        // The icon stays on its second copy while the skill is locked or its unlock animation is
        // pending or running, so the normal icon appears once the fly-in ends.
        if (partners[currentIndex].phase >= 3 && !pending3 && !anim3) {
            skillBtn3.setImage(skill3Tex);
        } else {
            skillBtn3.setImage(skill3TexGray);
        }
        if (partners[currentIndex].phase >= 5 && !pending5 && !anim5) {
            skillBtn5.setImage(skill5Tex);
        } else {
            skillBtn5.setImage(skill5TexGray);
        }
        if (PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6) {
            if (partners[currentIndex].phase >= 8 && !pending8 && !anim8) {
                skillBtn8.setImage(skill8Tex);
            } else {
                skillBtn8.setImage(skill8TexGray);
            }
        }

        int lineHeight = Tools.getFontHeight(paint) + 1;
        paint.setColor(-1);
        // Below phase 3 no skill is learned, so a message replaces the in-use block.
        if (partners[currentIndex].phase < 3) {
            GlDrawer.getInstance(gl10).drawText5(gl10, "暂时没有领悟任何进阶绝招！", 360, 345, 3, paint);
        } else {
            // The curves are built on first use and kept; start and end come from labelPos and the
            // effectPos arrays, with 6 passed as the last argument for the phase-3 paths and 8 for
            // the others.
            if (path3A == null) path3A = CommonUtils.buildCurve(labelPos[0], labelPos[1], labelPos[2], labelPos[3], 6);
            if (path3B == null) path3B = CommonUtils.buildCurve(effectPos5[0], effectPos5[1], effectPos5[2], effectPos5[3], 6);
            if (path5A == null) path5A = CommonUtils.buildCurve(effectPos3[0], effectPos3[1], effectPos3[2], effectPos3[3], 8);
            if (path5B == null) path5B = CommonUtils.buildCurve(effectPos5Ok[0], effectPos5Ok[1], effectPos5Ok[2], effectPos5Ok[3], 8);
            if (path8A == null) path8A = CommonUtils.buildCurve(effectPos8[0], effectPos8[1], effectPos8[2], effectPos8[3], 8);

            paint.setColor(-256);   // yellow
            GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", skillBtn5.getWidth2() + 238 + 83, 317, 20, paint);
            String[] skillLines;
            // The in-use block picks whichever of the three skill ids equals skillNum and falls
            // back to the phase-3 skill; its text is split on "|" and wrapped to 200 px.
            if (partners[currentIndex].skillNum == partners[currentIndex].maxLv) {
                skillBtn5.setPosition(238, 318);
                skillBtn5.draw(gl10);
                GlDrawer.getInstance(gl10).drawText5(gl10, "五阶绝招", skillBtn5.getWidth2() + 238 + 5, 317, 20, paint);
                skillLines = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].maxLv), "|", 200);
            } else if (partners[currentIndex].skillNum == partners[currentIndex].growth) {
                skillBtn8.setPosition(238, 318);
                skillBtn8.draw(gl10);
                GlDrawer.getInstance(gl10).drawText5(gl10, "八阶绝招", skillBtn5.getWidth2() + 238 + 5, 317, 20, paint);
                skillLines = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].growth), "|", 200);
            } else {
                skillBtn3.setPosition(238, 318);
                skillBtn3.draw(gl10);
                GlDrawer.getInstance(gl10).drawText5(gl10, "三阶绝招", skillBtn5.getWidth2() + 238 + 5, 317, 20, paint);
                skillLines = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].minLv), "|", 200);
            }

            paint.setColor(-1);
            // Each wrapped line sits one font height plus one pixel below the previous.
            for (int j = 0; skillLines != null && j < skillLines.length; j++) {
                GlDrawer.getInstance(gl10).drawText5(gl10, skillLines[j], skillBtn5.getWidth2() + 238 + 5, (j + 1) * lineHeight + 318 - 1, 20, paint);
            }
        }
        // Status captions go 8 px below the slot row at y 388.
        int labelY = skillBtn3.getHeight2() + 388 + 8;
        // Types with more than six levels show three slots starting at x 238 with 40 px gaps;
        // others show two slots starting one icon width further right with 20 px gaps.
        if (PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6) {
            int labelTop;
            skillBtn3.setPosition(238, 388);
            skillBtn3.draw(gl10);
            // Under each slot, a locked skill names its unlock phase, the in-use skill shows 使用中
            // in yellow, and any other learned skill shows 已习得.
            if (partners[currentIndex].phase < 3) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "三阶习得", skillBtn3.getWidth2() / 2 + skillBtn3.getX(), labelY, 17, paint);
            } else if (partners[currentIndex].skillNum == partners[currentIndex].minLv) {
                paint.setColor(-256);   // yellow
                GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", skillBtn3.getWidth2() / 2 + skillBtn3.getX(), labelY, 17, paint);
                paint.setColor(-1);
            } else {
                GlDrawer.getInstance(gl10).drawText5(gl10, "已习得", skillBtn3.getWidth2() / 2 + skillBtn3.getX(), labelY, 17, paint);
            }
            // Holds an x position: the right edge of the phase-3 slot plus 40.
            labelTop = skillBtn3.getX() + skillBtn3.getWidth2() + 40;
            skillBtn5.setPosition(labelTop, 388);
            skillBtn5.draw(gl10);
            if (partners[currentIndex].phase < 5) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "五阶习得", skillBtn5.getWidth2() / 2 + skillBtn5.getX(), labelY, 17, paint);
            } else if (partners[currentIndex].skillNum == partners[currentIndex].maxLv) {
                paint.setColor(-256);   // yellow
                GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", skillBtn5.getWidth2() / 2 + skillBtn5.getX(), labelY, 17, paint);
                paint.setColor(-1);
            } else {
                GlDrawer.getInstance(gl10).drawText5(gl10, "已习得", skillBtn5.getWidth2() / 2 + skillBtn5.getX(), labelY, 17, paint);
            }
            labelTop = skillBtn5.getX() + skillBtn3.getWidth2() + 40;
            skillBtn8.setPosition(labelTop, 388);
            skillBtn8.draw(gl10);
            if (partners[currentIndex].phase < 8) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "八阶习得", skillBtn8.getWidth2() / 2 + skillBtn8.getX(), labelY, 17, paint);
            } else if (partners[currentIndex].skillNum == partners[currentIndex].growth) {
                paint.setColor(-256);   // yellow
                GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", skillBtn8.getWidth2() / 2 + skillBtn8.getX(), labelY, 17, paint);
                paint.setColor(-1);
            } else {
                GlDrawer.getInstance(gl10).drawText5(gl10, "已习得", skillBtn8.getWidth2() / 2 + skillBtn8.getX(), labelY, 17, paint);
            }
        } else {
            int labelx = skillBtn3.getWidth2() + 238;
            skillBtn3.setPosition(labelx, 388);
            skillBtn3.draw(gl10);
            if (partners[currentIndex].phase < 3) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "三阶习得", skillBtn3.getWidth2() / 2 + skillBtn3.getX(), labelY, 17, paint);
            } else if (partners[currentIndex].skillNum == partners[currentIndex].minLv) {
                paint.setColor(-256);   // yellow
                GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", skillBtn3.getWidth2() / 2 + skillBtn3.getX(), labelY, 17, paint);
                paint.setColor(-1);
            } else {
                GlDrawer.getInstance(gl10).drawText5(gl10, "已习得", skillBtn3.getWidth2() / 2 + skillBtn3.getX(), labelY, 17, paint);
            }
            labelx = skillBtn3.getX() + skillBtn3.getWidth2() + 20;
            skillBtn5.setPosition(labelx, 388);
            skillBtn5.draw(gl10);
            if (partners[currentIndex].phase < 5) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "五阶习得", skillBtn5.getWidth2() / 2 + skillBtn5.getX(), labelY, 17, paint);
            } else if (partners[currentIndex].skillNum == partners[currentIndex].maxLv) {
                paint.setColor(-256);   // yellow
                GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", skillBtn5.getWidth2() / 2 + skillBtn5.getX(), labelY, 17, paint);
                paint.setColor(-1);
            } else {
                GlDrawer.getInstance(gl10).drawText5(gl10, "已习得", skillBtn5.getWidth2() / 2 + skillBtn5.getX(), labelY, 17, paint);
            }
        }
        paint.setColor(-1);
    }

    /**
     * Price in gold for a summon numbered by the argument relative to the free allowance: 0 over
     * costs 15, 1 over 30, 2 over 50, 3 or more 100, and a negative difference, still inside the
     * free count, 0. With 3 free summons and the argument 4 the price is 30.
     */
    public int freeCost(int freeCost) {
        return freeCost - GameData.getInstance().freeSummonCount == 0 ? 15 : (freeCost - GameData.getInstance().freeSummonCount == 1 ? 30 : (freeCost - GameData.getInstance().freeSummonCount == 2 ? 50
                : (freeCost - GameData.getInstance().freeSummonCount >= 3 ? 100 : 0)));
    }

    /**
     * Draws the five item counts on the summon page right of the screen center, at heights taken
     * as fractions of the screen height, so their place follows the screen size.
     */
    private void drawRewardLabels(GL10 gl10) {
        int cornerX2 = GlDrawer.getScreenWidth() / 2;
        if (rewardLabel1 != null) rewardLabel1.draw(gl10, cornerX2 + 71 + 46, GlDrawer.getScreenHeight() / 5 + 1, 3);
        if (rewardLabel2 != null) rewardLabel2.draw(gl10, cornerX2 + 110 + 46, (GlDrawer.getScreenHeight() / 6) * 2 + 16, 3);
        if (rewardLabel3 != null) rewardLabel3.draw(gl10, cornerX2 + 110 + 11 + 46, GlDrawer.getScreenHeight() / 2 + 16, 3);
        if (rewardLabel4 != null) rewardLabel4.draw(gl10, 110 + cornerX2 + 46, (GlDrawer.getScreenHeight() / 6) * 4 + 16, 3);
        if (rewardLabel5 != null) rewardLabel5.draw(gl10, 71 + cornerX2 + 46, (GlDrawer.getScreenHeight() / 6) * 5 + 6, 3);
    }

    // resource group of this screen's textures
    public static int resourceFlags() {
        // The same value negated marks a second group; destroyInstance clears and releases both.
        return 1030;
    }

    /**
     * Sends the partner advancement request: short id 1504, session key and an int id.
     */
    void sendPartnerUp(int type) {
        try {
            busy = true;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeShort(1504);
            dataOutputStream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dataOutputStream.writeInt(type);
            DebugLog.logCall(TAG, "sendPartnerUp()", "发送伙伴升阶,伙伴id:" + type);
            NetManager.send(1504, byteArrayOutputStream.toByteArray(), new NetCallbackHandler(this), "发送伙伴升阶,伙伴id:" + type, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the next-phase attribute table: a backing row per attribute while a next phase exists,
     * then the cached table texture at (513, 83), building it first if it is missing.
     */
    private void drawUpgradeTable(GL10 gl10) {
        if (partners != null) {
            byte nextPhase = partners[currentIndex].phase;
            // nextPhase holds the current phase, so the backing rows are drawn only below the top
            // phase.
            if (nextPhase + 1 <= PartnerUpTable.countLevels(partners[currentIndex].getTypeId())
                    && descLines != null && descLines.length >= 4) {
                for (int lineIdx = 0; lineIdx < descLines.length; lineIdx++) {
                    infoBg.draw(gl10, 680, lineIdx * 30 + 154, 20);
                }
            }
            if (attrTable == null) {
                // The table is rendered once to a 281 x 292 ARGB_4444 bitmap with Canvas text and
                // turned into a texture, so later frames reuse it instead of drawing the text.
                Bitmap bitmap = Bitmap.createBitmap(281, 292, Bitmap.Config.ARGB_4444);
                Canvas bmpCanvas = new Canvas(bitmap);
                if (descLines != null && descLines.length >= 4) {
                    byte lineIdx = 0;
                    while (lineIdx < descLines.length) {
                        // Names are drawn at x 37 in rows 30 px apart starting at y 86.
                        bmpCanvas.drawText(descLines[lineIdx], 37, 86 + (30 * lineIdx), paint);
                        paint.setColor(-1);
                        lineIdx = (byte) (lineIdx + 1);
                    }
                }
                // With at least four effect rows for phase + 1 the table shows "+value" per row;
                // otherwise all four rows read 顶阶.
                if (nextPhase <= PartnerUpTable.countLevels(partners[currentIndex].getTypeId())) {
                    int[][] nextEffects = Partner2.getSkillEffectIds(partners[currentIndex].getTypeId(), nextPhase + 1);
                    if (nextEffects != null && nextEffects.length >= 4) {
                        paint.setColor(-14046962);
                        int multiplier = attrFactor(nextEffects[0][0]);
                        // A factor of 1 shows the flat value; a base factor shows a percentage of
                        // it, e.g. base 200 and value 15 give +30.
                        if (multiplier > 0) effectVal0 = multiplier == 1 ? nextEffects[0][1] : multiplier * nextEffects[0][1] / 100;
                        bmpCanvas.drawText("+" + effectVal0, 177, 89, paint);
                        multiplier = attrFactor(nextEffects[1][0]);
                        if (multiplier > 0) effectVal1 = multiplier == 1 ? nextEffects[1][1] : multiplier * nextEffects[1][1] / 100;
                        bmpCanvas.drawText("+" + effectVal1, 187, 119, paint);
                        multiplier = attrFactor(nextEffects[2][0]);
                        if (multiplier > 0) effectVal2 = multiplier == 1 ? nextEffects[2][1] : multiplier * nextEffects[2][1] / 100;
                        bmpCanvas.drawText("+" + effectVal2, 187, 149, paint);
                        multiplier = attrFactor(nextEffects[3][0]);
                        if (multiplier > 0) effectVal3 = multiplier == 1 ? nextEffects[3][1] : nextEffects[3][1] * multiplier / 100;
                        bmpCanvas.drawText("+" + effectVal3, 187, 179, paint);
                    } else {
                        paint.setColor(-14446306);
                        bmpCanvas.drawText("顶阶", 185, 86, paint);
                        bmpCanvas.drawText("顶阶", 185, 116, paint);
                        bmpCanvas.drawText("顶阶", 185, 146, paint);
                        bmpCanvas.drawText("顶阶", 185, 176, paint);
                    }
                }
                // The texture stays cached until releaseUpgradeImages or recycle, so changes in
                // the underlying data appear only after one of them.
                attrTable = GlDrawer.newTexture(bitmap);
            }
            attrTable.draw(gl10, 513, 83, 20);
        }
    }

    /**
     * Sends the extract request: short id 1505, session key and an int partner id.
     */
    void sendExtract(int type) {
        try {
            busy = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeShort(1505);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dos.writeInt(type);
            DebugLog.logCall(TAG, "sendExitBack()", "发送抽取,伙伴编号partnerId:" + type);
            NetManager.send(1505, bos.toByteArray(), new NetCallbackHandler(this), "发送抽取,partnerId:" + type, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the overlay buttons on partner-page ring slots 1 to 4; slot 0 has none. A button shows
     * when its tier is unlocked and the player holds at least the tier's required count of that
     * item, and is hidden otherwise.
     */
    private void drawBonusRing(GL10 gl10) {
        if (slotAnims == null || slotAnims.length < 5) return;
        // Subtracting half the button width centers it on the slot's x of 60.
        int halfBtnW = rosterBtnBg.getWidth() / 2;
        byte[] slotTypes = PartnerUpTable.getKeys2();
        if (slotTypes != null && slotTypes.length > 0) {
            byte slotIdx = 1;
            while (slotIdx < slotTypes.length) {
                int slotOpenLv = PartnerUpTable.getValue(slotTypes[slotIdx]);
                if (slotOpenLv <= maxBonusLevel && slotIdx == 1) {
                    tmpCost = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[1]);
                    if (tmpCost != null && tmpCost.length > 0) {
                        if (GameData.getInstance().getItemCount(1) >= tmpCost[1]) {
                            switchBtn1.setVisible(true);
                            switchBtn1.setPosition(ringPos[slotIdx][0] - halfBtnW, ringPos[slotIdx][1]);
                            switchBtn1.draw(gl10);
                        } else {
                            switchBtn1.setVisible(false);
                        }
                    }
                } else if (slotOpenLv <= maxBonusLevel && slotIdx == 2) {
                    tmpCost = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[2]);
                    if (tmpCost != null && tmpCost.length > 0) {
                        if (GameData.getInstance().getItemCount(2) >= tmpCost[1]) {
                            switchBtn2.setVisible(true);
                            switchBtn2.setPosition(ringPos[slotIdx][0] - halfBtnW, ringPos[slotIdx][1]);
                            switchBtn2.draw(gl10);
                        } else {
                            switchBtn2.setVisible(false);
                        }
                    }
                } else if (slotOpenLv <= maxBonusLevel && slotIdx == 3) {
                    tmpCost = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[3]);
                    if (tmpCost != null && tmpCost.length > 0) {
                        if (GameData.getInstance().getItemCount(3) >= tmpCost[1]) {
                            switchBtn3.setVisible(true);
                            switchBtn3.setPosition(ringPos[slotIdx][0] - halfBtnW, ringPos[slotIdx][1]);
                            switchBtn3.draw(gl10);
                        } else {
                            switchBtn3.setVisible(false);
                        }
                    }
                } else if (slotOpenLv <= maxBonusLevel && slotIdx == 4) {
                    tmpCost = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[4]);
                    if (tmpCost != null && tmpCost.length > 0) {
                        if (GameData.getInstance().getItemCount(4) >= tmpCost[1]) {
                            switchBtn4.setVisible(true);
                            switchBtn4.setPosition(ringPos[slotIdx][0] - halfBtnW, ringPos[slotIdx][1]);
                            switchBtn4.draw(gl10);
                        } else {
                            switchBtn4.setVisible(false);
                        }
                    }
                }
                slotIdx = (byte) (slotIdx + 1);
            }
        }
    }

    /**
     * Clears and releases both texture groups of this screen and drops the singleton; the next
     * obtain() then builds a new screen that starts in state 0 and reloads everything.
     */
    public static void destroyInstance() {
        App.getInstance().getGameView().clearGroup(resourceFlags());
        App.getInstance().getGameView().clearGroup(-resourceFlags());
        App.getInstance().getGameView().releaseTextures(resourceFlags());
        App.getInstance().getGameView().releaseTextures(-resourceFlags());
        instance = null;
    }

    /**
     * Collects the summon types unlocked at the role's level and loads a texture and a sound for
     * each; it does nothing when the role data is absent and creates no sound player when no type
     * is unlocked.
     */
    private void loadMusic() {
        if (GameData.getInstance().roles == null || GameData.getInstance().roles[GameData.roleIndex] == null) return;
        // musicIds is rebuilt from scratch on each load, so types unlocked since the last load are
        // included.
        musicIds = null;
        maxBonusLevel = GameData.getInstance().roles[GameData.roleIndex].getLevel();
        byte[] allTypes = PartnerUpTable.getKeys();
        if (allTypes != null) {
            for (byte val : allTypes) {
                if (PartnerUpTable.getValue(val) <= maxBonusLevel) {
                    musicIds = Tools.appendByte(musicIds, val);
                }
            }
        }
        if (musicIds == null) return;
        soundPlayer = new SoundPlayer2(10);
        soundIds = new int[musicIds.length];
        musicTex = new Texture2D[musicIds.length];
        byte i = 0;
        while (i < musicIds.length) {
            String musicPath = PartnerUpTable.getText2(musicIds[i]);
            // A type without a texture path keeps a null entry, which draw checks before drawing.
            if (!CommonUtils.isNullOrEmpty(musicPath)) {
                musicTex[i] = ResourcePool.getTexture(musicPath, resourceFlags());
            }
            // The sound id is kept at the same index as the type in musicIds, which is how
            // rewardText locates it.
            soundIds[i] = soundPlayer.load("/music/" + PartnerUpTable.getTexts(musicIds[i]));
            i = (byte) (i + 1);
        }
    }

    /**
     * Loads the screen's resources when state is 0: the main textures, paints and buttons while
     * bgSjbg is null, then on each call the sounds, slot animations, count labels and partner
     * list, and finally switches state to 2.
     */
    private void loadPrimaryImages() {
        // bgSjbg doubles as the loaded marker; recycle clears it, so the next load reloads this
        // group.
        if (bgSjbg == null) {
            bgSjbg = ResourcePool.getTexture("/ui/sjbg.jpg", resourceFlags());
            btnReturn = ResourcePool.getTexture("/btn/menu_btn_rtn.png", resourceFlags());
            btnReturnPress = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", resourceFlags());
            btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", resourceFlags());
            btnPress = ResourcePool.getTexture("/btn/menu_btn01press.png", resourceFlags());
            btn04r = ResourcePool.getTexture("/btn/menu_btn04r.png", resourceFlags());
            btn04rPress = ResourcePool.getTexture("/btn/menu_btn04rpress.png", resourceFlags());
            helpIcon = ResourcePool.getTexture("/ui/menu_icon15.png", resourceFlags());
            help1 = ResourcePool.getTexture("/ui/menu_help01.png", resourceFlags());
            help2 = ResourcePool.getTexture("/ui/menu_help02.png", resourceFlags());
            lockedIcon = ResourcePool.getTexture("/ui/menu_jp_locked.png", resourceFlags());
            btn01Alt = ResourcePool.getTexture("/btn/menu_btn01.png", resourceFlags(), true);
            btn01PressAlt = ResourcePool.getTexture("/btn/menu_btn01press.png", resourceFlags(), true);
            starTex = ResourcePool.getTexture("/ui/menu_stg_star.png", resourceFlags());
            iconImg = ResourcePool.getTexture("/ui/menu_icon51.png", resourceFlags());
            bgImg = ResourcePool.getTexture("/ui/menu_bg73.png", resourceFlags());
            panelBg = ResourcePool.getTexture("/ui/bpbg09.png", resourceFlags());
            toggleOn = ResourcePool.getTexture("/ui/menu_opt01.png", resourceFlags());
            toggleOff = ResourcePool.getTexture("/ui/menu_opt02.png", resourceFlags());
            arrowEnd = ResourcePool.getTexture("/ui/right_arrow_end.png", resourceFlags());
            skillSwitchBg = ResourcePool.getTexture("/ui/menu_bg33.png", resourceFlags());
            skillFrameBg = ResourcePool.getTexture("/ui/menu_jmbg01.png", resourceFlags());
            closeImg = ResourcePool.getTexture("/btn/menu_close.png", resourceFlags());
            closePressImg = ResourcePool.getTexture("/btn/menu_closepress.png", resourceFlags());
            // paint is the shared 16 px bold text paint whose color each drawing step sets before
            // use; bigPaint is the 24 px paint for the partner name.
            paint = Tools.createPaint();
            paint.setTextSize(16.0f);
            paint.setFakeBoldText(true);
            paint.setColor(-1);
            bigPaint = Tools.createPaint();
            bigPaint.setFakeBoldText(true);
            bigPaint.setTextSize(24.0f);
            bigPaint.setColor(-274666);
            initButtons();
        }
        loadMusic();
        loadSkillTextures();
        initRewardLabels();
        // bgSjbg02 marks the partner page's resources the same way.
        if (bgSjbg02 == null) {
            bgSjbg02 = ResourcePool.getTexture("/ui/sjbg02.jpg", resourceFlags());
            rewardIcon = ResourcePool.getTexture("/ui/menu_icon16.png", resourceFlags());
            dotOn = ResourcePool.getTexture("/ui/menu_point01.png", resourceFlags());
            dotOff = ResourcePool.getTexture("/ui/menu_point02.png", resourceFlags());
            rosterBtnBg = ResourcePool.getTexture("/ui/menu_sjdh.png", resourceFlags());
            infoBg = ResourcePool.getTexture("/ui/menu_databg.png", resourceFlags());
            skillAnim = new SpriteAnimation();
            skillAnim.loadData("/sys/sklslt.av", "pics", resourceFlags());
            initSkillButtons();
        }

        // The partner list is read again on each load; with no partners a message is shown,
        // itemList is not built, and the partner page draws what its null checks allow.
        partners = GameData.getInstance().getPartnersExceptMain();
        if (partners != null && partners.length > 0) {
            initPartnerList();
        } else {
            DialogUtil.showMessage("提示", "暂无伙伴，赶快去酒馆招募吧！", null);
        }
        // Loading ends on the partner page, and draw renders it in the same frame.
        state = 2;
    }

    /**
     * Creates the five count labels when at least one is missing, one per getKeys2() index up to
     * five; index i shows the absolute count of item type i + 1.
     */
    private void initRewardLabels() {
        if ((rewardLabel1 == null || rewardLabel2 == null || rewardLabel3 == null || rewardLabel5 == null || rewardLabel4 == null)
                && PartnerUpTable.getKeys2() != null) {
            for (int i = 0; i < PartnerUpTable.getKeys2().length; i++) {
                int i2 = i + 1;
                switch (i2) {
                    case 1:
                        rewardLabel1 = new ElapsedTimeLabel(Math.abs(GameData.getInstance().getItemCount(i2)));
                        rewardLabel1.setColor(-266238);
                        break;
                    case 2:
                        rewardLabel2 = new ElapsedTimeLabel(Math.abs(GameData.getInstance().getItemCount(i2)));
                        rewardLabel2.setColor(-266238);
                        break;
                    case 3:
                        rewardLabel3 = new ElapsedTimeLabel(Math.abs(GameData.getInstance().getItemCount(i2)));
                        rewardLabel3.setColor(-266238);
                        break;
                    case 4:
                        rewardLabel4 = new ElapsedTimeLabel(Math.abs(GameData.getInstance().getItemCount(i2)));
                        rewardLabel4.setColor(-266238);
                        break;
                    case 5:
                        rewardLabel5 = new ElapsedTimeLabel(Math.abs(GameData.getInstance().getItemCount(i2)));
                        rewardLabel5.setColor(-266238);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Releases the attribute table and drops the skill icon references, so the next draw rebuilds
     * them for the partner now shown.
     */
    final void releaseUpgradeImages() {
        App.getInstance().getGameView().releaseTexture(attrTable);
        attrTable = null;
        skill3Tex = null;
        skill3TexGray = null;
        skill5Tex = null;
        skill5TexGray = null;
        skill8Tex = null;
        skill8TexGray = null;
    }

    /**
     * drawPartnerDetail creates the four labels together, so checking attrLabel0 is enough to know
     * all four exist.
     */
    final void releaseAttrLabels() {
        if (attrLabel0 != null) {
            attrLabel0.releaseTexture();
            attrLabel0 = null;
            attrLabel1.releaseTexture();
            attrLabel1 = null;
            attrLabel2.releaseTexture();
            attrLabel2 = null;
            attrLabel3.releaseTexture();
            attrLabel3 = null;
        }
    }

    /**
     * Creates each summon-page control once, then on every call recomputes summonCost and, for a
     * new summonBtn, picks its skin from whether the player can pay.
     */
    private void initButtons() {
        if (returnBtn == null) {
            returnBtn = new Button2(getContext());
            returnBtn.setFocusBackground(btnReturnPress);
            returnBtn.setNormalBackground(btnReturn);
            returnBtn.setClickListener(new CloseClick(this));
        }
        if (infoBtn == null) {
            infoBtn = new HelpButton(getContext());
            infoBtn.setImage(helpIcon);
            infoBtn.setTouchListener(new ExchangeTouchListener(this));
        }
        if (helpBtn == null) {
            helpBtn = new HelpButton(getContext());
            helpBtn.setImage(help1);
            helpBtn.setClickListener(new MoveMapListener(this));
        }
        if (helpBtnNoHint == null) {
            helpBtnNoHint = new HelpButton(getContext());
            helpBtnNoHint.setImage(help2);
            helpBtnNoHint.setHighlighted(true);
        }
        if (switchCloseBtn == null) {
            switchCloseBtn = new Button2(getContext());
            switchCloseBtn.setFocusBackground(closePressImg);
            switchCloseBtn.setNormalBackground(closeImg);
            switchCloseBtn.setClickListener(new ClearPanelFlagListener(this));
        }
        if (autoToggle == null) {
            autoToggle = new TextButton(getContext());
            autoToggle.setIcon(toggleOn);
            autoToggle.setBackground(toggleOff);
            autoToggle.setText("快速请神" + 10 + "次");
            autoToggle.setEnabledColor(-3795681);
            autoToggle.setVisible(false);
            autoToggle.setClickListener(new PrayButtonStateUpdater(this));
        }
        // A checked toggle prices ten summons; otherwise one summon numbered by today's count.
        if (autoToggle.isChecked()) {
            summonCost = totalCost();
        } else {
            summonCost = freeCost(GameData.getInstance().summonCountToday);
        }
        if (summonBtn == null) {
            summonBtn = new Button2(getContext());
            summonBtn.setText("请神");
            // Channels whose id ends in 999 pick the skin by remaining free summons instead of the
            // gold count.
            if (!App.channelId.endsWith("999")) {
                if (GameData.getInstance().getGoldHammer() >= summonCost) {
                    summonBtn.setFocusBackground(btnPress);
                    summonBtn.setNormalBackground(btnNormal);
                } else {
                    summonBtn.setFocusBackground(btn01PressAlt);
                    summonBtn.setNormalBackground(btn01Alt);
                }
            } else if (GameData.getInstance().summonCountToday < GameData.getInstance().freeSummonCount) {
                summonBtn.setFocusBackground(btnPress);
                summonBtn.setNormalBackground(btnNormal);
            } else {
                summonBtn.setFocusBackground(btn01PressAlt);
                summonBtn.setNormalBackground(btn01Alt);
            }
            summonBtn.setClickListener(new PrayClickListener(this));
        }
    }

    /**
     * Sum of freeCost over ten consecutive summon numbers starting at today's count; with 3 free
     * summons and today's count 3 the prices are 15, 30, 50 and then 100 seven times, giving 795.
     */
    public final int totalCost() {
        int remaining = GameData.getInstance().summonCountToday;
        int totalCost = 0;
        for (int i = 0; i < 10; i++) {
            totalCost += freeCost(remaining);
            remaining++;
        }
        return totalCost;
    }

    /**
     * Creates each partner-page control once; the overlay, use and dialog controls start hidden
     * and are shown by draw when their conditions hold.
     */
    private void initSkillButtons() {
        if (returnBtn2 == null) {
            returnBtn2 = new Button2(getContext());
            returnBtn2.setFocusBackground(btnReturnPress);
            returnBtn2.setNormalBackground(btnReturn);
            returnBtn2.setClickListener(new CloseListener3(this));
        }
        if (backBtn == null) {
            backBtn = new HelpButton(getContext());
            backBtn.setImage(rewardIcon);
            backBtn.setTouchListener(new PressStateTouchListener(this));
        }
        if (switchBtn1 == null) {
            switchBtn1 = new HelpButton(getContext());
            switchBtn1.setImage(rosterBtnBg);
            switchBtn1.setHighlighted(true);
            // The overlay buttons are drawn highlighted at alpha 108 over the ring slot.
            switchBtn1.setAlpha(108);
            switchBtn1.setVisible(false);
            switchBtn1.setClickListener(new NoOpClickListenerB(this));
        }
        if (switchBtn2 == null) {
            switchBtn2 = new HelpButton(getContext());
            switchBtn2.setImage(rosterBtnBg);
            switchBtn2.setHighlighted(true);
            switchBtn2.setAlpha(108);
            switchBtn2.setVisible(false);
            switchBtn2.setClickListener(new IgnoreClick1(this));
        }
        if (switchBtn3 == null) {
            switchBtn3 = new HelpButton(getContext());
            switchBtn3.setImage(rosterBtnBg);
            switchBtn3.setHighlighted(true);
            switchBtn3.setAlpha(108);
            switchBtn3.setVisible(false);
            switchBtn3.setClickListener(new IgnoreClick2(this));
        }
        if (switchBtn4 == null) {
            switchBtn4 = new HelpButton(getContext());
            switchBtn4.setImage(rosterBtnBg);
            switchBtn4.setHighlighted(true);
            switchBtn4.setAlpha(108);
            switchBtn4.setVisible(false);
            switchBtn4.setClickListener(new IgnoreClick3(this));
        }
        if (upgradeBtn == null) {
            upgradeBtn = new Button2(getContext());
            upgradeBtn.setText("升阶");
            upgradeBtn.setFocusBackground(btnPress);
            upgradeBtn.setNormalBackground(btnNormal);
            upgradeBtn.setClickListener(new UpgradeStageListener(this));
        }
        if (useBtn3 == null) {
            useBtn3 = new Button2(getContext());
            useBtn3.setText("使用");
            useBtn3.setVisible(false);
            useBtn3.setFocusBackground(btnPress);
            useBtn3.setNormalBackground(btnNormal);
            useBtn3.setClickListener(new SwitchSkill3Listener(this));
        }
        if (useBtn5 == null) {
            useBtn5 = new Button2(getContext());
            useBtn5.setText("使用");
            useBtn5.setVisible(false);
            useBtn5.setFocusBackground(btnPress);
            useBtn5.setNormalBackground(btnNormal);
            useBtn5.setClickListener(new SwitchSkill5Listener(this));
        }
        if (useBtn8 == null) {
            useBtn8 = new Button2(getContext());
            useBtn8.setText("使用");
            useBtn8.setVisible(false);
            useBtn8.setFocusBackground(btnPress);
            useBtn8.setNormalBackground(btnNormal);
            useBtn8.setClickListener(new SwitchSkill8Listener(this));
        }
        if (confirmBtn == null) {
            confirmBtn = new Button2(getContext());
            confirmBtn.setFocusBackground(btnPress);
            confirmBtn.setNormalBackground(btnNormal);
            confirmBtn.setText("确定");
            confirmBtn.setVisible(false);
            confirmBtn.setClickListener(new ExchangeConfirmListener(this));
        }
        if (cancelBtn == null) {
            cancelBtn = new Button2(getContext());
            cancelBtn.setFocusBackground(btn04rPress);
            cancelBtn.setNormalBackground(btn04r);
            cancelBtn.setText("取消");
            cancelBtn.setVisible(false);
            cancelBtn.setClickListener(new ExchangeCancelListener(this));
        }
        if (exchangeInput == null) {
            exchangeInput = new GLEditText(getContext());
            exchangeInput.setBackground(panelBg);
            exchangeInput.setMarginLeft(21);
            exchangeInput.setMarginTop(10);
            exchangeInput.setHint("输入需兑换的数量");
            exchangeInput.setVisible(false);
            exchangeInput.setListener(new ExchangeInputFilter(this));
            exchangeInput.setClickListener(new NoOpClickListenerA(this));
        }
        if (exchangeArrowBtn == null) {
            exchangeArrowBtn = new HelpButton(getContext());
            exchangeArrowBtn.setImage(arrowEnd);
            exchangeArrowBtn.setVisible(false);
            exchangeArrowBtn.setTouchListener(new MaxCountTouchListener(this));
        }
        if (extraBtn == null) {
            extraBtn = new HelpButton(getContext());
            extraBtn.setImage(iconImg);
            extraBtn.setTouchListener(new ReturnStoneTouchListener(this));
        }
        if (skillBtn3 == null) {
            skillBtn3 = new HelpButton(getContext());
            skillBtn3.setClickListener(new SetPanelFlagOnListenerA(this));
        }
        if (skillBtn5 == null) {
            skillBtn5 = new HelpButton(getContext());
            skillBtn5.setClickListener(new SetPanelFlagOnListenerB(this));
        }
        if (skillBtn8 == null) {
            skillBtn8 = new HelpButton(getContext());
            skillBtn8.setClickListener(new SetPanelFlagOnListenerC(this));
        }
    }

    /**
     * Chooses the upgrade button skin: normal below the top phase when the next phase has cost
     * rows and the player holds enough of the item recorded by drawPartnerDetail, the alternate
     * skin otherwise.
     */
    final void refreshUpgradeButton() {
        if (partners != null) {
            int nextPhase = partners[currentIndex].phase;
            if (nextPhase < PartnerUpTable.countLevels(partners[currentIndex].getTypeId())) {
                nextPhase++;
                int[][] upgradeCosts = Partner2.getSkillEffectIds(partners[currentIndex].getTypeId(), nextPhase);
                if (upgradeCosts != null && upgradeCosts.length > 0
                        && GameData.getInstance().getItemCount(upgradeCostIdx + 1) >= upgradeItemCount) {
                    upgradeBtn.setNormalBackground(btnNormal);
                    upgradeBtn.setFocusBackground(btnPress);
                } else {
                    upgradeBtn.setNormalBackground(btn01Alt);
                    upgradeBtn.setFocusBackground(btn01PressAlt);
                }
            } else {
                upgradeBtn.setNormalBackground(btn01Alt);
                upgradeBtn.setFocusBackground(btn01PressAlt);
            }
        }
    }

    /**
     * Rebuilds the carousel from scratch: one GLTouchView per partner in a new ItemList at (270,
     * 90) sized skillBtnX by skillBtnY, and resets the selection to the first partner.
     */
    private void initPartnerList() {
        currentIndex = 0;
        itemList = new ItemList(getContext());
        if (partners != null) {
            byte idx = 0;
            while (idx < partners.length) {
                partnerView = new GLTouchView(this, getContext(), partners[idx]);
                itemList.addChild(partnerView);
                idx = (byte) (idx + 1);
            }
        }
        // listRect[2] and listRect[3] take skillBtnX and skillBtnY, the same sizes given to
        // itemList, so a scroll by listRect[2] moves exactly one partner view.
        listRect = new int[]{270, 90, skillBtnX, skillBtnY};
        itemList.setPosition(listRect[0], listRect[1]);
        itemList.setSize(skillBtnX, skillBtnY);
        itemList.setOrientation(1);
        itemList.setScrollPolicy(-1);
    }

    /**
     * Sends a single summon: short id 1502 followed by the session key.
     */
    final void sendSummon() {
        try {
            busy = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bos);
            output.writeShort(1502);
            output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            NetCallbackHandler handler = new NetCallbackHandler(this);
            NetManager.send(1502, bos.toByteArray(), handler, "发送请神", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the quick summon: short id 1506 followed by the session key.
     */
    final void sendQuickSummon() {
        try {
            busy = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bos);
            output.writeShort(1506);
            output.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            NetCallbackHandler handler = new NetCallbackHandler(this);
            NetManager.send(1506, bos.toByteArray(), handler, "发送快速请神", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through the listener passed to itemList.scrollTo once the carousel settles; it allows
     * the next swipe and updates the upgrade button for the new partner.
     */
    @Override
    public void onScroll(ItemList widget, int offset) {
        refreshUpgradeButton();
        dragReady = true;
    }

    /**
     * Renders the current state once per frame and also advances the reward playback, the skill
     * animations and the dialogs, which are all driven from here.
     */
    @Override
    public void draw(GL10 gl10) {
        // Loading sets state to 2, so the partner page is drawn in the same frame.
        if (state == 0) {
            loadPrimaryImages();
        }
        if (state == 1) {
            if (bgSjbg != null) {
                bgSjbg.draw(gl10, GlDrawer.getScreenWidth() / 2, GlDrawer.getScreenHeight() / 2, 3);
            }
            // The return button sits in the top-right corner of the background, 12 px from its
            // right edge and 17 px below its top.
            returnBtn.setPosition(
                    GlDrawer.getScreenWidth() / 2 + bgSjbg.getWidth() / 2 - returnBtn.getWidth2() - 12,
                    GlDrawer.getScreenHeight() / 2 - bgSjbg.getHeight() / 2 + 17);
            returnBtn.draw(gl10);
            infoBtn.setPosition(
                    GlDrawer.getScreenWidth() / 2 + bgSjbg.getWidth() / 2 - infoBtn.getWidth2() - 21,
                    GlDrawer.getScreenHeight() - infoBtn.getHeight2() - 17);
            infoBtn.draw(gl10);
            helpBtnNoHint.setPosition(GlDrawer.getScreenWidth() - bgSjbg.getWidth() / 5 * 2 + 81,
                    GlDrawer.getScreenHeight() / 2 - bgSjbg.getHeight() / 2 + 17 + 4);
            helpBtnNoHint.draw(gl10);
            helpBtn.setPosition(81 + (GlDrawer.getScreenWidth() - bgSjbg.getWidth() / 5 * 2),
                    GlDrawer.getScreenHeight() / 2 - bgSjbg.getHeight() / 2 + 17 + 4);
            helpBtn.draw(gl10);
            summonBtn.setPosition(GlDrawer.getScreenWidth() / 2 - btnNormal.getWidth() * 2 + 20,
                    GlDrawer.getScreenHeight() - btnNormal.getHeight() - 17 - 11);
            summonBtn.draw(gl10);
            // Channels not ending in 999 show the quick-summon toggle and a price or free-count
            // line; the others hide the toggle and show the free count while some remains.
            if (!App.channelId.endsWith("999")) {
                autoToggle.setPosition(13, GlDrawer.getScreenHeight() - 50);
                autoToggle.setVisible(true);
                autoToggle.draw(gl10);
                paint.setColor(-3795681);
                if (autoToggle.isChecked()) {
                    GlDrawer.getInstance(gl10).drawText5(gl10,
                            "本次请神需要金锭数:" + summonCost, 13, GlDrawer.getScreenHeight() - 22, 20, paint);
                } else {
                    // Once today's count reaches the free allowance the line shows the price;
                    // before that it shows how many free summons remain, e.g. 3 free and 1 used
                    // shows 2.
                    if (GameData.getInstance().summonCountToday >= GameData.getInstance().freeSummonCount) {
                        GlDrawer.getInstance(gl10).drawText5(gl10, "本次请神需要金锭数:" + summonCost, 13, GlDrawer.getScreenHeight() - 22, 20, paint);
                    } else {
                        GlDrawer.getInstance(gl10).drawText5(gl10, "今日剩余免费请神次数 " + (GameData.getInstance().freeSummonCount - GameData.getInstance().summonCountToday), 13, GlDrawer.getScreenHeight() - 22, 0, paint);
                    }
                }
            } else {
                paint.setColor(-3795681);
                autoToggle.setVisible(false);
                if (GameData.getInstance().summonCountToday < GameData.getInstance().freeSummonCount) {
                    GlDrawer.getInstance(gl10).drawText5(gl10, "今日剩余免费请神次数 " + (GameData.getInstance().freeSummonCount - GameData.getInstance().summonCountToday), 13, GlDrawer.getScreenHeight() - 22, 0, paint);
                }
                paint.setColor(-1);
            }
            // Rebuilt after rewardText or formatReward clears it, so the text follows the
            // multiplier without re-rendering each frame.
            if (multiplierTex == null) {
                paint.setColor(-3795681);
                multiplierTex = GlDrawer.createText("当前倍率: " + GameData.getInstance().summonMultiplier, paint, resourceFlags());
            }
            multiplierTex.draw(gl10, GlDrawer.getScreenWidth() / 2 + bgSjbg.getWidth() / 2 - infoBtn.getWidth2() - 161, GlDrawer.getScreenHeight() - 33, 20);
            // Centers the gold amount in a 92 px box starting at x 62: a 40 px wide number is
            // drawn at 26 + 62 = 88.
            int goldWidth = Tools.measureText(paint, String.valueOf(GameData.getInstance().goldLabel.getValue()));
            GameData.getInstance().goldLabel.draw(gl10, (92 - goldWidth) / 2 + 62, 27, 3);

            drawRewardLabels(gl10);
            drawRing(gl10, slotPos);
            // Reveals one queued entry each time server time passes rewardAt, then waits 300 ms
            // before the next.
            if (rewardAnimating && GameData.getServerTime() > rewardAt) {
                if (rewardQueue != null && rewardIndex < rewardQueue.length) {
                    // The entry's type becomes currentType before rewardText runs, since
                    // rewardText switches on it.
                    currentType = rewardQueue[rewardIndex][0];
                    rewardText(rewardQueue[rewardIndex]);
                    if (currentType == 1) {
                        bonus1 += rewardQueue[rewardIndex][1];
                    } else if (currentType == 2) {
                        bonus2 += rewardQueue[rewardIndex][1];
                    } else if (currentType == 3) {
                        bonus3 += rewardQueue[rewardIndex][1];
                    } else if (currentType == 4) {
                        bonus4 += rewardQueue[rewardIndex][1];
                    } else if (currentType == 5) {
                        bonus5 += rewardQueue[rewardIndex][1];
                    }
                    rewardAt = GameData.getServerTime() + 300L;
                    rewardIndex++;
                } else {
                    // After the last entry, playback ends and the summon button gets its normal
                    // skin back when the gold covers summonCost.
                    rewardQueue = null;
                    rewardAnimating = false;
                    rewardIndex = 0;
                    lastSlotIndex = -1;
                    if (GameData.getInstance().getGoldHammer() >= summonCost) {
                        summonBtn.setFocusBackground(btnPress);
                        summonBtn.setNormalBackground(btnNormal);
                    }
                }
            }
            paint.setColor(-3795681);
            // Each type's total is drawn beside its ring slot once it is positive.
            if (bonus1 > 0) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "+" + bonus1, 560, 97, 6, paint);
            }
            if (bonus2 > 0) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "+" + bonus2, 600, 177, 6, paint);
            }
            if (bonus3 > 0) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "+" + bonus3, 613, 257, 6, paint);
            }
            if (bonus4 > 0) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "+" + bonus4, 603, 337, 6, paint);
            }
            if (bonus5 > 0) {
                GlDrawer.getInstance(gl10).drawText5(gl10, "+" + bonus5, 565, 407, 6, paint);
            }
            paint.setColor(-1);
            // Shows the texture of the type revealed last; findTypeIndex returns 0 when the type
            // is not in musicIds.
            if (currentType > 0) {
                rewardTex = musicTex[findTypeIndex()];
                if (rewardTex != null) {
                    rewardTex.draw(gl10, 84, 18, 0);
                }
            }

        } else if (state == 2) {
            if (bgSjbg02 != null) {
                bgSjbg02.draw(gl10, GlDrawer.getScreenWidth() / 2, GlDrawer.getScreenHeight() / 2, 3);
            }
            returnBtn2.setPosition(GlDrawer.getScreenWidth() / 2 + bgSjbg.getWidth() / 2 - returnBtn.getWidth2() - 12,
                    GlDrawer.getScreenHeight() / 2 - bgSjbg.getHeight() / 2 + 17);
            returnBtn2.draw(gl10);
            helpBtnNoHint.setPosition(GlDrawer.getScreenWidth() - (bgSjbg.getWidth() / 5) * 2 + 81,
                    GlDrawer.getScreenHeight() / 2 - bgSjbg.getHeight() / 2 + 17 + 4);
            helpBtnNoHint.draw(gl10);
            helpBtn.setPosition(81 + (GlDrawer.getScreenWidth() - (bgSjbg.getWidth() / 5) * 2),
                    GlDrawer.getScreenHeight() / 2 - bgSjbg.getHeight() / 2 + 17 + 4);
            helpBtn.draw(gl10);
            backBtn.setPosition(GlDrawer.getScreenWidth() / 2 + bgSjbg.getWidth() / 2 - infoBtn.getWidth2() - 21,
                    GlDrawer.getScreenHeight() - infoBtn.getHeight2() - 17);
            backBtn.draw(gl10);
            // Runs before drawPartnerDetail, so it compares against the cost recorded on the
            // previous frame.
            refreshUpgradeButton();
            // The upgrade and extra buttons are drawn only when there is a partner to act on.
            if (partners != null && partners.length > 0) {
                upgradeBtn.setPosition((GlDrawer.getScreenWidth() / 6) * 5, ((GlDrawer.getScreenHeight() / 3) * 2) - 25);
                upgradeBtn.draw(gl10);
                extraBtn.setPosition(524, 390);
                extraBtn.draw(gl10);
            }
            if (rewardLabel1 != null) rewardLabel1.draw(gl10, 140, 70, 3);
            if (rewardLabel2 != null) rewardLabel2.draw(gl10, 140, 160, 3);
            if (rewardLabel3 != null) rewardLabel3.draw(gl10, 140, 250, 3);
            if (rewardLabel4 != null) rewardLabel4.draw(gl10, 140, 340, 3);
            if (rewardLabel5 != null) rewardLabel5.draw(gl10, 140, 430, 3);

            drawPartnerDetail(gl10);

            if (partners != null) {
                drawSkillPanel(gl10);
                // The highlight follows the in-use skill: x 266, 360 or 453 in the three-slot
                // layout, 320 or 393 in the two-slot layout.
                if (skillAnim != null) {
                    if (PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6) {
                        if (partners[currentIndex].skillNum == partners[currentIndex].minLv) {
                            skillAnim.setPosition(266, 415);
                            skillAnim.draw(gl10);
                        } else if (partners[currentIndex].skillNum == partners[currentIndex].maxLv) {
                            skillAnim.setPosition(360, 415);
                            skillAnim.draw(gl10);
                        } else if (partners[currentIndex].skillNum == partners[currentIndex].growth) {
                            skillAnim.setPosition(453, 415);
                            skillAnim.draw(gl10);
                        }
                    } else {
                        if (partners[currentIndex].skillNum == partners[currentIndex].minLv) {
                            skillAnim.setPosition(320, 415);
                            skillAnim.draw(gl10);
                        } else if (partners[currentIndex].skillNum == partners[currentIndex].maxLv) {
                            skillAnim.setPosition(393, 415);
                            skillAnim.draw(gl10);
                        }
                    }
                    if (CityScene.frameCounter % 4 == 0)
                        skillAnim.advance(true);
                }
            }
            drawBonusRing(gl10);
            // Once animTime is reached, each pending flag becomes a running animation; the phase-3
            // case is the one that sends sendChangeSkill here, with unlockPhase 3.
            if (GameData.getServerTime() >= animTime) {
                animDone = true;
            }
            if (animDone) {
                if (pending3) {
                    unlockPhase = 3;
                    sendChangeSkill(partners[currentIndex].roleId, unlockPhase);
                    animTicks = 0;
                    animStart = true;
                    anim3 = true;
                    pending3 = false;
                }
                if (pending5) {
                    animTicks = 0;
                    animStart = true;
                    anim5 = true;
                    pending5 = false;
                }
                if (pending8) {
                    animTicks = 0;
                    animStart = true;
                    anim8 = true;
                    pending8 = false;
                }
                animDone = false;
            }
            // While any skill animation runs the screen is dimmed; the first frame opens a
            // one-second preview, then animTrigger starts the move along the curve.
            if (anim3 || anim5 || anim8) {
                GlDrawer.getInstance(gl10).drawRect(gl10, 0, 0, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(), 2130706432, true);
                if (animStart) {
                    animEndTime = GameData.getServerTime() + 1000L;
                    animStart = false;
                }
                // Before animEndTime the new skill's icon, name and wrapped text are drawn at
                // labelPos, chosen by the partner's current phase.
                if (GameData.getServerTime() >= animEndTime) {
                    animTrigger = true;
                } else if (GameData.getServerTime() - animEndTime != 0L && !animTrigger) {
                    // show the newly learned skill for a moment before it flies into place
                    int labelX = labelPos[0] + skillBtn5.getWidth2() / 2;
                    // Text is centered under the icon, one font height plus 3 px per line.
                    int labelY = labelPos[1] + skillBtn5.getHeight2() + 3;
                    int lineHeight = Tools.getFontHeight(paint) + 3;
                    int lineCount;
                    String[] lines;
                    if (partners[currentIndex].phase == 3) {
                        if (skill3Tex != null) {
                            skill3Tex.draw(gl10, labelPos[0], labelPos[1], 20);
                        }
                        GlDrawer.getInstance(gl10).drawText5(gl10, BattleManager2.getSkillName(partners[currentIndex].minLv),
                                labelX, labelY, 17, paint);
                        lines = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].minLv), "|", 200);
                        for (lineCount = 0; lineCount < lines.length; lineCount++) {
                            GlDrawer.getInstance(gl10).drawText5(gl10, lines[lineCount],
                                    labelX, labelY + (lineCount + 1) * lineHeight, 17, paint);
                        }
                    } else if (partners[currentIndex].phase == 5) {
                        if (skill5Tex != null) {
                            skill5Tex.draw(gl10, labelPos[0], labelPos[1], 20);
                        }
                        GlDrawer.getInstance(gl10).drawText5(gl10, BattleManager2.getSkillName(partners[currentIndex].maxLv),
                                labelX, labelY, 17, paint);
                        lines = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].maxLv), "|", 200);
                        for (lineCount = 0; lineCount < lines.length; lineCount++) {
                            GlDrawer.getInstance(gl10).drawText5(gl10, lines[lineCount],
                                    labelX, labelY + (lineCount + 1) * lineHeight, 17, paint);
                        }
                    } else if (partners[currentIndex].phase == 8) {
                        if (skill8Tex != null) {
                            skill8Tex.draw(gl10, labelPos[0], labelPos[1], 20);
                        }
                        GlDrawer.getInstance(gl10).drawText5(gl10, BattleManager2.getSkillName(partners[currentIndex].growth),
                                labelX, labelY, 17, paint);
                        lines = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].growth), "|", 200);
                        for (lineCount = 0; lineCount < lines.length; lineCount++) {
                            GlDrawer.getInstance(gl10).drawText5(gl10, lines[lineCount],
                                    labelX, labelY + (lineCount + 1) * lineHeight, 17, paint);
                        }
                    }
                }
                int dstX;
                int dstY;
                // The icon advances one curve point every second frame; reaching the end of the
                // path resets animIndex and ends both the animation and the trigger.
                if (animTrigger) {
                    // Types with more than six levels fly the phase-3 icon along path3A, others
                    // along path3B, matching the two slot layouts.
                    if (partners[currentIndex].phase == 3
                            && path3A != null && path3B != null) {
                        if (anim3 && animTicks < animLimit3) {
                            if (PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6) {
                                dstX = path3A[animIndex][0];
                                dstY = path3A[animIndex][1];
                            } else {
                                dstX = path3B[animIndex][0];
                                dstY = path3B[animIndex][1];
                            }
                            if (skill3Tex != null) {
                                skill3Tex.draw(gl10, dstX, dstY, 20);
                            }
                            if (CityScene.frameCounter % 2 == 0) {
                                animIndex++;
                                animTicks++;
                                if (animIndex > path3A.length - 1) {
                                    animIndex = 0;
                                    anim3 = false;
                                    animTrigger = false;
                                }
                            }
                        }
                    } else if (partners[currentIndex].phase == 5
                            && path5A != null && path5B != null) {
                        if (anim5 && animTicks < animLimit5) {
                            if (PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6) {
                                dstX = path5A[animIndex][0];
                                dstY = path5A[animIndex][1];
                            } else {
                                dstX = path5B[animIndex][0];
                                dstY = path5B[animIndex][1];
                            }
                            if (skill5Tex != null) {
                                skill5Tex.draw(gl10, dstX, dstY, 20);
                            }
                            if (CityScene.frameCounter % 2 == 0) {
                                animIndex++;
                                animTicks++;
                                if (animIndex > path5A.length - 1) {
                                    animIndex = 0;
                                    anim5 = false;
                                    animTrigger = false;
                                }
                            }
                        }
                    } else if (partners[currentIndex].phase == 8
                            && path8A != null) {
                        if (anim8 && animTicks < animLimit8) {
                            dstX = path8A[animIndex][0];
                            dstY = path8A[animIndex][1];
                            if (skill8Tex != null) {
                                skill8Tex.draw(gl10, dstX, dstY, 20);
                            }
                            if (CityScene.frameCounter % 2 == 0) {
                                animIndex++;
                                animTicks++;
                                if (animIndex > path8A.length - 1) {
                                    animIndex = 0;
                                    anim8 = false;
                                    animTrigger = false;
                                }
                            }
                        }
                    }
                }
            }
            // Modal skill switch dialog centered on the screen: a header, a close button in its
            // top-right corner and one frame per phase skill, each with icon, wrapped text and a
            // status or 使用 button at x 557.
            if (switchOpen) {
                GlDrawer.getInstance(gl10).drawRect(gl10, 0, 0, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(), 2130706432, true);
                // Centered: with an 800 px screen and a 500 px panel, bgX is 150.
                int bgX = (GlDrawer.getScreenWidth() - skillSwitchBg.getWidth()) / 2;
                int bgY = (GlDrawer.getScreenHeight() - skillSwitchBg.getHeight()) / 2;
                skillSwitchBg.draw(gl10, bgX, bgY, 20);
                paint.setColor(-2311617);
                GlDrawer.getInstance(gl10).drawText5(gl10, "绝招切换", bgX + skillSwitchBg.getWidth() / 2, bgY + 10, 17, paint);
                paint.setColor(-1);
                int closeX = skillSwitchBg.getWidth() + bgX - switchCloseBtn.getWidth2();
                switchCloseBtn.setVisible(true);
                switchCloseBtn.setPosition(closeX, bgY);
                switchCloseBtn.draw(gl10);

                int panelX = bgX + 20;
                // Three frames 18 px apart from bgY + 60 for types with more than six levels; two
                // frames 28 px apart from bgY + 90 otherwise.
                if (PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6) {
                    int panelY;
                    panelY = bgY + 60;
                    skillFrameBg.draw(gl10, panelX, panelY, 20);
                    if (skillBtn3 != null) {
                        skillBtn3.setPosition(panelX + 5, panelY + 5);
                        skillBtn3.draw(gl10);
                    }
                    GlDrawer.getInstance(gl10).drawText5(gl10, "三阶绝招",
                            skillBtn3.getX() + skillBtn3.getWidth2() + 5, skillBtn3.getY(), 20, paint);
                    String[] skillName = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].minLv),
                            "|", 255);
                    for (int i = 0; skillName != null && i < skillName.length; i++) {
                        GlDrawer.getInstance(gl10).drawText5(gl10, skillName[i],
                                skillBtn3.getX() + skillBtn3.getWidth2() + 5,
                                (i + 1) * 17 + skillBtn3.getY(), 20, paint);
                    }
                    // A locked skill shows its unlock phase, the in-use skill shows 使用中, and any
                    // other learned skill gets its use button.
                    if (partners[currentIndex].phase < 3) {
                        paint.setColor(-2555891);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "三阶习得", 557, 167, 3, paint);
                        paint.setColor(-1);
                    } else if (partners[currentIndex].skillNum == partners[currentIndex].minLv) {
                        paint.setColor(-661977);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", 557, 167, 3, paint);
                        paint.setColor(-1);
                    } else {
                        useBtn3.setVisible(true);
                        useBtn3.setPosition(557 - useBtn3.getWidth2() / 2, 170 - useBtn3.getHeight2() / 2);
                        useBtn3.draw(gl10);
                    }

                    panelY += skillFrameBg.getHeight() + 18;
                    skillFrameBg.draw(gl10, panelX, panelY, 20);
                    if (skillBtn5 != null) {
                        skillBtn5.setPosition(panelX + 5, panelY + 5);
                        skillBtn5.draw(gl10);
                    }
                    GlDrawer.getInstance(gl10).drawText5(gl10, "五阶绝招", skillBtn3.getX() + skillBtn3.getWidth2() + 5, skillBtn5.getY(), 20, paint);
                    String[] skill = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].maxLv),
                            "|", 255);
                    for (int i = 0; skill != null && i < skill.length; i++) {
                        GlDrawer.getInstance(gl10).drawText5(gl10, skill[i],
                                skillBtn5.getX() + skillBtn5.getWidth2() + 5,
                                (i + 1) * 17 + skillBtn5.getY(), 20, paint);
                    }
                    if (partners[currentIndex].phase < 5) {
                        paint.setColor(-2555891);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "五阶习得", 557, 250, 3, paint);
                        paint.setColor(-1);
                    } else if (partners[currentIndex].skillNum == partners[currentIndex].maxLv) {
                        paint.setColor(-661977);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", 557, 250, 3, paint);
                        paint.setColor(-1);
                    } else {
                        useBtn5.setVisible(true);
                        useBtn5.setPosition(557 - useBtn3.getWidth2() / 2, 252 - useBtn3.getHeight2() / 2);
                        useBtn5.draw(gl10);
                    }

                    panelY += skillFrameBg.getHeight() + 18;
                    skillFrameBg.draw(gl10, panelX, panelY, 20);
                    if (skillBtn8 != null) {
                        skillBtn8.setPosition(panelX + 5, panelY + 5);
                        skillBtn8.draw(gl10);
                    }
                    GlDrawer.getInstance(gl10).drawText5(gl10, "八阶绝招", skillBtn3.getX() + skillBtn3.getWidth2() + 5, skillBtn8.getY(), 20, paint);
                    String[] skill8 = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].growth),
                            "|", 255);
                    for (int i = 0; skill8 != null && i < skill8.length; i++) {
                        GlDrawer.getInstance(gl10).drawText5(gl10, skill8[i],
                                skillBtn3.getX() + skillBtn3.getWidth2() + 5,
                                (i + 1) * 17 + skillBtn8.getY(), 20, paint);
                    }
                    if (partners[currentIndex].phase < 8) {
                        paint.setColor(-2555891);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "八阶习得", 557, 333, 3, paint);
                        paint.setColor(-1);
                    } else if (partners[currentIndex].skillNum == partners[currentIndex].growth) {
                        paint.setColor(-661977);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", 557, 333, 3, paint);
                        paint.setColor(-1);
                    } else {
                        useBtn8.setVisible(true);
                        useBtn8.setPosition(557 - useBtn3.getWidth2() / 2, 335 - useBtn3.getHeight2() / 2);
                        useBtn8.draw(gl10);
                    }
                } else {
                    int panelY;
                    panelY = bgY + 90;
                    skillFrameBg.draw(gl10, panelX, panelY, 20);
                    if (skillBtn3 != null) {
                        skillBtn3.setPosition(panelX + 5, panelY + 5);
                        skillBtn3.draw(gl10);
                    }
                    GlDrawer.getInstance(gl10).drawText5(gl10, "三阶绝招", skillBtn3.getX() + skillBtn3.getWidth2() + 5, skillBtn3.getY(), 20, paint);
                    String[] skillNames1 = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].minLv), "|", 255);
                    for (int i = 0; skillNames1 != null && i < skillNames1.length; i++) {
                        GlDrawer.getInstance(gl10).drawText5(gl10, skillNames1[i], skillBtn3.getX() + skillBtn3.getWidth2() + 5, (i + 1) * 17 + skillBtn3.getY(), 20, paint);
                    }
                    if (partners[currentIndex].phase < 3) {
                        paint.setColor(-2555891);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "三阶习得", 557, 198, 3, paint);
                        paint.setColor(-1);
                    } else if (partners[currentIndex].skillNum == partners[currentIndex].minLv) {
                        paint.setColor(-661977);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", 557, 198, 3, paint);
                        paint.setColor(-1);
                    } else {
                        useBtn3.setVisible(true);
                        useBtn3.setPosition(557 - useBtn3.getWidth2() / 2, 180);
                        useBtn3.draw(gl10);
                    }

                    panelY += skillFrameBg.getHeight() + 28;
                    skillFrameBg.draw(gl10, panelX, panelY, 20);
                    if (skillBtn5 != null) {
                        skillBtn5.setPosition(panelX + 5, panelY + 5);
                        skillBtn5.draw(gl10);
                    }
                    GlDrawer.getInstance(gl10).drawText5(gl10, "五阶绝招", skillBtn3.getX() + skillBtn3.getWidth2() + 5, skillBtn5.getY(), 20, paint);
                    String[] skillNames2 = Tools.wrapTextSegments(paint, BattleManager2.getSkillField5(partners[currentIndex].maxLv), "|", 255);
                    for (int i = 0; skillNames2 != null && i < skillNames2.length; i++) {
                        GlDrawer.getInstance(gl10).drawText5(gl10, skillNames2[i], skillBtn3.getX() + skillBtn3.getWidth2() + 5, (i + 1) * 17 + skillBtn5.getY(), 20, paint);
                    }
                    if (partners[currentIndex].phase < 5) {
                        paint.setColor(-2555891);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "五阶习得", 557, 286, 3, paint);
                        paint.setColor(-1);
                    } else if (partners[currentIndex].skillNum == partners[currentIndex].maxLv) {
                        paint.setColor(-661977);
                        GlDrawer.getInstance(gl10).drawText5(gl10, "使用中", 557, 286, 3, paint);
                        paint.setColor(-1);
                    } else {
                        useBtn5.setVisible(true);
                        useBtn5.setPosition(557 - useBtn3.getWidth2() / 2, 271);
                        useBtn5.draw(gl10);
                    }
                }
            } else {
                switchCloseBtn.setVisible(false);
                useBtn3.setVisible(false);
                useBtn5.setVisible(false);
                useBtn8.setVisible(false);
            }
            // Modal exchange dialog: input field and arrow button, the 4-to-1 rule for the chosen
            // tier, and confirm and cancel buttons 40 px in from the panel's left and right edges.
            if (exchangeOpen) {
                GlDrawer.getInstance(gl10).drawRect(gl10, 0, 0, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(), 2130706432, true);
                int panelX = (GlDrawer.getScreenWidth() - bgImg.getWidth()) / 2;
                int panelY = (GlDrawer.getScreenHeight() - bgImg.getHeight()) / 2;
                bgImg.draw(gl10, panelX, panelY, 20);
                paint.setColor(-2908359);
                GlDrawer.getInstance(gl10).drawText5(gl10, "兑换", panelX + bgImg.getWidth() / 2, panelY + 8, 17, paint);
                // The input field is centered horizontally on the panel.
                int inputX = bgImg.getWidth() / 2 + panelX - exchangeInput.getWidth2() / 2;
                panelBg.draw(gl10, panelX + 70, panelY + 74, 20);
                exchangeInput.setVisible(true);
                exchangeInput.setPosition(inputX, panelY + 74);
                exchangeInput.draw(gl10);
                exchangeArrowBtn.setPosition(panelBg.getWidth() + panelX + 80, panelY + 76);
                exchangeArrowBtn.setVisible(true);
                exchangeArrowBtn.draw(gl10);

                // The rule text goes 20 px below the input field.
                int msgY = exchangeInput.getY() + exchangeInput.getHeight2() + 20;
                paint.setColor(-1);
                int centerX = panelX + bgImg.getWidth() / 2;
                String exchangeMsg = "";
                if (exchangeType == 1) {
                    exchangeMsg = "4个一元珠兑换1个两仪石";
                } else if (exchangeType == 2) {
                    exchangeMsg = "4个两仪石兑换一个三才宝珠";
                } else if (exchangeType == 3) {
                    exchangeMsg = "4个三才宝珠兑换1个四象宝玉";
                } else if (exchangeType == 4) {
                    exchangeMsg = "4个四象宝玉兑换1个五象神石";
                }
                GlDrawer.getInstance(gl10).drawText5(gl10, exchangeMsg, centerX, msgY, 17, paint);
                // Both buttons share one row 20 px above the panel's bottom edge.
                int btnY = bgImg.getHeight() + panelY - confirmBtn.getHeight2() - 20;
                confirmBtn.setPosition(panelX + 40, btnY);
                confirmBtn.setVisible(true);
                confirmBtn.draw(gl10);
                int cancelX = bgImg.getWidth() + panelX - cancelBtn.getWidth2() - 40;
                cancelBtn.setPosition(cancelX, btnY);
                cancelBtn.setVisible(true);
                cancelBtn.draw(gl10);
            } else {
                confirmBtn.setVisible(false);
                cancelBtn.setVisible(false);
                exchangeInput.setVisible(false);
                exchangeArrowBtn.setVisible(false);
            }
        }
    }

    /**
     * Routes a touch by state. While busy every touch is consumed. On the summon page touches are
     * swallowed during reward playback; on the partner page they are swallowed while a skill
     * animation runs or is pending, and an open dialog receives them before anything else.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent motionEvent) {
        boolean consumed = false;
        // Truncated to short for comparison with touchDownX.
        short touchX = (short) motionEvent.getX();
        if (isShown()) {
            if (busy) {
                consumed = true;
            } else {
                if (state == 1) {
                    // Returning here keeps the summon button from starting a new summon while the
                    // last result is still playing.
                    if (rewardAnimating) return true;
                    returnBtn.onTouchEvent2(motionEvent);
                    if (infoBtn != null && infoBtn.onTouchEvent2(motionEvent)) return true;
                    if (infoBtn != null) {
                        infoBtn.setPressed(false);
                    }
                    helpBtn.onTouchEvent2(motionEvent);
                    if (autoToggle != null && autoToggle.onTouchEvent2(motionEvent)) return true;
                    if (summonBtn != null && summonBtn.onTouchEvent2(motionEvent)) return true;
                } else if (state == 2) {
                    // Blocking input here keeps the partner from changing during an animation.
                    if (anim3 || anim5 || anim8 || pending3 || pending5 || pending8) return true;

                    if (switchOpen) {
                        switchCloseBtn.onTouchEvent2(motionEvent);
                        useBtn3.onTouchEvent2(motionEvent);
                        useBtn5.onTouchEvent2(motionEvent);
                        useBtn8.onTouchEvent2(motionEvent);
                    } else if (exchangeOpen) {
                        confirmBtn.onTouchEvent2(motionEvent);
                        cancelBtn.onTouchEvent2(motionEvent);
                        exchangeInput.onTouchEvent2(motionEvent);
                        if (exchangeArrowBtn != null && exchangeArrowBtn.onTouchEvent2(motionEvent))
                            return true;
                        if (exchangeArrowBtn != null) {
                            exchangeArrowBtn.setPressed(false);
                        }
                    } else {
                        if (upgradeBtn != null && upgradeBtn.onTouchEvent2(motionEvent)) return true;
                        // Action 0 is ACTION_DOWN, 2 is ACTION_MOVE and 1 is ACTION_UP.
                        if (motionEvent.getAction() == 0) {
                            // A press inside the carousel records the start x and arms dragging.
                            if (listRect != null && Tools.rectIntersects(listRect[0], listRect[1], listRect[2], listRect[3],
                                    (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                                touchDownX = touchX;
                                dragging = true;
                                return true;
                            }
                        } else if (motionEvent.getAction() == 2) {
                            // A move 15 px or more to the right selects the previous partner and
                            // 15 px or more to the left the next; at either end of the list the
                            // move is consumed without change.
                            if (motionEvent.getX() - touchDownX >= 15.0f && dragging && dragReady) {
                                if (currentIndex > 0) {
                                    dragging = false;
                                    dragReady = false;
                                    // Scrolls one carousel width, clears the cached per-partner
                                    // textures and labels so the next draw rebuilds them, and
                                    // blocks further swipes until onScroll.
                                    itemList.scrollTo(itemList.getScrollOffset() - listRect[2], 10.0f, this);
                                    currentIndex--;
                                    releaseUpgradeImages();
                                    releaseAttrLabels();
                                }
                                return true;
                            } else if (touchDownX - motionEvent.getX() >= 15.0f && dragging && dragReady) {
                                if (currentIndex < partners.length - 1) {
                                    dragging = false;
                                    dragReady = false;
                                    itemList.scrollTo(itemList.getScrollOffset() + listRect[2], 10.0f, this);
                                    currentIndex++;
                                    releaseUpgradeImages();
                                    releaseAttrLabels();
                                }
                                return true;
                            }
                        } else if (motionEvent.getAction() == 1) {
                            // On release, the four boxes at x 25 sized 74 x 72 sit over ringPos
                            // slots 1 to 4, e.g. the box from (25, 115) covers the slot at (60,
                            // 150). Each opens its tier's exchange when the role level reaches the
                            // opening level and the player holds the required count, or shows a
                            // message.
                            if (Tools.rectIntersects(25, 115, 74, 72,
                                    (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                                int openLevel = PartnerUpTable.getValue(2);
                                if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= openLevel) {
                                    // Tier 1 reads its rates from getKeys2()[1]; the other boxes
                                    // use indexes 2 to 4 in the same way.
                                    exchangeRates = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[1]);
                                    if (exchangeRates != null && exchangeRates.length > 1) {
                                        if (GameData.getInstance().getItemCount(1) >= exchangeRates[1]) {
                                            exchangeOpen = true;
                                            exchangeType = 1;
                                        } else {
                                            DialogUtil.showMessage("提示",
                                                    "所需" + PartnerUpTable.getNameByKey2(exchangeRates[0]) + "不足!", null);
                                        }
                                    }
                                } else {
                                    DialogUtil.showMessage("提示", "未开启!", null);
                                }
                                return true;
                            } else if (Tools.rectIntersects(25, 205, 74, 72,
                                    (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                                int openLevel = PartnerUpTable.getValue(3);
                                if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= openLevel) {
                                    exchangeRates = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[2]);
                                    if (exchangeRates != null && exchangeRates.length > 1) {
                                        if (GameData.getInstance().getItemCount(2) >= exchangeRates[1]) {
                                            exchangeOpen = true;
                                            exchangeType = 2;
                                        } else {
                                            DialogUtil.showMessage("提示",
                                                    "所需" + PartnerUpTable.getNameByKey2(exchangeRates[0]) + "不足!", null);
                                        }
                                    }
                                } else {
                                    DialogUtil.showMessage("提示", "未开启!", null);
                                }
                                return true;
                            } else if (Tools.rectIntersects(25, 295, 74, 72,
                                    (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                                int openLevel = PartnerUpTable.getValue(4);
                                if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= openLevel) {
                                    exchangeRates = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[3]);
                                    if (exchangeRates != null && exchangeRates.length > 1) {
                                        if (GameData.getInstance().getItemCount(3) >= exchangeRates[1]) {
                                            exchangeOpen = true;
                                            exchangeType = 3;
                                        } else {
                                            DialogUtil.showMessage("提示",
                                                    "所需" + PartnerUpTable.getNameByKey2(exchangeRates[0]) + "不足!", null);
                                        }
                                    }
                                } else {
                                    DialogUtil.showMessage("提示", "未开启!", null);
                                }
                                return true;
                            } else if (Tools.rectIntersects(25, 384, 74, 72,
                                    (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                                int openLevel = PartnerUpTable.getValue(5);
                                if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= openLevel) {
                                    exchangeRates = PartnerUpTable.getLists(PartnerUpTable.getKeys2()[4]);
                                    if (exchangeRates != null && exchangeRates.length > 1) {
                                        if (GameData.getInstance().getItemCount(4) >= exchangeRates[1]) {
                                            exchangeOpen = true;
                                            exchangeType = 4;
                                        } else {
                                            DialogUtil.showMessage("提示",
                                                    "所需" + PartnerUpTable.getNameByKey2(exchangeRates[0]) + "不足！", null);
                                        }
                                    }
                                } else {
                                    DialogUtil.showMessage("提示", "未开启！", null);
                                }
                                return true;
                            }
                        }
                        // Remaining partner-page controls; the phase-8 skill button receives
                        // touches only for types with more than six levels.
                        returnBtn2.onTouchEvent2(motionEvent);
                        // Pressed state is cleared when a touch is not taken by these image
                        // buttons, so they do not stay highlighted.
                        if (backBtn != null && backBtn.onTouchEvent2(motionEvent)) return true;
                        if (backBtn != null) {
                            backBtn.setPressed(false);
                        }
                        if (extraBtn != null && extraBtn.onTouchEvent2(motionEvent)) return true;
                        if (extraBtn != null) {
                            extraBtn.setPressed(false);
                        }
                        helpBtn.onTouchEvent2(motionEvent);
                        skillBtn3.onTouchEvent2(motionEvent);
                        skillBtn5.onTouchEvent2(motionEvent);
                        if (partners != null && currentIndex < partners.length
                                && PartnerUpTable.countLevels(partners[currentIndex].getTypeId()) > 6)
                            skillBtn8.onTouchEvent2(motionEvent);
                    }
                }
                // Reached for every non-busy touch on a shown screen, so the method reports the
                // touch as handled.
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Releases the page backgrounds, the attribute table, skill icons and the attribute and count
     * labels, drops summonBtn so initButtons builds it again with a fresh skin, and queues a
     * ReloadRunnable on the game view.
     */
    @Override
    public void recycle() {
        App.getInstance().getGameView().releaseTexture(bgSjbg);
        bgSjbg = null;
        App.getInstance().getGameView().releaseTexture(bgSjbg02);
        bgSjbg02 = null;
        App.getInstance().getGameView().releaseTexture(attrTable);
        attrTable = null;
        releaseUpgradeImages();
        if (attrLabel0 != null) {
            attrLabel0.releaseTexture();
            attrLabel0 = null;
        }
        if (attrLabel1 != null) {
            attrLabel1.releaseTexture();
            attrLabel1 = null;
        }
        if (attrLabel2 != null) {
            attrLabel2.releaseTexture();
            attrLabel2 = null;
        }
        if (attrLabel3 != null) {
            attrLabel3.releaseTexture();
            attrLabel3 = null;
        }
        if (rewardLabel1 != null) {
            rewardLabel1.releaseTexture();
            rewardLabel1 = null;
        }
        if (rewardLabel4 != null) {
            rewardLabel4.releaseTexture();
            rewardLabel4 = null;
        }
        if (rewardLabel3 != null) {
            rewardLabel3.releaseTexture();
            rewardLabel3 = null;
        }
        if (rewardLabel2 != null) {
            rewardLabel2.releaseTexture();
            rewardLabel2 = null;
        }
        if (rewardLabel5 != null) {
            rewardLabel5.releaseTexture();
            rewardLabel5 = null;
        }
        summonBtn = null;
        App.getInstance().getGameView().queueRunnable(new ReloadRunnable(this));
    }

    /**
     * Leaves the screen: sets CityScene's state to this widget's gravity value, recycles, calls
     * TeachGuide.checkStep(1, 30), deselects function 30 in FunctionMenu and requests a menu
     * refresh.
     */
    @Override
    public void close() {
        CityScene.getInstance().state = getGravity();
        recycle();
        TeachGuide.checkStep(1, 30);
        FunctionMenu.getInstance().setFunctionSelected(30, false);
        FunctionMenu.needsRefresh = true;
    }

    /**
     * Clears every skill animation and pending flag and returns state to 0, so the next draw
     * reloads resources; reward playback and busy are left as they are.
     */
    public void resetState() {
        dragReady = true;
        anim3 = false;
        anim5 = false;
        anim8 = false;
        animStart = false;
        animTrigger = false;
        pending3 = false;
        pending5 = false;
        pending8 = false;
        animTicks = 0;
        animIndex = 0;
        unlockPhase = 0;
        state = 0;
    }

    // position of the current summon type among the unlocked types
    public byte findTypeIndex() {
        byte i = 0;
        while (i < musicIds.length) {
            if (currentType == musicIds[i]) return i;
            i = (byte) (i + 1);
        }
        return 0;
    }

    /**
     * Builds one sprite animation per getKeys2() entry from the path in PartnerUpTable.getDesc,
     * replacing the previous array on every load.
     */
    public void loadSkillTextures() {
        byte[] types = PartnerUpTable.getKeys2();
        if (types == null) return;
        slotAnims = new SpriteAnimation[types.length];
        // An empty key table leaves an empty array, and drawRing then draws nothing.
        if (slotAnims == null || slotAnims.length <= 0) return;
        byte i = 0;
        while (i < types.length) {
            String animPath = PartnerUpTable.getDesc(PartnerUpTable.getKeys2()[i]);
            slotAnims[i] = new SpriteAnimation();
            slotAnims[i].loadData(animPath, "pics", resourceFlags());
            i = (byte) (i + 1);
        }
    }
}
