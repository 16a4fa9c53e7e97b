/*
 * Selects the tabImpeach tab, rebuilds the help items and sets viewState 8; unlike the member
 * tabs, it reloads no page.
 */
package com.eldato.UI;

class OpenRecordHandler implements ClickListener {
	final FactionPanel panel;

	OpenRecordHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.refreshTabs();
		panel.tabImpeach.setNormalBackground(panel.tabSelected);
		panel.updateEffects();
		panel.buildHelpItems();
		panel.viewState = 8;
		return true;
	}
}
