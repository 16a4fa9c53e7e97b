package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ClosePanelCallback implements ResultCallback {
	final BossBattlePage owner;

	ClosePanelCallback(BossBattlePage paramBossBattlePage) {
		this.owner = paramBossBattlePage;
	}

	@Override
	public void onResult(int paramInt, String paramString) {
		GLViewGroup localGLViewGroup = App.getInstance().getGameView()
				.getMessageViewGroup();
		if (localGLViewGroup != null) {
			// Every child is cast to DialogUtil, so the message group must hold only DialogUtil
			// views.
			int i = localGLViewGroup.getChildCount();
			// close the first open dialog of type 26
			for (int j = 0; j < i; j++) {
				DialogUtil localDialogUtil = (DialogUtil) localGLViewGroup
						.getChild(j);
				if (localDialogUtil.mode == 26) {
					localDialogUtil.close();
					break;
				}
			}
		}
		// reviveTimer is cancelled only while a current battle exists.
		if ((BossBattlePage.currentBattle != null)
				&& (BossBattlePage.reviveTimer != null)) {
			TimerManager.getInstance().cancelTimer(BossBattlePage.reviveTimer);
			BossBattlePage.reviveTimer = null;
		}
	}
}
