/*
 * Renders one Partner2 sprite inside a widget sized from the summon screen's skillBtnX and
 * skillBtnY, and re-anchors the sprite to the widget's current position on every draw.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Partner2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the partner's sprite, sized to the summon panel.
 */
class GLTouchView extends Widget
{
    Partner2 scene;
    final PartnerSummonScreen screen;
    
    public GLTouchView(final PartnerSummonScreen screen, final Context context, final Partner2 scene) {
        super(context);
        this.screen = screen;
        this.scene = scene;
        // Size is read from the screen once, at construction, so those screen fields must already
        // hold their values.
        this.setSize(screen.skillBtnX, screen.skillBtnY);
    }
    
    @Override
    public void draw(final GL10 gl) {
        final int x = this.getX();
        final int y = this.getY();
        final int centerX = x + this.getWidth2() / 2;
        // The sprite is anchored bottom-centre: a widget at x 20 with width 100 gives centerX 70,
        // and bottomY sits 9 pixels above the widget's lower edge.
        final int bottomY = y + this.getHeight2() - 9;
        this.scene.setPosition(centerX, bottomY);
        this.scene.draw(gl);
        // Visibility is set only on even values of the shared frame counter, after the draw call.
        if (CityScene.frameCounter % 2 == 0) {
            this.scene.setVisible(true);
        }
    }
    
    @Override
    public boolean onTouchEvent2(final MotionEvent evt) {
        // Action 1 is MotionEvent.ACTION_UP; every event returns true, so all touches are reported
        // as consumed.
        switch (evt.getAction()) {
            case 1: {
                final int x = (int)evt.getX();
                final int y = (int)evt.getY();
                if (this.getX() <= x && this.getX() + this.getWidth2() >= x && this.getY() <= y && this.getY() + this.getHeight2() >= y) {}
                break;
            }
        }
        return true;
    }
    
    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }
}
