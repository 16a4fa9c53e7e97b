package com.eldato.XianMo_OL;

/**
 * Callback that shuts the application down.
 */
class AppExitListener implements ResultCallback {
    final App app;

    AppExitListener(App app) {
        this.app = app;
    }

    @Override
    public void onResult(int result, String response) {
        // The result and response are ignored, so any callback shuts down the app.
        app.shutdown();
    }
}
