/*
 * Click listener that does nothing except report the click as handled by returning true.
 */
package com.eldato.UI;

class IdleClickHandlerTwo implements ClickListener {
	final FactionPanel panel;

	IdleClickHandlerTwo(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		return true;
	}
}
