/*
 * On click, unless a load is running, scrolls the sliding menu back using slideOutTask; nothing
 * happens when slidingMenu is null.
 */
package com.eldato.bbs;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	
	final XianmoBBSActivity activity;
	
	ReloadClickListener(final XianmoBBSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		
		if (!activity.loading) {
			
			if (activity.slidingMenu != null) {
				activity.slidingMenu.scrollToPrevious(activity.slideOutTask);
			}
		}
	}
}
