package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Removes the given dialog from the game view when the posted runnable runs.
 */
class RemoveDialogRunnable
  implements Runnable
{
  private final DialogUtil dialog;

  RemoveDialogRunnable(DialogUtil dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void run()
  {
    App.getInstance().getGameView().removeMessageView(this.dialog);
  }
}
