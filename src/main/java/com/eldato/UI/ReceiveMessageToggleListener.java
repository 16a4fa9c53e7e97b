/*
 * Sends the opposite of debugFlagG as a consent request: 0 when the flag is set, 1 when it is
 * clear. The flag itself is not changed here.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class ReceiveMessageToggleListener implements ClickListener {
	final FeedbackMenu owner;

	ReceiveMessageToggleListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		if (CityScene.debugFlagG) {
			owner.sendConsentRequest(0);
		} else {
			owner.sendConsentRequest(1);
		}
		return true;
	}
}
