/*
 * On finger lift, steps the selected photo item with argument 2; with nothing selected, or on
 * other actions, the event is consumed without effect.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class SelectModeTwoTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    SelectModeTwoTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        if (event.getAction() == 1 && owner.selectedPhotoItem != null) {
            owner.selectedPhotoItem.stepIndex(2);
        }
        return true;
    }
}
