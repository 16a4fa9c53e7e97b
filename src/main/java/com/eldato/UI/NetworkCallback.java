/*
 * Receives server replies for the wipe panel and acts only on successful sweep replies (act 805).
 * In batch mode the reply goes to a ScanTask on a new thread, which shows each round in turn;
 * otherwise only the first inner result array reaches onWipeResult directly. A failed result code,
 * or any exception while handling, cancels the sweep through cancelWipe and shows a network error
 * dialog. Every reply is logged through ActLogger, and readyToWipe ends up true whatever the
 * outcome.
 */
package com.eldato.UI;

import org.json.JSONArray;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class NetworkCallback implements TextDataListener {
    	final WipeCopyPanel panel;
    	CopyMap request;
    	NetworkCallback(WipeCopyPanel panel){
    		this.panel=panel;
    	}
    	@Override
        public void onText(int act, int result, String strData){
            ActLogger.logEvent(805, 1, "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(act)) + ",boolean_sendFinish" + panel.readyToWipe + ",result=" +result+",strData=" + strData);
	        try {
	        	DebugLog.print("联网监听act="+(String)NetManager.cmdNames.get(Integer.valueOf(act))+",result="+result+",strData="+strData);
		        if(result==0){
		        	if(act==805){//扫荡
		        			if(panel.batchMode){
		        				ScanTask run=new ScanTask(panel,strData);
		        				// The new thread, not this callback, feeds each round to
		        				// onWipeResult.
		        				new Thread(run).start();
		        				DebugLog.logVerbose(WipeCopyPanel.logTag, " 回调 th.start();");
		        			}else{
		        				DebugLog.logVerbose(WipeCopyPanel.logTag, "========服务器回调！====开始");
		        				JSONArray jsArr_big = new JSONArray(strData);
		    					for (int i = 0; jsArr_big != null
		    							&& i < jsArr_big.length(); i++) {
		    						// Only element 0 is parsed and shown; later elements are
		    						// skipped, so a non-batch reply shows a single round.
		    						if (i == 0) {
		    							DebugLog.logVerbose(WipeCopyPanel.logTag, "========服务器回调！====");
		    							String str_tmp = jsArr_big.optString(i);
		    							JSONArray jsArr = new JSONArray(str_tmp);
		    							panel.onWipeResult(jsArr);
		    							continue;
		    						}
		    					}
		    					DebugLog.logVerbose(WipeCopyPanel.logTag, "========服务器回调！====结束");
		        			}
		        			
		        	}
		        }else{
		        	// Unlike the exception path below, a failed result code also clears
		        	// panel.blocked.
		        	panel.readyToWipe = true;
		        	panel.blocked=false;
		            ActLogger.logEvent(805, 1, "result != RESULT_SUCCESS boolean_sendFinish = true;");
		            panel.cancelWipe();
		            DialogUtil.showMessage("提示", "网络异常！",null);
		        }
	        } catch (Exception e) {
	        	panel.readyToWipe = true;
	            ActLogger.logEvent(805, 1, "catch (Exception e) boolean_sendFinish = true;");
	            panel.cancelWipe();
	            DialogUtil.showMessage("提示", "网络异常！",null);
	            e.printStackTrace();
	        }
	        // Set on every path, including success, before the closed-panel check below.
	        panel.readyToWipe = true;
	        ActLogger.logEvent(805, 1, "最后 boolean_sendFinish = true;");
	        // When the panel was closed back to the elite copy panel (18) before the reply arrived,
	        // that panel's list is rebuilt so it shows the copies cleared by this sweep.
	        if (panel.closed && panel.readyToWipe && panel.getGravity() == 18 && EliteCopyPanel.getInstance() != null) {
	        	EliteCopyPanel.getInstance().refreshCopyList();
	        }
        
        }
    }
