/*
 * Click handler that moves the selected bag item into storage when the store has a free slot, and
 * otherwise shows a storage-full message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;

class ItemStoreHandler implements ClickListener {
   final BagScreen panel;

   ItemStoreHandler(BagScreen panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget widget) {
      if (GameData.getInstance().getFreeStoreSlots() > 0) {
         if (this.panel.selIndex < this.panel.bagItems.length) {
            GoodsItem item = this.panel.bagItems[this.panel.selIndex];
            // The item goes by its id; the bag screen builds and sends the move request.
            this.panel.sendMoveItem(item.getId(), 0, 1);
         }
      } else {
         DialogUtil.showMessage("提示", "仓库空间不足!", null);
      }

      return true;
   }
}
