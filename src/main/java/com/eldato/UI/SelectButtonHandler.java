package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class SelectButtonHandler implements ClickListener{
	final GameContext owner;

	SelectButtonHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onAction(Widget view)
	{
	        // Prefers the actual result id for this tier and falls back to the predicted id while
	        // the result is still -1. selectButtonIndex must already be a valid tier index.
	        if(owner.resultIds[owner.selectButtonIndex] != -1)
	        {
	        	DebugLog.print(GameContext.logTag+"=============selectButtonIndex=============:"+owner.selectButtonIndex);
	        	DebugLog.print(GameContext.logTag+"=============arr_resultId[selectButtonIndex]=======:"+owner.resultIds[owner.selectButtonIndex]);
		        owner.showRewardPanel(owner.resultIds[owner.selectButtonIndex]);
		     }
	        else
	        {
	        	DebugLog.print(GameContext.logTag+"=============selectButtonIndex=============:"+owner.selectButtonIndex);
	        	DebugLog.print(GameContext.logTag+"arr_resultId[selectButtonIndex] == -1");
	    		owner.showRewardPanel(owner.arr_predictId[owner.selectButtonIndex]);
	        }
	        // Set on both paths, so the reward panel is always marked as shown.
	        owner.resultStates=true;
	        return true;
	}
  }
