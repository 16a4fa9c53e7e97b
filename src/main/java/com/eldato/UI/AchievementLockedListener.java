/*
 * Click handler for the achievement reward button: when the player's achievement count is below
 * the panel's totalAchievements it shows a dialog naming that total, and it always reports the
 * click handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AchievementLockedListener implements ClickListener {
    final RewardPanel panel;

    AchievementLockedListener(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        if (GameData.getInstance().achievementCount < panel.totalAchievements) {
            DialogUtil.showSized("成就", "无法领取，当前奖励需成就达到 <0xffff0000>" + panel.totalAchievements + "</>", null, 10);
        }
        return true;
    }
}
