/*
 * Clears the cached member views and selected faction. It then requests details for the faction at
 * selectedIndex when the list has that index.
 */
package com.eldato.UI;

class ShowHelperClickHandler implements ClickListener {
   final FactionPanel panel;

   ShowHelperClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      if(this.panel.memberViews != null) {
         this.panel.memberViews = null;
      }

      if(this.panel.selectedFaction != null) {
         this.panel.selectedFaction = null;
      }

      // A null list or an out-of-range index shows a message instead. rankSyncPending is set in
      // both cases.
      if(this.panel.factionList != null && this.panel.selectedIndex < this.panel.factionList.length) {
         this.panel.sendFactionDetail(this.panel.factionList[this.panel.selectedIndex].factionId);
      } else {
         DialogUtil.showMessage("提示", "无帮派可供查看！", null);
      }

      this.panel.rankSyncPending = true;
      return true;
   }
}
