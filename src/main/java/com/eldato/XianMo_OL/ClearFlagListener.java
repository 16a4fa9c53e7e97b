package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;

class ClearFlagListener implements ActionListener {
   final CityScene owner;

   ClearFlagListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(GLView view) {
      // Only clears popupShown, and always returns true.
      this.owner.popupShown = false;
      return true;
   }
}
