/*
 * Handles tower-team push messages, each picked by an integer code, for the GameContext2 that owns
 * it. Join, ready-list and settlement payloads are parsed from JSON into Partner2 roles and rows
 * of {localId, convertedPos}, which are then handed to owner.teamScene. When the city scene state
 * is 74 the team screen is updated directly; otherwise a notice tagged 74 carrying param2 is
 * queued. Whether owner.noTeamInfo or owner.teamScene is non-null decides how a join is applied.
 * Dissolve and leave messages clear the shared invite and call owner.resetTeam().
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.XianMo_OL.TimerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TowerTeamHandler implements PulseListener
{
	/**
	 * Every branch reads and writes the owner's fields (noTeamInfo, teamScene, state, selectedPos,
	 * rewardState), so this handler holds no state of its own.
	 */
	final GameContext2 owner;
	TowerTeamHandler(GameContext2 context){owner=context;}
	@Override
	public void onEvent(int code, String msg, boolean flag, long param2)
	{
		// The raw payload is logged for every code before dispatch.
		DebugLog.print(GameContext2.TAG+"00000000000strData0000000"+msg);
		// Code 902 answers an invite: status 1 means a player joined and status 0 means the invite
		// was declined; any other status only reaches the end log.
		if(code==902){//收到加入通知
			DebugLog.logVerbose(GameContext2.TAG,"有玩家加入推送有玩家加入推送有玩家加入推送有玩家加入推送！  开始");
			DebugLog.logVerbose(GameContext2.TAG,"act == ACT_BEINGS_TOWER_JOIN_TEAM+strData:"+msg);
			if(msg!=null&&(!msg.equals(""))){
				try {
					JSONObject json=new JSONObject(msg);
					if(json!=null){
						// optInt returns 0 for a missing key, so a payload without "status" takes
						// the decline branch.
						int int_status=json.optInt("status");
						String str_name=json.optString("name");
						int int_sex=json.optInt("sex");
						int int_vip=json.optInt("vip");
						int int_way=json.optInt("way");

						if(int_status==1){
							App.getInstance().playSound(GameData.newMessageSound,100,1);

							if(CityScene.getInstance().state==74){
								// A non-null noTeamInfo means the player is not yet in a team, so
								// a new BattleScene is built; a non-null teamScene means a team
								// exists and only the friend roles are refreshed.
								if(owner.noTeamInfo!=null){
									// Returning here also skips the "闯荡" dialog and the
									// end-of-handler log below.
									if(int_way==0){
										return;
									}else{
										DebugLog.logVerbose(GameContext2.TAG,"noteamInfor != null");

										if(json!=null){
											// Column 0 of each playerdata row is compared with
											// this id to tell the player's own entries from the
											// teammate's.
											int int_local_leader_id=GameData.getInstance().roles[GameData.roleIndex].getRoleId();
											DebugLog.logVerbose(GameContext2.TAG,"自己主角的id："+int_local_leader_id);
											//解析playdata
											JSONArray jsonArr=json.optJSONArray("playerdata");
											int int_leader_id=0;
											Partner2[] roleArr_friend=null;
											int[][] intArr2_pos_self=null;
											int[][] intArr2_pos_friend=null;
											if(jsonArr!=null){
												for (int i = 0; jsonArr!=null&&i < jsonArr.length(); i++) {
													JSONArray jsonArr_temp=jsonArr.optJSONArray(i);
													// Rows must hold exactly five entries, [leaderId,
													// localId, modelId, hp, maxHp]; other rows are
													// skipped without a log.
													if(jsonArr_temp!=null&&jsonArr_temp.length()==5){
														int int_id_local=jsonArr_temp.optInt(1);
														int int_hp_local=jsonArr_temp.optInt(3);
														int int_max_hp_local=jsonArr_temp.optInt(4);
														int int_ModelID_local=jsonArr_temp.optInt(2);
														int int_id_leader=jsonArr_temp.optInt(0);

														// A local id of 0 falls back to the leader id, e.g.
														// row [55,0,3,80,100] yields local id 55, model 3,
														// hp 80/100.
														int_id_local=int_id_local==0?int_id_leader:int_id_local;
														DebugLog.logVerbose(GameContext2.TAG,"自己的id："+int_id_local+"==>对应主角的id："+int_id_leader);

														//加入好友的数组中
														if(int_id_leader!=int_local_leader_id){
															Partner2 role=new Partner2(int_ModelID_local,1,GameContext2.defaultName());
															role.setHp(int_hp_local);
															role.setMaxHp(int_max_hp_local);
															role.setLocalId(int_id_local);
															roleArr_friend=CommonUtils.append5(roleArr_friend, role);
															DebugLog.logVerbose(GameContext2.TAG,"加入好友的数组中！==>自己的id："+int_id_local);
															// Ends as the leader id of the last foreign row, or
															// stays 0 when no foreign row exists.
															int_leader_id=int_id_leader;
														}
													}
												}
											}else{
												int_leader_id=0;
											}

											// Pos rows are [clientId, localId, clientPos]; a row
											// goes to the friend list when isTeammate finds its
											// local id in roleArr_friend, which is still null when
											// playerdata held no foreign rows.
											JSONArray jsonArr_pos=json.optJSONArray("pos");
											DebugLog.logVerbose(GameContext2.TAG,String.valueOf(jsonArr_pos));
											for (int i = 0; jsonArr_pos!=null&&i < jsonArr_pos.length(); i++) {
												DebugLog.logVerbose(GameContext2.TAG,"第："+i+"个");

												JSONArray jsonArr_temp=jsonArr_pos.optJSONArray(i);

												if(jsonArr_temp!=null){
													int int_id_client=jsonArr_temp.optInt(0);
													int int_id_local=jsonArr_temp.optInt(1);
													int int_pos_client=jsonArr_temp.optInt(2);
													// Positions arrive in the server's numbering and are
													// mapped by owner.convertPos before storage.
													int int_pos_local=owner.convertPos(int_pos_client);

													int_id_local=int_id_local==0?int_id_client:int_id_local;//兼容下没有local的情况

													int[] arr=new int[]{int_id_local,int_pos_local};

													if(owner.isTeammate(roleArr_friend,int_id_local)){
														intArr2_pos_friend=CommonUtils.appendIntRow(intArr2_pos_friend, arr);
														DebugLog.logVerbose(GameContext2.TAG,"队友的！==id:"+int_id_local);
													}else{
														intArr2_pos_self=CommonUtils.appendIntRow(intArr2_pos_self, arr);
														DebugLog.logVerbose(GameContext2.TAG,"自己的位置的！==id:"+int_id_local);
													}
												}else{
													DebugLog.logVerbose(GameContext2.TAG,"jsonArr_temp == null");
												}
											}

											// Any of the three arrays may be null here when the
											// payload lacked matching rows.
											owner.teamScene=new BattleScene(owner,owner.getView(),intArr2_pos_self,roleArr_friend,intArr2_pos_friend
													,true);
											owner.teamScene.setLeaderId(int_leader_id);
											owner.teamScene.setLeaderName(str_name);
											owner.teamScene.setLeaderVip(int_vip);
											owner.teamScene.setLeaderSex(int_sex);
											DebugLog.logVerbose(GameContext2.TAG,"队友的id："+int_leader_id+"==>队友的名字："+str_name+"==>性别："+int_sex+"==>vip:"+int_vip);

											//更新UI的类型
											owner.state=4;

											owner.noTeamInfo=null;
											// The generic "闯荡" dialog at the end of the status-1
											// branch still follows, so the player sees two
											// messages.
											DialogUtil.showMessage("提示","成功加入队伍 ！",null);
										}

									}
								}else if(owner.teamScene!=null){
									DebugLog.logVerbose(GameContext2.TAG,"haveInTeamInfor != null");

									//解析队友队伍信息
									JSONArray pos_array=json.optJSONArray("pos");
									JSONArray jsonArr=json.optJSONArray("playerdata");

									if(pos_array!=null&&jsonArr!=null){
										//构造添加好友的队伍数组
										Partner2[] roleArr_friend=new Partner2[jsonArr.length()];
										Partner2 role=null;
										int int_id=0;
										for (int i = 0; jsonArr!=null&&i < jsonArr.length(); i++) {
											JSONArray jsonArr_temp=jsonArr.optJSONArray(i);

											if(jsonArr_temp!=null&&jsonArr_temp.length()==5){
												int int_id_local=jsonArr_temp.optInt(1);
												int int_hp=jsonArr_temp.optInt(3);
												int int_max_hp=jsonArr_temp.optInt(4);
												int int_ModelID=jsonArr_temp.optInt(2);
												// int_id ends as column 0 of the last valid row and
												// is passed to applyRoles.
												int_id=jsonArr_temp.optInt(0);

												int_id_local=int_id_local==0?int_id:int_id_local;
												role=new Partner2(int_ModelID,1,GameContext2.defaultName());
												role.setLocalId(int_id_local);
												role.setHp(int_hp);
												role.setMaxHp(int_max_hp);
												roleArr_friend[i]=role;
											}

										}

										//找出队友的位置数组
										int[][] intArr2_pos_friend_self=null;
										for (int i = 0; pos_array!=null&&i < pos_array.length(); i++) {
											JSONArray jsonArr_temp=pos_array.optJSONArray(i);
											// Unlike the new-team branch, this one requires
											// exactly three entries per pos row.
											if(jsonArr_temp!=null&&jsonArr_temp.length()==3){
												int int_id_client=jsonArr_temp.optInt(0);
												int int_id_local=jsonArr_temp.optInt(1);
												int int_pos_before=jsonArr_temp.optInt(2);

												int int_pos_local=owner.convertPos(int_pos_before);

												int_id_local=int_id_local==0?int_id_client:int_id_local;
												if(owner.isTeammate(roleArr_friend,int_id_local)){
													DebugLog.logVerbose(GameContext2.TAG,"是队友id："+int_id_local);
													// A converted position of -1 is dropped rather than
													// stored.
													if(int_pos_local!=-1){
														int[] arr=new int[]{int_id_local,int_pos_local};
														intArr2_pos_friend_self=CommonUtils.appendIntRow
																(intArr2_pos_friend_self, arr);
													}else{
														DebugLog.logVerbose(GameContext2.TAG,"int_pos_client!=-1");
													}
												}else{
													DebugLog.logVerbose(GameContext2.TAG,"不是队友id："+int_id_local);
												}
											}
										}
										DebugLog.printInts2D(intArr2_pos_friend_self,"intArr2_friendPos");
										DebugLog.logVerbose(GameContext2.TAG,"roleArr_friend的长度："+roleArr_friend.length);
										owner.teamScene.applyRoles(roleArr_friend,intArr2_pos_friend_self,int_id);
										owner.teamScene.setLeaderName(str_name);
										owner.teamScene.setLeaderVip(int_vip);
										owner.teamScene.setLeaderSex(int_sex);
										DebugLog.logVerbose(GameContext2.TAG,"队友的id："+int_id+"==>队友的名字："+str_name+"==>性别："+int_sex+"==>vip:"+int_vip);

									}

								}
								DebugLog.logVerbose(GameContext2.TAG,"在这个模块中 ,进入有队伍的界面！");
							}else{
								// Outside state 74 the join becomes a notice tagged 74 with param2
								// instead of a screen update.
								NoticeCenter.getInstance().addNotice("众生塔",
										"<0xffe3eb0d>"+str_name+"</>，加入队伍，快去<img>/ui/menu_icon58.png</>闯荡吧！",
										74,param2);
								DebugLog.logVerbose(GameContext2.TAG,"不在这个模块中 ，进入有队伍的界面！");
							}

							DialogUtil.showMessage("提示","和"+str_name+"闯荡众生塔吧！",null);
						}else if(int_status==0){
							//拒绝邀请
							if(owner.noTeamInfo!=null&&owner.noTeamInfo.inviteRequest!=null){
								TimerManager.getInstance().cancelTimer(owner.noTeamInfo.inviteRequest);
								owner.noTeamInfo.inviteRequest=null;
							}
							DialogUtil.showMessage("提示","<0xffe71f20>"+str_name+"</>拒绝邀请了！",null);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				DebugLog.logVerbose(GameContext2.TAG,"有玩家加入推送有玩家加入推送有玩家加入推送有玩家加入推送！  结束");
			}else{
				DebugLog.logVerbose(GameContext2.TAG,"strData==null||strData.equals('')"+msg);
			}

		}else if (code == 904) {//队长解散队伍
			// Dissolve (904) and leave (905) share a pattern: clear the static invite, play a
			// sound only when music is enabled, show a confirm dialog in state 74 or a notice
			// otherwise, then always call resetTeam.
			GameContext2.teamInvite = null;
			if (CityScene.cfgMusicEnabled)
				owner.client.playSound(owner.teamId, 200, 1);

			if (CityScene.getInstance().state == 74) {
				DialogUtil.showConfirm("众生塔", "<0xfff31618>"+msg+"</>已将队伍解散，请重新开始！",
						new ShowPanelCallback(this));
			} else {
				NoticeCenter.getInstance().addNotice("众生塔", "<0xffea0c21>"+msg+"</>，解散队伍，请重新开始！",
						74, param2);
			}
			owner.resetTeam();
		} else if (code == 905) {//队员离开队伍
			GameContext2.teamInvite = null;
			if (CityScene.cfgMusicEnabled)
				owner.client.playSound(owner.teamId, 200, 1);

			if (CityScene.getInstance().state == 74) {
				DialogUtil.showConfirm("众生塔", "<0xfff31618>"+msg+"</>已经离开了队伍，请重新开始！",
						new OpenPanelHandler2(this));
			} else {
				NoticeCenter.getInstance().addNotice("众生塔", "</><0xffea0c21>"+msg+"</>，离开了队伍，请重新开始！",
						74, param2);
			}
			owner.resetTeam();
		} else if (code == 910) {
			// Code 910 is handled wholly by the owner.
			owner.handleTeamMsg(msg);
		} else if (code == 908) {//有队友准备了
			// Codes 908, 906, 907 and 909 are ignored outside state 74 or when no team scene
			// exists.
			if (CityScene.getInstance().state != 74 || owner.teamScene == null)
				return;

			owner.teamScene.ready = true;
		} else if (code == 906) {//有队友取消准备了
			if (CityScene.getInstance().state != 74 || owner.teamScene == null)
				return;

			owner.teamScene.ready = false;
		} else if (code == 907) {
			if (CityScene.getInstance().state != 74 || owner.teamScene == null)
				return;

			owner.teamScene.ready = true;

			if(owner.teamScene.isLeader){//如果是队长
				try {
					JSONArray jsonArr=new JSONArray(msg);
					if(jsonArr!=null){

						int int_id=0;
						// The leader branch keeps fixed-size arrays indexed by row, so an invalid
						// row leaves a null slot in both the roles and the position rows.
						Partner2[] roleArr_friend=new Partner2[jsonArr.length()];
						int[][] intArr2_friend_pos=new int[jsonArr.length()][];
						Partner2 role=null;
						for (int i = 0; jsonArr!=null&&i < jsonArr.length(); i++) {
							JSONArray jsonArr_temp=jsonArr.optJSONArray(i);

							if(jsonArr_temp!=null&&jsonArr_temp.length()==6){
								int_id=jsonArr_temp.optInt(0);
								int int_id_local=jsonArr_temp.optInt(1);
								int int_id_online=jsonArr_temp.optInt(2);

								int int_hp=jsonArr_temp.optInt(3);
								int int_max_hp=jsonArr_temp.optInt(4);

								int pos=jsonArr_temp.optInt(5);
								pos=owner.convertPos(pos);

								if(int_id_local==0){
									int_id_local=int_id;
								}

								// Column 2 supplies the Partner2 first constructor argument here,
								// where the join branch uses the model id in that slot.
								role=new Partner2(int_id_online,1,GameContext2.defaultName());
								role.setLocalId(int_id_local);
								role.setHp(int_hp);
								role.setMaxHp(int_max_hp);

								roleArr_friend[i]=role;
								intArr2_friend_pos[i]=new int[]{int_id_local,pos};
							}
						}

						DebugLog.printInts2D(intArr2_friend_pos,"intArr2_friendPos");
						DebugLog.logVerbose(GameContext2.TAG,"roleArr_friend的长度："+roleArr_friend.length);
						// int_id is column 0 of the last valid row, passed as the friend id.
						owner.teamScene.updateRoles(roleArr_friend,intArr2_friend_pos,int_id);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else {//非队长
				try {
					JSONArray jsonArr=new JSONArray(msg);
					if(jsonArr!=null){
						// A non-leader splits rows by comparing column 0 with the player's own
						// role id, collecting its own positions apart from the teammate's roles
						// and positions.
						int int_my_id=GameData.getInstance().roles[GameData.roleIndex].getRoleId();
						int[][] intArr2_pos_self=null;
						int[][] intArr2_pos_friend_self=null;
						Partner2[] roleArr_friend=null;
						int int_friend_id=0;
						for (int i = 0; jsonArr!=null&&i < jsonArr.length(); i++) {

							JSONArray jsonArr_temp=jsonArr.optJSONArray(i);

							if(jsonArr_temp!=null&&jsonArr_temp.length()==6){
								//解析后台的ID
								int int_id=jsonArr_temp.optInt(0);
								int int_id_local=jsonArr_temp.optInt(1);
								int int_id_online=jsonArr_temp.optInt(2);

								int int_hp=jsonArr_temp.optInt(3);
								int int_max_hp=jsonArr_temp.optInt(4);

								int pos=jsonArr_temp.optInt(5);
								pos=owner.convertPos(pos);

								if(int_id_local==0){
									int_id_local=int_id;
								}

								//---自己---
								if(int_id==int_my_id){
									intArr2_pos_self=CommonUtils.appendIntRow(intArr2_pos_self, new int[]{int_id_local,pos});

								}else{//---好友---
									Partner2 role=new Partner2(int_id_online,1,GameContext2.defaultName());
									role.setLocalId(int_id_local);
									role.setHp(int_hp);
									role.setMaxHp(int_max_hp);

									roleArr_friend=CommonUtils.append5(roleArr_friend, role);

									intArr2_pos_friend_self=CommonUtils.appendIntRow(intArr2_pos_friend_self,
											new int[]{int_id_local,pos});
									// Keeps the id of the last foreign row, or 0 if none.
									int_friend_id=int_id;
								}

							}
						}

						DebugLog.printInts2D(intArr2_pos_self,"intArr2_pos_self");
						DebugLog.printInts2D(intArr2_pos_friend_self,"intArr2_pos_friend");
						DebugLog.logVerbose(GameContext2.TAG,"roleArr_friend的长度："+roleArr_friend.length);

						owner.teamScene.updateAll(intArr2_pos_self,roleArr_friend,intArr2_pos_friend_self,int_friend_id);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (code == 909) {
			if (CityScene.getInstance().state != 74 || owner.teamScene == null)
				return;

			// Code 909 marks the whole team ready.
			owner.teamScene.allReady = true;

		} else if (code == 911) {//队友满血复活
			// Code 911 restores every non-null team role to max hp and resets the selection to the
			// home position; the dialog shows even outside state 74.
			if (CityScene.getInstance().state == 74 && owner.teamScene != null) {
				for (int i = 0; owner.teamScene.roles != null && i < owner.teamScene.roles.length; i++) {
					Partner2 r = owner.teamScene.roles[i];
					if (r != null)
						r.setHp(r.getMaxHp());
				}

				owner.selectedPos = -1;
				owner.prevPos = owner.homePos;
			}

			DialogUtil.showMessage("众生塔",
					"您的战友满血复活！充满活力！", null);
		} else if (code == 912) {//结算
			// Code 912 is the settlement: the pending-reward flag and invite are cleared and
			// rewardState is set to 1 before the reward is computed.
			GameData.getInstance().rewardPending = false;
			GameContext2.teamInvite = null;

			owner.rewardState = 1;

			String rewardLog = "众生塔的奖励："+msg;
			owner.showMessage(rewardLog, 2);
			// The payload is parsed as the highest floor reached.
			int floor=CommonUtils.parseInt(msg);

			// The floor's index in rewardIds selects a row of towerLevels; a floor not found gives
			// -1, so both rewards stay 0 and zero amounts are still granted.
			int rowId=CommonUtils.indexOfInt(GameContext2.rewardIds,floor);
			int extra =0 ;
			int silver =0 ;

			//导入奖励
			if(rowId>-1&&rowId<GameContext2.towerLevels.length){
				int[][] row=GameContext2.towerLevels[rowId];
				// Each entry is a [type, value] pair: type 1 sets extra and type 2 sets silver,
				// and a later pair of the same type overwrites an earlier one; e.g. towerLevels[2]
				// = {{1,5},{2,300}} gives extra 5 and silver 300.
				for (int i = 0; row!=null&&i < row.length; i++) {
					int[] col=row[i];
					// Pairs that are null or not exactly two long are skipped.
					if(col==null||col.length!=2){
						continue;
					}
					int int_type=col[0];
					int int_val=col[1];
					switch (int_type) {
					case 1:
						extra=int_val;
						break;
					case 2:
						silver=int_val;
						break;
					}
				}

			}

			String rewardText = "众生塔结束，您最高到达<0xfff1e80c>"+floor+"</>层，恭喜您获得奖励：|"
					+ "<img>/ui/menu_icon_yl.png</>"
					+ "   <0xffffffff>" + extra + "</>"
					+ "   <img>/ui/menu_icon_sw.png</>"
					+ " <0xffffff00>" + silver + "</>";

			// The dialog appears only in state 74, but the notice is queued in every state.
			if (CityScene.getInstance().state == 74)
				DialogUtil.showMessage("众生塔", rewardText, null);

			NoticeCenter.getInstance().addNotice("众生塔奖励", rewardText,
					74, param2);

			// Both grants pass 303 and 2 as their first two arguments.
			GameData.getInstance().addDoubleLotteryCount(303, 2, extra);
			GameData.getInstance().addMoney(303, 2, silver);
		}else if (code==913) {//取消邀请后的全局通知
			// Code 913 parses the payload as a team index and marks the first join-mode slot with
			// that index as no longer joinable.
			int int_id=CommonUtils.parseInt(msg);
			if(CityScene.getInstance().state==74&&owner.noTeamInfo!=null&&owner.noTeamInfo.teamList!=null){
				for (int i = 0; owner.noTeamInfo.teamList!=null&&i < owner.noTeamInfo.teamList.getChildren().size(); i++) {
					// The cast assumes every child of teamList is a RoleSlotView.
					RoleSlotView slot=(RoleSlotView)owner.noTeamInfo.teamList.getChildren().get(i);
					if(slot!=null){
						if(slot.state==slot.modeJoin){
							if(int_id==slot.teamIndex){
								slot.setJoinable(false);
								DebugLog.logVerbose(GameContext2.TAG,"id:"+int_id+"队伍不能再加入了！");
								// The scan stops at the first match, so a later slot with the same
								// index is left unchanged.
								return;
							}
						}
					}

				}
				return;
			}
		}

	}
}
