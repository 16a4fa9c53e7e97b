/*
 * Cancel handler for a text-input dialog of the list activity. It hides the soft keyboard tied to
 * the input field's window and then dismisses the dialog; the typed text is never read.
 */
package com.eldato.bbs;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CancelInputDialogListener
  implements DialogInterface.OnClickListener
{
  final XianmoBBSListActivity activity;
  private final EditText inputField;

  CancelInputDialogListener(XianmoBBSListActivity activity, EditText inputField)
  {
    this.activity = activity;
    this.inputField = inputField;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
    dialog.dismiss();
  }
}
