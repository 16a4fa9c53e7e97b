/*
 * On touch-down, switches the menu to the request tab by setting tabState to 2 and giving the
 * request tab the active image; every event is reported as handled.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class RequestTabTouchListener implements TouchListener {
    final FriendNoticeMenu menu;

    RequestTabTouchListener(FriendNoticeMenu menu1) {
        menu = menu1;
    }

    @Override
    public boolean onTouch(Widget view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            menu.requestTab.setImage(menu.requestTabImage);
            menu.noticeTab.setImage(menu.noticeTabImage);
            menu.tabState = 2;
        }
        return true;
    }
}
