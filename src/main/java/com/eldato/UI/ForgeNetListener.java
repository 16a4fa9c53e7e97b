/*
 * Reacts only to network text responses with act 301 or 505. On result 0 with data, it plays the
 * success sound, parses the data as a JSON array and passes it, with the source equipment and
 * pending index, to onForgeSuccess. Each path through the handler, and any Exception, clears
 * requestPending so another forge request can be sent.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;

public class ForgeNetListener implements TextDataListener {
    final ForgeMenu screen;

    public ForgeNetListener(ForgeMenu screen) {
        this.screen = screen;
    }

    @Override
    public void onText(int act, int result, String strData) {
        if (act == 301 || act == 505) {
            DebugLog.logVerbose("铸造联网", "act = " + act + ", result = " + result + ", strData = " + strData);
            try {
                if (result == 0) {
                    if (strData != null) {
                        App.getInstance().playSound(GameData.successSoundId, 100, 1);
                        JSONArray json = new JSONArray(strData);
                        screen.onForgeSuccess(act, screen.sourceEquip, screen.pendingIndex, json);
                    }
                } else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
                    screen.requestPending = false;
                    return;
                }
                screen.requestPending = false;
            } catch (Exception e) {
                screen.requestPending = false;
                e.printStackTrace();
            }
        }
    }
}
