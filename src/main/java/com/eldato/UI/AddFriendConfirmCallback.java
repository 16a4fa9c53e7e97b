/*
 * Dialog callback that, whatever result code arrives, adds the chosen friend to the guard view's
 * selected friends unless already present.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.ResultCallback;

class AddFriendConfirmCallback implements ResultCallback {

	final FriendSelectView owner;
	private final Partner friend;
	
	AddFriendConfirmCallback(FriendSelectView o, Partner f) {
		owner = o;
		friend = f;
	}
	
	@Override
	public void onResult(int result, String text) {
		owner.owner.slotIcons = Partner.addIfAbsent(
				owner.owner.slotIcons, friend);
	}

}
