/*
 * Handles the post-list response on the handler side: reads act, result and strData from the
 * message bundle, parses strData as JSON and, when code is "S", fills the content list with a new
 * PostAdapter and sets the title from the post marked first. Each failure path shows a toast
 * instead.
 */
package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostListHandler implements Handler.Callback {
	final CatNewsContentView view;

	PostListHandler(CatNewsContentView view) {
		this.view = view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int act = msg.getData().getInt("act");
		int rst = msg.getData().getInt("result");
		String str = msg.getData().getString("strData");
		// Result 0 is PostRequestTask's success code; other codes carry an error text such as the
		// network-failure message, which is toasted as is.
		if (rst == 0) {
			try {
				JSONObject jo = new JSONObject(str);
				String succ = jo.optString("code");
				String msgString = jo.optString("msg");
				if ("S".equals(succ)) {
					List postList = new ArrayList();
					JSONArray ja = jo.optJSONArray("posts");
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject object = ja.optJSONObject(i);
						postList.add(object);
						// The post with first equal to 1 supplies the title; if several do, the
						// last one wins.
						if (object.optInt("first") == 1) {
							if (view.titleText!=null) {
								view.title = object.optString("subject");
								view.titleText.setText(view.title);
							}
						}
					}
					if (view.contentList!=null) {
						view.contentList.setAdapter(new PostAdapter(view, postList));
					}
				}else {
					ToastUtil.getInstance(view).show(msgString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable JSON is shown raw to the user.
				ToastUtil.getInstance(view).show(str);
			}
		}else {
			ToastUtil.getInstance(view).show(str);
			
		}
		// Returning true marks the message as handled.
		return true;
	}
	
	
}
