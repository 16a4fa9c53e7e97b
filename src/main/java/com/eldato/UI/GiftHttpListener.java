/*
 * Network callback for both gift requests. On flag 0 with act 513 or 2652, it stores the response
 * and sets pendingResult so that GiftBagUI.draw() finishes the claim; on flag 1 it shows the
 * server text, or a fallback message when that text is empty. Every path clears requesting,
 * including exceptions and errors handled by CityScene.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class GiftHttpListener implements TextDataListener {
	final GiftBagUI gui;

	GiftHttpListener(GiftBagUI gui) {
		this.gui = gui;
	}

	@Override
	public void onText(int act, int flag, String strData) {
		try {
			DebugLog.logCall(GiftBagUI.TAG, "HttpListener_GiftBagUI", "联网监听act="+NetManager.cmdNames.get(Integer.valueOf(act))+",result="+flag +",strData="+strData);
			// With flag 0, any other act only clears requesting.
			if(flag==0){
				if(act == 513){
					gui.giftData = strData;
					gui.pendingResult = true;
				}else if(act == 2652){
					gui.giftData = strData;
					gui.pendingResult = true;
				}
			}else{
				if(flag==1){
					if(act==513){
						if(strData!=null && !strData.equals("")){
							DialogUtil.showMessage("领取礼包", strData+"", null);
						}else{
							DialogUtil.showMessage("领取礼包", "领取失败，请重新输入!", null);
						}
					}else if(act==2652){
						if(strData!=null && !strData.equals("")){
							DialogUtil.showMessage("领取礼包", strData+"", null);
						}else{
							DialogUtil.showMessage("领取礼包", "领取失败!", null);
						}
					}
				}
				// requesting is cleared before returning, so touches are taken again.
				if(CityScene.getInstance() !=null && CityScene.getInstance().handleNetworkError(strData)){
					gui.requesting = false;
					return;
				}
			}
			gui.requesting = false;
		} catch (Exception e) {
			gui.requesting = false;
			e.printStackTrace();
		}

	}
}
