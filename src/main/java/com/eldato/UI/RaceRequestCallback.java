/*
 * Handles the server's replies for race betting and writes the results into the shared
 * GameContext. On success it branches on the command code: it parses race data, claims an award,
 * records a placed stake, starts a race with server-sent random numbers, or parses rankings and
 * stake counts. The caller must set the index fields before sending, because each reply uses them
 * to pick rows. On failure CityScene may handle the error, and every exit path clears
 * GameContext.busy.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.RaceTrack;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONObject;

class RaceRequestCallback implements TextDataListener{
	/**
	 * Row used by a 1402 stake reply; 0, 1 and 2 log as 初级, 中级 and 高级, and the arrays created here
	 * hold three rows.
	 */
	int tier;
	/**
	 * Row used by a 1403 award claim.
	 */
	int buttonIndex;
	/**
	 * Race row used by a 1401 reply to choose animations and player numbers.
	 */
	int rank;
	int stakeIndex;
	int dataIndex;
	final GameContext owner;
	RaceRequestCallback(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public void onText(int act, int result, String strData)
	{
		  try{
	            DebugLog.logVerbose("联网", GameContext.TAG+"联网监听act="+NetManager.cmdNames.get(act)+",result="+result+",strData="+strData);
	            //通信完毕
	            if(result == 0)
	            {//操作成功
	                if(act == 1404){
                 	    // Parses while holding owner.syncLock, so other code that locks on it
                 	    // never sees half-parsed race data.
                 	    synchronized(owner.syncLock)
                 	    {
                 	        owner.parseRaceData(strData);
                 	    }
	                }else if(act == 1403){
	                	App.getInstance().playSound(GameData.rewardSound,100,1);
	                	// Column is the finishing rank of the bet's pick: if todayStakeInfo[0][0]
	                	// is 4 and resultRanks[4] is 1, the amount is raceAwards[0][1].
	                	GameData.getInstance().addMoney(1403,1,GameContext.raceAwards[buttonIndex][owner.resultRanks[owner.todayStakeInfo[buttonIndex][0]]]);
	                	// Column 1 starts at 0 when a stake is recorded (new int[2]); 2 marks the
	                	// award as taken.
	                	owner.todayStakeInfo[buttonIndex][1] = 2;//领取了奖品
	                	if(owner.hasAward != null)	owner.hasAward[buttonIndex] = false;
	                    DialogUtil.showMessage("提示", "恭喜奖励已成功领取！", null);
	                	// Ranks count from 0, so values up to 2 mean the top three; only races
	                	// that started after today's start count.
	                	if(owner.startTimes != null && owner.startTimes[buttonIndex] > GameContext.todayStartMillis() && owner.resultRanks[owner.todayStakeInfo[buttonIndex][0]] <= 2){//领取前三名
	                		LiveAndChallengeData.addLiveProgress(17, 1,2,true);
	                		RewardPanel.setRefreshFlags(true);
	                		DebugLog.print(GameContext.TAG+"=========押宝前三名了,挑战奖励已添加=============");
	                	}
	                	String title = "";
	        	        if(buttonIndex == 0)
	        	        	title = "初级";
	        	        else if(buttonIndex == 1)
	        	        	title = "中级";
	        	        else if(buttonIndex == 2)
	        	        	title = "高级";
	        	        // Kind 2 logs a claim, and kind 1 below logs a stake.
	        	        if(owner.startTimes != null)
	        	        	GameContext.logLine(title, GameContext.formatTime(owner.startTimes[buttonIndex]), owner.startTimes[buttonIndex]+"", 2);
	                }else if(act == 1402){//押宝成功
	                    LiveAndChallengeData.addLiveProgress(17, 1,1,true);
	                	App.getInstance().playSound(GameData.rewardSound,100,1);
	                    owner.currentStakes[owner.selectedIndex] ++;
	                    owner.releaseRankBitmap();//更新界面
	         		   // Creates the arrays on first use, with one row per tier.
	         		   if(owner.todayStakeInfo == null) owner.todayStakeInfo = new int[3][];
	         		   owner.todayStakeInfo[tier] = new int[2];
	         		   owner.todayStakeInfo[tier][0] = owner.selectedIndex;
	                    if(owner.startTimes == null) owner.startTimes = new long[3];
	                    owner.startTimes[tier] = GameContext.computeRaceTime(owner.roundIndex, tier, 1);
                    	String title = "";
        	        	if(tier == 0) title = "初级";
            	        else if(tier == 1) title = "中级";
            	        else if(tier == 2) title = "高级";
                    	GameContext.logLine(title, GameContext.formatTime(GameContext.computeRaceTime(owner.roundIndex, tier, 1)), GameContext.computeRaceTime(owner.roundIndex, tier, 1)+"", 1);
	            		// Takes the tier's cost only after the server has confirmed the stake.
	            		GameData.getInstance().addGoldIngot(1402, 1,-GameContext.yuanbaoCosts[tier]);
	            		DialogUtil.showMessage("提示", "恭喜押宝成功！", null);
	                }else if(act == 1401){//结果刷新
	                    JSONObject json = new JSONObject(strData);
	                    int[] randoms = CommonUtils.getIntArray(json,"ran");
	                    RaceTrack.writeLogFile(1,json.getString("info"));
	                    DebugLog.printInts(randoms,"<<<<<<<<<<<<<ranData>>>>>>>>>>>>>>>");
        				owner.raceRandoms = randoms;
        				owner.resetState();
        				// Uses the other animations and numbers only when this race's list has
        				// more than one entry.
        				if(owner.beforePlayNums != null && owner.beforePlayNums[rank] != null && owner.beforePlayNums[rank].length > 1)
    	                	owner.initRaceScene(rank,randoms,owner.playerAnimsAlt[rank],owner.beforePlayNums[rank]);
    	                else
    	                	owner.initRaceScene(rank,randoms,owner.playerAnims[rank],owner.playerNumbers[rank]);
    	                // Sets the wait timestamp before switching stage, so the race stage starts
    	                // with a current time.
    	                owner.waitStartTime = System.currentTimeMillis();
	                	owner.stage = owner.STAGE_RACE;
	                }else if(act == 1406)//押注信息
	                {
	                	owner.parseRankings(strData,stakeIndex);
	                }else if(act == 1405){
	                	owner.parseStakeCounts(strData,dataIndex);
	                }
	            }else{
	            	// If CityScene handled the error, busy is cleared here because the return
	            	// skips the final reset.
	            	if( CityScene.getInstance()!= null && CityScene.getInstance().handleNetworkError(strData))
	            	 {
		            		GameContext.busy = false;
		            		return;
	            	 }
	            }
	        }catch(Exception e){
	            GameContext.busy = false;
	            e.printStackTrace();
	        }
	        GameContext.busy = false;
	}
  }
