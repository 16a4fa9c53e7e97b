/*
 * Fight-again button: turns off auto movement, resets the boss, then closes the panel held in the
 * static instance.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class ReviveClickListener implements ClickListener {
	final ResultPanel owner;

	ReviveClickListener(ResultPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		CityScene.getInstance().autoMove = false;
		CityScene.getInstance().resetBoss();
		ResultPanel.instance.close();
		return true;
	}
}
