/*
 * Copies the owner's useButton checked state into inheritType (1 or 0) and fullInherit on each
 * click, and always consumes the click.
 */
package com.eldato.UI;

class ToggleUpdater implements ClickListener {

	final HeroMenu owner;

	ToggleUpdater(HeroMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget w) {
		if (owner.useButton.isChecked()) {
			// 选中
			owner.inheritType = 1;
			owner.fullInherit = true;
		} else {
			owner.inheritType = 0;
			owner.fullInherit = false;
		}
		
		return true;
	}
}
