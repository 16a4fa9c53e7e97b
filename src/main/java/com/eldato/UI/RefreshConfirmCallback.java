/*
 * Confirm-dialog callback that, on any result, makes the SecretShop behind the outer click
 * listener call sendRefreshRequest(1).
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshConfirmCallback implements ResultCallback {
    final RefreshClickListener owner;

    RefreshConfirmCallback(RefreshClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, String message) {
        owner.owner.sendRefreshRequest(1);
    }
}
