/*
 * Records the dialog's "不再询问" option: a result of 1 clears HeroMenu.initialized so later strong
 * training skips the dialog, and any other result sets it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ForceEnhanceNoPromptCallback implements ResultCallback {
	final ForceEnhanceHandler owner;

	ForceEnhanceNoPromptCallback(ForceEnhanceHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int i, String s) {
		if (i == 1) {
			HeroMenu.initialized = false;
		} else {
			HeroMenu.initialized = true;
		}
	}
}
