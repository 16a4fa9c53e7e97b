/*
 * Forwards a close click to the owning result panel's handler, reporting it handled.
 */
package com.eldato.UI;

class CloseClickListener2 implements ClickListener {
	final ResultPanel owner;

	CloseClickListener2(ResultPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		owner.handleButton();
		return true;
	}
}
