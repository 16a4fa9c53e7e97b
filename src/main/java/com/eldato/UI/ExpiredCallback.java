/*
 * Timer callback that marks its ActivityInfo expired, then cancels and clears pubTimer, after
 * which RewardItem shows the task as expired.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ExpiredCallback implements ResultCallback {

    final ActivityInfo owner;

    ExpiredCallback(ActivityInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String data) {
        owner.expired = true;

        TimerManager.getInstance().cancelTimer(owner.pubTimer);
        owner.pubTimer = null;
    }
}
