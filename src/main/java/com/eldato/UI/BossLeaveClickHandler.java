/*
 * Click handler that leaves the boss page without any check: it returns to the current city's
 * scene with mode 3, clears function 72's new flag and closes the owning BossBattlePage.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class BossLeaveClickHandler implements ClickListener {
	final BossBattlePage owner;

	BossLeaveClickHandler(BossBattlePage owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		CityScene.getInstance().switchScene(
				CityScene.getInstance().cityInfo.getId(), 3);
		FunctionMenu.getInstance().setFunctionNew(72, false);
		this.owner.close();
		return true;
	}
}
