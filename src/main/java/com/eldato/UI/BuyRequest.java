/*
 * Record queued by TreasureBuyCallback: landing item index and its autoBuy flag.
 */
package com.eldato.UI;

class BuyRequest {
	int index;
	final TreasureHuntScreen owner;
	boolean autoBuy;

	BuyRequest(TreasureHuntScreen treasureHuntScreen) {
		owner = treasureHuntScreen;
	}
}
