/*
 * Draws one equip row of the soul panel for the selected role: a background that marks the
 * selection, a frame for the slot, the equip's static or animated icon, its coloured name and
 * level, and a flicker cursor when the row is selected. Each draw reads the equip again from the
 * role's equips array, so the row follows equip changes without being told. A tap (finger lift
 * inside the bounds while the list moved under 10 pixels) makes this row the panel's selected
 * slot. In mode 2 the tap also recomputes the extra level and refreshes the panel.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.Equip;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class ItemSlotView extends Widget {
    final EquipSoulPanel screen;
    /**
     * Index into both the role's equips array and the panel's checkButtons array.
     */
    int slotIndex;
    /**
     * Equip bound to this slot, read from the role again at the start of every draw.
     */
    Equip item;
    Texture2D icon;
    Texture2D frame;
    SpriteAnimation animation = null;
    /**
     * Item the cached icon or animation belongs to; a different item clears both.
     */
    private Equip loadedItem;

    public ItemSlotView(EquipSoulPanel screen, Context ctx, int slotIndex) {
        super(ctx);
        this.screen = screen;
        this.slotIndex = slotIndex;
        // Every slot takes the size of the selected-slot background image.
        setSize(screen.btnSlotSelected.getWidth(),
                screen.btnSlotSelected.getHeight());
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean onTouchEvent2(MotionEvent me) {
        int action = me.getAction();
        int x = (int) me.getX();
        int y = (int) me.getY();
        // A press distance under 10 tells a tap from a list scroll; both edges of the bounds count
        // as inside.
        if (action == 1 &&
                screen.equipList.getPressDistance() < 10
                && getX() <= x && getX() + getWidth2() >= x &&
                getY() <= y && getY() + getHeight2() >= y) {
            // Tap on slot selects it
            screen.selectedEquipItem = this;
            if (EquipSoulPanel.mode == 2) {
                // extraLevel = 1 default
                if (screen.extraLevel == 0)
                    screen.extraLevel = 1;
                // The result of countUpgradeSteps for this slot's equip replaces the extra level
                // before the panel refreshes with that equip.
                screen.extraLevel = Equip.countUpgradeSteps(
                        item, screen.extraLevel);
                screen.refreshEquipData(item);
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(GL10 gl2) {
        item = screen.selectedSoulItem.role.equips[slotIndex];
        int absX = getX();
        int absY = getY();
        // Background
        if (screen.selectedEquipItem == this) {
            screen.btnSlotSelected.draw(gl2, absX, absY, 20);
        } else {
            screen.iconC.draw(gl2, absX, absY, 20);
        }

        // Colored check/frame sprite
        int drawX = absX + 5;
        // Frame, icon and animation are cached on first use; icon and animation are reloaded when
        // the bound item changes.
        if (frame == null) {
            frame = screen.checkButtons[slotIndex];
        }
        frame.draw(gl2, drawX,
                (getHeight2() - frame.getHeight()) / 2 + absY, 20);

        if (item != null) {
            // Equip icon
            if (item != loadedItem) {
                icon = null;
                animation = null;
                loadedItem = item;
            }
            String iconName = item.getIconName();
            if (!CommonUtils.isNullOrEmpty(iconName)) {
                // Names ending in .av load as a frame animation from the pics folder; any other
                // name loads a static texture from the resource pool.
                if (iconName.endsWith(".av")) {
                    // Animated icon
                    if (animation == null) {
                        animation = new SpriteAnimation();
                        animation.loadData(iconName, "pics",
                                EquipSoulPanel.getLayerId());
                    }
                } else {
                    if (icon == null) {
                        icon = ResourcePool.getTexture(
                                item.getIconName(),
                                EquipSoulPanel.getLayerId());
                    }
                }
            }

            if (animation != null) {
                animation.setPosition(drawX + 32, absY + 35);
                animation.draw(gl2);
                // Advancing only on even frame counts plays the animation at half the frame rate.
                if (CityScene.frameCounter % 2 == 0) {
                    animation.advance(true);
                }
            } else if (icon != null) {
                icon.draw(gl2, drawX,
                        (getHeight2() - icon.getHeight()) / 2 + absY, 20);
            }

            // Equip name (colored)
            int nameX = absX + 75;
            int nameY = absY + 16;
            // The value from getGatherValue is used directly as the text colour.
            screen.paint.setColor(item.getGatherValue());
            GlDrawer.getInstance(gl2).drawText5(gl2,
                    item.getName(),
                    nameX, nameY, 20, screen.paint);

            // Equip level (white)
            screen.paint.setColor(-1);
            screen.paint.setColor(-1);
            GlDrawer.getInstance(gl2).drawText5(gl2,
                    item.getLevelString(),
                    nameX, absY + 48, 6, screen.paint);

            // Selected cursor
            if (screen.selectedEquipItem == this) {
                // Centres a 64-pixel cursor and then adds 32, which puts the cursor at the row's
                // vertical middle; for a 100-pixel row that gives 18 + 32 = 50.
                int cursorY = (getHeight2() - 64) / 2 + absY + 32;
                if (screen.flickerAnim != null) {
                    screen.flickerAnim.setPosition(drawX + 32, cursorY);
                    screen.flickerAnim.draw(gl2);
                }
            }
        }
    }
}
