/*
 * Touch handler for the awakening panel's help button: when the finger lifts, it shows the title
 * and text of help entry 54 from GameData through the game view, and it consumes every touch.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class AwakenHelpListener implements TouchListener {
	final EquipAwakenPanel panel;

	AwakenHelpListener(EquipAwakenPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String helpTitle = GameData.getInstance().getHelpTitle(54);
			String helpText = GameData.getInstance().getHelpText(54);
			App.getInstance().getGameView().showHelp(helpTitle,helpText);
		}
		return true;
	}
}
