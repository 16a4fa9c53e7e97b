/*
 * Mirrors the menu's open state into clickLocked, so the board list ignores taps while the menu is
 * open.
 */
package com.eldato.bbs;

import com.eldato.XianMo_OL.DebugLog;

final class MenuOpenListener implements BooleanCallback {
	final XianmoBBSActivity activity;

	MenuOpenListener(XianmoBBSActivity bbsactivity) {
		activity = bbsactivity;
	}

	@Override
	public void onResult(boolean isOpen) {
		DebugLog.logInfo("\u6253\u5f00\u83dc\u5355", "isOpen = " + isOpen);
		activity.clickLocked = isOpen;
	}
};
