/*
 * Click listener that flips the chat view's autoScroll flag on each click and always reports the
 * click as handled.
 */
package com.eldato.UI;

/**
 * 切换 autoScroll 开关的点击监听
 */
class RecordToggleListener implements ClickListener {
    
    final ChatRoomView owner;
    
    RecordToggleListener(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean handle(Widget sender) {
        if (this.owner.autoScroll) {
            this.owner.autoScroll = false;
        } else {
            this.owner.autoScroll = true;
        }
        return true;
    }
}
