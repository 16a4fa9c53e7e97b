/*
 * Asks for confirmation before removing a friend. The name comes from the application list when
 * viewState is 3 and from the member list otherwise.
 */
package com.eldato.UI;

class DeleteFriendClickHandler implements ClickListener {
   final FactionPanel panel;

   DeleteFriendClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      // The confirm callback reads the same list again with selectedIndex when it fires, so the
      // index is not captured here.
      if(this.panel.viewState == 3) {
         DialogUtil.showConfirm("删除好友", new StringBuilder("删除好友“").append(this.panel.applyViews[this.panel.selectedIndex].application.name).append("”|是否确定？").toString(), new DeleteFriendListConfirm(this), null);
      } else {
         DialogUtil.showConfirm("删除好友", new StringBuilder("删除好友“").append(this.panel.memberViews[this.panel.selectedIndex].member.name).append("”|是否确定？").toString(), new DeleteFriendOnlineConfirm(this), null);
      }

      return true;
   }
}
