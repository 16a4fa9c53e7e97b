/*
 * Lets the touched view be dragged with the finger and snapped back to its original bounds on
 * release. A press shorter than 100 ms counts as a tap that finishes the CheckView. The press
 * time, the last raw pointer position and the original bounds are kept in CheckView fields.
 */
package com.eldato.bbs;

import android.view.MotionEvent;
import android.view.View;

class CheckViewTouchListener implements View.OnTouchListener {

	final CheckView checkView;

	CheckViewTouchListener(CheckView checkview) {
		checkView = checkview;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// Actions 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE.
		if (event.getAction() == 0) {
			checkView.downloaded = System.currentTimeMillis();
			checkView.lastProgress = (int) event.getRawX();
			checkView.retryCount = (int) event.getRawY();
			// All four edges being equal, as when they are all still zero, means the original
			// bounds were never saved, so they are captured here once and then reused.
			if (checkView.bottomEdge == checkView.leftEdge && checkView.bottomEdge == checkView.rightEdge
					&& checkView.bottomEdge == checkView.topEdge) {
				checkView.leftEdge = view.getLeft();
				checkView.rightEdge = view.getRight();
				checkView.topEdge = view.getTop();
				checkView.bottomEdge = view.getBottom();
			}
		} else if (event.getAction() == 1) {
			checkView.total = System.currentTimeMillis();
			if (checkView.total - checkView.downloaded < 100L) {
				checkView.finish();
			}
			if (view != null) {
				view.layout(checkView.leftEdge, checkView.topEdge, checkView.rightEdge, checkView.bottomEdge);
			}
		} else if (event.getAction() == 2) {
			// Each move is relative to the previous event: pointer x from 100 to 130 gives dx=30,
			// which shifts left from 20 to 50, and 130 becomes the new base.
			int dx = (int) event.getRawX() - checkView.lastProgress;
			int dy = (int) event.getRawY() - checkView.retryCount;
			if (view != null) {
				int l = view.getLeft() + dx;
				int b = view.getBottom() + dy;
				int r = dx + view.getRight();
				int t = dy + view.getTop();
				view.layout(l, t, r, b);
				checkView.lastProgress = (int) event.getRawX();
				checkView.retryCount = (int) event.getRawY();
			}
		}
		return true;
	}
}
