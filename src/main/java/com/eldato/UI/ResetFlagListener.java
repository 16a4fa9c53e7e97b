/*
 * Click handler that resets the city scene's player state and hides the owning menu's quick-add
 * panel, always consuming the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class ResetFlagListener implements ClickListener {
    final FunctionMenu owner;

    ResetFlagListener(FunctionMenu menu) {
        this.owner = menu;
    }

    @Override
    public boolean handle(Widget widget) {
        CityScene.getInstance().resetPlayerState();
        owner.showQuickAddPanel = false;
        return true;
    }
}
