package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SellHandler implements ClickListener {
	final HeroMenu this$0;

	SellHandler(HeroMenu heroMenu) {
		this.this$0 = heroMenu;
	}

	@Override
	public boolean handle(Widget glview) {
		// Nothing happens without a selected equip. Otherwise function 3 opens with the equip and
		// the partner who wears it.
		if (this$0.selectedEquip != null) {
			FunctionMenu.getInstance().openFunctionWith(3,
					this$0.selectedEquip,
					GameData.getInstance().findRoleById(
							GameData.getInstance().roles,
							this$0.selectedEquip.getOwnerId()));
			this$0.setVisible(false);
		}
		return true;
	}
}
