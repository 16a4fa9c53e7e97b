/*
 * Handles the quit button of a guild team. If the current role's ID equals the team's cropId,
 * logged as the leader's ID, the player is asked to confirm disbanding; otherwise they are asked
 * to confirm leaving. The matching callback then carries out the action.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PlotInfo;

class QuitTeamClickListener implements ClickListener {
    final GuildActivityScreen panel;
    private final PlotInfo team;

    QuitTeamClickListener(GuildActivityScreen panel1, PlotInfo team2) {
        this.panel = panel1;
        this.team = team2;
    }

    @Override
    public boolean handle(Widget view) {
        DebugLog.logVerbose("帮派组队战", "主角ID = " + GameData.getInstance().roles[GameData.roleIndex].getRoleId() + "   队伍队长ID = " + this.team.cropId);
        // roles[roleIndex] is the role being played; quitting as leader dissolves the whole team,
        // so it gets a different prompt and callback.
        if (GameData.getInstance().roles[GameData.roleIndex].getRoleId() == this.team.cropId) {
            // The title goes through String.valueOf, so a null tag shows as "null" instead of
            // throwing.
            DialogUtil.showConfirm(new StringBuilder(String.valueOf(this.team.tag)).toString(), "退出将会解散队伍|是否确定？", new DisbandTeamCallback(this), null);
        } else {
            DialogUtil.showConfirm(new StringBuilder(String.valueOf(this.team.tag)).toString(), "退出将会离开队伍|是否确定？", new LeaveTeamCallback(this, team), null);
        }
        return true;
    }
}
