/*
 * Handles text replies from the network for a PopupPanel. On result 0, act 2557 closes the panel
 * and act 2558 passes the data to applyResult; other acts only clear the pending flag. A non-zero
 * result is first offered to CityScene; if it isn't handled there, strData is shown in a message
 * dialog. Every path, including an exception, clears owner.requesting so the panel accepts touches
 * again.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class NetworkResponseListener implements TextDataListener {
    final PopupPanel owner;

    NetworkResponseListener(PopupPanel popupPanel) {
        owner = popupPanel;
    }

    @Override
    public void onText(int act, int result, String strData) {
        try {
            // The command name is looked up from act; an act missing from cmdNames appends "null"
            // to the log line.
            Log.v("\u8054\u7f51", (new StringBuilder(String.valueOf(owner.LOG_TAG)))
                    .append("\u8054\u7f51\u76d1\u542cact=")
                    .append((String) NetManager.cmdNames.get(Integer.valueOf(act)))
                    .append(",result=").append(result).append(",strData=")
                    .append(strData).toString());
            if (result == 0) {
                if (act == 2557) {
                    owner.close();
                } else if (act == 2558) {
                    owner.applyResult(act, strData);
                }
            } else {
                // This early return skips the clear at the end of the method, so requesting is
                // cleared here as well.
                if (CityScene.getInstance() != null
                        && CityScene.getInstance().handleNetworkError(strData)) {
                    owner.requesting = false;
                    return;
                }
                DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder(String.valueOf(strData))).append(" \uff01").toString(),
                        null);
            }
            owner.requesting = false;
        } catch (Exception e) {
            // Clearing here keeps the panel from staying locked when handling throws.
            owner.requesting = false;
            e.printStackTrace();
        }
    }

}
