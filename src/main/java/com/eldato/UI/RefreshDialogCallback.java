package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

/**
 * Any result refreshes the host; code and message are ignored.
 */
class RefreshDialogCallback implements ResultCallback {
   final ListScreen owner;

   RefreshDialogCallback(ListScreen owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.host.refresh();
   }
}
