/*
 * Confirm callback for the bag's sell dialog; when the dialog reports a result, it sends a sell
 * request for the bag item selected at that moment.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class ItemSellConfirm implements ResultCallback {
   final ItemSellHandler owner;

   ItemSellConfirm(ItemSellHandler owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String text) {
      if (GameData.getInstance().roles[HeroMenu.selectedIndex].getId() == GameData.getInstance().roles[GameData.roleIndex].getId()) {
      }

      this.owner.panel.sendSellGoods(this.owner.panel.bagItems[this.owner.panel.selIndex]);
   }
}
