/*
 * Touch handler for the replace button: highlighted while pressed, and on release reloads the
 * escort records. It proceeds only if a shown record is still unawarded or GameData holds more
 * captive beauties than there are records; otherwise it reports nothing to replace. It then resets
 * recordRects to five empty entries, fetches the escorts to send and gives each one the effect
 * picture for its slot.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Escort;
import com.eldato.XianMo_OL.GameData;

class ReplaceBeautyTouchListener implements TouchListener {

	final GuardFlowerView owner;
	
	ReplaceBeautyTouchListener(GuardFlowerView v) {
		owner = v;
	}
	
	@Override
	public boolean onTouch(Widget sender, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE)
			owner.changeButton.setHighlighted(true);
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.changeButton.setHighlighted(false);

			boolean hasPending = false;
			if (owner.recordList != null) {
				for (int i = 0; i < owner.recordList.length; i++) {
					if (!owner.recordList[i].awarded) {
						hasPending = true;
						break;
					}
				}
			}

			if (hasPending == false
					&& (GameData.getInstance().captiveBeauties == null || owner.recordList != null
							&& GameData.getInstance().captiveBeauties.length <= owner.recordList.length)) {
				DialogUtil.showMessage("提示",
						"当前没有更多正在护送的美女！", null);
				return true;
			}

			// Fresh array, so no stored rectangle survives a reload.
			owner.recordRects = new int[5][];
			if (GameData.getInstance().captiveBeauties == null) {
				owner.recordList = null;
			} else {
				owner.recordList = null;

				owner.recordList = Escort.getEscortsToSend();
				if (owner.recordList != null
						&& GuardFlowerView.battleEffects != null)
					for (int i = 0; i < owner.recordList.length; i++) {
						int beauty_idx = owner.recordList[i].getSlot();
						// Slots count from 1: slot 1 uses battleEffects[0].
						if (GuardFlowerView.battleEffects[beauty_idx - 1] != null) {
							owner.recordList[i]
									.setPicture(GuardFlowerView.battleEffects[beauty_idx - 1]);
						}
					}

				DialogUtil.showSized("提示", "更 换 成 功！",
						null, 12);
			}
		}
		return true;
	}

}
