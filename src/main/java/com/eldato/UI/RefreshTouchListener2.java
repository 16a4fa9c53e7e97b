/*
 * Touch handler for the refresh button: highlighted while pressed, and on release it decides
 * whether a refresh may go ahead. No refresh happens once selectedIndex reaches 4. When
 * gallantsTimes has reached protectMax a refresh costs hoeCost gold, checked before any dialog,
 * and a prompt with a no-ask option appears only while firstOpen is set; below that limit a plain
 * prompt is shown.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

class RefreshTouchListener2 implements TouchListener {

	final GuardFlowerView owner;
	
	RefreshTouchListener2(GuardFlowerView v) {
		owner = v;
	}
	
	@Override
	public boolean onTouch(Widget sender, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			owner.refreshButton.setHighlighted(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.refreshButton.setHighlighted(false);

			if (GuardFlowerView.selectedIndex >= 4) {
				DialogUtil.showMessage("提示", "已刷新到嫦娥！", null);
				return true;
			}

			// The gold check runs first, so a player short of gold never sees the cost prompt.
			if (GameData.getInstance().gallantsTimes >= GameData.getInstance().protectMax) {
				if (GameData.getInstance().getGoldHammer() < owner.hoeCost) {
					DialogUtil.showMessage("提示", "金锭不足，无法刷新！", null);
					return true;
				}
				if (GuardFlowerView.firstOpen)
					DialogUtil.showConfirm(
							"刷新",
							"刷新护送美女需要<img>/ui/menu_icon_yb.png</><0xffffff00>"
									+ owner.hoeCost + "</>|是否确定？", "不再询问",
							new RefreshConfirmCallback2(this),
							null,
							new NoAskToggleCallback(this),
							 GuardFlowerView.getTextureLayer(), 0);
				else
					owner.requestRefresh(owner.stepValue);
			} else {
				DialogUtil.showConfirm("刷新",
						"刷新护送美女|是否确定？", new RefreshDeclineCallback(this), null);
			}
		}
		// Every event is consumed.
		return true;
	}

}
