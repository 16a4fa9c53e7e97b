/*
 * Click handler that calls the panel's requestStopPushing and then hides its result panel by
 * clearing resultPanelVisible.
 */
package com.eldato.UI;

class DismissPanelListener implements ClickListener {
   final FactionFightPanel owner;

   DismissPanelListener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      this.owner.requestStopPushing();
      this.owner.resultPanelVisible = false;
      return true;
   }
}
