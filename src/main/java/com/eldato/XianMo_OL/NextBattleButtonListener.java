package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Button listener that skips the replayed battle to its end and switches the auto-state.
 */
class NextBattleButtonListener implements ClickListener {
    final CityScene owner;

    NextBattleButtonListener(CityScene owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget view) {
        // Without a battle object the click is still consumed, but nothing ends and autoState
        // keeps its value.

        if (owner.battle != null) {
            owner.battle.forceEnd();
            App.getInstance().playMusic(GameData.winMusic, 100, false);
            // Uses the win music and autoState 3, the same values BattleEndListener sets on a win.
            owner.autoState = 3;
        }
        return true;
    }
}
