/*
 * Confirm handler of a page-jump dialog. It hides the keyboard, parses the typed page and stores
 * it as curPage, then requests that page's threads and sends message 2 to the activity's handler.
 */
package com.eldato.bbs;

import android.content.DialogInterface;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class PageJumpClickListener
  implements DialogInterface.OnClickListener
{
  final XianmoBBSListActivity activity;
  private final EditText inputField;

  PageJumpClickListener(XianmoBBSListActivity activity, EditText inputField)
  {
    this.activity = activity;
    this.inputField = inputField;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
    String input = this.inputField.getText().toString().trim();
    // trim never returns null, so blank input just closes the dialog.
    if ((input != null) && (!input.equals("")))
    {
      long page;
      try
      {
        page = Long.parseLong(input);
      }
      catch (NumberFormatException e)
      {
        // Non-numeric text, or a number too large for a long, closes the dialog without loading.
        dialog.dismiss();
        return;
      }
      // pages beyond the last one are clamped to the last page
      if (page <= this.activity.maxPage)
      {
        this.activity.curPage = (int)page;
        BbsApi.loadThreads(this.activity.forumId, (int)page, new NetResultHandler(this.activity));
      }
      else
      {
        // For example, with maxPage 5 an input of 9 sets curPage to 5 and loads page 5.
        this.activity.curPage = this.activity.maxPage;
        BbsApi.loadThreads(this.activity.forumId, this.activity.maxPage, new NetResultHandler(this.activity));
      }
      // Sent right after the load request is made; the page data comes back separately as message
      // 1 through NetResultHandler.
      Message msg = new Message();
      msg.what = 2;
      this.activity.handler.sendMessage(msg);
    }
    dialog.dismiss();
  }
}
