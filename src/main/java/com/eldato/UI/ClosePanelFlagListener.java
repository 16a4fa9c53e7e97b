package com.eldato.UI;

class ClosePanelFlagListener
  implements ClickListener
{
  final FactionShop shop;
  
  ClosePanelFlagListener(FactionShop paramFactionShop)
  {
    this.shop = paramFactionShop;
  }
  
  @Override
  public boolean handle(Widget paramGLView)
  {
    // Only hides the list; the shop and its items are left as they are.
    this.shop.listOpen = false;
    return true;
  }
}
