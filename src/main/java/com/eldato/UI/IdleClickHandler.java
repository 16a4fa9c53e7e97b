/*
 * Click listener that does nothing except report the click as handled by returning true.
 */
package com.eldato.UI;

class IdleClickHandler implements ClickListener {
	final FactionPanel panel;

	IdleClickHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		return true;
	}
}
