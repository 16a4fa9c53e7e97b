/*
 * Click handler for the second card's claim button: a levelTwo challenge not in state 1 gets a
 * not-claimable message; a state-1 one sets itemIndex to its id and sends the claim.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.LiveAndChallengeData;

class RewardSlotTwoListener implements ClickListener {
    final RewardPanelView panel;

    RewardSlotTwoListener(RewardPanelView panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        if (LiveAndChallengeData.getChallengeState(panel.levelTwo) != 1) {
            DialogUtil.showMessage("福利", LiveAndChallengeData.getChallengeName(panel.levelTwo) + " 奖励不可领取", null);
        } else {
            panel.panel.itemIndex = panel.levelTwo;
            panel.panel.sendChallengeClaim(panel.levelTwo);
        }
        return true;
    }
}
