/*
 * Runs after the player confirms harvesting despite low bag space; it logs and sends the harvest
 * request for the row's group, the row itself and its slot, as handle does when there is enough
 * space.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

class ReceiveItemCallback implements ResultCallback {
    final ExpeditionRewardView owner;

    ReceiveItemCallback(ExpeditionRewardView owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String stringData) {
        DebugLog.logVerbose(GameData2.logTag, "收获物品");
        this.owner.owner.sendHarvestTreasure(this.owner.group, this.owner.self, this.owner.slot);
    }
}
