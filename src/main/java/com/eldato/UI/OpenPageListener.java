/*
 * Click handler on the panel's reward rule label that opens help entry 55's title and text in the
 * game view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

// 奖励规则按钮回调
class OpenPageListener implements ClickListener {
	final FactionBattlePanel panel;

	OpenPageListener(FactionBattlePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		App.getInstance().getGameView().showHelp(
				GameData.getInstance().getHelpTitle(55),
				GameData.getInstance().getHelpText(55));
		return true;
	}
}
