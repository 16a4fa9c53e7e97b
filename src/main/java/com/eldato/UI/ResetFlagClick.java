/*
 * Click handler that clears the owner's inDetail flag and reports the click handled.
 */
package com.eldato.UI;

class ResetFlagClick implements ClickListener {

	final GuardFlowerView owner;
	
	ResetFlagClick(GuardFlowerView v) {
		owner = v;
	}
	
	@Override
	public boolean handle(Widget sender) {
		owner.inDetail = false;
		return true;
	}

}
