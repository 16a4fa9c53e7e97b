/*
 * Touch listener for the leave-boss control: on ACTION_DOWN (0) it resets the player state and
 * opens a confirm dialog whose callback, BossLeaveConfirmCallback, sends the leave request; every
 * event is reported handled.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;

class BossLeaveTouchListener implements TouchListener {
	final BossBattlePage owner;

	BossLeaveTouchListener(BossBattlePage owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget widget, MotionEvent event) {
		if (event.getAction() == 0) {
			CityScene.getInstance().resetPlayerState();
			DialogUtil.showConfirm("提示", "是否离开BOSS地图？",
					new BossLeaveConfirmCallback(this), null);
		}
		return true;
	}
}
