/*
 * Returns from the result screen to the arena main view on click; subState -1, uiState 10 and
 * stateMain are set only from stateResult, while the city's music is always restarted looping.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class BackToMainListener implements ClickListener
{
	final MapEvent owner;
	BackToMainListener(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		owner.closeButton.setPressed(false);
		if(owner.battleEnded){
			owner.battleEnded=false;
		}
		if (owner.state == MapEvent.stateResult) {
			owner.subState = -1;
			owner.uiState = 10;
			owner.state = MapEvent.stateMain;
		}
		App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		return true;
	}
}
