package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TeachGuide;

/**
 * Pray toggle handler. It recomputes prayCost for ten or single prays and swaps in the lack images
 * when gold hammers are short.
 */
class PrayButtonStateUpdater implements ClickListener {
   final PartnerSummonScreen screen;

   PrayButtonStateUpdater(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // While tutorial feature 30 is active, the toggle is disabled and prayCost is left
      // unchanged.
      if(TeachGuide.getInstance() != null && TeachGuide.getInstance().featureId == 30) {
         this.screen.prayToggle.setToggleEnabled(false);
         DialogUtil.showMessage("提示", "教程完毕后才可使用！", null);
      } else {
         if(this.screen.prayToggle.isToggleOn()) {
            this.screen.prayCost = this.screen.getFastPrayCost();
         } else {
            // The single-pray cost is derived from today's prayCount.
            this.screen.prayCost = PartnerSummonScreen.computePrayCost(this.screen, GameData.getInstance().prayCount);
         }

         if(GameData.getInstance().getGoldHammer() < this.screen.prayCost) {
            this.screen.prayButton.setFocusBackground(this.screen.prayLackFocusImage);
            this.screen.prayButton.setNormalBackground(this.screen.prayLackNormalImage);
         } else {
            this.screen.prayButton.setFocusBackground(this.screen.prayFocusImage);
            this.screen.prayButton.setNormalBackground(this.screen.prayNormalImage);
         }
      }

      return true;
   }
}
