/*
 * Handles a click on the website link label by calling App.askOpenWebsite.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class OpenSupportListener implements ClickListener {
	final FeedbackMenu owner;

	OpenSupportListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		App.getInstance().askOpenWebsite();
		return true;
	}
}
