/*
 * Renders and drives a full-screen tournament betting panel as a singleton widget: `create` resets
 * its flags and rebuilds the two item lists, then sets `stage` to 0. The first `draw` call sees
 * stage 0 and runs `loadResources`, which fetches every texture under one pool id, builds the
 * buttons once and moves `stage` to 1. After that, `draw` paints a shared header, one of four tab
 * panels chosen by `stage` (1 to 4), any open popup and, at stage 5, a loading overlay.
 * `onTouchEvent2` routes touches using the same `stage` and popup flags. `close` hands control
 * back to the city scene and drops the large textures through `recycle`.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shares one instance through the static `instance` field, so `create` must run before
 * `getInstance` returns anything other than null.
 */
public class TournamentBetScreen extends Widget {
    /**
     * Set only by `create` and never cleared here, so the same widget and its buttons are reused
     * each time the screen reopens.
     */
    private static TournamentBetScreen instance;
    static final String TAG = TournamentBetScreen.class.getSimpleName() + " ";
    /**
     * Drives both `draw` and `onTouchEvent2`: 0 means resources are not loaded yet, 1 to 4 select
     * a tab panel, and 5 shows the loading overlay.
     */
    byte stage;

    /**
     * Runs once per frame and does nothing while the widget is hidden. The order of the calls is
     * the layering: background and header first, then the panel for the current stage, then the
     * rank selector and head image, then popups, then the stage 5 overlay on top.
     */
    @Override
    public void draw(GL10 gl) {
        if (isShown()) {
            // Loading is lazy, on the first frame after `create`. `loadResources` ends by setting
            // `stage` to 1, so the rest of this same call already draws tab 1.
            if (this.stage == 0) {
                loadResources();
            }
            // Everything below the background depends on `returnButton`, which exists only after
            // `loadResources` has run, so the header and panels are skipped until then.
            if (bgImage1 != null) {
                bgImage1.draw(gl, getX(), getY(), 20);
            }
            int screenW = GlDrawer.getScreenWidth();
            int screenH = GlDrawer.getScreenHeight();
            if (returnButton != null) {
                // Anchors the return button to the right edge of the background, inset by 15.
                // Example: a background 800 wide and a button 60 wide give returnX = 800 - 60 - 15
                // = 725.
                int returnX = bgImage1.getWidth() - returnButton.getWidth2() - 15;
                returnButton.setPosition(returnX, getY() + 15);
                returnButton.draw(gl);
                // Places the help icon one button width to the left of the return button, so with
                // the numbers above helpX = 725 - 60 = 665. The image and the touchable
                // `HelpButton` share that position.
                int helpX = returnX - returnButton.getWidth2();
                int helpY = getY() + 17;
                helpImage1.draw(gl, helpX, helpY, 20);
                helpButton.setPosition(helpX, helpY);
                helpButton.draw(gl);
                // -1 is opaque white as an ARGB int. Each coloured label below switches the shared
                // paint to its colour and then back to -1, so later text is not tinted.
                paint.setColor(-1);
                GlDrawer.getInstance(gl).drawText5(gl, "\u670d\u52a1\u5668\u65f6\u95f4\uff1a" + GameData.getServerTime(),
                        helpX - 8, helpY + 15, 24, paint);
                paint.setColor(-5203447);
                GlDrawer.getInstance(gl).drawText5(gl, "\u5f00\u59cb\u65f6\u95f48\u670810\u65e516:00", 608, 77, 20, paint);
                paint.setColor(-1);
                // Reads the active role from the shared role array using the static index. The
                // profile block is skipped when that slot is null.
                Partner2 partner = GameData.getInstance().roles[GameData.roleIndex];
                if (partner != null) {
                    // The name uses a larger text size than the stat rows. Size 15 is restored
                    // right after, and the stat rows step down in 20-pixel rows from y 65 to y
                    // 185.
                    paint.setTextSize(18.0F);
                    GlDrawer.getInstance(gl).drawText4(gl, partner.name, 8, 47, -2182050, -11269587, 1, 6, paint);
                    paint.setTextSize(15.0F);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb31\u670d", 8, 65, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, partner.getLevel() + "\u7ea7" + partner.getProfName(), 8, 85, 20,
                            paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u58f0\u671b " + GameData.getInstance().getReputation(), 8, 105,
                            20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u94f6\u4e24 " + GameData.getInstance().getMoney(), 8, 125, 20,
                            paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u91d1\u952d " + GameData.getInstance().getGoldHammer(), 8, 145, 20,
                            paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u8fde\u80dc 0", 8, 165, 4, paint);
                    GlDrawer.getInstance(gl).drawText5(gl,
                            "\u6218\u529b " + GameData.getInstance().getBattlePower(GameData.getInstance().roles),
                            8, 185, 20, paint);
                }
                // The four tabs sit in a row at y 412, spaced 70 pixels apart starting from x 526.
                // Each is drawn only once `loadResources` has created it.
                if (tab1Button != null) {
                    tab1Button.setPosition(526, 412);
                    tab1Button.draw(gl);
                }
                if (tab2Button != null) {
                    tab2Button.setPosition(596, 412);
                    tab2Button.draw(gl);
                }
                if (tab3Button != null) {
                    tab3Button.setPosition(666, 412);
                    tab3Button.draw(gl);
                }
                if (tab4Button != null) {
                    tab4Button.setPosition(736, 412);
                    tab4Button.draw(gl);
                }
                // Tab 1 shows the player list on its own background, with a fixed three-column
                // table beside it. The rows step 23 pixels from y 148 to y 309, and the columns
                // are at x 514, 643 and 723.
                if (this.stage == 1) {
                    bgImage2.draw(gl, 181, 109, 20);
                    if (playerList != null) {
                        playerList.draw(gl);
                    }
                    GlDrawer.getInstance(gl).drawText5(gl, "1.\u5c71\u5927\u738b\u5706\u5706", 514, 148, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "2.\u7325\u7410\u4e09\u6728", 514, 171, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "3.\u767d\u4e91", 514, 194, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "4.\u77f3\u5934", 514, 217, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "5.\u5c4c\u4e1d\u7537\u58eb", 514, 240, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "6.\u5c71\u5927\u738b\u5706\u5706", 514, 263, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "7.\u5c71\u5927\u738b\u5706\u5706", 514, 286, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "8.\u5c71\u5927\u738b\u5706\u5706", 514, 309, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb32\u670d", 643, 148, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb33\u670d", 643, 171, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb31\u670d", 643, 194, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb32\u670d", 643, 217, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb37\u670d", 643, 240, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb35\u670d", 643, 263, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb33\u670d", 643, 286, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb36\u670d", 643, 309, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "150", 723, 148, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "140", 723, 171, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "130", 723, 194, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "120", 723, 217, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "100", 723, 240, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "90", 723, 263, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "80", 723, 286, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "60", 723, 309, 20, paint);
                    // -65536 is opaque red as an ARGB int. It marks the separate row at y 360
                    // before the colour returns to white.
                    paint.setColor(-65536);
                    GlDrawer.getInstance(gl).drawText5(gl, "12.\u5357\u5bab\u6e05\u98ce", 514, 360, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb31\u670d", 643, 360, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "50", 723, 360, 20, paint);
                    paint.setColor(-1);
                } else if (this.stage == 2) {
                    // Tab 2 draws the bracket: a frame piece for each value in `selectedSlots`,
                    // then the effect widgets, then fourteen slot buttons and their name labels.
                    if (selectedSlots != null) {
                        for (int n = 0; n < selectedSlots.length; n++) {
                            // Values 1 to 12 index `slotPositions` as `slot - 1`. Any other value
                            // falls to `default`, so `slotPositions` is never read for it and
                            // nothing is drawn.
                            int slot = selectedSlots[n];
                            // each bracket slot clips and draws the frame with its own orientation
                            switch (slot) {
                                // The clip starts 10 pixels inside the frame width to the left of
                                // the slot point and is 30 pixels shorter than the frame. Example:
                                // slot 1 at (420, 195) with a frame 100 wide clips from x 330, y
                                // 195, width 100.
                                case 1:
                                    GlDrawer.getInstance(gl).setClip(gl,
                                            slotPositions[slot - 1][0] - panelFrame.getWidth() + 10,
                                            slotPositions[slot - 1][1], panelFrame.getWidth(),
                                            panelFrame.getHeight() - 30);
                                    panelFrame.drawPart(gl, 0, 0, panelFrame.getWidth(), panelFrame.getHeight(), 2,
                                            slotPositions[slot - 1][0], slotPositions[slot - 1][1], 24, 255, 1.0, 1.0);
                                    break;
                                // Uses the same clip rectangle and draw call as slot 1, for the
                                // left-column positions 5 and 7.
                                case 5:
                                case 7:
                                    GlDrawer.getInstance(gl).setClip(gl,
                                            slotPositions[slot - 1][0] - panelFrame.getWidth() + 10,
                                            slotPositions[slot - 1][1], panelFrame.getWidth(),
                                            panelFrame.getHeight() - 30);
                                    panelFrame.drawPart(gl, 0, 0, panelFrame.getWidth(), panelFrame.getHeight(), 2,
                                            slotPositions[slot - 1][0], slotPositions[slot - 1][1], 24, 255, 1.0, 1.0);
                                    break;
                                // Raises the clip 50 pixels above the slot point and uses the full
                                // frame height, then draws the frame with the part mode 3 and
                                // anchor 40 used by these lower slots.
                                case 2:
                                case 6:
                                case 8:
                                    GlDrawer.getInstance(gl).setClip(gl,
                                            slotPositions[slot - 1][0] - panelFrame.getWidth() + 10,
                                            slotPositions[slot - 1][1] - 50, panelFrame.getWidth(),
                                            panelFrame.getHeight());
                                    panelFrame.drawPart(gl, 0, 0, panelFrame.getWidth(), panelFrame.getHeight(), 3,
                                            slotPositions[slot - 1][0], slotPositions[slot - 1][1], 40, 255, 1.0, 1.0);
                                    break;
                                // Right-hand slots clip from the slot point itself rather than
                                // from a frame width to its left, and draw the frame whole instead
                                // of through `drawPart`.
                                case 3:
                                case 9:
                                case 11:
                                    GlDrawer.getInstance(gl).setClip(gl, slotPositions[slot - 1][0],
                                            slotPositions[slot - 1][1], panelFrame.getWidth(),
                                            panelFrame.getHeight() - 30);
                                    panelFrame.draw(gl, slotPositions[slot - 1][0], slotPositions[slot - 1][1], 20);
                                    break;
                                // Same raised, full-height clip as slots 2, 6 and 8, but with no
                                // leftward offset and with part mode 1 and anchor 36.
                                case 4:
                                case 10:
                                case 12:
                                    GlDrawer.getInstance(gl).setClip(gl, slotPositions[slot - 1][0],
                                            slotPositions[slot - 1][1] - 50, panelFrame.getWidth(),
                                            panelFrame.getHeight());
                                    panelFrame.drawPart(gl, 0, 0, panelFrame.getWidth(), panelFrame.getHeight(), 1,
                                            slotPositions[slot - 1][0], slotPositions[slot - 1][1], 36, 255, 1.0, 1.0);
                                    break;
                                // Values outside 1 to 12 leave the clip untouched, so the
                                // `restoreClip` after the switch still runs for them.
                                default:
                                    break;
                            }
                            // Restores the clip after every entry so that one slot's rectangle
                            // never cuts off the next slot, the effects or the buttons drawn
                            // later.
                            GlDrawer.getInstance(gl).restoreClip(gl);
                        }
                    }
                    // Each entry is drawn only if non-null, so the array may hold gaps.
                    if (effects != null && effects.length > 0) {
                        for (int n = 0; n < effects.length; n++) {
                            if (effects[n] != null) {
                                effects[n].draw(gl);
                            }
                        }
                    }
                    // Button `k` takes row `k-1` of `buttonPositions`. All fourteen buttons are
                    // assumed to exist here, which `loadResources` guarantees before `stage` can
                    // reach 2.
                    slot1Button.setPosition(buttonPositions[0][0], buttonPositions[0][1]);
                    slot1Button.draw(gl);
                    slot2Button.setPosition(buttonPositions[1][0], buttonPositions[1][1]);
                    slot2Button.draw(gl);
                    slot3Button.setPosition(buttonPositions[2][0], buttonPositions[2][1]);
                    slot3Button.draw(gl);
                    slot4Button.setPosition(buttonPositions[3][0], buttonPositions[3][1]);
                    slot4Button.draw(gl);
                    slot5Button.setPosition(buttonPositions[4][0], buttonPositions[4][1]);
                    slot5Button.draw(gl);
                    slot6Button.setPosition(buttonPositions[5][0], buttonPositions[5][1]);
                    slot6Button.draw(gl);
                    slot7Button.setPosition(buttonPositions[6][0], buttonPositions[6][1]);
                    slot7Button.draw(gl);
                    slot8Button.setPosition(buttonPositions[7][0], buttonPositions[7][1]);
                    slot8Button.draw(gl);
                    slot9Button.setPosition(buttonPositions[8][0], buttonPositions[8][1]);
                    slot9Button.draw(gl);
                    slot10Button.setPosition(buttonPositions[9][0], buttonPositions[9][1]);
                    slot10Button.draw(gl);
                    slot11Button.setPosition(buttonPositions[10][0], buttonPositions[10][1]);
                    slot11Button.draw(gl);
                    slot12Button.setPosition(buttonPositions[11][0], buttonPositions[11][1]);
                    slot12Button.draw(gl);
                    slot13Button.setPosition(buttonPositions[12][0], buttonPositions[12][1]);
                    slot13Button.draw(gl);
                    slot14Button.setPosition(buttonPositions[13][0], buttonPositions[13][1]);
                    slot14Button.draw(gl);
                    paint.setColor(-1);
                    // Loops over the static `nicknames` array and indexes `nameLabelPositions`
                    // with the same counter, so both arrays need at least as many rows as there
                    // are names (14 and 14 here).
                    for (int n = 0; nicknames != null && n < nicknames.length; n++) {
                        GlDrawer.getInstance(gl).drawText5(gl, nicknames[n], nameLabelPositions[n][0],
                                nameLabelPositions[n][1], 3, paint);
                    }
                } else if (this.stage == 3) {
                    // Tab 3 shows the role portrait twice, once normally at x 238 and once through
                    // `drawPart` mode 2 at x 580, above the bet panel and the two bet buttons.
                    bgImage3.draw(gl, 181, 109, 20);
                    // The portrait is fetched once, from the active role's head alias, and kept
                    // afterwards. `recycle` does not clear it.
                    if (roleHeadImage == null) {
                        String s = Partner2.getRoleHeadAliasById(
                                GameData.getInstance().roles[GameData.roleIndex].getId());
                        if (s != null) {
                            roleHeadImage = ResourcePool.getTexture("/rolehead/" + s, getResourceId());
                        }
                    }
                    if (roleHeadImage != null) {
                        roleHeadImage.draw(gl, 238, 127, 20);
                        roleHeadImage.drawPart(gl, 0, 0, roleHeadImage.getWidth(), roleHeadImage.getHeight(), 2,
                                580, 127, 20, 255, 1.0, 1.0);
                    }
                    // Drawing holds the panel's monitor, so any other code that synchronizes on
                    // the same panel cannot change it mid-frame.
                    if (betPanel != null) {
                        synchronized (betPanel) {
                            betPanel.draw(gl);
                        }
                    }
                    // Once a bet is placed and not locked, a label replaces both buttons and they
                    // are hidden so they stop taking touches. If the bet is also locked, neither
                    // the label nor the buttons are drawn.
                    if (betPlaced) {
                        if (!betLocked) {
                            paint.setColor(-1581036);
                            GlDrawer.getInstance(gl).drawText5(gl, "\u5df2\u4e0b\u6ce8", 317, 332, 17, paint);
                            paint.setColor(-1);
                            betButton.setVisible(false);
                            betButton2.setVisible(false);
                        }
                    } else if (betButton != null) {
                        // Centres the two buttons on x 317 and x 678, the left and right halves of
                        // the panel. Example: a button 120 wide lands at x 317 - 60 = 257. The
                        // second button is offset by the first button's width, and both come from
                        // the same textures.
                        betButton.setPosition(317 - betButton.getWidth2() / 2, 332);
                        betButton.setVisible(true);
                        betButton.draw(gl);
                        betButton2.setPosition(678 - betButton.getWidth2() / 2, 332);
                        betButton2.setVisible(true);
                        betButton2.draw(gl);
                    }
                } else if (this.stage == 4) {
                    // Tab 4 shows a profile card with fixed text around the view button, plus the
                    // head image drawn to the right of the background's lower edge.
                    bgImage4.draw(gl, 181, 109, 20);
                    paint.setColor(-1583845);
                    paint.setTextSize(19.0F);
                    // Uses the `partner` read at the top of the header block, so this line depends
                    // on that role slot.
                    GlDrawer.getInstance(gl).drawText5(gl, partner.name, 365, 195, 17, paint);
                    paint.setTextSize(15.0F);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u661f\u6cb31\u670d", 360, 245, 24, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "96\u7ea7\u6218\u795e", 370, 245, 20, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u6218\u529b\uff1a98735", 360, 270, 24, paint);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u8eab\u4ef7\uff1a1\u4ebf3\u5343\u4e07", 370, 270, 20, paint);
                    paint.setColor(-13793355);
                    // The label is centred vertically on the view button, which sits at y 320.
                    // Example: a button 40 high puts the label at y 340.
                    GlDrawer.getInstance(gl).drawText5(gl, "\u67e5\u770b\u593a\u51a0\u5386\u7a0b", 360,
                            viewButton.getHeight2() / 2 + 320, 10, paint);
                    viewButton.setPosition(367, 320);
                    viewButton.setVisible(true);
                    viewButton.draw(gl);
                    paint.setColor(-1);
                    if (headImage != null) {
                        headImage.drawPart(gl, 0, 0, headImage.getWidth(), headImage.getHeight(), 2,
                                181 + bgImage4.getWidth(), bgImage4.getHeight() + 109 - 23, 40, 255, 1.0, 1.0);
                    }
                }
                // The selector is re-placed every frame at (198, 70). The label after it is
                // positioned from the selector's own X plus its width, with a 5-pixel gap.
                if (rankSelector != null) {
                    rankSelector.setPosition(198, 70);
                    rankSelector.draw(gl);
                }
                paint.setColor(-1581036);
                GlDrawer.getInstance(gl).drawText5(gl, "\u5207\u6362", rankSelector.getX() + rankSelector.getWidth2() + 5,
                        rankSelector.getY() + 8, 20, paint);
                paint.setColor(-1);
                // The head image is anchored to the bottom-left corner of the screen, at x 0 and y
                // equal to the screen height.
                if (headImage != null) {
                    headImage.draw(gl, 0, screenH, 36);
                }
            }
            // Each popup flag draws the same centred frame with the close button in its top-right
            // corner and a title 15 pixels below the top edge. The flags are independent, so
            // several frames can stack.
            if (showMyGuess) {
                popupFrame.draw(gl, screenW / 2, screenH / 2, 3);
                // Places the close button flush with the right edge of the centred frame. Example:
                // screen 800, frame 400 and close button 40 give (800 - 400) / 2 + 400 - 40 = 560.
                int closeX = (screenW - popupFrame.getWidth()) / 2 + popupFrame.getWidth() - closeButton.getWidth2();
                // The top of the centred frame. Example: screen 480 and frame 300 give y 90.
                int popupY = (screenH - popupFrame.getHeight()) / 2;
                closeButton.setVisible(true);
                closeButton.setPosition(closeX, popupY);
                closeButton.draw(gl);
                paint.setColor(-1848258);
                GlDrawer.getInstance(gl).drawText5(gl, "\u6211\u7684\u7ade\u731c", screenW / 2, popupY + 15, 3, paint);
                paint.setColor(-1);
            }
            // The record popup uses the same frame and close-button layout as the guess popup,
            // with a different title.
            if (showMyRecord) {
                popupFrame.draw(gl, screenW / 2, screenH / 2, 3);
                int closeX = (screenW - popupFrame.getWidth()) / 2 + popupFrame.getWidth() - closeButton.getWidth2();
                int popupY = (screenH - popupFrame.getHeight()) / 2;
                closeButton.setVisible(true);
                closeButton.setPosition(closeX, popupY);
                closeButton.draw(gl);
                paint.setColor(-1848258);
                GlDrawer.getInstance(gl).drawText5(gl, "\u6211\u7684\u6218\u7ee9", screenW / 2, popupY + 15, 3, paint);
                paint.setColor(-1);
            }
            if (showEventReward) {
                popupFrame.draw(gl, screenW / 2, screenH / 2, 3);
                int closeX = (screenW - popupFrame.getWidth()) / 2 + popupFrame.getWidth() - closeButton.getWidth2();
                int popupY = (screenH - popupFrame.getHeight()) / 2;
                closeButton.setVisible(true);
                closeButton.setPosition(closeX, popupY);
                closeButton.draw(gl);
                paint.setColor(-1848258);
                GlDrawer.getInstance(gl).drawText5(gl, "\u8d5b\u4e8b\u5956\u52b1", screenW / 2, popupY + 15, 3, paint);
                paint.setColor(-1);
            }
            // The ranking popup uses the alternative frame texture, so its close position is
            // computed from `popupFrameAlt`'s size.
            if (showScoreRank) {
                popupFrameAlt.draw(gl, screenW / 2, screenH / 2, 3);
                int closeX = (screenW - popupFrameAlt.getWidth()) / 2 + popupFrameAlt.getWidth()
                        - closeButton.getWidth2();
                int popupY = (screenH - popupFrameAlt.getHeight()) / 2;
                closeButton.setVisible(true);
                closeButton.setPosition(closeX, popupY);
                closeButton.draw(gl);
                paint.setColor(-1848258);
                GlDrawer.getInstance(gl).drawText5(gl, "\u8eab\u4ef7\u6392\u884c", screenW / 2, popupY + 15, 3, paint);
                paint.setColor(-1);
            }
            // Repaints the guess popup after the other three, so it ends up over any of them that
            // are open at the same time.
            if (showMyGuess) {
                popupFrame.draw(gl, screenW / 2, screenH / 2, 3);
                int closeX = (screenW - popupFrame.getWidth()) / 2 + popupFrame.getWidth() - closeButton.getWidth2();
                int popupY = (screenH - popupFrame.getHeight()) / 2;
                closeButton.setVisible(true);
                closeButton.setPosition(closeX, popupY);
                closeButton.draw(gl);
                paint.setColor(-1848258);
                GlDrawer.getInstance(gl).drawText5(gl, "\u6211\u7684\u7ade\u731c", screenW / 2, popupY + 15, 3, paint);
                paint.setColor(-1);
            }
            // Stage 5 prefers the screen's own overlay widget. If that is null, it falls back to
            // the city scene's loading animation, frozen on frame 0.
            if (this.stage == 5) {
                if (loadingOverlay != null) {
                    loadingOverlay.draw(gl);
                } else if (CityScene.getInstance().loadingAnim != null) {
                    CityScene.getInstance().loadingAnim.setFrame(0);
                    // Entries 2 and 3 of the bounds array give the width and height used for
                    // scaling. When no bounds are returned, the animation is drawn unscaled.
                    short[] bounds = CityScene.getInstance().loadingAnim.getBounds();
                    if (bounds != null) {
                        short width = bounds[2];
                        short height = bounds[3];
                        // Stretches the animation to fill the screen on each axis on its own.
                        // Example: an 800-wide screen and 400-wide bounds give a scaleX of 2.0.
                        float scaleX = (float) GlDrawer.getScreenWidth() / width;
                        float scaleY = (float) GlDrawer.getScreenHeight() / height;
                        CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
                    } else {
                        CityScene.getInstance().loadingAnim.draw(gl);
                    }
                    CityScene.getInstance().drawLoadingText(gl, "\u52a0\u8f7d\u4e2d", false);
                }
            }
        }
    }

