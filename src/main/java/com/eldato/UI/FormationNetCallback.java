package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextDataListener;

/**
 * Handles replies to formation requests. On result 0, netType picks which pending local change to
 * apply, and the stored pending indices are then reset to -1.
 */
class FormationNetCallback implements TextDataListener {
	final FormationScreen panel;

	FormationNetCallback(FormationScreen screen) {
		panel = screen;
	}

	@Override
	public void onText(int netType, int result, String strData) {
		try {
			DebugLog.logVerbose("阵型联网", "act =" + netType + ",result =" + result + ",strData =" + strData);
			if (result == 0) {
				if (netType == 1001) {
					FormationScreen.refreshLineup(panel, FormationScreen.selectedLineup);
				}
				if (netType == 1002) {
					FormationScreen.moveHeroToSlot(panel, FormationScreen.selectedLineup.getFormationId(), panel.targetSlot, panel.dragIndex);
					panel.dragIndex = -1;
				}
				if (netType == 1003) {
					FormationScreen.swapSlots(panel, FormationScreen.selectedLineup, panel.pendingFrom, panel.pendingTo);
					panel.pendingFrom = -1;
					panel.pendingTo = -1;
				}
				if (netType == 1004) {
					panel.unequipSlot(FormationScreen.selectedLineup, panel.pendingFrom);
					panel.pendingFrom = -1;
				}
				if (netType == 1005) {
					FormationScreen.applyRewardLineup(panel, FormationScreen.selectedLineup);
					panel.rewardPending = true;
					App.getInstance().playSound(GameData.rewardSoundId, 100, 1);
				}
				// Any successful reply marks FunctionMenu for a refresh.
				FunctionMenu.needsRefresh = true;
			} else {
				// On failure the pending drag and source indices are cleared. If CityScene handles
				// the error, it returns before busy is cleared.
				panel.dragIndex = -1;
				panel.pendingFrom = -1;
				if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
					return;
				}
			}
			// Clearing busy lets the card drag handler send its next request.
			panel.busy = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
