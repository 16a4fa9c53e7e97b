/*
 * Queued task that brings the row's checkBox to the front through the panel's effect manager.
 */
package com.eldato.UI;

class OpenDetailTask implements Runnable {
   final OpenDetailListener owner;
   private final MemberRowView2 item;

   OpenDetailTask(OpenDetailListener owner, MemberRowView2 item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void run() {
      this.owner.panel.effectManager.bringToFront(this.item.checkBox);
   }
}
