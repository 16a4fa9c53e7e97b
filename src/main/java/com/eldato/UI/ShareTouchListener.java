/*
 * Touch listener that shows the help entry with id 56 on finger-up; every touch event is reported
 * as consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShareTouchListener
implements TouchListener
{
    final GameData2 owner;

     ShareTouchListener(GameData2 explore)
    {
        owner = explore;
    }

	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP)
        {
            String s = GameData.getInstance().getHelpTitle(56);
            String s1 = GameData.getInstance().getHelpText(56);
            App.getInstance().getGameView().showHelp(s, s1);
        }
        return true;
	}
    
}
