/*
 * Timer callback that fires at an activity's end time and only cancels and clears startTimer,
 * leaving the ActivityInfo flags unchanged.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class StartTimerCallback implements ResultCallback {

    final ActivityInfo owner;

    StartTimerCallback(ActivityInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String data) {
        TimerManager.getInstance().cancelTimer(owner.startTimer);
        owner.startTimer = null;
    }
}
