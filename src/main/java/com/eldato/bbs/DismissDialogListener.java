/*
 * Dialog button listener that only dismisses the clicked dialog; the held CatNewsContentView is
 * not touched.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final CatNewsContentView view;

	DismissDialogListener(CatNewsContentView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
	
}
