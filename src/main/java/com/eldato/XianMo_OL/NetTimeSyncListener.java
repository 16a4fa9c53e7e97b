/*
 * Handles the server's time reply and stores the clock offset in GameData. Only result 0 changes
 * anything, and the text must be a millisecond timestamp; any other result is only logged.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

class NetTimeSyncListener
        implements TextDataListener {
    NetTimeSyncListener(MainActivity activity) {
    }

    @Override
    public void onText(int act, int result, String text) {
        DebugLog.logCall(MainActivity.logTag, "onResume", "联网监听act=" + (String) NetManager.cmdNames.get(Integer.valueOf(act))
                + ",result=" + result + ",strData=" + text);
        if (result == 0) {
            DebugLog.logCall(MainActivity.logTag, "onResume", "服务器给的时间=" + CommonUtils.formatDateTime(Tools.parseLong(text)) + "毫秒数=" + text);
            DebugLog.logCall(MainActivity.logTag, "onResume", "当前手机的时间=" + CommonUtils.formatDateTime(System.currentTimeMillis()) + "毫秒数=" + System.currentTimeMillis());
            // The offset is local time minus server time; e.g. local 10000 with server 7000 stores
            // 3000.
            GameData.serverTimeOffset = (System.currentTimeMillis() - Tools.parseLong(text));
            DebugLog.logCall(MainActivity.logTag, "onResume", "服务器和客户端时间差值毫秒数=" + GameData.serverTimeOffset);
            DebugLog.logCall(MainActivity.logTag, "onResume", "最终客户端生成的服务器系统时间=" + CommonUtils.formatDateTime(GameData.getServerTime()));
        }
    }
}
