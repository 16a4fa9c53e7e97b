/*
 * Touch handler for the back area of an ActitivitisesWap screen. A press inside backLayout plays
 * showAnim on backIcon. Any release plays hideAnim. A release inside backLayout steps webView back
 * through its history, or finishes the screen when there is no history.
 */
package com.eldato.UI;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.bbs.BbsUtils;

class BackTouchListener implements View.OnTouchListener {
	final ActitivitisesWap wap;

	BackTouchListener(ActitivitisesWap wap) {
		this.wap = wap;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& BbsUtils.isTouchInView(event, wap.backLayout)) {
			if (wap.backIcon != null) {
				wap.backIcon.startAnimation(wap.showAnim);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (wap.backIcon != null) {
				wap.backIcon.startAnimation(wap.hideAnim);
			}
			DebugLog.logInfo("活动资讯", BbsUtils.isTouchInView(event, wap.backLayout)
					+ "  layout_back");
			if (BbsUtils.isTouchInView(event, wap.backLayout)
					&& wap.webView != null) {
				if (wap.webView.canGoBack()) {
					wap.webView.goBack();
				} else {
					wap.finish();
				}
			}
		}
		// Returning true consumes every event, including ones outside backLayout.
		return true;
	}
}
