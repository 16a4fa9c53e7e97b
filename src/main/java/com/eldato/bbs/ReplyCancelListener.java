/*
 * Cancel action for the reply dialog on the content screen: it hides the keyboard, clears the
 * stored replyContent and dismisses the dialog.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ReplyCancelListener implements DialogInterface.OnClickListener {

    
    private final EditText input;
	final XianmoBBSContentActivity activity;
    
    ReplyCancelListener(XianmoBBSContentActivity bbscontentactivity, EditText input) {
    	activity = bbscontentactivity;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        // This drops the unsent text; ContentMessageHandler clears replyContent the same way after
        // a successful reply.
        activity.replyContent = "";
        dialog.dismiss();
    }
  };
