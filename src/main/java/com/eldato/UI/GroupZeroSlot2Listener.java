/*
 * Click handler for the second slot of round group 0 in FactionFightPanel, gated on
 * secondStartTime. It pairs entries 1 and 3 of roundFactionIds[0] in a request, or shows entry 1
 * alone when the opponent is missing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class GroupZeroSlot2Listener implements ClickListener {
   final FactionFightPanel owner;

   GroupZeroSlot2Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      // On week day 1 the secondStartTime check is skipped, so the slot is usable early on that
      // day.
      if(GameData.getServerTime() < FactionFightPanel.secondStartTime && FactionFightPanel.getCurrentWeekDay() != 1) {
         DialogUtil.showMessage("提示", "未开战", null);
      } else if(FactionFightPanel.roundFactionIds != null && FactionFightPanel.roundFactionIds.length >= 1 && FactionFightPanel.roundFactionIds[0] != null) {
         // Group 0 pairs index i with index i+2, so this slot needs four entries in order to reach
         // index 3.
         if(FactionFightPanel.roundFactionIds[0].length >= 4) {
            this.owner.leftMemberLimit = 0;
            this.owner.rightMemberLimit = 0;
            this.owner.sendBattleResult(FactionFightPanel.roundFactionIds[0][1], FactionFightPanel.roundFactionIds[0][3], 2, 14);
         } else if(FactionFightPanel.roundFactionIds[0].length >= 2) {
            this.owner.leftFactionId = FactionFightPanel.roundFactionIds[0][1];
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
