/*
 * On finger lift, switches the social photo screen to the my-photo tab if it is not already there
 * and logs it; every event is consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class MyPhotoTabTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    MyPhotoTabTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        if (owner.statePart != owner.STATE_MYPHOTO && event.getAction() == 1) {
            owner.statePart = owner.STATE_MYPHOTO;
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("state_part = STATE_MYPHOTO").toString());
        }
        return true;
    }
}
