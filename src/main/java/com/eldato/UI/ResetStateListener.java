/*
 * Sets the meridian panel's view state to 0 on click. If pulses are loaded and a guide hint is
 * visible and pending, it first fires teach guide trigger 8 and clears the pending flag, so the
 * trigger fires once.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.TeachGuide;

// 点击处理器
class ResetStateListener implements ClickListener
{
	final MeridianPanel panel;

	ResetStateListener(MeridianPanel meridianPanel)
	{
		panel=meridianPanel;
	}
	
	@Override
	public boolean handle(Widget widget) {
		if((panel.pulses != null) && panel.hintVisible && panel.guidePending)
		{
			TeachGuide.checkTrigger(8, 0, 0);
			panel.guidePending = false;
		}
		panel.viewState = 0;
		return true;
	}

}
