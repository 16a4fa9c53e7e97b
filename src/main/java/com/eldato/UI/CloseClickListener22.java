package com.eldato.UI;

/**
 * Closes the faction shop and always consumes the click.
 */
class CloseClickListener22
  implements ClickListener
{
  final FactionShop shop;
  
  CloseClickListener22(FactionShop paramFactionShop)
  {
    this.shop = paramFactionShop;
  }
  
  @Override
  public boolean handle(Widget paramGLView)
  {
    this.shop.close();
    return true;
  }
}
