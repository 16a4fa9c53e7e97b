/*
 * Click handler for tab 2: it clears panelBackground, shows tabBg on the activity reward button
 * and listBackground on the rest, then sets currentTab to 2, which ModeHintListener reads.
 */
package com.eldato.UI;

class SelectModeTwoListener implements ClickListener {
    final RewardPanel panel;

    SelectModeTwoListener(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        if (panel.panelBackground != null) {
            panel.panelBackground = null;
        }
        panel.challengeRewardButton.setImage(panel.listBackground);
        panel.activityRewardButton.setImage(panel.tabBg);
        panel.loginRewardButton.setImage(panel.listBackground);
        panel.achievementRewardButton.setImage(panel.listBackground);
        panel.currentTab = 2;
        return true;
    }
}
