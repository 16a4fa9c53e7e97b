/*
 * Handles one-key level-up. For a partner below the main role, it finds the highest level the pool
 * can pay for, stores the cost in expAmount and asks for confirmation. The main role and a partner
 * at or above the main role's level are refused.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class OneKeyLevelUpHandler implements ClickListener {
	final HeroMenu owner;

	OneKeyLevelUpHandler(HeroMenu heroMenu) {
		this.owner = heroMenu;
	}

	@Override
	public boolean handle(Widget widget) {
		int i = this.owner.mainRole.getLevel();
		int j = this.owner.currentRole.getRoleId();
		int k = 0;
		if (j == this.owner.mainRole.getRoleId()) {
			DialogUtil.showMessage("提示","主角不能使用分配经验！",null);
		} else {
			if (i > this.owner.currentRole.getLevel()) {
				int targetLevel;
				long nextNeedExp;
				// raise the level step by step while the pool covers the next level and the main role's level is not exceeded
                do {
                    // Each pass stores the cost for targetLevel and goes on only while the pool
                    // covers the next cost and that level stays within the main role's. Partner 5,
                    // main 8, ample pool: passes store levels 5, 6, 7, 8, then level 9 fails.
                    targetLevel = this.owner.currentRole.getLevel() + k;
                    this.owner.expAmount = this.owner.currentRole.calcLvUpNeedExp(targetLevel);
                    k++;
                    nextNeedExp = this.owner.currentRole.calcLvUpNeedExp(this.owner.currentRole.getLevel() + k);
                } while (GameData.getInstance().getExpPool() >= nextNeedExp && i >= this.owner.currentRole.getLevel() + k);
                // The first pass runs without testing the pool, so this check catches a pool too
                // small even for it.
                if (this.owner.expAmount > 0L && this.owner.expAmount <= GameData.getInstance().getExpPool()) {
					DialogUtil.showConfirm("一键到顶",
							"" + this.owner.currentRole.name + "将获得" + this.owner.expAmount + "并提升到"
									+ targetLevel + "级|是否确定？",
							new OneKeyLevelUpConfirm(this, j), null);
					return true;
				}
				DialogUtil.showMessage("提示","当前经验不足让该角色升级！",null);
				return true;
			}
			DialogUtil.showMessage("提示","伙伴等级不能超过主角等级！",null);
		}
		return true;
	}
}
