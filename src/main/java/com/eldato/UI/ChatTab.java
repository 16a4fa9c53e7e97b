/*
 * Holds a tab's title and entry vector for a ChatRoomView.
 */
package com.eldato.UI;

import java.util.Vector;

class ChatTab {
    String title;
    Vector entries;
    final ChatRoomView owner;

    ChatTab(ChatRoomView chatScreen) {
        this.owner = chatScreen;
    }
}
