package com.eldato.UI;

/**
 * "问题反馈" button of the main page: opens the feedback form over it (CloseFeedbackListener hides
 * it again, SubmitFeedbackListener sends it with command 347).
 */
class OpenFeedbackListener implements ClickListener {
	final FeedbackMenu owner;

	OpenFeedbackListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		owner.showSubmit = true;
		return true;
	}
}
