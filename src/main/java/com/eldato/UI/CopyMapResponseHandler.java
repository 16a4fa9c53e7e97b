/*
 * Network reply handler for the elite copy panel. On success, protocol 802 starts the battle on
 * the selected copy, deducts stamina and closes the panel. Protocol 801 records the selected
 * city's copy scores and unlocked copies. Protocol 806 confirms a reset, updates the daily count,
 * charges the reset cost and reselects the first copy. A failure goes first to the city scene's
 * network error handler. The panel's busy flag is cleared after a reply is processed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.SceneData;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;

class CopyMapResponseHandler implements TextDataListener {
    final EliteCopyPanel parent ;
    
    CopyMapResponseHandler(EliteCopyPanel eliteCopyPanel){
        this.parent = eliteCopyPanel;
    }
    
    public void onText(int protocol, int errCode, String msg) {
        try {
            int c;
            // Logs the protocol, error code and raw message of every reply.
            DebugLog.print("\u8054\u7f51\u76d1\u542cact=" + protocol + ",result=" + errCode + ",strData=" + msg);
            if (errCode == 0) {
                if (protocol == 802) {
                    CityScene.getInstance().setBattle( parent.selectedCopy);
                    GameData.getInstance().addPower(802, 1, -GameData.staminaPerWipe);
                    parent.close();
                } else if (protocol == 801) {
                    // Each copy row is read as [copyId, score, flag]; a flag of 1 adds the copy to
                    // the city's list.
                    JSONArray cityMap = new JSONArray(msg);
                    if (cityMap != null) {
                         parent.cityId =  parent.selectedCity;
                        // the last element is not a copy entry but the city's extra value
                        for (c = 0; c < cityMap.length()-1; c++) {
                            JSONArray copyInfo = cityMap.getJSONArray(c);
                            int copyMapId = copyInfo.optInt(0);
                            CopyMap.recordScore(copyMapId, copyInfo.optInt(1));
                            if (copyInfo.optInt(2) == 1) {
                                CopyMap.addCityCopy( parent.cityId, copyMapId);
                            }
                        }
                        CopyMap.markSpecial( parent.cityId);
                        CopyMap.initExtra( parent.cityId, cityMap.optInt(cityMap.length()-1));
                         // Flags the panel for re-initialisation with the new data.
                         parent.needInit = true;
                    }
                } else if (protocol == 806) {
                    DialogUtil.showSized("\u63d0\u793a", "\u91cd\u7f6e" + SceneData.nameOf( parent.cityId)
                            + "\u7cbe\u82f1\u526f\u672c\u6210\u529f\uff01", null, 12);
                     parent.enterButton.setEnabled(true);
                    // Example: an extra of 1 gives dailyUsed 2 and dailyLeft 0. An extra of 2
                    // gives 3, which is capped to 2, so dailyLeft never goes below 0.
                    int dailyUsed = CopyMap.getExtra( parent.cityId) + 1;
                    if (dailyUsed > 2) {
                        dailyUsed = 2;
                    }
                     parent.dailyLeft = 2 - dailyUsed;
                    CopyMap.updateExtra( parent.cityId, dailyUsed);
                    CopyMap.removeCity( parent.cityId);
                    GameData.getInstance().addCurrency(806, 1, - parent.copyCost);
                     parent.selectedIndex = 0;
                     // Resets the selection to index 0, so copyMaps must hold at least one entry.
                     parent.selectedCopy =  parent.copyMaps[ parent.selectedIndex];
                     parent.initDropList();
                    // The loading icon's texture is released and the field is dropped.
                    App.getInstance().getGameView().releaseTexture( parent.loadingIcon);
                     parent.loadingIcon = null;
                }
            } else if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(msg)) {
                parent.busy = false;
                return;
            }
             parent.busy = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
