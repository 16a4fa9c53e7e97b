package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;

/**
 * Button listener that requests the privilege yuanbao.
 */
class AIBattleButtonListener implements ActionListener {
    final CityScene owner;

	AIBattleButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(GLView view) {
        // Sends on every click with no local check, and always reports the click as handled.
        owner.sendGetPrivilegeYuanBao();
        return true;
    }
}
