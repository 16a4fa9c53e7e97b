/*
 * Click handler for tab 4: it drops the panel's background reference, gives the achievement reward
 * button the tabBg image and the other three listBackground, and sets currentTab to 4.
 */
package com.eldato.UI;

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
        panel.challengeRewardButton.setImage(panel.listBackground);
        panel.activityRewardButton.setImage(panel.listBackground);
        panel.loginRewardButton.setImage(panel.listBackground);
        panel.achievementRewardButton.setImage(panel.tabBg);
        panel.currentTab = 4;
        panel.panelBackground = null;
        return true;
    }
}
