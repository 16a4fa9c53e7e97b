/*
 * Applies UI changes to a CheckView according to each message's what code: it re-lays out
 * checkImage, shows or hides progressBar and percentText, or hides them and shows the message's
 * "data" string as a toast.
 */
package com.eldato.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class CheckViewHandler implements Handler.Callback {

	final CheckView checkView;

	CheckViewHandler(CheckView checkview) {
		checkView = checkview;
	}

	public boolean handleMessage(Message msg) {
		int what = msg.what;
		Bundle data = msg.getData();
		// A missing "data" entry becomes an empty string, so the code-4 toast never gets null
		// text.
		String s = data.getString("data");
		if (s == null)
			s = "";
		// Code 12 puts checkImage back at the four edge values that CheckViewTouchListener
		// captures on the first touch.
		if (what == 12) {
			checkView.checkImage.layout(checkView.leftEdge, checkView.topEdge, checkView.rightEdge,
					checkView.bottomEdge);
		} else if (what == 1) {
			if (checkView.progressBar != null)
				checkView.progressBar.setVisibility(View.VISIBLE);
			if (checkView.percentText != null)
				checkView.percentText.setVisibility(View.VISIBLE);
		} else if (what == 4) {
			if (checkView.percentText != null) {
				checkView.percentText.setText("");
				checkView.percentText.setVisibility(View.GONE);
			}
			if (checkView.progressBar != null)
				checkView.progressBar.setVisibility(View.GONE);
			Toast toast = Toast.makeText(checkView, s, 0);
			toast.show();
		} else if (what == 2) {
			if (checkView.percentText != null && checkView.percentText.getVisibility() != View.VISIBLE)
				checkView.percentText.setVisibility(View.VISIBLE);
		} else if (what == 3) {
			if (checkView.percentText != null) {
				checkView.percentText.setText("");
				checkView.percentText.setVisibility(View.GONE);
			}
			if (checkView.progressBar != null)
				checkView.progressBar.setVisibility(View.GONE);
		}
		// Returning false lets the owning Handler run its own handleMessage after this callback.
		return false;
	}
}
