/*
 * Confirm callback that removes the friend whose id is in applyViews at the panel's selectedIndex.
 * The index is read when the dialog resolves, and code and text are ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DeleteFriendListConfirm implements ResultCallback {
   final DeleteFriendClickHandler handler;

   DeleteFriendListConfirm( DeleteFriendClickHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onResult(int code, String text) {
      this.handler.panel.sendRemoveFriend(this.handler.panel.applyViews[this.handler.panel.selectedIndex].application.id);
   }
}
