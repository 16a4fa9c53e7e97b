/*
 * On a dialog result, downloads the current resource row, passing its column 2 as the URL and
 * column 1 as the path to downloadResource.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DownloadCallback implements ResultCallback {
    final LoginScreen screen;

    DownloadCallback(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void onResult(int res, String msg) {
        this.screen.downloadResource(this.screen.resourceList[this.screen.resourceIndex][2], this.screen.resourceList[this.screen.resourceIndex][1], this.screen.downloadListener);
    }
}
