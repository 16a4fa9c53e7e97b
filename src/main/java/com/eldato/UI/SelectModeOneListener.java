package com.eldato.UI;

/**
 * Highlights the login tab and sets currentTab to 1, which ModeHintListener maps to help entry 5.
 * The other three tab buttons are reset to listBackground.
 */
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
        panel.challengeRewardButton.setNormalBackground(panel.listBackground);
        panel.activityRewardButton.setNormalBackground(panel.listBackground);
        panel.loginRewardButton.setNormalBackground(panel.tabBg);
        panel.achievementRewardButton.setNormalBackground(panel.listBackground);
        panel.currentTab = 1;
        return true;
    }
}
