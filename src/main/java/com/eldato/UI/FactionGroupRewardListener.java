/*
 * Runs when the group-stage reward callback fires; the result code and data it receives are not
 * read. If the player's faction is signed up and the player has joined, it checks whether the
 * faction's ID is in the shared selectedIds list, which the push listener fills with eliminated
 * factions. A listed faction's player gets the getFactionReward(9) rewards applied locally. An
 * unlisted one gets a promotion notice. Afterwards, whatever the outcome, an open group-stage
 * panel re-marks its eliminated factions.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class FactionGroupRewardListener implements ResultCallback {

	@Override
	public void onResult(int hr, String strData) {
		DebugLog.logDebug(FactionBattlePanel.logTag, "帮派小组赛奖励发放======");
		//我参与了帮派战
		if(GameData.getInstance().hasGuildLeader()
				&& GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1//报名状态
				&& GameData.getInstance().roles[GameData.roleIndex].joinStatus==1){
			DebugLog.logDebug(FactionBattlePanel.logTag, "我参与了帮派战============");
			//是否晋级
			boolean ok = true;
			//遍历被淘汰帮派id列表，判断我的帮派是否晋级
			for(int i=0;FactionBattlePanel.selectedIds!=null&&i<FactionBattlePanel.selectedIds.length;i++){
				// ok stays true unless the ID is found, so an empty or null selectedIds counts as
				// promotion.
				if(GameData.getInstance().roles[GameData.roleIndex].faction.factionId == FactionBattlePanel.selectedIds[i]){
					ok = false;
					//帮战失败获得奖励
					DebugLog.logDebug(FactionBattlePanel.logTag, "帮派战败获得奖励==========");
					// Each reward row is [type, amount]. Type 2 is added as money, type 3 as
					// reputation, and type 1 to both role contribution counters. The loop runs
					// only when at least three rows exist, which also keeps the reward notice's
					// direct reads of rows 0, 2 and 1 in range.
					int rewards[][] = FactionFightPanel.getFactionReward(9);
					for(int j=0;rewards!=null&&rewards.length>=3&&j<rewards.length;j++){
						if(rewards[j][0]==2){
							DebugLog.logDebug(FactionBattlePanel.logTag, "铜钱增加"+rewards[j][1]);
							GameData.getInstance().addMoney(651, 2, rewards[j][1]);
						}
						else if(rewards[j][0]==3){
							DebugLog.logDebug(FactionBattlePanel.logTag, "声望增加"+rewards[j][1]);
							GameData.getInstance().addReputation(651, 2, rewards[j][1]);
						}
						else if(rewards[j][0]==1){
							DebugLog.logDebug(FactionBattlePanel.logTag, "功勋增加"+rewards[j][1]);		
							GameData.getInstance().roles[GameData.roleIndex].contribution += rewards[j][1];
							GameData.getInstance().roles[GameData.roleIndex].factionCon += rewards[j][1];
							if(GameData.getInstance().hasGuildLeader()){
								// Members whose score is 1 also get the type-1 amount added to
								// their count.
								for(int k=0;k<GameData.getInstance().roles[GameData.roleIndex].faction.members.length;k++){
									if(GameData.getInstance().roles[GameData.roleIndex].faction.members[k].score==1){
										GameData.getInstance().roles[GameData.roleIndex].faction.members[k].count += rewards[j][1];
									}
								}
							}
							//帮派增加升级值
							Faction.contribute(GameData.getInstance().roles[GameData.roleIndex].faction.level);
							
							//离线通知
							NoticeCenter.getInstance().addNotice("帮战小组赛奖励", "本周帮派小组赛结束，恭喜您获得奖励：|<img>/ui/menu_icon_yl.png</>   <0xffffffff>"
									+ rewards[0][1] + "</>  <img>/ui/menu_icon_sw.png</> <0xffffff00>" + rewards[2][1]
									+ "</>  <img>/ui/bpbg12.png</> <0xffffff00>" + rewards[1][1] + "</>"
										, 53, GameData.getServerTime());
						}
					}
				}
			}
			DebugLog.logDebug(FactionBattlePanel.logTag, "奖励发放完成==========");

			//我的帮派小组赛晋级了
			if(ok){
				//离线通知
				NoticeCenter.getInstance().addNotice("帮派战晋级", "恭喜！你的帮派成功晋级帮派战前8强！", 53, GameData.getServerTime());
			}
		}
		if(FactionBattlePanel.instance!=null&&GuildActivityScreen.getSharedInstance()!=null&&GuildActivityScreen.getSharedInstance().panelState==8)
			FactionBattlePanel.instance.markSelectedMembers();//帮派--帮派小组赛
	}
	
}
