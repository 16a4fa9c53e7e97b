/*
 * Click handler that leaves the self-rank view and asks the server for the faction list of the
 * current page.
 */
package com.eldato.UI;

class ApplyPageClickHandler implements ClickListener {
   final FactionPanel panel;

   ApplyPageClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      this.panel.btnBackCorner.setVisible(false);
      this.panel.selfRankOpen = false;
      // A positive selectedRow becomes the page to load and is then reset to 0, so it is used only
      // once.
      if(this.panel.selectedRow > 0) {
         this.panel.curPage = this.panel.selectedRow;
         this.panel.selectedRow = 0;
      }

      this.panel.sendGetFactionList(this.panel.curPage);
      return true;
   }
}
