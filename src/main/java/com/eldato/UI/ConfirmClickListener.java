/*
 * Confirm button click: delegates to the result panel's shared handler, then reports it consumed.
 */
package com.eldato.UI;

class ConfirmClickListener implements ClickListener {
	final ResultPanel owner;

	ConfirmClickListener(ResultPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget widget) {
		owner.handleButton();
		return true;
	}
}
