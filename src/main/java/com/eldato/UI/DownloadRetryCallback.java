/*
 * Dialog result handler that restarts a download on the login page, using the URL and path
 * captured at construction and reporting to the page's shared download listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DownloadRetryCallback implements ResultCallback {
    final LoginHttpListener host;
    private final String url;
    private final String path;

    DownloadRetryCallback(LoginHttpListener loginHttpListener, String url, String path) {
        this.host = loginHttpListener;
        this.url = url;
        this.path = path;
    }

    @Override
    public void onResult(int res, String msg) {
        this.host.loginPage.downloadResource(this.url, this.path, this.host.loginPage.downloadListener);
    }
}
