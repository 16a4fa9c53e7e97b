/*
 * Handles server pulse callbacks for the online brawl and folds their results into the shared
 * GameData singleton and the SuperBattle manager it is built with. onEvent dispatches on the act
 * code. 301 scores a single fight: it updates win streaks, reputation and money, then adds a
 * record and a report to the manager. 302 parses a ranking array and hands it to the manager. 303,
 * once the data is complete, pays out the final settlement, resets the manager and closes the
 * feature. Branches pass their text traces to manager.writeLog, using channel 1 for fight results
 * and the settlement, and 2 for rankings.
 */
package com.eldato.UI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;

/*
 * 线上大乱斗 -- 服务器数据处理
 * */
class ResponseHandler implements PulseListener {
	
	/**
	 * Owner whose rewardMax, endKillAward, log and report list the branches read or update; set
	 * once in the constructor.
	 */
	final SuperBattle manager;
	
	ResponseHandler(SuperBattle superBattle)
	{
		manager=superBattle;
	}
	@Override
	public void onEvent(int act, String strData, boolean bComplete, long sequence) {
    	// The raw payload is logged for every act before any parsing, so a malformed payload still
    	// shows up in the debug output.
    	DebugLog.print(manager.logTag+"00000000000strData0000000"+strData);
    	JSONObject jsonobject;
    	int num_result;
    	int num_pk;
    	long playTime;
    	String str_playerNam;
		int num_reawmax;
		int num_re;
		int num_mon;
		// 301: 单场战斗结果
		if(act == 301)
    	{
			try
	        {
				// A reward cap of zero means no fight is scored at all: nothing is logged,
				// recorded or added to the totals.
				if(manager.rewardMax==0){
					return;
				}
				// Holds the reputation total from before this fight, so the amount actually
				// granted can be recomputed when the cap is hit.
				int num_remeberRe = 0;
				 String tempLog="";
				 tempLog += "时间:" + GameContext.formatTime(GameData.getServerTime()) + "========================生成战斗日志=====================开始";
				 DebugLog.print(manager.logTag+"========================生成战斗日志=====================开始");
	            jsonobject = new JSONObject(strData);
	           tempLog += "服务器得到的字符串:"+strData;
	            num_result = jsonobject.optInt("result");
	            jsonobject.optInt("oppid");
	            num_pk	= jsonobject.optInt("oppwinning");
	            playTime = jsonobject.optLong("time");
	            str_playerNam = jsonobject.optString("oppname");      
	            num_reawmax= 0;
	            num_re = 0;
	            num_mon = 0;
	            // Result 1 is a win and 2 a loss; any other value leaves reputation and money at
	            // zero but still produces a record and a report below.
	            if(num_result == 1){
	            	tempLog += "num_result == Battle.RESULT_WIN";
	            	// The streak is incremented first, so the reputation and money formulas below
	            	// use the streak including this win.
	            	GameData.getInstance().superBattleCurrentWinning++;
	            	tempLog += "当前的连胜场次GameData.getInstance().superBattle_currentWinning++"+GameData.getInstance().superBattleCurrentWinning;
	            	///最高连胜场次
	            	if(GameData.getInstance().superBattleHighWinning < GameData.getInstance().superBattleCurrentWinning){
	            		tempLog += "GameData.getInstance().superBattle_highWinning < GameData.getInstance().superBattle_currentWinning";
	            		GameData.getInstance().superBattleHighWinning = GameData.getInstance().superBattleCurrentWinning;
	            		tempLog += "最高的连胜场次:"+GameData.getInstance().superBattleHighWinning;
	            	}
	            	/// 声望			
	        		num_re = GameData.getInstance().superBattleCurrentWinning*5 + 5;
	        		tempLog += "声望:"+num_re;
	        		// Base reputation comes from the streak: a streak of 3 gives 3*5+5 = 20. An
	        		// oppwinning above 1 adds endKillAward for each of the opponent's wins, so
	        		// oppwinning 2 with an award of 10 raises it to 40.
	        		if(num_pk > 1){
	        			tempLog += "num_playerKillNum >= 1";
	        			num_re += manager.endKillAward*num_pk;
	        			tempLog += "终结奖励:"+manager.endKillAward*num_pk+"最终声望:"+num_re;
	        		}
	                /// 钱数
	        		
	        		num_mon = GameData.getInstance().superBattleCurrentWinning*800 + 3000;
	        		// Money also scales with the streak: a streak of 3 gives 3*800+3000 = 5400.
	        		tempLog += "钱数:"+num_mon;
	        		num_remeberRe = GameData.getInstance().superBattleCurrentRe;
	        		GameData.getInstance().superBattleCurrentRe += num_re;
	        		// Reputation is capped at rewardMax. Once the running total reaches the cap,
	        		// it is pinned there and num_re shrinks to what was actually added. For
	        		// example, cap 100, previous 90 and gain 20 gives 110, so the total becomes
	        		// 100 and num_re becomes 10.
	        		if(GameData.getInstance().superBattleCurrentRe >= manager.rewardMax){
	        			tempLog += " GameData.getInstance().superBattle_currentRe >= num_reawmax num_reawmax"+manager.rewardMax;
	                	GameData.getInstance().superBattleCurrentRe = manager.rewardMax;
	                	num_reawmax = manager.rewardMax;
	                	num_re = num_reawmax - num_remeberRe;
	                }
	        		
	        		DebugLog.print(manager.logTag+"==num_remeberRe"+num_remeberRe);
	        		
	        		// Money is added in full; only reputation is capped.
	        		GameData.getInstance().superBattleMoney += num_mon;
	        		tempLog += "本次胜利获得的钱数:"+num_mon;
	            }else if(num_result == 2){
	            	tempLog += "num_result == Battle.RESULT_LOSE";
	            	/// 连胜
	            	if(GameData.getInstance().superBattleHighWinning < GameData.getInstance().superBattleCurrentWinning){
	            		tempLog += "GameData.getInstance().superBattle_highWinning < GameData.getInstance().superBattle_currentWinning";
	            		GameData.getInstance().superBattleHighWinning = GameData.getInstance().superBattleCurrentWinning;
	            		tempLog += "GameData.getInstance().superBattle_highWinning:"+GameData.getInstance().superBattleHighWinning;
	            	} 
	            	GameData.getInstance().superBattleCurrentWinning = 0;
	            	tempLog += " GameData.getInstance().superBattle_currentWinning = 0;";
	                /// 声望
	    	        num_re = 5;	       
	    	        /// 钱数
	    	        num_mon = 1500;
	    	        // A loss always earns a flat 5 reputation and 1500 money, with the same cap
	    	        // handling as a win.
	    	        num_remeberRe = GameData.getInstance().superBattleCurrentRe;
	        		GameData.getInstance().superBattleCurrentRe += num_re;
	        		if(GameData.getInstance().superBattleCurrentRe >= manager.rewardMax){
	        			tempLog += "GameData.getInstance().superBattle_currentRe >= num_reawmax";
	                	GameData.getInstance().superBattleCurrentRe = manager.rewardMax;
	                	num_reawmax = manager.rewardMax;
	                	num_re = num_reawmax - num_remeberRe;
	                	tempLog += "得到的声望:"+num_re;
	                }
	        		
	        		DebugLog.print(manager.logTag+"==num_remeberRe"+num_remeberRe);
	        		
	                GameData.getInstance().superBattleMoney += 1500;
	                tempLog += "得到的钱数:"+1500;
	            }
	            
	            DebugLog.print(manager.logTag+"==str_playerNam:"+str_playerNam+
	            		"==num_result:"+num_result+"==GameData.getInstance().superBattle_currentWinning:"+GameData.getInstance().superBattleCurrentWinning+
	            		"==num_reawmax"+manager.rewardMax+"==GameData.getInstance().superBattle_currentRe"+GameData.getInstance().superBattleCurrentRe+"==声望num_re:"+num_re
	            		);
	        	// The record and report use the capped reputation and the streak after this
	        	// fight's update; after a loss that streak is 0.
	        	BattleRecordItem record = new BattleRecordItem(manager, manager.getContext(),playTime,num_result,str_playerNam,GameData.getInstance().superBattleCurrentWinning,num_re,num_mon,num_pk);
	   	   		manager.addToLog(record);
	            BattleReport bReport = new BattleReport(manager, playTime,num_result,str_playerNam,GameData.getInstance().superBattleCurrentWinning,num_re,num_mon,num_pk);
	            // addReport returns the list to keep, so its result replaces
	            // manager.battleReports.
	            manager.battleReports = manager.addReport(manager.battleReports, bReport);
	        	
	        	DebugLog.print(manager.logTag+"========================生成战斗日志=====================结束");
	        	tempLog += "========================生成战斗日志=====================结束";
	        	manager.writeLog(tempLog,1);
	        	
	        }
	        catch (JSONException jsonexception)
	        {
	        	// On a parse error only this message is written and the trace is dropped; no
	        	// totals change, because the JSON is parsed before any GameData update.
	        	manager.writeLog("生成战斗日志报异常e.printStackTrace()",1);
	            jsonexception.printStackTrace();
	        }
    	}else if(act == 302){
    		DebugLog.print(manager.logTag+"act == SocketClient.ACT_SCRIMMAGES_RANKING");
             // The raw ranking payload goes to log channel 2 before parsing, so it is kept even
             // when parsing fails.
             String RankListTxt="时间:" + GameContext.formatTime(GameData.getServerTime()) + "网络回调排名:"+strData;
             manager.writeLog(RankListTxt,2);
    		try
	        {
	            JSONArray jsonUnion = new JSONArray(strData);
                manager.refreshRanking(jsonUnion);
	      
	          	// Pending reports are cleared only after refreshRanking returns; a parse failure
	          	// leaves them in place.
	          	if(jsonUnion != null)
	          		GameData.getInstance().pendingReports = null;
	        }
	        catch (JSONException e)
	        {
	        	String RankListTxt2="时间:" + GameContext.formatTime(GameData.getServerTime()) + "网络回调排名报异常";
	        	manager.writeLog(RankListTxt2,2);
	            e.printStackTrace();
	        }
    	}else if(act == 303){
    		// 303: 大乱斗结束结算
    		 try {
	             JSONArray settlement = new JSONArray(strData);
	             // Settlement is applied only when the callback marks the data complete; an
	             // incomplete callback is parsed and then ignored.
	             if(bComplete){
	            	 DebugLog.print(manager.logTag+"在线大乱斗结束");
	            	 if(settlement != null){
	            		 // An array with fewer than two entries pays nothing and shows no notice.
	            		 if(settlement.length() > 1){
	            			 int num_addMoney = 0;  //增加的铜钱
	            			 int num_addRe = 0;//增加的声望数
	            			 int num_fight = 0;  //胜利的场次
	            			 int num_lost = 0;   //失败的场次
	            			 // Positions 0 to 3 hold money, reputation, wins and losses; missing
	            			 // positions stay 0 and entries past index 3 are ignored.
	            			 for(int i=0; i<settlement.length(); i++)
	                         {
	                            if(i==0){
	                            	num_addMoney =settlement.optInt(i);
	                            }else if(i==1){
	                            	num_addRe = settlement.optInt(i);
	                            }else if(i==2){
	                            	num_fight = settlement.optInt(i);
	                            }else if(i==3){
	                            	num_lost = settlement.optInt(i);
	                            }   
	                         }
	            			 GameData.getInstance().addMoney(303,2,num_addMoney);
	            			 GameData.getInstance().addReputation(303,2,num_addRe);
	            			 String tempLog = "大乱斗结束!"+"增加铜钱:"+num_addMoney+"增加声望:"+num_addRe+"胜利的场次:"+num_fight+"失败的场次:"+num_lost+"==服务器数据"+strData;
	            			 DebugLog.print(manager.logTag+"大乱斗结束!"+"增加铜钱:"+num_addMoney+"增加声望:"+num_addRe+"胜利的场次:"+num_fight+"失败的场次:"+num_lost);
	            			 manager.writeLog(tempLog, 1);
	            			 // After the payout the manager's state is cleared, its configuration
	            			 // reloaded and sign-up checked, in that order.
	            			 manager.clearState();
	            			 manager.loadConfig();
	            			 manager.checkSignUp();
	                         String msg3 = "</>大乱斗结束，取得<0xffffffff>"+num_fight+"</>场胜利，失败<0xffaa3f1f>"+num_lost+"</>场，恭喜您获得奖励：|<img>/ui/menu_icon_yl.png</>   <0xffffffff>"+num_addMoney+"</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>"+num_addRe+"</>";
	                         // The notice carries the callback's sequence and the same id, 57,
	                         // that the menu entry uses below.
	                         NoticeCenter.getInstance().addNotice("大乱斗奖励", msg3,57,sequence);
	            		 }
	            		 
	            	 }
	            	 
	            	 //关闭功能
	            	 GameData.getInstance().superBattleOpen = false;
	            	 // The feature is closed and its menu flag cleared whenever a complete payload
	            	 // parses, even if the array is too short to pay out.
	            	 FunctionMenu.getInstance().setFunctionNew(57, false);
	             }
			} catch (JSONException e) {
				// A malformed settlement pays nothing and leaves the feature open.
				e.printStackTrace();
			}
    	}
	}
}
