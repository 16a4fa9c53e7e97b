/*
 * Advances by one the page counter that belongs to the panel's current viewState.
 */
package com.eldato.UI;

class NextPageClickHandler implements ClickListener {
   final FactionPanel panel;

   NextPageClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      // State 7 and the default branch both advance memberPage, but only the default branch
      // refreshes effects. State 1 drops the cached faction data and fetches the new page from the
      // server, and state 3 only advances applyPage. No upper bound is checked here.
      if(this.panel.viewState == 7) {
         FactionPanel owner = this.panel;
         owner.memberPage += 1;
      } else if(this.panel.viewState == 1) {
         FactionPanel owner = this.panel;
         owner.curPage += 1;
         this.panel.factionList = null;
         this.panel.memberItems = null;
         this.panel.sendGetFactionList(this.panel.curPage);
      } else if(this.panel.viewState == 3) {
         FactionPanel owner = this.panel;
         owner.applyPage += 1;
      } else {
         FactionPanel owner = this.panel;
         owner.memberPage += 1;
         this.panel.updateEffects();
      }

      return true;
   }
}
