/*
 * Touch handler that acts as a back control inside the GoToGuidance web screen, animating
 * backImage on press and release. A release inside the touched view steps the WebView back through
 * its history when it can. Only when there is no earlier page does it return RESULT_OK with an
 * intent naming XianmoBBSActivity and finish the screen. Nothing happens on release while webView
 * is null.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;

class GuidanceRefreshListener implements View.OnTouchListener {
    final GoToGuidance guidance;

    GuidanceRefreshListener(GoToGuidance guiguidance) {
        guidance = guiguidance;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && BbsUtils.isTouchInView(event, v)) {
            if (guidance.backImage != null)
                guidance.backImage
                        .startAnimation(XianmoBBSActivity.imgScaleAnimation);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (guidance.backImage != null)
                guidance.backImage
                        .startAnimation(XianmoBBSActivity.imgScaleBAnimation);
            DebugLog.logInfo("活动资讯", BbsUtils.isTouchInView(event, v)
                    + "   layout_refresh2 ");
            if (BbsUtils.isTouchInView(event, v) && (guidance.webView != null)) {
                // For example, after following two links inside the page, two releases go back
                // twice and a third closes the screen.
                if(guidance.webView.canGoBack()){
                    guidance.webView.goBack();
                    
                }else{
                    Intent intent = new Intent();
                    intent.setClass(guidance, XianmoBBSActivity.class);
                    guidance.setResult(Activity.RESULT_OK, intent);
                    guidance.finish();
                }
                
            }
        }
        return true;
    }
}
