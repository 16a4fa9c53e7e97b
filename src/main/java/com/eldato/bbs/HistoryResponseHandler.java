/*
 * Parses a history page reply. On result 0 it reads code, msg, page, maxpage and the threads
 * array, and records page and maxPage on the view. It then shows the error message, reports that
 * there are no posts, or fills tvPage and replaces the list adapter. A nonzero result shows the
 * reply text.
 */
package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 响应服务器数据 */
class HistoryResponseHandler implements Handler.Callback {
	
	final PublishHistoryView view;
	
	HistoryResponseHandler(final PublishHistoryView view) {
		this.view = view;
	}

	@Override
	public boolean handleMessage(final Message msg) {
		
		if (msg != null) {

			msg.getData().getInt("act");
			int result = msg.getData().getInt("result");
			String strData = msg.getData().getString("strData");
			
			if (result == 0) {
				try {
					JSONObject jsonObject = new JSONObject(strData);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("msg");
					int page = jsonObject.optInt("page");
					int maxPage = jsonObject.optInt("maxpage");
					// page and maxPage are stored before the code check, so an error reply also
					// overwrites them.
					view.maxPage = maxPage;
					view.page = page;
					JSONArray jArray = jsonObject.optJSONArray("threads");
					
					if (code != null && "E".equals(code)) {
						ToastUtil.getInstance(view).show(message);
					}
					else {
						
						// A missing maxpage reads as 0 from optInt and also lands here.
						if (maxPage < 1) {
							ToastUtil.getInstance(view).show("暂无任何发帖纪录!");
						}
						else {
							// The label is shown as "page/max", for example "2/5".
							view.tvPage.setText(view.page + "/" + view.maxPage);
							
							List<JSONObject> datas = new ArrayList<JSONObject>();
							for (int i = 0; (jArray != null) && (i < jArray.length()); i++) {
								datas.add(jArray.optJSONObject(i));
							}
							
							HistoryAdapter historyAdapter = new HistoryAdapter(view, datas);
							view.listHistory.setAdapter(historyAdapter);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.getInstance(view).show("数据解析失败!");
				}
			}
			else {
				ToastUtil.getInstance(view).show(strData);
			}
		}
		
		// Returning true marks the message as handled, so the Handler's own handleMessage is
		// skipped.
		return true;
	}
}
