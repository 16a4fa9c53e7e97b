/*
 * Shows help entry 51's title and text when a touch goes down on the widget. Every touch action,
 * including moves and lifts, is reported as handled.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenPanelTouchListener implements TouchListener {
	OpenPanelTouchListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			App
					.getInstance().getGameView().showHelp(
							GameData.getInstance().getHelpTitle(51),
							GameData.getInstance().getHelpText(51));
		}
		return true;
	}
}
