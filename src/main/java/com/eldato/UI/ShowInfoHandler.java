/*
 * Click listener that shows help entry 2, or entry 1 when the screen is in mode 1, through the
 * game view's help popup.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShowInfoHandler implements ClickListener {
	final SoulRefineScreen screen;

	ShowInfoHandler(SoulRefineScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {

		String title = GameData.getInstance().getHelpTitle(2);
		String text = GameData.getInstance().getHelpText(2);
		// Mode 1 replaces the default entry fetched just above.
		if (screen.screenMode == 1) {
			title = GameData.getInstance().getHelpTitle(1);
			text = GameData.getInstance().getHelpText(1);
		}

		App.getInstance().getGameView().showHelp(title, text);
		return true;
	}
}
