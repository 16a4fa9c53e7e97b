/*
 * Closes the battle result popup: the fight panel goes back to state 1, drops its battle view and
 * resumes the city's looping music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class ConfirmClickListener2 implements ClickListener {
	final FactionBattleView owner;

	ConfirmClickListener2(FactionBattleView owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.owner.state = 1;
		this.owner.owner.qualifyingsView = null;
		App.getInstance()
				.playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);

		return true;
	}
}
