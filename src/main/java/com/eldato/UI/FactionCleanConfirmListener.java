/*
 * Runs after the one-tap clean confirmation. It checks the player's gold against the cost fixed
 * when the dialog was shown, and either sends a mode 1 sweep request or reports that there is not
 * enough gold.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class FactionCleanConfirmListener implements ResultCallback {
	final FactionCleanAllListener owner;

	private final int cost;
	FactionCleanConfirmListener(FactionCleanAllListener owner,int cost)
	{
		this.owner = owner;
		this.cost = cost;
	}
	@Override
	public void onResult(int code, String message) {
		if (GameData.getInstance().getGoldHammer() >= cost) {
			// 一键打扫
			owner.owner.sweepMode = 1;
			owner.owner.sendSweepRequest(owner.owner.sweepMode);
		} else {
			DialogUtil.showMessage(
					"提示",
					"金锭不足，无法打扫！", null);
		}
	}	
}
