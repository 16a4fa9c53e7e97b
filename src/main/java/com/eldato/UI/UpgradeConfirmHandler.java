/*
 * Confirmation callback that sends an upgrade request keyed by the selected item's quality value,
 * ignoring the dialog result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class UpgradeConfirmHandler implements ResultCallback {
	final UpgradeClickHandler parent;
	UpgradeConfirmHandler(UpgradeClickHandler parent) {

		this.parent = parent;
	}

	@Override
	public void onResult(int result, String text) {
		this.parent.screen.sendUpgrade(this.parent.screen.selectedItem
				.getQuality());
	}

}
