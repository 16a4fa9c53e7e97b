/*
 * On click asks the player to confirm the bet; OrderConfirmCallback sets betPlaced when the dialog
 * returns.
 */
package com.eldato.UI;

class ConfirmOrderListener implements ClickListener {
	ConfirmOrderListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		DialogUtil.showConfirm("提示", "是否下注？", new OrderConfirmCallback(this),
				null);
		return true;
	}
}
