package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Button listener that clears the panel flag and releases the cached panel images.
 */
class ClearStateButtonListener implements ClickListener {
    final CityScene owner;

	ClearStateButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(Widget view) {
        // Both image references are dropped with the flag, so no old panel image stays referenced
        // once the panel is hidden.
        owner.viewingBattleLog = false;
        owner.cachedImageEg = null;
        owner.buttonEh = null;
        return true;
    }
}
