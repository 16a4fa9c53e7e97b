/*
 * Result callback that closes the first open dialog of mode 26 in the game's message view group,
 * then cancels and clears the shared static reviveTimer, but only while a battle is current.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ClosePanelCallback implements ResultCallback {
	final BossBattlePage owner;

	ClosePanelCallback(BossBattlePage owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int code, String message) {
		GLViewGroup group = App.getInstance().getGameView()
				.getMessageViewGroup();
		if (group != null) {
			int i = group.getChildCount();
			// close the first open dialog of type 26
			for (int j = 0; j < i; j++) {
				// Each child is cast to DialogUtil, so a child of any other type would throw
				// ClassCastException here.
				DialogUtil dialog = (DialogUtil) group
						.getChild(j);
				if (dialog.mode == 26) {
					dialog.close();
					break;
				}
			}
		}
		if ((BossBattlePage.currentBattle != null)
				&& (BossBattlePage.reviveTimer != null)) {
			TimerManager.getInstance().cancelTimer(BossBattlePage.reviveTimer);
			BossBattlePage.reviveTimer = null;
		}
	}
}
