/*
 * Click handler that clears the meridian panel's back button pressed state, then closes the panel.
 */
package com.eldato.UI;

// 点击处理器
class CloseDialogListener3 implements ClickListener
{
	final MeridianPanel panel;

	CloseDialogListener3(MeridianPanel panel)
	{
		this.panel=panel;
	}
	
	@Override
	public boolean handle(Widget widget) {
		panel.backButton.setPressed(false);
		panel.close();
		return true;
	}
}
