/*
 * Runs when the leadership-handover dialog is cancelled. It calls updateEffects and reloads the
 * current member page, or page 0 when memberPage exceeds memberPages.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DemoteCancelCallback implements ResultCallback {
   final ChangeMemberRoleListener owner;

   DemoteCancelCallback(ChangeMemberRoleListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.panel.updateEffects();
      if(this.owner.panel.memberPage > this.owner.panel.memberPages) {
         this.owner.panel.reloadFactionPage(0);
      } else {
         this.owner.panel.reloadFactionPage(this.owner.panel.memberPage);
      }

   }
}
