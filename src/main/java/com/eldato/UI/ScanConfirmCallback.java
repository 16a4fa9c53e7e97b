/*
 * Callback given to the bag-space confirm dialog; ignoring result and info, it runs
 * ScanClickListener's start path on listener.panel: startWipe in single mode, or, in batch mode
 * with a positive wipeCount, a sweep request, scene switch and progress reset.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

class ScanConfirmCallback implements ResultCallback {
		final ScanClickListener listener;
	    ScanConfirmCallback(ScanClickListener l){
    		listener=l;
    	}
	    	@Override
	        public void onResult(int result, String info){
	    	if (!listener.panel.batchMode) {
	       	 DebugLog.logVerbose(WipeCopyPanel.logTag, "1");
				 listener.panel.startWipe();
			}
			else {
				if (listener.panel.batchMode&&listener.panel.wipeCount > 0) {
					listener.panel.sendWipeRequest(listener.panel.copyMap, listener.panel.wipeCount);
					if (listener.panel.batchMode) {
						if (StageSelectMenu.getInstance() != null) {
							StageSelectMenu.getInstance().close();
							// Gravity takes the old sceneId before it is replaced by 27.
							WipeCopyPanel.instance.setGravity(FunctionMenu.sceneId);
						}
						FunctionMenu.sceneId = 27;
					}
					listener.panel.wipedCount = 0;
					listener.panel.wipeResult = null;
					listener.panel.wiping = true;
					listener.panel.blocked=true;
				}
			}
	        }
	    };
