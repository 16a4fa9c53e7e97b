package com.eldato.UI;

/**
 * Consumes the event without doing anything.
 */
class NoOpResetListener implements ActionListener {
   final FactionPanel panel;

   NoOpResetListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(GLView view) {
      return true;
   }
}
