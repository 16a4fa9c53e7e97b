/*
 * Click handler that closes the owning FactionFightPanel and always reports the click as handled.
 */
package com.eldato.UI;

class CloseWindowListener implements ClickListener {
   final FactionFightPanel owner;

   CloseWindowListener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      this.owner.close();
      return true;
   }
}
