/*
 * Accept-button handler for a request row. It records the row as the panel's selected request. It
 * then sends the row's action code through the panel, except for a friend request when the friend
 * list is full. In that case it shows the limit and removes the request without sending.
 */
package com.eldato.UI;

import org.json.JSONException;

import com.eldato.XianMo_OL.NoticeCenter;

class LeftButtonClick implements ClickListener
{
    final MessageItemView view;
    
    LeftButtonClick(final MessageItemView view) {
        this.view = view;
    }
    
    @Override
    public boolean handle(final Widget w) {
        this.view.panel.selectedRequest = this.view.self;
        if (this.view.info.count == 2202 && SocialPhotoScreen.isFriendListFull()) {
            DialogUtil.showMessage("\u63d0\u793a", "\u60a8\u7684\u597d\u53cb\u6570\u5df2\u8fbe\u6700\u5927" + SocialPhotoScreen.getMaxFriendCount(), null);
            NoticeCenter.getInstance().removeMessage(this.view.panel.selectedRequest.info, 2);
            this.view.panel.deletingRequest = this.view.panel.selectedRequest;
            this.view.panel.pendingRequestDelete = true;
        }
        else {
            // Tower invitations get actstate "1" before sending; FriendHttpListener reads this on
            // the reply to pick its message.
            if (this.view.info.count == 2859) {
                try {
                    this.view.info.data.put("actstate", "1");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            this.view.panel.sendFriendAction(this.view.info.count);
        }
        return true;
    }
}
