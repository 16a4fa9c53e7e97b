/*
 * Touch listener for the world-boss revive button: down and move events keep the button pressed;
 * on release it unpresses the button, computes the gold cost, and then either warns that gold is
 * short or asks for confirmation.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

class ReviveTouchListener implements TouchListener
{
	final WorldBossUI settings;
	
	
	@Override
	public boolean onTouch(Widget widget, MotionEvent event)
	{
		if ((event.getAction() != 0) && (event.getAction() != 2))
		{
			// Any other action is ignored but still reported as handled.
			if (event.getAction() != 1)
			{
				return true;
			}

			settings.reviveButton.setPressed(false);
			// Cost grows with each revive, capped at maxCost
			int GOLD_COST = GameData.getInstance().reviveCount * 5 + 10;
			if (GOLD_COST > settings.maxCost)
			{
				GOLD_COST = settings.maxCost;
			}

			// E.g. after three revives the cost is 3*5+10 = 25 unless maxCost is lower, and the
			// confirm dialog shows that same amount.
			if (GameData.getInstance().getGoldHammer() < GOLD_COST)
			{
				DialogUtil.showMessage("提示", "金锭不足！", null);
			}
			else
			{
				DialogUtil.showConfirm("立即复活", "消耗<img>/ui/menu_icon_yb.png</><0xffffff00>" + GOLD_COST + "</>|是否确定？", new ReviveConfirmCallback2(this), null, 25);
			}
		}
		else
		{
			settings.reviveButton.setPressed(true);
		}
		return true;
	}

	ReviveTouchListener(WorldBossUI ui)
	{
		settings = ui;
	}
}
