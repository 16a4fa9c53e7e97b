/*
 * Confirm callback that removes the friend whose id is in memberViews at the panel's
 * selectedIndex. The index is read when the dialog resolves, and code and text are ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DeleteFriendOnlineConfirm implements ResultCallback {
   final DeleteFriendClickHandler handler;

   DeleteFriendOnlineConfirm( DeleteFriendClickHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onResult(int code, String text) {
      this.handler.panel.sendRemoveFriend(this.handler.panel.memberViews[this.handler.panel.selectedIndex].member.id);
   }
}
