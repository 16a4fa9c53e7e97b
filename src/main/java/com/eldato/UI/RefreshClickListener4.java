/*
 * On click, reads the online-only toggle and passes its checked state to both the search panel and
 * the friend list, then reports the click as handled.
 */
package com.eldato.UI;

/**
 * 按开关状态刷新两个列表的点击监听
 */
class RefreshClickListener4 implements ClickListener {
    
    final ChatRoomView owner;
    
    RefreshClickListener4(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean handle(Widget sender) {
        this.owner.searchPanel.setOnlineOnly(this.owner.onlineOnlyToggle.isChecked());
        this.owner.friendList.setOnlineOnly(this.owner.onlineOnlyToggle.isChecked());
        return true;
    }
}
