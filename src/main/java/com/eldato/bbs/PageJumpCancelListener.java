/*
 * Cancel handler for the page number dialog: it hides the soft keyboard opened for the input
 * field, then dismisses the dialog without changing the page or loading anything.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** 页码对话框取消点击监听器 */
class PageJumpCancelListener implements DialogInterface.OnClickListener {
	
	final PublishHistoryView view;
	
	private final EditText input;
	
	PageJumpCancelListener(final PublishHistoryView view, final EditText input) {
		this.view = view;
		this.input = input;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		
		InputMethodManager inputMethodManager = (InputMethodManager) view.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		dialog.dismiss();
	}
}
