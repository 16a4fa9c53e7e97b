/*
 * Per-slot animation state for the world boss screen: alpha, horizontal offset, progress, a target
 * x and a speed, plus one CountdownTimer. The constructor starts a 1000 ms timer. setSlot picks a
 * new position for a slot, resets the state and swaps in a timer of 500 to 1500 ms. Either timer's
 * callback sets progress to 100 and clears the timer field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.TimerManager;

import java.util.Objects;

class AnimationTimer {
   CountdownTimer timer;
   final WorldBossUI screen;
   public int alpha;
   public int offsetX;
   public int progress;
   public int targetX;
   public int speed;
   public int elapsed = 0;
   public int step = 1;
   public int index;

   public AnimationTimer(WorldBossUI screen, int idx) {
      this.screen = screen;
      this.alpha = 255;
      this.offsetX = 0;
      this.progress = 0;
      this.targetX = 0;
      this.speed = 0;
      this.elapsed = 0;
      this.step = 1;
      this.index = idx;
      this.timer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 1000L, new TimerExpireCallbackA(this));
      TimerManager.getInstance().addTimer(this.timer);
   }

   /**
    * Only the iteration where i equals posIdx and bossHpBars[i] is non-null changes anything.
    * Slots 0–2, 3–5 and 6 onward use speeds[0], [1] and [2] and column i, i-3 or i-6. For example,
    * posIdx 4 takes speeds[1] and an x between colX[1] and colX[1]+colWidth. If bossHpBars is null
    * or the entry is null, targetX and speed keep their old values.
    */
   private void pickPosition(int posIdx) {
      for (int i = 0; WorldBossUI.bossHpBars != null && i < WorldBossUI.bossHpBars.length; i++) {
         if (WorldBossUI.bossHpBars[i] != null && i == posIdx) {
            if (i < 3) {
               this.targetX = CommonUtils.randomInt(this.screen.colX[i], this.screen.colX[i] + this.screen.colWidth);
               this.speed = this.screen.speeds[0];
            } else if (i < 6) {
               this.targetX = CommonUtils.randomInt(this.screen.colX[i - 3], this.screen.colX[i - 3] + this.screen.colWidth);
               this.speed = this.screen.speeds[1];
            } else {
               this.targetX = CommonUtils.randomInt(this.screen.colX[i - 6], this.screen.colX[i - 6] + this.screen.colWidth);
               this.speed = this.screen.speeds[2];
            }
         }
      }
   }

   public void setSlot(int posIdx) {
      this.pickPosition(posIdx);
      this.alpha = 255;
      this.offsetX = 0;
      this.progress = 0;
      this.elapsed = 0;
      this.step = 1;
      // Cancelling first stops the old timer's callback from firing later and nulling out the new
      // timer stored here.
      if (this.timer != null) {
         TimerManager.getInstance().cancelTimer(this.timer);
         this.timer = null;
      }

      int delay = CommonUtils.randomInt(500, 1500);
      this.timer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), delay, new TimerExpireCallbackB(this));
      TimerManager.getInstance().addTimer(this.timer);
   }
}
