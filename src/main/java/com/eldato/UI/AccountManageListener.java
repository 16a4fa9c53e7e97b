package com.eldato.UI;

class AccountManageListener implements ClickListener {
	final FeedbackMenu owner;

	AccountManageListener(FeedbackMenu panel) {
		this.owner = panel;
	}

	@Override
	public boolean handle(Widget view) {
		// Builds a fresh AccountScreen on every click and switches the panel to the bind page.
		owner.bindPanel = new AccountScreen(owner, owner.getContext());
		owner.state = FeedbackMenu.STATE_BIND;
		// Asks the server for the current bindings (2606); the reply fills the screen's texts.
		owner.sendBindRequest(owner.bindPanel);
		return true;
	}
}
