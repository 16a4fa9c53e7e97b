/*
 * Draws one reward entry card for the reward panel: the panel's cardBg04 background, amountDelta
 * with a plus sign, the title and the subtitle, all through the panel's shared paint and text
 * renderer.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class RewardEntryView extends Widget {
    final RewardPanel panel;
    private String title;
    private String subtitle;
    private int amount;
    private int amountDelta;

    public RewardEntryView(RewardPanel panel, Context context, String title, String subtitle, int amount, int amountDelta) {
        super(context);
        this.panel = panel;
        this.title = title;
        this.subtitle = subtitle;
        this.amount = amount;
        this.amountDelta = amountDelta;
        // Without cardBg04 the widget keeps its default size and draw paints nothing.
        if (panel.cardBg04 != null) {
            setSize(panel.cardBg04.getWidth(), panel.cardBg04.getHeight());
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (panel.cardBg04 != null) {
            // The shared paint is recoloured before each text call because other widgets, such as
            // the tab buttons, also set its colour.
            panel.paint.setColor(-1);
            panel.cardBg04.draw(gl, getX(), getY(), 20);
            panel.textRenderer.drawText5(gl, "+" + amountDelta, getX() + 30, getY() + (getHeight2() / 2), 17, panel.paint);
            panel.paint.setColor(-15625480);
            panel.textRenderer.drawText5(gl, "" + title, getX() + 70, getY() + 8, 20, panel.paint);
            panel.paint.setColor(-1);
            panel.textRenderer.drawText5(gl, "" + subtitle, getX() + 70, (getY() + getHeight2()) - 10, 36, panel.paint);
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Counts as touched when the touch point, passed as a zero-size rectangle, lies inside the
        // widget's bounds.
        return Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2());
    }

    /**
     * Nothing to release here: the card holds no textures of its own, and the background belongs
     * to the panel.
     */
    @Override
    public void close() {
    }

    @Override
    public void recycle() {
    }
}
