/*
 * Fires when the constructor's 1000 ms timer ends: sets progress to 100, then cancels and clears
 * the AnimationTimer's timer field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class TimerExpireCallbackA implements ResultCallback {
   final AnimationTimer animation;

   TimerExpireCallbackA(AnimationTimer animation) { this.animation = animation; }

   @Override
   public void onResult(int timerId, String tag) {
      this.animation.progress = 100;
      TimerManager.getInstance().cancelTimer(this.animation.timer);
      this.animation.timer = null;
   }
}
