/*
 * One row of the VIP note list. It is sized to the owner's shared item background, draws that
 * background, and draws a non-empty label 5 pixels from the left, vertically centered.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

/**
 * VIP说明列表中的单行文本项
 */
class ServerItemButton extends Widget {

    final ServerButtonPanel owner;
    private String label;

    public ServerItemButton(ServerButtonPanel owner, Context context, String label) {
        super(context);
        this.owner = owner;
        this.label = label;
        setSize(owner.owner.itemBg.getWidth(), owner.owner.itemBg.getHeight());
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }

    @Override
    public void draw(GL10 gl) {
        int left = getX();
        int top = getY();
        int height = getHeight2();
        this.owner.owner.itemBg.draw(gl, left, top, 20);
        if (!CommonUtils.isNullOrEmpty(this.label)) {
            // The paint belongs to the VipPayView and is used by every row, so color and size are
            // set again on each draw.
            owner.owner.paint.setColor(-3420669);
            owner.owner.paint.setTextSize(15.0f);
            // The text y is the row's middle: a 30-high row at y 100 gives 115.
            GlDrawer.getInstance(gl).drawText5(gl, this.label, left + 5, (height / 2) + top, 6, owner.owner.paint);
        }
    }
}
