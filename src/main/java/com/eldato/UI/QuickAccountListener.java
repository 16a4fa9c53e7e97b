package com.eldato.UI;

/**
 * 快速游戏: the server allocates an account (143); LoginHttpListener shows it and goes on to the
 * server list.
 */
class QuickAccountListener implements ClickListener {
    final LoginScreen screen;

    QuickAccountListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        this.screen.sendQuickAccount();
        return true;
    }
}
