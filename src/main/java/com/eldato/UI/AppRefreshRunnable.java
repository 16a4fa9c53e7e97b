/*
 * Runnable that, when run, asks the app singleton to play its intro video.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class AppRefreshRunnable implements Runnable {
    final LoginScreen screen;

    AppRefreshRunnable(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void run() {
        App.getInstance().playIntroVideo();
    }
}
