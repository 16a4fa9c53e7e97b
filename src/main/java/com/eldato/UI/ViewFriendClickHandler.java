package com.eldato.UI;

class ViewFriendClickHandler implements ClickListener {
   final FactionPanel panel;

   ViewFriendClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      // viewState 3 reads from applyViews, and any other state reads from memberViews.
      // selectedIndex must be within the array that is chosen.
      if(this.panel.viewState == 3) {
         this.panel.showPlayerInfo(this.panel.applyViews[this.panel.selectedIndex].info.id);
      } else {
         this.panel.showPlayerInfo(this.panel.memberViews[this.panel.selectedIndex].info.id);
      }

      return true;
   }
}
