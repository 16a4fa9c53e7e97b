/*
 * Rolls the shop's items if none exist yet, then sets the listOpen and shopNeedsLoad flags.
 */
package com.eldato.UI;

class OpenPanelListener
  implements ClickListener
{
  final FactionShop shop;
  
  OpenPanelListener(FactionShop shop)
  {
    this.shop = shop;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    if (this.shop.shopItems == null) {
      this.shop.rollItems();
    }
    this.shop.listOpen = true;
    this.shop.shopNeedsLoad = true;
    return true;
  }
}
