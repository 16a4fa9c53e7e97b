/*
 * Completes the player's own escort on arrival: adds progress when a help escort exists with
 * beropCount at zero or below, marks the own run done, requests its reward through GuardFlowerView
 * and cancels the arrival timer.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.GuardFlowerView;

class SelfEscortAwardCallback implements ResultCallback{
	@Override
	public void onResult(int position, String result){
		if(GameData.getInstance().helpEscort!=null){
			if(GameData.getInstance().helpEscort.beropCount<=0){
				LiveAndChallengeData.addLiveProgress(13, 1, 2, true);
			}
		}
		
		GameData.getInstance().selfEscort.awarded = false;
		DebugLog.logVerbose(Escort.TAG, "getEscortInfo---sendGetAward ======");
		GuardFlowerView.open(App.getInstance().getAppContext()).requestClaimReward();
		TimerManager.getInstance().cancelTimer(GameData.getInstance().selfEscort.arriveTask);
		
		
	}
}
