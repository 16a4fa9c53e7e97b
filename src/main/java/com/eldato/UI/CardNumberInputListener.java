/*
 * Checks a confirmed card number. Only for pay type 14 it sets the view's isSending flag and asks
 * for the card's face value, with CardValueNetListener taking the reply.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.PayRequest;

class CardNumberInputListener implements TextConfirmListener {
   CardNumberInputListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onTextConfirmed(GLEditText input) {
      if(!CommonUtils.isNumeric(input.getText())) {
         DialogUtil.showMessage("", "请输入纯数字卡号", null);
      } else if(this.owner.selectedItem.payType == 14) {
         // isSending stays true until CardValueNetListener clears it.
         VipPayView.isSending = true;
         PayRequest.queryCardValue(input.getText(), new CardValueNetListener(this));
      }

   }

   final VipPayView owner;
}
