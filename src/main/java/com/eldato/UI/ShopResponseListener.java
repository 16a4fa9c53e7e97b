/*
 * Handles network replies for the faction shop and writes the results into the owning FactionShop.
 * Action 1926 rebuilds the owner's slot items and per-slot states from a JSON array. Action 1927
 * completes the purchase of the slot at owner.selectedIndex and charges its value against the
 * current role's factionCon. A non-zero result goes to CityScene's network-error handler when a
 * scene exists. owner.requesting is reset on every exit path, including exceptions.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

import org.json.JSONArray;

class ShopResponseListener implements com.eldato.XianMo_OL.TextDataListener {
   final FactionShop owner;

   ShopResponseListener(FactionShop owner) {
      this.owner = owner;
   }

   @Override
   public void onText(int action, int result, String data) {
      try {
         com.eldato.XianMo_OL.DebugLog.logCall(FactionShop.logTag, "HttpListener_FactionShopUI", "\u8054\u7f51\u76d1\u542cact=" + (String)com.eldato.XianMo_OL.NetManager.cmdNames.get(action) + ",result=" + result + ",strData=" + data);
         if (result == 0) {
            JSONArray array;
            if (action == 1926) {
               // slots always gets six entries, while slotTypes is sized to the reply array's
               // length.
               this.owner.slots = new com.eldato.XianMo_OL.InventoryItem[6];
               array = new JSONArray(data);
               this.owner.slotTypes = new int[array.length()];

               for(int i = 0; array != null && i < array.length(); ++i) {
                  // Each entry is read as [kind, id, value, state]; kinds 1, 3, 4 and 9 each
                  // create an item of that kind with count 1.
                  JSONArray entry = array.getJSONArray(i);
                  if (entry.getInt(0) == 1) {
                     this.owner.slots[i] = new com.eldato.XianMo_OL.InventoryItem(1, entry.getInt(1), 1);
                  } else if (entry.getInt(0) == 3) {
                     this.owner.slots[i] = new com.eldato.XianMo_OL.InventoryItem(3, entry.getInt(1), 1);
                  } else if (entry.getInt(0) == 4) {
                     this.owner.slots[i] = new com.eldato.XianMo_OL.InventoryItem(4, entry.getInt(1), 1);
                  } else if (entry.getInt(0) == 9) {
                     this.owner.slots[i] = new com.eldato.XianMo_OL.InventoryItem(9, entry.getInt(1), 1);
                  }

                  this.owner.slots[i].setValue(entry.getInt(2));
                  this.owner.slotTypes[i] = entry.getInt(3);
               }

               // After a reload, the selection returns to the first slot and needsReset is set on
               // the owner.
               this.owner.selectedIndex = 0;
               this.owner.needsReset = true;
            } else if (action == 1927) {
               array = new JSONArray(data);
               if (array != null) {
                  // Items with a recipeCount of 0 pass the reply array to
                  // InventoryItem.updateGoods; all others go through describeReward with mode 1.
                  if (this.owner.slots[this.owner.selectedIndex].recipeCount == 0) {
                     com.eldato.XianMo_OL.InventoryItem.updateGoods(1927, 1, array);
                  } else {
                     this.owner.describeReward(this.owner.slots[this.owner.selectedIndex], 1);
                  }

                  // Example: a slot value of 200 against a factionCon of 1000 leaves 800.
                  com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].factionCon -= this.owner.slots[this.owner.selectedIndex].getValue();
                  this.owner.slotTypes[this.owner.selectedIndex] = 1;
                  // Clearing the cached animation makes the next ShopItemView3 built for this item
                  // load the ".av" icon afresh, because its constructor loads only when
                  // iconAnimation is null.
                  if (this.owner.slots[this.owner.selectedIndex].getType() == 9 && this.owner.slots[this.owner.selectedIndex].getIconName().endsWith(".av")) {
                     this.owner.slots[this.owner.selectedIndex].iconAnimation = null;
                  }

                  this.owner.needsReset = true;
                  App.getInstance().playSound(com.eldato.XianMo_OL.GameData.buySoundId, 100, 1);
                  // The success message includes the text from describeReward(…, 0) only for items
                  // whose recipeCount is not 0.
                  if (this.owner.slots[this.owner.selectedIndex].recipeCount == 0) {
                     DialogUtil.showMessage("提示", "购买成功", null);
                  } else {
                     DialogUtil.showMessage("提示", "购买成功，" + this.owner.describeReward(this.owner.slots[this.owner.selectedIndex], 0), null);
                  }
               }
            }
         } else if (com.eldato.XianMo_OL.CityScene.getInstance() != null && com.eldato.XianMo_OL.CityScene.getInstance().handleNetworkError(data)) {
            // requesting is cleared before returning.
            this.owner.requesting = false;
            return;
         }

         // Reached after a successful reply and after errors that the scene handler does not take.
         this.owner.requesting = false;
      } catch (Exception e) {
         this.owner.requesting = false;
         e.printStackTrace();
      }
   }
}
