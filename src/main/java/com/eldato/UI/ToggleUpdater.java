package com.eldato.UI;

class ToggleUpdater implements ClickListener {

	final HeroMenu owner;

	ToggleUpdater(HeroMenu owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget w) {
		// Mirrors the checkbox into toggleState (1 or 0) and checked.
		if (owner.checkBox.isChecked()) {
			// 选中
			owner.toggleState = 1;
			owner.checked = true;
		} else {
			owner.toggleState = 0;
			owner.checked = false;
		}
		
		return true;
	}
}
