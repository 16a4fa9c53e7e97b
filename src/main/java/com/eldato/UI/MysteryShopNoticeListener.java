/*
 * On any result, whatever its code or message, flags an open mystery shop to reload its data and
 * queues a notice in the notice center stamped with the server time.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

/** Marks the mystery shop for refresh and posts a notice about its new goods. */
class MysteryShopNoticeListener implements ResultCallback {
	final SecretShop host;

	MysteryShopNoticeListener(SecretShop shop) {
		host = shop;
	}

	@Override
	public void onResult(int code, String message) {
		// The refresh flag is set only when a shop instance exists and the scene id is 11. The
		// notice is added either way.
		if (SecretShop.instance != null && FunctionMenu.sceneId == 11) {
			SecretShop.instance.dataPending = true;
		}
		NoticeCenter.getInstance().addNotice("\u795e\u79d8\u5546\u5e97", "\u795e\u79d8\u5546\u5e97\u65b0\u8fdb\u4e86\u4e00\u6279\u73cd\u8d35\u7269\u54c1\uff0c\u5feb\u6765\u8d2d\u4e70\u5427\uff01", 11, GameData.getServerTime());
	}
}
