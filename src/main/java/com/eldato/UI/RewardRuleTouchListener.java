/*
 * Touch listener set on the panel's help button. A down event opens help entry 51's title and text
 * in the game view. It returns true for every event, including moves and ups that open nothing.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

// 帮助按钮触摸监听器
class RewardRuleTouchListener implements TouchListener {
	final FactionBattlePanel panel;

	RewardRuleTouchListener(FactionBattlePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			App.getInstance().getGameView().showHelp(
					GameData.getInstance().getHelpTitle(51),
					GameData.getInstance().getHelpText(51));
		}
		return true;
	}
}
