/*
 * Decline-button handler for a request row, which records the row as the panel's selected request.
 * Tower invitations get actstate "0" and are still sent through the panel. Every other code
 * removes the request locally and marks the row through deletingRequest and pendingRequestDelete.
 */
package com.eldato.UI;

import org.json.JSONException;

import com.eldato.XianMo_OL.NoticeCenter;

class RightButtonClick implements ClickListener
{
    final MessageItemView view;
    
    RightButtonClick(final MessageItemView view) {
        this.view = view;
    }
    
    @Override
    public boolean handle(final Widget w) {
        this.view.panel.selectedRequest = this.view.self;
        if (this.view.info.count == 2859) {
            try {
                this.view.info.data.put("actstate", "0");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            this.view.panel.sendFriendAction(this.view.info.count);
        }
        else {
            NoticeCenter.getInstance().removeMessage(this.view.info, 2);
            this.view.panel.deletingRequest = this.view.self;
            this.view.panel.pendingRequestDelete = true;
        }
        return true;
    }
}
