/*
 * One page of the challenge pager, showing up to three challenge cards side by side. Each slot
 * with a challenge id above 0 gets a claim button at construction, a text texture built on first
 * draw, and button styling reapplied every frame from its challenge state: 0 uses the scaled
 * images, 1 the normal ones, 2 hides the button and draws claimedLabel. Button clicks go to the
 * RewardSlot listeners, which send the claim through the owning RewardPanel. recycle frees the
 * textures, and the next draw rebuilds them.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class RewardPanelView extends Widget {
    private Button2 buttonOne;
    private Button2 buttonTwo;
    private Button2 buttonThree;
    /**
     * Cached card textures, null until the first draw and again after recycle.
     */
    private Texture2D bitmapOne;
    private Texture2D bitmapTwo;
    private Texture2D bitmapThree;
    final RewardPanel panel;
    private Context context7;
    /**
     * Challenge ids for the three slots; 0 or less leaves a slot empty, and the RewardSlot
     * listeners read these to know what to claim.
     */
    int levelOne;
    int levelTwo;
    int levelThree;
    /**
     * Reward rows per slot: element 0 is a type passed to getIconByType, element 1 the amount
     * drawn beside that icon.
     */
    private int[][] rewardsOne;
    private int[][] rewardsTwo;
    private int[][] rewardsThree;

    public RewardPanelView(RewardPanel panel, Context context, int slot1, int slot2, int slot3, int[][] rewards1, int[][] rewards2, int[][] rewards3) {
        super(context);
        this.context7 = context;
        this.panel = panel;
        levelOne = slot1;
        levelTwo = slot2;
        levelThree = slot3;
        rewardsOne = rewards1;
        rewardsTwo = rewards2;
        rewardsThree = rewards3;
        // With a 200-pixel frame the page is 606 wide, and draw places the cards at x, x+202 and
        // x+404.
        setSize((panel.itemFrame.getWidth() * 3) + 6, panel.itemFrame.getHeight());
        createRewardButtons();
    }

    // Renders the challenge name, its conditions and the reward amounts into one texture
    private Texture2D buildRewardBitmap(int challengeId, int[][] rewards) {
        Texture2D texture = null;
        boolean icon_drawn = false;
        if (!icon_drawn) {
            // The bitmap matches itemFrame's size so the texture lines up with the frame when both
            // are drawn at the card's origin.
            Bitmap bitmap = Bitmap.createBitmap(panel.itemFrame.getWidth(), panel.itemFrame.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            panel.paint.setColor(-333798);
            int fontHeight = Tools.getFontHeight(panel.paint);
            // The name is centred: x is half the space left after its measured width, so a
            // 200-wide frame and an 80-wide name give x 60.
            canvas.drawText("" + LiveAndChallengeData.getChallengeName(challengeId), (panel.itemFrame.getWidth() - Tools.measureText(panel.paint, "" + LiveAndChallengeData.getChallengeName(challengeId))) / 2, (fontHeight / 2) + 17, panel.paint);
            panel.paint.setColor(-1);
            int[][] conditions = LiveAndChallengeData.getChallengeConditions(challengeId);
            // Conditions start at y 65 and each shown one moves down by font height plus 15;
            // entries whose first element is 0 or less are skipped and take no space.
            int conditionY = 65;
            for (int i = 0; conditions != null && i < conditions.length; i++) {
                if (conditions[i][0] > 0) {
                    canvas.drawText(LiveAndChallengeData.getConditionDesc(conditions[i][0]), 40, conditionY, panel.paint);
                    // Progress reads element 2 over element 1, right-aligned 35 pixels from the
                    // frame's right edge.
                    canvas.drawText(conditions[i][2] + "/" + LiveAndChallengeData.getChallengeConditions(challengeId)[i][1] + "次", (panel.itemFrame.getWidth() - 35) - Tools.measureText(panel.paint, conditions[i][2] + "/" + LiveAndChallengeData.getChallengeConditions(challengeId)[i][1] + "次"), conditionY, panel.paint);
                    conditionY += fontHeight + 15;
                }
            }
            // Amounts start at y 235, the same start drawRewardRow uses for icons, and advance by
            // icon height plus 6, so each amount lines up with its icon; rewards with no icon are
            // skipped in both.
            int rewardY = 235;
            for (int i2 = 0; i2 < rewards.length; i2++) {
                if (panel.getIconByType(rewards[i2][0]) != null) {
                    // Type 3 amounts are drawn in yellow (-256), others in white (-1).
                    if (rewards[i2][0] == 3) {
                        panel.paint.setColor(-256);
                    } else {
                        panel.paint.setColor(-1);
                    }
                    canvas.drawText("" + rewards[i2][1], 64, rewardY + (panel.getIconByType(rewards[i2][0]).getHeight() / 2) + (fontHeight / 2), panel.paint);
                    rewardY += panel.getIconByType(rewards[i2][0]).getHeight() + 6;
                }
            }
            texture = new Texture2D(bitmap);
        }
        return texture;
    }

    /**
     * Draws one card at the given offset: frame, reward icons, the text texture on top, then the
     * claimed label for state 2 or else the claim button.
     */
    private void drawRewardRow(GL10 gl, Button2 button, Texture2D icon, int[][] rewards, int challengeId, int offsetX, int offsetY) {
        panel.itemFrame.draw(gl, offsetX, offsetY, 20);
        int itemY = offsetY + 235;
        for (int i = 0; i < rewards.length; i++) {
            Texture2D itemIcon = panel.getIconByType(rewards[i][0]);
            if (itemIcon != null) {
                itemIcon.draw(gl, offsetX + 20, itemY + (itemIcon.getHeight() / 2), 6);
                itemY += itemIcon.getHeight() + 6;
            }
        }
        if (icon != null) {
            icon.draw(gl, offsetX, offsetY, 20);
        }
        if (LiveAndChallengeData.getChallengeState(challengeId) == 2) {
            if (panel.claimedLabel != null) {
                // The claimed label is centred on the area the button would take: 135 pixels in
                // from the left, bottom 20 pixels above the frame's bottom.
                panel.claimedLabel.draw(gl, offsetX + 135 + (panel.buttonImage.getWidth() / 2), (offsetY + panel.itemFrame.getHeight()) - panel.buttonImage.getHeight() + (panel.buttonImage.getHeight() / 2) + -20, 3);
            }
        } else if (button != null) {
            // Position is set every frame from the current offset, so the button follows the page
            // wherever it is drawn.
            button.setPosition(offsetX + 135, (offsetY + panel.itemFrame.getHeight()) - panel.buttonImage.getHeight() + -20);
            button.draw(gl);
        }
    }

    /**
     * Creates a button only for filled slots that have none yet, so a repeat call adds nothing;
     * each button's listener claims its own slot.
     */
    private void createRewardButtons() {
        if (levelOne > 0 && buttonOne == null) {
            buttonOne = CommonUtils.createLabelAt(context7, buttonOne, "领取", panel.buttonImage, panel.buttonPressImage);
            if (LiveAndChallengeData.getChallengeState(levelOne) == 0) {
                buttonOne.setNormalBackground(panel.buttonScaledImage);
                buttonOne.setFocusBackground(panel.buttonPressScaledImage);
            }
            buttonOne.setClickListener(new RewardSlotOneListener(this));
        }
        if (levelTwo > 0 && buttonTwo == null) {
            buttonTwo = CommonUtils.createLabelAt(context7, buttonTwo, "领取", panel.buttonImage, panel.buttonPressImage);
            if (LiveAndChallengeData.getChallengeState(levelTwo) == 0) {
                buttonTwo.setNormalBackground(panel.buttonScaledImage);
                buttonTwo.setFocusBackground(panel.buttonPressScaledImage);
            }
            buttonTwo.setClickListener(new RewardSlotTwoListener(this));
        }
        if (levelThree > 0 && buttonThree == null) {
            buttonThree = CommonUtils.createLabelAt(context7, buttonThree, "领取", panel.buttonImage, panel.buttonPressImage);
            if (LiveAndChallengeData.getChallengeState(levelThree) == 0) {
                buttonThree.setNormalBackground(panel.buttonScaledImage);
                buttonThree.setFocusBackground(panel.buttonPressScaledImage);
            }
            buttonThree.setClickListener(new RewardSlotThreeListener(this));
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Cards are packed from the left: each filled slot advances offsetX by frame width plus 2,
        // so an empty first slot lets slot two take its place.
        int offsetX = getX();
        int offsetY = getY();
        if (levelOne > 0) {
            if (bitmapOne == null) {
                bitmapOne = buildRewardBitmap(levelOne, rewardsOne);
            }
            // A claimed challenge hides its button; onTouchEvent2 only forwards touches to buttons
            // whose isShown is true.
            if (buttonOne.isShown() && LiveAndChallengeData.getChallengeState(levelOne) == 2) {
                buttonOne.setVisible(false);
            }
            // Styling is reapplied each frame so a state change made elsewhere, such as after a
            // claim reply, shows on the next draw.
            if (LiveAndChallengeData.getChallengeState(levelOne) == 1) {
                buttonOne.setNormalBackground(panel.buttonImage);
                buttonOne.setFocusBackground(panel.buttonPressImage);
            } else if (LiveAndChallengeData.getChallengeState(levelOne) == 0) {
                buttonOne.setNormalBackground(panel.buttonScaledImage);
                buttonOne.setFocusBackground(panel.buttonPressScaledImage);
            }
            drawRewardRow(gl, buttonOne, bitmapOne, rewardsOne, levelOne, offsetX, offsetY);
            offsetX += panel.itemFrame.getWidth() + 2;
        }
        if (levelTwo > 0) {
            if (bitmapTwo == null) {
                bitmapTwo = buildRewardBitmap(levelTwo, rewardsTwo);
            }
            if (buttonTwo.isShown() && LiveAndChallengeData.getChallengeState(levelTwo) == 2) {
                buttonTwo.setVisible(false);
            }
            if (LiveAndChallengeData.getChallengeState(levelTwo) == 1) {
                buttonTwo.setNormalBackground(panel.buttonImage);
                buttonTwo.setFocusBackground(panel.buttonPressImage);
            } else if (LiveAndChallengeData.getChallengeState(levelTwo) == 0) {
                buttonTwo.setNormalBackground(panel.buttonScaledImage);
                buttonTwo.setFocusBackground(panel.buttonPressScaledImage);
            }
            drawRewardRow(gl, buttonTwo, bitmapTwo, rewardsTwo, levelTwo, offsetX, offsetY);
            offsetX += panel.itemFrame.getWidth() + 2;
        }
        if (levelThree > 0) {
            if (bitmapThree == null) {
                bitmapThree = buildRewardBitmap(levelThree, rewardsThree);
            }
            if (buttonThree.isShown() && LiveAndChallengeData.getChallengeState(levelThree) == 2) {
                buttonThree.setVisible(false);
            }
            if (LiveAndChallengeData.getChallengeState(levelThree) == 1) {
                // Unlike the other two slots, slot three also makes its button visible again when
                // the state is 1.
                buttonThree.setVisible(true);
                buttonThree.setNormalBackground(panel.buttonImage);
                buttonThree.setFocusBackground(panel.buttonPressImage);
            } else if (LiveAndChallengeData.getChallengeState(levelThree) == 0) {
                buttonThree.setNormalBackground(panel.buttonScaledImage);
                buttonThree.setFocusBackground(panel.buttonPressScaledImage);
            }
            drawRewardRow(gl, buttonThree, bitmapThree, rewardsThree, levelThree, offsetX, offsetY);
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Returns true for any touch inside the page, even one that misses all buttons; touches
        // outside return false.
        if (isShown() && Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2())) {
            // Buttons are tried in slot order, and the first that handles the touch ends the
            // search.
            if (buttonOne != null && buttonOne.isShown() && buttonOne.onTouchEvent2(event)) {
                return true;
            }
            if (buttonTwo != null && buttonTwo.isShown() && buttonTwo.onTouchEvent2(event)) {
                return true;
            }
            if (buttonThree != null && buttonThree.isShown() && buttonThree.onTouchEvent2(event)) {
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets each existing button's pressed flag to the negation of the argument; NextPageListener
     * passes true, so the page it leaves has none pressed.
     */
    public void setButtonsVisible(boolean disabled) {
        if (buttonOne != null) {
            buttonOne.setPressed(!disabled);
        }
        if (buttonTwo != null) {
            buttonTwo.setPressed(!disabled);
        }
        if (buttonThree != null) {
            buttonThree.setPressed(!disabled);
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void recycle() {
        // Each texture is released through the game view and its field nulled, so the next draw
        // rebuilds it from current challenge data.
        if (bitmapOne != null) {
            App.getInstance().getGameView().releaseTexture(bitmapOne);
            bitmapOne = null;
        }
        if (bitmapTwo != null) {
            App.getInstance().getGameView().releaseTexture(bitmapTwo);
            bitmapTwo = null;
        }
        if (bitmapThree != null) {
            App.getInstance().getGameView().releaseTexture(bitmapThree);
            bitmapThree = null;
        }
    }
}
