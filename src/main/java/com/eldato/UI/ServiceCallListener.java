package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Second service link. It asks the app to place the service call.
 */
class ServiceCallListener implements ActionListener {
	final FeedbackMenu owner;

	ServiceCallListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(GLView view) {
		App.getInstance().askCallService();
		return true;
	}
}
