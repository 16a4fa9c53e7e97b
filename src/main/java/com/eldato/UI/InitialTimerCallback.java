/*
 * One-shot callback for a flash effect's first one-second timer: it sets progress to 100, then
 * cancels and drops that timer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class InitialTimerCallback implements ResultCallback {
    final RandomFlashEffect owner;

    InitialTimerCallback(RandomFlashEffect randomFlashEffect) {
        owner = randomFlashEffect;
    }

    @Override
    public void onResult(int code, String data) {
        owner.progress = 100;
        TimerManager.getInstance().cancelTimer(owner.timer);
        owner.timer = null;
    }
}
