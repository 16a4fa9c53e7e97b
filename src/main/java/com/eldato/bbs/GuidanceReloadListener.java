/*
 * Touch handler for the reload button of the GoToGuidance web screen. Every event is logged with
 * whether it falls inside the touched view. A press inside plays imgScaleAnimation on refreshImage
 * and any release plays imgScaleBAnimation. A release inside the view also reloads the current
 * page when webView exists.
 */
package com.eldato.bbs;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;

/**
 * 闲抹网页，重新加载按钮
 * 
 */
class GuidanceReloadListener implements View.OnTouchListener {
    final GoToGuidance guidance;

    GuidanceReloadListener(GoToGuidance guiguidance) {
        guidance = guiguidance;
    }

    public boolean onTouch(View v, MotionEvent event) {
        DebugLog.logInfo(
                "活动资讯",
                BbsUtils.isTouchInView(event, v) + ""
                        + "   layout_refresh1");
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && BbsUtils.isTouchInView(event, v)) {
            if (guidance.refreshImage != null)
                guidance.refreshImage
                        .startAnimation(XianmoBBSActivity.imgScaleAnimation);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (guidance.refreshImage != null)
                guidance.refreshImage
                        .startAnimation(XianmoBBSActivity.imgScaleBAnimation);
            DebugLog.logInfo("活动资讯", BbsUtils.isTouchInView(event, v)
                    + "   layout_refresh2 ");
            if (BbsUtils.isTouchInView(event, v) && (guidance.webView != null)) {
                if (guidance.webView != null) {
                    guidance.webView.reload();
                }
            }
        }
        // Returning true on ACTION_DOWN is what lets this listener see the ACTION_UP that triggers
        // the reload.
        return true;
    }
}
