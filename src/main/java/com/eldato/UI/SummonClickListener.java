/*
 * Asks the player to confirm summoning one helper to start a battle at once for 50 gold ingots,
 * with the selected activity's title; SummonConfirmCallback2 does the check and sends the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class SummonClickListener implements ClickListener {
    final GuildActivityScreen panel;

    SummonClickListener(GuildActivityScreen panel1) {
        this.panel = panel1;
    }

    @Override
    public boolean handle(Widget view) {
        DebugLog.logVerbose("帮派活动", "召换");
        DialogUtil.showConfirm(new StringBuilder(String.valueOf(this.panel.selectedActivity.title)).toString(), "召唤1名助手立即开始战斗|将消耗50金锭|是否确定召唤？", new SummonConfirmCallback2(this), null);
        return true;
    }
}
