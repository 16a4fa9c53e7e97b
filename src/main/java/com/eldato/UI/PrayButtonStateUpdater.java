/*
 * Runs when the auto toggle is clicked. It recomputes summonCost for ten-pray or single mode, then
 * swaps the summon button's backgrounds to show whether the gold hammers cover that cost.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TeachGuide;

class PrayButtonStateUpdater implements ClickListener {
   final PartnerSummonScreen screen;

   PrayButtonStateUpdater(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // While the guide with featureId 30 is active, the toggle is forced off and summonCost and
      // the button backgrounds are left unchanged.
      if(TeachGuide.getInstance() != null && TeachGuide.getInstance().featureId == 30) {
         this.screen.autoToggle.setChecked(false);
         DialogUtil.showMessage("提示", "教程完毕后才可使用！", null);
      } else {
         if(this.screen.autoToggle.isChecked()) {
            this.screen.summonCost = this.screen.totalCost();
         } else {
            // In single mode the cost is derived from today's summon count, so it can differ from
            // one pray to the next.
            this.screen.summonCost = this.screen.freeCost(GameData.getInstance().summonCountToday);
         }

         // The alternative backgrounds mark an unaffordable cost; PrayClickListener compares
         // against the same summonCost before sending.
         if(GameData.getInstance().getGoldHammer() < this.screen.summonCost) {
            this.screen.summonBtn.setFocusBackground(this.screen.btn01PressAlt);
            this.screen.summonBtn.setNormalBackground(this.screen.btn01Alt);
         } else {
            this.screen.summonBtn.setFocusBackground(this.screen.btnPress);
            this.screen.summonBtn.setNormalBackground(this.screen.btnNormal);
         }
      }

      return true;
   }
}
