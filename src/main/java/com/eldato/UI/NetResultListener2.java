/*
 * Network listener for RecruitScreen that logs each response. On a successful act 401 it restarts
 * the recruit effect and stores the reply for later processing. The requesting flag is cleared on
 * every path: success, error handled or not by the city scene, and exceptions.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class NetResultListener2 implements TextDataListener {
	final RecruitScreen screen;

	NetResultListener2(RecruitScreen screen) {

		this.screen = screen;

	}

	@Override
	public void onText(int act, int result, String strData) {
		try {
			DebugLog
					.logVerbose(
							"联网",
							new StringBuilder(String.valueOf(RecruitScreen.TAG))
									.append("联网监听act=").append(NetManager.cmdNames.get(Integer.valueOf(act)))
									.append(",result=").append(result)
									.append(",strData=").append(strData).toString());
			if (result == 0) {
				if (act == 401) {
					this.screen.playing = true;
					if (this.screen.effectSprite != null){
						// Resetting to frame 0 makes the effect play from its start.
						this.screen.effectSprite.setFrame(0);
					}
					// The reply is not parsed here; RecruitListView.submitRecruit reads
					// pendingResponse once the effect animation finishes.
					this.screen.pendingResponse = strData;
				}
			}
			else if (CityScene.getInstance() != null) {
				
				// When the city scene handles the error, requesting is cleared before the early
				// return.
				if(CityScene.getInstance().handleNetworkError(strData)){
					this.screen.requesting = false;
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached after success, after an error the city scene did not handle, and after any
		// caught exception.
		this.screen.requesting = false;
		
	}

}
