/*
 * On combo activation, it posts an OpenDetailTask for this row to the game view's queue and
 * returns true.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class OpenDetailListener implements ComboOpenListener {
   final FactionPanel panel;
   private final MemberRowView2 item;

   OpenDetailListener(FactionPanel panel, MemberRowView2 item) {
      this.panel = panel;
      this.item = item;
   }

   @Override
   public boolean onActivate(ComboBox comboBox) {
      App.getInstance().getGameView().queueRunnable(new OpenDetailTask(this, this.item));
      return true;
   }
}
