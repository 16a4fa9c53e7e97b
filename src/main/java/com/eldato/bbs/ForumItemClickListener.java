/*
 * Handles taps on a board in the forum list. A tap is ignored while clickLocked is set by the open
 * menu, or while a load is running. A user without a nickname is sent to the nickname dialog
 * instead. Otherwise, the board opens either the guidance screen or the thread list, which gets
 * its id, name, first page and moderators.
 */
package com.eldato.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eldato.XianMo_OL.DebugLog;

class ForumItemClickListener implements AdapterView.OnItemClickListener {
	final XianmoBBSActivity activity;

	ForumItemClickListener(XianmoBBSActivity bbsactivity) {
		activity = bbsactivity;
	}

	@Override
	public void onItemClick(AdapterView adapt, View view, int position, long id) {

		DebugLog.logInfo("\u8bba\u575b\u89e6\u6478", "list\u2014\u2014>isOpenMenu = "
				+ activity.clickLocked);

		if (activity.clickLocked) {
			return;
		} else if (activity.loading) {
			return;
		}

		// Calling equals on the literal keeps a null nickname from throwing; the null then matches
		// the second test.
		if ("".equals(activity.nickname) || activity.nickname == null) {
			activity
					.showNickDialog("*\u60a8\u8fd8\u672a\u8bbe\u7f6e\u6635\u79f0\uff0c\u8bf7\u5148\u8bbe\u7f6e\u6635\u79f0");
			return;
		} else {
			// Guide boards open the guidance screen instead of the thread list
			if (((BoardInfo) activity.moduleList.get(position)).boardName == null
					|| ((BoardInfo) activity.moduleList.get(position)).boardName
							.contains("\u653b\u7565")) {
				Intent intent = new Intent(activity, GoToGuidance.class);
				Bundle mybundle = new Bundle();
				activity.startActivityForResult(intent, 0);

			} else {
				// Curpage is always 1, so the thread list starts on its first page. Both screens
				// use request code 0.
				Intent intent = new Intent(activity, XianmoBBSListActivity.class);
				Bundle mybundle = new Bundle();
				mybundle.putInt(
						"fid",
						((BoardInfo) activity.moduleList.get(position)).boardId);
				mybundle.putString("fname",
						((BoardInfo) activity.moduleList.get(position)).boardName);
				mybundle.putInt("curpage", 1);
				mybundle.putString("manager",
						((BoardInfo) activity.moduleList.get(position)).moderators);
				intent.putExtras(mybundle);
				activity.startActivityForResult(intent, 0);
			}
		}
	}
};
