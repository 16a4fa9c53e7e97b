/*
 * List-row widget that draws one entry of the page's rankData: its place, the player name, and the
 * damage with its share of totalDamage. Each row is one font line tall plus rowSpacing, so the
 * rows stack evenly, and the player's own row is drawn in a second colour.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class BossRankRow extends Widget {
    final BossBattlePage owner;
    private int row;

    public BossRankRow(BossBattlePage bossBattlePage, Context context, int i) {
        super(context);
        owner = bossBattlePage;
        row = i;
        int i2 = bossBattlePage.rowSpacing + Tools.getFontHeight(bossBattlePage.textPaint);
        // the last row has no spacing below it
        if (i == bossBattlePage.rankData.length - 1) {
            i2 = Tools.getFontHeight(bossBattlePage.textPaint);
        }
        // The width matches the rank panel background, so every row spans the full panel.
        setSize(bossBattlePage.rankPanelBg.getWidth(), i2);
    }

    @Override
    public void close() {
    }

    @Override
    public void draw(GL10 gl) {
        // textPaint is shared with the page, so its colour is reset on every draw; otherwise a
        // highlighted row would tint the rows drawn after it.
        owner.textPaint.setColor(-1);
        // highlight the player's own row
        if (owner.rankData[row][0].equals(GameData.getInstance().roles[GameData.roleIndex].name)) {
            owner.textPaint.setColor(-256);
        }
        int l = getX();
        int posY = getY();
        // The damage column starts after the name column at 52, a 25 gap and the width of a sample
        // text, so it lines up across all rows.
        int columnTwoX = l + 52 + 25 + Tools.measureText(owner.textPaint, "帮派成员伤");
        int lineHeight = Tools.getFontHeight(owner.textPaint) + 3;
        GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(row + 1)).toString(), l + 10, posY, 20, owner.textPaint);
        GlDrawer.getInstance(gl).drawText5(gl, owner.rankData[row][0], l + 52, posY, 20, owner.textPaint);
        long rank = Tools.parseLong(owner.rankData[row][1]);
        // The share is a percentage rounded to two places. Positive damage that rounds to 0.00 is
        // shown as 0.01 so it never reads as nothing; e.g. 1 out of 1,000,000 gives 0.0001, which
        // shows as 0.01.
        String percentage = Tools.formatDecimal((((float) rank) / owner.totalDamage) * 100.0f, 2);
        String percentage_a = (rank <= 0 || !percentage.equals("0.00")) ? percentage : "0.01";
        String finalDamageText;
        // Zero or negative damage prints just 0, with no percentage.
        if (rank > 0) {
            finalDamageText = String.valueOf(CommonUtils.formatShortNumber(rank)) + "（" + percentage_a + "%）";
        } else {
            finalDamageText = "0";
        }
        GlDrawer.getInstance(gl).drawText5(gl, finalDamageText, columnTwoX, posY, 20, owner.textPaint);
        int nextY = posY + lineHeight;
    }

    @Override
    public void recycle() {
    }
}
