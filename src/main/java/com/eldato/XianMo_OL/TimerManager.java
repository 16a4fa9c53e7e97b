/*
 * Holds one shared list of CountdownTimer objects and drives them. removeFinished is meant to run
 * each frame: it updates every timer and rebuilds the list with only those not cancelled, so
 * finished timers stay in it. Cancelling only sets a flag, and the timer leaves the list on the
 * next removeFinished.
 */
package com.eldato.XianMo_OL;

import java.util.Vector;

public class TimerManager {
   private static TimerManager instance;
   private Vector timers;
   private static final String logPrefix = TimerManager.class.getSimpleName() + " ";
   private static int count;

   public static TimerManager getInstance() {
      if(instance == null) {
         instance = new TimerManager();
      }

      return instance;
   }

   public void cancelById(int timerId) {
      if(this.timers != null && this.timers.size() > 0) {
         for(int index = 0; index < this.timers.size(); ++index) {
            CountdownTimer timer = (CountdownTimer)this.timers.get(index);
            // Every timer with a matching id is cancelled, and count drops once for each.
            if(timer != null && timer.timerId == timerId) {
               --count;
               timer.setCancelled(true);
            }
         }

      }
   }

   public void addTimer(CountdownTimer timer) {
      if(this.timers == null) {
         this.timers = new Vector();
      }

      // contains blocks adding the same instance twice, and null is ignored.
      if(timer != null && !this.timers.contains(timer)) {
         ++count;
         this.timers.add(timer);
      }

   }

   public void clear() {
      this.timers = null;
   }

   public void cancelTimer(CountdownTimer timer) {
      if(timer != null) {
         timer.setCancelled(true);
      }

   }

   public void removeFinished() {
      if(this.timers != null && this.timers.size() > 0) {
         Vector remaining = new Vector();

         for(int index = 0; index < this.timers.size(); ++index) {
            CountdownTimer timer = (CountdownTimer)this.timers.get(index);
            if(timer != null) {
               timer.update();
               if(!timer.isCancelled()) {
                  remaining.add(timer);
               }
            }
         }

         // Swapping in a new list also drops null entries.
         this.timers = remaining;
      }
   }
}
