/*
 * Plain holder for a name, a count and a selected flag tied to a TreasureHuntScreen.
 */
package com.eldato.UI;

class ItemEntry {
	int count;
	boolean selected;
	String name;
	final TreasureHuntScreen owner;

	ItemEntry(TreasureHuntScreen treasureHuntScreen) {
		owner = treasureHuntScreen;
	}
}
