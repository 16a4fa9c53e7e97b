/*
 * Maps the combo box choice to the screen's stage: index 0 to 1, 1 to 2 and 2 to 4; any other
 * index leaves it unchanged.
 */
package com.eldato.UI;

class ModeSelectListener implements ComboSelectListener {
	ModeSelectListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean onItemSelected(ComboBox combo, int index) {
		if (index == 0) {
			owner.stage = 1;
		} else if (index == 1) {
			owner.stage = 2;
		} else if (index == 2) {
			owner.stage = 4;
		}
		return true;
	}
}
