/*
 * Click handler for battle slot 0 of FactionFightPanel, which works from the panel's static
 * factionIds and firstStartTime. Depending on how many ids exist, it requests the battle result
 * for ids 0 and 4, shows faction 0 alone in the result panel, or reports that no faction won.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class BattleSlot0Listener implements ClickListener {
   final FactionFightPanel owner;

   BattleSlot0Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      CommonUtils.formatClock(GameData.getServerTime());
      CommonUtils.formatClock(FactionFightPanel.firstStartTime);
      // On week day 1 the start-time check is skipped, so on that day the slot works even before
      // firstStartTime.
      if(GameData.getServerTime() < FactionFightPanel.firstStartTime && FactionFightPanel.getCurrentWeekDay() != 1) {
         DialogUtil.showMessage("提示", "未开战", null);
      } else if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 5) {
         this.owner.leftMemberLimit = 0;
         this.owner.rightMemberLimit = 0;
         this.owner.sendBattleResult(FactionFightPanel.factionIds[0], FactionFightPanel.factionIds[4], 1, 9);
      } else if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 1) {
         this.owner.leftFactionId = FactionFightPanel.factionIds[0];
         this.owner.rightFactionId = 0;
         this.owner.battleResultsList = null;
         this.owner.leftMemberLimit = 0;
         this.owner.rightMemberLimit = 0;
         this.owner.resultPanelVisible = true;
      } else {
         DialogUtil.showMessage("提示", "无帮派获胜", null);
      }

      return true;
   }
}
