package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;

/** Convert harvested items to exp -- update pool gauge. */
class SoulPoolCollectTask implements Runnable {
	final NetResponseHandler owner;
	SoulPoolCollectTask(NetResponseHandler handler) {
		owner = handler;
	}

	public void run() {
		try {
			// This stays null when every harvested spirit is converted, and then harvestedItems
			// becomes null.
			Spirit[] remaining = (Spirit[]) null;
			int totalExp = 0;
			
			// items up to the convert type become EXP, the rest are kept
			for (int index = 0; index < SoulRefineScreen.harvestedItems.length; ++index) {
				Spirit spirit = SoulRefineScreen.harvestedItems[index];
				// Spirits with a category up to convertType are converted. For example, with
				// convertType 2, category 2 becomes EXP and category 3 is kept.
				if (spirit.getCategory() <= owner.owner.convertType) {
					totalExp += spirit.getTotalValue();
				} else {
					remaining = Spirit.appendSpirit(remaining, spirit);
				}
			}

			// send request to server
			GameData.getInstance().addSoulPoolExp(1204, 1, totalExp);
			// update UI and notify player
			owner.owner.poolExpDisplay.setValue(GameData.getInstance().getSoulPoolExp());
			DialogUtil.showMessage("\u63d0\u793a", "\u9b44\u6c60\u7ecf\u9a8c\u63d0\u5347" + totalExp + "\u70b9", null);
			// keep only the unconverted items and clear selections
			SoulRefineScreen.harvestedItems = remaining;
			owner.owner.selectedItem = null;
			owner.owner.selectedHarvestIndex = -1;
			owner.owner.effectQueue = null;
			owner.owner.awaitingServer = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
