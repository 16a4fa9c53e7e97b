/*
 * Starts a VIP purchase for the carousel's selected card. It sets payTab to 1 and computes what is
 * still owed as the card's value minus the coins already bought. A positive remainder goes to
 * setPayTypeByBuyType and moves the view to state 2; a remainder of zero or less means the VIP is
 * already owned.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class VipFunctionListener implements ClickListener {
   VipFunctionListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      if(this.owner.vipCardList != null) {
         ServerButtonPanel selected = (ServerButtonPanel)this.owner.vipCardList.getChild(this.owner.vipCardList.getCurrentIndex());
         if(selected != null) {
            VipPayView.payTab = 1;
            int remaining = VipPayView.getVipValue(selected.index) - GameData.getInstance().getBuyCoin();
            if(remaining > 0) {
               // For example, a value of 1000 with 400 bought leaves 600, so 60 is passed; integer
               // division drops any remainder below 10.
               this.owner.setPayTypeByBuyType(VipPayView.payTab, remaining / 10);
               this.owner.state = 2;
            } else {
               DialogUtil.showMessage("", "已拥有此VIP功能", null);
            }
         }
      }

      return true;
   }

   final VipPayView owner;
}
