/*
 * Click handler for the first slot of round group 0 in FactionFightPanel, gated on
 * secondStartTime. It pairs entries 0 and 2 of roundFactionIds[0] in a request, or shows entry 0
 * alone when the opponent is missing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class GroupZeroSlotListener implements ClickListener {
   final FactionFightPanel owner;

   GroupZeroSlotListener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      // Before secondStartTime, the not-started message is shown on every day except week day 1.
      if(GameData.getServerTime() < FactionFightPanel.secondStartTime && FactionFightPanel.getCurrentWeekDay() != 1) {
         DialogUtil.showMessage("提示", "未开战", null);
      } else if(FactionFightPanel.roundFactionIds != null && FactionFightPanel.roundFactionIds.length >= 1 && FactionFightPanel.roundFactionIds[0] != null) {
         // Three entries are enough to reach index 2 for the i against i+2 pairing.
         if(FactionFightPanel.roundFactionIds[0].length >= 3) {
            this.owner.leftMemberLimit = 0;
            this.owner.rightMemberLimit = 0;
            this.owner.sendBattleResult(FactionFightPanel.roundFactionIds[0][0], FactionFightPanel.roundFactionIds[0][2], 2, 13);
         } else if(FactionFightPanel.roundFactionIds[0].length >= 1) {
            this.owner.leftFactionId = FactionFightPanel.roundFactionIds[0][0];
            this.owner.rightFactionId = 0;
            this.owner.leftMemberLimit = 0;
            this.owner.rightMemberLimit = 0;
            this.owner.battleResultsList = null;
            this.owner.resultPanelVisible = true;
         }
      } else {
         DialogUtil.showMessage("提示", "无帮派获胜", null);
      }

      return true;
   }
}
