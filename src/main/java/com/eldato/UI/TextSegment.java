/*
 * One run of chat content, where type 0 is plain text, type 1 an emoticon from the owner's array
 * by iconIndex, and type 2 the owner's voiceIcon followed by text. Type 3 is measured like text.
 * measureWidth gives the drawn width used in line layout. split cuts off the longest leading text
 * that fits a width so callers can wrap it across lines.
 */
package com.eldato.UI;

import android.graphics.Paint;

import com.eldato.util.Tools;

class TextSegment {
    byte type;
    String text;
    int indent;
    short iconIndex;
    String link;
    boolean underlined;
    int[] colors;
    final ChatRoomView owner;

    TextSegment(ChatRoomView chatScreen) {
        this.owner = chatScreen;
    }

    public int measureWidth(Paint paint) {
        if (this.type == 0) {
            return Tools.measureText(paint, this.text);
        }
        if (this.type == 1) {
            return this.owner.emoticons[this.iconIndex].getWidth();
        }
        if (this.type == 2) {
            return this.owner.voiceIcon.getWidth() + Tools.measureText(paint, this.text);
        }
        if (this.type == 3) {
            return Tools.measureText(paint, this.text);
        }
        // Any other type measures as 0.
        return 0;
    }

    /**
     * Returns null for non-text, for empty text, or when even the first character is wider than
     * maxWidth. With consume set, the returned head is removed from this segment, and text becomes
     * null once all of it fits.
     */
    public TextSegment split(Paint paint, int maxWidth, boolean consume) {
        if (this.type != 0) {
            return null;
        }
        if (this.text == null || this.text.length() <= 0) {
            return null;
        }
        StringBuffer stringbuffer = new StringBuffer();
        int i2 = 0;
        while (true) {
            if (i2 >= this.text.length()) {
                break;
            }
            stringbuffer.append(this.text.charAt(i2));
            // With 10-pixel characters and maxWidth 25, "abcd" grows to "abc" (30), drops the 'c'
            // and keeps "ab".
            if (Tools.measureText(paint, stringbuffer.toString()) > maxWidth) {
                stringbuffer.deleteCharAt(stringbuffer.length() - 1);
                break;
            }
            i2++;
        }
        if (stringbuffer.length() <= 0) {
            return null;
        }
        String substring = stringbuffer.toString();
        TextSegment head = new TextSegment(this.owner);
        // The head keeps only type and indent, so link, underline, colors and iconIndex are not
        // carried over.
        head.type = 0;
        head.indent = this.indent;
        head.text = substring;
        if (consume) {
            if (substring.length() < this.text.length()) {
                this.text = this.text.substring(substring.length());
            } else {
                this.text = null;
            }
        }
        return head;
    }

    public boolean isText() {
        if (this.type != 0 || this.text == null || this.text.length() <= 0) {
            return false;
        }
        return true;
    }

    public boolean fitsWithin(Paint paint, int i) {
        // True exactly when the first character fits in i, which is when split would return a
        // head.
        if (this.type != 0 || this.text == null || this.text.length() <= 0 || Tools.measureText(paint, String.valueOf(this.text.charAt(0))) > i) {
            return false;
        }
        return true;
    }

    /**
     * The copy is shallow, so the colors array is shared with the original.
     */
    public TextSegment copy() {
        TextSegment textsegment = new TextSegment(this.owner);
        textsegment.type = this.type;
        textsegment.text = this.text;
        textsegment.indent = this.indent;
        textsegment.iconIndex = this.iconIndex;
        textsegment.link = this.link;
        textsegment.underlined = this.underlined;
        textsegment.colors = this.colors;
        return textsegment;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
