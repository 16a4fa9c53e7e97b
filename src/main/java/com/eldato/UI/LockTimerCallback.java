/*
 * Timer callback that clears available on its ActivityInfo when the lock deadline passes, then
 * cancels and drops lockTimer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class LockTimerCallback implements ResultCallback {

    final ActivityInfo owner;

    LockTimerCallback(ActivityInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String data) {
        owner.available = false;
        TimerManager.getInstance().cancelTimer(owner.lockTimer);
        owner.lockTimer = null;
    }
}
