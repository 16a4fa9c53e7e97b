package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class PathDownloadCallback implements ResultCallback {
    final LoginHttpListener host;
    private final String url;
    private final String path;

    PathDownloadCallback(LoginHttpListener loginHttpListener, String str, String str2) {
        this.host = loginHttpListener;
        this.url = str;
        this.path = str2;
    }

    @Override
    public void onResult(int res, String msg) {
        // Downloads using the url and path captured at construction, with the page's current
        // downloadListener.
        this.host.loginPage.downloadResource(this.url, this.path, this.host.loginPage.downloadListener);
    }
}
