/*
 * Sends a follow request for the selected person at selectedIndex. The id comes from applyViews
 * when viewState is 3 and from memberViews otherwise.
 */
package com.eldato.UI;

class ViewFriendClickHandler implements ClickListener {
   final FactionPanel panel;

   ViewFriendClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      if(this.panel.viewState == 3) {
         this.panel.sendFollowRequest(this.panel.applyViews[this.panel.selectedIndex].application.id);
      } else {
         this.panel.sendFollowRequest(this.panel.memberViews[this.panel.selectedIndex].member.id);
      }

      return true;
   }
}
