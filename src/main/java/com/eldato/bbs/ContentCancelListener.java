/*
 * Dismisses a dialog on the content screen after hiding the soft keyboard opened for its text
 * field. Unlike the reply cancel handler, it leaves the activity's state untouched.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ContentCancelListener implements DialogInterface.OnClickListener {
	
	final XianmoBBSContentActivity activity;

    
    private final EditText input;

    ContentCancelListener(XianmoBBSContentActivity bbscontentactivity, EditText input) {
    	activity = bbscontentactivity;
        this.input = input;
    }

    /**
     * The input field's window token tells the input method which window's keyboard to close; flag
     * 0 asks for no special hide behaviour.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        dialog.dismiss();
    }
  };
