/*
 * Fires when the clean cooldown timer ends. If the dialog is open, it restores the single-sweep
 * button's normal textures. If the role belongs to a faction (factionId above zero), it also posts
 * a reminder notice stamped with server time.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class FactionCleanCooldownListener implements ResultCallback {

	@Override
	public void onResult(int code, String message) {
		if (FactionCleanDialog.instance != null && FactionCleanDialog.instance.singleButton != null) {
			FactionCleanDialog.instance.singleButton.setNormalBackground(FactionCleanDialog.instance.singleBtnImage);
			FactionCleanDialog.instance.singleButton
					.setFocusBackground(FactionCleanDialog.instance.singleBtnPressImage);
		}
		if (GameData.getInstance().roles[GameData.roleIndex].factionId > 0) {
			NoticeCenter.getInstance()
					.addNotice("帮派打扫",
							"您可以进行<0xff9afc00>帮派打扫</>了，请前往扫一扫提升帮派功勋吧。",
							46,
							GameData.getServerTime(), 3);
		}
	}
}
