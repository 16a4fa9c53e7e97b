/*
 * Click handler that resets the shared viewState to 10, drops the view's selected crop and always
 * consumes the click.
 */
package com.eldato.UI;

class ClearSelectionClickListener implements ClickListener {
   final FarmGardenView owner;

   ClearSelectionClickListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      FarmGardenView.viewState = 10;
      this.owner.selectedCrop = null;
      return true;
   }
}
