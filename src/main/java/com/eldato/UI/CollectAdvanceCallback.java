/*
 * Callback for the normal collect confirmation: whatever result arrives, it sends the regular
 * soul-stone collect through the listener's equip soul panel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CollectAdvanceCallback implements ResultCallback {
    final CollectClickListener parent;

    CollectAdvanceCallback(CollectClickListener collectClickListener) {
        this.parent = collectClickListener;
    }

    public void onResult(int result, String optionalValue) {
        parent.parent.sendCollectSoulStone();
    }
}
