/*
 * On finger lift, steps the selected photo item with argument 1; with nothing selected, or on
 * other actions, the event is consumed without effect.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class SelectModeOneTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    SelectModeOneTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        if (event.getAction() == 1 && owner.selectedPhotoItem != null) {
            owner.selectedPhotoItem.stepIndex(1);
        }
        return true;
    }
}
