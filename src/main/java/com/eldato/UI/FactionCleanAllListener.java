/*
 * Handles a tap on the one-tap clean button. While sweeps remain for the dialog's level, it checks
 * VIP privilege 5 and then either asks for confirmation with the gold cost or says which VIP level
 * is needed. The click is reported as handled in every branch.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class FactionCleanAllListener implements ClickListener
{
	final FactionCleanDialog owner;

	FactionCleanAllListener(FactionCleanDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget source)
	{
		if (GameData.getInstance().roles[GameData.roleIndex].factionCleanCount < FactionCleanDialog
				.getRequiredSweeps(owner.currentLevel))
		{
			if (VipPayView
					.getVipPrivilege(5) != 0)
			{
				// The cost is based on the faction's current level and the number of sweeps still
				// left, which getKeyCost turns into a position in the cost table.
				final int cost = owner.getKeyCost(GameData.getInstance().roles[GameData.roleIndex].faction.level, FactionCleanDialog
						.getRequiredSweeps(owner.currentLevel)
						- GameData.getInstance().roles[GameData.roleIndex].factionCleanCount);
				DialogUtil.showConfirm(
						"一键打扫",
						"一键打扫需要"
								+ cost
								+ "金锭|是否确定？",
						new FactionCleanConfirmListener(this,cost), null);
			}
			else
			{
				DialogUtil
						.showMessage("提示",
								"需要VIP"
										+ VipPayView
												.findVipLevelWith(5)
										+ "级",
								null);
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
