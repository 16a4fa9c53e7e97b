/*
 * Handles the money-tree button. It refuses when today's shake count has reached maxPowerPerDay or
 * the gold ingots are below goldCost. Otherwise it either asks for confirmation or sends the
 * buy-money request directly. The confirm dialog uses GoldTreeCancelCallback to buy and
 * GoldTreeNoRemindCallback to record whether to ask again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

class GoldTreeClickListener implements ClickListener {
   GoldTreeClickListener(BuyMoneyMenu menu) {
      this.owner = menu;
   }

   @Override
   public boolean handle(Widget view) {
      if(GameData.getInstance().shakeCountToday >= this.owner.maxPowerPerDay) {
         DialogUtil.showMessage("提示", "今日次数已用完！", null);
      } else if(GameData.getInstance().getGoldHammer() < this.owner.goldCost) {
         DialogUtil.showMessage("提示", "金锭不足！", null);
      } else if(BuyMoneyMenu.confirmGoldPrompt) {
         String copperText = CommonUtils.formatShortNumber((long)this.owner.copperCost);
         // countDigits picks the form: for example, a copperCost of 12345 has 5 digits and is
         // printed as is, not in the short form.
         int digits = Tools.countDigits(this.owner.copperCost);
         // Short amounts are shown in full
         if(digits < 6) {
            copperText = new StringBuilder(String.valueOf(this.owner.copperCost)).toString();
         }

         DialogUtil.showOptions("摇钱树", "使用<img>/ui/menu_icon_yb.png</><0xffffff00>" + this.owner.goldCost + "</>金锭|购买<img>/ui/menu_icon_yl.png</>" + copperText + "铜钱|是否确定？", "不再询问", new GoldTreeCancelCallback(this), null, new GoldTreeNoRemindCallback(this), BuyMoneyMenu.getWindowId(), 0);
      } else {
         this.owner.sendBuyMoney();
      }

      return true;
   }

   final BuyMoneyMenu owner;
}
