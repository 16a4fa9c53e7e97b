/*
 * Switches to the management tab with page 1 reloaded; viewState 4 is the only state in which
 * SaveNoticeHandler acts on a save click.
 */
package com.eldato.UI;

class OpenMemberManageHandler implements ClickListener {
	final FactionPanel panel;

	OpenMemberManageHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.refreshTabs();
		panel.tabManage.setNormalBackground(panel.tabSelected);
		panel.updateEffects();
		panel.reloadFactionPage(1);
		if (panel.memberViews != null) {
			panel.updatePageCount(panel.memberViews.length);
		}
		panel.viewState = 4;
		return true;
	}
}
