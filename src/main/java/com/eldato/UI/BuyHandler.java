package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class BuyHandler implements ClickListener {
	final HeroMenu this$0;

	BuyHandler(HeroMenu heroMenu) {
		this.this$0 = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		// Nothing happens without a selected equip. Otherwise function 4 opens with the equip and
		// the partner who wears it.
		if (this$0.selectedEquip != null) {
			FunctionMenu.getInstance().openFunctionWith(4,
					this$0.selectedEquip,
					GameData.getInstance().findRoleById(
							GameData.getInstance().roles,
							this$0.selectedEquip.getOwnerId()));
			this$0.setVisible(false);
		}
		return true;
	}
}
