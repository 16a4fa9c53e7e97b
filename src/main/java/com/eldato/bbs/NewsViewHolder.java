/*
 * Caches the three TextViews of one news row so NewsAdapter can fill them.
 */
package com.eldato.bbs;

import android.widget.TextView;

final class NewsViewHolder {
    final NewsCenterView view;

    NewsViewHolder(NewsCenterView viewNewsCenterView) {
        view = viewNewsCenterView;
    }

    TextView title;
    TextView count;
    TextView time;
}
