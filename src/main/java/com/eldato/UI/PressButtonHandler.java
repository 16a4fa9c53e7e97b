package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

/**
 * Handles a press on an IndexedButton. In stateOut the index picks the tier and routes to result,
 * reward, prediction or selection. In stateSelect it picks a player to stake on.
 */
class PressButtonHandler implements ClickListener{
	final GameContext owner;

	PressButtonHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onAction(Widget view)
	{
        // The view must be an IndexedButton, or the cast throws.
        int tempIndex = ((IndexedButton)view).index;
        if(owner.currentState == owner.stateOut)
        {
        	// str collects a trace of the decisions taken and is shown through showMessage at the
        	// end of the stateOut branch.
        	String str = "时间:"+GameContext.formatTime(GameData.getServerTime());
            str+="第几了"+"第几个tempIndex："+tempIndex;
        	str+="状态:currentState == OUTSTATE";
            // Set before any check, because every array below is indexed by the selected tier.
            owner.selectButtonIndex = tempIndex;
            str+="selectButtonIndex:"+owner.selectButtonIndex;
        	DebugLog.print(GameContext.logTag+"==="+"press"+"===");
			str+="==="+"press"+"===";
	      // stakeInfo[..][1] == 2 marks a claimed reward, set when act 1403 succeeds.
	      if(owner.selectButtonIndex != -1 && owner.stakeInfo != null&& owner.stakeInfo[owner.selectButtonIndex] != null && owner.stakeInfo[owner.selectButtonIndex][1] == 2)
      	{
            	DebugLog.print(GameContext.logTag+"====已领取的过的奖品，退出领奖界面，从新刷新押注信息 =====");
            	str+="====已领取的过的奖品，退出领奖界面，从新刷新押注信息 =="+"selectButtonIndex != -1 && arr_todayStakeInfor != null && arr_todayStakeInfor[selectButtonIndex] != null && arr_todayStakeInfor[selectButtonIndex][1] == 2"+"===";
	            // The window is widened by one second on each side, so a window of 10000..20000 ms
	            // becomes 9000..21000 ms.
	            long tempSTime = owner.timeWindows[owner.selectButtonIndex][0] - 1000L;
            	long tempETime = owner.timeWindows[owner.selectButtonIndex][1] + 1000L;//防止时间误差
            	//如果当前时间在这个范围，全部清空，重新获取
            	if(tempSTime <= GameData.getServerTime() && GameData.getServerTime() <= tempETime){
            		// Clearing roster and stake info makes the checks below fall through to fresh
            		// data from refreshPanel.
            		owner.rosters[owner.selectButtonIndex] = null;
            		owner.stakeInfo[owner.selectButtonIndex] = null;
		            owner.refreshPanel();
            	}
        	}
            // A roster with more than one entry means this tier was staked but not claimed.
            if(owner.rosters != null && owner.rosters[owner.selectButtonIndex] != null && owner.rosters[owner.selectButtonIndex].length > 1)
            {//以押注但是没有领取
            	DebugLog.print(GameContext.logTag+"============以押注但没有领取===========");
	            str+="============以押注但没有领取===";
            	str+="arr_beforePlayNums != null && arr_beforePlayNums[selectButtonIndex] != null"+"========";
            	// lastStakeTimes holds the play time already viewed for each tier. A match within
            	// ±1000 ms counts as seen, so the result opens directly.
            	if(owner.playTimes != null && GameContext.lastStakeTimes != null && (owner.playTimes[owner.selectButtonIndex] >= GameContext.lastStakeTimes[owner.selectButtonIndex]-1000L && GameContext.lastStakeTimes[owner.selectButtonIndex]+1000L>=owner.playTimes[owner.selectButtonIndex]))
            	{//已经看过的，直接进入result
            		owner.startRace(owner.rosters[owner.selectButtonIndex],owner.teamNumbers[owner.selectButtonIndex],owner.teamSlots[owner.selectButtonIndex],owner.teamLevels[owner.selectButtonIndex],owner.teamFlags[owner.selectButtonIndex],owner.playTimes[owner.selectButtonIndex]);
	                owner.currentState = owner.stateResult;
	                DebugLog.print(GameContext.logTag+"之前押注的，并且看过的");
	                str+="之前押注的，并且看过的";
            	}else{
	                if(owner.resultIds != null && owner.resultIds[owner.selectButtonIndex] != -1)
	                {
	                	 DebugLog.print(GameContext.logTag+"===========arr_resultId[selectButtonIndex] != -1");
	                	 str+="===========arr_resultId[selectButtonIndex] != -1";
	                	 owner.showRewardPanel(owner.resultIds[owner.selectButtonIndex]);
	                }
	                // Records this play time as seen and persists it, so the next press goes
	                // straight to the result.
	                GameContext.lastStakeTimes[owner.selectButtonIndex] = owner.playTimes[owner.selectButtonIndex];
	                GameData.saveGameData();
	            	DebugLog.print(GameContext.logTag+"之前押注的，并且没有看过的");
	            	str+="之前押注的，并且没有看过的";
            	}
            }else if(owner.stakeInfo != null && owner.stakeInfo[owner.selectButtonIndex] != null)
            {
            	if(owner.stakeInfo != null && owner.stakeInfo[owner.selectButtonIndex] != null){
                    DebugLog.print("=arr_todayStakeInfor != null");
                    str+="=arr_todayStakeInfor != null";
	                // Between the end of this tier's window and the next day's race time, the
	                // staked result may be shown. Outside that range, player selection opens.
	                if(GameContext.getRaceTime(owner.dayIndex + 1,owner.selectButtonIndex,0)>=GameData.getServerTime() && GameData.getServerTime()>=owner.timeWindows[owner.selectButtonIndex][1])
	                {
	                	owner.refreshPanel();//刷新页面
	                	if(owner.pendingReplay){
		                	// The seen check here compares against the window end, not playTimes.
		                	if(owner.timeWindows[owner.selectButtonIndex][1] >= GameContext.lastStakeTimes[owner.selectButtonIndex]-1000L && (GameContext.lastStakeTimes[owner.selectButtonIndex]+1000L >= owner.timeWindows[owner.selectButtonIndex][1]))
		            		{//自己押注的，也看过的
				                	owner.startRace(owner.rosters[owner.selectButtonIndex],owner.teamNumbers[owner.selectButtonIndex],owner.teamSlots[owner.selectButtonIndex],owner.teamLevels[owner.selectButtonIndex],owner.teamFlags[owner.selectButtonIndex],owner.playTimes[owner.selectButtonIndex]);
				                	owner.currentState = owner.stateResult;
				                	DebugLog.print(GameContext.logTag+"本场次押注的，并且已经看过的");
				    	            str+="本场次押注的，并且已经看过的";
		            		}else{
		            			if(owner.resultIds != null && owner.resultIds[owner.selectButtonIndex] != -1)
				                {
			                		 DebugLog.print(GameContext.logTag+"===========arr_resultId[selectButtonIndex] != -1");
			                		 str+="===========arr_resultId[selectButtonIndex] != -1";
					                 owner.showRewardPanel(owner.resultIds[owner.selectButtonIndex]);
				                }
				                GameContext.lastStakeTimes[owner.selectButtonIndex] = owner.timeWindows[owner.selectButtonIndex][1];
				                GameData.saveGameData();
				            	DebugLog.print(GameContext.logTag+"本场次押注的，并且没有看过的");
				            	str+="本场次押注的，并且没有看过的";
		            		}
		                	// Cleared so the replay happens only once per refresh that requested
		                	// it.
		                	owner.pendingReplay = false;
	                	}
	                }else//进入选择选手界面
	                {
                    	owner.openSelectPanel();
	                }
            	}
            }else
            {
            	str+="arr_todayStakeInfor == null || arr_todayStakeInfor[selectButtonIndex] == null";
            	DebugLog.print(GameContext.logTag+"=arr_todayStakeInfor == null");
            	str+="=arr_todayStakeInfor == null";
            	DebugLog.print(GameContext.logTag+"下次观看赛的时间"+GameContext.getRaceTime(owner.dayIndex + 1,owner.selectButtonIndex,0));
            	str+="下次观看赛的时间"+GameContext.getRaceTime(owner.dayIndex + 1,owner.selectButtonIndex,0);
            	DebugLog.print(GameContext.logTag+"GameData.getServerTime()："+GameData.getServerTime());
            	str+="GameData.getServerTime()："+GameData.getServerTime();
            	// With no stake, the prediction panel is only reachable from one second after the
            	// window ends until the next day's race time.
            	if(GameContext.getRaceTime(owner.dayIndex + 1,owner.selectButtonIndex,0)>=GameData.getServerTime() && GameData.getServerTime()>=owner.timeWindows[owner.selectButtonIndex][1] + 1000L)
                {
            		if(owner.arr_predictId != null && owner.arr_predictId[owner.selectButtonIndex] != -1)
	                {
            			 DebugLog.print(GameContext.logTag+"===========没有押注，但在可以观看该场的比赛的时间，到领奖界面================");
	                	 str+="===========没有押注，但在可以观看该场的比赛的时间，到领奖界面================";
	                	 owner.showPredictPanel(owner.arr_predictId[owner.selectButtonIndex]);
	                }
                }
                else//进入选择选手界面
                {
                	owner.openSelectPanel();
		        	DebugLog.print(GameContext.logTag+"====进入选择选手界面===");
		        	str+="====进入选择选手界面===";
                }
            }
	        GameContext.showMessage("", str, "", 3);
        }else if(owner.currentState == owner.stateSelect)
        {
    	    // candidateIds values are 1-based, hence the -1 into itemTable. The player number
    	    // shown is tempIndex + 1.
    	    String msg = "花费<img>/ui/menu_icon_yb.png</><0xffffff00>"+GameContext.costs[owner.selectButtonIndex]+"</>，押宝 "+(tempIndex + 1)+"号"+GameContext.itemTable[owner.candidateIds[owner.selectButtonIndex][tempIndex]-1][1]+"|是否确定？";
    	    // The callback captures tempIndex, because the dialog result does not carry it.
    	    DialogUtil.showConfirm("押宝", msg, new PlayerSelectCallback(this,tempIndex), null);
        }
        return true;
	}
  }
