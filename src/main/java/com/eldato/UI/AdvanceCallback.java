/*
 * Result callback that ignores its code and message and calls sendBuyRequest with selectedSlot + 1
 * and a count of 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class AdvanceCallback implements ResultCallback {
    final SecretShop owner;

    AdvanceCallback(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, String message) {
        owner.sendBuyRequest(owner.selectedSlot + 1, 1);
    }
}
