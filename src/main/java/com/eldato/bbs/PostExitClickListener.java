/*
 * Confirm button of the leave-editing prompt: it finishes the post screen and dismisses the
 * dialog.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

/** 退出编辑提示窗口确认监听器 */
class PostExitClickListener implements DialogInterface.OnClickListener {
	
	final PostBBSView view;
	
	PostExitClickListener(final PostBBSView view) {
		this.view = view;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		view.finish();
		dialog.dismiss();
	}
}
