/*
 * Draws one row of a guild member list with the OpenGL text drawer, placing name, level, power,
 * contribution and joined state at fixed x offsets from the row's position. It uses the owner
 * screen's shared textPaint and panel background width, so both must be ready before a row is
 * built or drawn.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class MemberRowView extends Widget {

    /** 成员名字 */
    private String name;
    /** 成员等级 */
    private int level;
    /** 成员战力 */
    private int power;
    /** 贡献 */
    private String contribution;
    /** 是否参与 */
    private int joined;

    int rowHeight = 25;

    final GuildActivityScreen owner;
    public MemberRowView(GuildActivityScreen owner, Context context, String memberName, int memberLevel, int memberPow, String memberCon, int joinedStatus) {
        super(context);
        this.owner = owner;
        name = memberName;
        level = memberLevel;
        power = memberPow;
        contribution = memberCon;
        joined = joinedStatus;
        // The width is the panel background width minus 20, and the height comes from rowHeight
        // (25), which is set before the constructor body runs.
        setSize(owner.panelBgImage.getWidth() - 20, rowHeight);
    }

    @Override
    public void draw(final GL10 gl) {

        // The text size is raised to 17 for this row and set back to 14 at the end, because
        // textPaint is shared with the owner.
        owner.textPaint.setTextSize(17);

        // 成员名字
        GlDrawer.getInstance(gl).drawText5(gl, name, getX(), getY(), 20, owner.textPaint);

        // 成员等级
        GlDrawer.getInstance(gl).drawText5(gl, level + "级", getX() + 115, getY(), 20, owner.textPaint);

        // 成员战力
        if (power <= 0) {
            // Power of zero or below is shown as dashes instead of a number.
            GlDrawer.getInstance(gl).drawText5(gl, "战力：----", getX() + 180, getY(), 20, owner.textPaint);
        } else {
            GlDrawer.getInstance(gl).drawText5(gl, "战力：" + power, getX() + 180, getY(), 20, owner.textPaint);
        }

        // 贡献
        GlDrawer.getInstance(gl).drawText5(gl, contribution, getX() + 300, getY(), 20, owner.textPaint);

        // 是否参与
        if (joined == 0) {
            // Only 0 and 1 draw a label, and any other joined value leaves the column blank.
            GlDrawer.getInstance(gl).drawText5(gl, "未参与", getX() + 386, getY(), 20, owner.textPaint);
        } else if (joined == 1) {
            GlDrawer.getInstance(gl).drawText5(gl, "已参与", getX() + 386, getY(), 20, owner.textPaint);
        }
        owner.textPaint.setTextSize(14);
    }

    /**
     * The row holds no resources of its own, so close and recycle do nothing.
     */
    @Override
    public void close() {

    }

    @Override
    public void recycle() {

    }
}
