/*
 * Runs after the offer 3 confirm: if getGoldHammer covers element 1 of offer 3's attrs, it sets
 * selectedLevel to 3 and sends the offer; otherwise it shows a not-enough-gold message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class OfferConfirmCallback3
  implements ResultCallback
{
  final OfferClickListener3 listener;
  
  OfferConfirmCallback3(OfferClickListener3 listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onResult(int code, String message)
  {
    if (GameData.getInstance().getGoldHammer() >= this.listener.panel.getAttrs(3)[1])
    {
      // selectedLevel is set before sendOffer because the response listener reads it to pick the
      // charge and the rewards.
      this.listener.panel.selectedLevel = 3;
      this.listener.panel.sendOffer(this.listener.panel.selectedLevel);
    }
    else
    {
      DialogUtil.showMessage("提示", "金锭不足，无法上香！", null);
    }
  }
}
