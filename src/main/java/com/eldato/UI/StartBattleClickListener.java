/*
 * Starts a guild team battle only when a current team exists and countSlots reports at least two.
 * It stores actionType 2 on the screen and passes it to sendTeamBattle; otherwise it shows a
 * not-enough-members message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class StartBattleClickListener implements ClickListener {
    final GuildActivityScreen panel;

    StartBattleClickListener(GuildActivityScreen panel1) {
        this.panel = panel1;
    }

    @Override
    public boolean handle(Widget view) {
        // The null test comes first, so countSlots is never called on a missing team.
        if (this.panel.currentTeam != null && this.panel.currentTeam.countSlots() >= 2) {
            DebugLog.logVerbose("帮派活动", "开始战斗请求 ");
            this.panel.actionType = (byte) 2;
            this.panel.sendTeamBattle(this.panel.actionType);
        } else {
            DialogUtil.showMessage("帮派活动", "队伍人数不足，无法开始战斗", null);
        }
        return true;
    }
}
