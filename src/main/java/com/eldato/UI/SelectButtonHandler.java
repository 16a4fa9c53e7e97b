/*
 * On click, calls sendRandomRequest for the selected tier with its resultIds entry, or with
 * today's result id when that entry is -1, then sets timeoutFlag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class SelectButtonHandler implements ClickListener{
	final GameContext owner;

	SelectButtonHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget view)
	{
	        if(owner.resultIds[owner.selectedTier] != -1)
	        {
	        	DebugLog.print(GameContext.TAG+"=============selectButtonIndex=============:"+owner.selectedTier);
	        	DebugLog.print(GameContext.TAG+"=============arr_resultId[selectButtonIndex]=======:"+owner.resultIds[owner.selectedTier]);
		        owner.sendRandomRequest(owner.resultIds[owner.selectedTier]);
		     }
	        else
	        {
	        	DebugLog.print(GameContext.TAG+"=============selectButtonIndex=============:"+owner.selectedTier);
	        	DebugLog.print(GameContext.TAG+"arr_resultId[selectButtonIndex] == -1");
	    		owner.sendRandomRequest(owner.todayResultIds[owner.selectedTier]);
	        }
	        // PendingStakeHandler and StakeConfirmHandler clear this flag again when they move on.
	        owner.timeoutFlag=true;
	        return true;
	}
  }
