/*
 * Click listener that clears FarmGardenView's waitingSend flag and reports the click as handled.
 */
package com.eldato.UI;

class ResetFlagHandler implements ClickListener {
   final FarmGardenView view;

   ResetFlagHandler(FarmGardenView view) {
      this.view = view;
   }

   @Override
   public boolean handle(Widget widget) {
      this.view.waitingSend = false;
      return true;
   }
}
