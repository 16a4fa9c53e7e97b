/*
 * Shows help from GameData through the game view: entry 45 in HeroMenu mode 1 and entry 46 in mode
 * 5. Other modes do nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenItemListHandler implements ClickListener {
    final HeroMenu owner;

    OpenItemListHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        if (owner.mode == 1) {
            App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(45), GameData.getInstance().getHelpText(45));
        } else if (owner.mode == 5) {
            App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(46), GameData.getInstance().getHelpText(46));
        }
        return true;
    }
}
