/*
 * Switches the panel to the member tab, reloads page 1 and sets viewState 2.
 */
package com.eldato.UI;

class OpenMemberListHandler implements ClickListener {
	final FactionPanel panel;

	OpenMemberListHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.refreshTabs();
		panel.tabMember.setNormalBackground(panel.tabSelected);
		panel.updateEffects();
		panel.reloadFactionPage(1);
		// The page count is updated only when member views exist after the reload.
		if (panel.memberViews != null) {
			panel.updatePageCount(panel.memberViews.length);
		}
		panel.viewState = 2;
		return true;
	}
}
