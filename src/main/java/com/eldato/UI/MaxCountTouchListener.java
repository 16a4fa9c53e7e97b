package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

/**
 * Touch handler for exchangeArrowBtn that fills the exchange quantity with the largest possible
 * count. On press it highlights the button. On release it removes the highlight and computes the
 * maximum: owned material for the current exchangeType divided by exchangeRates[1]. It then writes
 * that value into the input, or shows a shortage notice.
 */
class MaxCountTouchListener implements TouchListener {
   final PartnerSummonScreen screen;

   MaxCountTouchListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      if(event.getAction() == 0) {
         this.screen.exchangeArrowBtn.setHighlighted(true);
      } else if(event.getAction() == 1) {
         this.screen.exchangeArrowBtn.setHighlighted(false);
         // This uses the same cap rule as ExchangeInputFilter, so the filled value never exceeds
         // what that filter allows.
         int maxCount = 0;
         if(this.screen.exchangeType == 1) {
            if(this.screen.exchangeRates != null && this.screen.exchangeRates.length > 1) {
               // For example, 9 owned at a rate of 4 gives 2, since integer division discards the
               // remainder.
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

         // A zero maximum covers both too little material and an unmatched type or missing rate
         // table; both show the notice instead of writing 0.
         if(maxCount > 0) {
            this.screen.exchangeInput.setText(maxCount + "");
         } else {
            DialogUtil.showMessage("提示", "数量不足！", null);
         }
      }

      return true;
   }
}
