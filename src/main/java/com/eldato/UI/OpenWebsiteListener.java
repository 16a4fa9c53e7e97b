/*
 * Click handler that forwards to the app singleton's open-website prompt and reports the click as
 * handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class OpenWebsiteListener implements ClickListener {
    final LoginScreen screen;

    OpenWebsiteListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        App.getInstance().askOpenWebsite();
        return true;
    }
}
