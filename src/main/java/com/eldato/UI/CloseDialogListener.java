package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class CloseDialogListener implements ActionListener {
    final FunctionMenu owner;

    CloseDialogListener(FunctionMenu menu) {
        this.owner = menu;
    }

    @Override
    public boolean handle(GLView widget) {
        // Resets the city scene's player state and hides the power panel; the event is consumed.
        CityScene.getInstance().resetPlayerState();
        owner.showPowerPanel = false;
        return true;
    }
}
