/*
 * A single-line chat input that draws its text through the owner's drawWrappedText inside a clip
 * rectangle. It blinks a cursor after the end of the text. Length limits go through a
 * ChatLengthFilter tied to the owner.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class TextRow extends GLEditText {
    final ChatRoomView owner;

    public TextRow(ChatRoomView chatScreen, Context android) {
        super(android);
        this.owner = chatScreen;
    }

    @Override // com.eldato.UI.NumberInput
    public void setMaxLength(int i) {
        // Each call installs a new filter that carries the given limit.
        ChatLengthFilter contextmenu = new ChatLengthFilter(this.owner);
        contextmenu.setMaxLength(i);
        setInputFilter(contextmenu);
    }

    @Override // com.eldato.UI.NumberInput
    public void draw(GL10 gl10) {
        if (isShown()) {
            this.owner.textPaint.setColor(-1);
            GlDrawer.getInstance(gl10).setClip(gl10, getMarginLeft() + getX(), getY(), (getWidth2() - getMarginLeft()) - getMarginRight(), getHeight2());
            this.owner.textPaint.setTextSize(ChatRoomView.chatFontSize);
            int i = 0;
            // The width comes from the owner's markup measure, not from the paint directly, and it
            // places both the scroll offset and the cursor.
            int markupWidth = this.owner.getMarkupWidth(Tools.nullToEmpty(getText()), this.owner.textPaint);
            // Shift the text left so the end of the line stays visible
            if (getX() + getMarginLeft() + markupWidth + getMarginRight() > (getX() + getWidth2()) - 10) {
                // The offset i is negative. With x 0, width 200, margins 5 and 5 and text width
                // 250, i = 190 − 260 = −70.
                i = ((getX() + getWidth2()) - 10) - ((getX() + getMarginLeft()) + markupWidth + getMarginRight());
            }
            if (!(getText() == null || getText().equals(""))) {
                this.owner.drawWrappedText(gl10, getText(), getTextColor(), getX() + i + getMarginLeft(), getY() + getMarginTop(), getWidth2(), false, false, 0, this.owner.textPaint);
            }
            // Blinking cursor: visible for the first half of each second
            if (this.owner.blinkStart == 0) {
                // blinkStart lives on the owner, and zero means this frame only starts the timer
                // and draws no cursor.
                this.owner.blinkStart = System.currentTimeMillis();
            } else {
                this.owner.textPaint.setColor(-1);
                if (System.currentTimeMillis() - this.owner.blinkStart > 0 && System.currentTimeMillis() - this.owner.blinkStart < 500) {
                    GlDrawer.getInstance(gl10).drawText5(gl10, "|", getX() + i + getMarginLeft() + markupWidth - 2, getY() + getMarginTop(), 20, this.owner.textPaint);
                } else if (System.currentTimeMillis() - this.owner.blinkStart >= 1000) {
                    this.owner.blinkStart = System.currentTimeMillis();
                }
            }
            // The clip is restored on every shown frame, which pairs it with the setClip above.
            GlDrawer.getInstance(gl10).restoreClip(gl10);
        }
    }
}
