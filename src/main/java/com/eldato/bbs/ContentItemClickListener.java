/*
 * When a post row is tapped, turns on link handling for that row's content text so links in the
 * rendered post body respond to touches.
 */
package com.eldato.bbs;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pokercity.xianmoOL.DK.R;

class ContentItemClickListener implements AdapterView.OnItemClickListener {
	final XianmoBBSContentActivity activity;
	
	ContentItemClickListener(XianmoBBSContentActivity bbsactivity) {
		activity = bbsactivity;
	}
	
	@Override
	public void onItemClick(AdapterView adapt, View view, int position, long id) {
        // A null row view is ignored, so no lookup is attempted.
        if (view != null) {
            final TextView tc = (TextView) view.findViewById(R.id.text_content);
            tc.setMovementMethod(LinkMovementMethod.getInstance());
        }
	}
};
