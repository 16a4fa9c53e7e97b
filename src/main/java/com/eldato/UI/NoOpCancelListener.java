package com.eldato.UI;

/**
 * Consumes the event without doing anything.
 */
class NoOpCancelListener implements ActionListener {
   final FactionPanel panel;

   NoOpCancelListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(GLView view) {
      return true;
   }
}
