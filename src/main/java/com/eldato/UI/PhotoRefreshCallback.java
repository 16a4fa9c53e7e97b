package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class PhotoRefreshCallback implements ResultCallback {
    final SocialPhotoScreen owner;

    PhotoRefreshCallback(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        // Ignores the result and reloads at the photo list's current index. myPhotoList must be
        // non-null.
        owner.sendDeletePhoto(owner.myPhotoList.pageIndex);
    }
}
