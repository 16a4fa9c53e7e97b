/*
 * Stores the "don't ask again" choice from the money-tree dialog. Result 1 turns the static
 * confirmGoldPrompt off and any other result turns it on, which affects every later click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class GoldTreeNoRemindCallback implements ResultCallback {
   GoldTreeNoRemindCallback(GoldTreeClickListener listener) {
      this.owner = listener;
   }

   @Override
   public void onResult(int result, String text) {
      if(result == 1) {
         BuyMoneyMenu.confirmGoldPrompt = false;
      } else {
         BuyMoneyMenu.confirmGoldPrompt = true;
      }

   }

   final GoldTreeClickListener owner;
}
