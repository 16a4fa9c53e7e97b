/*
 * Ends an escort started locally with status 1 once its run time is up. Progress is added only if
 * beropCount is zero or below; the reward and help reward are requested when the current role is
 * the player or owner, then the escort leaves escortList and its timer is cancelled.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.GuardFlowerView;

class EscortReturnCallback implements ResultCallback{
	final Escort escort;

	EscortReturnCallback(Escort tmp_escort)
	{
		escort = tmp_escort;
	}

	@Override
	public void onResult(int position, String result){
		if(escort.beropCount<=0){
			LiveAndChallengeData.addLiveProgress(13, 1, 2, true);
		}
		DebugLog.logVerbose(Escort.TAG, "getEscortPlayerId() =>"+escort.getPlayerId());
		DebugLog.logVerbose(Escort.TAG, "GameData.getInstance().teamRoles[GameData.firstRoleIndex].getId() =>"+
				GameData.getInstance().roles[GameData.roleIndex].getRoleId());
		if(escort.getPlayerId() == GameData.getInstance().roles[GameData.roleIndex].getRoleId())
			GuardFlowerView.getInstance().requestClaimReward();
		
		escort.awarded = false;
		if(escort.getOwnerId() == GameData.getInstance().roles[GameData.roleIndex].getRoleId())
			GuardFlowerView.getInstance().requestClaimHelpReward();
		
		GameData.getInstance().escortList=Escort.removeEscortById(GameData.getInstance().escortList,escort.getPlayerId());
		TimerManager.getInstance().cancelTimer(escort.arriveTask);
	}
}
