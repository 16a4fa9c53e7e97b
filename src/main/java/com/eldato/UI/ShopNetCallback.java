/*
 * Handles the server's replies to shop purchases for the panel. On result 0 it turns each JSON
 * entry into an Equip (shop type 10, cmd 602) or an InventoryItem (type 9, cmd 601). It gives the
 * item the selected card's icon and passes it to owner.buyItem. It then releases the selected
 * card's cached text layer so GoodsListPanel redraws the owned count. busy is cleared on every
 * path, so buy clicks go through again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.graphics.Texture2D;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopNetCallback implements TextDataListener {
	ShopNetCallback(ItemShopPanel panel) {
		this.owner = panel;
	}

	final ItemShopPanel owner;
	
	@Override
	public void onText(int cmd, int result, String strData) {
		try {
			DebugLog.logVerbose("联网", ItemShopPanel.TAG + "联网监听" + "act="
					+ NetManager.cmdNames.get(cmd) + ",result=" + result
					+ ",strData=" + strData);
			// Any other result only shows a network error message.
			if (result == 0) {
				if (ItemShopPanel.shopType == 10) {
					if (cmd == 602) {
						JSONArray array = new JSONArray(strData);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							int equip = obj.optInt("id");
							int amount = obj.optInt("amount");
							int num = obj.optInt("num");
							// An entry with amount 0 or less shows an error and stops the loop;
							// entries already passed on stay bought.
							if (amount > 0) {
								final Texture2D texture = owner.goodsPanel.images[owner.goodsPanel.selectedIndex];
								Equip thisEquip = new Equip(equip, num,
										Equip.typeNormal);
								if (texture != null) {
									thisEquip.setIcon(texture);
								}
								{
									// Every bought equip is given level 1.
									thisEquip.setLevel2(1);
								}
								owner.buyItem(602,
										thisEquip);
							} else {
								DialogUtil.showMessage("提示", "网络异常!",
										null);
								break;
							}
						}
					}

				} else if (ItemShopPanel.shopType == 9) {
					if (cmd == 601) {
						JSONArray array = new JSONArray(strData);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);

							InventoryItem item = new InventoryItem(obj);
							if (item.getCount() > 0) {
								final Texture2D texture = owner.goodsPanel.images[owner.goodsPanel.selectedIndex];
								if (texture != null) {
									item.setIcon(texture);
								}
								owner.buyItem(601,
										item);
							} else {
								DialogUtil.showMessage("提示", "网络异常!",
										null);
								break;
							}
						}
					}
				}

				// Runs for every successful reply, whatever the command, so the owned count baked
				// into the text layer is rebuilt on the next draw.
				final Texture2D texture = owner.goodsPanel.textures[owner.goodsPanel.selectedIndex];
				if (texture != null) {
					App.getInstance().getGameView().releaseTexture(texture);
					owner.goodsPanel.textures[owner.goodsPanel.selectedIndex] = null;
				}
			} else {
				DialogUtil.showMessage("提示", "网络异常 ！", null);
			}
		} catch (Exception e) {
			// An exception, such as malformed JSON, still clears busy, because GoodsListPanel
			// swallows buy clicks while it is set.
			owner.busy = false;
			e.printStackTrace();
		}
		owner.busy = false;
	}

}
