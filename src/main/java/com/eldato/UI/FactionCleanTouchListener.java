/*
 * Opens help entry 49 when the dialog's help button is pressed down. It returns true for every
 * touch action, so the help button consumes its whole gesture and not just the press.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class FactionCleanTouchListener implements TouchListener {

	final FactionCleanDialog owner;

	FactionCleanTouchListener(FactionCleanDialog owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget source, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			App.getInstance()
					.getGameView()
					.showHelp(GameData.getInstance().getHelpTitle(49),
							GameData.getInstance().getHelpText(49));
		}

		return true;
	}

}
