/*
 * Click handler that switches the formation screen to state 3.
 */
package com.eldato.UI;

class ShowStateListener implements ClickListener {
	final FormationScreen gui;

	ShowStateListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		gui.state = 3;
		return true;
	}
}
