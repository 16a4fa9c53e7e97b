/*
 * Finishes another player's escort when its arrival timer fires: the player requests the reward if
 * the run is theirs and the help reward if they own it, then the run is marked done, dropped from
 * escortReceiveIds and escortList, and its timer cancelled.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.GuardFlowerView;
import com.eldato.util.Tools;

class EscortAwardCallback implements ResultCallback{
	final Escort escort;

	EscortAwardCallback(Escort tmp_escort)
	{
		escort = tmp_escort;
	}

	@Override
	public void onResult(int position, String result){
		if(escort.getPlayerId() == GameData.getInstance().roles[GameData.roleIndex].getRoleId())
		{
			DebugLog.logVerbose(Escort.TAG, "Escort(JSONArray jso---sendGetAward ======");
			GuardFlowerView.getInstance().requestClaimReward();
		}
		
		escort.awarded = false;
		if(Escort.escortReceiveIds != null)
			Escort.escortReceiveIds = Tools.removeInt(Escort.escortReceiveIds, escort.getPlayerId());
		
		if(escort.getOwnerId() == GameData.getInstance().roles[GameData.roleIndex].getRoleId()){
			GuardFlowerView.getInstance().requestClaimHelpReward();
		}
		
		GameData.getInstance().escortList=Escort.removeEscortById(GameData.getInstance().escortList, escort.getPlayerId());
		TimerManager.getInstance().cancelTimer(escort.arriveTask);
	}
}
