package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class MapCenterListener implements ClickListener {
	final MountPanel owner;

	MapCenterListener(MountPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget btn) {
		// Centers the game view on GameData's center point. The owning panel is not used.
		App.getInstance().getGameView().centerOn(GameData.getInstance().getCenterX(20), GameData.getInstance().getCenterY(20));
		return true;
	}
}
