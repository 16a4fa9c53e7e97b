/*
 * Lays out the owner's emoticons in a grid of 50-pixel cells, eight per row. It draws only the
 * cells that overlap the emoteList viewport and highlights the cell under the finger. A touch
 * inside the viewport picks a cell by dividing its offset by the cell size. A release with a press
 * distance under 5 appends an <e=name> tag to the owner's inputBox if the markup length allows it.
 * A press outside both the viewport and the emoteButton sets the owner's state to 1.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class EmoticonGrid extends Widget {
    final ChatRoomView owner;
    private int columns = 8;
    private int cellSize = 50;
    private int selectedIndex = -1;

    public EmoticonGrid(ChatRoomView chatScreen, Context android) {
        super(android);
        this.owner = chatScreen;
    }

    @Override // com.eldato.UI.Widget
    public void draw(GL10 gl) {
        int length = this.owner.emoticons.length;
        for (int i = 0; i < length; i++) {
            // With 8 columns, index 13 lands in column 5, row 1.
            int i2 = i % this.columns;
            int i3 = i / this.columns;
            // Cells outside the emoteList's visible area are skipped, so a scrolled grid draws
            // only what shows.
            if (Tools.rectIntersects(this.owner.emoteList.getX(), this.owner.emoteList.getY(), this.owner.emoteList.getWidth2(), this.owner.emoteList.getHeight2(), getX() + (this.cellSize * i2), getY() + (this.cellSize * i3), this.cellSize, this.cellSize)) {
                if (this.selectedIndex == i) {
                    GlDrawer.getInstance(gl).drawRect(gl, getX() + (this.cellSize * i2), getY() + (this.cellSize * i3), this.cellSize, this.cellSize, -2890512, true);
                }
                // The emoticon is drawn at the cell centre, half a cell in from the cell's corner.
                this.owner.emoticons[i].draw(gl, (this.cellSize / 2) + getX() + (this.cellSize * i2), (this.cellSize / 2) + getY() + (this.cellSize * i3), 3, 1.0d, 1.0d);
            }
        }
    }

    @Override // com.eldato.UI.Widget
    public boolean onTouchEvent2(MotionEvent motionevent) {
        if (Tools.rectIntersects((int) motionevent.getX(), (int) motionevent.getY(), 0, 0, this.owner.emoteList.getX(), this.owner.emoteList.getY(), this.owner.emoteList.getWidth2(), this.owner.emoteList.getHeight2())) {
            // Action 0 (down) and action 2 (move) only move the highlight; action 1 (up) commits
            // the pick.
            if (motionevent.getAction() == 0 || motionevent.getAction() == 2) {
                // A touch at offset (120, 60) gives column 2, row 1, index 2 + 8 = 10.
                this.selectedIndex = ((int) ((motionevent.getX() - getX()) / this.cellSize)) + (((int) ((motionevent.getY() - getY()) / this.cellSize)) * this.columns);
            } else if (motionevent.getAction() == 1 && this.owner.emoteList.getPressDistance() < 5) {
                this.owner.selectedIndex = ((int) ((motionevent.getX() - getX()) / this.cellSize)) + (((int) ((motionevent.getY() - getY()) / this.cellSize)) * this.columns);
                // A touch on an empty cell at the end of the last row gives an index past the name
                // array, so the index is checked before use.
                if (this.owner.selectedIndex < this.owner.emoticonNames.length) {
                    // An emoticon counts as one unit of markup length, so the tag is added only
                    // while one more unit fits under inputMaxLength.
                    if (this.owner.getMarkupLength(this.owner.inputBox.getText()) + 1 <= this.owner.inputMaxLength) {
                        this.owner.inputBox.appendText("<e=" + this.owner.emoticonNames[this.owner.selectedIndex] + ">");
                    } else {
                        DialogUtil.showMessage("提示", "聊天内容最长" + this.owner.inputMaxLength + "字", null);
                    }
                }
            }
            return true;
        } else {
            // Leaving the viewport clears the highlight, and returning false passes the event on.
            this.selectedIndex = -1;
            // A press on the emoteButton itself does not change the state, which leaves that
            // button to handle its own press.
            if (motionevent.getAction() == 0 && !Tools.rectIntersects((int) motionevent.getX(), (int) motionevent.getY(), 0, 0, this.owner.emoteButton.getX(), this.owner.emoteButton.getY(), this.owner.emoteButton.getWidth2(), this.owner.emoteButton.getHeight2())) {
                this.owner.state = 1;
            }
            return false;
        }
    }

    @Override // com.eldato.UI.Widget
    public int getWidth2() {
        return this.columns * this.cellSize;
    }

    @Override // com.eldato.UI.Widget
    public void recycle() {
    }

    @Override // com.eldato.UI.Widget
    public void close() {
    }

    @Override // com.eldato.UI.Widget
    public int getHeight2() {
        // Row count is the ceiling of emoticons / columns: 17 emoticons give 2 + 1 = 3 rows, or
        // 150 pixels.
        return ((this.owner.emoticons.length / this.columns) + (this.owner.emoticons.length % this.columns != 0 ? 1 : 0)) * this.cellSize;
    }
}
