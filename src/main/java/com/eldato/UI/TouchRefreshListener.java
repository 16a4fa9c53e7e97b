/*
 * Touch handler that switches the owning menu to expanded mode on touch-down (action 0) and
 * consumes every touch event.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class TouchRefreshListener implements TouchListener {
    final FunctionMenu owner;

    TouchRefreshListener(FunctionMenu menu) {
        this.owner = menu;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        if (event.getAction() == 0) {
            this.owner.setModeExpanded();
        }
        return true;
    }
}
