/*
 * Handles a click on the MeridianPanel's activate control by checking the player's level against
 * the selected pulse's cost and the soul value against its threshold. If both pass and the
 * acupoint is still unactivated, it opens a confirm dialog wired to MeridianActivateCallback and
 * MeridianActivateFailCallback; otherwise it shows a message naming the unmet requirement.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.BattleManager2;

// 点击处理器
class ActivateMeridianListener implements ClickListener
{
	final MeridianPanel panel;

	ActivateMeridianListener(MeridianPanel panel)
	{
		this.panel=panel;
	}
	
	@Override
	public boolean handle(Widget widget) {
		// If both level and soul fall short, only the level message is shown, since the level
		// check comes first in the else branch.
		if ((panel.player.getLevel() >= panel.pulses[panel.pulseIndex].getCost()) && (GameData.getInstance().getSoulValue() >= panel.pulses[panel.pulseIndex].getThreshold()))
		{
			// Level 0 at the current pitch state means unactivated; an already activated acupoint
			// passes both gates yet opens nothing.
			if (0 == panel.pulses[panel.pulseIndex].getLevel(panel.pitchState))
			{
				String tip;				
				// Only pitch state 9 gets a tip that also names the skill learned, found from the
				// pulse's base attribute.
				if ((9 != panel.pitchState))
				{
					tip= "激活" + panel.pulses[panel.pulseIndex].describeEffect(panel.pitchState, 1) + "|消耗 武魂 " + panel.pulses[panel.pulseIndex].getThreshold() + " 点|是否确定？";
				}
				else
				{
					tip = panel.pulses[panel.pulseIndex].describeEffect(panel.pitchState, 1) + "| 激活后习得 " + BattleManager2.getSkillName(panel.pulses[panel.pulseIndex].getBaseAttr()) + "|消耗 武魂 " + panel.pulses[panel.pulseIndex].getThreshold() + " 点|是否确定？";
				}
				DialogUtil.showConfirm("激活穴位",
						tip  , new MeridianActivateCallback(this), new MeridianActivateFailCallback(this), 7);
			}
		}
		else if (panel.player.getLevel() < panel.pulses[panel.pulseIndex].getCost())
		{
			DialogUtil.showMessage("经脉", "等级不足，无法激活 " + panel.pulses[panel.pulseIndex].getEffectLabel(panel.pitchState) + "穴", null);
		}
		else
		{
			DialogUtil.showMessage("经脉", "武魂不足，无法激活 " + panel.pulses[panel.pulseIndex].getEffectLabel(panel.pitchState) + "穴", null);
		}
		// Every branch reports the click as handled.
		return true;
	}
}
