/*
 * Closes the faction shop it was built with and reports the click as handled.
 */
package com.eldato.UI;

class CloseClickListener22
  implements ClickListener
{
  final FactionShop shop;
  
  CloseClickListener22(FactionShop shop)
  {
    this.shop = shop;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    this.shop.close();
    return true;
  }
}
