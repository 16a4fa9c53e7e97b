/*
 * Buys the selected bag item with sendOpenBox, taking the quantity from the popup counter when one
 * is open and defaulting to one.
 */
package com.eldato.UI;

class ShopBuyClickListener implements ClickListener
{
	final BagScreen settings;
	
	
	@Override
	public boolean handle(Widget widget)
	{
		int selectAmount = 1;
		if (this.settings.popup != null)
		{
			selectAmount = this.settings.popup.getCount();
		}
		this.settings.sendOpenBox(1, 0, this.settings.bagItems[this.settings.selIndex].getId(), selectAmount);
		return true;
	}

	ShopBuyClickListener(BagScreen scr)
	{
		settings = scr;
	}
}
