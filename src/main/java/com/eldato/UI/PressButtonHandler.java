/*
 * Dispatches clicks on indexed buttons by stage. On the main stage the button index selects a
 * tier, and a chain of checks on stake and schedule data decides whether to show stored results,
 * request a result replay, request rankings, refresh race info or call onStop. Each branch appends
 * to a text trace that is written through logLine at the end. On the detail stage the index picks
 * a player, and a confirm dialog hands that choice to PlayerSelectCallback, which places the bet.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class PressButtonHandler implements ClickListener{
	final GameContext owner;

	PressButtonHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget view)
	{
        // On the main stage this index is the tier; on the detail stage it is the player slot.
        int tempIndex = ((IndexedButton)view).index;
        if(owner.stage == owner.STAGE_MAIN)
        {
        	String str = "时间:"+GameContext.formatTime(GameData.getServerTime());
            str+="第几了"+"第几个tempIndex："+tempIndex;
        	str+="状态:currentState == OUTSTATE";
            owner.selectedTier = tempIndex;
            str+="selectButtonIndex:"+owner.selectedTier;
        	DebugLog.print(GameContext.TAG+"==="+"press"+"===");
			str+="==="+"press"+"===";
	      // todayStakeInfo[tier][1] == 2 marks an award that was already claimed, per the log
	      // text. The tier's stored stake is then cleared and fetched again if the race window is
	      // current.
	      if(owner.selectedTier != -1 && owner.todayStakeInfo != null&& owner.todayStakeInfo[owner.selectedTier] != null && owner.todayStakeInfo[owner.selectedTier][1] == 2)
      	{
            	DebugLog.print(GameContext.TAG+"====已领取的过的奖品，退出领奖界面，从新刷新押注信息 =====");
            	str+="====已领取的过的奖品，退出领奖界面，从新刷新押注信息 =="+"selectButtonIndex != -1 && arr_todayStakeInfor != null && arr_todayStakeInfor[selectButtonIndex] != null && arr_todayStakeInfor[selectButtonIndex][1] == 2"+"===";
	            // The window is widened by one second on each side to allow for clock drift, so a
	            // race scheduled from 10000 to 20000 ms matches server times 9000 through 21000.
	            long tempSTime = owner.raceSchedule[owner.selectedTier][0] - 1000L;
            	long tempETime = owner.raceSchedule[owner.selectedTier][1] + 1000L;//防止时间误差
            	//如果当前时间在这个范围，全部清空，重新获取
            	if(tempSTime <= GameData.getServerTime() && GameData.getServerTime() <= tempETime){
            		// Nulling both entries makes the checks below skip both stored-stake branches
            		// for this tier, so control falls through to the no-stake branch.
            		owner.beforePlayNums[owner.selectedTier] = null;
            		owner.todayStakeInfo[owner.selectedTier] = null;
		            owner.sendRaceInfoRequest();
            	}
        	}
            // More than one player number means a stake was placed but its award not yet claimed.
            if(owner.beforePlayNums != null && owner.beforePlayNums[owner.selectedTier] != null && owner.beforePlayNums[owner.selectedTier].length > 1)
            {//以押注但是没有领取
            	DebugLog.print(GameContext.TAG+"============以押注但没有领取===========");
	            str+="============以押注但没有领取===";
            	str+="arr_beforePlayNums != null && arr_beforePlayNums[selectButtonIndex] != null"+"========";
            	// resultTimes2 holds, for each tier, the start time of the result already viewed.
            	// A match within one second means this result was seen, so the handler goes
            	// straight to the award stage.
            	if(owner.startTimes != null && GameContext.resultTimes2 != null && (owner.startTimes[owner.selectedTier] >= GameContext.resultTimes2[owner.selectedTier]-1000L && GameContext.resultTimes2[owner.selectedTier]+1000L>=owner.startTimes[owner.selectedTier]))
            	{//已经看过的，直接进入result
            		owner.setResultData(owner.beforePlayNums[owner.selectedTier],owner.playerAnimsAlt[owner.selectedTier],owner.tempRankingNums[owner.selectedTier],owner.beforeRankingNum[owner.selectedTier],owner.beforeStakeNums[owner.selectedTier],owner.startTimes[owner.selectedTier]);
	                owner.stage = owner.STAGE_AWARD;
	                DebugLog.print(GameContext.TAG+"之前押注的，并且看过的");
	                str+="之前押注的，并且看过的";
            	}else{
	                if(owner.resultIds != null && owner.resultIds[owner.selectedTier] != -1)
	                {
	                	 DebugLog.print(GameContext.TAG+"===========arr_resultId[selectButtonIndex] != -1");
	                	 str+="===========arr_resultId[selectButtonIndex] != -1";
	                	 owner.sendRandomRequest(owner.resultIds[owner.selectedTier]);
	                }
	                // Recording the start time and saving marks the result as viewed, so the next
	                // click takes the direct branch above.
	                GameContext.resultTimes2[owner.selectedTier] = owner.startTimes[owner.selectedTier];
	                GameData.saveGameData();
	            	DebugLog.print(GameContext.TAG+"之前押注的，并且没有看过的");
	            	str+="之前押注的，并且没有看过的";
            	}
            }else if(owner.todayStakeInfo != null && owner.todayStakeInfo[owner.selectedTier] != null)
            {
            	if(owner.todayStakeInfo != null && owner.todayStakeInfo[owner.selectedTier] != null){
                    DebugLog.print("=arr_todayStakeInfor != null");
                    str+="=arr_todayStakeInfor != null";
	                // The result can be shown between the end of the tier's current race and the
	                // next round's start time from computeRaceTime. Outside that window onStop is
	                // called, which per the comment leads to player selection.
	                if(GameContext.computeRaceTime(owner.roundIndex + 1,owner.selectedTier,0)>=GameData.getServerTime() && GameData.getServerTime()>=owner.raceSchedule[owner.selectedTier][1])
	                {
	                	owner.sendRaceInfoRequest();//刷新页面
	                	if(owner.pendingReplay){
		                	// Here resultTimes2 is compared against the race end time rather than
		                	// the start time, still within one second.
		                	if(owner.raceSchedule[owner.selectedTier][1] >= GameContext.resultTimes2[owner.selectedTier]-1000L && (GameContext.resultTimes2[owner.selectedTier]+1000L >= owner.raceSchedule[owner.selectedTier][1]))
		            		{//自己押注的，也看过的
				                	owner.setResultData(owner.beforePlayNums[owner.selectedTier],owner.playerAnimsAlt[owner.selectedTier],owner.tempRankingNums[owner.selectedTier],owner.beforeRankingNum[owner.selectedTier],owner.beforeStakeNums[owner.selectedTier],owner.startTimes[owner.selectedTier]);
				                	owner.stage = owner.STAGE_AWARD;
				                	DebugLog.print(GameContext.TAG+"本场次押注的，并且已经看过的");
				    	            str+="本场次押注的，并且已经看过的";
		            		}else{
		            			if(owner.resultIds != null && owner.resultIds[owner.selectedTier] != -1)
				                {
			                		 DebugLog.print(GameContext.TAG+"===========arr_resultId[selectButtonIndex] != -1");
			                		 str+="===========arr_resultId[selectButtonIndex] != -1";
					                 owner.sendRandomRequest(owner.resultIds[owner.selectedTier]);
				                }
				                GameContext.resultTimes2[owner.selectedTier] = owner.raceSchedule[owner.selectedTier][1];
				                GameData.saveGameData();
				            	DebugLog.print(GameContext.TAG+"本场次押注的，并且没有看过的");
				            	str+="本场次押注的，并且没有看过的";
		            		}
		                	// The flag is cleared on both paths, so each pendingReplay setting is
		                	// handled once.
		                	owner.pendingReplay = false;
	                	}
	                }else//进入选择选手界面
	                {
                    	owner.onStop();
	                }
            	}
            }else
            {
            	str+="arr_todayStakeInfor == null || arr_todayStakeInfor[selectButtonIndex] == null";
            	DebugLog.print(GameContext.TAG+"=arr_todayStakeInfor == null");
            	str+="=arr_todayStakeInfor == null";
            	DebugLog.print(GameContext.TAG+"下次观看赛的时间"+GameContext.computeRaceTime(owner.roundIndex + 1,owner.selectedTier,0));
            	str+="下次观看赛的时间"+GameContext.computeRaceTime(owner.roundIndex + 1,owner.selectedTier,0);
            	DebugLog.print(GameContext.TAG+"GameData.getServerTime()："+GameData.getServerTime());
            	str+="GameData.getServerTime()："+GameData.getServerTime();
            	// With no stake the same window applies, but it opens one second after the race
            	// end. Inside the window, rankings for today's result id are requested; outside it
            	// onStop is called.
            	if(GameContext.computeRaceTime(owner.roundIndex + 1,owner.selectedTier,0)>=GameData.getServerTime() && GameData.getServerTime()>=owner.raceSchedule[owner.selectedTier][1] + 1000L)
                {
            		if(owner.todayResultIds != null && owner.todayResultIds[owner.selectedTier] != -1)
	                {
            			 DebugLog.print(GameContext.TAG+"===========没有押注，但在可以观看该场的比赛的时间，到领奖界面================");
	                	 str+="===========没有押注，但在可以观看该场的比赛的时间，到领奖界面================";
	                	 owner.sendRankRequest(owner.todayResultIds[owner.selectedTier]);
	                }
                }
                else//进入选择选手界面
                {
                	owner.onStop();
		        	DebugLog.print(GameContext.TAG+"====进入选择选手界面===");
		        	str+="====进入选择选手界面===";
                }
            }
	        GameContext.logLine("", str, "", 3);
        }else if(owner.stage == owner.STAGE_DETAIL)
        {
    	    // The text shows the tier's cost, the 1-based slot and the racer name. The name is
    	    // looked up through the player number stored for that slot, which is 1-based, hence
    	    // the -1.
    	    String msg = "花费<img>/ui/menu_icon_yb.png</><0xffffff00>"+GameContext.yuanbaoCosts[owner.selectedTier]+"</>，押宝 "+(tempIndex + 1)+"号"+GameContext.racePlayers[owner.playerNumbers[owner.selectedTier][tempIndex]-1][1]+"|是否确定？";
    	    // The callback receives this handler and the slot, so it can reach the owner and place
    	    // the bet.
    	    DialogUtil.showConfirm("押宝", msg, new PlayerSelectCallback(this,tempIndex), null);
        }
        return true;
	}
  }
