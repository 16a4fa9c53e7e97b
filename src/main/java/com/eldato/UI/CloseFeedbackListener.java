package com.eldato.UI;

class CloseFeedbackListener implements ActionListener {
	final FeedbackMenu owner;

	CloseFeedbackListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(GLView view) {
		// Hides only the feedback form; the main page stays open.
		owner.showSubmit = false;
		return true;
	}
}
