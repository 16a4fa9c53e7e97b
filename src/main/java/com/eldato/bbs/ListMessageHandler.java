/*
 * Turns network results for the thread list screen into UI updates. What 1 messages carry act,
 * result and netdata. Act 2 is a thread page, which is parsed into the activity and shown through
 * setupList. Act 4 is the answer to a new post; on success it resets to page 1 and requests the
 * threads again through NetResultHandler. Every other what value shows the progress bar.
 */
package com.eldato.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONObject;

class ListMessageHandler implements Handler.Callback {
    final XianmoBBSListActivity activity;
	
	ListMessageHandler(XianmoBBSListActivity bbslistactivity) {
		activity = bbslistactivity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null) {
            switch (msg.what) {
            case 1:
                int result = msg.getData().getInt("result");
                int act = msg.getData().getInt("act");
                String netData = msg.getData().getString("netdata");
                // For act 2, the failure text is netdata itself, and the bar is hidden in both
                // outcomes.
                if (act == 2) {
                    if (result == 0) {
                        activity.parseThreads(netData);
                        activity.setupList();
                        if (activity.adapter != null) {
                        	activity.adapter.notifyDataSetChanged();
                        }
                    } else {
                    	ToastUtil.getInstance(activity).show(netData);
                    }
                    if (activity.progressBar != null) activity.progressBar.setVisibility(android.view.View.INVISIBLE);
                } else if(act == 4) {
                    if (result == 0) {
                        try {
                            JSONObject object = new JSONObject(netData);
                            if (result == 0) {
                                String code = object.optString("code");
                                // Success needs code S. A msg of OK gives a fixed success toast,
                                // and any other msg is shown as given.
                                if ("S".equals(code) && result == 0) {
                                    // A missing msg comes back from optString as an empty string
                                    // and is shown that way.
                                    if (object.optString("msg")!=null) {
                                    	if( object.optString("msg").equals("OK")) {
                                    		ToastUtil.getInstance(activity).show("\u53d1\u5e16\u6210\u529f!");
                                        } else {
                                    		ToastUtil.getInstance(activity).show(object.optString("msg"));
                                        }
                                    }
                                    // Reload the first page after a successful post
                                    activity.curPage = 1;
                                    // CurPage is set to 1 before the request, so the page
                                    // requested and the activity's page stay in step.
                                    BbsApi.loadThreads(activity.forumId, activity.curPage, new NetResultHandler(activity));
                                    if (activity.progressBar != null) activity.progressBar.setVisibility(View.VISIBLE);
                                } else {
                                    // A code other than S shows the server's msg and hides the
                                    // bar, since no reload is started.
                                    ToastUtil.getInstance(activity).show(object.optString("msg"));
                                    if (activity.progressBar!=null) activity.progressBar.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                ToastUtil.getInstance(activity).show("\u53d1\u5e16\u5931\u8d25\uff0c" + netData);
                                if (activity.progressBar!=null) activity.progressBar.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON is logged and reported, and the
                            // progress bar is hidden.
                            e.printStackTrace();
                            ToastUtil.getInstance(activity).show("\u53d1\u5e16\u5931\u8d25\uff0c" + netData);
                            if (activity.progressBar!=null) activity.progressBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                    	ToastUtil.getInstance(activity).show(netData);
                        if (activity.progressBar!=null) activity.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Every what except 1 shows the progress bar, and only a later what 1 message hides
            // it.
            default:
                if (activity.progressBar != null) {
                    activity.progressBar.setVisibility(android.view.View.VISIBLE);
                }
                break;
            }
		}
		// Returning true marks every message as handled, null ones included.
		return true;
	}
}
