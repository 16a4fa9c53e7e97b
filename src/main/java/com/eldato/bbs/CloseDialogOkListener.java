/*
 * Button handler that only dismisses the dialog; it is the cancel button of
 * showExitDialogOrFinish.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

class CloseDialogOkListener
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
