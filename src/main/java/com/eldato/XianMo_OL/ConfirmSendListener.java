package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class ConfirmSendListener implements ClickListener {
   final CityScene owner;

   ConfirmSendListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(Widget view) {
      // Does nothing without a battle. After sending, it reports the seat at seatTable.index to
      // seatCallback.
      if (this.owner.battle != null) {
         this.owner.battle.forceEnd();
         this.owner.seatCallback.onEvent(this.owner.seatTable.getSeatAt(this.owner.seatTable.index), "");
      }

      return true;
   }
}
