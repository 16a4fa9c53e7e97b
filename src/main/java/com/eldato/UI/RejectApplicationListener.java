/*
 * Handles a click on an application's reject button by opening a confirm dialog. Confirming goes
 * to RejectApplicationConfirmCallback; there is no cancel callback, so cancelling just closes.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.RewardInfo;

class RejectApplicationListener implements ClickListener {
   final ApplicationItemView owner;
   private final int index;
   private final RewardInfo application;

   RejectApplicationListener(ApplicationItemView owner, int index, RewardInfo application) {
      this.owner = owner;
      this.index = index;
      this.application = application;
   }

   @Override
   public boolean handle(Widget view) {
      DialogUtil.showConfirm("拒绝申请", "拒绝该玩家的申请|是否确定？", new RejectApplicationConfirmCallback(this, this.index, this.application), (ResultCallback)null);
      return true;
   }
}
