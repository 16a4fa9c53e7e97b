/*
 * Touch handler for the back button of the GoToGuidance web screen. A press inside homeButton
 * plays imgScaleAnimation on backImage. Any release plays imgScaleBAnimation. A release inside
 * homeButton also sets RESULT_OK with an intent naming XianmoBBSActivity and finishes the screen.
 * Hit tests use homeButton, not the touched view.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;

/**
 * 闲抹网页，返回按钮
 * 
 */
class GuidanceBackListener implements android.view.View.OnTouchListener {
    final GoToGuidance guidance;

    GuidanceBackListener(GoToGuidance guiguidance) {
        guidance = guiguidance;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && BbsUtils.isTouchInView(event, guidance.homeButton)) {
            if (guidance.backImage != null)
                guidance.backImage
                        .startAnimation(XianmoBBSActivity.imgScaleAnimation);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (guidance.backImage != null)
                guidance.backImage
                        .startAnimation(XianmoBBSActivity.imgScaleBAnimation);
            DebugLog.logInfo(
                    "活动资讯",
                    BbsUtils.isTouchInView(event, guidance.homeButton) + ""
                            + "  layout_back");
            if (BbsUtils.isTouchInView(event, guidance.homeButton)) {

                Intent intent = new Intent();
                intent.setClass(guidance, XianmoBBSActivity.class);
                guidance.setResult(Activity.RESULT_OK, intent);
                guidance.finish();
            }
        }
        // Returning true for every event, including ACTION_DOWN, keeps this listener receiving the
        // later ACTION_UP of the same gesture.
        return true;
    }
}
