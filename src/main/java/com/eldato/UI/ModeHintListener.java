/*
 * Click handler for the reward panel's help button: it picks a help entry from the panel's
 * currentTab and shows that entry's title and text in the game view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ModeHintListener implements ClickListener {
    final RewardPanel panel;

    ModeHintListener(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget button) {
        // Tab 1 maps to help entry 5, tab 2 to 6 and tab 3 to 7; any other tab, such as 4, shows
        // nothing.
        if (panel.currentTab == 2) {
            App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(6), GameData.getInstance().getHelpText(6));
        } else if (panel.currentTab == 3) {
            App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(7), GameData.getInstance().getHelpText(7));
        } else if (panel.currentTab == 1) {
            App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(5), GameData.getInstance().getHelpText(5));
        }
        return true;
    }
}
