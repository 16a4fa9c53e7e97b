/*
 * Dialog button handler for PostBBSView that only dismisses the dialog, leaving the editing screen
 * unchanged.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

/** 仅关闭对话框的点击监听器 */
class DismissClickListener implements DialogInterface.OnClickListener {
	
	final PostBBSView view;
	
	DismissClickListener(final PostBBSView view) {
		this.view = view;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
