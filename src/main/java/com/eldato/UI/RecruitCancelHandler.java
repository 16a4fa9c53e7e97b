/*
 * Cancel callback for the recruit confirmation; it only calls TeachGuide.checkStep with 3 and 12
 * and ignores the dialog result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TeachGuide;

class RecruitCancelHandler implements ResultCallback {
	RecruitCancelHandler(RecruitButtonHandler parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(int result, String text) {

		TeachGuide.checkStep(3, 12);

	}
	final RecruitButtonHandler parent;

}
