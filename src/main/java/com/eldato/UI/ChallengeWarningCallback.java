/*
 * Stores the dialog's do-not-remind choice in MapEvent.dataLoaded: code 1 sets it true, any other
 * code false, so later clicks skip the confirm.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ChallengeWarningCallback implements ResultCallback
{
	final ChallengeClick owner;
	ChallengeWarningCallback(ChallengeClick owner){this.owner=owner;}
	@Override
	public void onResult(int code, String message) {
		if(code==1)
		{
			MapEvent.dataLoaded=true;
		}
		else
		{
			MapEvent.dataLoaded=false;
		}
	}
}
