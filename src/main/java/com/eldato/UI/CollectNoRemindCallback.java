/*
 * Handles the quick collect dialog's extra option: result 1 sets noRemindQuick false so later
 * quick collects skip the dialog, and any other result sets it back to true.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CollectNoRemindCallback implements ResultCallback {
    final CollectClickListener parent;

    CollectNoRemindCallback(CollectClickListener collectClickListener) {
        this.parent = collectClickListener;
    }

    public void onResult(int result, String optionalValue) {
        if (result == 1) {
            EquipSoulPanel.noRemindQuick = false;
        } else {
            EquipSoulPanel.noRemindQuick = true;
        }
    }
}
