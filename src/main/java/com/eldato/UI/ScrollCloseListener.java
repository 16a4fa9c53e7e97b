/*
 * Result callback that calls sendAddPower5Min on the city scene for each result while the owner's
 * countdown timer exists. Once that timer reports finished, the callback cancels the timer and
 * clears the owner's reference to it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ScrollCloseListener implements ResultCallback {
    final FunctionMenu owner;

    ScrollCloseListener(FunctionMenu menu) {
        this.owner = menu;
    }

    @Override
    public void onResult(int resultCode, String message) {
        if (this.owner.countdownTimer != null) {
            CityScene.getInstance().sendAddPower5Min();
            if (this.owner.countdownTimer.isFinished()) {
                TimerManager.getInstance().cancelTimer(this.owner.countdownTimer);
                this.owner.countdownTimer = null;
            }
        }
    }
}
