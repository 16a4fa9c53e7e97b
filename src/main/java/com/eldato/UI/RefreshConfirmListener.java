/*
 * Callback run after the paid-refresh confirmation; it checks the player's getGoldHammer balance
 * and reports a shortage.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class RefreshConfirmListener
  implements ResultCallback
{
  RefreshConfirmListener(RefreshClickListener5 parent)
  {
    this.owner = parent;
  }

  final RefreshClickListener5 owner;

  public void onResult(int code, String message)
  {
    // A balance of exactly 20 still counts as a shortage.
    if (GameData.getInstance().getGoldHammer() <= 20)
      DialogUtil.showMessage("日常任务", "金锭不足", null);
  }
}
