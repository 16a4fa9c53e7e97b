/*
 * Handles server replies for guild activities: signup, joining the guild battle, member and rank
 * queries, and the team battle commands to create, join, summon, start, leave, disband and rally.
 * onText picks a branch by command code. On success it updates the current role's faction data in
 * GameData, and it sets fields on the owning GuildActivityScreen that the screen reads, such as
 * currentTeam, lastState, panelState and the dialog flags. The fields mode and targetId must be
 * set before the matching reply arrives, because the rank and join branches read them. A failed
 * result goes to CityScene first, and every path ends with owner.requesting cleared so the screen
 * can send again.
 */
package com.eldato.UI;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ItemConfig;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.PlotInfo;
import com.eldato.XianMo_OL.TextDataListener;

class FactionResponseHandler implements TextDataListener {
    /**
     * Team id compared against each teamBattles entry's cropId when a join reply arrives, so the
     * joined member can be written into that entry.
     */
    int targetId;
    final GuildActivityScreen owner;
    /**
     * Chooses how a rank reply is used: 1 fills the info dialog, and any other value checks the
     * selected activity's rank condition.
     */
    int mode;

    FactionResponseHandler( GuildActivityScreen guildActivityScreen ){owner = guildActivityScreen;}

    @Override
    public void onText( int act,  int result,  String data){
        try {
            // Writes the command name from NetManager.cmdNames, the result and the raw payload to
            // both the call log and the verbose log.
            DebugLog.logCall(GuildActivityScreen.logTag, "HttpListener_FactionActivityUI", "联网监听act=" + NetManager.cmdNames.get(act) + ",result=" + result+ ",strData=" + data);
            DebugLog.logVerbose("帮派活动","联网监听act=" + NetManager.cmdNames.get(act) + ",result=" + result+ ",strData=" + data);

            // A zero result means success, and each branch below handles one command code.
            if( result == 0 ){

                // 报名回调
                if (act == 2451) {
                    // signupStatus 1 records the signup locally, and the button switches to the
                    // pressed and normal tiled backgrounds to show it.
                    GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus = 1;
                    if( owner.signupButton != null ) {
                        owner.signupButton.setFocusBackground( owner.btnTiledPressed );
                        owner.signupButton.setNormalBackground( owner.btnTiledNormal );
                    }
                    DialogUtil.showMessage("帮派战", "已经成功报名参加帮派战！",null);
                    owner.requesting = false;
                }
                // 加入帮派战回调
                else if (act == 2452) {
                    // factionBattle marks the role as taking part, and the signup button now reads
                    // as a view button.
                    GameData.getInstance().roles[GameData.roleIndex].factionBattle = true;
                    if( owner.signupButton != null ) owner.signupButton.setText( "查看" );
                    // When the guild has a leader, the current role's entry in the member list
                    // gets score 1, which the rank branch later counts as a joined member.
                    if (GameData.getInstance().hasGuildLeader()) {
                        int leaderId = GameData.getInstance().roles[GameData.roleIndex].roleId;
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                            if (leaderId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                                GameData.getInstance().roles[GameData.roleIndex].faction.members[i].score = 1;
                                break;
                            }
                        }
                    }
                    DialogUtil.showMessage("帮派战", "成功加入帮派战！",null);
                    owner.requesting = false;
                }
                // 拉取成员列表
                else if (act == 2458) {
                    // The payload is a JSON array of members; buildTeamMembers turns it into rows
                    // and the signup dialog is flagged to show.
                    JSONArray ar = new JSONArray(data);
                    if( ar != null ){
                        owner.buildTeamMembers( ar );
                        owner.showSignupDialog = true;
                    }
                }
                // 帮派排名
                else if (act == 1914) {
                    if (mode == 1) {
                        // The payload is a bare integer rank. Members with score 1 are counted as
                        // joined, so three such members out of ten give teamMemberCount 3.
                        owner.teamRank = Integer.parseInt(data);
                        owner.teamMemberCount = 0;
                        if (GameData.getInstance().hasGuildLeader()) {
                            for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                                if( GameData.getInstance().roles[GameData.roleIndex].faction.members[i].score == 1 ) {
                                    owner.teamMemberCount++;
                                }
                            }
                        }
                        owner.buildMemberList(); // 构建成员列表
                        owner.showInfoDialog = true;
                    } else if (owner.selectedActivity != null && owner.selectedActivity.conditions != null && owner.selectedActivity.conditions[0] == 1) {
                        // [0] 是否限制排名，[1] 最低排名
                        if (Integer.parseInt(data) < owner.selectedActivity.conditions[1]) {
                            // With conditions {1, 5} and payload "3", 3 < 5 lands here and the
                            // message names 5, while payload "7" goes to the else and only shows
                            // the rank.
                            int minRank = owner.selectedActivity.conditions[1];
                            DialogUtil.showMessage("帮派活动", "帮派排名大于等于" + minRank + "才能参加", null);
                        } else {
                            DialogUtil.showMessage("帮派活动", "帮派排名：" + Integer.parseInt(data), null);
                        }
                    }
                }
                else if (act == 2307) {
                    // The payload goes to parseTeamData first. The loop then searches teamBattles
                    // for the entry whose cropId equals selectedTeamId and stores the match on the
                    // static GuildActivityScreen.instance.
                    owner.parseTeamData(data);
                    // 找到选中的队伍
                    if( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null ){
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length; i++) {
                            if( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i] != null
                                    && GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId == owner.selectedTeamId ) {
                                GuildActivityScreen.instance.currentTeam = GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i];
                                break;
                            }
                        }
                    }

                    // battleAnimating is set whether or not a matching team was found.
                    owner.battleAnimating = true;
                } else if( act == 2301 ){    // 创建队伍
                    owner.currentTeam = null;
                    DebugLog.logVerbose("帮派组队战", "回调：创建队伍 strData = " + data);
                    owner.releaseImages();
                    // The new team is built locally from the current role. Its id becomes cropId,
                    // which makes the creator the leader, and its profession, name and level sit
                    // beside the chosen head id, team name, team level and the activity title.
                    owner.currentTeam = new PlotInfo( GameData.getInstance().roles[GameData.roleIndex].faction);
                    owner.currentTeam.cropId = GameData.getInstance().roles[GameData.roleIndex].getId();
                    owner.currentTeam.type = GameData.getInstance().roles[GameData.roleIndex].getProfession();
                    owner.currentTeam.cropName = GameData.getInstance().roles[GameData.roleIndex].name;
                    owner.currentTeam.state = GameData.getInstance().roles[GameData.roleIndex].getLevel();
                    owner.currentTeam.growth = owner.teamHeadId;
                    owner.currentTeam.unitName = owner.teamName;
                    owner.currentTeam.yieldMin = owner.teamLevel;
                    owner.currentTeam.tag = owner.selectedActivity.title;
                    if( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null ) {
                        // The list is copied into an array one longer with the new team last, so
                        // two teams become three with the new one at index 2. battleAnimating is
                        // set only on this path and not when the list starts empty.
                        PlotInfo[] bms = new PlotInfo[GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length + 1];
                        for (int i = 0; i < bms.length; i++) {
                            if (i < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length) {
                                bms[i] = GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i];
                            } else {
                                bms[i] = owner.currentTeam; // 添加到队伍
                            }
                        }
                        GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = bms;
                        owner.battleAnimating = true;
                    }else{
                        GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = new PlotInfo[1];
                        GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[0] = owner.currentTeam;
                    }

                    // 取消当前面板
                    owner.teamPanel = null;
                    if( owner.teamPanel != null ) owner.teamPanel.close();
                    // This is the same lastState value that a successful join sets.
                    owner.lastState = 13;
                }
                // 发送加入队伍
                else if( act == 2302 ){
                    if( owner.currentTeam != null ) {
                        // plotIndex holds the second member's id, and zero or a negative value
                        // means the slot is open. The current role then fills it with its id,
                        // level, name and profession, which are the same fields the loop below
                        // writes into the entry matching targetId.
                        if (owner.currentTeam.plotIndex <= 0) {
                            owner.currentTeam.plotIndex = GameData.getInstance().roles[GameData.roleIndex].getId();
                            owner.currentTeam.growStage = GameData.getInstance().roles[GameData.roleIndex].getLevel();
                            owner.currentTeam.iconName = GameData.getInstance().roles[GameData.roleIndex].name;
                            owner.currentTeam.slotIndex = GameData.getInstance().roles[GameData.roleIndex].getProfession();
                        }
                        DebugLog.logVerbose("帮派活动","cur_team.memberId1= " + owner.currentTeam.plotIndex + "队长ID = " + owner.currentTeam.cropId);
                    }

                    if( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null ) {
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length; i++) {
                            if( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i] != null && GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId == targetId ) { // 当前队伍
                                GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex = GameData.getInstance().roles[GameData.roleIndex].getId();
                                GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].growStage = GameData.getInstance().roles[GameData.roleIndex].getLevel();
                                GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].iconName = GameData.getInstance().roles[GameData.roleIndex].name;
                                GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].slotIndex = GameData.getInstance().roles[GameData.roleIndex].getProfession();
                                break;
                            }
                        }
                    }
                    owner.releaseImages();
                    owner.lastState = 13;
                    if( owner.teamPanel != null ) owner.teamPanel.close();
                }
                // 解散队伍
                else if( act == 2306 ){
                    DebugLog.logVerbose("帮派组队战","解散队伍——>" + data);
                    owner.lastState = -10;
                    if( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null ) {
                        PlotInfo[] battles = GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles;
                        if (battles != null) {
                            // A single remaining team is treated as the role's own, so the whole
                            // list is set to null instead of shrunk.
                            if( battles.length == 1 ) {
                                GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = null;
                            } else {
                                for (int i = 0; i < battles.length; i++) { // 查找自己带领的队伍
                                    if (battles[i] == null || battles[i].cropId != GameData.getInstance().roles[GameData.roleIndex].getId()) {
                                        continue;
                                    }
                                    for (int j = 0; j < battles.length - 1; j++) { // 把该队伍移到末尾
                                        if (battles[i] == battles[j]) {
                                            PlotInfo temp = battles[j];
                                            battles[j] = battles[j + 1];
                                            battles[j + 1] = temp;
                                        }
                                    }
                                    break;
                                }

                                PlotInfo[] bms = new PlotInfo[battles.length - 1]; // 去掉末尾的队伍
                                for (int i = 0; i < bms.length; i++) {
                                    bms[i] = battles[i];
                                }
                                GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = bms;
                            }
                        }
                    }
                    owner.currentTeam = null;
                    owner.releaseImages();
                }
                // 元宝召唤
                else if( act == 2304 ){
                    DebugLog.logVerbose("帮派组队战","元宝召唤——>" + data);
                    JSONObject json = new JSONObject(data);
                    // optInt returns 0 when the key is missing, so only an explicit result of 1
                    // starts the call cooldown. The raw payload is kept in pendingBattleData
                    // either way.
                    int result_ = json.optInt("result");
                    if( result_ == 1 ) {
                        GameData.getInstance().roles[GameData.roleIndex].callCooldown = true;
                    }
                    owner.pendingBattleData = data;

                    // The chosen head id is looked up in the static Faction.teamIds. The same
                    // index in teamCounts gives the summoned member's slotIndex, and an ItemConfig
                    // built from it supplies that member's name and level.
                    for (int i = 0; Faction.teamIds != null && i < Faction.teamIds.length; i++) {
                        if( owner.teamHeadId != Faction.teamIds[i]){
                            continue;
                        }
                        if( owner.currentTeam != null ){
                            // The slot is filled and changeResource is called with -50 only when
                            // the second slot is negative. panelState 2 and loadStep 1 are set
                            // whenever currentTeam exists and the head id matched.
                            if (owner.currentTeam.plotIndex < 0) {
                                owner.currentTeam.plotIndex = 0;
                                owner.currentTeam.slotIndex = Faction.teamCounts[i];
                                owner.currentTeam.iconName = new ItemConfig( GameData.getInstance().roles[GameData.roleIndex].faction, owner.currentTeam.slotIndex ).name;
                                owner.currentTeam.growStage = new ItemConfig( GameData.getInstance().roles[GameData.roleIndex].faction, owner.currentTeam.slotIndex ).level;

                                GameData.getInstance().changeResource(2304, 1, -50);
                            }

                            owner.panelState = 2;
                            owner.loadStep = 1;
                        }
                        break;
                    }
                    owner.releaseImages();
                }
                // 正常开战
                else if( act == 2303 ){
                    DebugLog.logVerbose("帮派组队战","正常开战——>" + data);
                    JSONObject json = new JSONObject(data);
                    int result_ = json.optInt("result");
                    if( result_ == 1 ) {
                        GameData.getInstance().roles[GameData.roleIndex].callCooldown = true;
                    }
                    owner.pendingBattleData = data;
                    // Sets the same panel state as a summon but fills no slot.
                    owner.panelState = 2;
                    owner.loadStep = 1;
                    owner.releaseImages();
                }
                // 离开队伍
                else if( act == 2305 ){
                    DebugLog.logVerbose("帮派组队战","离开队伍\t——>" + data);

                    // Each entry matching the current team's cropId has its member slot reset to
                    // -1 with an empty name. -1 counts as an open slot to both the join test (<=
                    // 0) and the summon test (< 0).
                    for (int i = 0; GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null && i < GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length; i++) {
                        if( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId == owner.currentTeam.cropId ){ // 当前队伍
                            GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex = -1;
                            GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].slotIndex = -1;
                            GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].growStage = -1;
                            GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].iconName = "";
                        }
                    }

                    owner.lastState = -10;
                    owner.currentTeam = null;
                    owner.releaseImages();
                    // The result of removeSelfTeam replaces the list after currentTeam is cleared
                    // and images are released. The screen itself closes only when panelState is 3.
                    GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = owner.removeSelfTeam( GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles ); // 移除自身队伍
                    if( owner.panelState == 3 ) owner.close();
                }
                // 发送召集令
                else if( act == 2308 ){
                    DebugLog.logVerbose("帮派组队战","发送召集令——>" + data);
                    // The static lastRefreshTime is stamped with the time the rally succeeded.
                    GuildActivityScreen.lastRefreshTime = System.currentTimeMillis();
                    DialogUtil.showMessage("帮派活动", "召集令已发出，请耐心等待", null);
                }
                else if( act == 1918 ){
                    // A 1918 reply only starts the reward animation, and its payload is not read.
                    owner.startRewardAnimation();
                }
            }else {

                // For a non-zero result, CityScene gets the payload first whenever a scene exists.
                if( CityScene.getInstance() != null ){ // 处理联网错误
                    // If the handler consumes the error, requesting is cleared and the method
                    // returns here.
                    boolean handle = CityScene.getInstance().handleNetworkError( data );
                    if( handle ){ owner.requesting = false; return; }
                }
                // A join failure that CityScene did not handle shows the payload text. lastState
                // then drops to -10 unless it is 12, which is left as it is.
                if( act == 2302 ){
                    DialogUtil.showMessage("帮派组队战", "" + data, null);
                    if( owner.lastState != 12 ) owner.lastState = -10;
                }
            }
            // requesting is also cleared at the early return and in the catch, so no path leaves
            // it set.
            owner.requesting = false;
        }catch (Exception e ){
            // Any exception, for example from JSON or integer parsing, is printed and not
            // rethrown.
            owner.requesting = false;
            e.printStackTrace();
        }
    }

}
