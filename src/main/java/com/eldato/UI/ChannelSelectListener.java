/*
 * Toggle handler bound to one channel index: when toggled, it copies the channel code at that
 * index into the app-wide channel id and logs the new choice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;

class ChannelSelectListener implements ToggleListener2 {
    final LoginScreen screen;
    private final int channelIndex;

    ChannelSelectListener(LoginScreen loginScreen, int i) {
        this.screen = loginScreen;
        this.channelIndex = i;
    }

    @Override
    public boolean handle(Widget btn) {
        App.channelId = App.channelCodes[this.channelIndex];
        DebugLog.logCall(LoginScreen.logTag, "loadRes", "\u8054\u8fd0\u6e20\u9053\u9009\u62e9\u4e86" + App.channelId);
        return true;
    }
}
