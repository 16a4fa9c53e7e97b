/*
 * Closes the static MapEvent.instance on click, not the owner it was built with.
 */
package com.eldato.UI;

class CloseRecordListener implements ClickListener
{
	final MapEvent owner;
	CloseRecordListener(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		MapEvent.instance.close();
		return true;
	}
}
