/*
 * Starts buying the privilege card at the carousel's current index. It sets the shared payTab to
 * 2, prices the card with getPrivilegeValue, passes that price to setPayTypeByBuyType and moves
 * the view to state 2. Level 0 is resolved to the role's privilegeId the same way
 * ActionConfirmListener does, so both pick the same card.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SelectItemListener implements ClickListener {
   SelectItemListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      if(this.owner.privilegeCardList != null) {
         VipCardItem selected = (VipCardItem)this.owner.privilegeCardList.getChild(this.owner.privilegeCardList.getCurrentIndex());
         if(selected != null) {
            VipPayView.payTab = 2;
            // Level 0 stands for the current role's own level
            if(selected.vipLevel == 0) {
               // If no card matches the role's privilegeId, no pay type is set.
               for(byte index = 0; index < this.owner.privilegeCardList.getChildCount(); ++index) {
                  VipCardItem item = (VipCardItem)this.owner.privilegeCardList.getChild(index);
                  if(item != null && item.vipLevel == GameData.getInstance().roles[GameData.roleIndex].privilegeId) {
                     this.owner.setPayTypeByBuyType(VipPayView.payTab, this.owner.getPrivilegeValue(item.vipLevel));
                     break;
                  }
               }
            } else {
               this.owner.setPayTypeByBuyType(VipPayView.payTab, this.owner.getPrivilegeValue(selected.vipLevel));
            }

            // State 2 is set for any non-null selection, even when the level-0 search found no
            // card.
            this.owner.state = 2;
         }
      }

      return true;
   }

   final VipPayView owner;
}
