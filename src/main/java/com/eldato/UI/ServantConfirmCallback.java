/*
 * Runs when making a member ordinary is confirmed. It stores the row index as the selection and
 * sends sendAdjustPosition with the member id and both values 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ServantConfirmCallback implements ResultCallback {
   final ChangeMemberRoleListener owner;
   private final MemberRowView2 item;

   ServantConfirmCallback(ChangeMemberRoleListener owner, MemberRowView2 item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.panel.selectedIndex = this.item.index;
      this.owner.panel.sendAdjustPosition(this.item.member.id, 0, 0);
   }
}
