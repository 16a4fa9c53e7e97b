/*
 * Handles server pushes for guild activities and keeps the role's faction data in GameData in step
 * with them. onEvent switches on the action code. Signup and attendance notices update the faction
 * and its members, team pushes add, fill, empty or remove entries of faction.teamBattles, and a
 * battle push hands its payload to GuildActivityScreen and starts loading. After a push it sets
 * battleAnimating, so FactionActivityPanel rebuilds its team list on the next draw. An exception,
 * such as from a malformed number in a payload, is caught and printed, and it skips that flag too.
 */
package com.eldato.UI;

import java.util.regex.Pattern;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PlotInfo;
import com.eldato.XianMo_OL.PulseListener;

class FactionMessageListener implements PulseListener {

    final GuildActivityScreen mainUI;
	
	FactionMessageListener(GuildActivityScreen gas)
	{
		super();
		mainUI = gas;
	}
	
	@Override
	public void onEvent(int act, String strData, boolean flag, long time) 
	{
		try {
			DebugLog.logCall(GuildActivityScreen.logTag, "SocketListener_FactionActivityUI", "联网监听act="+act+",time="+time+",strData="+strData);
			
			// Code 658 matters only when the faction has a leader. Signup status becomes 1, the
			// signup button switches to its tiled images, and a notice appears when factionRole is
			// 1 or 2; other roles see no notice.
			if(act == 658)//有人报名
			{
				DebugLog.logDebug(GuildActivityScreen.logTag, "有人报名");
				if(GameData.getInstance().hasGuildLeader())
				{
					GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus = 1;

					if(GuildActivityScreen.instance!=null && GuildActivityScreen.instance.signupButton!=null)
					{
						this.mainUI.signupButton.setNormalBackground(this.mainUI.btnTiledNormal);
						this.mainUI.signupButton.setFocusBackground(this.mainUI.btnTiledPressed);
						
						if(GameData.getInstance().roles[GameData.roleIndex].factionRole==1)
						{
							DialogUtil.showMessage("提示", "帮主已报名", null);
						}
						else if(GameData.getInstance().roles[GameData.roleIndex].factionRole==2)
						{
							DialogUtil.showMessage("提示", "副帮主已报名", null);
						}
					}
				}
			}
			else if(act == 654)//有人参与
			{
				// The payload is a member id; a non-numeric payload throws here and the whole
				// event is dropped.
				int attendActId = Integer.parseInt(strData);
				DebugLog.logDebug(GuildActivityScreen.logTag, "有人参与");
				
				// Ids of 0 or less are ignored, as are all ids when the faction has no leader.
				// Otherwise the first member with that id gets score 1 and later duplicates are
				// left alone.
				if(attendActId>0 && GameData.getInstance().hasGuildLeader())
				{
					for(int i=0;i<GameData.getInstance().roles[GameData.roleIndex].faction.members.length;i++)
					{
						if(attendActId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id)
						{
							GameData.getInstance().roles[GameData.roleIndex].faction.members[i].score = 1;
							break;
						}
					}
				}
			}
			else if(act == 552)//有人加入队伍
			{
				DebugLog.logCall("帮派活动", "推送：有人加入队伍---->联网监听act="+act+",time="+time+",strData="+strData);
				DebugLog.logCall("帮派组队", "推送——>有人加入队伍:" + strData);
				// The payload holds two comma-separated ids: line[0] picks the team by cropId and
				// line[1] becomes its plotIndex. For "1001,2002", the team with cropId 1001 takes
				// 2002.
				Pattern pt = Pattern.compile(",");
				String[] line = pt.split(strData);
				DebugLog.logCall("帮派活动", "self.cur_team = " + String.valueOf(GuildActivityScreen.instance.currentTeam));
				
				if (line != null) 
				{
					if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles!=null)
					{
						for(int i=0;i<GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length;i++)
						{
							if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i]!=null)
							{
								if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId == Integer.parseInt(line[0]))
								{
									// A join fills only an empty slot, with plotIndex 0 or less
									// (code 554 sets -1), so a join for a team that already has a
									// member is ignored. Either way the search stops at the first
									// matching team.
									if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex<= 0)
									{
										GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex = Integer.parseInt(line[1]);
										//设置帮派成员状态信息
										if(GameData.getInstance().roles[GameData.roleIndex].faction != null && GameData.getInstance().roles[GameData.roleIndex].faction.members != null)
										{
											// The member found for the new plotIndex supplies its
											// level, name and rank, which are stored as growStage,
											// iconName and slotIndex.
											int mindex = this.mainUI.findTeamIndex(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex);
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].growStage = GameData.getInstance().roles[GameData.roleIndex].faction.members[mindex].level;
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].iconName= GameData.getInstance().roles[GameData.roleIndex].faction.members[mindex].name;//成员名字
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].slotIndex = GameData.getInstance().roles[GameData.roleIndex].faction.members[mindex].rank;
											//判断是否是自己的队伍
											if(GameData.getInstance().roles[GameData.roleIndex].getRoleId() == GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId)
											{
												// Runs only when the role's own id is the team's
												// cropId; the notice reads its name from
												// GuildActivityScreen.currentTeam, not from the
												// entry just filled.
												this.mainUI.avatarImage2 = null;
												DialogUtil.showMessage("帮派组队战",  "<0xff9afc00>"+GuildActivityScreen.instance.currentTeam.iconName+ "</> 加入队伍", null);
												DebugLog.logCall("帮派组队战", "推送加入队伍： 队员 = "+GuildActivityScreen.instance.currentTeam.iconName+" 编号："+GuildActivityScreen.instance.currentTeam.slotIndex);
											}
											
										}
									}
									break;
								}	
							}
						}
					}
					
					
					DebugLog.logCall("帮派组队战", "STATE_CHILD_ACTIVE_TEAM = "+(GuildActivityScreen.instance.lastState==13));
				}
			}
			// Code 553 starts a battle. The raw payload is kept in pendingBattleData, panelState 2
			// and loadStep 1 are set, and images are released; the chat room is closed first when
			// the city scene is in state 31.
			if(act == 553)//战斗数据
			{
				DebugLog.logCall("帮派组队", "推送——>战斗数据:" + strData);
				
				DialogUtil.showMessage("帮派组队战", "战斗开始!", null);
				if (CityScene.getInstance().state == 31) {
					ChatRoomView.getInstance(this.mainUI.getContext()).close();
				}
				GuildActivityScreen.instance.pendingBattleData = strData;
				GuildActivityScreen.instance.panelState = 2;
				GuildActivityScreen.instance.loadStep = 1;
				this.mainUI.releaseImages();
			}
			// The payload is "cropId,bossId". The array grows by one, or is created with length
			// one when null, and the new last entry gets only the cropId; existing entries keep
			// their order.
			if(act == 551)//新建队伍
			{
				DebugLog.logCall("帮派组队", "推送——>有队伍新建:" + strData);
				Pattern pt = Pattern.compile(",");
				String[] line = pt.split(strData);
				if(line !=  null)
				{
					int cropId = Integer.parseInt(line[0]);
						if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles== null){
							GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = new PlotInfo[1];
							GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length-1] = new PlotInfo(GameData.getInstance().roles[GameData.roleIndex].faction);
							GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length-1].cropId = cropId;
						}
						else
						{
							PlotInfo[] battles = new PlotInfo[GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length+1];
							for(int i=0;battles!=null && i<battles.length;i++)
							{
								if(i<GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length)
									battles[i] = GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i];
								else
								{
									battles[i] = new PlotInfo(GameData.getInstance().roles[GameData.roleIndex].faction);
									battles[i].cropId = cropId;
								}
							}
							GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = battles;
						}
						if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null)
						{
							for(int i=0;i<GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length; i++)
							{
								// The first entry with the new cropId is filled, so a second 551
								// whose cropId is already present appends a blank entry and
								// refills the older one.
								if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId == cropId)
								{
									if(GameData.getInstance().roles[GameData.roleIndex].faction != null && GameData.getInstance().roles[GameData.roleIndex].faction.members != null)
									{
										FarmStatus[] member = GameData.getInstance().roles[GameData.roleIndex].faction.members;

										// findTeamIndex maps the cropId to a member index; that
										// member's rank, name and level become the team's type,
										// cropName and state.
										FarmStatus teamMember = member[this.mainUI.findTeamIndex(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropId)];
										if(teamMember != null)
										{
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].type = teamMember.rank;
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].cropName = teamMember.name;
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].state = teamMember.level;
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].growth = Integer.parseInt(line[1]);
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].tag = "降妖除魔";
											GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].yieldMin = 1;
											// line[1] is matched against Faction.teamIds. For
											// "1001,7" with teamIds[j] = 7, the team gets growth
											// 7, unitName teamNames[j] and yieldMax teamLevels[j].
											// An id not in the table leaves unitName and yieldMax
											// unset.
											for(int j=0;j<Faction.teamIds.length;j++)
											{
												if(Integer.parseInt(line[1]) == Faction.teamIds[j])
												{
													GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].unitName = Faction.teamNames[j];
													GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].yieldMax = Faction.teamLevels[j];
													break;
												}
											}
										}
									}
									break;
								}
							}
						}
				}
				GuildActivityScreen.instance.battleAnimating = true;
			}
			if(act== 554)//有队员离队
			{
				DebugLog.logCall("帮派组队", "推送——>有队员离队:" + strData);
				// The payload is the leaving member's id. If the role is viewing a team (lastState
				// 13) and that member fills currentTeam, the slot is cleared after the notice,
				// because the notice reads iconName before it is set to null.
				int cropId = Integer.parseInt(strData);
				if(GuildActivityScreen.getInstance(this.mainUI.getContext()).lastState == 13 && GuildActivityScreen.instance.currentTeam != null )
				{
					if(GuildActivityScreen.instance.currentTeam.plotIndex == cropId)
					{
						GuildActivityScreen.instance.currentTeam.plotIndex = -1;
						GuildActivityScreen.instance.currentTeam.slotIndex = 0;
						DialogUtil.showMessage("帮派活动",  GuildActivityScreen.instance.currentTeam.iconName+"离开队伍", null);
						GuildActivityScreen.instance.currentTeam.iconName = null;
					}
				}
				// In the faction list only the first team that holds this member is cleared;
				// plotIndex -1 lets a later 552 fill the slot again.
				for(int i=0;GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles!=null && i<GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles.length;i++)
				{
					if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex == cropId)
					{
						GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].plotIndex = -1;
						GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].slotIndex = -1;
						GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles[i].iconName = null;
						this.mainUI.releaseImages();
						break;
					}					
				}				
			}
			if(act == 555)//有队伍被解散
			{
				DebugLog.logCall("帮派组队", "推送——>有队伍被解散:" + strData);
				
				// The payload is the cropId of the disbanded team.
				int cropId = Integer.parseInt(strData);
				if(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles != null)
				{
					PlotInfo[] teams = GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles;
					if (teams != null) {
						if(teams.length != 1)
						{
							// 把被解散的队伍逐步换到数组末尾
							for (int i = 0; i < teams.length -1; i++) {
								// Each swap moves a match one step to the right. [A(1), B(2),
								// C(3)] with id 1 becomes [B, A, C] at i = 0 and [B, C, A] at i =
								// 1, so the copy below leaves [B, C].
								if(teams[i] != null && teams[i].cropId == cropId)
								{
									PlotInfo nowTeam = teams[i];
									
									teams[i] = teams[i+1];
									teams[i+1] = nowTeam;
								}
							}
							for(int i =0; i < teams.length; ++i)
							{
								DebugLog.logCall("帮派组队战","解散队伍 队长名:"+teams[i].cropName+" 队长ID："+teams[i].cropId);
							}
							
							// Copying all but the last slot drops the team that was moved to the
							// end. An id that matches no team keeps every team.
							PlotInfo[] nowArray = teams[teams.length-1].cropId == cropId ? new PlotInfo[teams.length-1] : teams;
							for (int i = 0; i < nowArray.length; i++) {
								nowArray[i] = teams[i];
							}
		
							for(int i =0; i < nowArray.length; ++i)
							{
								DebugLog.logCall("帮派组队战","解散队伍 队长名:"+nowArray[i].cropName+" 队长ID："+nowArray[i].cropId);
							}
		
							teams = nowArray;
							GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = teams;
						}
						else if(teams[0] == null || teams[0].cropId == cropId)
						{
							// A single-entry list becomes null when that entry is empty or is the
							// disbanded team; otherwise it is kept.
							GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = null;
						}
					}
				}
				// If the role is viewing the disbanded team, it is told so and lastState goes to
				// -10; the screen itself is closed only when panelState is 3.
				if(GuildActivityScreen.instance.lastState == 13 && GuildActivityScreen.instance.currentTeam != null && GuildActivityScreen.instance.currentTeam.cropId == cropId)
				{
					DialogUtil.showMessage("帮派活动", GuildActivityScreen.instance.currentTeam.cropName+"已经解散了队伍！", null);
					if(this.mainUI.panelState == 3)
					{
						GuildActivityScreen.instance.lastState = -10;
						this.mainUI.close();
					}
					else
					{
						GuildActivityScreen.instance.lastState = -10;
					}
					this.mainUI.releaseImages();
				}	
				
			}
			// Set after every push that completes without an exception, including codes not
			// handled above.
			GuildActivityScreen.instance.battleAnimating = true;
		} catch (Exception e) {
			// An exception abandons the rest of the event, but changes already made to GameData
			// stay.
			e.printStackTrace();
		}
	}
}
