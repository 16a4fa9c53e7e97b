/*
 * Holds the views of one board row so ModuleListAdapter can keep them as the row view's tag.
 */
package com.eldato.bbs;

import android.widget.ImageView;
import android.widget.TextView;

final class ModuleItemHolder  {

    ImageView icon;
    TextView  name, host, notice;
    TextView theme, reply,themeCount, replyCount,
                todayCount;

	final XianmoBBSActivity activity;
	
	ModuleItemHolder(XianmoBBSActivity bbsactivity) {
		activity = bbsactivity;
	}

}
