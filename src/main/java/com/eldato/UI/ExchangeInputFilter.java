/*
 * Validates the exchange quantity once text entry is confirmed. Text that is not numeric, or is
 * longer than six characters, produces a notice and an emptied field. A valid number is kept
 * between 1 and a cap. The cap is the owned material for the selected exchangeType divided by
 * exchangeRates[1].
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class ExchangeInputFilter implements TextConfirmListener {
   final PartnerSummonScreen screen;

   ExchangeInputFilter(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public void onTextConfirmed(GLEditText input) {
      String text = input.getText();
      if(!CommonUtils.isNullOrEmpty(text)) {
         if(!CommonUtils.isNumeric(text)) {
            DialogUtil.showMessage("", "请输入纯数字", null);
            this.screen.exchangeInput.setText("");
         } else if(text.length() > 6) {
            DialogUtil.showMessage("", "超过了最大值", null);
            this.screen.exchangeInput.setText("");
         } else {
            int count = Integer.parseInt(text);
            // The cap stays 0 when exchangeType is not 1 to 4, or when exchangeRates is null or
            // has fewer than two entries.
            int maxCount = 0;
            if(this.screen.exchangeType == 1) {
               if(this.screen.exchangeRates != null && this.screen.exchangeRates.length > 1) {
                  // Integer division drops the remainder; for example, 25 owned at a rate of 4
                  // gives a cap of 6.
                  maxCount = GameData.getInstance().getPartnerUpStuffCount(1) / this.screen.exchangeRates[1];
               }
            } else if(this.screen.exchangeType == 2) {
               if(this.screen.exchangeRates != null && this.screen.exchangeRates.length > 1) {
                  maxCount = GameData.getInstance().getPartnerUpStuffCount(2) / this.screen.exchangeRates[1];
               }
            } else if(this.screen.exchangeType == 3) {
               if(this.screen.exchangeRates != null && this.screen.exchangeRates.length > 1) {
                  maxCount = GameData.getInstance().getPartnerUpStuffCount(3) / this.screen.exchangeRates[1];
               }
            } else if(this.screen.exchangeType == 4) {
               if(this.screen.exchangeRates != null && this.screen.exchangeRates.length > 1) {
                  maxCount = GameData.getInstance().getPartnerUpStuffCount(4) / this.screen.exchangeRates[1];
               }
            }

            // Zero or below is replaced by 1, and anything above the cap is cut down to the cap.
            // So when the cap is 0, any positive entry becomes 0.
            if(count <= 0) {
               this.screen.exchangeInput.setText("1");
            } else if(count > maxCount) {
               this.screen.exchangeInput.setText(maxCount + "");
            }
         }
      }

   }
}
