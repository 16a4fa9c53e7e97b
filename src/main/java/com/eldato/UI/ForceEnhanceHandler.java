/*
 * Handles the strong-training button. With trainState 0 it checks the value cap, prices the
 * attempt from strongTrainCosts by the role's strongTrainCount and checks gold. It then shows a
 * confirm dialog wired to ForceEnhanceConfirm and ForceEnhanceNoPromptCallback, or sends at once
 * when HeroMenu.initialized is false. Otherwise it requests result mode 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ForceEnhanceHandler implements ClickListener {
	final HeroMenu owner;

	ForceEnhanceHandler(HeroMenu heroMenu) {
		this.owner = heroMenu;
	}

	@Override
	public boolean handle(Widget widget) {
		int i = 0;
		if (this.owner.currentRole.trainState == 0) {
			i = this.owner.currentRole.getRoleId();
			if (i == this.owner.mainRole.getRoleId()) {
				i = 0;
			}
			this.owner.trainType = 1;
			int maxValue = this.owner.currentRole.getLevel() * 4 + 35;
			if (this.owner.currentRole.getTrainForce() >= maxValue
					&& this.owner.currentRole.calcForce() >= maxValue
					&& this.owner.currentRole.getTrainSpirit() >= maxValue) {
				DialogUtil.showMessage("提示","培养附加值已达最大值，不能继续培养",null);
			} else {
				// The count indexes the cost table and is clamped to its last entry, so with 3
				// costs a count of 5 pays strongTrainCosts[2].
				int costIndex = this.owner.currentRole.strongTrainCount;
				if (costIndex > this.owner.strongTrainCosts.length - 1) {
					costIndex = this.owner.strongTrainCosts.length - 1;
				}
				if (GameData.getInstance().getGoldHammer() < this.owner.strongTrainCosts[costIndex]) {
					DialogUtil.showMessage("提示","金锭不足，无法培养！",null);
				} else if (HeroMenu.initialized) {
					DialogUtil.showConfirm("强力培养","使用" + "<img>/ui/menu_icon_yb.png</>" + "<0xffffff00>"
							+ this.owner.strongTrainCosts[costIndex] + "</>对<0xffff0000>"
							+ this.owner.currentRole.name + "</>进行强力培养" + "|是否确定？", "不再询问",
                            new ForceEnhanceConfirm(this,i),
							null, new ForceEnhanceNoPromptCallback(this),
							HeroMenu.resourceId(), 0);
				} else {
					this.owner.sendTrain(i, 1);
				}
			}
		} else {
			i = this.owner.currentRole.getRoleId();
			if (i == this.owner.mainRole.getRoleId()) {
				i = 0;
			}
			this.owner.trainMode = 0;
			this.owner.sendTrainResult(i, this.owner.trainMode);
		}
		return true;
	}
}
