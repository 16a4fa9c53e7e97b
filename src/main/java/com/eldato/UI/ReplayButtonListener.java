/*
 * On click shows a dialog asking to confirm watching the battle replay, answered through
 * ReplayConfirmCallback.
 */
package com.eldato.UI;

class ReplayButtonListener implements ClickListener {
	ReplayButtonListener(BattleResultPanel panel) {
		this.owner = panel;
	}

	final BattleResultPanel owner;

	@Override
	public boolean handle(Widget widget) {
		DialogUtil.showConfirm("跨服战记录", "观看战斗回放|是否确定？",
				new ReplayConfirmCallback(this), null);
		return true;
	}
}