    /**
     * Returns false only when the widget is hidden. While it is shown, every touch is consumed, so
     * nothing underneath receives it.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean handled = false;
        if (isShown()) {
            // While `busy` is set, touches are swallowed without reaching any child.
            if (busy) {
                handled = true;
            } else {
                // With no popup open, normal routing applies. If any of the four popup flags is
                // set, only the close button gets the event and the rest of the screen is inert.
                if (!showEventReward && !showScoreRank && !showMyRecord && !showMyGuess) {
                    // Hides the close button whenever no popup is open, so that it does not linger
                    // after its popup flag is cleared elsewhere.
                    if (closeButton != null) {
                        closeButton.setVisible(false);
                    }
                    // Shared controls are tried before panel content, in this order: help, return,
                    // rank selector, then the tabs from 4 down to 1. The first child that reports
                    // handling the event ends routing.
                    if (stage == 1 || stage == 2 || stage == 3 || stage == 4) {
                        if (helpButton != null && helpButton.onTouchEvent2(event)) {
                            return true;
                        }
                        if (returnButton != null && returnButton.onTouchEvent2(event)) {
                            return true;
                        }
                        if (rankSelector != null && rankSelector.onTouchEvent2(event)) {
                            return true;
                        }
                        if (tab4Button != null && tab4Button.onTouchEvent2(event)) {
                            return true;
                        }
                        if (tab3Button != null && tab3Button.onTouchEvent2(event)) {
                            return true;
                        }
                        if (tab2Button != null && tab2Button.onTouchEvent2(event)) {
                            return true;
                        }
                        if (tab1Button != null && tab1Button.onTouchEvent2(event)) {
                            return true;
                        }
                        if (stage == 1) {
                            // Tab 1 forwards the touch only to the scrolling player list.
                            if (playerList != null && playerList.onTouchEvent2(event)) {
                                return true;
                            }
                        } else if (stage == 2) {
                            // Every slot button receives the event, and their results are ignored.
                            // More than one button may react, and routing continues to the
                            // catch-all below.
                            slot1Button.onTouchEvent2(event);
                            slot2Button.onTouchEvent2(event);
                            slot3Button.onTouchEvent2(event);
                            slot4Button.onTouchEvent2(event);
                            slot5Button.onTouchEvent2(event);
                            slot6Button.onTouchEvent2(event);
                            slot7Button.onTouchEvent2(event);
                            slot8Button.onTouchEvent2(event);
                            slot9Button.onTouchEvent2(event);
                            slot10Button.onTouchEvent2(event);
                            slot11Button.onTouchEvent2(event);
                            slot12Button.onTouchEvent2(event);
                            slot13Button.onTouchEvent2(event);
                            slot14Button.onTouchEvent2(event);
                        } else if (stage == 3) {
                            // On tab 3 the bet panel gets the first chance, then the two bet
                            // buttons.
                            if (betPanel != null && betPanel.onTouchEvent2(event)) {
                                return true;
                            }
                            if (betButton != null && betButton.onTouchEvent2(event)) {
                                return true;
                            }
                            if (betButton2 != null && betButton2.onTouchEvent2(event)) {
                                return true;
                            }
                        } else if (stage == 4 && viewButton != null && viewButton.onTouchEvent2(event)) {
                            return true;
                        }
                    }
                    // The stage 5 overlay is reachable only outside the tab stages, and only when
                    // the screen supplies its own overlay widget.
                    if (stage == 5 && loadingOverlay != null && loadingOverlay.onTouchEvent2(event)) {
                        return true;
                    }
                } else if (closeButton != null && closeButton.onTouchEvent2(event)) {
                    return true;
                }
                // Unmatched touches still count as handled, keeping them from reaching widgets
                // behind this full-screen panel.
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Releases the four backgrounds, the head image and the bracket selection. Because
     * `loadResources` checks `bgImage1`, the next load fetches the textures again, while buttons
     * and the role portrait are kept.
     */
    @Override
    public void recycle() {
        bgImage1 = null;
        bgImage2 = null;
        bgImage3 = null;
        bgImage4 = null;
        headImage = null;
        selectedSlots = null;
    }

