package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshCallback4
  implements ResultCallback
{
  final FactionShop shop;
  
  RefreshCallback4(FactionShop paramFactionShop)
  {
    this.shop = paramFactionShop;
  }
  
  @Override
  public void onResult(int paramInt, String paramString)
  {
    // Ignores both result arguments and sends the open request again for the selected slot.
    this.shop.sendOpenRequest(this.shop.selectedIndex);
  }
}
