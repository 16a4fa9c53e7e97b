/*
 * On a press of the leave control, resets the player's state and asks for confirmation. The guild
 * boss type confirms through MapLeaveConfirmCallback, and any other type through
 * MapLeaveCancelCallback, which sends the leave request.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;

class MapLeaveTouchListener implements TouchListener
{
	final WorldBossUI settings;
	
	
	@Override
	public boolean onTouch(Widget widget, MotionEvent event)
	{
		if (event.getAction() == 0)
		{
			CityScene.getInstance().resetPlayerState();
			if (WorldBossUI.bossType == WorldBossUI.BOSS_TYPE_3)
			{
				DialogUtil.showConfirm("提示", "是否离开帮派BOSS地图？", new MapLeaveConfirmCallback(this), null);
			}
			else
			{
				DialogUtil.showConfirm("提示", "是否离开世界BOSS地图？", new MapLeaveCancelCallback(this), null);
			}
		}
		return true;
	}

	MapLeaveTouchListener(WorldBossUI panel)
	{
		this.settings = panel;
	}
}
