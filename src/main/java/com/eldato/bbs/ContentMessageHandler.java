/*
 * Runs as the content screen's handler callback and turns network results into UI updates.
 * Messages with what 1 carry a bundle with act, result and netdata, as packed by
 * ContentResultListener. Act 3 is a page of posts, and act 5 is the answer to a reply. Act 3
 * rebuilds the post list adapter from the parsed posts. A successful act 5 clears the stored reply
 * text and requests a page again. Messages with what 2 only show the progress bar.
 */
package com.eldato.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.eldato.XianMo_OL.DebugLog;

import org.json.JSONObject;

class ContentMessageHandler implements Handler.Callback {
    final XianmoBBSContentActivity activity;
	
	ContentMessageHandler(XianmoBBSContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null) {
		    switch (msg.what) {
		    case 1:
		        Bundle bundle = msg.getData();
		        int act = bundle.getInt("act");
		        String strData = bundle.getString("netdata");
		        int result = bundle.getInt("result");
		        // For act 3, result 0 means strData holds the post page. Any other result shows
		        // strData itself as the error text.
		        if (act == 3) {
		            if (result == 0) {
		            	DebugLog.logVerbose("bbs", "\u66f4\u65b0\u5217\u8868" + activity.themeTitle);
		                // The posts field is replaced, not appended to, so the list shows only the
		                // page just parsed.
		                activity.posts = activity.parsePosts(strData);
                        if (activity.themeTitle != null) {
                            activity.themeTitle.setText(Html.fromHtml(activity.title));
                        }
                    	DebugLog.logVerbose("bbs", "list = " + activity.posts);
                        if (activity.posts != null) {
                        	DebugLog.logVerbose("bbs", "\u957f\u5ea6" + activity.posts.size());
                        }
                        if (activity.progressBar != null) activity.progressBar.setVisibility(android.view.View.INVISIBLE);
                        // A new adapter is built on every load rather than refreshing the old one,
                        // so it always wraps the latest posts list.
                        activity.adapter = new PostListAdapter(activity, activity.posts);
                        activity.contentList.setAdapter(activity.adapter);
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(activity.getApplicationContext(), msg.getData().getString("netdata"), Toast.LENGTH_LONG).show();
                    }
                    // Hiding the bar here covers the failure path too; on success it repeats the
                    // hide done above.
                    if (activity.progressBar != null) activity.progressBar.setVisibility(android.view.View.INVISIBLE);
                } else if (act == 5) {
                	if (result == 0) {
                        try {
                            JSONObject object = new JSONObject(strData);
                            String code = object.optString("code");
                            String msgg = object.optString("msg");
                            DebugLog.logVerbose("bss", String.valueOf("S".equals(code)) + "OK".equals(msgg) + (result == 0));
                            //"code": "S", "msg": "OK"
                            if ("S".equals(code) && "OK".equals(msgg) && (result == 0)) {
                                activity.replyContent = "";
                                Toast.makeText(activity, "\u56de\u590d\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
                                // When from is 3 or 4, the page is loaded by authorName with tid
                                // 0. Otherwise the thread is loaded by tid. Page -1 is passed in
                                // both branches.
                                if (activity.from == 3|| activity.from == 4) {
                                    activity.loadPage(activity.authorName, 0, -1);
                                } else {
                                    int toLastPage = -1;
                                    activity.loadPage("", activity.tid, toLastPage);
                                }
                                // The bar is shown because a page request has just been made.
                                if (activity.progressBar!=null) activity.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                if (activity.progressBar!=null) activity.progressBar.setVisibility(View.INVISIBLE);
                                Toast.makeText(activity, msgg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON is logged, the progress bar is hidden
                            // and the body is shown.
                            e.printStackTrace();
                            if (activity.progressBar != null) activity.progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(activity, strData, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (activity.progressBar != null) activity.progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(activity, strData, Toast.LENGTH_SHORT).show();
                    }
                }
		        break;
		    // What 2 only shows the progress bar. In this handler, only a later what 1 message
		    // hides it.
		    case 2:
		        if (activity.progressBar != null) {
                    activity.progressBar.setVisibility(android.view.View.VISIBLE);
                }
		        break;
		    default:
		        break;
		    }
		}
		// True is returned for every message, including null and unknown ones, so the Handler does
		// no processing of its own.
		return true;
	}
}
