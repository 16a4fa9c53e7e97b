/*
 * Handles network text responses for the conversion panel. On a successful act 512 it dims the
 * panel, runs the exchange on the selected source item and flags the conversion and highlight; a
 * failure that CityScene treats as a network error shows a message. busy is cleared on every path,
 * exceptions included.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class NetEventListener implements TextDataListener {
	final EquipConvertPanel owner;

	NetEventListener(EquipConvertPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onText(int act, int result, String strData) {

		try {
			DebugLog.logVerbose("联网", EquipConvertPanel.TAG + "联网监听act="
					+ NetManager.cmdNames.get(Integer.valueOf(act)) + ",result=" + result
					+ ",strData=" + strData);
			if (result == 0) {
				if (act == 512) {
					owner.dimmed = true;
					// Needs a selected item; an exception here is caught and busy is still
					// cleared.
					owner.selectedItem.exchangeEquip();
					owner.converting = true;
					owner.selectedItem.highlighted = true;
				}
			} else if (CityScene.getInstance() != null
					&& CityScene.getInstance().handleNetworkError(strData)) {
				DialogUtil.showMessage("提示", " 网络异常！", null);
				// This return skips the busy reset below, so busy is cleared here.
				owner.busy = false;
				return;
			}
		} catch (Exception e) {
			owner.busy = false;
			e.printStackTrace();
		}
		owner.busy = false;

	}

}
