/*
 * Runs after the player confirms opening a chest despite low bag space; it logs and sends the same
 * open-box request that ExpeditionRewardView.handle sends directly.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

class OpenBoxCallback implements ResultCallback {
    final ExpeditionRewardView owner;

    OpenBoxCallback(ExpeditionRewardView owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String stringData) {
        DebugLog.logVerbose(GameData2.logTag, "打开宝箱");
        this.owner.owner.sendOpenBox(this.owner.self, 0, this.owner.slot, -1);
    }
}
