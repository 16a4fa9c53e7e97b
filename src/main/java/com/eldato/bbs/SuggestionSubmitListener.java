/*
 * Submit action for the forum screen's suggestion dialog. Blank input only shows a toast.
 * Otherwise, the trimmed text goes through BbsApi.replyToThread to each board in moduleList whose
 * name contains BUG, together with the account, session key, channel id and extra info. The
 * activity's moduleLoader is passed as the result listener. The dialog is dismissed in every case.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

import java.util.List;

class SuggestionSubmitListener implements DialogInterface.OnClickListener {

    
    private final EditText input;
    final XianmoBBSActivity activity;

    SuggestionSubmitListener(XianmoBBSActivity bbsactivity, EditText input) {
    	activity = bbsactivity;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        if (input.getText() == null || input.getText().toString().trim().equals("")) {
        	ToastUtil.getInstance(activity).show("\u63d0\u4ea4\u5efa\u8bae\u5931\u8d25\uff0c\u5185\u5bb9\u4e0d\u5f97\u4e3a\u7a7a\uff01");
        } else {
	        String content = input.getText().toString().trim();
	        DebugLog.logVerbose("bbs", "  content = " + content);
            // Suggestions are posted to every board whose name contains "BUG"
	        if (activity.moduleList != null) {
		        // Each matching board gets its own request, so two BUG boards send the text twice.
		        // No match sends nothing and leaves loading unchanged.
		        for (BoardInfo boardInfo : (List<BoardInfo>) activity.moduleList) {
		        	if ((boardInfo != null && boardInfo.boardName != null && boardInfo.boardName.contains("BUG"))) {
		        		// While loading stays true, ForumItemClickListener ignores board taps.
		        		activity.loading = true;
		        		if (activity.progressBar != null) activity.progressBar.setVisibility(View.VISIBLE);
				        BbsApi.replyToThread(boardInfo.boardId, -1, GameData.account, GameData.sessionKey, "", 
				                content, activity.moduleLoader, App.channelId, App.getExtraInfo());
		        	}
		        }
            }
        }
        dialog.dismiss();
    }
};
