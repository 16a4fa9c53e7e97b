/*
 * A click listener for the guild war button. It compares the server time with the static window
 * times on GuildActivityScreen. Before signUpStartTime it offers a sign-up confirmation, unless
 * the faction has already signed up. Between signUpStartTime and signUpEndTime it joins or shows
 * the ranking. Between signUpEndTime and participateEndTime it shows the ranking only when the
 * signup button is shown. At any other time, or when the activity check fails, nothing happens.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

final class GuildWarSignupHandler implements ClickListener {
	GuildWarSignupHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		if (GuildActivityScreen.checkActivityAvailable(this.owner.selectedActivity.id, true)) {
			if (GameData.getServerTime() < GuildActivityScreen.signUpStartTime) {
				if (GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
					DialogUtil.showMessage("提示", "帮派战已报名", null);
				} else {
					DialogUtil.showConfirm("帮派战", "报名参加帮派战，|是否报名？", new SignupConfirmCallback(this), null);
				}
			} else if (GuildActivityScreen.signUpStartTime <= GameData.getServerTime()
					&& GameData.getServerTime() < GuildActivityScreen.signUpEndTime) {
				// Inside the sign-up window, entry opens only from eventStartTime on. A joinStatus
				// of 1 shows the war info (rank, joined members) at once; otherwise a lineup-lock warning is
				// confirmed first.
				if (GameData.getServerTime() >= GuildActivityScreen.eventStartTime) {
					if (GameData.getInstance().roles[GameData.roleIndex].joinStatus == 1) {
						this.owner.sendFactionRanking2(1);
					} else {
						DialogUtil.showConfirm("帮派战", "参与时间截止后，您此次帮派战的参战阵容及相关战力将不可更改。",
								new FightJoinConfirmCallback(this), null);
					}
				} else {
					DialogUtil.showMessage("提示", "参与时间未到", null);
				}
			} else if (GuildActivityScreen.signUpEndTime <= GameData.getServerTime()
					&& GameData.getServerTime() < GuildActivityScreen.participateEndTime) {
				// A signupStatus of 1 makes the button visible first, so the isShown check that
				// follows can pass on the same click.
				if (GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
					this.owner.signupButton.setVisible(true);
				}
				if (this.owner.signupButton.isShown()) {
					this.owner.sendFactionRanking2(1);
				}
			}
		}
		return true;
	}

	final GuildActivityScreen owner;
}
