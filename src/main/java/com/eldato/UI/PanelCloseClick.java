/*
 * Close button handler: closes the help panel if open; otherwise hides the skip button, resumes
 * the city's music looping and sets the view state to 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class PanelCloseClick implements ClickListener {

	final GuardFlowerView owner;
	
	PanelCloseClick(GuardFlowerView v) {
		owner = v;
	}
	
	@Override
	public boolean handle(Widget sender) {
		if (owner.helpPanelOpen) {
			owner.helpPanelOpen = false;
		} else {
			owner.skipButton.setVisible(false);
			App.getInstance().playMusic(
					CityScene.getInstance().cityInfo.getMusicFile(), 100, true);
			owner.viewState = 1;
		}
		return true;
	}

}
