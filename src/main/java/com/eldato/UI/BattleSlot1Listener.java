/*
 * Click handler for battle slot 1 of FactionFightPanel. It uses the same gating as slot 0, but
 * pairs factionIds[1] with factionIds[5] and sends 10 as the last request argument.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class BattleSlot1Listener implements ClickListener {
   final FactionFightPanel owner;

   BattleSlot1Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      // Before firstStartTime, the not-started message is shown on every day except week day 1.
      if(GameData.getServerTime() < FactionFightPanel.firstStartTime && FactionFightPanel.getCurrentWeekDay() != 1) {
         DialogUtil.showMessage("提示", "未开战", null);
      } else if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 6) {
         this.owner.leftMemberLimit = 0;
         this.owner.rightMemberLimit = 0;
         this.owner.sendBattleResult(FactionFightPanel.factionIds[1], FactionFightPanel.factionIds[5], 1, 10);
      } else if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 2) {
         this.owner.leftFactionId = FactionFightPanel.factionIds[1];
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
