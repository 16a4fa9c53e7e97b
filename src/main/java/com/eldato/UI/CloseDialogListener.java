/*
 * Click handler that resets the city scene's player state and hides the owning menu's power panel,
 * always consuming the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class CloseDialogListener implements ClickListener {
    final FunctionMenu owner;

    CloseDialogListener(FunctionMenu menu) {
        this.owner = menu;
    }

    @Override
    public boolean handle(Widget widget) {
        CityScene.getInstance().resetPlayerState();
        owner.showPowerPanel = false;
        return true;
    }
}
