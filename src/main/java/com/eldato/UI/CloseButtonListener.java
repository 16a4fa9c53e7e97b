/*
 * Closes the whole feedback menu when its top-right close button is clicked.
 */
package com.eldato.UI;

class CloseButtonListener implements ClickListener {
	final FeedbackMenu owner;

	CloseButtonListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		owner.close();
		return true;
	}
}
