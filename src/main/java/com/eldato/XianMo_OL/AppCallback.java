/*
 * Keeps the App it is given and shuts that App down whenever its result callback fires, whatever
 * the code or message.
 */
package com.eldato.XianMo_OL;

class AppCallback
        implements ResultCallback {
    final App app;

    AppCallback(App app) {
        this.app = app;
    }

    @Override
    public void onResult(int code, String message) {
        this.app.shutdown();
    }
}
