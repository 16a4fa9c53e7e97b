/*
 * Click handler that hides the owning scene's popup by clearing popupVisible, and always reports
 * the click as handled.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class ClearFlagListener implements ClickListener {
   final CityScene owner;

   ClearFlagListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(Widget view) {
      this.owner.popupVisible = false;
      return true;
   }
}
