/*
 * Confirm callback for the quick collect dialog; it ignores the result and sends the quick
 * soul-stone collect through the listener's panel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CollectConfirmCallback implements ResultCallback {
    final CollectClickListener parent;

    CollectConfirmCallback(CollectClickListener collectClickListener) {
        this.parent = collectClickListener;
    }

    public void onResult(int result, String optionalValue) {
         parent.parent.sendQuickCollectSoulStone();
    }
}
