/*
 * After the summon is confirmed, it refuses with a message when getGoldHammer is below 50;
 * otherwise it sets actionType 1 on the screen and sends the team battle request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class SummonConfirmCallback2 implements ResultCallback {
    final SummonClickListener owner;

    SummonConfirmCallback2(SummonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String stringData) {
        // The 50 matches the cost shown in the confirm text: a balance of 49 stops here, and 50
        // goes on to the request.
        if (GameData.getInstance().getGoldHammer() < 50) {
            DialogUtil.showMessage(this.owner.panel.selectedActivity.title, "金锭不足，无法召唤！", null);
            return;
        }
        this.owner.panel.actionType = (byte) 1;
        this.owner.panel.sendTeamBattle(this.owner.panel.actionType);
    }
}
