/*
 * Click handler for a player row's add button: refuses with a message once the friend list reaches
 * VIP privilege 2's limit, otherwise sends request 2202 and records the pending friend request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AddFriendListener implements ClickListener {

	final PlayerListItem owner;

	AddFriendListener(PlayerListItem host) {
		this.owner = host;
	}

	@Override
	public boolean handle(Widget component) {
		if (GameData.getInstance().partnerList != null && GameData.getInstance().partnerList.length >= VipPayView.getVipPrivilege(2)) {
			DialogUtil.showMessage("提示", "您的好友数已达最大"
					+ VipPayView.getVipPrivilege(2), null);
		} else {
			this.owner.owner.sendPlayerRequest(this.owner.playerIndex, (short)2202);
			this.owner.owner.pendingAction = this.owner.owner.ACTION_REQUEST_FRIEND;
		}

		return true;
	}
}
