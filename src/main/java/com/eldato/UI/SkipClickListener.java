/*
 * Ends the battle at once and resumes the city's looping music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class SkipClickListener implements ClickListener {
	final FactionBattleView owner;

	SkipClickListener(FactionBattleView owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		if (this.owner.battleEngine != null) {
			// The result passed on comes from the battle JSON, so skipping still shows the
			// server's outcome. Without an engine only the music changes.
			this.owner.battleEngine.forceEnd();
			this.owner.owner.qualifyingsView.onResult(this.owner.result, "");
		}
		App.getInstance()
				.playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		return true;
	}
}
