package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

/**
 * Friend tab. It switches to the friend list view unless a panel is busy.
 */
class FriendTabTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    FriendTabTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        // Acts on up only when the friend tab is not already showing its list.
        if ((owner.statePart != owner.stateFriend || owner.viewState == owner.viewStateDetail) && event.getAction() == 1 && (owner.photoFriendPanel == null || !owner.photoFriendPanel.busy)) {
            owner.photoFriendPanel = null;
            // The first friend is taken out of the list and becomes the selected item, so each
            // switch shortens the list by one.
            if (owner.friendList != null && owner.friendList.getChildCount() > 0) {
                owner.selectedFriendItem = (FriendWishButton) owner.friendList.getChild(0);
                owner.friendList.removeChild(0);
                SocialPhotoScreen.refreshOwnerPanel(owner, owner.selectedFriendItem.playerId);
            }
            // Always lands on the list view, even when the list is empty.
            owner.viewState = owner.viewStateList;
            owner.statePart = owner.stateFriend;
            owner.currentPage = owner.friendPage;
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("glimageview_friend.setOnTouchListener state_part = STATE_FRIEND").toString());
        }
        return true;
    }
}
