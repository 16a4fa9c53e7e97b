/*
 * Click handler that selects the server at its index and logs its host and port; when that address
 * equals the one at index 2, it leaves test mode, switches to channel code 2 and checks the
 * matching channel item.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.PayRequest;

class UnionChannelSelectListener implements ClickListener {
    final LoginScreen screen;
    private final int channelIndex;

    UnionChannelSelectListener(LoginScreen loginScreen, int i) {
        this.screen = loginScreen;
        this.channelIndex = i;
    }

    @Override
    public boolean handle(Widget btnVal) {
        NetManager.selectServer(this.channelIndex);
        DebugLog.logCall(LoginScreen.logTag, "loadRes", "\u8054\u7f51\u9009\u62e9\u4e86" + NetManager.hosts[this.channelIndex] + ":" + NetManager.ports[this.channelIndex]);
        // The match is by host:port text, so any other index with the same host and port as index
        // 2 also triggers the switch.
        if ((String.valueOf(NetManager.hosts[this.channelIndex]) + ":" + NetManager.ports[this.channelIndex]).equals(String.valueOf(NetManager.hosts[2]) + ":" + NetManager.ports[2])) {
            PayRequest.testMode = false;
            App.channelId = App.channelCodes[2];
            if (this.screen.channelItems != null) {
                for (int i = 0; i < this.screen.channelItems.length; i++) {
                    // Only the first item whose text equals the channel id is checked; the return
                    // ends the loop there.
                    if (this.screen.channelItems[i].getText().equals(App.channelId)) {
                        this.screen.channelItems[i].setChecked(true);
                        return true;
                    }
                }
            }
        }
        return true;
    }
}
