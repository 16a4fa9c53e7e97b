/*
 * Confirm handler for the return dialog: it dismisses the dialog, finishes the activities through
 * BbsUtils, and then finishes the history screen itself.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

/** 返回游戏确认事件监听器 */
class BackConfirmYesListener implements DialogInterface.OnClickListener {
	
	final BackConfirmClickListener listener;
	
	BackConfirmYesListener(final BackConfirmClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		BbsUtils.finishAllActivities();
		listener.view.finish();
	}
}
