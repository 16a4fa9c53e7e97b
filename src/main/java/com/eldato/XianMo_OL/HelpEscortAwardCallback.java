/*
 * Completes the helped escort on arrival: clears GuardFlowerView's selection, adds progress when
 * beropCount is zero or below, marks the run done, requests the help reward and cancels the timer.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.GuardFlowerView;

class HelpEscortAwardCallback implements ResultCallback{
	@Override
	public void onResult(int position, String result){
		GuardFlowerView.open(App.getInstance().getAppContext()).selectedSlot = -1;
		
		if(GameData.getInstance().helpEscort.beropCount<=0){
			LiveAndChallengeData.addLiveProgress(13, 1, 2, true);
		}
		
		GameData.getInstance().helpEscort.awarded = false;
		
		GuardFlowerView.open(App.getInstance().getAppContext()).requestClaimHelpReward();
		TimerManager.getInstance().cancelTimer(GameData.getInstance().helpEscort.arriveTask);
	}
}