    /**
     * Undoes the effects of opening the screen: the city scene state is restored, textures are
     * dropped, and the guide and function menu are told that function 77 is finished.
     */
    @Override
    public void close() {
        // Copies this widget's gravity value into the city scene's state field, as it stands.
        CityScene.getInstance().state = getGravity();
        recycle();
        // The guide step check and the menu deselect both use the id 77, so a change to one of
        // them should be matched in the other.
        TeachGuide.checkStep(1, 77);
        FunctionMenu.getInstance().setFunctionSelected(77, false);
    }

    /**
     * Returns the singleton after putting it back into a fresh state. Flags, names and both item
     * lists are reset on every call, while loaded textures and buttons survive unless `recycle`
     * ran.
     */
    public static TournamentBetScreen create(Context context) {
        if (instance == null) {
            instance = new TournamentBetScreen(context);
        }
        // Makes the widget attached and visible again, in case an earlier `close` or removal left
        // it hidden.
        instance.setRemoved(false);
        instance.setVisible(true);
        // Clears the bet state and all four popup flags, so a reopened screen shows no bet label
        // and no popup.
        instance.betPlaced = false;
        instance.betLocked = false;
        instance.showMyGuess = false;
        instance.showMyRecord = false;
        instance.showScoreRank = false;
        instance.showEventReward = false;

        // Fills every entry of the static name array with the same label. The array is shared by
        // all instances and always holds 14 entries.
        for (int i = 0; i < nicknames.length; i++) {
            nicknames[i] = "\u4e09\u6728";
        }

        // Builds new list objects each time, replacing the previous ones and the child panels they
        // held.
        instance.initPlayerList();
        instance.initBetPanel();

        // Forces the next `draw` to run `loadResources`, which also moves `stage` back to tab 1.
        instance.stage = 0;
        return instance;
    }

