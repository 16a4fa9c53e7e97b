/*
 * Shows a confirmation dialog when the bound view is clicked. Its confirm button goes to
 * BackConfirmYesListener, which closes the screens, and its cancel button goes to
 * BackConfirmNoListener, which only dismisses the dialog.
 */
package com.eldato.bbs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

/** 返回键监听器 */
class BackConfirmClickListener implements View.OnClickListener {
	
	final PublishHistoryView view;
	
	BackConfirmClickListener(final PublishHistoryView view) {
		this.view = view;
	}

	@Override
	public void onClick(final View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(view);
		builder.setMessage("是否返回游戏？");
		builder.setPositiveButton("确认", new BackConfirmYesListener(this));
		builder.setNegativeButton("取消", new BackConfirmNoListener(this));
		Dialog dialog = builder.create();
		dialog.show();
	}
}
