package com.eldato.UI;

import java.util.Vector;

/**
 * Data holder. Only the owning ChatScreen is set on construction.
 */
class ChatTab {
    String title;
    Vector entries;
    final ChatScreen owner;

    ChatTab(ChatScreen chatScreen) {
        this.owner = chatScreen;
    }
}
