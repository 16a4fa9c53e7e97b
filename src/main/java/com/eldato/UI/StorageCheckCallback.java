/*
 * Checks storage before downloading the current resource: if free space covers the need, the
 * download starts; otherwise the load view hides and a dialog that shuts the app on dismissal
 * appears.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class StorageCheckCallback implements ResultCallback {
    final LoginScreen screen;
    private final long freeSpace;
    private final long needSpace;

    StorageCheckCallback(LoginScreen loginScreen, long freeSpace, long needSpace) {
        this.screen = loginScreen;
        this.freeSpace = freeSpace;
        this.needSpace = needSpace;
    }

    @Override
    public void onResult(int res, String msg) {
        // Equal sizes pass, so 500 free against 500 needed still downloads.
        if (this.freeSpace >= this.needSpace) {
            this.screen.downloadResource(this.screen.resourceList[this.screen.resourceIndex][2], this.screen.resourceList[this.screen.resourceIndex][1], this.screen.downloadListener);
            return;
        }
        App.getInstance().getLoadView().hide();
        DialogUtil.showMessage("\u63d0\u793a", "\u5185\u5b58\u5361\u5269\u4f59\u7a7a\u95f4\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4e0b\u8f7d\u8d44\u6e90\u5305", new StorageDismissCallback(this));
    }
}
