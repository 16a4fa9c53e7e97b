/*
 * Cancel handler for the return confirmation dialog: it only dismisses the dialog and leaves the
 * history screen open.
 */
package com.eldato.bbs;

import android.content.DialogInterface;

class BackConfirmNoListener implements DialogInterface.OnClickListener
{
  final BackConfirmClickListener listener;
  
  BackConfirmNoListener(BackConfirmClickListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
