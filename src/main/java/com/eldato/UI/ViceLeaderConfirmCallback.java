/*
 * Runs when promotion to deputy leader is confirmed. If the panel reports a deputy already in
 * place, it restores the page and shows a message. Otherwise it selects the row and sends the
 * position change.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ViceLeaderConfirmCallback implements ResultCallback {
   final OfficeRoleChangeListener owner;
   private final MemberRowView2 item;

   ViceLeaderConfirmCallback(OfficeRoleChangeListener owner, MemberRowView2 item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void onResult(int code, String message) {
      // When hasTwoOfficers is true, the page is reloaded to undo the combo choice before the
      // message says the faction already has a deputy leader.
      if(this.owner.panel.hasTwoOfficers()) {
         this.owner.panel.updateEffects();
         if(this.owner.panel.memberPage > this.owner.panel.memberPages) {
            this.owner.panel.reloadFactionPage(0);
         } else {
            this.owner.panel.reloadFactionPage(this.owner.panel.memberPage);
         }

         DialogUtil.showMessage("提示", "帮派已有副帮主！", (ResultCallback)null);
      } else {
         this.owner.panel.selectedIndex = this.item.index;
         // Values 1 and 1 mark the promotion; the make-ordinary path sends 0 and 0.
         this.owner.panel.sendAdjustPosition(this.item.member.id, 1, 1);
      }
   }
}
