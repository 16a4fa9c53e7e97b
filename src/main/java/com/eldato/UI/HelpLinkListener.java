/*
 * Touch listener for the convert panel's help button. On finger release it shows GameData's help
 * title and text for id 52 in the game view, and it reports every touch as consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

// 装备转换界面帮助按钮的触摸监听
class HelpLinkListener implements TouchListener {
	final EquipConvertPanel owner;

	HelpLinkListener(EquipConvertPanel loginPanel) {
		this.owner = loginPanel;
	}

	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String helpTitle = GameData.getInstance().getHelpTitle(52);
			String helpText = GameData.getInstance().getHelpText(52);
			App.getInstance().getGameView().showHelp(helpTitle, helpText);
		}
		return true;
	}
}
