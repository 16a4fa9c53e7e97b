package com.eldato.UI;

/**
 * Clears the battle view and sends the screen listener an empty event. Does nothing when there is
 * no battle view.
 */
class ClearListener implements ClickListener{

	final GuardFlowerView owner;
	
	ClearListener( final GuardFlowerView owner){
		this.owner=owner;
	}
	@Override
	public boolean handle(Widget arg0) {
		if(owner.battleView != null) { 
			owner.battleView.clear(); 
			owner.listener.onScreenEvent(owner.screenId, "");				
		} 
		return true;
	}
}
