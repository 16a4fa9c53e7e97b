package com.eldato.UI;

class NoOpToggleListener implements ActionListener {
   final FactionPanel panel;

   NoOpToggleListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(GLView view) {
      return true;
   }
}
