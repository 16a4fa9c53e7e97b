/*
 * Handles server replies to the formation screen's requests, acting on codes 1001 to 1005 to
 * apply, place, swap, remove or upgrade on the shared currentFormation with indices the screen
 * stored before sending. requestPending is cleared on success and on failure; only a thrown
 * exception leaves it set.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextDataListener;

class FormationNetCallback implements TextDataListener {
	final FormationScreen panel;

	FormationNetCallback(FormationScreen screen) {
		panel = screen;
	}

	@Override
	public void onText(int netType, int result, String strData) {
		try {
			DebugLog.logVerbose("阵型联网", "act =" + netType + ",result =" + result + ",strData =" + strData);
			// Result 0 is success. Codes are tested separately, so an unknown code only sets
			// FunctionMenu's refresh flag.
			if (result == 0) {
				if (netType == 1001) {
					panel.applyFormation(FormationScreen.currentFormation);
				}
				if (netType == 1002) {
					panel.showPlaceMessage(FormationScreen.currentFormation.getFormationId(), panel.targetSlot, panel.dragIndex);
					panel.dragIndex = -1;
				}
				if (netType == 1003) {
					// Swap and remove use dragSlot and targetSlot set before sending, then reset
					// them so the next drag starts clean.
					panel.swapSlots(FormationScreen.currentFormation, panel.dragSlot, panel.targetSlot);
					panel.dragSlot = -1;
					panel.targetSlot = -1;
				}
				if (netType == 1004) {
					panel.removeHeroFromSlot(FormationScreen.currentFormation, panel.dragSlot);
					panel.dragSlot = -1;
				}
				if (netType == 1005) {
					panel.showUpgradeTip(FormationScreen.currentFormation);
					panel.refreshPending = true;
					App.getInstance().playSound(GameData.rewardSound, 100, 1);
				}
				FunctionMenu.needsRefresh = true;
			} else {
				// On failure the pending drag and source indices are cleared. If CityScene handles
				// the error, busy is cleared before it returns.
				panel.dragIndex = -1;
				panel.dragSlot = -1;
				if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
					panel.requestPending = false;
					return;
				}
			}
			panel.requestPending = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
