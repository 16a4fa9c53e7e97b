/*
 * Touch listener tied to a GameContext2. On finger release it shows GameData's help title and text
 * for id 57 in the game view, and it reports every touch as consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ServiceLinkListener implements TouchListener{
	
	final GameContext2 owner;
	ServiceLinkListener(GameContext2 owner) {
		this.owner = owner;
	}
	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String helpTitle = GameData.getInstance().getHelpTitle(57);
			String helpText = GameData.getInstance().getHelpText(57);
			App.getInstance().getGameView().showHelp(helpTitle,helpText);
		}
		return true;
	}
}
