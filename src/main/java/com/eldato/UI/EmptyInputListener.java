/*
 * Text-confirm listener that does nothing; it stores the owner but never reads it.
 */
package com.eldato.UI;

class EmptyInputListener implements TextConfirmListener {
   EmptyInputListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onTextConfirmed(GLEditText input) {
   }

   final VipPayView owner;
}
