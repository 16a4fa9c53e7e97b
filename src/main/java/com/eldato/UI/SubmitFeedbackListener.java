package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class SubmitFeedbackListener implements ActionListener {
	final FeedbackMenu owner;

	SubmitFeedbackListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(GLView view) {
		// Empty text shows an alert and sends nothing. Otherwise the text is sent as feedback type
		// 1.
		if (CommonUtils.isNullOrEmpty(owner.feedbackInput.getText())) {
			DialogUtil.showAlert("提示","请输入反馈内容！",null);
		} else {
			owner.sendProblemFeedback(1, owner.feedbackInput.getText());
		}
		return true;
	}
}
