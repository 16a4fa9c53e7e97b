/*
 * Click handler for the faction activity panel's help button: each click opens help entry 31 from
 * GameData in the game view and is reported as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class FactionActivityActionListener implements ClickListener
{
    final FactionActivityPanel panel;

	FactionActivityActionListener(FactionActivityPanel panel)
	{
		super();
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget)
	{
		App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(31),
                GameData.getInstance().getHelpText(31));
		return true;
	}
}