    /**
     * Private, so instances come only from `create`. Fake bold applies to every label this widget
     * draws through the shared paint.
     */
    private TournamentBetScreen(Context context) {
        super(context);
        paint.setFakeBoldText(true);
    }

    /**
     * Returns null until `create` has been called at least once.
     */
    public static TournamentBetScreen getInstance() {
        return instance;
    }

    /**
     * Both lists are rebuilt by `create`, and both are drawn and touched only on their own tabs (1
     * and 3).
     */
    private ItemList playerList;
    private ItemList betPanel;
    private Button2 returnButton;
    private Button2 tab1Button;
    private Button2 tab2Button;
    private Button2 tab3Button;
    private Button2 tab4Button;
    private Button2 viewButton;
    private Button2 confirmButton;

    /**
     * Fourteen bracket buttons. Positions, name labels and `getSlotButton` all use the same
     * 1-to-14 numbering.
     */
    private Button2 slot1Button;
    private Button2 slot2Button;
    private Button2 slot3Button;
    private Button2 slot4Button;
    private Button2 slot5Button;
    private Button2 slot6Button;
    private Button2 slot7Button;
    private Button2 slot8Button;
    private Button2 slot9Button;
    private Button2 slot10Button;
    private Button2 slot11Button;
    private Button2 slot12Button;
    private Button2 slot13Button;
    private Button2 slot14Button;

