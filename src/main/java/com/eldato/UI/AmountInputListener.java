/*
 * Checks the typed recharge amount when the amount field is confirmed. The amount is clamped into
 * the owner's minAmount..maxAmount range, and the clamped value is written back into the field. It
 * is then compared with what each VIP card still costs; if it covers more than the selected card,
 * the carousel moves to the highest card it affords. A last notice warns when pay type 1 is used
 * with an amount above 500.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

class AmountInputListener implements TextConfirmListener {
   AmountInputListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onTextConfirmed(GLEditText input) {
      String text = this.owner.amountInput.getText();
      if(!CommonUtils.isNumeric(text)) {
         DialogUtil.showMessage("", "请输入纯数字金额", null);
      } else {
         int amount;
         // Text longer than 9 digits is replaced by maxAmount before parsing, so parseInt never
         // gets a value beyond int range; for example, "1234567890" becomes the maxAmount text.
         if(text.length() > 9) {
            DialogUtil.showMessage("提示", "最高金额" + this.owner.maxAmount, null);
            GLEditText maxField = this.owner.amountInput;
            StringBuilder maxBuilder = new StringBuilder();
            maxField.setText(maxBuilder.append(this.owner.maxAmount).append("").toString());
            text = this.owner.amountInput.getText();
         }

         amount = Tools.parseInt(text);
         if(amount > 0) {
            // Clamping example: if minAmount were 10, an entry of 5 shows a notice, the field is
            // set to "10" and amount becomes 10.
            if(amount < this.owner.minAmount) {
               DialogUtil.showMessage("提示", "最低金额" + this.owner.minAmount, null);
               GLEditText minField = this.owner.amountInput;
               StringBuilder minBuilder = new StringBuilder();
               minField.setText(minBuilder.append(this.owner.minAmount).append("").toString());
               amount = this.owner.minAmount;
            }

            if(amount > this.owner.maxAmount) {
               DialogUtil.showMessage("提示", "最高金额" + this.owner.maxAmount, null);
               GLEditText maxField = this.owner.amountInput;
               StringBuilder maxBuilder = new StringBuilder();
               maxField.setText(maxBuilder.append(this.owner.maxAmount).append("").toString());
               amount = this.owner.maxAmount;
            }

            // A card's remaining cost is (getVipValue(index) - getBuyCoin()) / 10 with integer
            // division; for example, value 1000 with 200 already bought costs 80.
            if(this.owner.vipCardList != null) {
               ServerButtonPanel selected = (ServerButtonPanel)this.owner.vipCardList.getChild(this.owner.vipCardList.getCurrentIndex());
               if(selected != null && amount > (VipPayView.getVipValue(selected.index) - GameData.getInstance().getBuyCoin()) / 10) {
                  // Move the selection to the highest VIP level the amount can buy
                  int index = -1 + this.owner.vipCardList.getChildCount();

                  // The search walks from the last card down to just above the current one, so the
                  // first hit is the highest affordable card. The current card itself is never
                  // re-chosen.
                  while(index > this.owner.vipCardList.getCurrentIndex()) {
                     ServerButtonPanel candidate = (ServerButtonPanel)this.owner.vipCardList.getChild(index);
                     if(amount >= (VipPayView.getVipValue(candidate.index) - GameData.getInstance().getBuyCoin()) / 10) {
                        // The scroll offset is the index times vipListLayout[2]. currentIndex is
                        // then set directly on the carousel.
                        this.owner.vipCardList.scrollTo(index * this.owner.vipListLayout[2]);
                        VipCardCarousel list = this.owner.vipCardList;
                        byte selectedIndex = (byte)index;
                        list.currentIndex = selectedIndex;
                        DialogUtil.showMessage("提示", "您输入的金额可直接购买VIP" + candidate.index, null);
                        break;
                     }

                     --index;
                  }
               }
            }

            // This is a notice only; the amount is kept.
            if(this.owner.selectedItem != null && this.owner.selectedItem.payType == 1 && amount > 500) {
               DialogUtil.showMessage("提示", "支付宝支付，部分信用卡限额500", null);
            }
         } else {
            // An amount of 0 or less gets this message, and no clamping or carousel move happens.
            DialogUtil.showMessage("", "请输入大于0的数字", null);
         }
      }

   }

   final VipPayView owner;
}
