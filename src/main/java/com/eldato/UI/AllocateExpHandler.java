package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AllocateExpHandler implements ClickListener {
	final HeroMenu this$0;

	AllocateExpHandler(HeroMenu heroMenu) {
		this.this$0 = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		// expAmount is the experience still needed to reach the next level. It is stored on the
		// menu before any check runs.
		this.this$0.expAmount = this.this$0.currentRole.getNextExp()
				- this.this$0.currentRole.getExp();
		int i = this.this$0.currentRole.getRoleId();
		// Checks run in order: the main role is refused, then a partner not strictly below the
		// main level, then a pool smaller than expAmount.
		if (this.this$0.currentRole.roleId == this.this$0.mainRole.getRoleId())
			DialogUtil.showMessage("提示","主角不能使用分配经验！",null);
		else if (this.this$0.mainRole.getLevel() <= this.this$0.currentRole
				.getLevel())
			DialogUtil.showMessage("提示","伙伴等级不能超过主角等级！",null);
		else if (this.this$0.expAmount > GameData.getInstance().getExpPool())
			DialogUtil.showMessage("提示","当前经验不足让该角色升级！",null);
		else
			this.this$0.sendAssignExp(i, this.this$0.expAmount);
		return true;
	}
}
