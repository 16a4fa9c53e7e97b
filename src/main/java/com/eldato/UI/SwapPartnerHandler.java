package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SwapPartnerHandler implements ClickListener {
	final HeroMenu this$0;

	SwapPartnerHandler(HeroMenu heroMenu) {
		this.this$0 = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		int roleId = this.this$0.currentRole.getRoleId();
		int srcRoleId = this.this$0.selectedEquip.getOwnerId();
		// The main role is always sent as id 0, so both ids are normalised before a branch is
		// chosen.
		if (roleId == this.this$0.mainRole.getRoleId()) {
			roleId = 0;
		}
		if (srcRoleId == this.this$0.mainRole.getRoleId()) {
			srcRoleId = 0;
		}
		// The holder id picks the branch. If the current role holds the equip, it is unequipped
		// and needs a free bag slot. An id of 0 or less is worn from the bag. Any other holder
		// moves it across.
		if (this.this$0.selectedEquip.getOwnerId() == this.this$0.currentRole.getRoleId()) {
			if (GameData.getInstance().getBagFreeSlots() <= 0) {
				DialogUtil
						.showMessage("提示","背包空间不足，请清理！",null);
				return true;
			}
			this.this$0.sendTakeOff(this.this$0.selectedEquip, roleId);
		} else if (this.this$0.selectedEquip.getOwnerId() <= 0) {
			if (this.this$0.currentRole.getLevel() < this.this$0.selectedEquip.getRequiredLevel()) {
				DialogUtil.showMessage("提示","此人物等级不足！",null);
				return true;
			}
			this.this$0.sendWearEquip(this.this$0.selectedEquip, roleId);
		} else {
			if (this.this$0.currentRole.getLevel() < this.this$0.selectedEquip.getRequiredLevel()) {
				DialogUtil.showMessage("提示","此人物等级不足！",null);
				return true;
			}
			// A free bag slot is required only when the current role's selectedSlot is already
			// occupied.
			if (this.this$0.currentRole.equips[this.this$0.slotIndex] != null
					&& GameData.getInstance().getBagFreeSlots() <= 0) {
				DialogUtil.showMessage("提示","背包空间不足，请清理！",null);
				return true;
			}
			this.this$0.sendTakeOffEquip(this.this$0.selectedEquip, srcRoleId, roleId);
		}
		return true;
	}
}
