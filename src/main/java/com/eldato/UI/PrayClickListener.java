/*
 * Handles the pray button, choosing between a free daily summon, a paid single summon and a paid
 * ten-pray summon. Paid paths compare gold hammers with summonCost. While the screen's static
 * no-ask flags are true, a paid path shows a confirmation whose callbacks send the summon or
 * update the flag. Sending paths set the five bonus fields to zero first, except the final channel
 * branch, which sends without resetting them.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class PrayClickListener implements ClickListener {
   final PartnerSummonScreen screen;

   PrayClickListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // Channels ending in "999" only get the daily prays, without paid ones.
      if(!App.channelId.endsWith("999")) {
         // In auto mode the free daily count is never consulted; every quick summon is paid with
         // gold hammers.
         if(this.screen.autoToggle.isChecked()) {
            if(GameData.getInstance().getGoldHammer() >= this.screen.summonCost) {
               // A true flag shows the confirmation; DontAskAgainFastPrayListener clears the flag
               // when its option returns 1, after which this goes straight to sending.
               if(PartnerSummonScreen.fastPrayNoAsk) {
                  DialogUtil.showConfirm("请神", "使用" + this.screen.summonCost + "金锤进行10次请神|是否确定？", "不再询问", new ConfirmPrayResetListener(this), null, new DontAskAgainFastPrayListener(this), 0, 0);
               } else {
                  this.screen.bonus1 = 0;
                  this.screen.bonus2 = 0;
                  this.screen.bonus3 = 0;
                  this.screen.bonus4 = 0;
                  this.screen.bonus5 = 0;
                  this.screen.sendQuickSummon();
               }
            } else {
               DialogUtil.showMessage("提示", "金锤不足，无法快速请神！", null);
            }
         } else if(GameData.getInstance().summonCountToday < GameData.getInstance().freeSummonCount) {
            this.screen.bonus1 = 0;
            this.screen.bonus2 = 0;
            this.screen.bonus3 = 0;
            this.screen.bonus4 = 0;
            this.screen.bonus5 = 0;
            this.screen.sendSummon();
         } else if(GameData.getInstance().getGoldHammer() >= this.screen.summonCost) {
            // As on the auto path, a true prayNoAsk means the confirmation is shown before a paid
            // single summon.
            if(PartnerSummonScreen.prayNoAsk) {
               DialogUtil.showConfirm("请神", "使用" + this.screen.summonCost + "金锤进行请神|是否确定？", "不再询问", new ConfirmPrayListener(this), null, new DontAskAgainPrayListener(this), 0, 0);
            } else {
               this.screen.bonus1 = 0;
               this.screen.bonus2 = 0;
               this.screen.bonus3 = 0;
               this.screen.bonus4 = 0;
               this.screen.bonus5 = 0;
               this.screen.sendSummon();
            }
         } else {
            DialogUtil.showMessage("提示", "金锤不足，无法请神！", null);
         }
      } else if(GameData.getInstance().summonCountToday < GameData.getInstance().freeSummonCount) {
         this.screen.sendSummon();
      } else {
         DialogUtil.showMessage("提示", "今日请神次数已用完！", null);
      }

      return true;
   }
}
