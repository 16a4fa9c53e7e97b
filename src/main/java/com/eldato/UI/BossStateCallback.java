/*
 * Receives the end of a boss battle: it clears inBattle, subtracts the damage from the boss hp,
 * then branches on the panel's actionType. Type 1 puts the player's role at a random point inside
 * bossRect, recentres the camera and moves to phase 4. Type 2 restarts the boss music, may
 * schedule the next auto-fight and moves to phase 5. Any other actionType leaves battlePhase
 * unchanged.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.graphics.GlDrawer;

import java.util.Objects;

class BossStateCallback implements ResultCallback
{
	final WorldBossUI settings;
	
	
	@Override
	public void onResult(int resultCode, String responseData)
	{
		settings.inBattle = false;
		// The battle's damage comes off the boss hp on every response, whatever resultCode is.
		GameData.getInstance().bossHp -= settings.lastDamage;
		if (settings.actionType == 1)
		{
			// bossRect is read as x, y, width, height, so with x 100 and width 40 posX comes from
			// randomInt(100, 140); it is then cast to short.
			int posX = CommonUtils.randomInt(GameData.getInstance().bossRect[0], GameData.getInstance().bossRect[0] + GameData.getInstance().bossRect[2]);
			int posY = CommonUtils.randomInt(GameData.getInstance().bossRect[1], GameData.getInstance().bossRect[1] + GameData.getInstance().bossRect[3]);
			GameData.getInstance().roles[GameData.roleIndex].posX = (short) posX;
			GameData.getInstance().roles[GameData.roleIndex].posY = (short) posY;
			CityScene.getInstance().updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX, GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
			settings.battlePhase = 4;
		}
		else if (settings.actionType == 2)
		{
			App.getInstance().playMusic(GameData.getInstance().bossMusic, 100, true);
			// The auto timer starts only outside guild mode, with auto-fight checked, while the boss
			// exists and has hp left.
			if (!settings.reviveDisabled && settings.autoBox.isChecked())
			{
				if ((GameData.getInstance().enemyBox != null) && (GameData.getInstance().bossHp > 0))
				{
					// The delay is selectMaxA seconds, e.g. 3 gives 3000 ms; when it fires,
					// BossTimerCancelCallback resets the panel.
					settings.bossTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), settings.selectMaxA * 1000, new BossTimerCancelCallback(this));
					TimerManager.getInstance().addTimer(settings.bossTimer);
				}
			}
			settings.battlePhase = 5;
		}
	}

	BossStateCallback(WorldBossUI ui)
	{
		settings = ui;
	}
}
