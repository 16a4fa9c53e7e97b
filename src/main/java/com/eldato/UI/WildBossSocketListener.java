/*
 * Handles wild-boss pushes by action code: 751 turns a damage report into floating damage numbers
 * and lowers the shared boss HP, 752 passes the top-five list to the page, 753 turns a reward
 * report into notices and, when flagged, player gains, 754 marks the last-hit boss as buyable, and
 * 755 adds a participant row. Shared state lives in static fields of BossBattlePage and
 * FieldBossPanel. Pushes 751, 752 and 755 are ignored unless the battle id they carry matches
 * currentBattle.id. Any exception ends the current push after its stack trace is printed.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.util.Tools;

class WildBossSocketListener implements PulseListener {
    	final BossBattlePage page;
    	WildBossSocketListener(BossBattlePage bosspanel){
    		page=bosspanel;
    	}
		@Override
	public void onEvent(int act, String strData, boolean updateFlag, long tips_count) {
			// Every boss page registers a new listener; only the newest one applies a push.
			if(BossBattlePage.activeListener!=this){
				return;
			}
			try{
				DebugLog.logCall(BossBattlePage.TAG, "SocketListener_WildBoss","联网监听act="+act+",strData="+strData);
			if(act==751){
				//野BOSS伤血
				DebugLog.logVerbose(BossBattlePage.TAG, "野BOSS伤血 ==>"+strData);
				int tempHp = 0;
				int per=1;
				// strData is comma-separated integers: damage first, hit count second, battle id
				// last; with fewer than two values damage stays 0 and per stays 1.
				int[] intArr = Tools.splitToInts(strData, ",");
				if(intArr!=null&&intArr.length>1){
					tempHp = intArr[0];
					per=intArr[1];
				}
				DebugLog.logVerbose(BossBattlePage.TAG, "tempHp ==>" + tempHp);
				DebugLog.logVerbose(BossBattlePage.TAG, "per ==>" + per);
				
				if(BossBattlePage.currentBattle!=null&&BossBattlePage.currentBattle.id==intArr[intArr.length-1]){
					BossBattlePage.excessBossHp-=tempHp;//扣除本次伤害的血量
					// Each of the per popups shows randomInt(step, step*4), with step a third of
					// the per-hit damage: 600 damage over 2 hits gives step 100 and values between
					// 100 and 400, so popups need not sum to tempHp; a single hit shows the full
					// damage.
					int step = tempHp/(per*3);
					for(int k=0; k<per; k++) {
						int addValue = CommonUtils.randomInt(step,step*4);
						if(per<=1) {
							addValue = tempHp;
						}
						if(BossBattlePage.bossHpSlots!=null){
						    // A slot is free when its index is 0 or less; the search starts at a
						    // random slot and wraps once to the front, and if every slot is busy
						    // this popup is dropped.
						    int tail = BossBattlePage.bossHpSlots.length - 1;
							int cursor = CommonUtils.randomInt(0, tail);
							boolean hit = false;
							//从随机位置起找一个空闲的伤害显示位，找不到再从头找
							for(int m=cursor; m<=tail; m++){
								if(BossBattlePage.bossHpSlots[m]!=null&&BossBattlePage.bossHpSlots[m].index<=0){
									hit = true;
									BossBattlePage.bossHpSlots[m].index = addValue;
									BossBattlePage.bossHpSlots[m].show(m);
									break;
								}
							}
							if(!hit){
								for(int m=0; m<cursor; m++){
									if(BossBattlePage.bossHpSlots[m]!=null&&BossBattlePage.bossHpSlots[m].index<=0){
										BossBattlePage.bossHpSlots[m].index = addValue;
										BossBattlePage.bossHpSlots[m].show(m);
										break;
									}
								}
							}
						}
					}
				}
			}else if(act==752){
				//野BOSS通告前五名
				if(BossBattlePage.scratchBuffer1==null){
					BossBattlePage.scratchBuffer1=new StringBuffer();
				}
				// Nothing here clears the buffer, so each log call writes every top-five message
				// appended so far.
				BossBattlePage.scratchBuffer1.append("发送前五名推送信息："+strData+",|");
				BossBattlePage.scratchBuffer1.append("------------------------");
				ActLogger.logToFile("野BOSS前五名", 0, 0, BossBattlePage.scratchBuffer1.toString(), false);
				DebugLog.logVerbose(BossBattlePage.TAG, "野BOSS排名前五 ==>"+strData);
				JSONArray arr = new JSONArray(strData);
				DebugLog.logVerbose(BossBattlePage.TAG, "array ==>"+arr);
								
				// The last array element is the battle id; every element before it goes to
				// updateRank as a string, in order.
				if(arr!=null&&BossBattlePage.currentBattle!=null&&BossBattlePage.currentBattle.id==arr.optInt(arr.length()-1)){
					String[] strArr = new String[arr.length()-1];
					for(int i=0; i<strArr.length; i++) {
						strArr[i] = arr.optString(i);
					}
					DebugLog.printStrings(strArr, "TAG---wildBossPlayers_change ==>");
					page.updateRank(strArr);
				}
				return;
			}else if(act==753){
				if(BossBattlePage.scratchBuffer2==null){
					BossBattlePage.scratchBuffer2=new StringBuffer();
				}
				BossBattlePage.scratchBuffer2.append("野BOSS奖励("+System.currentTimeMillis()+")："+strData+",|");
				BossBattlePage.scratchBuffer2.append("------------------------");
				ActLogger.logToFile("野BOSS奖励", 0, 0, BossBattlePage.scratchBuffer2.toString(), false);
				DebugLog.logVerbose(BossBattlePage.TAG, "野BOSS奖励 ==>"+strData);
				JSONArray wildBossRewardArray = new JSONArray(strData);
				String[] wildBossAwardArr = null;
				if(wildBossRewardArray!=null){
					wildBossAwardArr = new String[wildBossRewardArray.length()];
					for(int k=0; k<wildBossRewardArray.length(); k++){
						wildBossAwardArr[k] = wildBossRewardArray.optString(k);
					}
				}
				DebugLog.printStrings(wildBossAwardArr,"WildBoss---wildBossAwardArr ==>");
				DebugLog.logVerbose(BossBattlePage.TAG, "野BOSS奖励 online==>"+updateFlag);
				//wildBossAwardArr[0]：1 排名奖励，2 未对BOSS造成伤害，3 已在别的BOSS战中获得奖励
				if(wildBossAwardArr==null||wildBossAwardArr.length<=6) return;
				String type = wildBossAwardArr[5]+"BOSS战奖励";
				if(Tools.parseInt(wildBossAwardArr[0])==2){
					NoticeCenter.getInstance().addNotice(type, "您在此BOSS战中未对BOSS造成伤害，未能获得奖励，请再接再厉",0, tips_count);
				}else if(Tools.parseInt(wildBossAwardArr[0])==3){
					NoticeCenter.getInstance().addNotice(type, "您已在别的BOSS战中获得了奖励，不能再次获得奖励",0, tips_count);
				}else if(Tools.parseInt(wildBossAwardArr[0])==1) {
					BossBattlePage.reviveCount = 0;
					BossBattlePage.maxFieldTimes = 0;
					BossBattlePage.pendingCount = 0;
					BossBattlePage.maxFieldTimes=Tools.parseInt(wildBossAwardArr[2]);
					// Under updateFlag each amount is added to GameData and DFlag is raised if
					// field 6 is at least minRewardLevel; otherwise the amounts only feed the
					// notice.
					if(updateFlag){
						if(Tools.parseInt(wildBossAwardArr[6])>=FieldBossPanel.minRewardLevel){
							GameData.getInstance().DFlag=true;
						}
						GameData.getInstance().addReputation(753, 2, BossBattlePage.maxFieldTimes);
					}
					BossBattlePage.pendingCount=Tools.parseInt(wildBossAwardArr[3]);
					if(updateFlag){
						if(Tools.parseInt(wildBossAwardArr[6])>=FieldBossPanel.minRewardLevel){
							GameData.getInstance().DFlag=true;
						}
						GameData.getInstance().addReadValue(753, 2, BossBattlePage.pendingCount);
					}
					BossBattlePage.reviveCount=Tools.parseInt(wildBossAwardArr[4]);
					if(updateFlag){
						if(Tools.parseInt(wildBossAwardArr[6])>=FieldBossPanel.minRewardLevel){
							GameData.getInstance().DFlag=true;
						}
						GameData.getInstance().addMoney(753, 2, BossBattlePage.reviveCount);
					}
					String content = "恭喜您的帮派在"+wildBossAwardArr[5]+"BOSS战中获得<0xffffff00>第"+wildBossAwardArr[1]+"名</>，您将获得奖励：";
					// With two or more positive amounts DFlag is raised even without updateFlag,
					// and only one pair is shown, picked in the order sw+yuel, sw+yl, yuel+yl:
					// amounts 5, 3 and 7 show only the sw and yuel icons.
					if((BossBattlePage.maxFieldTimes>0&&BossBattlePage.pendingCount>0)||(BossBattlePage.maxFieldTimes>0&&BossBattlePage.reviveCount>0)||(BossBattlePage.pendingCount>0&&BossBattlePage.reviveCount>0)){
						    GameData.getInstance().DFlag=true;
							if(BossBattlePage.maxFieldTimes>0&&BossBattlePage.pendingCount>0) {
								NoticeCenter.getInstance().addNotice(type, content+"|<img>/ui/menu_icon_sw.png</> <0xffffff00>"+BossBattlePage.maxFieldTimes+"</>"+"   <img>/ui/menu_icon_yuel.png</> <0xffffff00>"+BossBattlePage.pendingCount+"</>", 0, tips_count);
							}else if(BossBattlePage.maxFieldTimes>0&&BossBattlePage.reviveCount>0) {
								NoticeCenter.getInstance().addNotice(type, content+"|<img>/ui/menu_icon_sw.png</> <0xffffff00>"+BossBattlePage.maxFieldTimes+"</>"+"   <img>/ui/menu_icon_yl.png</> <0xffffff00>"+BossBattlePage.reviveCount+"</>",0, tips_count);
							}else if(BossBattlePage.pendingCount>0&&BossBattlePage.reviveCount>0) {
								NoticeCenter.getInstance().addNotice(type, content+"|<img>/ui/menu_icon_yuel.png</> <0xffffff00>"+BossBattlePage.pendingCount+"</>"+"   <img>/ui/menu_icon_yl.png</> <0xffffff00>"+BossBattlePage.reviveCount+"</>",0, tips_count);
							}
					}
					else if(BossBattlePage.pendingCount>0){
						NoticeCenter.getInstance().addNotice(type, content+"|<img>/ui/menu_icon_yuel.png</> <0xffffff00>"+BossBattlePage.pendingCount+"</>", 0, tips_count);
					}else if(BossBattlePage.maxFieldTimes>0) {
						NoticeCenter.getInstance().addNotice(type, content+"|<img>/ui/menu_icon_sw.png</> <0xffffff00>"+BossBattlePage.maxFieldTimes+"</>", 0, tips_count);
					}else if(BossBattlePage.reviveCount>0){
						NoticeCenter.getInstance().addNotice(type, content+"|<img>/ui/menu_icon_yl.png</> <0xffffff00>"+BossBattlePage.reviveCount+"</>", 0, tips_count);
					}
				}
	}else if(act==754){
		//推送最后一击的BOSS
		if(BossBattlePage.scratchBuffer3==null){
			BossBattlePage.scratchBuffer3=new StringBuffer();
		}
		BossBattlePage.scratchBuffer3.append("最后一击奖励("+System.currentTimeMillis()+")："+strData+",|");
		BossBattlePage.scratchBuffer3.append("------------------------");
		ActLogger.logToFile("野BOSS最后一击奖励", 0, 0, BossBattlePage.scratchBuffer3.toString(), false);
		
		DebugLog.logVerbose(BossBattlePage.TAG, "最后一击野BOSS ==>" +strData);
		JSONArray wildBossLastArray = new JSONArray(strData);
		// At least four fields are needed: field 2 is the boss id and field 3 the popup text given
		// to a matching elite boss.
		if(wildBossLastArray == null||wildBossLastArray.length()<=3) return;
		int bossIdc = wildBossLastArray.getInt(2);
		if(FieldBossPanel.stageBosses!=null) {
			// Each list stops at its first boss with this id; a match makes it buyable, clears
			// pending and refreshes the new-function flag of entry 72 from getAvailableType().
			for(int i = 0; i < FieldBossPanel.stageBosses.length; i ++) {
				if(FieldBossPanel.stageBosses[i].id == bossIdc) {
					FieldBossPanel.stageBosses[i].canBuy = true;
					FieldBossPanel.stageBosses[i].pending = false;
					FunctionMenu.getInstance().setFunctionNew(72, FieldBossPanel.getAvailableType()!=0);
					break;
				}
			}
		}
		if(FieldBossPanel.eliteBosses!=null) {
		for(int i = 0; i < FieldBossPanel.eliteBosses.length; i ++) {
			if(FieldBossPanel.eliteBosses[i].id == bossIdc) {
				FieldBossPanel.eliteBosses[i].canBuy = true;
				FieldBossPanel.eliteBosses[i].pending = false;
				FieldBossPanel.eliteBosses[i].popupText = wildBossLastArray.getString(3);
				FunctionMenu.getInstance().setFunctionNew(72, FieldBossPanel.getAvailableType()!=0);
				break;
			}
		}
		}
	}else if(act==755){
		if(BossBattlePage.scratchBuffer4==null){
			BossBattlePage.scratchBuffer4=new StringBuffer();
		}
		BossBattlePage.scratchBuffer4.append("参加玩家："+strData+",|");
		ActLogger.logToFile("野BOSS参加玩家", 0, 0, BossBattlePage.scratchBuffer4.toString(), false);
		JSONArray wildBossPlayers = new JSONArray(strData);
		String[] strArr = null;
		// Fewer than two fields leaves strArr null, so nothing is appended.
		if(wildBossPlayers!=null&&wildBossPlayers.length()>=2) {
			strArr = new String[wildBossPlayers.length()];
			strArr[0] = wildBossPlayers.optString(0);
			strArr[1] = wildBossPlayers.optString(1);
			// With three or four fields, the strArr entries from index 2 on stay null.
			if(wildBossPlayers.length()>=5){
				strArr[2] = wildBossPlayers.optString(2);
				strArr[3] = wildBossPlayers.optString(3);
				strArr[4] = wildBossPlayers.optString(4);
			}
			// The battle id is field 2; for a two-field push optInt(2) falls back to 0, so that
			// row is kept only when currentBattle.id is 0.
			if(BossBattlePage.currentBattle==null||(BossBattlePage.currentBattle!=null&&BossBattlePage.currentBattle.id!=wildBossPlayers.optInt(2))) {
				return;
			}
		}
		DebugLog.printStrings(strArr, "WildBossUI---参加BOSS玩家strArr ==>");
		// A row is added while the table is absent or holds at most maxEntries rows.
		if(strArr!=null&&(BossBattlePage.bossEntries==null||(BossBattlePage.bossEntries!=null&&BossBattlePage.bossEntries.length<=BossBattlePage.maxEntries))) {
			BossBattlePage.bossEntries = Tools.appendStringRow(BossBattlePage.bossEntries, strArr);
		}
		DebugLog.printStrings(strArr, "WildBossUI---参加BOSS玩家playerArr ==>");
	}
	}catch(Exception e){
		// Malformed JSON, missing values and other runtime errors stop this push here, and state
		// changed before the failure is kept.
		e.printStackTrace();
	}
	}}
