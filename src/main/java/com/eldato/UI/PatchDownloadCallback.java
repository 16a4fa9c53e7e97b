/*
 * Handles a dialog result before a patch download. With enough free storage, it starts downloading
 * url to fileName through the login page and its download listener. Otherwise it shows a storage
 * message, and dismissing that message shuts the app down.
 */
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

  PatchDownloadCallback(LoginHttpListener listener, long freeBytes, long requiredBytes, String url, String fileName)
  {
    this.listener = listener;
    this.freeBytes = freeBytes;
    this.requiredBytes = requiredBytes;
    this.url = url;
    this.fileName = fileName;
  }

  @Override
  public void onResult(int code, String message)
  {
    // Equal amounts count as enough: 100 free for 100 required still downloads.
    if (this.freeBytes >= this.requiredBytes) {
      this.listener.loginPage.downloadResource(this.url, this.fileName, this.listener.loginPage.downloadListener);
      return;
    }
    DialogUtil.showMessage("", "卡存储空间不足，无法下载补丁文件，请清理卡存储后再进入游戏即可", new StorageFullCallback(this));
  }
}
