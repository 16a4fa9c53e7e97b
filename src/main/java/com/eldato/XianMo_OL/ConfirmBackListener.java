/*
 * Click handler that saves the owning scene's battle log and reports the click as handled; it
 * needs the scene's battle to be non-null.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class ConfirmBackListener implements ClickListener {
   final CityScene owner;

   ConfirmBackListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(Widget view) {
      this.owner.battle.saveBattleLog();
      return true;
   }
}
