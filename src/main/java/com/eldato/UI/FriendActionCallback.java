/*
 * On any dialog result, sends request 2203 for the selected friend's player id; selectedFriendItem
 * must be non-null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FriendActionCallback implements ResultCallback {
    final SocialPhotoScreen owner;

    FriendActionCallback(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        owner.sendPlayerRequest(owner.selectedFriendItem.playerId, (short) 2203);
    }
}
