/*
 * Copies the sound-effect toggle's checked state into CityScene.cfgMusicEnabled and passes the
 * same value to SoundPlayer2.setEnabled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.util.SoundPlayer2;

class SoundToggleListener2 implements ClickListener {
	final FeedbackMenu owner;

	SoundToggleListener2(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		CityScene.cfgMusicEnabled = owner.soundToggle.isChecked();
		SoundPlayer2.setEnabled(CityScene.cfgMusicEnabled);
		return true;
	}
}
