/*
 * Shows shop help when the help button is clicked: help entry 25 by default, or entry 24 when the
 * shop type is 9. The click is always reported as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class HelpListener implements ClickListener {
	final ItemShopPanel owner;

	HelpListener(ItemShopPanel mallPanel) {
		this.owner = mallPanel;
	}

	@Override
	public boolean handle(Widget view2) {
		String title = GameData.getInstance().getHelpTitle(25);
		String text = GameData.getInstance().getHelpText(25);
		if (ItemShopPanel.shopType == 9) {
			title = GameData.getInstance().getHelpTitle(24);
			text = GameData.getInstance().getHelpText(24);
		}
		App.getInstance().getGameView().showHelp(title, text);
		return true;
	}
}
