/*
 * Holds the combo box's choices as unique non-null objects, draws them as text rows inside the
 * drop-down and maps touches to rows. Rows are spaced by the owner paint's text size plus the
 * owner's item gap, and that spacing is used for both drawing and hit testing. Presses and moves
 * only move the highlight. A release on a row writes that item's text into the owner, calls its
 * select listener and returns true so the owner collapses.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

class ComboList extends Widget {
    /**
     * Raw Vector. Items are shown through toString().
     */
    Vector items = new Vector();
    final ComboBox owner;
    /**
     * Row highlighted in yellow, where a negative value means none. The owner sets it to -1 when a
     * touch opens the list.
     */
    int selectedIndex;

    public ComboList(ComboBox comboBox, Context context) {
        super(context);
        this.owner = comboBox;
    }

    public void addItem(Object item) {
        if (item != null) {
            // contains uses equals, so an item equal to one already present is dropped.
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        synchronized (this.owner.lock) {
            for (int i = 0; i < this.items.size(); i++) {
                // the highlighted item is drawn in yellow
                if (this.selectedIndex >= 0 && i == this.selectedIndex) {
                    // The colour is set on the owner's paint, so after drawing that paint holds
                    // the last row's colour.
                    this.owner.getPaint().setColor(0xFFFFFF00);
                } else {
                    this.owner.getPaint().setColor(this.owner.getTextColor());
                }
                // Row i is drawn at getY() + i*(textSize + itemGap) with anchor 20. With text size
                // 20 and gap 5, row 2 starts 50 pixels down.
                GlDrawer.getInstance(gl)
                        .drawText5(
                                gl,
                                this.items.get(i).toString(),
                                this.getX(),
                                (int) (getY() + i
                                        * (this.owner.getPaint().getTextSize() + this.owner.itemGap)),
                                20, this.owner.getPaint());
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < this.items.size(); i++) {
                // Each row is a rectangle starting at getX(), as wide as the ItemList and textSize
                // + gap tall. The first row the touch point meets wins.
                if (Tools.rectIntersects(x,
                        y,1,1,
                       this.getX(),
                        (int) (this.getY() + i
                                * (this.owner.getPaint().getTextSize() + this.owner.itemGap)),
                    this.owner.dropList.getWidth2(),
                        (int) this.owner.getPaint().getTextSize()
                                + this.owner.itemGap)) {
                    this.owner.setText(this.items.get(i).toString());
                    if (this.owner.selectListener != null) {
                        this.owner.selectListener.onItemSelected(this.owner, i);
                    }
                    // Returning true tells ComboBox to collapse.
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < this.items.size(); i++) {
                if (Tools.rectIntersects(x, y, 0,0, this.getX(),
                        (int) (this.getY() + i
                                * (this.owner.getPaint().getTextSize() + this.owner.itemGap)),this.owner.dropList.getWidth2(),
                        (int) this.owner.getPaint().getTextSize()
                                + this.owner.itemGap)) {
                    // The highlight follows the finger and is not cleared when the finger leaves
                    // all rows.
                    this.selectedIndex = i;
                   break;
                }
            }
        }
        // Presses, moves and releases off every row return false, so the list stays open.
        return false;
    }

    @Override
    public int getWidth2() {
        // Widest item text measured in the owner's paint, or 0 when there are no items.
        int maxLength = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (maxLength < Tools.measureText(
                    this.owner.getPaint(), this.items.get(i).toString())) {
                maxLength = Tools.measureText(
                        this.owner.getPaint(), this.items.get(i).toString());
            }
        }

        return maxLength;
    }

    @Override
    public void recycle() {

    }

    @Override
    public void close() {

    }

    @Override
    public int getHeight2() {
        int size = this.items.size();
        // Height is the font height per row plus one gap between each pair of rows. Three rows of
        // height 22 with gap 5 give 66 + 10 = 76, and no rows give 0.
        int height = Tools.getFontHeight(this.owner.getPaint()) * size;
        height += this.items.size() > 1 ? this.owner.itemGap * (this.items.size() - 1) : 0;
        return height;
    }

}
