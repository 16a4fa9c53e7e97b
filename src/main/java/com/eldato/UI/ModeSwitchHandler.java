/*
 * Click handler that drops the panel background, gives the challenge tab button the tab image and
 * the other three buttons the list background, and sets currentTab to 3.
 */
package com.eldato.UI;

class ModeSwitchHandler implements ClickListener {
    final RewardPanel owner;

    ModeSwitchHandler(RewardPanel rewardPanel) {
        owner = rewardPanel;
    }

    @Override
    public boolean handle(Widget sender) {
        if (owner.panelBackground != null)
            owner.panelBackground = null;
        owner.challengeRewardButton.setImage(owner.tabBg);
        owner.activityRewardButton.setImage(owner.listBackground);
        owner.loginRewardButton.setImage(owner.listBackground);
        owner.achievementRewardButton.setImage(owner.listBackground);
        owner.currentTab = 3;
        return true;
    }
}
