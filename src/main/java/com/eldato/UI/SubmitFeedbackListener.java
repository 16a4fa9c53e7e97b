/*
 * Handles a click on the submit button for the problem report.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class SubmitFeedbackListener implements ClickListener {
	final FeedbackMenu owner;

	SubmitFeedbackListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		// Text that isNullOrEmpty rejects only shows a prompt; any other text is sent as problem
		// type 1.
		if (CommonUtils.isNullOrEmpty(owner.feedbackInput.getText())) {
			DialogUtil.showMessage("提示","请输入反馈内容！",null);
		} else {
			owner.sendProblemFeedback(1, owner.feedbackInput.getText());
		}
		return true;
	}
}
