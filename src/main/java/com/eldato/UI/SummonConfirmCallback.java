/*
 * On summon confirmation, checks the player's gold against owner.extraCount. If it is short, a
 * message is shown. Otherwise slotCount is copied into pendingCount and a refresh is requested
 * with it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class SummonConfirmCallback implements ResultCallback {

	final SummonListener owner;
	
	SummonConfirmCallback( final SummonListener owner){
		this.owner=owner;
	}
	@Override
	public void onResult(int nStatus, String result) {
		if(GameData.getInstance().getGoldHammer() < owner.owner.extraCount)
			DialogUtil.showMessage("提示", "金锭不足，无法召唤嫦娥！", null);
		else {
			owner.owner.pendingCount = owner.owner.slotCount;
			owner.owner.requestRefresh(owner.owner.pendingCount);
		}
		
	}
}
