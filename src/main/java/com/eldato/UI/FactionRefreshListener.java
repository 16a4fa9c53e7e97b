package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FactionRefreshListener implements ResultCallback {

	final BattleLogEntry owner;

	FactionRefreshListener(BattleLogEntry entry) {
		this.owner = entry;
	}

	@Override
	public void onResult(int resultCode, String jsonStr) {
		// State 5 is set before showInfo is called with the log entry's battle type and floor.
		GameContext2.current.state = 5;
		owner.parent.showInfo(owner.logInfo.getBattleType(), owner.logInfo.getFloor(), owner.logInfo);
		
	}
}
