/*
 * On click asks to confirm the bet; OrderConfirmCallbackB sets betPlaced when the dialog returns.
 */
package com.eldato.UI;

class ConfirmOrderListenerB implements ClickListener {
	ConfirmOrderListenerB(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		DialogUtil.showConfirm("提示", "是否下注？", new OrderConfirmCallbackB(this), null);
		return true;
	}
}
