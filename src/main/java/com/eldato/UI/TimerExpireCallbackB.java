/*
 * Fires when setSlot's 500–1500 ms timer ends, setting progress to 100, then cancelling and
 * clearing the AnimationTimer's timer field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class TimerExpireCallbackB implements ResultCallback {
   final AnimationTimer animation;

   TimerExpireCallbackB(AnimationTimer animation) { this.animation = animation; }

   @Override
   public void onResult(int timerId, String tag) {
      this.animation.progress = 100;
      TimerManager.getInstance().cancelTimer(this.animation.timer);
      this.animation.timer = null;
   }
}
