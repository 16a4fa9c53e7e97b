/*
 * Confirm-dialog callback for a member who is not the leader: it asks the guild screen to leave
 * the team whose cropId was captured from the PlotInfo.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.PlotInfo;
import com.eldato.XianMo_OL.ResultCallback;

class LeaveTeamCallback implements ResultCallback {
    final QuitTeamClickListener panel;
    private final PlotInfo team;

    LeaveTeamCallback(QuitTeamClickListener panel1, PlotInfo team2) {
        this.panel = panel1;
        this.team = team2;
    }

    @Override
    public void onResult(int result, String stringData) {
        this.panel.panel.sendLeaveTeam(this.team.cropId);
    }
}
