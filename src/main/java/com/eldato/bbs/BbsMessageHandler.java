/*
 * Handles messages for XianmoBBSActivity on its handler's thread. A message with what 1 carries a
 * network reply in its Bundle (act, result, strData). By act, that reply loads modules, reports
 * feedback, reads the nickname or applies a new one. A message with what -2 refreshes the module
 * list and one with 291 recycles bitmaps. Any exception while parsing shows the raw reply as a
 * toast.
 */
package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.eldato.XianMo_OL.DebugLog;

import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

class BbsMessageHandler implements Handler.Callback {
	
	final XianmoBBSActivity activity;
	
	BbsMessageHandler(final XianmoBBSActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(final Message msg) {
		
		DebugLog.logInfo("bbs", "msg.what=" + msg.what + " netdate=" + msg.getData().getString("strData"));
		
		try {
		
			// Clearing loading and hiding the progress bar happen for every reply, success or not,
			// so the screen accepts input again.
			if (msg.what == 1) {
				activity.loading = false;
	
				if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
					activity.progressBar.setVisibility(View.GONE);
				}
	
				int act = msg.getData().getInt("act");
				int result = msg.getData().getInt("result");
				String strData = msg.getData().getString("strData");
	
				// A nonzero result means the request failed, and the reply text is then shown as
				// it is in the else branch.
				if (result == 0)
				{
					if (act == 1) {
	
						if (result == 0) {
							
							activity.loadModules(strData);
						}
						else {
							ToastUtil.getInstance(activity).show(strData);
						}
					}
					// 意见反馈
					else if (act == 5) {
						
						String netdate = msg.getData().getString("strData");
						JSONObject jsonObject = new JSONObject(netdate);
						String code = jsonObject.optString("code");
						// When msg is missing the raw reply is shown instead.
						String message = jsonObject.optString("msg", netdate);
						if ("S".equals(code)) {
							ToastUtil.getInstance(activity).show("提交成功，请至<BUG反馈><建议收集总贴>查看！");
						}
						else {
							ToastUtil.getInstance(activity).show(message);
						}
					}
					// 查询昵称
					else if (act == 7) {
						
						JSONObject jsonObject = new JSONObject(strData);
						
						if (result == 0) {
							
							String message = jsonObject.optString("msg");
							
							if (message == null) {
								return false;
							}
							
							// The nickname follows the first '#': "ok#a%20b" yields "a b" after
							// URL decoding, and "x#b#c" yields "b". A reply with no '#', or one
							// ending in '#', counts as no nickname set.
							if ((message.indexOf("#") != -1) && (!message.endsWith("#"))) {
								String msg2 = Pattern.compile("#").split(message)[1];
								activity.nickname = URLDecoder.decode(msg2, "UTF-8");
							}
							else {
								activity.showNickDialog("*您还未设置昵称，请先设置昵称");
							}
						}
					}
					// 修改昵称
					else if (act == 6) {
						
						if (result == 0) {
							
							JSONObject jsonObject = new JSONObject(strData);
							String message = jsonObject.optString("msg");
							String code = jsonObject.optString("code");
							
							if ("E".equals(code)) {
								DebugLog.logVerbose("bbs", "设置昵称2");
								ToastUtil.getInstance(activity).show(message);
								// When a change is rejected and the nickname is still empty, the
								// dialog is opened again so the user is asked once more.
								if (activity.nickname.equals("")) {
									activity.showNickDialog("*您还未设置昵称，请先设置昵称");
								}
							} else if ("S".equals(code)) {
								
								if (activity.progressBar != null) {
									activity.progressBar.setVisibility(View.GONE);
								}
								
								// Strips the fixed text around the new nickname in the success
								// message, leaving the URL-encoded name to decode.
								String magString = message.replaceAll("昵称“", "").replaceAll("”设置成功!", "")
										.replace("昵称“", "").replace("”设置成功!", "");
					
								activity.nickname = URLDecoder.decode(magString, "UTF-8");
								DebugLog.logInfo("修改昵称", "nick = " + activity.nickname);
								ToastUtil.getInstance(activity).show(message);
							}	
						}
					}
				}
				else {
					ToastUtil.getInstance(activity).show(strData);
				}
			}
			else if (msg.what == -2) {
				if (activity.moduleListView != null) {
					if (activity.moduleAdapter != null) {
						synchronized (this) {
							activity.moduleAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			else if (msg.what == 291) {
				activity.recycleBitmaps();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			String rawReply = msg.getData().getString("strData");
			if (rawReply != null) {
				ToastUtil.getInstance(activity).show(rawReply);
			}
		}
		
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
