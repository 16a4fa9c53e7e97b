/*
 * Drives the post screen from messages. what 2 marks a post in progress and shows the progress
 * bar, and what 1 carries a network reply (act, result, netdata) and clears that state. Act 8
 * fills the category list and spinner; act 4 reports the posting result and closes the screen on
 * success. A nonzero result or any parse error shows the raw reply.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import com.eldato.util.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class PostMessageHandler implements Handler.Callback {
	
	final PostBBSView view;
	
	PostMessageHandler(final PostBBSView view) {
		this.view = view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.what == 2) {
			
			view.posting = true;
			
			if (view.progressBar != null) {
				view.progressBar.setVisibility(View.VISIBLE);
			}
		}
		else if (msg.what == 1) {
			
			view.posting = false;
			
			if (view.progressBar != null) {
				view.progressBar.setVisibility(View.GONE);
			}
			
			Bundle bundle = msg.getData();
			      
			if (bundle != null) {
				
				try {
					
					int act = bundle.getInt("act");
					int result = bundle.getInt("result");
					// A missing netdata throws here and is caught below.
					String netData = bundle.getString("netdata").trim();
					
					if (result == 0) {

						if (act == 8) {
							
							JSONObject jsonObject = new JSONObject(netData);
							final String code = jsonObject.optString("code");
							final String msgstr = jsonObject.optString("msg");
							
							view.required = Tools.parseInt(jsonObject.optString("required"));
							
							final JSONArray data = jsonObject.optJSONArray("data");
							// A missing data array becomes an empty one, so the loop below runs
							// zero times.
							final JSONArray jsonArray = data != null ? data : new JSONArray();
							
							// The reply counts as a success when msg is "OK" or code is "S"; the
							// message is shown only when both checks fail.
							if (!"OK".equals(msgstr) && !"S".equals(code)) {
								ToastUtil.getInstance(view).show(msgstr);
								return true;
							}
							
							// boardItems and boardNames are filled together, so index i in the
							// spinner's names matches index i in boardItems, which
							// SpinnerSelectListener relies on.
							view.boardItems = new ArrayList<BoardItem>();
							view.boardNames = new ArrayList<String>();
							
							for (int i = 0; i < jsonArray.length(); i++) {
								
								JSONObject object = jsonArray.optJSONObject(i);
								BoardItem item = new BoardItem(view);
								item.name = object.optString("name");
								// A missing typeId reads as 0 and is stored as "0".
								item.typeId = object.optInt("typeId") + "";
								view.boardNames.add(item.name);
								view.boardItems.add(item);
							}
							
							// When no board is required and none is offered, the spinner stays
							// hidden.
							if (view.required == 0 && jsonArray.length() == 0) {
								return false;
							}
							
							if (view.spinnerTag == null) {
								return false;
							}
							
							view.spinnerTag.setVisibility(View.VISIBLE);
							
							if (view.tvSpinnerTitle != null) {
								view.tvSpinnerTitle.setVisibility(View.VISIBLE);
							}
							
							final ArrayAdapter<String> adapter  = new ArrayAdapter<String>(view, android.R.layout.simple_spinner_item, view.boardNames);
							view.spinnerTag.setAdapter(adapter);
							view.spinnerTag.setOnItemSelectedListener(new SpinnerSelectListener(this));
						}
						else if (act == 4) {
							
							JSONObject jsonObject = new JSONObject(netData);
							final String code = jsonObject.optString("code");
							final String msgstr = jsonObject.optString("msg");
							
							if ("S".equals(code)) {
								
								if (msgstr == null || "OK".equals(msgstr)) {
									ToastUtil.getInstance(view).show("发帖成功！");
								} else {
									ToastUtil.getInstance(view).show(msgstr);
								}
								
								// The screen reports RESULT_CANCELED to its caller and then
								// closes.
								view.setResult(Activity.RESULT_CANCELED);
								view.finish();
							}
							else {
								
								ToastUtil.getInstance(view).show(msgstr);
							}
						}
					}
					else {
						ToastUtil.getInstance(view).show(netData);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					ToastUtil.getInstance(view).show(bundle.getString("netdata"));
				}
			}
		}
		
		// Returning false lets the Handler's own handleMessage also run; the act 8 error path
		// returns true instead.
		return false;
	}
}
