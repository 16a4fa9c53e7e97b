/*
 * Help-panel touch handler: on touch down it opens the game view's help dialog with the title and
 * text of help entry 43, and it consumes every touch event.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShopOpenListener2 implements TouchListener {
	final HistoryMenu owner;
	ShopOpenListener2(HistoryMenu owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(Widget view, MotionEvent motionevent) {
		
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN){
			App.getInstance().getGameView().showHelp(
					GameData.getInstance().getHelpTitle(43),
					GameData.getInstance().getHelpText(43));
		}
		
		return true;
	}
}
