/*
 * Runs after the offer 1 confirm: if money covers element 1 of offer 1's attrs, it sets
 * selectedLevel to 1 and sends the offer; otherwise it shows a not-enough-money message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class OfferConfirmCallback1
  implements ResultCallback
{
  final OfferClickListener1 listener;
  
  OfferConfirmCallback1(OfferClickListener1 listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onResult(int code, String message)
  {
    if (GameData.getInstance().getMoney() >= this.listener.panel.getAttrs(1)[1])
    {
      // selectedLevel is set before sendOffer because the response listener reads it to pick the
      // charge and the rewards.
      this.listener.panel.selectedLevel = 1;
      this.listener.panel.sendOffer(this.listener.panel.selectedLevel);
    }
    else
    {
      DialogUtil.showMessage("提示", "铜钱不足，无法上香！", null);
    }
  }
}
