/*
 * Runs when the seal dialog is confirmed. It rechecks getEquipSoulStuffCount(1) against cost[1] at
 * that moment, then either sends the seal request for the captured equip or shows a shortage
 * message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class SealConfirmCallback implements ResultCallback {
    /**
     * Taken from getSoulStoneAttrs for the attribute's current value; only index 1 is read.
     */
    private final int[] cost;
    private final Equip attribute;
	final SealTouchListener parent;

	SealConfirmCallback(SealTouchListener sealTouchListener, int[] cost, Equip attribute) {
		this.parent = sealTouchListener;
		this.cost = cost;
		this.attribute = attribute;
	}

	public void onResult(int result, String optionalValue) {
		if (GameData.getInstance().getEquipSoulStuffCount(1) >= this.cost[1]) {
			this.parent.parent.sendEquipSoul(this.attribute, 1);
		} else {
			DialogUtil.showMessage("\u63d0\u793a", "\u9b42\u77f3\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5370\u9b42\uff01", null);
		}
	}
}
