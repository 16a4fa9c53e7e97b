/*
 * On click, frees the group 24 textures in both the game view and GlDrawer. It then clears the
 * menu and banner fields and reports the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.graphics.GlDrawer;

class GameViewResetListener implements ClickListener {
	final GLGameView view;
	
	GameViewResetListener(GLGameView gameview) {
		view = gameview;
	}

	@Override
	public boolean handle(Widget widget) {
		App.getInstance().getGameView().releaseTextures(24);
		GlDrawer.releaseGroup(24);
		view.menuView = null;
		view.menuTextLayer = null;
		view.closeButton = null;
		view.bannerTitle = (view.bannerText = null);
		view.menuBackground = null;
		view.hasBanner = false;
		return true;
	}
}
