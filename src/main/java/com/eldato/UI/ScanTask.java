/*
 * Shows a batch sweep reply one round at a time on its own thread. The constructor splits the
 * reply, a JSON array whose elements are JSON array strings, into forArr, and sets blocked only
 * when every element parsed. run then loops while blocked, passing one round per pass to
 * panel.onWipeResult, the first at once and each later one after a one-second sleep. After the
 * last round it calls panel.cancelWipe and clears both its own and the panel's blocked flags.
 */
package com.eldato.UI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.XianMo_OL.DebugLog;

class ScanTask implements Runnable {
    	ArrayList<JSONArray> forArr;
    	final WipeCopyPanel panel;
    	boolean tag;
    	boolean blocked;
     	int index;
	public ScanTask(WipeCopyPanel panel,String str_data){
		this.panel=panel;
		tag=true;
		DebugLog.logVerbose(WipeCopyPanel.logTag, "MyRunable(String str_data)开始");
		// A null or empty reply leaves blocked false, so run returns at once.
		if(str_data==null||str_data.equals("")){
			DebugLog.logVerbose(WipeCopyPanel.logTag, "MyRunable(String str_data)  str_data==null||str_data.equals()");
			return;
		}
		try {
			JSONArray ja_big = new JSONArray(str_data);
			forArr = new ArrayList<JSONArray>();
			for (int i = 0; ja_big != null && i < ja_big.length(); i++) {
				String str_tmp = ja_big.optString(i);
				JSONArray ja_tmp = new JSONArray(str_tmp);
				forArr.add(ja_tmp);
			}
			blocked=true;
			DebugLog.logVerbose(WipeCopyPanel.logTag, "MyRunable(String str_data)结束");
		} catch (JSONException e) {
			DebugLog.logVerbose(WipeCopyPanel.logTag, "MyRunable(String str_data) 异常e.printStackTrace();");
			e.printStackTrace();
		}
	}
		@Override
    	public void run() {
			//逐条显示扫荡结果，第一条之后每条间隔一秒
			while(blocked){
			try {
			if(forArr==null||forArr.size()<1){
				blocked=false;
				return;
			}
			if(!tag){
				Thread.sleep(1000);
			}
			if(index<forArr.size()){
				JSONArray jsArr=null;
				jsArr=forArr.get(index);
				panel.onWipeResult(jsArr);
				tag=false;
			}
			if(index==forArr.size()-1){
				panel.cancelWipe();
				blocked=false;
				panel.blocked=false;
			}
			index++;
			} catch (InterruptedException e) {
				DebugLog.logVerbose(WipeCopyPanel.logTag, "线程sleep爆异常！");
				e.printStackTrace();
			}
		}
		}
}
