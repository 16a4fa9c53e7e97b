/*
 * Counts down a duration against server time and formats what is left as a clock string. The
 * owning TimerManager calls update each frame, and update recomputes remainingTime. It fires the
 * callback once at expiry and, for timers built with a positive interval, also each time that
 * interval has passed since the last firing. formatTime and draw only read remainingTime, so they
 * show nothing until update has run at least once. Cancelling only sets a flag that the manager
 * reads to drop the timer, and update itself ignores it.
 */
package com.eldato.XianMo_OL;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

public class CountdownTimer {
   private long duration;
   final TimerManager owner;
   private long startTime;
   private ResultCallback callback;
   public long remainingTime;
   private boolean cancelled;
   public long interval;
   public boolean repeating;
   public long lastFire;
   int timerId;
   private boolean finished;

   /**
    * A positive interval turns on repeat firings counted from the start time; zero or less gives a
    * one-shot timer like the other constructor.
    */
   public CountdownTimer(TimerManager owner, long duration, long interval, ResultCallback callback) {
      this.owner = owner;
      this.startTime = GameData.getServerTime();
      this.duration = duration;
      if(interval > 0L) {
         this.interval = interval;
         this.lastFire = this.startTime;
         this.repeating = true;
      }

      this.callback = callback;
   }

   public CountdownTimer(TimerManager owner, long duration, ResultCallback callback) {
      this.owner = owner;
      this.startTime = GameData.getServerTime();
      this.duration = duration;
      this.callback = callback;
   }

   // skipUnits: 0 shows hours, 1 starts at minutes, 2 shows seconds only
   public String formatTime(int skipUnits, boolean withDays) {
      String text;
      // Returns null once finished, and an empty string while remainingTime is zero, which
      // includes any call before the first update.
      if(this.finished) {
         text = null;
      } else {
         String prefix = "";
         if(this.remainingTime > 0L) {
            if(!withDays) {
               // Example: 3725000 ms gives seconds 5, minutes 2 and hours 1, so skipUnits 0 yields
               // 01:02:05, 1 yields 02:05 and 2 yields 05; skipped units are dropped, not folded
               // into the next one.
               int seconds = (int)(this.remainingTime / 1000L % 60L);
               int minutes = (int)(this.remainingTime / 1000L / 60L) % 60;
               // Hours are not wrapped at 24 in this branch, so a remainder of exactly 30 hours
               // prints as 30:00:00.
               int hours = (int)(this.remainingTime / 1000L / 60L / 60L);
               if(skipUnits == 0) {
                  if(hours >= 10) {
                     prefix = hours + ":";
                  } else {
                     prefix = "0" + hours + ":";
                  }
               }

               if(skipUnits < 2) {
                  if(minutes >= 10) {
                     prefix = prefix + minutes + ":";
                  } else {
                     prefix = prefix + "0" + minutes + ":";
                  }
               }

               text = seconds >= 10 ? prefix + seconds : prefix + "0" + seconds;
            } else {
               // With days the skipUnits argument is ignored; 90061000 ms is 1 day, 1 hour, 1
               // minute and 1 second and prints as the day count with its suffix character
               // followed by 01:01:01.
               int seconds = (int)(this.remainingTime / 1000L % 60L);
               int minutes = (int)(this.remainingTime / 1000L / 60L) % 60;
               int hours = (int)(this.remainingTime / 1000L / 60L / 60L) % 24;
               int days = (int)(this.remainingTime / 1000L / 60L / 60L) / 24;
               String dayPart = "" + days + "天";
               String hourPart;
               if(hours >= 10) {
                  hourPart = dayPart + hours + ":";
               } else {
                  hourPart = dayPart + "0" + hours + ":";
               }

               String minutePart;
               if(minutes >= 10) {
                  minutePart = hourPart + minutes + ":";
               } else {
                  minutePart = hourPart + "0" + minutes + ":";
               }

               text = seconds >= 10 ? minutePart + seconds : minutePart + "0" + seconds;
            }
         } else {
            text = "";
         }
      }

      return text;
   }

   public void update() {
      if(!this.finished) {
         long now = GameData.getServerTime();
         // Recomputed from the fixed start time on each call, so skipped or late frames never add
         // up to drift.
         this.remainingTime = this.startTime + this.duration - now;
         // Expiry fires the callback only once, because finished is set here and blocks every
         // later update; repeating is cleared as well.
         if(this.remainingTime <= 0L) {
            this.finished = true;
            this.repeating = false;
            if(this.callback != null) {
               this.callback.onResult(0, "时间到");
            }

            this.remainingTime = 0L;
         } else if(this.repeating && this.interval > 0L && GameData.getServerTime() - this.lastFire >= this.interval) {
            if(this.callback != null) {
               this.callback.onResult(0, "时间到");
            }

            this.lastFire = GameData.getServerTime();
         }

      }
   }

   public void setTimerId(int timerId) {
      this.timerId = timerId;
   }

   /**
    * Starts a new countdown from now and clears finished and cancelled; remainingTime keeps its
    * old value until the next update, and repeating stays as the last expiry left it.
    */
   public void restart(long duration) {
      this.startTime = GameData.getServerTime();
      this.duration = duration;
      this.finished = false;
      this.cancelled = false;
   }

   public void draw(GL10 gl, Paint paint, int x, int y) {
      // The text is null after finishing and empty at zero, so in both cases nothing is drawn
      // rather than a bare label.
      String timeText = this.getTimeText(0);
      if(!CommonUtils.isNullOrEmpty(timeText)) {
         CommonUtils.drawGlText(gl, "倒计时：" + timeText, x, y, 20, paint);
      }

   }

   public void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
   }

   public int getTimerId() {
      return this.timerId;
   }

   public String getTimeText(int skipUnits) {
      return this.formatTime(skipUnits, false);
   }

   /**
    * Setting this true freezes the timer: update stops recomputing and firing, and formatTime
    * returns null.
    */
   public void setFinished(boolean finished) {
      this.finished = finished;
   }

   public boolean isCancelled() {
      return this.cancelled;
   }

   public boolean isFinished() {
      return this.finished;
   }

   /** 倒计时还在进行 */
   public boolean isActive() {
      return !this.finished && !this.cancelled;
   }
}
