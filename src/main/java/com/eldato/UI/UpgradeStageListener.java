/*
 * Click handler that raises the current partner to its next phase. It compares the phase with the
 * level count from PartnerUpTable for the partner's type. It then requires skill effect data for
 * the next phase and enough upgrade material before calling sendPartnerUp.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PartnerUpTable;

class UpgradeStageListener implements ClickListener {
   final PartnerSummonScreen screen;

   UpgradeStageListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      if(this.screen.partners != null) {
         // Starts at the current phase and is incremented only after the top check. For example,
         // phase 4 of 6 becomes 5, while phase 6 of 6 shows the top-phase notice.
         int nextStage = this.screen.partners[this.screen.currentIndex].phase;
         if(nextStage < PartnerUpTable.countLevels(this.screen.partners[this.screen.currentIndex].getTypeId())) {
            ++nextStage;
            int[][] effectIds = Partner2.getSkillEffectIds(this.screen.partners[this.screen.currentIndex].getTypeId(), nextStage);
            // The material id is upgradeCostIdx + 1, matching the ids 1 to 4 passed to
            // getPartnerUpStuffCount elsewhere. Missing effect data shows the same shortage notice
            // as too little material.
            if(effectIds != null && effectIds.length > 0 && GameData.getInstance().getPartnerUpStuffCount(this.screen.upgradeCostIdx + 1) >= this.screen.upgradeItemCount) {
               this.screen.sendPartnerUp(this.screen.partners[this.screen.currentIndex].getRoleId());
            } else {
               DialogUtil.showMessage("提示", "所需" + this.screen.upgradeItemName + "不足，无法升阶", null);
            }
         } else {
            DialogUtil.showMessage("提示", "已升至顶阶，无法再升阶！", null);
         }
      }

      return true;
   }
}
