package com.eldato.UI;

class AccountManageListener implements ActionListener {
	final FeedbackMenu owner;

	AccountManageListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(GLView view) {
		// Builds a fresh AccountScreen on every click and switches the panel to the bind page.
		owner.bindPanel = new AccountScreen(owner, owner.getContext());
		owner.state = FeedbackMenu.STATE_BIND;
		return true;
	}
}
