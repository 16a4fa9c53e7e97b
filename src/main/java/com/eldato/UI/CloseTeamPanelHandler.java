package com.eldato.UI;

final class CloseTeamPanelHandler implements ClickListener {
	CloseTeamPanelHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		// The members are refreshed and the callback is told only when a guild is pending. The
		// skip button is hidden either way.
		if (this.owner.pendingGuild != null) {
			this.owner.pendingGuild.refreshMembers();
			this.owner.requestCallback.onResult(this.owner.requestId, "");
		}
		this.owner.skipButton.setVisible(false);
		return true;
	}

	final GuildActivityScreen owner;
}
