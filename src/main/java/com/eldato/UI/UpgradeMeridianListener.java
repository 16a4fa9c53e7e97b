/*
 * Handles the upgrade click. When the acupoint at the current pitch state has a level between 1
 * and below max and the upgrade timer has finished, it sends a pulse request for the next pitch
 * state. While the timer runs it shows a cooldown message, and outside that level range it shows
 * the max-level message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

// 点击处理器
class UpgradeMeridianListener implements ClickListener
{
	final MeridianPanel panel;

	UpgradeMeridianListener(MeridianPanel meridianPanel)
	{
		panel=meridianPanel;
	}

	@Override
	public boolean handle(Widget widget) {
		if ((0 < panel.pulses[panel.pulseIndex].getLevel(panel.pitchState)) && (panel.pulses[panel.pulseIndex].getLevel(panel.pitchState) < panel.pulses[panel.pulseIndex].getMaxLevel()))
		{
			if (GameData.getInstance().upgradeTimer.isFinished())
			{
				// While the panel is busy, the click does nothing and shows no message.
				if ((panel.pulses[panel.pulseIndex].getLevel(panel.pitchState) < panel.pulses[panel.pulseIndex].getMaxLevel()) && (!panel.busy))
				{
					 // 穴位升级   
					panel.sendPulseRequest(panel.pulses[panel.pulseIndex].getId(), panel.pitchState+1);
				}
			}
			else
			{
				DialogUtil.showMessage("经脉", "经脉穴位升级冷却中", null);
			}
		}
		else
		{
			DialogUtil.showMessage("经脉", "经脉穴位的等级已升级到顶峰", null);
		}
		return true;
	}
}
