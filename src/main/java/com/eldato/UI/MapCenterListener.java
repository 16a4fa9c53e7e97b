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
		// Shows help topic 20 (mount); title and text come from the same topic. The owning panel is not used.
		App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(20), GameData.getInstance().getHelpText(20));
		return true;
	}
}
