/*
 * Makes skipButton visible on any result code when the button exists; ChallengeClick hides it when
 * a challenge starts.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ShowHintCallback implements ResultCallback {
	final MapEvent owner;
	ShowHintCallback(MapEvent owner){this.owner=owner;}
	@Override
	public void onResult(int code, String message) {
		if(owner.skipButton!=null)
		{
			owner.skipButton.setVisible(true);
		}
	}
}
