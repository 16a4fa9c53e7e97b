package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Runnable that shows SuperBattle.getLayer4() through the game view.
 */
class BrawlRefreshTask implements Runnable {
	final SuperBattle owner;
	BrawlRefreshTask(SuperBattle owner){
		this.owner=owner;
	}
	@Override
	public void run() {
		App.getInstance().getGameView().releaseTextures(SuperBattle.getLayer4());
	}
}
