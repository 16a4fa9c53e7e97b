package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;

/**
 * Marks the reward as ready and unlocks function 33 while the city scene exists.
 */
class BattleFlagUnlockListener implements ResultCallback {
    final CityScene owner;

    BattleFlagUnlockListener(CityScene owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int i, String s) {
        // Does nothing once the static scene instance is gone, so a late callback changes neither
        // the reward flag nor the menu.
        if (CityScene.instance != null) {
            GameData.getInstance().rewardReady = true;
            FunctionMenu.getInstance().setFunctionLocked(33, true);
            // The field is reassigned because the array to keep is the one ensureFunctionPresent
            // returns.
            owner.awardButtons = FunctionMenu.ensureFunctionPresent(owner.awardButtons, 33);
        }
    }
}
