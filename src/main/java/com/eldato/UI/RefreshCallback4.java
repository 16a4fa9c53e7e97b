/*
 * Whatever the code or message, asks the faction shop to send an open request for its current
 * selectedIndex.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshCallback4
  implements ResultCallback
{
  final FactionShop shop;
  
  RefreshCallback4(FactionShop shop)
  {
    this.shop = shop;
  }
  
  @Override
  public void onResult(int code, String message)
  {
    this.shop.sendOpenRequest(this.shop.selectedIndex);
  }
}
