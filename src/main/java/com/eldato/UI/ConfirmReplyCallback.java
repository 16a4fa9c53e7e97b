/*
 * Dialog callback for a failed escort-help reply: once the message dialog returns, it removes the
 * answered request from the notice center and marks its row through the panel's deletingRequest
 * and pendingRequestDelete.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class ConfirmReplyCallback implements ResultCallback
{
    final FriendHttpListener parent;
    
    ConfirmReplyCallback(final FriendHttpListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onResult(final int id, final String s) {
        NoticeCenter.getInstance().removeMessage(this.parent.itemView.info, 2);
        this.parent.panel.deletingRequest = this.parent.itemView;
        this.parent.panel.pendingRequestDelete = true;
    }
}
