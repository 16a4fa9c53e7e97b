/*
 * Runs when the help escort's end time passes: clears bellLoaded, which parseEscortInfo set, and
 * cancels and drops the help escort's return timer if one remains.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.GuardFlowerView;

class SelfEscortCancelCallback implements ResultCallback{
	@Override
	public void onResult(int position, String result){
		GuardFlowerView.bellLoaded = false;
		if(GameData.getInstance().helpEscort!=null)
		{
			if(GameData.getInstance().helpEscort.returnTask != null)
			{
				TimerManager.getInstance().cancelTimer(GameData.getInstance().helpEscort.returnTask);
				GameData.getInstance().helpEscort.returnTask = null;
			}
		}
	}
}
