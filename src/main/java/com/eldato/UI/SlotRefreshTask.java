package com.eldato.UI;

import com.eldato.XianMo_OL.Spirit;

/** Moves the selected spirit from the harvested items into the bag once the server has answered. */
class SlotRefreshTask implements Runnable {
	final NetResponseHandler owner;

	SlotRefreshTask(NetResponseHandler handler) {
		owner = handler;
	}

	public void run() {
		try {
			// While refining, the refine request goes out before the move, using the quality of
			// the spirit that is about to leave the harvested items.
			if (owner.owner.refining){
				owner.owner.sendRefine(owner.owner.selectedItem.getQuality());
			}
			// build new bag by appending selected item
			SoulRefineScreen.spiritBag = Spirit.appendSpirit(SoulRefineScreen.spiritBag, owner.owner.selectedItem);
			// remove selected item from harvested array
			SoulRefineScreen.harvestedItems = Spirit.removeSpirit(SoulRefineScreen.harvestedItems, owner.owner.selectedItem);
			owner.owner.selectCurrentItem();
			owner.owner.screenActive = owner.owner.hasEmptySlot();
			if (owner.owner.refining == false){
				owner.owner.effectQueue = null;
			}
			owner.owner.awaitingServer = false;
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared here too, so an exception does not leave the screen waiting for the server.
			owner.owner.awaitingServer = false;
		}
	}
}
