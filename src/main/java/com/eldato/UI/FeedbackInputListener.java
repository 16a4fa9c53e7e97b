/*
 * Click handler for the feedback text box; it consumes the click without doing anything else.
 */
package com.eldato.UI;

class FeedbackInputListener implements ClickListener {
	final FeedbackMenu owner;

	FeedbackInputListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		return true;
	}
}
