/*
 * Click handler for one login reward slot: it stores the slot as the panel's itemIndex, then acts
 * on that slot's login state.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.LiveAndChallengeData;

class RewardClaimListener implements ClickListener {
    final RewardPanel panel;
    private final int slotIndex;

    RewardClaimListener(RewardPanel panel, int slotIndex) {
        this.panel = panel;
        this.slotIndex = slotIndex;
    }

    @Override
    public boolean handle(Widget button) {
        panel.itemIndex = slotIndex;
        // State 0 shows a not-claimable message; state 1 marks a request pending and sends the
        // claim; other states, such as 2 after a claim, do nothing.
        if (LiveAndChallengeData.getLoginWealState(panel.loginWealIds[slotIndex]) == 0) {
            DialogUtil.showMessage("福利", "不可领取该奖励", null);
        } else if (LiveAndChallengeData.getLoginWealState(panel.loginWealIds[slotIndex]) == 1) {
            panel.requestPending = true;
            panel.sendLoginRewardRequest();
        }
        return true;
    }
}
