/*
 * Touch handler for the notice button: down or move presses the button and its badge, and release
 * unpresses both, rebuilds the notice list and shows the panel.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class TouchPressListener implements TouchListener {
    final LoginScreen screen;

    TouchPressListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean onTouch(Widget btnVal, MotionEvent event) {
        if (event.getAction() == 0 || event.getAction() == 2) {
            this.screen.noticeButton.setPressed(true);
            this.screen.noticeBadge.setPressed(true);
        } else if (event.getAction() == 1) {
            this.screen.noticeButton.setPressed(false);
            this.screen.noticeBadge.setPressed(false);
            // The list is rebuilt before the panel flag is set.
            this.screen.buildNoticeList();
            this.screen.isNoticeShown = true;
        }
        return true;
    }
}
