/*
 * OK-button click handler: reports 0 and null to the dialog's OK callback, if one is set, then
 * closes the dialog.
 */
package com.eldato.UI;

class DialogOkListener implements ClickListener
{
  final DialogUtil dialog;

  DialogOkListener(DialogUtil dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public boolean handle(Widget widget)
  {
    if (this.dialog.okCallback != null)
      this.dialog.okCallback.onResult(0, null);
    this.dialog.close();
    return true;
  }
}
