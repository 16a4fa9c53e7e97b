/*
 * Click handler for the contact input box; it only consumes the click.
 */
package com.eldato.UI;

class ContactInputListener implements ClickListener {
	final FeedbackMenu owner;

	ContactInputListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		return true;
	}
}
