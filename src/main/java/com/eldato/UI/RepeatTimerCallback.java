/*
 * Callback for the random-delay timer that show starts: it sets progress to 100, then cancels and
 * drops the finished timer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class RepeatTimerCallback implements ResultCallback {
    final RandomFlashEffect owner;

    RepeatTimerCallback(RandomFlashEffect randomFlashEffect) {
        owner = randomFlashEffect;
    }

    @Override
    public void onResult(int code, String data) {
        owner.progress = 100;
        TimerManager.getInstance().cancelTimer(owner.timer);
        owner.timer = null;
    }
}
