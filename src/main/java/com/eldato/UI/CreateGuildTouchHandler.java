/*
 * Touch listener for the create-faction icon. The pressed look follows ACTION_DOWN and ACTION_UP,
 * and only the release decides whether the create dialog opens; other actions are just consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;
import com.eldato.XianMo_OL.GameData;

class CreateGuildTouchHandler implements TouchListener {
	final FactionPanel panel;

	CreateGuildTouchHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			panel.factionIconButton.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			panel.factionIconButton.setPressed(false);
			// A role with a factionId above 0 is refused before money is checked.
			if (GameData.getInstance().roles[GameData.roleIndex].factionId > 0) {
				DialogUtil.showMessage("提示", "你已在帮派中不可创建帮派！", null);
				return true;
			}
			// Example: 100000 opens the dialog, 99999 shows the shortage message; money is only
			// compared here, not deducted.
			if (GameData.getInstance().getMoney() >= 100000) {
				panel.createDialogOpen = true;
			} else {
				DialogUtil.showMessage("提示", "铜钱不足！", null);
			}
		}
		return true;
	}
}
