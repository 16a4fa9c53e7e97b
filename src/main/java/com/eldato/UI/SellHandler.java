package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SellHandler implements ClickListener {
	final HeroMenu owner;

	SellHandler(HeroMenu heroMenu) {
		this.owner = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		// Nothing happens without a selected equip. Otherwise function 3 opens with the equip and
		// the partner who wears it.
		if (owner.selectedEquip != null) {
			FunctionMenu.getInstance().openFunctionWith(3,
					owner.selectedEquip,
					GameData.getInstance().findRoleById(
							GameData.getInstance().roles,
							owner.selectedEquip.getOwnerId()));
			owner.setVisible(false);
		}
		return true;
	}
}
