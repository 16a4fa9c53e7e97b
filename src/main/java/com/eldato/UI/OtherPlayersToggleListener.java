/*
 * Stores the show-other-players toggle in CityScene.cfgFlagTwo and applies the same value to the
 * city scene through setAllRolesState.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;

class OtherPlayersToggleListener implements ClickListener {
	final FeedbackMenu owner;

	OtherPlayersToggleListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		DebugLog.logVerbose(FeedbackMenu.LOG_TAG, "GLCheckBox监听回调");
		CityScene.cfgFlagTwo = owner.otherPlayersToggle.isChecked();
		CityScene.getInstance().setAllRolesState(CityScene.cfgFlagTwo);
		return true;
	}
}
