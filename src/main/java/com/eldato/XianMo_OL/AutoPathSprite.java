/*
 * A map sprite that wanders inside its own rectangle, chases the player and reacts to touching the
 * player, driven once per frame by syncFrame. Each frame it first tests contact with the player's
 * rect. On contact, if the scene is in state 0, it hands itself to CityScene and starts or resets
 * the scene's battle state. Otherwise the player being inside hitRect sets a chase target, and an
 * idle sprite picks a random point in hitRect at most once per pathInterval. It then steps posX
 * and posY toward the target, and drawOverlay outlines hitRect.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.BossBattlePage;
import com.eldato.UI.WorldBossUI;
import com.eldato.graphics.GlDrawer;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class AutoPathSprite
        extends PathMover {
    /**
     * Left at its default of 0, the value a new sprite's state field also starts with.
     */
    static byte STATE_IDLE;
    static byte STATE_TRACKING = 1;
    static byte STATE_ARRIVED = 2;
    static byte STEP_SIZE = 7;
    short[] pathPoints;
    int[] cachedPos;
    int[] cachedSize;
    byte state;
    boolean hasHitRect;
    /**
     * Laid out as x, y, width, height. It bounds random wandering and is the zone where the player
     * gets chased.
     */
    short[] hitRect;
    /**
     * Point to walk toward as {x, y}; null means the sprite stands still.
     */
    private short[] target;
    /**
     * Zero means no wander point has been picked yet, so the first idle frame picks one at once.
     */
    private long lastPathTime;
    /**
     * Milliseconds between random wander points.
     */
    private long pathInterval = 5000L;

    public AutoPathSprite() {
        this.serial = CityScene.nextFrame();
        this.kind = 1;
        setStatus((byte) 5);
    }

    public void syncFrame() {
        // While the game view holds a type-1 message, or the sprite is hidden, nothing moves and
        // no contact is checked.
        if ((App.getInstance().getGameView().hasMessageOfType(1)) || (!isVisible())) {
            return;
        }
        // A sprite in STATE_ARRIVED gets no processing at all.
        if ((this.state == STATE_IDLE) || (this.state == STATE_TRACKING)) {
            int i;
            int j;
            byte k;
            short[] playerRect = GameData.getInstance().roles[GameData.roleIndex].getRect(1);
            short[] ownRect = getRect(1);
            // Contact is either overlapping rects or centres within half the own width or height
            // plus 10 on both axes; e.g. an own rect 40 wide allows an x gap of up to 30. If
            // either rect is null, the no-contact branch runs instead.
            if ((playerRect != null) && (ownRect != null) &&
                    ((Tools.intersectsShortRects(playerRect, ownRect)) ||
                            ((Math.abs(GameData.getInstance().roles[GameData.roleIndex].posX - this.posX) <=
                                    ownRect[2] / 2 + 10) && (Math.abs(GameData.getInstance().roles[GameData.roleIndex].posY - this.posY) <= ownRect[3] / 2 + 10)))) {
                // Contact in any other scene state does nothing, and the sprite also does not move
                // that frame.
                if (CityScene.getInstance().state == 0) {
                    CityScene.getInstance().battleResult = this;
                    if (CityScene.getInstance().bossActive) {
                        // Codes -5 and -6 route to the world boss UI and the boss battle page; any
                        // other code starts nothing, but the scene resets below still run.
                        if (CityScene.getInstance().battleOverCode == -5) {
                            if (WorldBossUI.getInstance() != null) {
                                WorldBossUI.getInstance().startBattle();
                            }
                        } else if ((CityScene.getInstance().battleOverCode == -6) && (BossBattlePage.getInstance() != null)) {
                            BossBattlePage.getInstance().startBattle();
                        }
                    } else {
                        CityScene.getInstance().viewingBattleLog = false;
                        CityScene.getInstance().resetBoss();
                    }
                    CityScene.getInstance().resetPlayerState();
                    CityScene.getInstance().releaseResources();
                    // Dropping the target stops any walk in progress.
                    this.target = null;
                }
            } else {
                // A player inside hitRect puts the sprite into tracking and re-aims it at the
                // player's current position every frame. Leaving drops it back to idle but keeps
                // the last target, so it finishes walking there.
                if (this.hasHitRect) {
                    if ((this.hitRect != null) && (playerRect != null)) {
                        if (Tools.rectIntersects(this.hitRect[0], this.hitRect[1], this.hitRect[2], this.hitRect[3], playerRect[0], playerRect[1], playerRect[2], playerRect[3])) {
                            if (this.state == STATE_IDLE) {
                                this.state = AutoPathSprite.STATE_TRACKING;
                                this.target = new short[]{GameData.getInstance().roles[GameData.roleIndex].posX, GameData.getInstance().roles[GameData.roleIndex].posY};
                            } else if (this.state == AutoPathSprite.STATE_TRACKING) {
                                this.target = new short[]{GameData.getInstance().roles[GameData.roleIndex].posX, GameData.getInstance().roles[GameData.roleIndex].posY};
                            }
                        } else {
                            this.state = AutoPathSprite.STATE_IDLE;
                        }
                    }
                }
                // Example: with the 5000 ms interval and a pick at t=1000, the next pick comes on
                // the first idle frame after t=6000.
                if ((this.state == STATE_IDLE) &&

                        (this.hasHitRect) &&
                        ((this.lastPathTime == 0L) || (System.currentTimeMillis() - this.lastPathTime > this.pathInterval))) {
                    this.lastPathTime = System.currentTimeMillis();
                    this.target = new short[]{(short) CommonUtils.randomInt(this.hitRect[0], this.hitRect[0] + this.hitRect[2]), (short) CommonUtils.randomInt(this.hitRect[1], this.hitRect[1] + this.hitRect[3])};
                }
                if ((this.target != null) && (this.hitRect != null)) {
                    // Per-axis step for this frame. Each axis moves by it but is clamped at the
                    // target, so it never overshoots.
                    k = getStep();
                    if (this.target[0] < this.posX) {
                        if (this.posX - k >= this.target[0]) {
                            this.posX = (short) (this.posX - k);
                        } else {
                            // Clamp: e.g. posX 100, target 95 and step 7 would give 93, so posX
                            // lands on 95 instead.
                            this.posX = (short) (this.posX - (this.posX - this.target[0]));
                        }
                        if (this.owner.getAnimIndex() != 2) {
                            setAction(2);
                        }
                        // j marks the x axis as arrived, and i below does the same for y.
                        j = this.target[0] == this.posX ? 1 : 0;
                    } else if (this.target[0] <= this.posX) {
                        if (this.owner.getAnimIndex() != 2) {
                            setAction(2);
                        }
                        j = 1;
                    } else {
                        if (this.posX + k <= this.target[0]) {
                            this.posX = (short) (this.posX + k);
                        } else {
                            this.posX = (short) (this.posX + (this.target[0] - this.posX));
                        }
                        // Moving right uses action 3; moving left or standing level on x uses
                        // action 2.
                        if (this.owner.getAnimIndex() != 3) {
                            setAction(3);
                        }
                        j = this.target[0] == this.posX ? 1 : 0;
                    }
                    // The y axis uses the same clamped stepping but never changes the action.
                    if (this.target[1] < this.posY) {
                        if (this.posY - k >= this.target[1]) {
                            this.posY = (short) (this.posY - k);
                        } else {
                            this.posY = (short) (this.posY - (this.posY - this.target[1]));
                        }
                        i = this.target[1] == this.posY ? 1 : 0;
                    } else if (this.target[1] <= this.posY) {
                        i = 1;
                    } else {
                        if (this.posY + k <= this.target[1]) {
                            this.posY = (short) (this.posY + k);
                        } else {
                            this.posY = (short) (this.posY + (this.target[1] - this.posY));
                        }
                        i = this.target[1] == this.posY ? 1 : 0;
                    }
                    // Only when both axes arrive is the target dropped; action 2 then becomes 0
                    // and action 3 becomes 1.
                    if ((j != 0) && (i != 0)) {
                        this.target = null;
                        if (this.owner.getAnimIndex() == 2) {
                            setAction(0);
                        } else if (this.owner.getAnimIndex() == 3) {
                            setAction(1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void drawOverlay(GL10 gl) {
        // The owner is drawn first, so the rectangle outline sits on top of it.
        if (this.owner != null) {
            this.owner.drawOverlay(gl);
        }
        if (this.hitRect != null) {
            GlDrawer drawer = GlDrawer.getInstance(gl);
            // The rectangle goes from (x, y) to (x + width, y + height) in a fixed colour.
            drawer.drawRect(gl, this.hitRect[0], this.hitRect[1], this.hitRect[0] + this.hitRect[2], this.hitRect[1] + this.hitRect[3], -16776961, false);

        }
    }
}
