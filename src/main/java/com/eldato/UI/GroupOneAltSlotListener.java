/*
 * Click handler for round group 1 of FactionFightPanel, which reads roundFactionIds[1]. With two
 * ids it requests the result of the first against the second; with one id it shows that faction
 * alone; with no group data it reports that no faction won.
 */
package com.eldato.UI;

class GroupOneAltSlotListener implements ClickListener {
   final FactionFightPanel owner;

   GroupOneAltSlotListener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.roundFactionIds != null && FactionFightPanel.roundFactionIds.length >= 2 && FactionFightPanel.roundFactionIds[1] != null) {
         if(FactionFightPanel.roundFactionIds[1].length >= 2) {
            // This handler leaves the member limits as they are before the request, unlike
            // GroupOneSlotListener.
            this.owner.sendBattleResult(FactionFightPanel.roundFactionIds[1][0], FactionFightPanel.roundFactionIds[1][1], 3, 15);
         } else if(FactionFightPanel.roundFactionIds[1].length >= 1) {
            this.owner.leftFactionId = FactionFightPanel.roundFactionIds[1][0];
            this.owner.resultPanelVisible = true;
         }
      } else {
         DialogUtil.showMessage("提示", "无帮派获胜", null);
      }

      return true;
   }
}
