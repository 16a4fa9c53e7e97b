/*
 * Hides the problem-report overlay by clearing showSubmit, which draw and onTouchEvent2 both
 * check.
 */
package com.eldato.UI;

class CloseFeedbackListener implements ClickListener {
	final FeedbackMenu owner;

	CloseFeedbackListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		owner.showSubmit = false;
		return true;
	}
}
