package com.eldato.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eldato.XianMo_OL.DebugLog;

/**
 * Opens the content screen for the tapped thread, passing forum id, thread id, page 1, the manager
 * string and the title as extras.
 */
class BbsItemClickListener
  implements AdapterView.OnItemClickListener
{
  final XianmoBBSListActivity activity;

  BbsItemClickListener(XianmoBBSListActivity paramXianmoBBSListActivity)
  {
    this.activity = paramXianmoBBSListActivity;
  }

  @Override
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // A null thread list or a null entry at the tapped position makes the tap do nothing.
    if ((this.activity.threads != null) && (this.activity.threads.get(paramInt) != null))
    {
      int i = ((ThreadItem)this.activity.threads.get(paramInt)).tid;
      Intent localIntent = new Intent(this.activity, XianmoBBSContentActivity.class);
      Bundle localBundle = new Bundle();
      localBundle.putInt("fid", this.activity.forumId);
      localBundle.putInt("tid", i);
      localBundle.putInt("page", 1);
      localBundle.putString("manager", this.activity.manager);
      DebugLog.logError("论坛报错", " intent to  title = " + ((ThreadItem)this.activity.threads.get(paramInt)).title);
      localBundle.putString("title", "" + ((ThreadItem)this.activity.threads.get(paramInt)).title);
      localIntent.putExtras(localBundle);
      // Request code 1 identifies this launch when the result comes back to the list activity.
      this.activity.startActivityForResult(localIntent, 1);
    }
  }
}
