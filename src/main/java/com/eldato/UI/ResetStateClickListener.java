/*
 * Click handler that only sets the farm view's shared viewState back to 10 and consumes the click.
 */
package com.eldato.UI;

class ResetStateClickListener implements ClickListener {
   final FarmGardenView owner;

   ResetStateClickListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      FarmGardenView.viewState = 10;
      return true;
   }
}
