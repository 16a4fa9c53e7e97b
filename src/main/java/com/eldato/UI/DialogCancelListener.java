/*
 * Cancel-button click handler: reports 0 and null to the dialog's cancel callback, if one is set,
 * then closes the dialog.
 */
package com.eldato.UI;

class DialogCancelListener
  implements ClickListener
{
  final DialogUtil dialog;

  DialogCancelListener(DialogUtil dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public boolean handle(Widget widget)
  {
    if (this.dialog.cancelCallback != null)
      this.dialog.cancelCallback.onResult(0, null);
    this.dialog.close();
    return true;
  }
}
