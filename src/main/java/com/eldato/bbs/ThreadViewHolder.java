/*
 * Caches one list row's views. ThreadListAdapter stores it as the row's tag and refills its fields
 * in getView.
 */
package com.eldato.bbs;

import android.widget.ImageView;
import android.widget.TextView;

final class ThreadViewHolder
{
  ImageView authorIcon;
  TextView authorName;
  TextView publishTime;
  TextView replyCount;
  TextView replyName;
  TextView replyTime;
  ImageView solveIcon;
  TextView themeTitle;
  TextView viewCount;
  final XianmoBBSListActivity activity;

  ThreadViewHolder(XianmoBBSListActivity activity)
  {
    this.activity = activity;
  }
}
