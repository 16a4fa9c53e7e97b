package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Brings the given option dialog, reused with new content, to the front of the message group.
 */
class RemoveOptionDialogRunnable
  implements Runnable
{
  private final DialogUtil dialog;

  RemoveOptionDialogRunnable(DialogUtil dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void run()
  {
    App.getInstance().getGameView().removeMessageViewV(this.dialog);
  }
}
