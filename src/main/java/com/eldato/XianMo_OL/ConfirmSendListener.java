package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;

class ConfirmSendListener implements ActionListener {
   final CityScene owner;

   ConfirmSendListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(GLView view) {
      // Does nothing without a battle. After sending, it reports the seat at seatTable.index to
      // seatCallback.
      if (this.owner.battle != null) {
         this.owner.battle.send();
         this.owner.seatCallback.onEvent(this.owner.seatTable.getSeatAt(this.owner.seatTable.index), "");
      }

      return true;
   }
}
