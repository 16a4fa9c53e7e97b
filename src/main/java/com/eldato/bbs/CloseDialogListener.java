/*
 * Button handler that only dismisses the dialog; it is showExitDialog's cancel button.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

class CloseDialogListener
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
