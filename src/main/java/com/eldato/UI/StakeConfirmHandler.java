/*
 * On click, shows the selected tier's stored unclaimed stake result and moves to the award stage
 * with city music. With no stored stake, it requests rankings for today's result id when that id
 * is not -1. timeoutFlag is cleared only on these two paths.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;

class StakeConfirmHandler implements ClickListener{
	final GameContext owner;

	StakeConfirmHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget view)
	{
		// Any non-null beforePlayNums row counts here, even one with a single entry, unlike the
		// length check in PressButtonHandler.
		if(owner.beforePlayNums != null && owner.beforePlayNums[owner.selectedTier] != null)
	    {
        	DebugLog.print("============以押注但没有领取===========");

	    	//以押注但没有领取,直接显示结果
	    	owner.setResultData(owner.beforePlayNums[owner.selectedTier],owner.playerAnimsAlt[owner.selectedTier],owner.tempRankingNums[owner.selectedTier],owner.beforeRankingNum[owner.selectedTier],owner.beforeStakeNums[owner.selectedTier],owner.startTimes[owner.selectedTier]);
            owner.stage = owner.STAGE_AWARD;
            owner.timeoutFlag=false;
            App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(),100,true);
	    }else if(owner.todayResultIds != null && owner.todayResultIds[owner.selectedTier] != -1)
	    {
        	DebugLog.print("============没有押注的情况===========");
	        owner.sendRankRequest(owner.todayResultIds[owner.selectedTier]);
	        owner.timeoutFlag = false;
	    }
	    return true;
	}
  }
