/*
 * Click handler that sets the view's showingHelp flag and always consumes the click.
 */
package com.eldato.UI;

class SetFlagClickListener implements ClickListener {
   final FarmGardenView owner;

   SetFlagClickListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      this.owner.showingHelp = true;
      return true;
   }
}
