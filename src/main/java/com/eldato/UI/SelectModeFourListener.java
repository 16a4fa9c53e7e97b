package com.eldato.UI;

/**
 * Highlights the achievement tab and sets currentTab to 4. ModeHintListener has no help entry for
 * tab 4, so its hint button does nothing here.
 */
class SelectModeFourListener implements ClickListener {
    final RewardPanel panel;

    SelectModeFourListener(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        if (panel.panelBackground != null) {
            panel.panelBackground = null;
        }
        panel.challengeRewardButton.setNormalBackground(panel.listBackground);
        panel.activityRewardButton.setNormalBackground(panel.listBackground);
        panel.loginRewardButton.setNormalBackground(panel.listBackground);
        panel.achievementRewardButton.setNormalBackground(panel.tabBg);
        panel.currentTab = 4;
        panel.panelBackground = null;
        return true;
    }
}
