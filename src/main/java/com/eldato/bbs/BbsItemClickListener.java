/*
 * Opens the content screen for the tapped thread of XianmoBBSListActivity. It looks the thread up
 * by list position in the activity's threads list and passes forum id, thread id, page 1, manager
 * and title in a Bundle.
 */
package com.eldato.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eldato.XianMo_OL.DebugLog;

class BbsItemClickListener
  implements AdapterView.OnItemClickListener
{
  final XianmoBBSListActivity activity;

  BbsItemClickListener(XianmoBBSListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Nothing happens while the list is not loaded or holds null at the tapped position.
    if ((this.activity.threads != null) && (this.activity.threads.get(position) != null))
    {
      int tid = ((ThreadItem)this.activity.threads.get(position)).tid;
      Intent intent = new Intent(this.activity, XianmoBBSContentActivity.class);
      Bundle bundle = new Bundle();
      bundle.putInt("fid", this.activity.forumId);
      bundle.putInt("tid", tid);
      bundle.putInt("page", 1);
      bundle.putString("manager", this.activity.manager);
      DebugLog.logError("论坛报错", " intent to  title = " + ((ThreadItem)this.activity.threads.get(position)).title);
      // Concatenating with "" turns a null title into the text "null".
      bundle.putString("title", "" + ((ThreadItem)this.activity.threads.get(position)).title);
      intent.putExtras(bundle);
      // Request code 1 comes back to the list activity's onActivityResult when the content screen
      // finishes.
      this.activity.startActivityForResult(intent, 1);
    }
  }
}
