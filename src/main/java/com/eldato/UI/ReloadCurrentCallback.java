/*
 * Drops the current battle report, requests the log at selectedIndex again and enters stateReplay;
 * selectedIndex must index logIds, so it cannot be the -1 set by ResetSelectionCallback.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReloadCurrentCallback implements ResultCallback
{
	final MapEvent owner;
	ReloadCurrentCallback(MapEvent owner){this.owner=owner;}
	@Override
	public void onResult(int code, String message) {
		owner.battleReport=null;
		owner.requestBattleLog(owner.logIds[owner.selectedIndex]);
		owner.subState = 1;
		owner.state = MapEvent.stateReplay;
	}
}
