/*
 * Click handler for the first card's claim button: unless challenge levelOne is in state 1 it
 * shows a not-claimable message naming the challenge; otherwise it stores the id as the panel's
 * itemIndex and sends the claim.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.LiveAndChallengeData;

class RewardSlotOneListener implements ClickListener {
    final RewardPanelView panel;

    RewardSlotOneListener(RewardPanelView panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        if (LiveAndChallengeData.getChallengeState(panel.levelOne) != 1) {
            DialogUtil.showMessage("福利", LiveAndChallengeData.getChallengeName(panel.levelOne) + " 奖励不可领取", null);
        } else {
            panel.panel.itemIndex = panel.levelOne;
            panel.panel.sendChallengeClaim(panel.levelOne);
        }
        return true;
    }
}
