/*
 * Toggle handler bound to one zone index that sets the default payment zone from that zone's name
 * and logs the choice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.PayRequest;

class ChannelTypeSelectListener implements ToggleListener2 {
    final LoginScreen screen;
    private final int channelIndex;

    ChannelTypeSelectListener(LoginScreen loginScreen, int i) {
        this.screen = loginScreen;
        this.channelIndex = i;
    }

    @Override
    public boolean handle(Widget btn) {
        // Only two specific zone names change the zone, to 1 or to 2; any other name leaves
        // defaultZone as it was, but the choice is still logged.
        if (PayRequest.zoneNames[this.channelIndex].equals("\u6ce2\u514b\u6d4b\u8bd5\u533a")) {
            PayRequest.defaultZone = 1;
        } else if (PayRequest.zoneNames[this.channelIndex].equals("\u6ce2\u514b\u8054\u8fd0\u533a")) {
            PayRequest.defaultZone = 2;
        }
        DebugLog.logCall(LoginScreen.logTag, "loadRes", "\u8054\u8fd0\u6e20\u9053\u9009\u62e9\u4e86" + PayRequest.zoneNames[this.channelIndex]);
        return true;
    }
}
