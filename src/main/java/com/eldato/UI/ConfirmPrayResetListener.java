/*
 * Runs when the ten-pray confirmation from PrayClickListener's auto path is accepted. It ignores
 * the result code and text, sets all five bonus fields to zero, and then sends the quick summon.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ConfirmPrayResetListener implements ResultCallback {
   final PrayClickListener parent;

   ConfirmPrayResetListener(PrayClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void onResult(int result, String text) {
      this.parent.screen.bonus1 = 0;
      this.parent.screen.bonus2 = 0;
      this.parent.screen.bonus3 = 0;
      this.parent.screen.bonus4 = 0;
      this.parent.screen.bonus5 = 0;
      this.parent.screen.sendQuickSummon();
   }
}
