package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class StorageFullCallback
  implements ResultCallback
{
  final PatchDownloadCallback callback;

  StorageFullCallback(PatchDownloadCallback paramPatchDownloadCallback)
  {
    this.callback = paramPatchDownloadCallback;
  }

  @Override
  public void onResult(int paramInt, String paramString)
  {
    App.getInstance().shutdown();
  }
}
