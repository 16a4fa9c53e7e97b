/*
 * Dismisses the dialog, then finishes every activity registered in BbsUtils; it is the confirm
 * button of showExitDialogOrFinish.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

class ExitGameOkListener
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    BbsUtils.finishAllActivities();
  }
}
