/*
 * On click, passes the current activity to Tools.shareApp and consumes the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.util.Tools;

class CopyClickListener implements ClickListener {
    final LoginScreen screen;

    CopyClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        Tools.shareApp(App.getInstance().getActivity());
        return true;
    }
}
