/*
 * Handles a click on the faction shop's buy button. Roles below level 2 get a message that nothing
 * can be bought on the day of joining. An already-bought slot gets an already-bought notice. A
 * zero-cost slot also needs at least one free bag slot. Every other case goes to the shop's
 * buyItem.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class BuyClickListener2
  implements ClickListener
{
  final FactionShop shop;
  
  BuyClickListener2(FactionShop shop)
  {
    this.shop = shop;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= 2L)
    {
      // A slot type of 1 marks the selected slot as already bought, so no purchase is tried.
      if (this.shop.slotTypes[this.shop.selectedIndex] == 1) {
        DialogUtil.showMessage("提示", "已购买！", null);
      } else if (this.shop.slots[this.shop.selectedIndex].getCost() == 0)
      {
        if (GameData.getInstance().getBagFreeSlots() <= 0) {
          DialogUtil.showMessage("提示", "背包空间不足！", null);
        } else {
          this.shop.buyItem();
        }
      }
      else {
        this.shop.buyItem();
      }
    }
    else {
      DialogUtil.showMessage("提示", "入帮当天不可以购买物品！", null);
    }
    return true;
  }
}
