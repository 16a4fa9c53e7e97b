/*
 * Third-option callback of the single-pray confirmation. A result of 1 clears prayNoAsk, so later
 * paid prays skip the dialog; any other result sets the flag, so the dialog stays.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DontAskAgainPrayListener implements ResultCallback {
   final PrayClickListener parent;

   DontAskAgainPrayListener(PrayClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void onResult(int result, String text) {
      if(result == 1) {
         PartnerSummonScreen.prayNoAsk = false;
      } else {
         PartnerSummonScreen.prayNoAsk = true;
      }

   }
}
