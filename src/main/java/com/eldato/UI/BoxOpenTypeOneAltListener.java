/*
 * When the popup holds an item, sends a smash-box request for its source, box index and item id
 * with a final argument of 1; otherwise only logs.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

class BoxOpenTypeOneAltListener implements ResultCallback {
    final PopupPanel owner;

    BoxOpenTypeOneAltListener(PopupPanel popupPanel) {
        owner = popupPanel;
    }

    @Override
    public void onResult(int dialogId, String buttonName) {
        if (owner.item != null) {
            owner.sendSmashBox(owner.source, owner.boxIndex, owner.item.getId(), 1);
        } else {
            DebugLog.logVerbose(owner.LOG_TAG, "\u5b9d\u7bb1item\u4e3a\u7a7a\uff01");
        }
    }

}
