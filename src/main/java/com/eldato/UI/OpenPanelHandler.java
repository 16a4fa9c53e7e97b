/*
 * Shows help entry 28 from GameData, its title and text, in the game view's help display, whatever
 * widget was clicked.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenPanelHandler implements ClickListener {
	final HeroMenu owner;

	OpenPanelHandler(HeroMenu heroMenu) {
		this.owner = heroMenu;
	}

	@Override
	public boolean handle(Widget widget) {
		App.getInstance().getGameView()
				.showHelp(
                        GameData.getInstance().getHelpTitle(28),
                        GameData.getInstance().getHelpText(28));
		return true;
	}
}
