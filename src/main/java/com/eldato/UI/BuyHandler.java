package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class BuyHandler implements ClickListener {
	final HeroMenu heroMenu;

	BuyHandler(HeroMenu heroMenu) {
		this.heroMenu = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		// Nothing happens without a selected equip. Otherwise function 4 opens with the equip and
		// the partner who wears it.
		if (heroMenu.selectedEquip != null) {
			FunctionMenu.getInstance().openFunctionWith(4,
					heroMenu.selectedEquip,
					GameData.getInstance().findRoleById(
							GameData.getInstance().roles,
							heroMenu.selectedEquip.getOwnerId()));
			heroMenu.setVisible(false);
		}
		return true;
	}
}
