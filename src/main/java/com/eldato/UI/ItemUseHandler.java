/*
 * Click handler for the bag's use action that picks a path by item type: type 6 opens the forge
 * panel unless the piece can't be forged further, type 1 opens the panel for the best matching
 * equipment, type 4 opens a panel for the item, type 9 asks for confirmation, and type 5 opens a
 * gift after a level check.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;

class ItemUseHandler implements ClickListener {
   final BagScreen panel;

   ItemUseHandler(BagScreen panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget widget) {
      if (this.panel.bagItems != null && this.panel.selIndex < this.panel.bagItems.length) {
         GoodsItem item = this.panel.bagItems[this.panel.selIndex];
         if (item.getType() == 6) {
            if (((Equip)item).getForgeTargetNumber() < 0) {
               DialogUtil.showMessage("提示", "该装备不能再进行铸造", null);
            } else {
               FunctionMenu.getInstance().openPanel((Equip)item);
               // The bag is hidden, not closed, while the function panel is open.
               this.panel.setVisible(false);
            }
         } else if (item.getType() == 1) {
            // If findBestEquip returns null, the click does nothing.
            Equip equip = GameData.getInstance().findBestEquip(item);
            if (equip != null) {
               FunctionMenu.getInstance().openPanel(equip);
               this.panel.setVisible(false);
            }
         } else if (item.getType() == 4) {
            // Unlike types 6 and 1, the bag stays visible here.
            FunctionMenu.getInstance().openPanelFor((InventoryItem)item);
         } else {
            if (item.getType() == 9) {
               String name = item.getName() + "”";
               // The middle line is the effect text from applyItemEffect with 0 as its second
               // argument; the stack count appears only when more than one is held.
               String message = "使用“" + (((InventoryItem)item).getCount() > 1 ? name + item.getCount() + "个" : name) + "|  " + this.panel.applyItemEffect(item, 0) + "|是否确定？";
               DialogUtil.showConfirm("使用", message, new ItemUseConfirm(this, item), null);
            } else if (item.getType() == 5) {
               // getEffect serves as the required role level, so a gift with effect 10 is refused
               // for a level 9 role.
               if (GameData.getInstance().roles[GameData.roleIndex].getLevel() < ((InventoryItem)item).getEffect()) {
                  DialogUtil.showMessage("提示", "当前人物等级不足", null);
               } else {
                  this.panel.sendOpenGift(item.getId());
               }
            }
         }
      }

      return true;
   }
}
