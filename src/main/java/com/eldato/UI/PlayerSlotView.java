/*
 * Draws one equipment slot of the HeroMenu equip panel and turns taps on it into a selection. The
 * constructor switches owner to mode 2, checks a TeachGuide trigger, and sizes the widget from the
 * slot frame for owner.slotIndex plus half the equipped mark's height. draw shows either an empty
 * frame or the item's icon, with overlays for ownership, upgrade notice and selection.
 * onTouchEvent2 sets owner.selectedEquip and the equip button text, or forwards the event to the
 * action buttons. While owner.requesting is set, every touch is consumed and nothing else happens.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class PlayerSlotView extends Widget {
    final HeroMenu owner;
    /**
     * Extra width added to the slot frame's width.
     */
    private int margin = 15;

    public Equip item;
    private int slotWidth;
    private int slotHeight;

    public PlayerSlotView(HeroMenu owner, Context context, GoodsItem goods) {
        super(context);
        this.owner = owner;
        // goods must be an Equip or null; any other GoodsItem subtype makes this cast throw
        // ClassCastException.
        item = (Equip) goods;
        owner.mode = 2;
        TeachGuide.checkTrigger(2, 49, 0);

        slotWidth = owner.slotFrames[owner.slotIndex].getWidth();
        slotHeight = owner.slotFrames[owner.slotIndex].getHeight();
        // The added half-mark height matches the offset draw adds to y, so the mark drawn at the
        // top edge stays inside the widget.
        setSize(slotWidth + margin,
                slotHeight + owner.equippedMark.getHeight() / 2);
    }

    @Override
    public void close() {
    }

    @Override
    public void draw(GL10 gl) {
        // maxw and maxh are the drawing origin, shifted down by half the equipped mark's height.
        int maxw = this.getX();
        int maxh = this.getY() + owner.equippedMark.getHeight() / 2;
        // A null item is an empty slot: it shows the frame and the tab image, plus the selection
        // animation only when no equipment is selected.
        if (item == null) {
            owner.slotFrames[owner.slotIndex].draw(gl, maxw, maxh,
                    20);
            owner.tabImage.draw(gl, maxw, maxh
                    + owner.slotFrames[owner.slotIndex].getHeight() / 2, 6);
            if (owner.selectedEquip == null) {
                owner.selectAnim.setPosition(maxw
                        + slotWidth / 2, maxh + slotHeight / 2);
                owner.selectAnim.draw(gl);
            }
        } else {
            // the equipment worn by the current role is drawn in its own style
            if (item != null
                    && item.getOwnerId()
                    == owner.currentRole.getId()) {
                // Icon type 1 draws a sprite animation that advances on every second frame counted
                // by CityScene.frameCounter; other types draw a texture. The flag passed to
                // getIconAni and getIcon is true only for equipment owned by currentRole.
                if (item.getIconType() == 1) {
                    SpriteAnimation ani = item.getIconAni(HeroMenu.resourceId(),
                            true);
                    if (ani != null) {
                        ani.setAlpha(255);
                        ani.draw(gl, maxw
                                + slotWidth / 2, maxh + slotHeight / 2);
                        if (CityScene.frameCounter % 2 == 0) {
                            ani.advance(true);
                        }
                    }
                } else {
                    Texture2D t = item.getIcon(HeroMenu.resourceId(),
                            true);
                    if (t != null) {
                        t.draw(gl, maxw, maxh,
                                20);
                    }
                }
            } else {
                if (item.getIconType() == 1) {
                    SpriteAnimation ani = item.getIconAni(HeroMenu.resourceId(),
                            false);
                    if (ani != null) {
                        ani.setAlpha(255);
                        ani.draw(gl, maxw
                                + slotWidth / 2, maxh + slotHeight / 2);
                        if (CityScene.frameCounter % 2 == 0) {
                            ani.advance(true);
                        }
                    }
                } else {
                    Texture2D t = item.getIcon(HeroMenu.resourceId(),
                            false);
                    if (t != null) {
                        t.draw(gl, maxw, maxh,
                                20);
                    }
                }
            }
            // An item owned by any role, not only the current one, is shaded with a rounded
            // rectangle.
            if (item != null && item.getOwnerId() > 0) {
                GlDrawer.getInstance(gl).drawRoundRect(gl, maxw, maxh,
                        slotWidth - 4, slotHeight - 4, 6, 0x50000000, true, 1, 9);
            }
            // The upgrade notice appears only while function 14 is absent from FunctionMenu and
            // the player holds at least one of the item's scroll, and it pulses with
            // owner.pulseAlpha.
            if (item != null && FunctionMenu.getInstance().findFunction(14) == null && InventoryItem.totalAmount(1, item.getScrollId())
                    > 0) {
                owner.upgradeNotice.drawScaled(gl, maxw + slotWidth,
                        maxh + slotHeight, 40, owner.pulseAlpha, 1.0, 1.0);
            }
            // Selection is matched by id, so a different Equip object with the same id is also
            // highlighted.
            if (owner.selectedEquip != null && owner.selectedEquip.getId() == item.getId()) {
                owner.selectAnim.setPosition(maxw
                        + slotWidth / 2, maxh + slotHeight / 2);
                owner.selectAnim.draw(gl);
            }
            if (item.getOwnerId() > 0) {
                owner.equippedMark.draw(gl, maxw + slotWidth / 2, maxh
                        , 3);
            }
        }
    }

    @Override
    public void recycle() {
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean consumed = false;
        if (owner.requesting) {
            consumed = true;
        } else {
            short x = (short) event.getX();
            short y = (short) event.getY();

            // a tap on the slot selects it; otherwise the action buttons get the event
            if (owner.equipPanel.getPressDistance() < 10
                    && event.getAction() == MotionEvent.ACTION_UP
                    && Tools.rectIntersects(getX(), getY(),
                            this.getWidth2(),
                            getHeight2(), x, y, 0, 0)) {
                if (item != null) {
                    // The equip button's text follows the new selection: '卸下' when the current
                    // role already wears the item, '装备' otherwise.
                    owner.selectedEquip = item;
                    if (owner.selectedEquip.getOwnerId() == owner.currentRole.getId()) {
                        owner.equipButton.setText("卸下");
                    } else {
                        owner.equipButton.setText("装备");
                    }
                } else {
                    // Tapping an empty slot clears the selection and builds a placeholder Equip
                    // for this slot and the role's profession; the 603 reply later reads its num.
                    owner.selectedEquip = null;
                    owner.placeholderEquip = new Equip(Equip.findEquipIdByType(
                            owner.slotIndex, owner.currentRole.getProfession()
                    ), Equip.typeNormal);
                }

                consumed = true;
            } else if (owner.selectedEquip != null) {
                // Otherwise the action buttons are tried in order, each only when it exists, and
                // the first one that consumes the event ends the chain. Strengthen and soul also
                // require the selection to be owned, while forge does not.
                if (owner.equipButton != null &&
                        owner.equipButton.onTouchEvent2(event)) {
                    consumed = true;
                } else if (owner.selectedEquip.getOwnerId() > 0
                        && owner.strengthenButton != null && owner.strengthenButton.onTouchEvent2(event)) {
                    consumed = true;
                } else if (owner.selectedEquip.getOwnerId() > 0
                        && owner.soulButton != null && owner.soulButton.onTouchEvent2(event)) {
                    consumed = true;
                } else if (owner.forgeButton != null && owner.forgeButton.onTouchEvent2(event)) {
                    consumed = true;
                }
            }
        }
        return consumed;
    }
}
