/*
 * Confirmation callback that sends a convert request keyed by the selected item's quality value,
 * ignoring the dialog result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class TransformConfirmHandler implements ResultCallback {
	final TransformClickHandler parent;
	TransformConfirmHandler(TransformClickHandler parent) {

		this.parent = parent;
	}

	@Override
	public void onResult(int result, String text) {

		this.parent.screen.sendConvert(this.parent.screen.selectedItem
				.getQuality());
	}
}
