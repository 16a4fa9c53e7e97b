/*
 * Handles taps on the post list by looking up the tapped row's JSON object from the adapter and
 * logging it; nothing else is done with the item.
 */
package com.eldato.bbs;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.eldato.XianMo_OL.DebugLog;

import org.json.JSONObject;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final CatNewsContentView view;

	ItemClickListener(CatNewsContentView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Adapter adapter = parent.getAdapter();
			if (adapter != null) {
				// The row id is used as the index; PostAdapter returns the position as its id, so
				// both agree.
				JSONObject object = (JSONObject) adapter.getItem((int) id);
				DebugLog.logInfo("查看消息", "object = " + object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
