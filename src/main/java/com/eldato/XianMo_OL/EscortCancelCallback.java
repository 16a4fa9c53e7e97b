/*
 * Cancels and forgets the player's own return timer when it fires; selfEscort must still be set.
 */
package com.eldato.XianMo_OL;

class EscortCancelCallback implements ResultCallback{
	@Override
	public void onResult(int position, String result){
		TimerManager.getInstance().cancelTimer(GameData.getInstance().selfEscort.returnTask);
		GameData.getInstance().selfEscort.returnTask = null;
		
	}
}
