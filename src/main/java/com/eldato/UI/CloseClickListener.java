/*
 * Closes the recruit screen when its close button is clicked, after clearing the button's pressed
 * look.
 */
package com.eldato.UI;

class CloseClickListener implements ClickListener {

	final RecruitScreen screen;
	
	CloseClickListener(RecruitScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public boolean handle(Widget view) {
		// Clears the pressed state first so the button does not stay highlighted if the screen is
		// shown again.
		screen.closeButton.setPressed(false);
		RecruitScreen.instance.close();
		return true;
	}

}
