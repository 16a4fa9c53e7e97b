/*
 * Third-option callback of the quick-pray confirmation. A result of 1 clears fastPrayNoAsk, so
 * later quick prays skip the dialog; any other result sets the flag, so the dialog keeps
 * appearing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DontAskAgainFastPrayListener implements ResultCallback {
   final PrayClickListener parent;

   DontAskAgainFastPrayListener(PrayClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void onResult(int result, String text) {
      if(result == 1) {
         PartnerSummonScreen.fastPrayNoAsk = false;
      } else {
         PartnerSummonScreen.fastPrayNoAsk = true;
      }

   }
}
