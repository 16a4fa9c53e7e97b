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
      // Does nothing without a battle. After ending the fight it reports the copy's recorded
      // result for the current wave to the battle-end listener.
      if (this.owner.battle != null) {
         this.owner.battle.forceEnd();
         this.owner.battleListener.onResult(this.owner.copyMap.getBattleResult(this.owner.copyMap.mapIndex), "");

      }

      return true;
   }
}
