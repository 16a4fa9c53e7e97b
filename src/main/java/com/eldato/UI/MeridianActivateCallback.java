/*
 * Confirm callback of the dialog opened by ActivateMeridianListener. If the panel is not busy, it
 * logs the role's profession, pulse id and pitch state, then has the panel request its pulse list.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

// 结果回调
class MeridianActivateCallback implements ResultCallback
{
	final ActivateMeridianListener activator;
	
	MeridianActivateCallback(ActivateMeridianListener activator)
	{
		this.activator = activator;
	}

	@Override
	public void onResult(int code, String message)
	{
		// While the panel is busy, the confirmation is dropped and nothing is sent.
		if (!activator.panel.busy)
		{
			DebugLog.logVerbose("经脉", "职业编号："
									+ (int) GameData.getInstance().roles[GameData.roleIndex].getProfession() + "经脉编号："
									+ activator.panel.pulses[activator.panel.pulseIndex].getId()
									+ "穴位编号：" + activator.panel.pitchState);
			activator.panel.requestPulseList();
		}
	}
}
