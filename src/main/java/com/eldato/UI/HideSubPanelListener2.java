/*
 * Click handler that hides the panel's member info view by clearing memberInfoVisible, and always
 * reports the click as handled.
 */
package com.eldato.UI;

class HideSubPanelListener2 implements ClickListener {
   final FactionFightPanel owner;

   HideSubPanelListener2(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      this.owner.memberInfoVisible = false;
      return true;
   }
}
