/*
 * Runs on the game view after a remove request. It empties the equip slot at selectedSlot -
 * packSlotCount, appends the spirit to the shared spiritBag, selects it there, then clears
 * awaitingServer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Spirit;

/** Remove spirit from equipped slot -- return to pack. */
class SlotRemoveTask implements Runnable {
	final NetResponseHandler owner;
	SlotRemoveTask(NetResponseHandler handler) {
		owner = handler;
	}

	public void run() {
		try {
			owner.owner.dragging = false;
			owner.owner.selectedEquip.spirits[owner.owner.selectedSlot - owner.owner.packSlotCount] = null;
			
			SoulRefineScreen.spiritBag = Spirit.appendSpirit(SoulRefineScreen.spiritBag, owner.owner.selectedItem);
			// The selection moves to the appended last index; for example, a bag of 3 grows to 4
			// and selectedSlot becomes 3.
			owner.owner.selectedSlot = SoulRefineScreen.spiritBag.length - 1;
			owner.owner.selectedItem = SoulRefineScreen.spiritBag[owner.owner.selectedSlot];
			owner.owner.awaitingServer = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
