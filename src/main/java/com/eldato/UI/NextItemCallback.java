/*
 * Result callback that calls sendBuyRequest with selectedSlot + 1 and the selected item's
 * extraCount instead of AdvanceCallback's fixed 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class NextItemCallback implements ResultCallback {
    final SecretShop owner;

    NextItemCallback(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int code, String message) {
        owner.sendBuyRequest(owner.selectedSlot + 1,
                owner.shopItems[owner.selectedSlot].extraCount);
    }
}
