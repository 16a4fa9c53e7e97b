/*
 * Copies the music toggle's checked state into CityScene.cfgSoundEnabled and SoundPlayer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.util.SoundPlayer;

class MusicToggleListener implements ClickListener {
	final FeedbackMenu owner;

	MusicToggleListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		CityScene.cfgSoundEnabled = owner.musicToggle.isChecked();
		SoundPlayer.setSoundEnabled(CityScene.cfgSoundEnabled);
		// When the toggle is on, pending music resumes; when it is off, music is paused.
		if (CityScene.cfgSoundEnabled) {
			App.getInstance().playPendingMusic();
		} else {
			App.getInstance().pauseMusic();
		}
		return true;
	}
}
