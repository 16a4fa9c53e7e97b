/*
 * Handles the server reply to a refine request. On success for act 507, it plays a sound and
 * announces the product and quantity. It deducts the gold cost when mode 3 was used, applies the
 * returned goods JSON and closes the dialog. Each path, including handled errors, other errors and
 * exceptions such as bad JSON, clears requestPending so the dialog accepts touches again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;

class RefineNetCallback implements TextDataListener {
    final RefineDialog owner;

    RefineNetCallback(RefineDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onText(int act, int result, String strData) {
        try {
            DebugLog.logVerbose("阵型联网", "act =" + NetManager.cmdNames.get(act) + ",result =" + result + ",strData =" + strData);

            if (result == 0) {
                if (act == 507) {
                    App.getInstance().playSound(GameData.successSoundId, 100, 1);
                    DialogUtil.showSized("提示", "恭喜您，炼成" + owner.resultItem.getName() + owner.refineItem.getAttributes()[1] + "枚", null, 12);
                    // goldNeeded is read at reply time, so the cost from the last
                    // refreshMaterials() is passed negated, for example 60 as -60.
                    if (3 == owner.refineMode) {
                        GameData.getInstance().addGoldIngot(507, 1, -owner.goldNeeded);
                    }

                    GoodsItem.updateGoods(507, 1, new JSONArray(strData));

                    // Closing under the game view's lock keeps texture release from overlapping a
                    // frame that holds the same lock.
                    synchronized (App.getInstance().getGameView()) {
                        RefineDialog.instance.close();
                    }
                }
                owner.requestPending = false;
            } else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
                owner.requestPending = false;
                return;
            }

            owner.requestPending = false;
        } catch (Exception e) {
            owner.requestPending = false;
            e.printStackTrace();
        }

    }
}
