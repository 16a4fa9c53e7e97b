/*
 * Checks the captured free and needed space before downloading the captured URL to the captured
 * path; when space is short it shows a storage prompt whose dismissal shuts the app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class StorageSpaceCallback implements ResultCallback {
    final LoginHttpListener host;
    private final long freeSpace;
    private final long needSpace;
    private final String url;
    private final String path;

    StorageSpaceCallback(LoginHttpListener loginHttpListener, long freeSpace, long needSpace, String url, String path) {
        this.host = loginHttpListener;
        this.freeSpace = freeSpace;
        this.needSpace = needSpace;
        this.url = url;
        this.path = path;
    }

    @Override
    public void onResult(int res, String msg) {
        // Equal values pass, so 200 free against 200 needed proceeds.
        if (this.freeSpace >= this.needSpace) {
            this.host.loginPage.downloadResource(this.url, this.path, this.host.loginPage.downloadListener);
        } else {
            DialogUtil.showMessage("提示", "卡存储空间不足，无法下载程序包，请清理卡存储后再进入游戏即可", new StorageSpaceDismissCallback(this));
        }
    }
}
