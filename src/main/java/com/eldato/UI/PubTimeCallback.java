/*
 * Timer callback for activities with absolute times: at the pubTime deadline it marks the
 * ActivityInfo expired and cancels and clears pubTimer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class PubTimeCallback implements ResultCallback {

    final ActivityInfo owner;

    PubTimeCallback(ActivityInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String data) {
        owner.expired = true;

        TimerManager.getInstance().cancelTimer(owner.pubTimer);
        owner.pubTimer = null;
    }
}
