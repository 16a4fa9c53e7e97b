/*
 * Confirm handler for the nickname dialog: it hides the keyboard and validates the typed name. A
 * valid name is sent through BbsApi.setNickname with the account, session key, channel id and
 * extra info, and the progress bar is shown while loading.
 */
package com.eldato.bbs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

/** 昵称对话框确认监听器 */
class NickNameConfirmListener implements DialogInterface.OnClickListener {
	
	final XianmoBBSActivity activity;
	
	private final EditText input;
	
	NickNameConfirmListener(final XianmoBBSActivity activity, final EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		
		if (!"".equals(input.getText().toString().trim())) {
				
			// Spaces are checked on the untrimmed text, so " abc" is rejected as well as "a b",
			// even though only trimmed text would be sent.
			if (input.getText().toString().contains(" ")) {
				ToastUtil.getInstance(activity).show("昵称中不得包含空格!");
			} else {
					
				BbsApi.setNickname(GameData.account, GameData.sessionKey, 
						input.getText().toString().trim(), 
						activity.moduleLoader, App.channelId, App.getExtraInfo());
				
				if (activity.progressBar != null) {
					activity.loading = true;
					activity.progressBar.setVisibility(View.VISIBLE);
				}
				
				// dismiss is called here only after the request has been sent.
				dialog.dismiss();
			}
		} else {
			ToastUtil.getInstance(activity).show("昵称不得为空！");
		}
	}
}
