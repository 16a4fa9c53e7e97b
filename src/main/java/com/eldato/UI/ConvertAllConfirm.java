/*
 * Confirm callback of the convert-all dialog; it ignores which and data and calls sendConvertAll
 * on the screen reached through its ConvertAllTouch.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ConvertAllConfirm implements ResultCallback {
	final ConvertAllTouch owner;

	ConvertAllConfirm(ConvertAllTouch owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int which, String data) {
		owner.owner.sendConvertAll((byte) 8); // 转化为魂池经验
	}
}
