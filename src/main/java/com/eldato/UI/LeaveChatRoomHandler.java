/*
 * A click listener for leaving the team chat room. With a positive selectedTeamId the whole screen
 * closes. Otherwise the screen returns to panelState 1 and drops the battle, self boxes, load step
 * and current team. On both paths the role's own team is removed from faction.teamBattles and the
 * city's music is played.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

final class LeaveChatRoomHandler implements ClickListener {
    LeaveChatRoomHandler(GuildActivityScreen screen) {
        this.owner = screen;
    }

    @Override
    public boolean handle(Widget widget) {
        DebugLog.logVerbose("帮派组队战", "聊天室 = " + (this.owner.panelState == 3) + "leaderId_chat = " + this.owner.selectedTeamId);
        if (this.owner.selectedTeamId > 0) {
            this.owner.close();
        } else {
            this.owner.panelState = 1;
            this.owner.battle = null;
            this.owner.selfBoxes = null;
            this.owner.loadStep = -1;
            this.owner.currentTeam = null;
            // On this path the removal runs twice. The call after the branch is the one that also
            // covers the close path.
            GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = this.owner.removeSelfTeam(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles);
            this.owner.lastState = -10;
        }
        GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = this.owner.removeSelfTeam(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles);
        // This plays the current city's music from its script file.
        App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
        return true;
    }

    final GuildActivityScreen owner;
}
