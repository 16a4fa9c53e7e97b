/*
 * Submit action for the reply dialog. It hides the keyboard and rejects blank input with a toast;
 * otherwise it passes the trimmed text to replyThread. The dialog is dismissed in both cases.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldato.XianMo_OL.DebugLog;

class ReplySubmitListener implements DialogInterface.OnClickListener {

    
    private final EditText input;
	final XianmoBBSContentActivity activity;
    
    ReplySubmitListener(XianmoBBSContentActivity bbscontentactivity, EditText input) {
    	activity = bbscontentactivity;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        // Whitespace-only input counts as blank because it is trimmed before the check; for
        // example, three spaces trim to an empty string.
        if (input.getText() == null
                || input.getText().toString().trim().equals("")) {
        	ToastUtil.getInstance(activity).show("\u56de\u590d\u5931\u8d25\uff0c\u5185\u5bb9\u4e0d\u5f97\u4e3a\u7a7a\uff01");
        } else {
            // The text is trimmed again here, so leading and trailing spaces are never sent.
            String content = input.getText().toString().trim();
            DebugLog.logVerbose("bbs", "  content = " + content);
            activity.replyThread(content);
            DebugLog.logVerbose("bbs", "\u5730\u5740\uff1a" + BbsApi.serverUrl);
        }
        dialog.dismiss();
    }
  };
