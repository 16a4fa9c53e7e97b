/*
 * Click handler that closes the farm view through its static instance rather than the owner field,
 * and consumes the click.
 */
package com.eldato.UI;

class CloseResourceClickListener implements ClickListener {
   final FarmGardenView owner;

   CloseResourceClickListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      FarmGardenView.instance.close();
      return true;
   }
}
