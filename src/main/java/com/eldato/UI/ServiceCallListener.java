/*
 * Handles a click on the service phone label by calling App.askCallService.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ServiceCallListener implements ClickListener {
	final FeedbackMenu owner;

	ServiceCallListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		App.getInstance().askCallService();
		return true;
	}
}
