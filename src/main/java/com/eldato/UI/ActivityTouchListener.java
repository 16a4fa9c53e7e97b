/*
 * Touch handler for a refresh control on a web page screen. Pressing inside the view plays the
 * refresh icon's show animation, and any release plays the hide animation. A release inside the
 * view also reloads the web view.
 */
package com.eldato.UI;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.bbs.BbsUtils;

class ActivityTouchListener implements View.OnTouchListener{
	final ActitivitisesWap activity;
	ActivityTouchListener(ActitivitisesWap aw){
		this.activity=aw;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	DebugLog.logInfo("活动资讯", BbsUtils.isTouchInView(event, v)+"   layout_refresh1");	
        if(event.getAction()==MotionEvent.ACTION_DOWN&&BbsUtils.isTouchInView(event,v)){
        	if(activity.refreshIcon!=null){
        	activity.refreshIcon.startAnimation(activity.showAnim);		        	
        	}
        }else if(event.getAction()==MotionEvent.ACTION_UP){
        	if(activity.refreshIcon!=null){
        	activity.refreshIcon.startAnimation(activity.hideAnim);
        	}
        	DebugLog.logInfo("活动资讯",BbsUtils.isTouchInView(event, v)+"   layout_refresh2 ");	        	
        	if(BbsUtils.isTouchInView(event, v)&&activity.webView!=null){	        		
	    		if(activity.webView!=null){
	    			activity.webView.reload();		
	    		}	    		
	    	}
        }
		// Returning true consumes every event, so this view keeps getting the UP that follows its
		// DOWN.
		return true;
	}			
}
