/*
 * On touch-down, switches the menu to the notice tab by setting tabState to 1 and giving the
 * notice tab the active image; every event is reported as handled.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class NoticeTabTouchListener implements TouchListener {
    final FriendNoticeMenu menu;

    NoticeTabTouchListener(FriendNoticeMenu menu1) {
        menu = menu1;
    }

    @Override
    public boolean onTouch(Widget view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            menu.noticeTab.setImage(menu.requestTabImage);
            menu.requestTab.setImage(menu.noticeTabImage);
            menu.tabState = 1;
        }
        return true;
    }
}
