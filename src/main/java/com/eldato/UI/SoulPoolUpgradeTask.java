package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;

/** Converts the selected spirit into soul pool experience and removes it from where it was. */
class SoulPoolUpgradeTask implements Runnable {
	final NetResponseHandler owner;

	SoulPoolUpgradeTask(NetResponseHandler handler) {
		owner = handler;
	}

	public void run() {
		try {
			// tell server to add the spirit's value to the pool EXP
			GameData.getInstance().addSoulPoolExp(1203, 1, owner.owner.selectedItem.getTotalValue());
			// update UI text with new pool EXP and notify user
			owner.owner.poolExpDisplay.setValue(GameData.getInstance().getSoulPoolExp());
			DialogUtil.showSized("\u63d0\u793a", "\u9b44\u6c60\u7ecf\u9a8c\u63d0\u5347" + owner.owner.selectedItem.getTotalValue() + "\u70b9", null, 12);
			// Mode 1 takes the spirit from the harvested items. Any other mode takes it from the
			// bag or from an equip slot.
			if (owner.owner.screenMode == 1) {
				// consume from harvested list
				SoulRefineScreen.harvestedItems = Spirit.removeSpirit(SoulRefineScreen.harvestedItems, owner.owner.selectedItem);
				owner.owner.selectCurrentItem();
				owner.owner.effectQueue = null;
			}
			else {
				// consuming from equipped slot
				if (owner.owner.selectedSlot - owner.owner.packSlotCount >= 0) {
					// set equip slot empty
					owner.owner.selectedEquip.spirits[owner.owner.selectedSlot - owner.owner.packSlotCount] = null;
					owner.owner.selectedItem = null;
					owner.owner.selectedSlot = -1;
				}
				else {
					// remove from bag
					SoulRefineScreen.spiritBag = Spirit.removeSpirit(SoulRefineScreen.spiritBag, owner.owner.selectedItem);
					if (SoulRefineScreen.spiritBag != null) {
						// adjust selected slot
						if (owner.owner.selectedSlot > SoulRefineScreen.spiritBag.length - 1) {
							owner.owner.selectedSlot = SoulRefineScreen.spiritBag.length - 1;
						}
						if (owner.owner.selectedSlot < 0) {
							owner.owner.selectedSlot = 0;
						}
						owner.owner.selectedItem = SoulRefineScreen.spiritBag[owner.owner.selectedSlot];
					}
					else {
						owner.owner.selectedSlot = -1;
						owner.owner.selectedItem = null;
					}
				}
			}
			// enable/disable harvest button based on star requirement
			if (owner.owner.selectedItem == null || owner.owner.selectedItem.getStar() < Spirit.MAX_LEVEL) {
				owner.owner.harvestBtn.setEnabled(true);
			}
			else {
				owner.owner.harvestBtn.setEnabled(false);
			}
			owner.owner.awaitingServer = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
