package com.eldato.UI;

/**
 * Consumes the event without doing anything.
 */
class NoOpRefreshListener implements ActionListener {
   final FactionPanel panel;

   NoOpRefreshListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(GLView view) {
      return true;
   }
}
