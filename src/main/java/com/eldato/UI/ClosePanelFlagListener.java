/*
 * Only clears the faction shop's listOpen flag and reports the click as handled.
 */
package com.eldato.UI;

class ClosePanelFlagListener
  implements ClickListener
{
  final FactionShop shop;
  
  ClosePanelFlagListener(FactionShop shop)
  {
    this.shop = shop;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    this.shop.listOpen = false;
    return true;
  }
}
