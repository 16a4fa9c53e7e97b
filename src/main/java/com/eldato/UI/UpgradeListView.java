/*
 * A two-column grid of HeartLawSkill upgrade entries in a SkillUpgradeView page. Icons and buttons
 * are created on the first draw. Each entry's text is rendered once with an Android Canvas into a
 * bitmap, turned into a texture and reused on later frames. Status icons and the upgrade button
 * appear only for unlocked entries that are not capped, where capped means no remaining exp and a
 * skill level equal to the role level. Touches set owner.pageState to the list under the finger,
 * and handle always works on that list. It records the pressed index and icon centre for the flash
 * effect, then either requests the upgrade or shows the lock reason.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.HeartLawSkill;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class UpgradeListView extends Widget implements ClickListener {
    /**
     * Also serves as the loaded marker in loadItems: once non-null, icons and buttons are not
     * rebuilt.
     */
    private Texture2D itemSprites[];
    /**
     * Entries stay null until draw renders that entry's text panel, then hold the cached texture.
     */
    Texture2D itemBitmaps[];
    Button2 upgradeButtons[];
    HeartLawSkill upgradeItems[];
    /**
     * Centre of the pressed entry's icon, set in handle and used by drawEffect to place the flash
     * animation.
     */
    private int selectedX;
    private int selectedY;
    int selectedIndex;
    /**
     * columns, padding and spacing drive both the draw layout and the centre computed in handle,
     * so they must stay in step.
     */
    private int columns;
    private int padding;
    private int spacing;
    /**
     * drawEffect runs only while this is true; it is cleared after the animation's last frame or
     * whenever the page scrolls.
     */
    boolean playEffect;
    final SkillUpgradeView owner;

    UpgradeListView(SkillUpgradeView skupData, Context context, HeartLawSkill[] allSkills) {
        super(context);
        columns = 2;
        padding = 20;
        spacing = 10;
        playEffect = false;
        owner = skupData;
        // Width matches the page list; height is the list height minus its top margin taken twice.
        setSize(owner.pageList.getWidth2(), owner.pageList.getHeight2() - 2 * owner.pageList.getMarginTop());
        upgradeItems = allSkills;
    }

    private void drawEffect(GL10 gl) {
        if (playEffect && owner.flashAnimation != null) {
            owner.flashAnimation.setPosition(selectedX, selectedY);
            // Advances on even frame counts only, half the render rate.
            if (CityScene.frameCounter % 2 == 0)
                owner.flashAnimation.advance(true);
            // Reaching the last frame rewinds to frame 0 and stops the effect; the current frame
            // is still drawn once below.
            if (owner.flashAnimation.getFrame() == owner.flashAnimation.getCurrentFrameCount() - 1) {
                owner.flashAnimation.setFrame(0);
                playEffect = false;
            }
            owner.flashAnimation.draw(gl);
        }
    }

    private void loadItems() {
        // Nothing is built without skills, and returning when itemSprites exists keeps the icons
        // and buttons created once.
        if (upgradeItems == null) {
            return;
        }
        if (itemSprites != null) {
            return;
        }
        itemSprites = new Texture2D[upgradeItems.length];
        itemBitmaps = new Texture2D[upgradeItems.length];
        upgradeButtons = new Button2[upgradeItems.length];
        for (int i = 0; i < this.upgradeItems.length; i++) {
            // Every entry gets its icon and a button with fixed text, all sending clicks to this
            // view.
            itemSprites[i] = upgradeItems[i].loadIcon(SkillUpgradeView.getResourceId());
            upgradeButtons[i] = new Button2(owner.context);
            upgradeButtons[i].setText("\u5347\u7ea7");
            upgradeButtons[i].setClickListener(this);
        }

    }

    @Override
    public void draw(GL10 gl) {
        loadItems();
        int r = 0;
        int c;
        for (int i = 0; i < upgradeItems.length; i++) {
            // Entry i sits at row i/2, column i%2; e.g. i = 3 goes to row 1, column 1, offset by
            // one spacing plus one background width in each direction.
            r = i / columns;
            c = i % columns;
            int x = 0;
            int y = 0;
            // Without a panel background, x and y stay 0 and entries overlap at the origin.
            if (owner.panelBackground != null) {
                x = getX() + c * (spacing + owner.panelBackground.getWidth());
                y = getY() + r * (spacing + owner.panelBackground.getHeight());
                owner.panelBackground.draw(gl, x, y, 20);
            }
            int drawX = x + padding;
            int drawY = y + padding;
            itemSprites[i].draw(gl, drawX, drawY, 20);
            // The name column starts 90 px right of and 15 px below the panel origin.
            int icon_width = 90;
            int icon_height = 15;
            int itemNameX = x + icon_width;
            int itemNameY = y + icon_height;
            int usePointBoxX = drawX;
            // The level-requirement row is placed 35 px below the icon's bottom; with a 64 px icon
            // that is drawY + 99.
            int usePointBoxY = (drawY + 15 + 4 * 5) + itemSprites[i].getHeight();
            int costIconX = drawX;
            // The cost row sits a fixed 70 px below the icon top; its text goes right of the
            // on-icon and is vertically offset by half the off-icon height.
            int costIconY = drawY + 70;
            int costIconTextX = drawX + owner.optionOn.getWidth() + 5;
            int costIconTextY = costIconY + owner.optionOff.getHeight() / 2;
            // This condition (exp left or levels differ, and unlocked) is repeated for the button
            // below, and its negation is used in onTouchEvent2, so all three must agree.
            if ((GameData.getInstance().roles[GameData.roleIndex].getRemainingExp() > 0
                    || upgradeItems[i].getLevel() != GameData.getInstance().roles[GameData.roleIndex].getLevel())
                    && upgradeItems[i].unlocked) {
                // The level indicator is on when the role level reaches the skill's next level.
                if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= upgradeItems[i].getNextLevel())
                    owner.optionOn.draw(gl, usePointBoxX, usePointBoxY, 20);
                else
                    owner.optionOff.draw(gl, usePointBoxX, usePointBoxY, 20);
                // The cost indicator compares getReadValue against the skill's cost.
                if (GameData.getInstance().getReadValue() >= upgradeItems[i].getCost())
                    owner.optionOn.draw(gl, costIconX, costIconY, 20);
                else
                    owner.optionOff.draw(gl, costIconX, costIconY, 20);
                owner.moneyIcon.draw(gl, costIconTextX, costIconTextY, 6);
            }

            // The item's text panel is rendered once into a texture and reused afterwards
            if (itemBitmaps != null && itemBitmaps[i] == null) {
                // Returns from the whole draw, so later entries and the effect are skipped this
                // frame.
                if (owner.panelBackground == null)
                    return;
                owner.paint.setColor(owner.textColor);
                // The bitmap is panel-sized; every text position below subtracts x and y to turn
                // screen coordinates into panel-local ones.
                Bitmap bitmap = Bitmap.createBitmap(owner.panelBackground.getWidth(), owner.panelBackground.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                // Locally this is 90 across and 15 plus one font height down, the first baseline.
                int textX = itemNameX - x;
                int textY = itemNameY - y + Tools.getFontHeight(owner.paint);
                canvas.drawText(upgradeItems[i].getName(), textX, textY, owner.paint);
                // Each following text line moves down one font height plus 6 px.
                textY += Tools.getFontHeight(owner.paint) + 6;
                canvas.drawText(upgradeItems[i].getPerLevelText(), textX, textY, owner.paint);
                textY += Tools.getFontHeight(owner.paint) + 6;
                owner.paint.setColor(-6620160);
                canvas.drawText(upgradeItems[i].getTotalText(), textX, textY, owner.paint);
                owner.paint.setColor(-1);
                String atkText = "\u7b49\u7ea7 " + upgradeItems[i].getLevel();
                // The level label is right-aligned 25 px from the panel's right edge.
                int x2 = owner.panelBackground.getWidth() - 25 - Tools.measureText(owner.paint, atkText);
                canvas.drawText(atkText, x2, Tools.getFontHeight(owner.paint) + 22, owner.paint);
                owner.paint.setColor(owner.textColor);
                // Three cases: capped shows a centred message, locked shows a centred requirement,
                // and otherwise the next-level and cost texts are drawn.
                if (GameData.getInstance().roles[GameData.roleIndex].getRemainingExp() <= 0 &&
                        upgradeItems[i].getLevel() == GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
                    owner.paint.setColor(-65536);
                    String potentionalMax = "\u606d\u559c\uff0c\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7\uff01";
                    int pos = owner.panelBackground.getWidth() / 2 - Tools.measureText(owner.paint, potentionalMax) / 2;
                    canvas.drawText(potentionalMax, pos, usePointBoxY - y + Tools.getFontHeight(owner.paint), owner.paint);
                    owner.paint.setColor(owner.textColor);
                } else if (!upgradeItems[i].unlocked) {
                    owner.paint.setColor(-65536);
                    String challenge = upgradeItems[i].getRequirement() + "\u5f00\u653e\uff01";
                    int pos = owner.panelBackground.getWidth() / 2 - Tools.measureText(owner.paint, challenge) / 2;
                    challenge = "\u4e3b\u89d2\u7b49\u7ea7\u8fbe\u5230\uff1a" + upgradeItems[i].getRequirement() + "\u7ea7\u5f00\u542f\uff01";
                    canvas.drawText(challenge, pos, usePointBoxY - y + Tools.getFontHeight(owner.paint), owner.paint);
                    owner.paint.setColor(owner.textColor);
                } else {
                    // The colour changes only when the role is below the next level and is
                    // restored right after the text.
                    if (GameData.getInstance().roles[GameData.roleIndex].getLevel() < upgradeItems[i].getNextLevel())
                        owner.paint.setColor(-65536);
                    String potentionalMax = "\u9700\u8981\u4eba\u7269\u7b49\u7ea7 " + upgradeItems[i].getNextLevel();
                    x2 = usePointBoxX - x + owner.optionOn.getWidth() + 5;
                    canvas.drawText(potentionalMax, x2, usePointBoxY - y + Tools.getFontHeight(owner.paint), owner.paint);
                    owner.paint.setColor(owner.textColor);
                    if (GameData.getInstance().getReadValue() < upgradeItems[i].getCost())
                        owner.paint.setColor(-65536);
                    String costText = (new StringBuilder(String.valueOf(upgradeItems[i].getCost()))).toString();
                    // The cost number sits 5 px right of the money icon, in panel-local
                    // coordinates.
                    x2 = (costIconTextX + owner.moneyIcon.getWidth() + 5) - x;
                    canvas.drawText(costText, x2, costIconY - y + Tools.getFontHeight(owner.paint), owner.paint);
                    owner.paint.setColor(owner.textColor);
                }
                // Cached for later frames; this method does not re-render it when the level, cost
                // or role state changes.
                itemBitmaps[i] = GlDrawer.newTexture(bitmap);
            }

            if (itemBitmaps[i] != null)
                itemBitmaps[i].draw(gl, x, y, 20);
            if ((GameData.getInstance().roles[GameData.roleIndex].getRemainingExp() > 0
                    || upgradeItems[i].getLevel() != GameData.getInstance().roles[GameData.roleIndex].getLevel())
                    && upgradeItems[i].unlocked) {
                // c is reused for the panel width; the button sits 20 px from the right edge and
                // 100 px below the top, e.g. width 300 and button width 80 put it at x + 200.
                c = owner.panelBackground.getWidth();
                int x1 = (x + c) - 20 - upgradeButtons[i].getWidth2();
                int y1 = (y + 100) - 0;
                upgradeButtons[i].setPosition(x1, y1);
                String req = upgradeItems[i].getLockReason(GameData.getInstance().roles[GameData.roleIndex]);
                // A null lock reason means the upgrade is allowed. Otherwise the button shows
                // disabled images but stays clickable, and handle then shows the reason.
                if (req == null) {
                    upgradeButtons[i].setFocusBackground(owner.upgradeBtnPressed);
                    upgradeButtons[i].setNormalBackground(owner.upgradeBtn);
                } else {
                    upgradeButtons[i].setFocusBackground(owner.upgradeBtnDisabledPressed);
                    upgradeButtons[i].setNormalBackground(owner.upgradeBtnDisabled);
                }
                upgradeButtons[i].draw(gl);
            }
        }

        // Scrolling cancels any running effect rather than drawing it at a stale position.
        if (owner.pageList != null && !owner.scrolling)
            drawEffect(gl);
        else
            playEffect = false;
    }

    @Override
    public void close() {
    }

    @Override
    public void recycle() {
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        if (upgradeButtons != null) {
            // Any touch inside this list makes it owner.pageState, which handle relies on to find
            // the pressed button.
            if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int) event.getX(), (int) event.getY(), 1, 1))
                owner.pageState = this;
            for (int i = 0; i < upgradeButtons.length; i++) {
                // Capped and locked entries are skipped, matching the entries that draw showed
                // buttons for.
                if (GameData.getInstance().roles[GameData.roleIndex].getRemainingExp() <= 0 &&
                        upgradeItems[i].getLevel() == GameData.getInstance().roles[GameData.roleIndex].getLevel())
                    continue;
                if (!upgradeItems[i].unlocked)
                    continue;
                if (upgradeButtons[i] == null)
                    continue;
                if (upgradeButtons[i].onTouchEvent2(event))
                    return true;
            }

            // Touches inside the list are consumed even when no button was hit.
            if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int) event.getX(), (int) event.getY(), 1, 1))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean handle(Widget sender) {
        // Presses that moved 5 px or more count as drags and are ignored, though true is still
        // returned.
        if (owner.pageList.getPressDistance() < 5) {
            // The sender is searched in pageState, the list last touched, not necessarily this
            // instance.
            for (int i = 0; i < owner.pageState.upgradeButtons.length; i++)
                if (sender == owner.pageState.upgradeButtons[i]) {
                    owner.pageState.selectedIndex = i;
                    int row = i / owner.pageState.columns;
                    int col = i % owner.pageState.columns;
                    // Centre of the pressed item's icon, where the upgrade effect plays
                    if (owner.panelBackground != null) {
                        UpgradeListView upgradeListView = owner.pageState;
                        int left = upgradeListView.getX();
                        int columnStep = upgradeListView.spacing + owner.panelBackground.getWidth();
                        int columnOffset = col * columnStep;
                        int columnX = left + columnOffset;
                        int i2 = upgradeListView.padding;
                        int centreX = columnX + i2 + upgradeListView.itemSprites[i].getWidth() / 2;
                        upgradeListView.selectedX = centreX;
                        upgradeListView = owner.pageState;
                        int top = upgradeListView.getY();
                        int rowStep = upgradeListView.spacing + owner.panelBackground.getHeight();
                        int rowOffset = row * rowStep;
                        int rowY = top + rowOffset;
                        int i1 = upgradeListView.padding;
                        int centreY = rowY + i1 + upgradeListView.itemSprites[i].getHeight() / 2;
                        upgradeListView.selectedY = centreY;
                    }
                }

            // If the sender matched no button, selectedIndex keeps its previous value (0 at
            // first).
            HeartLawSkill update = owner.pageState.upgradeItems[owner.pageState.selectedIndex];
            String req = update.getLockReason(GameData.getInstance().roles[GameData.roleIndex]);
            if (req == null) {
                // The request uses the skill's own index, not its position in the list.
                owner.sendUpgradeRequest(update.getIndex());
            } else {
                DialogUtil.showMessage("\u63d0\u793a", req, null);
                return true;
            }
            return true;
        }
        return true;
    }
}