    private Texture2D bgImage1;
    private Texture2D bgImage2;
    private Texture2D bgImage3;
    private Texture2D bgImage4;
    private Texture2D headImage;
    private Texture2D roleHeadImage;
    private Texture2D popupFrame;
    private Texture2D popupFrameAlt;
    private Texture2D numberSheet;
    /**
     * The bracket frame texture, reused for every piece that `draw` clips out in tab 2.
     */
    Texture2D panelFrame;
    private Texture2D panelBackground;
    /**
     * Each digit is one twelfth of the number sheet's width, and the full sheet height.
     */
    private int digitWidth;
    private int digitHeight;

    /**
     * Together with `betLocked`, this chooses what tab 3 shows under the bet panel. `create`
     * resets both to false.
     */
    boolean betPlaced;
    private boolean betLocked;
    private Button2 betButton;
    private Button2 betButton2;

    /**
     * Popup visibility flags. Any one of them set makes `onTouchEvent2` route touches to the close
     * button only.
     */
    boolean showMyGuess;
    boolean showMyRecord;
    boolean showScoreRank;
    boolean showEventReward;

    private Button2 closeButton;
    /**
     * When true, every touch is consumed without dispatch.
     */
    private boolean busy;
    /**
     * Background pairs that `updateSlotButtons` assigns to bracket buttons. The flipped copies
     * come from the extra `true` argument to `getTexture`.
     */
    private Texture2D slotNormalFlipped;
    private Texture2D slotPressedFlipped;
    Texture2D slotNormal;
    Texture2D slotPressed;
    Texture2D extraImage1;
    Texture2D extraImage2;

    private Texture2D btnNormal;
    private Texture2D btnNormalFlipped;
    private Texture2D btnPressed;
    private Texture2D btnPressedFlipped;
    private Texture2D helpImage1;
    private Texture2D helpImage2;

    private HelpButton helpButton;
    private Texture2D tab1Normal;
    private Texture2D tab1Pressed;
    private Texture2D tab2Normal;
    private Texture2D tab2Pressed;
    private Texture2D tab3Normal;
    private Texture2D tab3Pressed;
    private Texture2D tab4Normal;
    private Texture2D tab4Pressed;

    private Texture2D closeButtonImage;
    private Texture2D closePressedImage;
    private Texture2D returnBtn;
    private Texture2D returnBtnPressed;
    /**
     * A three-item selector, placed every frame at (198, 70) and drawn over every tab.
     */
    ComboBox rankSelector;

    private Texture2D loginArrow;
    /**
     * One shared paint for all text on this screen. Every colour or size change is reset after
     * use, and the rest of the drawing relies on white at size 15 as the default.
     */
    Paint paint = Tools.createPaint(Paint.Style.FILL, 15.0F);
    /**
     * Static and sized 14, one name per bracket button, drawn at the matching row of
     * `nameLabelPositions`.
     */
    static String[] nicknames = new String[14];
    /**
     * Bracket pieces to draw in tab 2, as values 1 to 12. `recycle` sets it to null, which skips
     * that loop.
     */
    int[] selectedSlots;
    /**
     * Twelve anchor points for bracket frame pieces, indexed by slot value minus one.
     */
    private int[][] slotPositions = {
            {420, 195}, {420, 319}, {551, 195}, {550, 320},
            {339, 155}, {339, 240}, {340, 275}, {339, 360},
            {631, 155}, {630, 240}, {631, 275}, {630, 360}
    };
    /**
     * Fourteen top-left points for `slot1Button` to `slot14Button`, in that order.
     */
    private int[][] buttonPositions = {
            {204, 142}, {204, 222}, {204, 262}, {204, 342},
            {660, 142}, {660, 222}, {660, 262}, {660, 342},
            {284, 182}, {284, 302}, {580, 182}, {580, 302},
            {364, 242}, {500, 242}
    };
    /**
     * Each label sits 53 pixels right and 15 pixels below its button's point. Example: button 1 at
     * (204, 142) has its label at (257, 157).
     */
    private int[][] nameLabelPositions = {
            {257, 157}, {257, 237}, {257, 277}, {257, 357},
            {713, 157}, {713, 237}, {713, 277}, {713, 357},
            {337, 197}, {337, 317}, {633, 197}, {633, 317},
            {417, 257}, {553, 257}
    };
    /**
     * Extra widgets drawn over the bracket in tab 2. Null or empty means none.
     */
    Widget[] effects = null;
    /**
     * When non-null, replaces the city scene's loading animation at stage 5 and receives touches
     * in that stage.
     */
    Widget loadingOverlay;
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static long HOUR_MILLIS = 3600000L;
    public static long screenWidth = 0L;
    public static long lastTickB = 0L;
    public static long lastTickC = 0L;
    public static long lastTickD = 0L;
    public static String logDirectory = "/stridserverfight_log/";

