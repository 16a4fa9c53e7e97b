/*
 * Result callback for the storage message; shuts the app down on any result, whatever the code or
 * message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class StorageFullCallback
  implements ResultCallback
{
  final PatchDownloadCallback callback;

  StorageFullCallback(PatchDownloadCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public void onResult(int code, String message)
  {
    App.getInstance().shutdown();
  }
}
