/*
 * Dialog button listener that exits: it dismisses the dialog, asks BbsUtils to finish all
 * activities, then finishes the owning CatNewsContentView.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

class ExitDialogListener2 implements DialogInterface.OnClickListener {
	final CatNewsContentView view;

	ExitDialogListener2(CatNewsContentView view) {
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		BbsUtils.finishAllActivities();
		view.finish();
	}
	
	
}
