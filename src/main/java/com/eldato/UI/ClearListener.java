package com.eldato.UI;

/**
 * Skips the battle: ends the battle view and reports the server's result to the battle listener.
 * Does nothing when there is no battle view.
 */
class ClearListener implements ClickListener{

	final GuardFlowerView owner;
	
	ClearListener( final GuardFlowerView owner){
		this.owner=owner;
	}
	@Override
	public boolean handle(Widget widget) {
		if(owner.battleView != null) { 
			owner.battleView.forceEnd(); 
			owner.listener.onResult(owner.result, "");				
		} 
		return true;
	}
}
