package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;
import com.eldato.UI.TextLabel;

class ScrollListener implements ActionListener {
   final CityScene owner;

   ScrollListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(GLView view) {
      // The view must be a TextLabel. Its text is handled before popupShown clears.
      this.owner.handleSelectedText(((TextLabel)view).getText());
      this.owner.popupShown = false;
      return true;
   }
}
