/*
 * Runs when the auto-refine confirmation returns and switches the shared SoulRefineScreen into
 * refining mode. The auto button becomes a cancel button with the convert-button backgrounds, and
 * the other controls are locked. The result code and text are not read.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class AutoRefineConfirmHandler implements ResultCallback {
	final AutoRefineClickHandler parent;
	AutoRefineConfirmHandler(AutoRefineClickHandler parent) {

		this.parent = parent;
	}

	@Override
	public void onResult(int result, String text) {

		// Once refining is true, a repeated confirmation leaves the screen unchanged.
		if (!this.parent.screen.refining) {
			this.parent.screen.autoPanelOpen = false;
			this.parent.screen.outsideTouchTimer = 1;
			this.parent.screen.autoRefineBtn.setText("取消");
			this.parent.screen.autoRefineBtn.setNormalBackground(this.parent.screen.convertButton);
			this.parent.screen.autoRefineBtn.setFocusBackground(this.parent.screen.convertButtonPress);
			this.parent.screen.refining = true;

			// Back, advanced refine, convert, harvest, both tabs and help are disabled so nothing
			// else can start while refining. The three image buttons also swap to their dim icons.
			this.parent.screen.backBtn.setEnabled(false);
			this.parent.screen.advancedRefineBtn.setEnabled(false);
			this.parent.screen.convertBtn.setEnabled(false);
			this.parent.screen.harvestBtn.setEnabled(false);
			this.parent.screen.tab1Btn.setImage(this.parent.screen.tab1IconDim);
			this.parent.screen.tab1Btn.setEnabled(false);
			this.parent.screen.tab2Btn.setImage(this.parent.screen.tab2IconDim);
			this.parent.screen.tab2Btn.setEnabled(false);
			this.parent.screen.helpToggle.setImage(this.parent.screen.helpButtonDim);
			this.parent.screen.helpToggle.setEnabled(false);
		}

	}

}
