/*
 * Click handler for a card's enter button: it passes the card's item to CityScene only when the
 * panel's canEnter accepts it, and always consumes the click.
 */
package com.eldato.UI;

class EnterButtonListener implements ClickListener {
	final TreasureItemWidget view;

	EnterButtonListener(TreasureItemWidget treasureItemWidget) {
		view = treasureItemWidget;
	}

	@Override
	public boolean handle(Widget item) {
		if (view.owner.canEnter(view.item)) {
			com.eldato.XianMo_OL.CityScene.getInstance().setListener(view.item);
		}
		return true;
	}
}
