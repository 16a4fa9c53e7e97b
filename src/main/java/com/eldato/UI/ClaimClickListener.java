/*
 * Claim button handler for one reward row: it requests the task by id if progress is at least 1,
 * else shows a message; the click is always consumed.
 */
package com.eldato.UI;

class ClaimClickListener implements ClickListener {

	private final int index;
	final RewardItem owner;

	ClaimClickListener(RewardItem owner, int i) {
		this.owner = owner;
		this.index = i;
	}

	@Override
	public boolean handle(Widget view) {

		if (ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].progress[index] >= 1)
		{
			// selectedReward is stored first because RewardResultListener reads it when the reply
			// arrives.
			owner.panel.selectedReward = index;
			owner.panel.requestActivityDetail(ExchangeActivityPanel.activities[ExchangeActivityPanel.selectedIndex].taskIds[index]);
		} else {
			DialogUtil.showMessage("提示", "未达到完成条件！", null);
		}

		return true;
	}

}
