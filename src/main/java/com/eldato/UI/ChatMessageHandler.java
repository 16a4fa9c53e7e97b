/*
 * On confirm, runs non-empty input through GameData.replaceMaskWord and writes the first returned
 * string back into the field. If the second returned string is non-empty, it is shown in a dialog
 * that closes after 2000 ms.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

/**
 * 聊天输入确认监听：处理输入文本并在需要时提示
 */
class ChatMessageHandler implements TextConfirmListener {
    
    final ChatRoomView owner;
    
    ChatMessageHandler(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onTextConfirmed(GLEditText n) {
        String s = n.getText();
        if (!CommonUtils.isNullOrEmpty(s)) {
            String[] parts = GameData.replaceMaskWord(s, false);
            // A null result, or one with fewer than two entries, leaves the field text unchanged.
            if (parts != null && parts.length >= 2) {
                n.setText(parts[0]);
                if (!CommonUtils.isNullOrEmpty(parts[1])) {
                    DialogUtil.showTimed("", parts[1], null, 0, 2000L, 0, 0);
                }
            }
        }
    }
}
