/*
 * Confirm-dialog callback that makes the guild screen behind the quit listener disband the team,
 * whatever result value is passed in.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DisbandTeamCallback implements ResultCallback {
    final QuitTeamClickListener panel;

    DisbandTeamCallback(QuitTeamClickListener panel1) {
        this.panel = panel1;
    }

    @Override
    public void onResult(int result, String stringData) {
        this.panel.panel.sendDisbandTeam();
    }
}
