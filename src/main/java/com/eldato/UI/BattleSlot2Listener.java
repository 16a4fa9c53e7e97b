/*
 * Click handler for battle slot 2 of FactionFightPanel. It pairs factionIds[2] with factionIds[6],
 * sends 11 as the last request argument, and otherwise follows the same gating as the other slots.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class BattleSlot2Listener implements ClickListener {
   final FactionFightPanel owner;

   BattleSlot2Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      // Week day 1 skips the firstStartTime check, as in the other first-stage slots.
      if(GameData.getServerTime() < FactionFightPanel.firstStartTime && FactionFightPanel.getCurrentWeekDay() != 1) {
         DialogUtil.showMessage("提示", "未开战", null);
      } else if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 7) {
         this.owner.leftMemberLimit = 0;
         this.owner.rightMemberLimit = 0;
         this.owner.sendBattleResult(FactionFightPanel.factionIds[2], FactionFightPanel.factionIds[6], 1, 11);
      } else if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 3) {
         this.owner.leftFactionId = FactionFightPanel.factionIds[2];
         this.owner.rightFactionId = 0;
         this.owner.leftMemberLimit = 0;
         this.owner.rightMemberLimit = 0;
         this.owner.battleResultsList = null;
         this.owner.resultPanelVisible = true;
      } else {
         DialogUtil.showMessage("提示", "无帮派获胜", null);
      }

      return true;
   }
}
