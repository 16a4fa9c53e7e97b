/*
 * Runs when the leadership handover is confirmed. It stores the row's index as the panel's
 * selection, then sends an abdicate request carrying that member's id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DemoteConfirmCallback implements ResultCallback {
   final ChangeMemberRoleListener owner;
   private final MemberRowView2 item;

   DemoteConfirmCallback(ChangeMemberRoleListener owner, MemberRowView2 item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.panel.selectedIndex = this.item.index;
      this.owner.panel.sendAbdicateRequest(this.item.member.id);
   }
}
