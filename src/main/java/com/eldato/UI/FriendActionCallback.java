package com.eldato.UI;

class FriendActionCallback implements ResultCallback {
    final SocialPhotoScreen owner;

    FriendActionCallback(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        // Ignores the result and sends request 2203 for the selected friend, which must be
        // non-null.
        SocialPhotoScreen.sendPlayerRequest(owner, owner.selectedFriendItem.playerId, (short) 2203);
    }
}
