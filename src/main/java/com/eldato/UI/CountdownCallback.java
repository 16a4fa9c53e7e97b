/*
 * Callback that applies lastDamage to the boss HP figures and then advances the page according to
 * damageCount. With damageCount 1 the player's role is moved to a random point in the battle's
 * spawn area, the camera follows and battleState becomes 4. With damageCount 2 the battle music
 * loops, an auto-fight timer may be armed, and battleState becomes 5; other counts only change HP.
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

class CountdownCallback implements ResultCallback {
	final BossBattlePage owner;

	CountdownCallback(BossBattlePage owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int code, String message) {
		this.owner.battleEnded = false;
		// A non-positive excessBossHp is first reset to maxBossHp, e.g. excessBossHp 0, maxBossHp
		// 1000, lastDamage 150 gives 850; a result at or below 0 is reset again on the next call.
		if (BossBattlePage.excessBossHp <= 0)
			BossBattlePage.excessBossHp = this.owner.maxBossHp;
		BossBattlePage.excessBossHp = BossBattlePage.excessBossHp - this.owner.lastDamage;
		if ((BossBattlePage.currentBattle.rewards != null)
				&& (BossBattlePage.currentBattle.rewards[0] != null))
			BossBattlePage.currentBattle.rewards[0].hp -= this.owner.lastDamage;
		int i;
		int j;
		if (this.owner.damageCount == 1) {
			// x is picked between area[0] and area[0]+area[2], and y between area[1] and area[1]+area[3].
			// Both are cast to short.
			i = CommonUtils.randomInt(
					BossBattlePage.currentBattle.spawnArea[0],
					BossBattlePage.currentBattle.spawnArea[0]
							+ BossBattlePage.currentBattle.spawnArea[2]);
			j = CommonUtils.randomInt(BossBattlePage.currentBattle.spawnArea[1],
					BossBattlePage.currentBattle.spawnArea[1]
							+ BossBattlePage.currentBattle.spawnArea[3]);
			GameData.getInstance().roles[GameData.roleIndex].posX = ((short) i);
			GameData.getInstance().roles[GameData.roleIndex].posY = ((short) j);
			CityScene.getInstance().updateCamera(
					GameData.getInstance().roles[GameData.roleIndex].posX,
					GameData.getInstance().roles[GameData.roleIndex].posY,
					GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
			this.owner.battleState = 4;
		} else if (this.owner.damageCount == 2) {
			App.getInstance().playMusic(
					BossBattlePage.currentBattle.musicName, 100, true);
			// The timer is armed only for a writable page with auto-fight checked and a first
			// reward whose hp is still positive. It runs damageCodesMax seconds, so 5 gives 5000
			// ms, and its TimerStopCallback calls onBattleWin.
			if ((!this.owner.isReadOnly)
					&& (this.owner.autoFightOption.isChecked())
					&& (BossBattlePage.currentBattle.rewards != null)
					&& (BossBattlePage.currentBattle.rewards[0] != null)
					&& (BossBattlePage.currentBattle.rewards[0].hp > 0)) {
				this.owner.reviveSelfTimer = new CountdownTimer(TimerManager
						.getInstance(), 1000 * this.owner.damageCodesMax,
						new TimerStopCallback(this));
				TimerManager.getInstance().addTimer(this.owner.reviveSelfTimer);
			}
			this.owner.battleState = 5;
		}
	}
}
