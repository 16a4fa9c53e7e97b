package com.eldato.UI;

class ClosePanelFlagListener
  implements ActionListener
{
  final FactionShop shop;
  
  ClosePanelFlagListener(FactionShop paramFactionShop)
  {
    this.shop = paramFactionShop;
  }
  
  @Override
  public boolean handle(GLView paramGLView)
  {
    // Only hides the list; the shop and its items are left as they are.
    this.shop.listOpen = false;
    return true;
  }
}
