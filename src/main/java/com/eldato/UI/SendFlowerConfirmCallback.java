/*
 * Runs after the flower confirm dialog: sends a flower to the viewed photo list's player, passing
 * the selected option's index plus one.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class SendFlowerConfirmCallback implements ResultCallback {
    final SendFlowerTouchListener owner;

    SendFlowerConfirmCallback(SendFlowerTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        owner.owner.sendFlower(owner.owner.otherPhotoList.getPlayerId(), owner.owner.selectedFlowerOption.getIndex() + 1);
    }
}
