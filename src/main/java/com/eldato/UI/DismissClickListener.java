/*
 * Dialog click listener that dismisses the clicked dialog whichever button was pressed; it never
 * uses the chat view reference.
 */
package com.eldato.UI;

import android.content.DialogInterface;

/**
 * 关闭对话框的点击监听
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    
    final ChatRoomView owner;
    
    DismissClickListener(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
