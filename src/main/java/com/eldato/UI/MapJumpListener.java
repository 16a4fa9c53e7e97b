/*
 * Opens a help page on click, using help entry 19 when EquipSoulPanel.mode is 1 and entry 10
 * otherwise, with the title and text taken from GameData.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class MapJumpListener implements ClickListener {
    final EquipSoulPanel parent;

    MapJumpListener(EquipSoulPanel equipSoulPanel) {
        this.parent = equipSoulPanel;
    }

    public boolean handle(Widget view) {
    	int type = (EquipSoulPanel.mode == 1 ? 19 : 10);
        App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(type), GameData.getInstance().getHelpText(type));
        return true;
    }
}
