/*
 * When the combo box opens, it queues an OpenCachedDetailTask on the game view instead of acting
 * inline. It returns true to accept the open.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class OpenCachedDetailListener implements ComboOpenListener {
   final FactionPanel panel;
   private final MemberRowView2 item;

   OpenCachedDetailListener(FactionPanel panel, MemberRowView2 item) {
      this.panel = panel;
      this.item = item;
   }

   @Override
   public boolean onActivate(ComboBox comboBox) {
      App.getInstance().getGameView().queueRunnable(new OpenCachedDetailTask(this, this.item));
      return true;
   }
}
