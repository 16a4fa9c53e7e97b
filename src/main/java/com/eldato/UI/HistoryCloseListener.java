/*
 * Close-button handler: closes the owning HistoryMenu and consumes the click.
 */
package com.eldato.UI;

class HistoryCloseListener implements ClickListener {

	final HistoryMenu owner;
	HistoryCloseListener(HistoryMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget view){
		owner.close();
		return true;
	}
}
