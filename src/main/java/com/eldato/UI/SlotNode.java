/*
 * Holds a label, scale, alignment and item vector for a ChatRoomView.
 */
package com.eldato.UI;

import java.util.Vector;

class SlotNode {
    float scale;
    int align;
    String label;
    Vector items;
    final ChatRoomView owner;

    SlotNode(ChatRoomView chatScreen) {
        this.owner = chatScreen;
    }
}
