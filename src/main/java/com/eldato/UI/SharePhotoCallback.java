/*
 * After the share dialog is confirmed, checks that the gold hammer count covers showCost; a
 * balance equal to it is enough. It then shares the photo at the list's current page index, or
 * shows a shortage message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class SharePhotoCallback implements ResultCallback {
    final SocialPhotoScreen owner;

    SharePhotoCallback(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        if (GameData.getInstance().getGoldHammer() >= SocialPhotoScreen.showCost) {
            // Without a photo list, nothing is sent and no message appears.
            if (owner.myPhotoList != null) {
                int photoIndex = owner.myPhotoList.pageIndex;
                owner.sendSharePhoto(photoIndex);
                DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("晒照片 已发送").toString());
            }
        } else {
            DialogUtil.showMessage("提示", "\u91d1\u952d\u4e0d\u8db3\uff0c\u65e0\u6cd5\u6652\u7167\u7247", null);
        }
    }
}
