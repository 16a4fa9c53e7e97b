package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class PatchDownloadCallback
  implements ResultCallback
{
  final LoginHttpListener listener;
  private final long freeBytes;
  private final long requiredBytes;
  private final String url;
  private final String fileName;

  PatchDownloadCallback(LoginHttpListener paramLoginHttpListener, long paramLong1, long paramLong2, String paramString1, String paramString2)
  {
    this.listener = paramLoginHttpListener;
    this.freeBytes = paramLong1;
    this.requiredBytes = paramLong2;
    this.url = paramString1;
    this.fileName = paramString2;
  }

  @Override
  public void onResult(int paramInt, String paramString)
  {
    if (this.freeBytes >= this.requiredBytes) {
      this.listener.loginPage.downloadResource(this.url, this.fileName, this.listener.loginPage.downloadListener);
      return;
    }
    DialogUtil.showMessage("", "卡存储空间不足，无法下载补丁文件，请清理卡存储后再进入游戏即可", new StorageFullCallback(this));
  }
}
