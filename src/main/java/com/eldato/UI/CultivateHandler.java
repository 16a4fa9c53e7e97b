package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class CultivateHandler implements ClickListener {
	final HeroMenu this$0;

	CultivateHandler(HeroMenu heroMenu) {
		this.this$0 = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		int i = 0;
		// ranState 0 starts a copper training. Any other value sends a process request with
		// trainMode 1 instead.
		if (this.this$0.currentRole.trainState == 0) {
			// The cap is level*4+35, so level 10 gives 75. Training is refused only when all three
			// values have reached it.
			i = this.this$0.currentRole.getLevel() * 4 + 35;
			if (this.this$0.currentRole.getTrainForce() >= i
					&& this.this$0.currentRole.calcForce() >= i
					&& this.this$0.currentRole.getTrainSpirit() >= i) {
				DialogUtil.showMessage("提示","培养附加值已达最大值，不能继续培养",null);
				return true;
			}
			i = this.this$0.currentRole.getRoleId();
			if (i == this.this$0.mainRole.getRoleId()) {
				i = 0;
			}
			// trainType is set before the count and money checks, so it stays 0 even when training
			// is refused.
			this.this$0.trainType = 0;
			if (this.this$0.currentRole.trainCount >= this.this$0.maxTrainCount) {
				DialogUtil.showMessage("提示","铜钱培养次数已用完！",null);
				return true;
			}
			if (GameData.getInstance().getMoney() < this.this$0.trainCost) {
				DialogUtil.showMessage("提示","铜钱不足，无法培养！",null);
				return true;
			}
			this.this$0.sendTrainRandom(i, this.this$0.trainType);
		} else {
			i = this.this$0.currentRole.getRoleId();
			if (i == this.this$0.mainRole.getRoleId()) {
				i = 0;
			}
			this.this$0.trainMode = 1;
			this.this$0.sendTrainResult(i, this.this$0.trainMode);
		}
		return true;
	}
}
