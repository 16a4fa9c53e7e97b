/*
 * Selects the audit tab, loads the apply list from 0 and sets viewState 3, the state that
 * SummonClickHandler checks.
 */
package com.eldato.UI;

class OpenSummonHandler implements ClickListener {
	final FactionPanel panel;

	OpenSummonHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.refreshTabs();
		panel.tabAudit.setNormalBackground(panel.tabSelected);
		panel.loadApplyList(0);
		panel.viewState = 3;
		return true;
	}
}
