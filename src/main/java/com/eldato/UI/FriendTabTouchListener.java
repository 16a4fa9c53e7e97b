/*
 * On finger lift, opens the friend tab unless a player photo panel is still loading. Touching it
 * again is ignored while the tab is already open without its list sub-view. It drops the current
 * panel, selects the first friend and loads that player's panel, then sets the sub-view to none.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class FriendTabTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    FriendTabTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        if ((owner.statePart != owner.STATE_FRIEND || owner.subView == owner.SUB_LIST) && event.getAction() == 1 && (owner.playerPhotoPanel == null || !owner.playerPhotoPanel.loading)) {
            owner.playerPhotoPanel = null;
            // The first friend becomes the selected item.
            if (owner.friendList != null && owner.friendList.getChildCount() > 0) {
                // Children are cast to FriendWishButton; any other child type throws
                // ClassCastException.
                owner.selectedFriendItem = (FriendWishButton) owner.friendList.getChild(0);
                owner.loadPlayerPanel(owner.selectedFriendItem.playerId);
            }
            owner.subView = owner.SUB_NONE;
            owner.statePart = owner.STATE_FRIEND;
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("glimageview_friend.setOnTouchListener state_part = STATE_FRIEND").toString());
        }
        return true;
    }
}
