package com.eldato.UI;

/** After a swipe, loads the selected page and refreshes its selection. */
class PageLoadTask implements Runnable {
	final PageSwipeView owner;

	PageLoadTask(PageSwipeView view) {
		owner = view;
	}

	public void run() {
		try {
			// Reads the page for the tab the swipe has already set.
			owner.host.selectedEquip = com.eldato.XianMo_OL.GameData.getInstance().roles[owner.host.selectedTab];
			// if the selected slot is an equip slot -- update item
			if (owner.host.selectedSlot - owner.host.packSlotCount >= 0) {
				owner.host.selectedItem = owner.host.selectedEquip.spirits[owner.host.selectedSlot - owner.host.packSlotCount];
				// If the same slot is empty on the new page, the first occupied slot is selected
				// instead. If there is none, the selection stays null and the button is left
				// unchanged.
				if (owner.host.selectedItem == null) {
					// select first non-null spirit
					for (int slot = 0; slot < owner.host.selectedEquip.spirits.length; ++slot) {
						if (owner.host.selectedEquip.spirits[slot] != null) {
							owner.host.selectedSlot = owner.host.packSlotCount + slot;
							owner.host.selectedItem = owner.host.selectedEquip.spirits[slot];
							break;
						}
					}
				}
				// enable/disable harvest button
				if (owner.host.selectedItem != null) {
					if (owner.host.selectedItem.getStar() >= com.eldato.XianMo_OL.Spirit.MAX_LEVEL) {
						owner.host.harvestBtn.setEnabled(false);
					}
					else {
						owner.host.harvestBtn.setEnabled(true);
					}
				}
			}
			owner.host.selectTab(owner.host.selectedTab);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
