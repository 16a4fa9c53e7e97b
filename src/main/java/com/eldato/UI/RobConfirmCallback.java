/*
 * When the rob confirmation returns, requests a rob of the selected escort's player id, whatever
 * nStatus is.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RobConfirmCallback implements ResultCallback {

	final RobTouchListener owner;
	
	RobConfirmCallback( final RobTouchListener owner){
		this.owner=owner;
	}
	
	@Override
	public void onResult(int nStatus, String result) {
		owner.owner.requestRob(owner.owner.selectedEscort.getPlayerId());
		
	}
	

}
