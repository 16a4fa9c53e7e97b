package com.eldato.UI;

/**
 * Click handler that, like the reset click listener, sets the shared viewState to 10 and consumes
 * the click.
 */
class ResetStateTapListener implements ClickListener {
   final FarmGardenView owner;

   ResetStateTapListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      FarmGardenView.viewState = 10;
      return true;
   }
}
