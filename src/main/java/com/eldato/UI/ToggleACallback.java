/*
 * Records the "don't ask again" choice for the drink purchase. Result 1 turns the static
 * confirmPowerPrompt off and any other result turns it on for later clicks.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ToggleACallback implements ResultCallback {
   ToggleACallback(DrinkButtonListener listener) {
      this.owner = listener;
   }

   @Override
   public void onResult(int result, String text) {
      if(result == 1) {
         BuyMoneyMenu.confirmPowerPrompt = false;
      } else {
         BuyMoneyMenu.confirmPowerPrompt = true;
      }

   }

   final DrinkButtonListener owner;
}
