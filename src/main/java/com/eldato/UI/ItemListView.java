/*
 * Scrollable partner list. It owns one ItemListContent child that draws the rows and handles
 * touches. It holds the drawing state that child reads (paint, text size 17, padding 5, icon
 * textures) and the selection fields it writes.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.util.Tools;
import com.eldato.graphics.Texture2D;
import com.eldato.XianMo_OL.Partner;

public class ItemListView extends ItemList {
    /**
     * Compared with each partner's getStars to choose the woman icons.
     */
    static byte TYPE_VIP = (byte) 2;
    private static byte TYPE_NORMAL = (byte) 1;
    private ItemListContent content;
    Texture2D manIcon;
    Texture2D manIconDim;
    int padding;
    Paint paint;
    Partner selectedItem;
    /**
     * -1 highlights nothing; otherwise an index into the partner array.
     */
    int selectedIndex = -1;
    int textSize;
    Texture2D womanIcon;
    Texture2D womanIconDim;
    boolean filterEnabled;

    public ItemListView(Context context) {
        super(context);
        padding = 5;
        textSize = 17;
        paint = Tools.createDefaultPaint();
        paint.setTextSize((float) textSize);
        content = new ItemListContent(this, context);
        addChild(content);
    }

    public void setFilterEnabled(boolean filterEnabled) {
        if (this.filterEnabled != filterEnabled) {
            this.filterEnabled = filterEnabled;
        }
    }

    /**
     * Returns the partner picked by the last tap, or null.
     */
    public Partner updateScrollAnimation() {
        return selectedItem;
    }

    public static void clampOffset() {
    }
}
