/*
 * Callback for the normal collect dialog's extra option: a result of 1 clears
 * EquipSoulPanel.noRemindNormal, which stops the click listener from showing that confirmation
 * again; other results change nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CollectAdvanceNoRemindCallback implements ResultCallback {
    final CollectClickListener parent;

    CollectAdvanceNoRemindCallback(CollectClickListener collectClickListener) {
        this.parent = collectClickListener;
    }

    public void onResult(int result, String optionalValue) {
        if (result == 1) {
            EquipSoulPanel.noRemindNormal = false;
        }
    }
}
