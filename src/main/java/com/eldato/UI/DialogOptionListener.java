/*
 * Option-button click handler: reports the option button's checked state to the option callback as
 * 1 or 0, and leaves the dialog open.
 */
package com.eldato.UI;

class DialogOptionListener
  implements ClickListener
{
  final DialogUtil dialog;

  DialogOptionListener(DialogUtil dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public boolean handle(Widget widget)
  {
    boolean checked = false;
    if (this.dialog.optionButton.isChecked())
      checked = true;
    if (this.dialog.optionCallback != null)
      this.dialog.optionCallback.onResult(checked ? 1 : 0, null);
    return true;
  }
}
