/*
 * Cancel handler for the nickname dialog: it hides the soft keyboard, warns when no nickname is
 * set yet, hides the progress bar and dismisses the dialog.
 */
package com.eldato.bbs;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class NickNameCancelListener implements DialogInterface.OnClickListener
{
  final XianmoBBSActivity activity;
  private final EditText input;
  
  NickNameCancelListener(XianmoBBSActivity activity, EditText input)
  {
    this.activity = activity;
    this.input = input;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
    InputMethodManager inputMethodManager = (InputMethodManager)this.activity.getSystemService("input_method");
    
    inputMethodManager.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
    
    // The empty check comes first but cannot throw on null, because equals is called on the
    // literal.
    if (("".equals(this.activity.nickname)) || (this.activity.nickname == null)) {
      ToastUtil.getInstance(this.activity).show("您尚未设置昵称，请先设置昵称！");
    }
    
    if (this.activity.progressBar != null) {
      this.activity.progressBar.setVisibility(View.GONE);
    }
    
    dialog.dismiss();
  }
}
