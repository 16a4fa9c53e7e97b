/*
 * On any result, drops the panel's selected request from the notice center and flags its row
 * through deletingRequest and pendingRequestDelete, the same as SelectedFriendCallback.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class SelectedFriendCallbackAlt implements ResultCallback
{
    final FriendNoticeMenu panel;
    
    SelectedFriendCallbackAlt(final FriendNoticeMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void onResult(final int id, final String s) {
        NoticeCenter.getInstance().removeMessage(this.panel.selectedRequest.info, 2);
        this.panel.deletingRequest = this.panel.selectedRequest;
        this.panel.pendingRequestDelete = true;
    }
}
