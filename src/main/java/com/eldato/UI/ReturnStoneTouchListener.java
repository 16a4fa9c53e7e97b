/*
 * Touch handler for extraBtn that offers to return the current partner's upgrade stones. On
 * release it refuses partners at phase 1. Otherwise it computes the stone count and coin cost from
 * the partner's type, phase and kind, and shows a confirmation; ConfirmReturnStoneListener then
 * rechecks money and sends the extraction.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.PartnerUpTable;

class ReturnStoneTouchListener implements TouchListener {
   final PartnerSummonScreen screen;

   ReturnStoneTouchListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      if(event.getAction() == 0) {
         this.screen.extraBtn.setHighlighted(true);
      } else if(event.getAction() == 1) {
         this.screen.extraBtn.setHighlighted(false);
         if(this.screen.partners != null) {
            // The confirmation tells the player the partner goes back to phase 1, so a partner
            // already at phase 1 is refused here.
            if(this.screen.partners[this.screen.currentIndex].phase == 1) {
               DialogUtil.showMessage("提示", "当前是第一阶！", null);
            } else {
               int stoneCount = PartnerUpTable.totalCount(this.screen.partners[this.screen.currentIndex].getTypeId(), this.screen.partners[this.screen.currentIndex].phase);
               String stoneName = PartnerUpTable.getNameByKey2(this.screen.partners[this.screen.currentIndex].getKind());
               // The cost is the per-stone price for the partner's kind times the stone count; for
               // example, a price of 100 and 12 stones gives 1200.
               int cost = PartnerUpTable.getInt(this.screen.partners[this.screen.currentIndex].getKind()) * stoneCount;
               // The cost is handed to the callback so that the confirmed money check uses the
               // same figure shown in this dialog.
               DialogUtil.showConfirm("返还升阶石", "返还" + stoneCount + "颗" + stoneName + "将花费<img>/ui/menu_icon_yl.png</>" + cost + "|" + this.screen.partners[this.screen.currentIndex].name + "将回到一阶|是否确定？", new ConfirmReturnStoneListener(this, cost), null);
            }
         }
      }

      return true;
   }
}
