/*
 * Handles the go-to-page dialog on the content screen. It reads the typed number, clamps it into
 * the activity's page, loads that page by author or by thread, and then dismisses the dialog.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldato.util.Tools;

class PageJumpDialogListener implements DialogInterface.OnClickListener {

	
	private final EditText input;
	final XianmoBBSContentActivity activity;
	
	PageJumpDialogListener(XianmoBBSContentActivity bbscontentactivity, EditText input) {
		activity = bbscontentactivity;
		this.input = input;
	}
	
	public void onClick(final DialogInterface dialog, int whichButton) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		String ips = input.getText().toString().trim();
		if (ips != null && !ips.equals("")) {
			// With maxPage 10, input 25 sets page 10 and input 4 sets page 4. An input of 0 or a
			// negative number leaves page unchanged, but that page is still reloaded.
			int tagetPage = Tools.parseInt(ips);
			if (tagetPage >= activity.maxPage) {
				activity.page = activity.maxPage;
			} else {
				if (tagetPage > 0) {
					activity.page = tagetPage;
				}
			}
			if (activity.from == 4|| activity.from == 3) {
				activity.loadPage(activity.authorName, 0, activity.page);
			} else {
				activity.loadPage("", activity.tid, activity.page);
			}
		}
		dialog.dismiss();
	}
}
