/*
 * Holds the author, time and content TextViews of one reply row, attached to the row as its tag by
 * PostAdapter.
 */
package com.eldato.bbs;

import android.widget.TextView;

class PostViewHolder {
	final CatNewsContentView view;

	PostViewHolder(CatNewsContentView view) {
		this.view = view;
	}

	TextView authorView;
	TextView timeView;
	TextView contentView;
}
