package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;

/**
 * Tier button handler: a stored roster means a stake was placed but not yet claimed, so the race
 * result is shown. Otherwise the prediction panel opens.
 */
class StakeConfirmHandler implements ClickListener{
	final GameContext owner;

	StakeConfirmHandler(GameContext owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onAction(Widget view)
	{
		if(owner.rosters != null && owner.rosters[owner.selectButtonIndex] != null)
	    {
        	DebugLog.print("============以押注但没有领取===========");

	    	//以押注但没有领取,直接显示结果
	    	owner.startRace(owner.rosters[owner.selectButtonIndex],owner.teamNumbers[owner.selectButtonIndex],owner.teamSlots[owner.selectButtonIndex],owner.teamLevels[owner.selectButtonIndex],owner.teamFlags[owner.selectButtonIndex],owner.playTimes[owner.selectButtonIndex]);
            // Moving to the result state also switches playback back to the current city's music.
            owner.currentState = owner.stateResult;
            owner.resultStates=false;
            App.getInstance().playMusic(CityScene.getInstance().cityInfo.getMusicName(),100,true);
	    }else if(owner.arr_predictId != null && owner.arr_predictId[owner.selectButtonIndex] != -1)
	    {
        	DebugLog.print("============没有押注的情况===========");
	        owner.showPredictPanel(owner.arr_predictId[owner.selectButtonIndex]);
	        owner.resultStates = false;
	    }
	    return true;
	}
  }
