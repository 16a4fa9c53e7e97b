/*
 * Confirm handler for the exchange panel. It reads the entered quantity and sends one exchange
 * request, choosing the item key from PartnerUpTable.getKeys2() by exchangeType. It then empties
 * the field and closes the panel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.PartnerUpTable;

class ExchangeConfirmListener implements ClickListener {
   final PartnerSummonScreen screen;

   ExchangeConfirmListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      String input = this.screen.exchangeInput.getText().toString();
      if(!CommonUtils.isNullOrEmpty(input)) {
         // The text is expected to hold digits only, because ExchangeInputFilter empties any entry
         // that is non-numeric or longer than six characters.
         int count = Integer.parseInt(input);
         if(this.screen.exchangeType == 1) {
            // Types 1 to 4 select key indexes 1 to 4, and the last argument is four times the
            // count (for example, 5 gives 20). Any other type sends nothing.
            this.screen.sendExchange(PartnerUpTable.getKeys2()[1], count, this.screen.exchangeType, count * 4);
         } else if(this.screen.exchangeType == 2) {
            this.screen.sendExchange(PartnerUpTable.getKeys2()[2], count, this.screen.exchangeType, count * 4);
         } else if(this.screen.exchangeType == 3) {
            this.screen.sendExchange(PartnerUpTable.getKeys2()[3], count, this.screen.exchangeType, count * 4);
         } else if(this.screen.exchangeType == 4) {
            this.screen.sendExchange(PartnerUpTable.getKeys2()[4], count, this.screen.exchangeType, count * 4);
         }
      } else {
         DialogUtil.showMessage("提示", "请输入兑换数量！", null);
      }

      // The field is reset and the panel closed on every path, including empty input and an
      // unmatched type.
      this.screen.exchangeInput.setText("");
      this.screen.exchangeOpen = false;
      return true;
   }
}
