/*
 * Confirmation callback for mount advancement: it ignores its arguments and sends request 1602
 * through the mount panel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class MountAdvanceConfirmListener implements ResultCallback {
	final MountAdvanceListener owner;

	MountAdvanceConfirmListener(MountAdvanceListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int id, String extra) {
		this.owner.owner.sendRequest1602();
	}
}
