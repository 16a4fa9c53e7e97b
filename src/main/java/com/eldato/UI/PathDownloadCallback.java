/*
 * Dialog result handler that starts a download on the login page for the URL and path captured at
 * construction, reporting to the page's shared download listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class PathDownloadCallback implements ResultCallback {
    final LoginHttpListener host;
    private final String url;
    private final String path;

    PathDownloadCallback(LoginHttpListener loginHttpListener, String url, String path) {
        this.host = loginHttpListener;
        this.url = url;
        this.path = path;
    }

    @Override
    public void onResult(int res, String msg) {
        this.host.loginPage.downloadResource(this.url, this.path, this.host.loginPage.downloadListener);
    }
}
