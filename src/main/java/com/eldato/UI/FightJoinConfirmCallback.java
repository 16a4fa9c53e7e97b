/*
 * A result callback for the lineup-lock confirmation shown by GuildWarSignupHandler. It sends the
 * apply-join request through that handler's screen, whatever result value it receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

final class FightJoinConfirmCallback implements ResultCallback {
	FightJoinConfirmCallback(GuildWarSignupHandler handler) {
		this.owner = handler;
	}

	@Override
	public void onResult(int result, String s) {
		this.owner.owner.sendApplyJoin();
	}

	final GuildWarSignupHandler owner;
}
