package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;

class ConfirmBackListener implements ActionListener {
   final CityScene owner;

   ConfirmBackListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(GLView view) {
      // Calls back() on the current battle and always returns true.
      this.owner.battle.back();
      return true;
   }
}
