/*
 * Closes whichever of the guild activity screen, faction shop and faction panel currently has an
 * instance. DisconnectCallback queues it onto the game view.
 */
package com.eldato.UI;

class CloseAllRunnable implements Runnable {
   final DisconnectCallback callback;

   CloseAllRunnable(DisconnectCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      // An exception is printed, and any closes after it are skipped.
      try {
         if(GuildActivityScreen.getSharedInstance() != null) {
            GuildActivityScreen.getSharedInstance().close();
         }

         if(FactionShop.getCurrent() != null) {
            FactionShop.getCurrent().close();
         }

         if(FactionPanel.getInstance() != null) {
            FactionPanel.getInstance().close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
