/*
 * Handles the boss panel's exit button, choosing between leaving the map and only resetting after
 * a battle. A pending confirmCountdown blocks the exit with a message. State 3, or bossAllowed
 * outside battlePhase 5, goes to scene 0 for BOSS_TYPE_3 or switches back to the city otherwise,
 * then closes the panel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TimerManager;

class BossExitClickListener implements ClickListener
{
	final WorldBossUI settings;
	
	
	@Override
	public boolean handle(Widget widget)
	{
		if (settings.confirmCountdown != null)
		{
			DialogUtil.showMessage("提示", "请您稍后点击确定退出世界BOSS！", null);
		}
		else if (settings.state == 3)
		{
			if (WorldBossUI.bossType == WorldBossUI.BOSS_TYPE_3)
			{
				CityScene.getInstance().enterScene(0);
			}
			else
			{
				CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
				FunctionMenu.getInstance().setFunctionNew(47, false);
			}
			settings.close();
		}
		else if (WorldBossUI.bossAllowed && (settings.battlePhase != 5))
		{
			if (WorldBossUI.bossType == WorldBossUI.BOSS_TYPE_3)
			{
				CityScene.getInstance().enterScene(0);
			}
			else
			{
				CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
				FunctionMenu.getInstance().setFunctionNew(47, false);
			}
			settings.close();
		}
		else if (settings.actionType == 1)
		{
			// On this branch actionType 1 returns to the city whatever the boss type is.
			CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
			FunctionMenu.getInstance().setFunctionNew(47, false);
			settings.close();
		}
		else
		{
			// Otherwise the panel stays open: the battle state is reset and any auto-fight
			// bossTimer is cancelled so it cannot fire later.
			settings.resetAfterBattle();
			if (settings.bossTimer != null)
			{
				TimerManager.getInstance().cancelTimer(settings.bossTimer);
				settings.bossTimer = null;
			}
			CityScene.getInstance().animEnabled = true;
		}
		return true;
	}

	BossExitClickListener(WorldBossUI ui)
	{
		settings = ui;
	}
}
