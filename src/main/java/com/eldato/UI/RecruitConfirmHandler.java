/*
 * Confirm callback for a recruit. It sets the screen's requesting flag, which makes the recruit
 * button ignore clicks until the flag is cleared, then sends a recruit request with the hero's
 * type id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.ResultCallback;

class RecruitConfirmHandler implements ResultCallback {
	private final Partner2 hero;

	RecruitConfirmHandler(RecruitButtonHandler parent, Partner2 hero) {
		this.parent = parent;
		this.hero = hero;
	}

	@Override
	public void onResult(int result, String text) {

		parent.screen.requesting = true;
		parent.screen.sendRecruitRequest(hero.getTypeId());

	}
	final RecruitButtonHandler parent;

}
