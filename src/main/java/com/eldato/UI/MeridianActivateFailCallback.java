/*
 * The activation dialog's other callback ignores its result and only calls TeachGuide.checkStep(3,
 * 7), leaving the panel untouched.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TeachGuide;

// 结果回调
class MeridianActivateFailCallback implements ResultCallback
{
	final ActivateMeridianListener activator;

	MeridianActivateFailCallback(ActivateMeridianListener activator)
	{
		this.activator = activator;
	}

	@Override
	public void onResult(int code, String message)
	{
		TeachGuide.checkStep(3, 7);
	}
}
