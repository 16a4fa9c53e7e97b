/*
 * Network listener for three shop commands: 651 loads shop data or schedules the next refresh, 652
 * applies a refresh, and 653 completes the purchase of the selected slot. On success it updates
 * the owner's item arrays, selection, currency, sound and dialogs. On failure it lets CityScene
 * try to handle the error. requestPending on the owner is cleared on every path, including
 * exceptions.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopResponseHandler implements TextDataListener {
    final SecretShop owner;
    /**
     * Starts at -1, which makes 652 and 653 deduct nothing. For 652, a value of 1 charges 50 gold
     * ingots; for 653, 1 charges money and 2 charges gold ingots, both at the item's value.
     */
    int actionKind;

    ShopResponseHandler(SecretShop owner) {
        this.owner = owner;
        this.actionKind = -1;
    }

    @Override
    public void onText(int act, int result, String strData) {
        try {
            DebugLog.logCall("SecretShopUI", "callBack()", "联网监听act="
                    + NetManager.cmdNames.get(act) + ",result=" + result
                    + ",strData=" + strData);
            if (result == 0) {
                if (act == 651) {
                    // 651 is only handled while a shop instance exists.
                    if (SecretShop.instance != null) {
                        // Outside scene 11, the response carries only a refresh time; in scene 11
                        // it is the full shop data.
                        if (FunctionMenu.sceneId != 11) {
                            JSONObject obj = new JSONObject(strData);
                            owner.refreshTime = obj.optLong("refreshtime");
                            // refreshtime is absolute and the delay is its distance from server
                            // time; for example, 1000 - 940 schedules a refresh after 60.
                            if (owner.refreshTime > 0) {
                                owner
                                        .scheduleRefresh(
                                                owner.refreshTime
                                                        - GameData.getServerTime());
                            }
                        } else {
                        	Log.i("NN", strData+"==========");
                        	
                            owner.parseShopData(strData);
                            // The selection returns to the first slot, and selectionChanged flags
                            // the change for the owner.
                            owner.selectedSlot = 0;
                            owner.selectionChanged = true;
                        }
                    }
                } else if (act == 652) {
                    owner.parseShopData(strData);
                    // Only a paid refresh charges 50 ingots and counts toward the VIP cap;
                    // reaching the cap grays the refresh toggle icon.
                    if (actionKind == 1) {
                        GameData.getInstance().addGoldIngot(652, 1, -50);
                        ++GameData.getInstance().refreshCount;
                        if (GameData.getInstance().refreshCount >= VipPayView
                                .getVipPrivilege(6)) {
                            owner.autoRefreshToggle
                                    .setImage(owner.refreshIconGray);
                        }
                    }
                    owner.selectedSlot = 0;
                    owner.selectionChanged = true;
                    DialogUtil.showMessage("提示", "刷新成功！", null);
                } else if (act == 653) {
                    // Entries with recipeCount 0 come back as goods in a JSON array; the others
                    // are passed to describeEffect with 1.
                    if (owner.shopItems[owner.selectedSlot].recipeCount == 0) {

                        JSONArray gifts = new JSONArray(strData);
                        InventoryItem.updateGoods(653, 1, gifts);
                    } else {
                        owner.describeEffect(
                                owner.shopItems[owner.selectedSlot], 1);
                    }

                    if (actionKind == 1) {
                        int price = owner.shopItems[owner.selectedSlot]
                                .getValue();
                        GameData.getInstance().addMoney(653, 1, -price);
                    } else if (actionKind == 2) {
                        GameData.getInstance().addGoldIngot(653, 1,
                                -owner.shopItems[owner.selectedSlot].getValue());
                    }

                    // Marks the slot as bought, so BuyClickListener refuses a second purchase.
                    owner.shopItemTypes[owner.selectedSlot] = 1;
                    if (owner.shopItems[owner.selectedSlot].getType() == 9
                            && owner.shopItems[owner.selectedSlot]
                                    .getIconName().endsWith(".av")) {
                        // With the cached animation set to null, the next ShopItemView for this
                        // item loads the animation again.
                        owner.shopItems[owner.selectedSlot].iconAnimation = null;
                    }
                    owner.selectionChanged = true;

                    App
                            .getInstance()
                            .playSound(GameData.buySoundId,
                                    100, 1);

                    // The success message appends describeEffect's text only for entries with a
                    // recipe count.
                    if (owner.shopItems[owner.selectedSlot].recipeCount == 0) {
                        DialogUtil.showMessage("提示", "购买成功", null);
                    } else {
                        DialogUtil.showMessage("提示", "购买成功，"
                                + owner.describeEffect(
                                        owner.shopItems[owner.selectedSlot], 0),
                                null);
                    }
                }
            } else {
                if (CityScene.getInstance() != null) {
                    // If CityScene reports that it handled the error, the handler stops here.
                    if (CityScene.getInstance().handleNetworkError(strData)) {
                        // requestPending is cleared before returning.
                        owner.requestPending = false;
                        return;
                    }
                }
            }
            owner.requestPending = false;
        } catch (Exception e) {
            // Any exception, such as a JSON parse failure, still clears requestPending before the
            // trace is printed.
            owner.requestPending = false;
            e.printStackTrace();
        }
    }
}
