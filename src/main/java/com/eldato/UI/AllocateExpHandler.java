/*
 * Click handler that asks the server to give the current partner exactly the experience still
 * missing for its next level. It refuses with a message for the main role, for a partner not below
 * the main role's level, or when the experience pool is smaller than that amount.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AllocateExpHandler implements ClickListener {
	final HeroMenu heroMenu;

	AllocateExpHandler(HeroMenu heroMenu) {
		this.heroMenu = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		// expAmount is written on HeroMenu before any check, so it changes even when the request
		// is refused.
		this.heroMenu.expAmount = this.heroMenu.currentRole.getNextExp()
				- this.heroMenu.currentRole.getExp();
		int roleId = this.heroMenu.currentRole.getRoleId();
		if (this.heroMenu.currentRole.roleId == this.heroMenu.mainRole.getRoleId())
			DialogUtil.showMessage("提示","主角不能使用分配经验！",null);
		else if (this.heroMenu.mainRole.getLevel() <= this.heroMenu.currentRole
				.getLevel())
			DialogUtil.showMessage("提示","伙伴等级不能超过主角等级！",null);
		else if (this.heroMenu.expAmount > GameData.getInstance().getExpPool())
			DialogUtil.showMessage("提示","当前经验不足让该角色升级！",null);
		else
			this.heroMenu.sendAssignExp(roleId, this.heroMenu.expAmount);
		return true;
	}
}
