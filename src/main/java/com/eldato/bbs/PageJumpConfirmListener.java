/*
 * Confirm handler for the page number dialog: it reads the typed number, clamps it to the page
 * range and reloads the history for that page.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldato.util.Tools;

/** 页码对话框确定点击监听器 */
class PageJumpConfirmListener implements DialogInterface.OnClickListener {
	
	final PublishHistoryView view;
	
	private final EditText input;
	
	PageJumpConfirmListener(final PublishHistoryView view, final EditText input) {
		this.view = view;
		this.input = input;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		
		InputMethodManager inputMethodManager = (InputMethodManager) view.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		
		if (null != input.getText()) {
			
			String _result = input.getText().toString().trim();
			
			if (_result != null && !"".equals(_result)) {
			    long num = Tools.parseLong(_result);

			    // With maxPage 5, input 9 gives page 5 and input 3 gives page 3. Zero or a
			    // negative number leaves page unchanged, so the current page is loaded again.
			    if (num >= view.maxPage) {
			    	view.page = view.maxPage;
			    }
			    else if (num > 0) {
			    	view.page = (int) num;
			    }
			    
			    view.loadPage(view.uid, view.page);
			}
		}
		
		dialog.dismiss();
	}
}
