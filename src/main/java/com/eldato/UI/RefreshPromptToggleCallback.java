/*
 * Handler for the refresh dialog's extra option that flips the static skipRefreshPrompt flag on
 * each call, so later refreshes can skip the dialog.
 */
package com.eldato.UI;

class RefreshPromptToggleCallback implements com.eldato.XianMo_OL.ResultCallback {
   final RefreshTouchListener3 owner;

   RefreshPromptToggleCallback(RefreshTouchListener3 owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      if(!FarmGardenView.skipRefreshPrompt) {
         FarmGardenView.skipRefreshPrompt = true;
      } else {
         FarmGardenView.skipRefreshPrompt = false;
      }

   }
}
