/*
 * Callback after a city is chosen; it ignores its arguments and reads the panel's selectedCity. A
 * special city becomes the current cityId with needInit set, and any other city goes to
 * requestCopyList with 2 as the second argument.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

class CopyMapLoadCallback implements ResultCallback {
    final EliteCopyPanel parent;

    CopyMapLoadCallback(EliteCopyPanel eliteCopyPanel) {
        this.parent = eliteCopyPanel;
    }

    public void onResult(int cityId, String cityName) {
        if (CopyMap.isSpecial( parent.selectedCity)) {
            DebugLog.print(" > 0");
            parent.cityId =  parent.selectedCity;
            parent.needInit = true;
            return;
        }
        DebugLog.print(" > -1");
         parent.requestCopyList( parent.selectedCity, 2);
    }
}
