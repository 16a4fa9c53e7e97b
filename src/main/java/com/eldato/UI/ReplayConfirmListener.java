/*
 * When the replay is confirmed, sets the owner's phase to 3 and requests the battle log for this
 * record's time and type. The result code is not checked.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

/**
 * 战斗记录回放确认
 * 
 */
class ReplayConfirmListener implements ResultCallback
{
	final BattleRecordItem item;
	ReplayConfirmListener(BattleRecordItem item)
	{
		this.item=item;
	}

	@Override
	public void onResult(int result, String tag)
	{
		item.owner.phase = 3;
		item.owner.requestBattleLog(item.time, item.type);// 观看回放
	}

}
