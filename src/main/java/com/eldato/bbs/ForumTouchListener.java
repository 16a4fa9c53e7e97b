/*
 * Turns touches on the forum's bottom bar into two buttons by splitting the bar into thirds. A
 * press in the left third sets pendingFlag and animates backImage. A press in the middle third
 * sets isBusy and animates refreshImage. Releasing inside the same third either shows the exit
 * dialog or reloads the reply status and the forum list. On release or cancel, the flags are
 * cleared and the images animate back.
 */
package com.eldato.bbs;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

/** 论坛窗口底部按钮触摸监听器 */
class ForumTouchListener implements View.OnTouchListener {
	
	final XianmoBBSActivity activity;
	
	ForumTouchListener(final XianmoBBSActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		
		DebugLog.logInfo("论坛触摸", "bottom——>isOpenMenu = " + activity.clickLocked);
		
		// While clickLocked is set, every touch is consumed and ignored.
		if (activity.clickLocked) {
			return true;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			// The left third spans from the bar's left edge to left plus width/3. With left 0 and
			// width 300, that is x 0 to 100; the middle third is 100 to 200, and the right third
			// has no action.
			if (activity.bottomModuleLayout != null
					&& BbsUtils.isTouchInRect(activity, event, activity.bottomModuleLayout
							.getLeft(), activity.bottomModuleLayout
							.getTop(), activity.bottomModuleLayout
							.getLeft()
							+ activity.bottomModuleLayout
									.getWidth() / 3,
							activity.bottomModuleLayout
									.getBottom())) {
				
				activity.pendingFlag = true;
				
				if (activity.backImage != null) {
					activity.backImage
							.startAnimation(XianmoBBSActivity.imgScaleAnimation);
				}
			}
			else if (activity.bottomModuleLayout != null
					&& BbsUtils.isTouchInRect(activity, event, activity.bottomModuleLayout
							.getLeft()
							+ activity.bottomModuleLayout.getWidth()
							/ 3, activity.bottomModuleLayout
								.getTop(), activity.bottomModuleLayout
								.getRight()
								- activity.bottomModuleLayout.getWidth()
								/ 3, activity.bottomModuleLayout
								.getBottom())) {
				
				activity.isBusy = true;
				
				if (activity.refreshImage != null) {
					activity.refreshImage.startAnimation
							(XianmoBBSActivity.imgScaleAnimation);
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			
			// The action fires only if the press started in this third and the finger is lifted
			// there; a cancel or a release elsewhere only resets the state.
			if (activity.pendingFlag && event.getAction() == MotionEvent.ACTION_UP) {
				
				if (activity.bottomModuleLayout != null
						&& BbsUtils.isTouchInRect(activity, event, activity.bottomModuleLayout
								.getLeft(), activity.bottomModuleLayout
								.getTop(), activity.bottomModuleLayout
								.getLeft()
								+ activity.bottomModuleLayout
										.getWidth()
								/ 3,
								activity.bottomModuleLayout
										.getBottom())) {
					
					BbsUtils.showExitDialog(activity);
				}
			}
			
			if (activity.isBusy && event.getAction() == MotionEvent.ACTION_UP) {
				if (activity.bottomModuleLayout != null
						&& BbsUtils.isTouchInRect(activity, event, activity.bottomModuleLayout
								.getLeft()
								+ activity.bottomModuleLayout
										.getWidth()
								/ 3,
								activity.bottomModuleLayout.getTop(),
								activity.bottomModuleLayout
										.getRight()
										- activity.bottomModuleLayout
												.getWidth()
										/ 3,
								activity.bottomModuleLayout
										.getBottom())) {
					
					BbsApi.checkReplyStatus(
							GameData.account,
							activity.moduleLoader);
					BbsApi.loadForums(activity.moduleLoader);
					
					// loading is set only when a progress bar exists; BbsMessageHandler clears it
					// when a what 1 reply arrives.
					if (activity.progressBar != null) {
						activity.loading = true;
						activity.progressBar
								.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if (activity.pendingFlag) {
				activity.pendingFlag = false;
				if (activity.backImage != null) {
					activity.backImage
							.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
				}
			}
			
			if (activity.isBusy) {
				activity.isBusy = false;
				if (activity.refreshImage != null) {
					activity.refreshImage
							.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
				}
			}
		}

		// Returning true for ACTION_DOWN is what makes the view receive the later UP and CANCEL
		// events.
		return true;
	}
}
