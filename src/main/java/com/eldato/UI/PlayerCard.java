/*
 * Builds and draws a two-speaker dialogue card. The constructor picks a random variant of the
 * titled entry in GameContext.forecastInfo, copies its lines, and resolves the left and right
 * portraits and names through GameContext.roleInfo. It then writes the player label over every
 * "*". Each draw lazily rebuilds the shared game.bubble layout from the current line, places it
 * beside the portrait of the side chosen by line parity, and reveals it row by row. Touch-up
 * events either finish the reveal or advance to the next line, clearing game.bubble so the next
 * draw rebuilds it.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class PlayerCard {
    private Texture2D leftHead;
    private String leftName;
    private Texture2D rightHead;
    private String rightName;
    /**
     * Variant number picked in the constructor; loadEntry matches it against column 1 of the rows
     * sharing the title, and it stays 0 when no row shares the title.
     */
    private int style;
    final GameContext game;
    private String[] texts;
    private String title;
    /**
     * Position in texts; even values put the card on the left speaker and odd values on the right,
     * and it wraps to 0 when the last line is dismissed.
     */
    private int textIndex;
    /**
     * Divides the bg09 height into slotCount + 1 parts that set how far the bubble is raised.
     */
    int slotCount = 2;
    /**
     * Row of the bubble being revealed; rows below it draw in full, and a value past the last row
     * means the whole line is shown.
     */
    private int revealIndex = 0;
    /**
     * Pixel width of the revealIndex row shown so far.
     */
    private int scrollOffset = 0;

    /**
     * Creates a player dialogue card entry.
     * <p>
     * Purpose: Resolve dialogue text and portraits from title/headTable lookups.
     * Inputs: {@code index} slot id, {@code str_title} speaker title key.
     * Outputs: Initialized player-card state used by bubble rendering.
     */
    public PlayerCard(GameContext game, int index, String str_title) {
        this.game = game;
        if (str_title != null && str_title != "") {
            this.title = str_title;
            // countMatching reads this.title rather than its argument, so the title must be
            // assigned first.
            int num_str = countMatching(str_title);
            if (num_str > 0) {
                this.style = CommonUtils.randomInt(1, num_str);
            }
            DebugLog.print(String.valueOf(GameContext.TAG) + "====str_title:" + str_title + "====num_str:" + num_str + "===num_stye:" + this.style);
            // Runs after style is chosen, because loadEntry selects the row whose column 1 equals
            // style.
            loadEntry();
            // The slot index is shown one-based: index 2 yields "3号选手".
            replacePlaceholder(String.valueOf(index + 1) + "号选手");
        }
    }

    /**
     * Advances character-reveal state for dialogue text printing.
     * <p>
     * Purpose: Create typewriter effect by incrementally revealing visible pixels.
     * Inputs: {@code tb} row layout state, global reveal step config.
     * Outputs: Updated {@code revealIndex}/{@code scrollOffset} for rendering pass.
     */
    private void advanceReveal(TextLayout tb) {
        if (tb != null && this.revealIndex <= tb.getRowCount() - 1) {
            // A row counts as revealed once the offset reaches its width, and the next row then
            // starts from zero; e.g. with charWidth 20 and a 50-px row, calls give 20, 40, 60, and
            // the fourth call moves on.
            if (this.scrollOffset >= tb.getRowWidth(this.revealIndex)) {
                this.revealIndex++;
                this.scrollOffset = 0;
                return;
            }
            this.scrollOffset += this.game.charWidth;
        }
    }

    /**
     * Draws dialogue text with progressive reveal clipping.
     * <p>
     * Purpose: Render already-complete lines and partially reveal the active line.
     * Inputs: {@code gl}, {@code tb}, text anchor/align arguments.
     * Outputs: Incremental bubble text reveal each frame.
     */
    private void drawRevealed(GL10 gl, TextLayout tb, int align) {
        if (tb != null) {
            // Advancing only on even frames gives one charWidth step per two frames.
            if (CityScene.frameCounter % 2 == 0) {
                advanceReveal(tb);
            }
            short offsetY = 0;
            for (int i = 0; i < tb.getRowCount(); i++) {
                if (i < this.revealIndex) {
                    tb.drawRowAligned(gl, i, tb.posX, tb.posY + offsetY, align);
                } else if (i == this.revealIndex) {
                    int h = tb.getRowHeight(i);
                    // The clip is scrollOffset wide and padded 4 px above and below the row
                    // height; rows after revealIndex are not drawn at all.
                    GlDrawer.getInstance(gl).setClip(gl, tb.posX, (tb.posY + offsetY) - 4, this.scrollOffset, h + 8);
                    tb.drawRowAligned(gl, i, tb.posX, tb.posY + offsetY, align);
                    GlDrawer.getInstance(gl).restoreClip(gl);
                }
                // Hidden rows still add their height, so each row keeps a fixed y whatever the
                // reveal progress.
                offsetY = (short) (tb.getRowHeight(i) + offsetY);
            }
        }
    }

    private int countMatching(String str_title) {
        int count = 0;
        if (str_title == "" || str_title == null) {
            return 0;
        }
        for (int i = 0; GameContext.forecastInfo != null && i < GameContext.forecastInfo.length; i++) {
            if (this.title.equals(GameContext.forecastInfo[i][0])) {
                count++;
            }
        }
        return count;
    }

    private void loadEntry() {
        int index = -1;
        int num_head = -1;
        int index2 = 0;
        while (true) {
            // Takes the first row with the same title whose column 1 parses to style; if none
            // matches, index stays -1 and texts and both portraits stay unset.
            if (GameContext.forecastInfo == null || index2 >= GameContext.forecastInfo.length) {
                break;
            } else if (this.title.equals(GameContext.forecastInfo[index2][0])) {
                num_head = Tools.parseInt(GameContext.forecastInfo[index2][1]);
                if (this.style == num_head) {
                    index = index2;
                    break;
                }
            }
            index2++;
        }
        if (index != -1) {
            // Columns 0 to 3 hold title, variant, left role id and right role id, and everything
            // from column 4 on is the dialogue lines; a 7-column row yields 3 lines.
            this.texts = new String[(GameContext.forecastInfo[index].length - 4)];
            System.arraycopy(GameContext.forecastInfo[index], 4, this.texts, 0, this.texts.length);
            // Pass 2 fills the left speaker and pass 3 the right, each matched by id against
            // column 0 of roleInfo, taking the portrait key from column 3 and the name from column
            // 1.
            for (int i = 2; i <= 3; i++) {
                int num_leftHead = Tools.parseInt(GameContext.forecastInfo[index][i]);
                String str_headt = "";
                String str_name = "";
                int j = 0;
                while (true) {
                    if (GameContext.roleInfo == null || j >= GameContext.roleInfo.length) {
                        break;
                    } else if (num_leftHead == Tools.parseInt(GameContext.roleInfo[j][0])) {
                        str_headt = GameContext.roleInfo[j][3];
                        str_name = GameContext.roleInfo[j][1];
                        break;
                    } else {
                        j++;
                    }
                }
                // A role id absent from roleInfo leaves that side's head null, and draw then skips
                // that side's bubble.
                if (str_headt != "") {
                    if (i == 2) {
                        this.leftHead = loadHead(str_headt);
                        this.leftName = str_name;
                    } else {
                        this.rightHead = loadHead(str_headt);
                        this.rightName = str_name;
                    }
                }
            }
        }
    }

    private Texture2D loadHead(String str_head) {
        if (str_head == "" || str_head == null) {
            return null;
        }
        return ResourcePool.getTexture("/head/" + str_head, GameContext.getImageFlag());
    }

    private void createBubble() {
        // game.bubble is shared state built only when null, so it keeps the line it was built with
        // until onTouchEvent clears it.
        if (this.game.bubble == null) {
            this.game.bubble = new TextLayout(this.game.getContext(), this.game.textPaint, -GameContext.getImageFlag());
            this.game.bubble.setSize(270, 85);
            this.game.bubble.addText(this.texts[this.textIndex], "\r\n", -1);
        }
    }

    public void reset() {
        this.scrollOffset = 0;
        this.revealIndex = 0;
    }

    /**
     * Handles dialogue card tap progression.
     * <p>
     * Purpose: First tap completes current text; subsequent taps advance dialogue sequence.
     * Inputs: {@code event} touch input.
     * Outputs: Advances {@code textIndex}, closes card at end, clears bubble object.
     */
    public void onTouchEvent(MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP, so the card reacts on release.
        if (event.getAction() == 1) {
            if (this.game.bubble == null || this.revealIndex > this.game.bubble.getRowCount() - 1) {
                this.textIndex++;
                if (this.textIndex == this.texts.length) {
                    this.game.playerCardShown = false;
                    this.textIndex = 0;
                }
                reset();
                // Clearing the shared bubble makes the next draw rebuild it from the new
                // textIndex.
                this.game.bubble = null;
                return;
            }
            // Otherwise the tap finishes the line at once: a revealIndex equal to the row count
            // makes drawRevealed draw every row in full.
            this.revealIndex = this.game.bubble.getRowCount();
        }
    }

    public void replacePlaceholder(String placeHolder) {
        for (int i = 0; this.texts != null && i < this.texts.length; i++) {
            this.texts[i] = Tools.replaceAllLiteral(this.texts[i], "*", placeHolder);
        }
    }

    /**
     * Draws left/right speaker portrait and dialogue bubble.
     * <p>
     * Purpose: Select side based on text parity and place portrait/name/text accordingly.
     * Inputs: {@code gl} render context.
     * Outputs: Rendered character card for current dialogue step.
     */
    public void draw(GL10 gl) {
        createBubble();
        // E.g. a 90-px bg09 with slotCount 2 gives slot 30, so the bubble sits 60 px above posy.
        int slot = this.game.bg09.getHeight() / (this.slotCount + 1);
        int posy = this.game.originY + this.game.bgSecond.getHeight();
        // Even lines belong to the left speaker anchored at originX, and odd lines to the right
        // speaker anchored at the far edge of bgSecond.
        if (this.textIndex % 2 == 0) {
            int posx = this.game.originX;
            this.game.bg09.drawPart(gl, 0, 0, this.game.bg09.getWidth(), this.game.bg09.getHeight(), 2, posx, posy, 36, 255, 1.0d, 1.0d);
            if (this.leftHead != null) {
                this.leftHead.draw(gl, posx, posy, 36);
                GlDrawer.getInstance(gl).drawText4(gl, this.leftName, (this.leftHead.getWidth() / 2) + posx, posy, this.game.textColor, this.game.shadowColor, 1, 33, this.game.textPaint);
                int posx2 = posx + this.leftHead.getWidth() + 10;
                int posy2 = posy - (slot * 2);
                if (this.game.bubble != null) {
                    this.game.bubble.setPosition2(posx2, posy2);
                    drawRevealed(gl, this.game.bubble, 0);
                    return;
                }
                return;
            }
            return;
        }
        int posx3 = this.game.originX + this.game.bgSecond.getWidth();
        this.game.bg09.draw(gl, posx3, posy, 40);
        if (this.rightHead != null) {
            this.rightHead.drawPart(gl, 0, 0, this.rightHead.getWidth(), this.rightHead.getHeight(), 2, posx3, posy, 40, 255, 1.0d, 1.0d);
            GlDrawer.getInstance(gl).drawText4(gl, this.rightName, posx3 - (this.rightHead.getWidth() / 2), posy, this.game.textColor, this.game.shadowColor, 1, 33, this.game.textPaint);
            // The bubble ends 10 px left of the portrait, so its box width is subtracted too: a
            // 100-px head and a 270-px box place it 380 px left of posx3.
            int posx4 = (posx3 - this.rightHead.getWidth()) - 10 - this.game.bubble.boxWidth;
            int posy3 = posy - (slot * 2);
            if (this.game.bubble != null) {
                this.game.bubble.setPosition2(posx4, posy3);
                drawRevealed(gl, this.game.bubble, 0);
            }
        }
    }
}
