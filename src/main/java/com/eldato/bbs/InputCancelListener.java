/*
 * Cancel action for the forum screen's text dialog: it hides the keyboard, clears the activity's
 * adviceText and dismisses the dialog.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class InputCancelListener implements DialogInterface.OnClickListener {

    
    private final EditText input;
    final XianmoBBSActivity activity;
    
    InputCancelListener(XianmoBBSActivity bbsactivity, EditText input) {
    	activity = bbsactivity;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        // AdviceText is cleared so the cancelled text is not kept on the activity.
        activity.adviceText = "";
        dialog.dismiss();
    }
  };
