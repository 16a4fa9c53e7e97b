/*
 * Click listener that forwards every click to the owning scene's sendGetPrivilegeYuanBao request
 * and returns true so the click is consumed.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Button listener that requests the privilege yuanbao.
 */
class AIBattleButtonListener implements ClickListener {
    final CityScene owner;

	AIBattleButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(Widget view) {
        owner.sendGetPrivilegeYuanBao();
        return true;
    }
}
