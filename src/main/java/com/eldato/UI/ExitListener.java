/*
 * Click handler for MapEvent's exit button, with three behaviours chosen by the owner's state.
 * State 4 closes the owner. The replay state returns to the main screen and discards the report.
 * Any other state clears battleEnded, leaves the result screen if it is shown, and resumes the
 * city's music in a loop.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

// Referenced classes of package com.eldato.UI:
//            MapEvent

class ExitListener implements ClickListener {
	final MapEvent owner;

	ExitListener(MapEvent mapevent) {
		owner = mapevent;
	}

	@Override
	public boolean handle(Widget widget) {
		if(owner.state == 4) {
			// In state 4 the owner is closed only when skipButton exists; otherwise the click
			// changes nothing.
			if(owner.skipButton != null) {
				owner.skipButton.setVisible(false);
				owner.close();
			}
		} else if(owner.state == MapEvent.stateReplay) {
			if(owner.skipButton != null)
				owner.skipButton.setVisible(false);
			owner.state = MapEvent.stateMain;
			owner.uiState = 10;
			owner.battleReport = null;
			// -1 is every colour bit set, so the paint returns to opaque white after the replay.
			owner.paint.setColor(-1);
		} else {
			owner.confirmButton.setPressed(false);
			if(owner.battleEnded)
				owner.battleEnded = false;
			if(owner.state == MapEvent.stateResult) {
				owner.subState = -1;
				owner.uiState = 10;
				owner.state = MapEvent.stateMain;
			}
			App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		}
		return true;
	}
}
