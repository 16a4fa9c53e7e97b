/*
 * Moves selectedEquip for the current role. An equip it already wears is taken off, which needs a
 * free bag slot. An unowned equip (owner id 0 or less) is worn after a level check. An equip on
 * another role is moved after a level check, plus a bag check when the target slot is occupied.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SwapPartnerHandler implements ClickListener {
	final HeroMenu owner;

	SwapPartnerHandler(HeroMenu heroMenu) {
		this.owner = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		// Both ids map the main role to 0 for sending, while the ownership tests below compare the
		// raw ids.
		int roleId = this.owner.currentRole.getRoleId();
		int srcRoleId = this.owner.selectedEquip.getOwnerId();
		if (roleId == this.owner.mainRole.getRoleId()) {
			roleId = 0;
		}
		if (srcRoleId == this.owner.mainRole.getRoleId()) {
			srcRoleId = 0;
		}
		if (this.owner.selectedEquip.getOwnerId() == this.owner.currentRole.getRoleId()) {
			if (GameData.getInstance().getBagFreeSlots() <= 0) {
				DialogUtil
						.showMessage("提示","背包空间不足，请清理！",null);
				return true;
			}
			this.owner.sendTakeOff(this.owner.selectedEquip, roleId);
		} else if (this.owner.selectedEquip.getOwnerId() <= 0) {
			if (this.owner.currentRole.getLevel() < this.owner.selectedEquip.getRequiredLevel()) {
				DialogUtil.showMessage("提示","此人物等级不足！",null);
				return true;
			}
			this.owner.sendWearEquip(this.owner.selectedEquip, roleId);
		} else {
			if (this.owner.currentRole.getLevel() < this.owner.selectedEquip.getRequiredLevel()) {
				DialogUtil.showMessage("提示","此人物等级不足！",null);
				return true;
			}
			// An equip already in slotIndex must go to the bag, so free space is checked only
			// then.
			if (this.owner.currentRole.equips[this.owner.slotIndex] != null
					&& GameData.getInstance().getBagFreeSlots() <= 0) {
				DialogUtil.showMessage("提示","背包空间不足，请清理！",null);
				return true;
			}
			this.owner.sendTakeOffEquip(this.owner.selectedEquip, srcRoleId, roleId);
		}
		return true;
	}
}
