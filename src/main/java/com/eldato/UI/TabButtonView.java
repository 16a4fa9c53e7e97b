/*
 * A selectable tab in a reward panel list: it draws cardBg02 with a coloured label when the
 * panel's activityLevel equals its tabIndex, otherwise cardBg03 with a white label. A press inside
 * it makes its tabIndex the activityLevel and sets achievementListDirty on the panel.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class TabButtonView extends Widget {
    final RewardPanel panel;
    private String label;
    private int tabIndex;

    public TabButtonView(RewardPanel panel, Context context, String label, int tabIndex) {
        super(context);
        this.panel = panel;
        this.label = label;
        this.tabIndex = tabIndex;
        // Size comes from cardBg02 and stays default when that image is missing; draw needs both
        // cardBg02 and cardBg03 and paints nothing otherwise.
        if (panel.cardBg02 != null) {
            setSize(panel.cardBg02.getWidth(), panel.cardBg02.getHeight());
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (panel.cardBg02 != null && panel.cardBg03 != null) {
            if (panel.activityLevel == tabIndex) {
                panel.paint.setColor(-731860);
                panel.cardBg02.draw(gl, getX(), getY(), 20);
            } else {
                panel.paint.setColor(-1);
                panel.cardBg03.draw(gl, getX(), getY(), 20);
            }
            if (label != null) {
                panel.textRenderer.drawText5(gl, "" + label, getX() + 6, getY() + (getHeight2() / 2), 6, panel.paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean consumed = false;
        if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2())) {
            // Only action 0, ACTION_DOWN, changes the selection; later moves and the release
            // inside the bounds are still consumed but change nothing.
            if (event.getAction() == 0) {
                panel.achievementListDirty = true;
                panel.activityLevel = tabIndex;
            }
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void close() {
    }

    @Override
    public void recycle() {
    }
}
