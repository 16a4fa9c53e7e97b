/*
 * Callback for the dialog's 不再询问 option. A which of 1 clears SoulRefineScreen.showHint so later
 * advanced refines send without asking; any other value sets it again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class AdvancedRefineTipToggle implements ResultCallback {
	final AdvancedRefineOnClick owner;

	AdvancedRefineTipToggle(AdvancedRefineOnClick owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int which, String data) {
		if (which == 1) { // 选中后不再提示
			SoulRefineScreen.showHint = false;
		} else {
			SoulRefineScreen.showHint = true;
		}
	}
}
