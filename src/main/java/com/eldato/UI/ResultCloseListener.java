/*
 * Click handler for the result popup's close button: sends the stop-push request, then hides the
 * popup.
 */
package com.eldato.UI;

// 关闭结果回调
class ResultCloseListener implements ClickListener {
	final FactionBattlePanel panel;

	ResultCloseListener(FactionBattlePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.sendStopPush();
		panel.showResult = false;
		return true;
	}
}
