package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

/**
 * Nearby tab. It switches to the nearby list view unless a panel is busy.
 */
class NearbyTabTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    NearbyTabTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        // Acts on up only when the nearby tab is not already showing its list.
        if ((owner.statePart != owner.stateNearby || owner.viewState == owner.viewStateDetail) && event.getAction() == 1 && (owner.photoFriendPanel == null || !owner.photoFriendPanel.busy)) {
            owner.photoFriendPanel = null;
            // The first nearby entry is removed from the list and becomes the selected item.
            if (owner.nearbyList != null && owner.nearbyList.getChildCount() > 0) {
                owner.selectedFriendItem = (FriendWishButton) owner.nearbyList.getChild(0);
                owner.nearbyList.removeChild(0);
                SocialPhotoScreen.refreshOwnerPanel(owner, owner.selectedFriendItem.playerId);
            }
            // Always lands on the list view, even when the list is empty.
            owner.viewState = owner.viewStateList;
            owner.statePart = owner.stateNearby;
            owner.currentPage = owner.nearbyPage;
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("glimageview_nearby.setOnTouchListener state_part = STATE_NEARBY").toString());
        }
        return true;
    }
}
