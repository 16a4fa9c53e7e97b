package com.eldato.UI;

/**
 * The chat screen's "只显示在线好友" toggle: shows only online friends and guild members while
 * it is checked.
 */
class OnlineOnlyToggleListener implements ClickListener {

    final ChatRoomView owner;

    OnlineOnlyToggleListener(ChatRoomView owner) {
        this.owner = owner;
    }

    /**
     * The toggle flips its checked state before calling this.
     */
    @Override
    public boolean handle(Widget sender) {
        boolean onlineOnly = ((TextButton) sender).isChecked();
        if (this.owner.searchPanel != null) {
            this.owner.searchPanel.setOnlineOnly(onlineOnly);
        }
        if (this.owner.friendList != null) {
            this.owner.friendList.setOnlineOnly(onlineOnly);
        }
        return true;
    }
}
