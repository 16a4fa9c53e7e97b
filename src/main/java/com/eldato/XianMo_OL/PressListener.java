/*
 * Touch handler that, on MotionEvent.ACTION_DOWN (action 0), asks the owning city scene to find a
 * path for its current task. It consumes every event.
 */
package com.eldato.XianMo_OL;

import android.view.MotionEvent;

import com.eldato.UI.Widget;
import com.eldato.UI.TouchListener;

class PressListener implements TouchListener {
   final CityScene owner;

   PressListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean onTouch(Widget view, MotionEvent event) {
      if (event.getAction() == 0) {
         this.owner.findPathByTask(this.owner.currentTask);
      }

      return true;
   }
}
