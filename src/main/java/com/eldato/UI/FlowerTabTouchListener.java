/*
 * On finger lift, switches the social photo screen to the flower tab; the flower rank is requested
 * only the first time, guarded by weeklyRankRequested. Every event is consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class FlowerTabTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    FlowerTabTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        if (owner.statePart != owner.STATE_FLOWER && event.getAction() == 1) {
            if (!owner.weeklyRankRequested) {
                owner.requestFlowerRank();
                owner.weeklyRankRequested = true;
            }
            owner.statePart = owner.STATE_FLOWER;
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("state_part = STATE_FLOWER").toString());
        }
        return true;
    }
}
