/*
 * A result callback for the guild war sign-up confirmation. It sends the join-apply request
 * through the handler's screen, whatever result value it receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

final class SignupConfirmCallback implements ResultCallback {
	SignupConfirmCallback(GuildWarSignupHandler handler) {
		this.owner = handler;
	}

	@Override
	public void onResult(int result, String s) {
		this.owner.owner.sendJoinApply();
	}

	final GuildWarSignupHandler owner;
}
