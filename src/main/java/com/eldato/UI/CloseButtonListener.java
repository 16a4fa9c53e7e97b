package com.eldato.UI;

/**
 * Close button on the main page. It closes the whole panel and consumes the click.
 */
class CloseButtonListener implements ActionListener {
	final FeedbackMenu owner;

	CloseButtonListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(GLView view) {
		owner.close();
		return true;
	}
}
