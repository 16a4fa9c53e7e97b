/*
 * Dialog callback that sends a close-box request with the popup's source, box index, item id and
 * copyNumber; owner.item must be non-null when a button is pressed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshClickListener2 implements ResultCallback {
    final PopupPanel owner;

    RefreshClickListener2(PopupPanel popupPanel) {
        owner = popupPanel;
    }

    @Override
    public void onResult(int dialogId, String buttonName) {
        owner.sendCloseBox(owner.source, owner.boxIndex, owner.item.getId(), owner.copyNumber);
    }
}
