/*
 * Dismisses the dialog, then finishes every activity registered in BbsUtils; it is
 * showExitDialog's confirm button.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

class ExitGameListener
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    BbsUtils.finishAllActivities();
  }
}
