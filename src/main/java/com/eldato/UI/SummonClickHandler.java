/*
 * In viewState 3, a role with factionRole above 0 gets the gather confirm; any other click
 * refreshes the faction list at curPage.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SummonClickHandler implements ClickListener {
	final FactionPanel panel;

	SummonClickHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		if (panel.viewState == 3 && GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
			DialogUtil.showConfirm("召集", "召集需要<img>/ui/menu_icon_yb.png</>10金锭|是否确定？", new SummonConfirm(this), null);
		} else {
			panel.sendGetFactionList(panel.curPage);
		}
		// selfRankOpen is cleared on both paths.
		panel.selfRankOpen = false;
		return true;
	}
}
