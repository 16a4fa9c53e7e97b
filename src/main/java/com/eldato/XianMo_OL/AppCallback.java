package com.eldato.XianMo_OL;

class AppCallback
        implements ResultCallback {
    final App app;

    /**
     * Keeps the App so the callback can shut it down.
     */
    AppCallback(App paramApp) {
        this.app = paramApp;
    }

    @Override
    public void onResult(int paramInt, String paramString) {
        this.app.shutdown();
    }
}
