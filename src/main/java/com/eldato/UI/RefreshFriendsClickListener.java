package com.eldato.UI;

/**
 * The farm's "刷新" button beside the friend list: asks the server for the friends' farm states
 * again (1810).
 */
class RefreshFriendsClickListener implements ClickListener {
	final FarmGardenView owner;

	RefreshFriendsClickListener(FarmGardenView owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.sendRefreshFriendState();
		return true;
	}
}
