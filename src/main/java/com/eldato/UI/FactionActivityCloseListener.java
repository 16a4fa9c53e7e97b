/*
 * Click handler that closes the panel it was built with and reports each click as handled.
 */
package com.eldato.UI;

class FactionActivityCloseListener implements ClickListener
{
    final FactionActivityPanel panel;

	FactionActivityCloseListener(FactionActivityPanel panel)
	{
		super();
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget)
	{
		panel.close();
		return true;
	}
}
