/*
 * Implements the close button's click action: closes the given notice menu and reports the click
 * handled.
 */
package com.eldato.UI;

class CloseListener2 implements ClickListener {
    final FriendNoticeMenu menu;

    CloseListener2(FriendNoticeMenu menu1) {
        menu = menu1;
    }

    @Override
    public boolean handle(Widget view) {
        menu.close();
        return true;
    }
}
