/*
 * Click handler that hides its panel's faction info popup; the next draw no longer shows it.
 */
package com.eldato.UI;

// 关闭帮派信息回调
class FactionInfoCloseListener implements ClickListener {
	final FactionBattlePanel panel;

	FactionInfoCloseListener(FactionBattlePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.showFactionInfo = false;
		return true;
	}
}
