/*
 * Runs a scripted, step-by-step tutorial through one static instance. start reads the condition
 * and script tables for a feature id from a text resource, and loadStep turns the current script
 * row into per-step fields. Each frame, draw picks a drawing helper by the step's action type; the
 * helpers load textures lazily and record highlightRect, the screen rectangle that onTouchEvent3
 * and checkTrigger later hit-test. Steps advance through nextStep, called from touch handling,
 * checkTrigger or checkStep, and each new step first clears the per-step caches in loadStep. A
 * failed checkConditions or moving past the last row ends the tutorial through clearTeach, and
 * isStepReady keeps drawing and touches idle until the screen named by the step's requirement is
 * showing.
 */
package com.eldato.XianMo_OL;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.PartnerSummonScreen;
import com.eldato.UI.HeroMenu;
import com.eldato.UI.SoulRefineScreen;
import com.eldato.UI.EquipSoulPanel;
import com.eldato.UI.ItemList;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class TeachGuide {
    /**
     * The one running tutorial, or null when none runs; clearTeach sets it back to null, so
     * getInstance returns null after a tutorial ends.
     */
    private static TeachGuide instance = null;
    /**
     * Static, so it is shared by every drawing helper and by drawArrow. loadStep clears it so each
     * step loads its own image, and drawArrow falls back to its default arrow texture while it is
     * null.
     */
    private static Texture2D menuImage = null;
    private static final String TAG = String.valueOf(TeachGuide.class.getSimpleName()) + " ";
    /**
     * Script rows indexed by step: column 1 holds the action type and the later columns hold that
     * action's parameters, as parsed in loadStep.
     */
    private String[][] script = null;
    /**
     * One row per condition: element 0 is the condition type (1 money, 2 weapon, 3 soul value, 4
     * partner) and the rest are its parameters.
     */
    private int[][] conditions = null;
    public int featureId = 0;
    public int step = 0;
    /**
     * A null or empty value means draw and onTouchEvent3 do nothing.
     */
    private String actionType = null;
    /**
     * Parts of the step's requirement column: [0] is the requirement type, [1] a screen or message
     * id, and the optional [2] a sub-state or option text checked by isStepReady.
     */
    private String[] requirement = null;
    /**
     * [0] is the trigger type that checkTrigger compares with its inputType, and [1] and [2] are
     * that trigger's parameters.
     */
    private int[] stepCondition = null;
    /**
     * Step index to jump to for each row of extraTable, matched by the same position.
     */
    private int[] stepTargets = null;
    /**
     * Rows of {type, value}; checkStep looks up a row here and jumps to the stepTargets entry at
     * that row's index.
     */
    private int[][] extraTable = null;
    private Paint paint = Tools.createPaint(Paint.Style.FILL, GameData.fontSize);
    /**
     * For area and button steps this picks the horizontally flipped animation; for drag steps it
     * draws the image through drawPart instead of draw.
     */
    private boolean fullScreenFlag = false;
    private SpriteAnimation animFrames = null;
    /**
     * {x, y} where the step's animation or picture is drawn; drag steps also use it as the curve's
     * start point.
     */
    private int[] areaPos = null;
    /**
     * Icon that a function-icon step points at; start sets it from the city's awardHolder.
     */
    private IconButton targetView = null;
    /**
     * Direction code 0 to 7 passed to drawArrow.
     */
    private byte alignment = 0;
    /**
     * Stroked hint text, built on first draw and cleared by loadStep so each step rebuilds it.
     */
    private Texture2D hintImage = null;
    /**
     * Off-screen label for NPC steps, built once and kept across steps.
     */
    private Texture2D hintLabel = null;
    private String imagePath = null;
    private String hintText = null;
    private int npcId = 0;
    /**
     * Optional animation drawn at effectPos on picture steps; it loads into arrowImage.
     */
    private String effectName = null;
    private SpriteAnimation arrowImage = null;
    private int[] effectPos = null;
    /**
     * {x, y, width, height} in screen pixels that touches are tested against; some steps read it
     * from the script and others record it on first draw.
     */
    private int[] highlightRect = null;
    /**
     * Points from buildCurve that the drag image walks along; pathIndex is the current point.
     */
    private int[][] dragPath = null;
    private int pathIndex = 0;
    private int[] dragTarget = null;
    /**
     * Number of full passes along dragPath before the step advances; -1 keeps looping.
     */
    private int maxRounds = 0;
    private int roundCount = 0;
    private String tipContent = null;
    /**
     * Text layout for tip steps, held inside the scroll list tipScroll; both are built on first
     * draw and cleared each step.
     */
    private TextLayout tipView = null;
    private ItemList tipScroll = null;
    private Texture2D bgImage = null;
    /**
     * Set by a press inside the tip's highlightRect, so a release only advances the tip if the
     * press also began there.
     */
    private boolean touchStarted = false;
    /**
     * Touch area created for button steps; touches are forwarded to it.
     */
    private FrameView buttonView = null;

    /**
     * drawTip raises the text size to 22 for one label and then sets it back to this 15.
     */
    private TeachGuide() {
        this.paint.setFakeBoldText(true);
        this.paint.setTextSize(15.0f);
    }

    public static TeachGuide getInstance() {
        return instance;
    }

    /**
     * Reuses an existing instance instead of making a new one, so targetView keeps its old value
     * when the city has no awardHolder.
     */
    public static TeachGuide start(int teachID) {
        if (instance == null) {
            instance = new TeachGuide();
        }
        if (CityScene.getInstance().awardHolder != null) {
            // A direction of -1 means the award icon sits under a parent function; the parent icon
            // is looked up and targeted instead, and a parentId of 0 leaves the target unchanged.
            if (CityScene.getInstance().awardHolder.direction == -1) {
                int funid = CityScene.getInstance().awardHolder.parentId;
                if (funid != 0) {
                    instance.targetView = FunctionMenu.getInstance().findFunction(funid);
                }
            } else {
                instance.targetView = CityScene.getInstance().awardHolder;
            }
        }
        // loadScript must run before loadStep, which indexes script[step]; with step reset to 0
        // the tutorial always begins at the first row.
        instance.featureId = teachID;
        instance.step = 0;
        instance.actionType = null;
        instance.loadScript();
        instance.loadStep();
        return instance;
    }

    // Jumps to the step mapped to the matching entry of the extra table, if any.
    public static void checkStep(int inputType, int value) {
        int stepIndex;
        if (instance != null) {
            if (instance.extraTable != null) {
                // Finds the first row whose type is 1, 2 or 3, equals inputType and whose value
                // equals value; rows of any other type never match.
                int pos = 0;
                while (true) {
                    if (pos >= instance.extraTable.length) {
                        stepIndex = -1;
                        break;
                    }
                    int postype = instance.extraTable[pos][0];
                    if (postype == 1 && postype == inputType) {
                        if (value == instance.extraTable[pos][1]) {
                            stepIndex = pos;
                            break;
                        }
                    } else if (postype == 2 && postype == inputType) {
                        if (value == instance.extraTable[pos][1]) {
                            stepIndex = pos;
                            break;
                        }
                    } else if (postype == 3 && postype == inputType && value == instance.extraTable[pos][1]) {
                        stepIndex = pos;
                        break;
                    }
                    pos = (byte) (pos + 1);
                }
                // For example, with extraTable {{1,5},{2,9}} and stepTargets {3,7}, checkStep(2,
                // 9) matches row 1 and jumps to step 7.
                if (stepIndex >= 0) {
                    instance.step = instance.stepTargets[stepIndex];
                    instance.loadStep();
                }
            }
        }
    }

    private void drawNpcHint(GL10 gl) {
        // A non-.av image path replaces the arrow texture that drawArrow uses for this step.
        if (!CommonUtils.isNullOrEmpty(this.imagePath)) {
            if (!this.imagePath.endsWith(".av") && menuImage == null) {
                menuImage = ResourcePool.getTexture(this.imagePath, 20);
            }
            // Nothing is drawn while the NPC with npcId (entity kind 3) is not in the scene.
            CityNpc npc = (CityNpc) CityScene.getInstance().findEntity(this.npcId, 3);
            if (npc != null) {
                if (!CommonUtils.isNullOrEmpty(this.hintText) && this.hintImage == null) {
                    this.hintImage = GlDrawer.createStrokedText(String.valueOf(this.hintText) + npc.label, -9758963, -5741, 1, 255, this.paint, 20);
                }
                // Builds a box over the NPC plus 70 pixels above it, with posX as its center and
                // posY as its bottom. For example, posX 400, posY 300, sizeW 60 and sizeH 100 give
                // x 370, y 130, width 60 and height 170; the arrow call adds the 70 back so it
                // frames only the NPC body.
                int drawX = npc.posX - (npc.sizeW / 2);
                int drawY = (npc.posY - npc.sizeH) - 70;
                int drawWidth = npc.sizeW;
                int drawHeight = npc.sizeH + 70;
                drawArrow(gl, this.alignment, drawX - CityScene.getInstance().cameraX, drawY - CityScene.getInstance().cameraY + 70, drawWidth, drawHeight - 70, this.hintImage);
                if (this.hintLabel == null) {
                    this.hintLabel = GlDrawer.createStrokedText("走这边", -9758963, -5741, 1, 255, this.paint, 20);
                }
                // When the NPC lies to the right of the player past the screen's right edge, a
                // label arrow is shown 150 pixels from the right edge; when it lies left of the
                // player and left of the camera, a mirrored arrow is shown at x 150.
                if (drawX > GameData.getInstance().roles[GameData.roleIndex].posX) {
                    if (drawX > CityScene.getInstance().cameraX + GlDrawer.getScreenWidth()) {
                        drawArrow(gl, 0, GlDrawer.getScreenWidth() - 150, GlDrawer.getScreenHeight() / 2, 1, 1, this.hintLabel);
                    }
                } else if (drawX < CityScene.getInstance().cameraX) {
                    drawArrow(gl, 4, 150, GlDrawer.getScreenHeight() / 2, 1, 1, this.hintLabel);
                }
                // Recorded once per step in screen coordinates with the camera offset of that
                // frame, so later camera moves do not change the area that checkTrigger tests.
                if (this.highlightRect == null) {
                    this.highlightRect = new int[]{drawX - CityScene.getInstance().cameraX, drawY - CityScene.getInstance().cameraY, drawWidth, drawHeight};
                }
            }
        }
    }

    // Draws the guide arrow next to the given rectangle; direction selects the side and angle.
    public static void drawArrow(GL10 gl, int direction, int x, int y, int width, int height, Texture2D message) {
        // Falls back to the default arrow image when no step image has been loaded.
        if (menuImage == null) {
            menuImage = ResourcePool.getTexture("/ui/menu_tut01.png", 20);
        }
        if (menuImage != null) {
            // Each direction fixes an anchor on the rectangle and a rotation: 0 left-middle, 1
            // top-left turned 30, 2 top-middle turned 90, 3 top-right, 4 right-middle, 5
            // bottom-right, 6 bottom-middle turned 270, 7 bottom-left turned 330. Directions 3 to
            // 5 draw through drawPart with flag 2, and 2 and 6 draw no message.
            if (direction == 0) {
                int cy = y + (height / 2);
                // The 3-pixel nudge happens on only one frame in eight, which makes the arrow
                // twitch toward its target.
                if (CityScene.frameCounter % 8 == 0) {
                    x += 3;
                }
                menuImage.draw(gl, x, cy, 10);
                if (message != null) {
                    message.draw(gl, x - 35, cy, 10);
                }
            } else if (direction == 1) {
                if (CityScene.frameCounter % 8 == 0) {
                    x += 3;
                    y += 3;
                }
                menuImage.drawRotated(gl, x, y, 10, 30);
                if (message != null) {
                    message.drawRotated(gl, x - 35, y - 20, 10, 30);
                }
            } else if (direction == 2) {
                int cx2 = x + (width / 2);
                if (CityScene.frameCounter % 8 == 0) {
                    y += 3;
                }
                menuImage.drawRotated(gl, cx2, y, 33, 90);
            } else if (direction == 3) {
                int cx3 = x + width;
                int cy3 = y;
                if (CityScene.frameCounter % 8 == 0) {
                    cx3 -= 3;
                    cy3 = y + 3;
                }
                menuImage.drawPartRotated(gl, 0, 0, menuImage.getWidth(), menuImage.getHeight(), 2, cx3, cy3, 6, 255, 1.0d, 1.0d, -30);
                if (message != null) {
                    message.drawRotated(gl, cx3 + 30, cy3 - 18, 6, -30);
                }
            } else if (direction == 4) {
                int cx4 = x + width;
                int cy4 = y + (height / 2);
                if (CityScene.frameCounter % 8 == 0) {
                    cx4 -= 3;
                }
                menuImage.drawPart(gl, 0, 0, menuImage.getWidth(), menuImage.getHeight(), 2, cx4, cy4, 6, 255, 1.0d, 1.0d);
                if (message != null) {
                    message.draw(gl, cx4 + 35, cy4, 6);
                }
            } else if (direction == 5) {
                int cx5 = x + width;
                int cy5 = y + height;
                if (CityScene.frameCounter % 8 == 0) {
                    cx5 -= 3;
                    cy5 -= 3;
                }
                menuImage.drawPartRotated(gl, 0, 0, menuImage.getWidth(), menuImage.getHeight(), 2, cx5, cy5, 6, 255, 1.0d, 1.0d, 30);
                if (message != null) {
                    message.drawRotated(gl, cx5 + 35, cy5 + 20, 6, 30);
                }
            } else if (direction == 6) {
                int cx6 = x + (width / 2);
                int cy6 = y + height;
                if (CityScene.frameCounter % 8 == 0) {
                    cy6 -= 3;
                }
                menuImage.drawRotated(gl, cx6, cy6, 17, 270);
            } else if (direction == 7) {
                int cy7 = y + height;
                if (CityScene.frameCounter % 8 == 0) {
                    x += 3;
                    cy7 -= 3;
                }
                menuImage.drawRotated(gl, x, cy7, 10, 330);
                if (message != null) {
                    message.drawRotated(gl, x - 35, cy7 + 20, 10, 330);
                }
            }
        }
    }

    // Advances the teaching when the current step's trigger condition is met.
    public static boolean checkTrigger(int inputType, int x, int y) {
        // Checks the tutorial's conditions first, and a failure ends the tutorial. After that only
        // the branch whose type equals both stepCondition[0] and inputType is checked.
        if (instance != null && instance.checkConditions() && instance.stepCondition != null) {
            int postype = instance.stepCondition[0];
            if (postype == 1 && postype == inputType) {
                // Type 1 tests the touch point as a 1x1 rectangle against highlightRect; it is the
                // only branch that returns true.
                if (instance.highlightRect != null && Tools.rectIntersects(instance.highlightRect[0], instance.highlightRect[1], instance.highlightRect[2], instance.highlightRect[3], x, y, 1, 1)) {
                    instance.nextStep();
                    return true;
                }
            } else if (postype == 2 && postype == inputType) {
                // Types 2 to 4 take an id in x and compare it with stepCondition[1]. For id 37,
                // the open NPC dialog's camp must also equal stepCondition[2].
                if (x == instance.stepCondition[1]) {
                    if (x == 37) {
                        if (NpcDialog.getInstance().npc.getCampId() == instance.stepCondition[2]) {
                            instance.nextStep();
                        }
                    } else {
                        instance.nextStep();
                    }
                }
            } else if (postype == 3 && postype == inputType) {
                if (x == instance.stepCondition[1]) {
                    instance.nextStep();
                }
            } else if (postype == 4 && postype == inputType) {
                if (x == instance.stepCondition[1]) {
                    instance.nextStep();
                }
            } else if (postype == 5 && postype == inputType) {
                // Type 5 finds the serial of the role whose id is stepCondition[1] (0 if there is
                // none) and advances when the current role's formation holds that serial.
                int serial;
                int count = 0;
                while (true) {
                    if (GameData.getInstance().roles == null || count >= GameData.getInstance().roles.length) {
                        serial = 0;
                        break;
                    }
                    if (GameData.getInstance().roles[count].getId() == instance.stepCondition[1]) {
                        serial = GameData.getInstance().roles[count].serial;
                        break;
                    }
                    count = (byte) (count + 1);
                }
                if (Formation.containsHero(GameData.getInstance().roles[GameData.roleIndex], serial)) {
                    instance.nextStep();
                }
            } else if (postype == 6 && postype == inputType) {
                // Type 6 advances as soon as any role has the id stepCondition[1].
                int count2 = 0;
                while (true) {
                    if (GameData.getInstance().roles == null || count2 >= GameData.getInstance().roles.length) {
                        break;
                    } else if (GameData.getInstance().roles[count2].getId() == instance.stepCondition[1]) {
                        instance.nextStep();
                        break;
                    } else {
                        count2 = (byte) (count2 + 1);
                    }
                }
            } else if (postype == 7 && postype == inputType) {
                // Type 7 advances when any role has any non-null equip slot.
                boolean hasWeapon = false;
                int count3 = 0;
                while (true) {
                    if (GameData.getInstance().roles == null || count3 >= GameData.getInstance().roles.length) {
                        break;
                    }
                    int count4 = 0;
                    while (true) {
                        if (GameData.getInstance().roles[count3].equips == null || count4 >= GameData.getInstance().roles[count3].equips.length) {
                            break;
                        } else if (GameData.getInstance().roles[count3].equips[count4] != null) {
                            hasWeapon = true;
                            break;
                        } else {
                            count4 = (byte) (count4 + 1);
                        }
                    }
                    if (hasWeapon) {
                        break;
                    }
                    count3 = (byte) (count3 + 1);
                }
                if (hasWeapon) {
                    instance.nextStep();
                }
            } else if (postype == 8 && postype == inputType && GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex] != null) {
                Meridian[] meridians = GameData.getInstance().roles[GameData.roleIndex].meridians;
                if (meridians != null && meridians[0].getLevel(0) > 0) {
                    instance.nextStep();
                }
            }
        }
        return false;
    }

    private void drawTargetHighlight(GL10 gl) {
        if (!CommonUtils.isNullOrEmpty(this.imagePath)) {
            if (!this.imagePath.endsWith(".av") && menuImage == null) {
                menuImage = ResourcePool.getTexture(this.imagePath, 20);
            }
            if (this.targetView != null) {
                if (!CommonUtils.isNullOrEmpty(this.hintText) && this.hintImage == null) {
                    this.hintImage = GlDrawer.createStrokedText(this.hintText, -9758963, -5741, 1, 255, this.paint, 20);
                }
                // Uses the icon's current screen position; highlightRect is recorded from the
                // first frame drawn and then kept.
                int drawX = this.targetView.drawX;
                int drawY = this.targetView.drawY;
                int drawWidth = this.targetView.getWidth();
                int drawHeight = this.targetView.getHeight();
                drawArrow(gl, this.alignment, drawX, drawY, drawWidth, drawHeight, this.hintImage);
                if (this.highlightRect == null) {
                    this.highlightRect = new int[]{drawX, drawY, drawWidth, drawHeight};
                }
            }
        }
    }

    private void drawAnimation(GL10 gl) {
        if (!CommonUtils.isNullOrEmpty(this.imagePath)) {
            // Only .av paths load the frame animation; other paths leave animFrames null, and
            // nothing is drawn.
            if (this.imagePath.endsWith(".av") && this.animFrames == null) {
                this.animFrames = new SpriteAnimation();
                this.animFrames.loadData(this.imagePath, "pics", 20);
            }
            int posx = this.areaPos[0];
            int posy = this.areaPos[1];
            if (!this.fullScreenFlag) {
                if (this.animFrames != null) {
                    this.animFrames.setFlipX(false);
                    this.animFrames.setPosition(posx, posy);
                    this.animFrames.draw(gl);
                    // Moves to the next frame on one frame in three, which slows the animation to
                    // a third of the render rate.
                    if (CityScene.frameCounter % 3 == 0) {
                        this.animFrames.advance(true);
                    }
                }
            } else if (this.animFrames != null) {
                this.animFrames.setFlipX(true);
                this.animFrames.setPosition(posx, posy);
                this.animFrames.draw(gl);
                if (CityScene.frameCounter % 3 == 0) {
                    this.animFrames.advance(true);
                }
            }
        }
    }

    private void drawPicture(GL10 gl) {
        if (!CommonUtils.isNullOrEmpty(this.imagePath)) {
            if (!this.imagePath.endsWith(".av") && menuImage == null) {
                menuImage = ResourcePool.getTexture(this.imagePath, 20);
            }
            if (menuImage != null) {
                // The picture is placed at areaPos, while touches are tested against the script's
                // highlightRect, which is a separate value.
                menuImage.draw(gl, this.areaPos[0], this.areaPos[1], 20);
            }
            if (!CommonUtils.isNullOrEmpty(this.effectName)) {
                // The effect animation reuses the arrowImage field; loadStep clears it, so the
                // effect reloads for each step.
                if (this.arrowImage == null) {
                    this.arrowImage = new SpriteAnimation();
                    this.arrowImage.loadData(this.effectName, "pics", 20);
                }
                if (this.arrowImage != null) {
                    this.arrowImage.setPosition(this.effectPos[0], this.effectPos[1]);
                    this.arrowImage.draw(gl);
                    if (CityScene.frameCounter % 3 == 0) {
                        this.arrowImage.advance(true);
                    }
                }
            }
        }
    }

    public static void stop() {
        if (instance != null) {
            instance.clearTeach();
        }
    }

    private void drawDrag(GL10 gl) {
        // Draws only while there is no target icon or the screen holding it, matched by parentId,
        // is the current city state or function scene.
        if (this.targetView == null || this.targetView.parentId == CityScene.getInstance().state || this.targetView.parentId == FunctionMenu.sceneId) {
            if (!CommonUtils.isNullOrEmpty(this.imagePath)) {
                if (!this.imagePath.endsWith(".av") && menuImage == null) {
                    menuImage = ResourcePool.getTexture(this.imagePath, 20);
                }
                if (this.dragPath != null) {
                    // After maxRounds full passes the step advances, provided the conditions still
                    // pass.
                    if (this.maxRounds != -1 && this.roundCount >= this.maxRounds) {
                        if (checkConditions()) {
                            nextStep();
                        }
                    } else {
                        int cx = this.dragPath[this.pathIndex][0];
                        int cy = this.dragPath[this.pathIndex][1];
                        if (!this.fullScreenFlag) {
                            if (menuImage != null) {
                                menuImage.draw(gl, cx, cy, 20);
                            }
                        } else if (menuImage != null) {
                            menuImage.drawPart(gl, 0, 0, menuImage.getWidth(), menuImage.getHeight(), 2, cx, cy, 20, 255, 1.0d, 1.0d);
                        }
                        // The image moves one curve point every 4 frames, and wrapping to point 0
                        // counts one pass. For example, a 10-point path takes 40 frames per pass,
                        // so maxRounds 2 advances after 80 frames.
                        if (CityScene.frameCounter % 4 == 0) {
                            this.pathIndex++;
                            if (this.pathIndex > this.dragPath.length - 1) {
                                this.pathIndex = 0;
                                this.roundCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    private void loadScript() {
        // Reads /teach/<featureId>.txt. The condition table lies between "condition:" and "end",
        // and tab-separated script rows lie between "script:" and "scriptEnd". If the resource is
        // missing, both tables are left unchanged.
        String script2 = Tools.readTextResource("/teach/" + this.featureId + ".txt");
        if (script2 != null) {
            this.conditions = Tools.parseIntTable(script2, "condition:", "end", null);
            DebugLog.logInts2D(TAG, "loadLocalFile", this.conditions, "教学执行的条件");
            this.script = Tools.parseStringTable(script2, "script:", "scriptEnd", null, "\t");
            DebugLog.logStrings2D(TAG, "loadLocalFile", this.script, "scriptArr2");
        }
    }

    private void drawTip(GL10 gl) {
        if (this.bgImage == null) {
            this.bgImage = ResourcePool.getTexture("/ui/menu_bg33.png", 20);
        }
        if (this.bgImage != null) {
            // Centers the background and places the text area 50 pixels below its top, inset 20 at
            // each side and 40 at the bottom. For example, a 400x300 background on an 800x480
            // screen sits at (200, 90), and its 360x210 text area sits at (220, 140).
            int drawX = (GlDrawer.getScreenWidth() - this.bgImage.getWidth()) / 2;
            int drawY = (GlDrawer.getScreenHeight() - this.bgImage.getHeight()) / 2;
            this.bgImage.draw(gl, drawX, drawY, 20);
            GlDrawer.getInstance(gl).drawText4(gl, "提示", (this.bgImage.getWidth() / 2) + drawX, drawY + 10, -256, -16777216, 1, 17, this.paint);
            int textTop = drawY + 50;
            int width = this.bgImage.getWidth() - 40;
            int height = (this.bgImage.getHeight() - 50) - 40;
            // Built once per step: the text is wrapped to the width less 10 and then resized to
            // its full height, so the ItemList of visible height scrolls it.
            if (this.tipView == null) {
                this.paint.setTextSize(15.0f);
                this.tipView = new TextLayout(App.getInstance().getAppContext(), this.paint, 20);
                this.tipView.setSize(width - 10, height);
                this.tipView.setSpacing(2);
                this.tipView.addText(this.tipContent, "|", -1);
                this.tipView.setSize(width, this.tipView.getTotalHeight());
                this.tipScroll = new ItemList(App.getInstance().getAppContext());
                this.tipScroll.setSize(width, height);
                this.tipScroll.setScrollPolicy(0);
                this.tipScroll.setPosition((GlDrawer.getScreenWidth() - width) / 2, textTop);
                this.tipScroll.addChild(this.tipView);
                this.tipView.setClipArea(this.tipScroll);
            }
            if (this.tipScroll != null) {
                this.tipScroll.draw(gl);
            }
            if (this.arrowImage == null) {
                this.arrowImage = new SpriteAnimation();
                this.arrowImage.loadData("/teach/ttl_arw.av", "pics", 20);
            }
            if (this.arrowImage != null) {
                int drawX2 = ((this.bgImage.getWidth() + drawX) - 20) - 50;
                int drawY2 = (this.bgImage.getHeight() + drawY) - 20;
                this.arrowImage.setPosition(drawX2, drawY2);
                this.arrowImage.draw(gl);
                // Rebuilt every frame as a 30-pixel band across the full background width,
                // centered on the arrow row; onTouchEvent3 uses it for the continue press.
                this.highlightRect = new int[]{drawX, drawY2 - 15, this.bgImage.getWidth(), 30};
                if (CityScene.frameCounter % 3 == 0) {
                    this.arrowImage.advance(true);
                }
                // The size is raised only for the continue label and then set back to 15, so the
                // other text drawn with this paint keeps its size.
                this.paint.setTextSize(22.0f);
                GlDrawer.getInstance(gl).drawText5(gl, "点击这里继续", drawX2 - 50, drawY2 + 8, -983296, -12183031, 40, this.paint);
                this.paint.setTextSize(15.0f);
            }
        }
    }

    final boolean checkConditions() {
        // Every condition row must pass. With no condition table the result is true, and the
        // tutorial goes on.
        if (this.conditions != null) {
            boolean match = true;
            int count = 0;
            while (true) {
                if (count >= this.conditions.length) {
                    break;
                }
                int condiType = this.conditions[count][0];
                if (condiType == 1) {
                    if (GameData.getInstance().getMoney() < this.conditions[count][1]) {
                        DebugLog.logCall(TAG, "checkConditions", "教学条件钱不足，教学结束");
                        match = false;
                        break;
                    }
                } else if (condiType != 2) {
                    if (condiType == 3) {
                        if (GameData.getInstance().getSoulValue() < this.conditions[count][1]) {
                            DebugLog.logCall(TAG, "checkConditions", "教学条件武魂不足，教学结束");
                            match = false;
                            break;
                        }
                    } else if (condiType == 4 && GameData.getInstance().getPartnersExceptMain() == null) {
                        DebugLog.logCall(TAG, "checkConditions", "教学条件没有伙伴，教学结束");
                        match = false;
                        break;
                    }
                } else {
                    // Type 2 rows hold (profession, equip number) pairs after element 0. Only the
                    // first pair whose profession matches the current role is checked against the
                    // type-2 equips. For example, the row {2, 1, 101, 2, 205} with profession 2
                    // requires an equip numbered 205, and the row passes when no pair matches the
                    // profession.
                    Equip[] items = Equip.getEquipsByType(2);
                    int pos = 1;
                    // Stopping at length - 1 keeps pos + 1 inside the row.
                    while (pos < this.conditions[count].length - 1) {
                        int weaponForm = this.conditions[count][pos];
                        int weaponID = this.conditions[count][pos + 1];
                        if (weaponForm == GameData.getInstance().roles[GameData.roleIndex].getProfession()) {
                            boolean contain = false;
                            int itemIndex = 0;
                            while (true) {
                                if (items != null && itemIndex < items.length) {
                                    if (items[itemIndex].getNum() == weaponID) {
                                        contain = true;
                                        break;
                                    }
                                    itemIndex++;
                                } else {
                                    break;
                                }
                            }
                            if (!contain) {
                                DebugLog.logCall(TAG, "checkConditions", "教学条件装备不足，教学结束");
                                match = false;
                            }
                            break;
                        }
                        pos = (byte) (pos + 2);
                    }
                }
                count = (byte) (count + 1);
            }
            // Any failure ends the tutorial and also clears the city's awardHolder and
            // pending-function flag.
            if (!match) {
                instance.clearTeach();
                CityScene.getInstance().awardHolder = null;
                CityScene.getInstance().functionPending = false;
            }
            return match;
        }
        return true;
    }

    private void clearTeach() {
        // The static instance is cleared first, while this object can still finish the call that
        // reached this method. Textures and groups 20 and -20 are released, and the tutorial loads
        // its assets into group 20.
        instance = null;
        App.getInstance().getGameView().releaseTextures(20);
        App.getInstance().getGameView().releaseTextures(-20);
        App.getInstance().getGameView().clearGroup(20);
        App.getInstance().getGameView().clearGroup(-20);
    }

    public void draw(GL10 gl, int panelid) {
        // Nothing is drawn until isStepReady passes. Panel 1 draws only NPC hints, panel 2 only
        // area and button animations, and any other panel id handles icons, pictures, drags and
        // tips.
        if (!CommonUtils.isNullOrEmpty(this.actionType) && isStepReady()) {
            if (panelid == 1) {
                if (this.actionType.equals("点击NPC")) {
                    drawNpcHint(gl);
                }
            } else if (panelid == 2) {
                if (this.actionType.equals("点击区域") || this.actionType.equals("点击按钮")) {
                    drawAnimation(gl);
                }
            } else if (this.actionType.equals("点击功能图标")) {
                // Icon arrows appear only on the main city screen with no function scene open. If
                // the target's direction is 0 or 3 and the function menu exists, the menu must
                // also be in mode 2 with zero scroll offset and speed.
                if (FunctionMenu.sceneId <= 0 && CityScene.getInstance().state == 0 && (this.targetView == null || this.targetView.direction != 0 && this.targetView.direction != 3 || FunctionMenu.getInstance() == null || FunctionMenu.getInstance().mode == 2 && FunctionMenu.getInstance().scrollOffset == 0 && FunctionMenu.getInstance().scrollSpeed == 0)) {
                    drawTargetHighlight(gl);
                }
            } else if (this.actionType.equals("点击图片")) {
                drawPicture(gl);
            } else if (this.actionType.equals("拖拽")) {
                drawDrag(gl);
                // The formation and equipment triggers are polled every frame while a drag step is
                // shown, since they do not come from touches.
                checkTrigger(5, 0, 0);
                checkTrigger(7, 0, 0);
            } else if (this.actionType.equals("提示")) {
                drawTip(gl);
            }
        }
    }

    public boolean onTouchEvent3(MotionEvent event) {
        // Action codes follow MotionEvent: 0 is down, 1 is up and 2 is move. Only picture and tip
        // steps return true and take the touch; all other steps return false.
        if (!isStepReady()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (!CommonUtils.isNullOrEmpty(this.actionType)) {
            if (this.actionType.equals("点击NPC")) {
                if (event.getAction() == 0 && checkTrigger(1, x, y)) {
                    return false;
                }
            } else if (this.actionType.equals("点击功能图标")) {
                // Uses the same rules as draw, so a touch counts only while the icon arrow could
                // be showing.
                if (FunctionMenu.sceneId > 0 || CityScene.getInstance().state != 0) {
                    return false;
                }
                if (this.targetView != null && (this.targetView.direction == 0 || this.targetView.direction == 3)) {
                    if (FunctionMenu.getInstance() != null && (FunctionMenu.getInstance().mode != 2 || FunctionMenu.getInstance().scrollOffset != 0 || FunctionMenu.getInstance().scrollSpeed != 0)) {
                        return false;
                    }
                }
                // The step advances on a release inside the recorded icon rectangle, after the
                // conditions pass.
                if (event.getAction() == 1 && this.highlightRect != null && Tools.rectIntersects(this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3], x, y, 1, 1)) {
                    DebugLog.logCall(TAG, "onTouchEvent()", "doTeach()  4444");
                    if (checkConditions()) {
                        nextStep();
                    }
                    return false;
                }
            } else if (this.actionType.equals("点击区域")) {
                if (event.getAction() == 0 && checkTrigger(1, x, y)) {
                    return false;
                }
            } else if (this.actionType.equals("点击按钮")) {
                // Button steps pass touches to the FrameView, whose TaskDialogListener is set up
                // in loadStep.
                if (this.buttonView != null) {
                    this.buttonView.onTouchEvent2(event);
                }
            } else if (this.actionType.equals("点击图片")) {
                // Picture steps advance on a release inside highlightRect without running
                // checkConditions.
                if (event.getAction() == 1 && this.highlightRect != null && Tools.rectIntersects(this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3], x, y, 1, 1)) {
                    DebugLog.logCall(TAG, "onTouchEvent()", "doTeach()  6666");
                    nextStep();
                }
                return true;
            } else if (!this.actionType.equals("拖拽") && this.actionType.equals("提示")) {
                if (this.tipScroll != null) {
                    this.tipScroll.onTouchEvent2(event);
                }
                // A null highlightRect lets a touch anywhere count. A press inside the rectangle
                // arms it and a release inside completes it; a move keeps it armed, while any
                // other action or a touch outside disarms it.
                if (this.highlightRect == null || (x >= this.highlightRect[0] && y >= this.highlightRect[1] && x <= this.highlightRect[0] + this.highlightRect[2] && y <= this.highlightRect[1] + this.highlightRect[3])) {
                    if (event.getAction() == 0) {
                        this.touchStarted = true;
                    } else if (event.getAction() != 2) {
                        if (event.getAction() == 1) {
                            if (this.touchStarted) {
                                this.touchStarted = false;
                                DebugLog.logCall(TAG, "onTouchEvent()", "doTeach()  7777");
                                if (checkConditions()) {
                                    nextStep();
                                }
                            }
                        } else {
                            this.touchStarted = false;
                        }
                    }
                } else {
                    this.touchStarted = false;
                }
                return true;
            }
        }
        return false;
    }

    public void loadStep() {
        // With no script table the step has no action, and draw and touch handling stay idle.
        if (this.script == null) {
            this.actionType = null;
            return;
        }
        // step must be a valid row index; nextStep checks this, while checkStep takes its index
        // straight from stepTargets.
        String[] node = this.script[this.step];
        DebugLog.logCall(TAG, "doTeach", "执行功能" + this.featureId + "教学:step=" + this.step + "," + node[1]);
        // Clears every per-step cache so the new step reloads its own image, text, animation and
        // hit rectangle.
        menuImage = null;
        this.animFrames = null;
        this.hintImage = null;
        this.highlightRect = null;
        this.dragPath = null;
        this.pathIndex = 0;
        this.stepCondition = null;
        this.requirement = null;
        this.stepTargets = null;
        this.extraTable = null;
        this.effectName = null;
        this.arrowImage = null;
        this.tipView = null;
        this.tipScroll = null;
        // NPC step columns: image, arrow direction, NPC id, hint text and trigger.
        if (node[1].equals("点击NPC")) {
            this.actionType = node[1];
            this.imagePath = node[2];
            this.alignment = Tools.parseByte(node[3]);
            this.npcId = Tools.parseInt(node[4]);
            this.hintText = node[5];
            this.stepCondition = Tools.splitToInts(node[6], ",");
        } else if (node[1].equals("点击功能图标")) {
            this.actionType = node[1];
            this.imagePath = node[2];
            this.alignment = Tools.parseByte(node[3]);
            this.hintText = node[4];
        } else if (node[1].equals("点击区域")) {
            this.actionType = node[1];
            this.imagePath = node[2];
            this.fullScreenFlag = Tools.isOneString(node[3]);
            this.areaPos = Tools.splitToInts(node[4], ",");
            this.hintText = node[5];
            this.highlightRect = Tools.splitToInts(node[6], ",");
            this.requirement = Tools.split2(node[7], ",");
            this.stepCondition = Tools.splitToInts(node[8], ",");
            this.stepTargets = Tools.splitToInts(node[9], "|");
            this.extraTable = Tools.splitToIntTable(node[10], "|", ",");
        } else if (node[1].equals("点击按钮")) {
            this.actionType = node[1];
            this.imagePath = node[2];
            this.fullScreenFlag = Tools.isOneString(node[3]);
            this.areaPos = Tools.splitToInts(node[4], ",");
            this.hintText = node[5];
            this.highlightRect = Tools.splitToInts(node[6], ",");
            this.requirement = Tools.split2(node[7], ",");
            this.stepCondition = Tools.splitToInts(node[8], ",");
            this.stepTargets = Tools.splitToInts(node[9], "|");
            this.extraTable = Tools.splitToIntTable(node[10], "|", ",");
            // The touch area covers the script's hit rectangle, and its listener is given this
            // tutorial.
            this.buttonView = new FrameView(this, App.getInstance().getAppContext(), this.highlightRect[0], this.highlightRect[1], this.highlightRect[2], this.highlightRect[3]);
            this.buttonView.setClickListener(new TaskDialogListener(this));
        } else if (node[1].equals("点击图片")) {
            this.actionType = node[1];
            this.imagePath = node[2];
            this.areaPos = Tools.splitToInts(node[3], ",");
            this.highlightRect = Tools.splitToInts(node[4], ",");
            // The effect animation and its position are optional columns, read only when the row
            // has more than 5 columns.
            if (node.length > 5) {
                this.effectName = node[5];
                this.effectPos = Tools.splitToInts(node[6], ",");
            }
        } else if (node[1].equals("拖拽")) {
            this.actionType = node[1];
            this.imagePath = node[2];
            this.fullScreenFlag = Tools.isOneString(node[3]);
            this.areaPos = Tools.splitToInts(node[4], ",");
            this.dragTarget = Tools.splitToInts(node[5], ",");
            this.maxRounds = Tools.parseInt(node[6]);
            this.roundCount = 0;
            // Builds the drag curve from areaPos to dragTarget, with 10 passed as the curve
            // parameter.
            this.dragPath = CommonUtils.buildCurve(this.areaPos[0], this.areaPos[1], this.dragTarget[0], this.dragTarget[1], 10);
            this.requirement = Tools.split2(node[7], ",");
            this.stepCondition = Tools.splitToInts(node[8], ",");
            this.stepTargets = Tools.splitToInts(node[9], "|");
            this.extraTable = Tools.splitToIntTable(node[10], "|", ",");
        } else if (node[1].equals("提示")) {
            this.actionType = node[1];
            // Tip steps set no requirement, so they are shown at once.
            this.tipContent = node[2];
            this.tipView = null;
            this.tipScroll = null;
        }
    }

    public void nextStep() {
        // Past the last row the tutorial ends and clears the same city fields that a failed
        // checkConditions clears.
        this.step++;
        if (this.step < this.script.length) {
            loadStep();
            return;
        }
        DebugLog.logCall(TAG, "nextStep", "功能" + this.featureId + "教学结束");
        clearTeach();
        CityScene.getInstance().awardHolder = null;
        CityScene.getInstance().functionPending = false;
    }

    // Checks whether the screen required by the current step is showing.
    public boolean isStepReady() {
        boolean ready = false;
        // With no requirement the step is always ready. Requirement type 1 names a screen, and
        // type 2 needs a message to be present.
        if (this.requirement != null) {
            byte typeid = Tools.parseByte(this.requirement[0]);
            if (typeid == 1) {
                int id = Tools.parseInt(this.requirement[1]);
                // Id 0 means the main city screen with no function scene. Id 49 needs the hero
                // menu in mode 2, and other ids must equal the city state or the function scene
                // id.
                if (id == 0) {
                    if (FunctionMenu.sceneId == 0 && CityScene.getInstance().state == 0) {
                        ready = true;
                    }
                } else if (id == 49) {
                    if (HeroMenu.getInstance() != null && HeroMenu.getInstance().mode == 2) {
                        ready = true;
                    }
                } else if (id == CityScene.getInstance().state || id == FunctionMenu.sceneId) {
                    // With a third element, ids 30, 13, 3 and 4 compare that screen's state or
                    // mode with it, and any other id stays not ready. Without a third element a
                    // matching screen is enough.
                    if (this.requirement.length >= 3) {
                        int subid = Tools.parseInt(this.requirement[2]);
                        if (id == 30) {
                            if (PartnerSummonScreen.getInstance() != null && PartnerSummonScreen.getInstance().state == subid) {
                                ready = true;
                            }
                        } else if (id == 13) {
                            if (SoulRefineScreen.getInstance() != null && SoulRefineScreen.getInstance().screenMode == subid) {
                                ready = true;
                            }
                        } else if (id == 37) {
                            if (NpcDialog.getInstance() != null) {
                                int count = 0;
                                while (NpcDialog.getInstance().options != null && count < NpcDialog.getInstance().options.length) {
                                    // For the NPC dialog, the step is ready when requirement[2]
                                    // starts with the text of any dialog option.
                                    if (this.requirement[2].startsWith(NpcDialog.getInstance().options[count].text)) {
                                        return true;
                                    }
                                    count = (byte) (count + 1);
                                }
                                return ready;
                            }
                        } else if ((id == 4 || id == 3) && EquipSoulPanel.getInstance() != null && EquipSoulPanel.mode == subid) {
                            ready = true;
                        }
                    } else {
                        ready = true;
                    }
                }
            } else if (typeid == 2) {
                // Type 2 is ready while a message with id requirement[1] exists in slot 1; any
                // other type is never ready.
                if (App.getInstance().getGameView().getMessageAt(1, Tools.parseInt(this.requirement[1])) != null) {
                    ready = true;
                }
            }
        } else {
            ready = true;
        }
        return ready;
    }
}
