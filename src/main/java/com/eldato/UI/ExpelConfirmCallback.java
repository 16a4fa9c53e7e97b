/*
 * Runs when the handover from the office combo is confirmed. It records the row index as the panel
 * selection and sends an abdicate request with the member's id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ExpelConfirmCallback implements ResultCallback {
   final OfficeRoleChangeListener owner;
   private final MemberRowView2 item;

   ExpelConfirmCallback(OfficeRoleChangeListener owner, MemberRowView2 item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.panel.selectedIndex = this.item.index;
      this.owner.panel.sendAbdicateRequest(this.item.member.id);
   }
}