    /**
     * The single pool id under which every texture on this screen is requested.
     */
    public static int getResourceId() {
        return 1077;
    }

    /**
     * Updates the backgrounds of a bracket pair and one connected button for a value from 1 to 12.
     * Odd values fix the first button of a pair as pressed and give its partner the flipped pair;
     * even values do the reverse. The third button in each case is fixed as pressed. Backgrounds
     * set by earlier calls are never reset here.
     */
    final void updateSlotButtons(int stage) {
        // Shifts the 1-based value to 0-based case labels. Values outside 1 to 12 reach `default`
        // and change nothing.
        switch (stage - 1) {
            default:
                break;
            // Value 1, for example: buttons 9 and 13 show pressed in both states, and button 10
            // gets the flipped normal and flipped pressed pair.
            case 0:
                slot9Button.setNormalBackground(slotPressed);
                slot9Button.setFocusBackground(slotPressed);
                slot10Button.setNormalBackground(slotNormalFlipped);
                slot10Button.setFocusBackground(slotPressedFlipped);
                slot13Button.setNormalBackground(slotPressed);
                slot13Button.setFocusBackground(slotPressed);
                break;

            case 1:
                slot9Button.setNormalBackground(slotNormalFlipped);
                slot9Button.setFocusBackground(slotPressedFlipped);
                slot10Button.setNormalBackground(slotPressed);
                slot10Button.setFocusBackground(slotPressed);
                slot13Button.setNormalBackground(slotPressed);
                slot13Button.setFocusBackground(slotPressed);
                break;

            case 2:
                slot11Button.setNormalBackground(slotPressed);
                slot11Button.setFocusBackground(slotPressed);
                slot12Button.setNormalBackground(slotNormalFlipped);
                slot12Button.setFocusBackground(slotPressedFlipped);
                slot14Button.setNormalBackground(slotPressed);
                slot14Button.setFocusBackground(slotPressed);
                break;

            case 3:
                slot11Button.setNormalBackground(slotNormalFlipped);
                slot11Button.setFocusBackground(slotPressedFlipped);
                slot12Button.setNormalBackground(slotPressed);
                slot12Button.setFocusBackground(slotPressed);
                slot14Button.setNormalBackground(slotPressed);
                slot14Button.setFocusBackground(slotPressed);
                break;

            // Values 5 to 12 act on the outer pairs (1-2, 3-4, 5-6 and 7-8), with the connected
            // button drawn from 9 to 12.
            case 4:
                slot1Button.setNormalBackground(slotPressed);
                slot1Button.setFocusBackground(slotPressed);
                slot2Button.setNormalBackground(slotNormalFlipped);
                slot2Button.setFocusBackground(slotPressedFlipped);
                slot9Button.setNormalBackground(slotPressed);
                slot9Button.setFocusBackground(slotPressed);
                break;

            case 5:
                slot1Button.setNormalBackground(slotNormalFlipped);
                slot1Button.setFocusBackground(slotPressedFlipped);
                slot2Button.setNormalBackground(slotPressed);
                slot2Button.setFocusBackground(slotPressed);
                slot9Button.setNormalBackground(slotPressed);
                slot9Button.setFocusBackground(slotPressed);
                break;

            case 6:
                slot3Button.setNormalBackground(slotPressed);
                slot3Button.setFocusBackground(slotPressed);
                slot4Button.setNormalBackground(slotNormalFlipped);
                slot4Button.setFocusBackground(slotPressedFlipped);
                slot10Button.setNormalBackground(slotPressed);
                slot10Button.setFocusBackground(slotPressed);
                break;

            case 7:
                slot3Button.setNormalBackground(slotNormalFlipped);
                slot3Button.setFocusBackground(slotPressedFlipped);
                slot4Button.setNormalBackground(slotPressed);
                slot4Button.setFocusBackground(slotPressed);
                slot10Button.setNormalBackground(slotPressed);
                slot10Button.setFocusBackground(slotPressed);
                break;

            case 8:
                slot5Button.setNormalBackground(slotPressed);
                slot5Button.setFocusBackground(slotPressed);
                slot6Button.setNormalBackground(slotNormalFlipped);
                slot6Button.setFocusBackground(slotPressedFlipped);
                slot11Button.setNormalBackground(slotPressed);
                slot11Button.setFocusBackground(slotPressed);
                break;

            case 9:
                slot5Button.setNormalBackground(slotNormalFlipped);
                slot5Button.setFocusBackground(slotPressedFlipped);
                slot6Button.setNormalBackground(slotPressed);
                slot6Button.setFocusBackground(slotPressed);
                slot11Button.setNormalBackground(slotPressed);
                slot11Button.setFocusBackground(slotPressed);
                break;

            case 10:
                slot7Button.setNormalBackground(slotPressed);
                slot7Button.setFocusBackground(slotPressed);
                slot8Button.setNormalBackground(slotNormalFlipped);
                slot8Button.setFocusBackground(slotPressedFlipped);
                slot12Button.setNormalBackground(slotPressed);
                slot12Button.setFocusBackground(slotPressed);
                break;

            case 11:
                slot7Button.setNormalBackground(slotNormalFlipped);
                slot7Button.setFocusBackground(slotPressedFlipped);
                slot8Button.setNormalBackground(slotPressed);
                slot8Button.setFocusBackground(slotPressed);
                slot12Button.setNormalBackground(slotPressed);
                slot12Button.setFocusBackground(slotPressed);
                break;
        }
    }

    /**
     * Maps 1 to 14 onto the matching slot button. Zero, negative numbers and anything above 14
     * return null.
     */
    private Button2 getSlotButton(int slot) {
        Button2 button = null;
        if (slot > 0) {
            switch (slot) {
                case 1:
                    button = slot1Button;
                    break;

                case 2:
                    button = slot2Button;
                    break;

                case 3:
                    button = slot3Button;
                    break;

                case 4:
                    button = slot4Button;
                    break;

                case 5:
                    button = slot5Button;
                    break;

                case 6:
                    button = slot6Button;
                    break;

                case 7:
                    button = slot7Button;
                    break;

                case 8:
                    button = slot8Button;
                    break;

                case 9:
                    button = slot9Button;
                    break;

                case 10:
                    button = slot10Button;
                    break;

                case 11:
                    button = slot11Button;
                    break;

                case 12:
                    button = slot12Button;
                    break;

                case 13:
                    button = slot13Button;
                    break;

                case 14:
                    button = slot14Button;
                    break;
            }
        }
        return button;
    }

