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
        if (owner.statePart != owner.stateFlower && event.getAction() == 1) {
            // The weekly rank is requested only once per screen. Later switches to the tab reuse
            // the earlier reply.
            if (!owner.weeklyRankRequested) {
                owner.sendGetWeeklyRank();
                owner.weeklyRankRequested = true;
            }
            owner.statePart = owner.stateFlower;
            owner.currentPage = owner.flowerPage;
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("state_part = STATE_FLOWER").toString());
        }
        return true;
    }
}
