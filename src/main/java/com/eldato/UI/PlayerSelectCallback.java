/*
 * Runs when the player confirms a bet. If the gold count reaches the tier's yuanbao cost, it
 * records the chosen index and sends the bet with today's race number and a 1-based player number.
 * Otherwise it shows an insufficient-gold message. In both cases the accumulated trace text is
 * written through logLine.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class PlayerSelectCallback implements ResultCallback{
	final PressButtonHandler owner;
	private final int index;
	PlayerSelectCallback(PressButtonHandler owner, int index)
	{
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onResult(int code, String message)
	{
   	 	String logText = "时间:"+GameContext.formatTime(GameData.getServerTime());
		logText+="第几了"+"第几个tempIndex："+this.index;
		logText+="状态 currentState == SELECTPLAYERSTATE";
	    if(GameData.getInstance().getGoldHammer() >= GameContext.yuanbaoCosts[owner.owner.selectedTier]){
	    	owner.owner.selectedIndex = this.index;
	        logText+="selectPlayerButtonIndex:"+owner.owner.selectedIndex;
        	owner.owner.sendBet(owner.owner.todayRacNums[owner.owner.selectedTier], this.index+1);
        	DebugLog.print("=====tempIndex========="+this.index);
	    }else{
	    	logText+="金锭不足，无法押宝! ";
	        DialogUtil.showMessage("提示", "金锭不足，无法押宝! ", null);
	    }
		GameContext.logLine("", logText, "", 3);
	}
  }
