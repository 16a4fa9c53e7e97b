/*
 * Opens the game view's help screen with the title and text of help entry 29, and always consumes
 * the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class HelpButtonListener implements ClickListener {
	final BuyMoneyMenu panel;
	HelpButtonListener(BuyMoneyMenu p) {
		this.panel = p;
	}
	@Override
	public boolean handle(Widget view) {
		App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(29), GameData.getInstance().getHelpText(29));
		return true;
	}
}
