/*
 * Back button: stops the boss in the city scene, then closes whichever result panel is current.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class ReturnClickListener implements ClickListener {
	final ResultPanel owner;

	ReturnClickListener(ResultPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		CityScene.getInstance().stopBoss();
		ResultPanel.instance.close();
		return true;
	}
}
