package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Runnable that releases SuperBattle.getLayer4()'s textures through the game view; recycle posts it.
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
