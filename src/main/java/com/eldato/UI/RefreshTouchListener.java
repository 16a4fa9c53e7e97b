/*
 * Touch handler for the team invite panel's refresh button: it shows the button pressed on down or
 * move and requests the team list on release.
 */
package com.eldato.UI;

import android.view.MotionEvent;
import com.eldato.XianMo_OL.DebugLog;

class RefreshTouchListener implements TouchListener {
    final TeamInvitePanel panel;

    RefreshTouchListener(TeamInvitePanel teamInvitePanel) {
        this.panel = teamInvitePanel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        DebugLog.print(String.valueOf(GameContext2.TAG) + "\u70b9\u51fb\u4e86\u5237\u65b0\uff01");
        // Actions 0 and 2 are MotionEvent down and move, and 1 is up, so the list is requested
        // once per release.
        if (event.getAction() == 0 || event.getAction() == 2) {
            this.panel.refreshButton.setPressed(true);
        } else if (event.getAction() == 1) {
            this.panel.owner.requestTeamList();
            this.panel.refreshButton.setPressed(false);
        }
        return true;
    }
}
