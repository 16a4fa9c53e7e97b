package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class PhotoRefreshCallback implements ResultCallback {
    final SocialPhotoScreen owner;

    PhotoRefreshCallback(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        // Ignores the result and deletes the photo at the photo list's current index (the delete
        // button's confirm). myPhotoList must be non-null.
        owner.sendDeletePhoto(owner.myPhotoList.pageIndex);
    }
}
