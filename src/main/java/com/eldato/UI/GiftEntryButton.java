/*
 * Draws one selectable row in the gift list: a background texture from the owning GiftBagPanel
 * with the gift's name on top. Touching the row makes its gift the panel's selected gift and
 * resets the panel's reward list, and the next draw then uses the highlighted background for that
 * row.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

final class GiftEntryButton extends Widget {
    final GiftBagPanel owner;
    public GiftInfo gift;

    public GiftEntryButton(GiftBagPanel owner, Context context, GiftInfo gift) {
        super(context);
        this.owner = owner;
        this.gift = gift;
        // The row takes its size from the highlighted background, so both backgrounds are expected
        // to share its dimensions.
        setSize(owner.panelBg4.getWidth(), owner.panelBg4.getHeight());

        setRemoved(false);
        setVisible(true);
    }

    @Override // com.eldato.UI.Widget
    public void recycle() {
    }

    @Override
    public void draw(GL10 gl) {
        if (gift == null || owner.panelBg4 == null) {
            return;
        }
        // the selected entry uses the highlighted background
        if (owner.selectedGift == gift) {
            owner.panelBg4.draw(gl, getX(), getY(), 20);
        } else {
            owner.panelBg3.draw(gl, getX(), getY(), 20);
        }

        // -256 is opaque yellow in ARGB for the gift name.
        owner.paint.setColor(-256);

        GlDrawer.getInstance(gl).drawText5(gl, gift.name, getX() + 8, getY() + getHeight2() / 2, 6, owner.paint);

    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {

        // The bounds test is inclusive on all four edges, and a row without a gift never claims
        // the touch.
        if (gift != null && event.getX() >= getX() && event.getX() <= getX() + getWidth2() && event.getY() >= getY() && event.getY() <= getY() + getHeight2()) {
            owner.selectedGift = gift;
            owner.rewardList = null;
            return true;
        }
        return false;

    }

    @Override
    public void close() {

    }
}
