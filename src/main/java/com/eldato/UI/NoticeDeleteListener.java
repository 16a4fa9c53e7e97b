/*
 * Deletes the selected notice: removes its entry from NoticeCenter group 1 immediately and flags
 * its view, which draw() removes under the list lock.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.NoticeCenter;

class NoticeDeleteListener implements ClickListener {

    final FriendNoticeMenu menu;

    NoticeDeleteListener(FriendNoticeMenu menu1) {
        menu = menu1;
    }

    @Override
    public boolean handle(Widget view) {
        NoticeCenter.getInstance().removeMessage(
                menu.selectedNotice.friendInfo, 1);
        menu.deletingNotice = menu.selectedNotice;
        menu.pendingNoticeDelete = true;
        return true;
    }
}
