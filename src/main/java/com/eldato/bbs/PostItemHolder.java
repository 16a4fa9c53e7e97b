/*
 * Holds the views of one post row so PostListAdapter can keep them as the row view's tag.
 */
package com.eldato.bbs;

import android.widget.ImageView;
import android.widget.TextView;

final class PostItemHolder {

    ImageView icon;
    TextView name, content, floor, dateline, groupTitle;
    
	final XianmoBBSContentActivity activity;
	
	PostItemHolder(XianmoBBSContentActivity bbscontentactivity) {
		activity = bbscontentactivity;
	}
	
}
