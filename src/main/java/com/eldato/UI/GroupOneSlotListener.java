/*
 * Click handler for round group 1 of FactionFightPanel. It pairs the two entries of
 * roundFactionIds[1] in a request with the same arguments as GroupOneAltSlotListener, but zeroes
 * both member limits first.
 */
package com.eldato.UI;

class GroupOneSlotListener implements ClickListener {
   final FactionFightPanel owner;

   GroupOneSlotListener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.roundFactionIds != null && FactionFightPanel.roundFactionIds.length >= 2 && FactionFightPanel.roundFactionIds[1] != null) {
         if(FactionFightPanel.roundFactionIds[1].length >= 2) {
            // The member limits are reset before each request, as in the slot handlers for the
            // other stages.
            this.owner.leftMemberLimit = 0;
            this.owner.rightMemberLimit = 0;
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
