/*
 * Confirmation callback that sends an exchange request for the screen's pendingItem, whatever
 * result code the dialog reports.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ExchangeConfirmHandler implements ResultCallback {
	final ExchangeClickHandler parent;
	ExchangeConfirmHandler(ExchangeClickHandler parent) {

		this.parent = parent;
	}

	@Override
	public void onResult(int result, String text) {
		parent.screen.sendExchangeFragment(parent.screen.pendingItem.getSpiritId());

	}

}
