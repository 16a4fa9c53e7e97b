/*
 * Holds the five text views of one history row so HistoryAdapter can keep them with the recycled
 * row view.
 */
package com.eldato.bbs;

import android.widget.TextView;

/** xml是用来渲染的，根据xml渲染的内容来申明holder的属性 */
class HistoryViewHolder {
	
	final PublishHistoryView view;
	
	TextView title;
	TextView replyCount;
	TextView viewCount;
	TextView publishTime;
	TextView lastReplyTime;
	
	HistoryViewHolder(final PublishHistoryView view) {
		this.view = view;
	}
}
