package com.eldato.UI;

import com.eldato.XianMo_OL.Spirit;

/** Swap between pack and equipped slot positions. */
class SlotSwapTask implements Runnable {
	final NetResponseHandler owner;

	SlotSwapTask(NetResponseHandler handler) {
		owner = handler;
	}

	public void run() {
		try {
			// dragging between bag and equipped slots
			if (owner.owner.selectedSlot < owner.owner.packSlotCount) {
				if (owner.owner.selectedEquip.spirits[owner.owner.targetSlot] == null) {
					// move from bag to empty equip slot
					owner.owner.selectedEquip.spirits[owner.owner.targetSlot] = owner.owner.selectedItem;
					// A move into an empty slot shrinks the bag. A swap keeps the bag length by
					// writing the old equip spirit into the same bag index.
					SoulRefineScreen.spiritBag = Spirit.removeSpirit(SoulRefineScreen.spiritBag, owner.owner.selectedItem);
					owner.owner.selectedItem = owner.owner.selectedEquip.spirits[owner.owner.targetSlot];
				}
				else {
					// swap bag item and equip item
					Spirit previous = owner.owner.selectedEquip.spirits[owner.owner.targetSlot];
					owner.owner.selectedEquip.spirits[owner.owner.targetSlot] = owner.owner.selectedItem;
					SoulRefineScreen.spiritBag[owner.owner.selectedSlot] = previous;
				}
				// The selection follows the spirit to its equip slot, in the combined index space.
				owner.owner.selectedSlot = owner.owner.packSlotCount + owner.owner.targetSlot;
			}
			else {
				// dragging from equip slot to bag slot
				owner.owner.selectedEquip.spirits[owner.owner.selectedSlot - owner.owner.packSlotCount] = SoulRefineScreen.spiritBag[owner.owner.chosenPackIndex];
				SoulRefineScreen.spiritBag[owner.owner.chosenPackIndex] = owner.owner.selectedItem;
				// The selection stays on the equip slot, which now holds the former bag spirit.
				owner.owner.selectedItem = owner.owner.selectedEquip.spirits[owner.owner.selectedSlot - owner.owner.packSlotCount];
			}
			owner.owner.dragging = false;
			owner.owner.awaitingServer = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