    /**
     * Creates a new 250 × 220 list at (214, 148) and fills it with four result panels built from
     * fixed three-word arrays.
     */
    private void initPlayerList() {
        playerList = new ItemList(getContext());
        playerList.setSize(250, 220);
        playerList.setOrientation(0);
        playerList.setPosition(214, 148);
        // Each array is handed to one result panel, in the order winner, verb, other side.
        String as[] = {
                "\u8BE5\u6B7B\u7684\u4E09\u6728", "\u6218\u80DC\u4E86", "\u77F3\u5934"
        };
        String as1[] = {
                "\u5706\u5706", "\u6218\u80DC\u4E86", "\u8BE5\u6B7B\u7684\u4E09\u6728"
        };
        String as2[] = {
                "\u9752\u7AF9", "\u6218\u80DC\u4E86", "\u8FDC\u5C71"
        };
        String as3[] = {
                "\u9752\u7AF9", "\u60DC\u8D25\u4E8E", "\u767D\u4E91"
        };
        String as4[] = {
                "\u5706\u5706", "\u6218\u80DC\u4E86", "\u767D\u4E91"
        };
        BattleResultPanel resultPanel1 = new BattleResultPanel(this, getContext(), as);
        playerList.addChild(resultPanel1);
        BattleResultPanel resultPanel2 = new BattleResultPanel(this, getContext(), as1);
        playerList.addChild(resultPanel2);
        BattleResultPanel resultPanel3 = new BattleResultPanel(this, getContext(), as2);
        playerList.addChild(resultPanel3);
        BattleResultPanel resultPanel4 = new BattleResultPanel(this, getContext(), as3);
        playerList.addChild(resultPanel4);
    }

    /**
     * Creates a new 491 × 140 list at (240, 235) holding a single opponent panel for tab 3.
     */
    private void initBetPanel() {
        betPanel = new ItemList(getContext());
        betPanel.setSize(491, 140);
        betPanel.setOrientation(0);
        betPanel.setPosition(240, 235);
        BattleOpponentPanel opponentPanel = new BattleOpponentPanel(this, getContext());
        betPanel.addChild(opponentPanel);
    }

    /**
     * Runs only from `draw` while `stage` is 0. Textures load when `bgImage1` is null. Each widget
     * is built only if it does not exist yet, so a reload after `recycle` keeps the existing
     * buttons, which still hold the textures they were given when first created.
     */
    private void loadResources() {
        if (bgImage1 == null) {
            bgImage1 = ResourcePool.getTexture("/ui/kfdtbg01.jpg", getResourceId());
            bgImage2 = ResourcePool.getTexture("/ui/kfdtbg02.jpg", getResourceId());
            bgImage3 = ResourcePool.getTexture("/ui/kfdtbg03.jpg", getResourceId());
            bgImage4 = ResourcePool.getTexture("/ui/kfdtbg04.jpg", getResourceId());

            popupFrame = ResourcePool.getTexture("/ui/bpzbg05.png", getResourceId());
            popupFrameAlt = ResourcePool.getTexture("/ui/bpzbg06.png", getResourceId());
            loginArrow = ResourcePool.getTexture("/ui/login_arw.png", getResourceId());
            panelBackground = ResourcePool.getTexture("/ui/bpbg09.png", getResourceId());
            panelFrame = ResourcePool.getTexture("/ui/bpzbg03.png", getResourceId());
            numberSheet = ResourcePool.getTexture("/battle/num.png", getResourceId());
            // Splits the number sheet into twelve equal columns. Example: a sheet 240 wide gives
            // digits 20 wide.
            digitWidth = numberSheet.getWidth() / 12;
            digitHeight = numberSheet.getHeight();

            slotNormal = ResourcePool.getTexture("/ui/menu_bg76.png", getResourceId());
            // The same image requested again with the extra `true` argument, kept separately as
            // the flipped variant that `updateSlotButtons` uses.
            slotNormalFlipped = ResourcePool.getTexture("/ui/menu_bg76.png", getResourceId(), true);
            slotPressed = ResourcePool.getTexture("/ui/menu_bg76slt.png", getResourceId());
            slotPressedFlipped = ResourcePool.getTexture("/ui/menu_bg76slt.png", getResourceId(), true);

            // The head texture path comes from the active role's alias. When the alias is null,
            // the head image stays null and the draws that need it are skipped.
            String s = Partner2.getRoleHeadAliasById(GameData.getInstance().roles[GameData.roleIndex].getId());
            if (s != null) {
                headImage = ResourcePool.getTexture("/head/" + s, getResourceId());
            }

            helpImage1 = ResourcePool.getTexture("/ui/menu_help01.png", getResourceId());
            helpImage2 = ResourcePool.getTexture("/ui/menu_help02.png", getResourceId());
            // A new help button is made on every texture load, unlike the other buttons, which are
            // created only once.
            helpButton = new HelpButton(getContext());
            helpButton.setImage(helpImage2);
            helpButton.setTouchable(true);
            helpButton.setTouchListener(new OpenPanelTouchListener(this));

            closePressedImage = ResourcePool.getTexture("/btn/menu_closepress.png", getResourceId());
            closeButtonImage = ResourcePool.getTexture("/btn/menu_close.png", getResourceId());
            // The close button starts hidden. `draw` shows it only while a popup flag is set.
            if (closeButton == null) {
                closeButton = new Button2(getContext());
                closeButton.setFocusBackground(closePressedImage);
                closeButton.setNormalBackground(closeButtonImage);
                closeButton.setVisible(false);
                closeButton.setClickListener(new ResetOrderFlagsListener(this));
            }

            returnBtn = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getResourceId());
            returnBtnPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getResourceId());
            if (returnButton == null) {
                returnButton = new Button2(getContext());
                returnButton.setNormalBackground(returnBtn);
                returnButton.setFocusBackground(returnBtnPressed);
                returnButton.setClickListener(new ClosePanelListener(this));
            }

