/*
 * Click handler for tab 1: it clears panelBackground, shows tabBg on the login reward button and
 * listBackground on the other three, then sets currentTab to 1, which ModeHintListener reads.
 */
package com.eldato.UI;

class SelectModeOneListener implements ClickListener {
    final RewardPanel panel;

    SelectModeOneListener(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        if (panel.panelBackground != null) {
            panel.panelBackground = null;
        }
        panel.challengeRewardButton.setImage(panel.listBackground);
        panel.activityRewardButton.setImage(panel.listBackground);
        panel.loginRewardButton.setImage(panel.tabBg);
        panel.achievementRewardButton.setImage(panel.listBackground);
        panel.currentTab = 1;
        return true;
    }
}
