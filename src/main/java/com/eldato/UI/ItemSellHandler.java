/*
 * Click handler for the bag's sell action: it builds a confirm message naming the selected item,
 * its count and the coin it will fetch, then hands an ItemSellConfirm to the dialog, which does
 * the actual sending.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;

class ItemSellHandler implements ClickListener {
   final BagScreen panel;

   ItemSellHandler(BagScreen panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget widget) {
      if (this.panel.bagItems != null && this.panel.selIndex < this.panel.bagItems.length) {
         GoodsItem item = this.panel.bagItems[this.panel.selIndex];
         String name = item.getName() + "”";
         // The coin shown is level times count, so level 5 with count 3 shows 15; a count appears
         // in the name only when getCost() exceeds 1, and never for type 6 items.
         String message = "卖出“" + (item.getType() == 6 ? name : (((InventoryItem)item).getCost() > 1 ? name + item.getCount() + "个" : name)) + "将获得| <img>/ui/menu_icon_yl.png</> " + this.panel.bagItems[this.panel.selIndex].getLevel() * this.panel.bagItems[this.panel.selIndex].getCount() + "|是否确定？";
         DialogUtil.showConfirm("卖出", message, new ItemSellConfirm(this), null);
      }

      return true;
   }
}
