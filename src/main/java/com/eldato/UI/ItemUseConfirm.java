/*
 * Confirm callback for using a special item; it keeps the item it was built with, so the request
 * covers that item's whole stack even if the bag selection changes.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.ResultCallback;

class ItemUseConfirm implements ResultCallback {
   final ItemUseHandler owner;
   private final GoodsItem item;

   ItemUseConfirm(ItemUseHandler owner, GoodsItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void onResult(int code, String text) {
      this.owner.panel.sendUseSpecialItem(this.item.getId(), this.item.getCount());
   }
}
