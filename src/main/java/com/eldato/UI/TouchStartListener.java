/*
 * Touch handler that, on touch-down only, sets the owning menu's mode to 1, sets the city scene's
 * flagAn and clears its menuExpanded. Every touch event is consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;

class TouchStartListener implements TouchListener {
    final FunctionMenu owner;

    TouchStartListener(FunctionMenu menu) {
        this.owner = menu;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        if (event.getAction() == 0) {
            this.owner.mode = 1;
            CityScene.getInstance().flagAn = true;
            CityScene.getInstance().menuExpanded = false;
        }
        return true;
    }
}
