/*
 * Click handler that passes the clicked label's text to the scene's debug option handler and then
 * hides the popup. The widget must be a TextLabel.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;
import com.eldato.UI.TextLabel;

class ScrollListener implements ClickListener {
   final CityScene owner;

   ScrollListener(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public boolean handle(Widget view) {
      this.owner.handleDebugOption(((TextLabel)view).getText());
      this.owner.popupVisible = false;
      return true;
   }
}
