/*
 * Closes the owning faction clean dialog when its close button is tapped.
 */
package com.eldato.UI;

class FactionCleanCloseListener implements ClickListener
{
	final FactionCleanDialog owner;

	FactionCleanCloseListener(FactionCleanDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget source)
	{
		owner.close();
		return true;
	}
}
