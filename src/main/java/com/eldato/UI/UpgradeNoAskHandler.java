/*
 * Callback for the upgrade dialog's no-ask option: result 1 turns the static showTip flag off, and
 * any other result turns it back on.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class UpgradeNoAskHandler implements ResultCallback {
	final UpgradeClickHandler parent;
	UpgradeNoAskHandler(UpgradeClickHandler parent) {

		this.parent = parent;
	}

	@Override
	public void onResult(int result, String text) {
		if (result == 1) {
			SoulRefineScreen.showTip = false;
		}
		else {
			SoulRefineScreen.showTip = true;
		}
		
	}

}
