package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TeachGuide;

// 结果回调
class MeridianActivateFailCallback implements ResultCallback
{
	final ActivateMeridianListener activator;

	MeridianActivateFailCallback(ActivateMeridianListener paramActivateMeridianListener)
	{
		this.activator = paramActivateMeridianListener;
	}

	@Override
	public void onResult(int paramInt, String paramString)
	{
		// Whatever the result, this only checks the teaching guide step. No request is sent.
		TeachGuide.checkStep(3, 7);
	}
}
