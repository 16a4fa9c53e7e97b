package com.eldato.UI;

/**
 * Consumes the event without doing anything.
 */
class NoOpConfirmListener implements ActionListener {
   final FactionPanel panel;

   NoOpConfirmListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(GLView view) {
      return true;
   }
}
