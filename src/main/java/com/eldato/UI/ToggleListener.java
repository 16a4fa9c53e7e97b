/*
 * Toggles a GuardFlowerView. From viewState 1 the click closes the view. Otherwise it restores the
 * protect button's label, enables it and returns to state 1.
 */
package com.eldato.UI;

class ToggleListener implements ClickListener{

	final GuardFlowerView owner;
	
	ToggleListener( final GuardFlowerView owner){
		this.owner=owner;
	}
	
	@Override
	public boolean handle(Widget widget) {
		if(owner.viewState == 1) {
			owner.close();
		} else {
			owner.protectButton.setEnabled(true);
			owner.protectButton.setText("护花");
			owner.viewState = 1;
		}
		return true;
	}

}
