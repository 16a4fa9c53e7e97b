/*
 * Confirmation callback that, on any result, asks the owning row's faction panel to send the
 * impeach request, ignoring both arguments.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ImpeachConfirmListener implements ResultCallback{

	final ImpeachClickListener parent;

	ImpeachConfirmListener(ImpeachClickListener impeachClickListener) {
		parent = impeachClickListener;
	}

	@Override
	public void onResult(int actionId, String notes) {
		parent.row.panel.sendImpeachRequest();
	}
}
