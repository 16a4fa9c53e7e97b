/*
 * Mirrors the friend tab for the nearby list. On finger lift, unless a player photo panel is
 * loading, it drops the panel, selects and loads the first nearby entry, and sets the sub-view to
 * none. A touch while already on the nearby tab without its list sub-view is ignored.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class NearbyTabTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    NearbyTabTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        if ((owner.statePart != owner.STATE_NEARBY || owner.subView == owner.SUB_LIST) && event.getAction() == 1 && (owner.playerPhotoPanel == null || !owner.playerPhotoPanel.loading)) {
            owner.playerPhotoPanel = null;
            // The first nearby entry becomes the selected item.
            if (owner.nearbyList != null && owner.nearbyList.getChildCount() > 0) {
                // Entries are cast to FriendWishButton; any other child type throws
                // ClassCastException.
                owner.selectedFriendItem = (FriendWishButton) owner.nearbyList.getChild(0);
                owner.loadPlayerPanel(owner.selectedFriendItem.playerId);
            }
            owner.subView = owner.SUB_NONE;
            owner.statePart = owner.STATE_NEARBY;
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("glimageview_nearby.setOnTouchListener state_part = STATE_NEARBY").toString());
        }
        return true;
    }
}
