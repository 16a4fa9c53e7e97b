/*
 * Opens a thread from the publish history list, and ignores clicks while the screen is loading.
 * The row's JSONObject supplies fid, tid and subject for a XianmoBBSContentActivity, started at
 * page 1 with from set to 2. The history screen then finishes.
 */
package com.eldato.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.eldato.XianMo_OL.DebugLog;

import org.json.JSONObject;

/** 帖子列表条目点击事件监听器 */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	
	final PublishHistoryView view;
	
	HistoryItemClickListener(final PublishHistoryView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		
		if (this.view.loading) {
			return;
		}
		
		final Adapter _adapter = parent.getAdapter();
		
		if (_adapter != null) {
			
			// With HistoryAdapter the id equals the row position, so it works as the index.
			int index = (int) id;
			
			try {
				JSONObject itemData = (JSONObject) _adapter.getItem(index);
				
				if (itemData != null) {
					
					DebugLog.logInfo("发帖纪录", "id = " + id + " item = " + itemData);
					
					Intent i = new Intent(this.view, XianmoBBSContentActivity.class);
				    Bundle bundle = new Bundle();
				    bundle.putInt("from", 2);
				    bundle.putInt("fid", itemData.optInt("fid"));
				    bundle.putInt("tid", itemData.optInt("tid"));
				    bundle.putInt("page", 1);
				    bundle.putString("title", itemData.optString("subject") + "");
				    i.putExtras(bundle);
				    this.view.startActivity(i);
					this.view.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
