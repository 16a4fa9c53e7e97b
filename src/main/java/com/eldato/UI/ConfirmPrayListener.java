/*
 * Runs when the single-pray confirmation is accepted. It ignores the result code and text, sets
 * the screen's five bonus fields to zero, and then sends the summon.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ConfirmPrayListener implements ResultCallback {
   final PrayClickListener parent;

   ConfirmPrayListener(PrayClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void onResult(int result, String text) {
      this.parent.screen.bonus1 = 0;
      this.parent.screen.bonus2 = 0;
      this.parent.screen.bonus3 = 0;
      this.parent.screen.bonus4 = 0;
      this.parent.screen.bonus5 = 0;
      this.parent.screen.sendSummon();
   }
}