            // One texture set serves the confirm, view and both bet buttons. Like the close
            // button, they start hidden until `draw` shows them on their tab.
            btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getResourceId());
            btnNormalFlipped = ResourcePool.getTexture("/btn/menu_btn01.png", getResourceId(), true);
            btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getResourceId());
            btnPressedFlipped = ResourcePool.getTexture("/btn/menu_btn01press.png", getResourceId(), true);
            if (confirmButton == null) {
                confirmButton = new Button2(getContext());
                confirmButton.setFocusBackground(btnPressed);
                confirmButton.setNormalBackground(btnNormal);
                confirmButton.setVisible(false);
                confirmButton.setClickListener(new IdleClickListenerZ(this));
            }

            if (viewButton == null) {
                viewButton = new Button2(getContext());
                viewButton.setFocusBackground(btnPressed);
                viewButton.setNormalBackground(btnNormal);
                viewButton.setText("\u67E5\u770B");
                viewButton.setVisible(false);
                viewButton.setClickListener(new IdleClickListenerA(this));
            }

            // Every slot button starts with the normal and pressed textures. `updateSlotButtons`
            // later swaps these per bracket result.
            if (slot1Button == null) {
                slot1Button = new Button2(getContext());
                slot1Button.setNormalBackground(slotNormal);
                slot1Button.setFocusBackground(slotPressed);
                slot1Button.setClickListener(new IdleClickListenerB(this));
            }

            if (slot2Button == null) {
                slot2Button = new Button2(getContext());
                slot2Button.setNormalBackground(slotNormal);
                slot2Button.setFocusBackground(slotPressed);
                slot2Button.setClickListener(new IdleClickListenerC(this));
            }

            if (slot3Button == null) {
                slot3Button = new Button2(getContext());
                slot3Button.setNormalBackground(slotNormal);
                slot3Button.setFocusBackground(slotPressed);
                slot3Button.setClickListener(new IdleClickListenerD(this));
            }

            if (slot4Button == null) {
                slot4Button = new Button2(getContext());
                slot4Button.setNormalBackground(slotNormal);
                slot4Button.setFocusBackground(slotPressed);
                slot4Button.setClickListener(new IdleClickListenerE(this));
            }

            if (slot5Button == null) {
                slot5Button = new Button2(getContext());
                slot5Button.setNormalBackground(slotNormal);
                slot5Button.setFocusBackground(slotPressed);
                slot5Button.setClickListener(new IdleClickListenerF(this));
            }

            if (slot6Button == null) {
                slot6Button = new Button2(getContext());
                slot6Button.setNormalBackground(slotNormal);
                slot6Button.setFocusBackground(slotPressed);
                slot6Button.setClickListener(new IdleClickListenerR(this));
            }

            if (slot7Button == null) {
                slot7Button = new Button2(getContext());
                slot7Button.setNormalBackground(slotNormal);
                slot7Button.setFocusBackground(slotPressed);
                slot7Button.setClickListener(new IdleClickListenerS(this));
            }

            if (slot8Button == null) {
                slot8Button = new Button2(getContext());
                slot8Button.setNormalBackground(slotNormal);
                slot8Button.setFocusBackground(slotPressed);
                slot8Button.setClickListener(new IdleClickListenerT(this));
            }

            if (slot9Button == null) {
                slot9Button = new Button2(getContext());
                slot9Button.setNormalBackground(slotNormal);
                slot9Button.setFocusBackground(slotPressed);
                slot9Button.setClickListener(new IdleClickListenerU(this));
            }

            if (slot10Button == null) {
                slot10Button = new Button2(getContext());
                slot10Button.setNormalBackground(slotNormal);
                slot10Button.setFocusBackground(slotPressed);
                slot10Button.setClickListener(new IdleClickListenerV(this));
            }

            if (slot11Button == null) {
                slot11Button = new Button2(getContext());
                slot11Button.setNormalBackground(slotNormal);
                slot11Button.setFocusBackground(slotPressed);
                slot11Button.setClickListener(new IdleClickListenerW(this));
            }

            if (slot12Button == null) {
                slot12Button = new Button2(getContext());
                slot12Button.setNormalBackground(slotNormal);
                slot12Button.setFocusBackground(slotPressed);
                slot12Button.setClickListener(new IdleClickListenerW2(this));
            }

            if (slot13Button == null) {
                slot13Button = new Button2(getContext());
                slot13Button.setNormalBackground(slotNormal);
                slot13Button.setFocusBackground(slotPressed);
                slot13Button.setClickListener(new IdleClickListenerX(this));
            }

            if (slot14Button == null) {
                slot14Button = new Button2(getContext());
                slot14Button.setNormalBackground(slotNormal);
                slot14Button.setFocusBackground(slotPressed);
                slot14Button.setClickListener(new IdleClickListenerY(this));
            }

            // Both bet buttons carry the same caption and differ only in listener, one for each
            // side of the tab 3 panel.
            if (betButton == null) {
                betButton = new Button2(getContext());
                betButton.setFocusBackground(btnPressed);
                betButton.setNormalBackground(btnNormal);
                betButton.setText("\u4E0B\u6CE8");
                betButton.setVisible(false);
                betButton.setClickListener(new ConfirmOrderListener(this));
            }

            if (betButton2 == null) {
                betButton2 = new Button2(getContext());
                betButton2.setFocusBackground(btnPressed);
                betButton2.setNormalBackground(btnNormal);
                betButton2.setText("\u4E0B\u6CE8");
                betButton2.setVisible(false);
                betButton2.setClickListener(new ConfirmOrderListenerB(this));
            }

            // Tabs pair a normal and a pressed texture. Each click listener receives this screen
            // so that it can act on it.
            tab1Normal = ResourcePool.getTexture("/ui/kfdtbtn01.png", getResourceId());
            tab1Pressed = ResourcePool.getTexture("/ui/kfdtbtn01press.png", getResourceId());
            if (tab1Button == null) {
                tab1Button = new Button2(getContext());
                tab1Button.setFocusBackground(tab1Pressed);
                tab1Button.setNormalBackground(tab1Normal);
                tab1Button.setClickListener(new EnableFlagGListener(this));
            }

            tab2Normal = ResourcePool.getTexture("/ui/kfdtbtn02.png", getResourceId());
            tab2Pressed = ResourcePool.getTexture("/ui/kfdtbtn02press.png", getResourceId());
            if (tab2Button == null) {
                tab2Button = new Button2(getContext());
                tab2Button.setFocusBackground(tab2Pressed);
                tab2Button.setNormalBackground(tab2Normal);
                tab2Button.setClickListener(new EnableFlagHListener(this));
            }

            tab4Normal = ResourcePool.getTexture("/ui/kfdtbtn04.png", getResourceId());
            tab4Pressed = ResourcePool.getTexture("/ui/kfdtbtn04press.png", getResourceId());
            if (tab4Button == null) {
                tab4Button = new Button2(getContext());
                tab4Button.setFocusBackground(tab4Pressed);
                tab4Button.setNormalBackground(tab4Normal);
                tab4Button.setClickListener(new EnableFlagJListener(this));
            }

            tab3Normal = ResourcePool.getTexture("/ui/kfdtbtn03.png", getResourceId());
            tab3Pressed = ResourcePool.getTexture("/ui/kfdtbtn03press.png", getResourceId());
            if (tab3Button == null) {
                tab3Button = new Button2(getContext());
                tab3Button.setFocusBackground(tab3Pressed);
                tab3Button.setNormalBackground(tab3Normal);
                tab3Button.setClickListener(new EnableFlagIListener(this));
            }

            // The selector starts showing its first item's text and offers three items. The
            // selection listener gets this screen.
            if (rankSelector == null) {
                rankSelector = new ComboBox(getContext());
                rankSelector.setArrowIcon(loginArrow);
                rankSelector.setSize(90, 30);
                rankSelector.setEnabled3(false);
                rankSelector.setRemoved(false);
                rankSelector.setListItemSize(-1);
                rankSelector.setTextColor(-1258453);

                rankSelector.setText("\u9884\u9009\u8D5B");
                rankSelector.addItem("\u9884\u9009\u8D5B");
                rankSelector.addItem("\u6DD8\u6C70\u8D5B");
                rankSelector.addItem("\u51B3\u8D5B");
                rankSelector.setSelectListener(new ModeSelectListener(this));
            }
        }
        // Always runs, even when the textures were already loaded, so every pass through stage 0
        // lands on tab 1.
        stage = 1;
    }

}
