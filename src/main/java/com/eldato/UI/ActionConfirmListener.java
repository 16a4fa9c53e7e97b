/*
 * Confirms a purchase on the VIP pay view. It reads the owner's state (the static payTab, the
 * selected pay item and the input fields) and calls the owner's sendPayment once the inputs pass
 * their checks. Tab 2 buys the privilege card at the carousel's current index. Tab 1 buys gold
 * ingots either by recharge card (item state 2) or by a typed amount (item state 1). A failed
 * check only shows a message, and the handler always returns true.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

class ActionConfirmListener implements ClickListener {
   ActionConfirmListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      if(VipPayView.payTab == 2) {
         if(this.owner.privilegeCardList != null) {
            VipCardItem item = (VipCardItem)this.owner.privilegeCardList.getChild(this.owner.privilegeCardList.getCurrentIndex());
            if(item != null) {
               // Level 0 stands for the current role's own level
               if(item.vipLevel == 0) {
                  // The loop stops at the first card whose level equals the current role's
                  // privilegeId, and item then holds that card.
                  for(byte index = 0; index < this.owner.privilegeCardList.getChildCount(); ++index) {
                     item = (VipCardItem)this.owner.privilegeCardList.getChild(index);
                     if(item != null && item.vipLevel == GameData.getInstance().roles[GameData.roleIndex].privilegeId) {
                        break;
                     }
                  }
               }

               // The card's subtitle is sent as both name arguments. The price is the privilege
               // value of the card's level.
               this.owner.sendPayment(GameData.sessionKey, item.subtitle, item.subtitle, this.owner.selectedItem.payType, this.owner.getPrivilegeValue(item.vipLevel), VipPayView.payTab);
            }
         }
      } else if(VipPayView.payTab == 1 && this.owner.selectedItem != null) {
         String text;
         // Checks run in this order: numeric card number, numeric password, then a chosen face
         // value. The first failure shows its message and stops.
         if(this.owner.selectedItem.state == 2) {
            if(!CommonUtils.isNumeric(this.owner.cardNumberInput.getText())) {
               DialogUtil.showMessage("", "请输入纯数字卡号", null);
            } else if(!CommonUtils.isNumeric(this.owner.cardPasswordInput.getText())) {
               DialogUtil.showMessage("", "请输入纯数字密码", null);
            } else {
               text = this.owner.faceValueSpinner.getText();
               if(CommonUtils.isNullOrEmpty(text)) {
                  DialogUtil.showMessage("", "请选择充值卡面值", null);
               } else {
                  // A face value that parses to 0 or less sends nothing and shows no message.
                  int faceValue = Tools.parseInt(text);
                  if(faceValue > 0) {
                     this.owner.sendPayment(GameData.sessionKey, "金锭", "金锭", this.owner.selectedItem.payType, faceValue, VipPayView.payTab);
                  }
               }
            }
         } else if(this.owner.selectedItem.state == 1) {
            // An empty amount is ignored without a message. A non-numeric amount, or one of 0 or
            // less, gets a message instead.
            text = this.owner.amountInput.getText();
            if(!CommonUtils.isNullOrEmpty(text)) {
               if(!CommonUtils.isNumeric(text)) {
                  DialogUtil.showMessage("", "请输入纯数字金额", null);
               } else {
                  int amount = Tools.parseInt(text);
                  if(amount > 0) {
                     this.owner.sendPayment(GameData.sessionKey, "金锭", "金锭", this.owner.selectedItem.payType, amount, VipPayView.payTab);
                  } else {
                     DialogUtil.showMessage("", "请输入大于0的数字", null);
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * The view whose fields this listener reads and whose sendPayment it calls.
    */
   final VipPayView owner;
}
