/*
 * On confirmation, records the row index and target member id on the faction panel, then sends the
 * kick request for that member.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.ResultCallback;

class KickConfirmListener implements ResultCallback{

	final KickClickListener kickClickListener;
	private final int selectedIndex;
	private final FarmStatus s;

	KickConfirmListener(KickClickListener kickClickListener, int index, FarmStatus s) {
		this.kickClickListener = kickClickListener;
		selectedIndex = index;
		this.s = s;

	}

	@Override
	public void onResult(int actionId, String notes) {
		// Both values are set before sendKickMember, so the panel state already names the target
		// during that call.
		this.kickClickListener.rowView.panel.selectedIndex = selectedIndex;
		this.kickClickListener.rowView.panel.pendingStep = this.s.id;

		this.kickClickListener.rowView.panel.sendKickMember(this.s.id);
	}
}
