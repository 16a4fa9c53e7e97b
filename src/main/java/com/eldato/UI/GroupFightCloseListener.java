/*
 * On callback, closes the group-stage panel, gets or creates the faction fight panel with the same
 * context, and sets the screen's panelState to 7.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class GroupFightCloseListener implements ResultCallback{
	final FactionBattlePanel owner;

	GroupFightCloseListener(FactionBattlePanel panel) {
		this.owner = panel;
	}

	@Override
	public void onResult(int code, String data) {
		owner.close();
		FactionFightPanel.getOrCreate(owner.getContext());
		//设置面板状态
		GuildActivityScreen.getSharedInstance().panelState = 7;
	}
}
