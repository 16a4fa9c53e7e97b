/*
 * Handles a tap on the single-sweep button. If sweeps remain for the dialog's level and the shared
 * cooldown timer is absent or finished, it sends a mode 0 sweep request. Otherwise it reports that
 * the cooldown is still running or that the sweeps are used up. The click always counts as
 * handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class FactionCleanSingleListener implements ClickListener
{
	final FactionCleanDialog owner;

	FactionCleanSingleListener(FactionCleanDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget source)
	{
		if (GameData.getInstance().roles[GameData.roleIndex].factionCleanCount < FactionCleanDialog
				.getRequiredSweeps(owner.currentLevel))
		{
			if (GameData.getInstance().cleanTimer == null
					|| GameData.getInstance().cleanTimer.isFinished())
			{
				owner.sweepMode = 0;
				owner.sendSweepRequest(owner.sweepMode);
			}
			else
			{
				DialogUtil.showMessage(
						"提示",
						"冷却时间未到！", null);
			}
		}
		else
		{
			DialogUtil.showMessage("提示", "打扫次数已完！",
					null);
		}

		return true;
	}
}
