/*
 * TextDataListener whose onText ignores every argument; the chat view reference is stored but
 * never read.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.TextDataListener;

/**
 * 不做任何处理的空监听
 */
class NullResultListener implements TextDataListener {
    
    final ChatRoomView owner;
    
    NullResultListener(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onText(int code, int arg, String data) {
    }
}
