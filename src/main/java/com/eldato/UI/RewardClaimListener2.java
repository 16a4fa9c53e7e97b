/*
 * Click listener for the claim button at index in a RewardView: when the award state of that
 * entry's level is 0 it only shows a refusal; otherwise it marks a request pending on the
 * RewardPanel, remembers the index and sends the activity claim for that level.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.LiveAndChallengeData;

class RewardClaimListener2 implements ClickListener {
	final RewardView owner;
	private final int index;

	RewardClaimListener2(RewardView owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public boolean handle(Widget widget) {
		if (LiveAndChallengeData.getLiveAwardState(this.owner.levels[this.index]) == 0) {
			DialogUtil.showMessage("福利", "活跃度不足，无法领取该奖励", null);
		} else {
			this.owner.owner.requestPending = true;
			this.owner.owner.itemIndex = this.index;
			this.owner.owner.sendActivityClaim(this.owner.levels[this.index]);
		}
		return true;
	}
}
