/*
 * Touch listener on the leave-station button: a press resets the player's state and opens a
 * confirm dialog, and its LeaveHelperConfirmListener performs the leave on confirm. All events are
 * consumed.
 */
package com.eldato.XianMo_OL;

import android.view.MotionEvent;

import com.eldato.UI.DialogUtil;
import com.eldato.UI.Widget;
import com.eldato.UI.TouchListener;

/**
 * Button listener that asks for confirmation before leaving the faction station.
 */
class LeaveHelperTouchListener implements TouchListener {
    final CityScene owner;

    LeaveHelperTouchListener(CityScene owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget view, MotionEvent event) {
        // Action code 0 is MotionEvent.ACTION_DOWN; moves and releases are consumed without
        // acting.
        if (event.getAction() == 0) {
            owner.resetPlayerState();
            String title = "\u63d0\u793a";
            String message = "\u662f\u5426\u79bb\u5f00\u5e2e\u6d3e\u9a7b\u5730\uff1f";
            DialogUtil.showConfirm(title, message, new LeaveHelperConfirmListener(this), null);
        }
        return true;
    }
}
