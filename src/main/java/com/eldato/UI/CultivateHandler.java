/*
 * Handles the copper cultivate button. With no pending result (trainState 0) it checks the value
 * cap, the role's train count and the copper money, then sends a random training request of type
 * 0; otherwise it sends a result request in mode 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class CultivateHandler implements ClickListener {
	final HeroMenu heroMenu;

	CultivateHandler(HeroMenu heroMenu) {
		this.heroMenu = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		int i = 0;
		if (this.heroMenu.currentRole.trainState == 0) {
			// The cap grows with level: at level 10 it is 10*4+35 = 75, and refusal needs all
			// three values at or above it.
			i = this.heroMenu.currentRole.getLevel() * 4 + 35;
			if (this.heroMenu.currentRole.getTrainForce() >= i
					&& this.heroMenu.currentRole.calcForce() >= i
					&& this.heroMenu.currentRole.getTrainSpirit() >= i) {
				DialogUtil.showMessage("提示","培养附加值已达最大值，不能继续培养",null);
				return true;
			}
			// The main role is sent as id 0; partners keep their own id.
			i = this.heroMenu.currentRole.getRoleId();
			if (i == this.heroMenu.mainRole.getRoleId()) {
				i = 0;
			}
			this.heroMenu.trainType = 0;
			if (this.heroMenu.currentRole.trainCount >= this.heroMenu.maxTrainCount) {
				DialogUtil.showMessage("提示","铜钱培养次数已用完！",null);
				return true;
			}
			if (GameData.getInstance().getMoney() < this.heroMenu.trainCost) {
				DialogUtil.showMessage("提示","铜钱不足，无法培养！",null);
				return true;
			}
			this.heroMenu.sendTrainRandom(i, this.heroMenu.trainType);
		} else {
			i = this.heroMenu.currentRole.getRoleId();
			if (i == this.heroMenu.mainRole.getRoleId()) {
				i = 0;
			}
			this.heroMenu.trainMode = 1;
			this.heroMenu.sendTrainResult(i, this.heroMenu.trainMode);
		}
		return true;
	}
}
