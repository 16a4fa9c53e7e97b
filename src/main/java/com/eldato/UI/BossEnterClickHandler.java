/*
 * Click handler for the boss page's enter control that picks exactly one action from the owning
 * BossBattlePage's state and always consumes the click. Branches are tested in order, so a pending
 * autoReviveTimer blocks every other action. Later branches depend on damageCount, pageState and
 * the leaving flag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TimerManager;

class BossEnterClickHandler implements ClickListener {
	final BossBattlePage owner;

	BossEnterClickHandler(BossBattlePage owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		if (owner.autoReviveTimer != null) {
			DialogUtil.showMessage("提示", "请您稍后点击确定！", null);
		} else if ((BossBattlePage.currentBattle != null)
				&& (BossBattlePage.currentBattle.canBuy)
				&& (owner.battleState != 5)
				&& (owner.pageState != 4)) {
			owner.showRank();
		} else if (owner.damageCount == 1) {
			owner.showRank();
		} else if ((owner.damageCount == 2) && (owner.pageState != 4)
				&& (!owner.leaving)) {
			// After onBattleWin, the self-revive countdown that CountdownCallback may arm is
			// cancelled and nulled, so its TimerStopCallback, which also calls onBattleWin, is not
			// left pending.
			owner.onBattleWin();
			if (owner.reviveSelfTimer != null) {
				TimerManager.getInstance().cancelTimer(owner.reviveSelfTimer);
				owner.reviveSelfTimer = null;
			}
			CityScene.getInstance().animEnabled = true;
		} else if ((owner.pageState == 4) || (owner.leaving)) {
			DebugLog.logVerbose(BossBattlePage.logTag,
					"一进去日常BOSS战结束或时间到结束");
			CityScene.getInstance().switchScene(
					CityScene.getInstance().cityInfo.getId(), 3);
			FunctionMenu.getInstance().setFunctionNew(72, false);
			owner.close();
		}
		return true;
	}
}
