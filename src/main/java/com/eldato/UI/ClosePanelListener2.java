/*
 * Click handler that closes the owning faction battle panel and reports the click handled.
 */
package com.eldato.UI;

class ClosePanelListener2 implements ClickListener {
	final FactionBattlePanel panel;

	ClosePanelListener2(FactionBattlePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		this.panel.close();
		return true;
	}
}
