/*
 * Click handler that requests faction info for factionIds[0] and stores factionNames[0] as the
 * panel's factionName. factionNames is read without its own length check, so it must be at least
 * as long as factionIds.
 */
package com.eldato.UI;

class HelperAssign1Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign1Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 1) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[0]);
         this.owner.factionName = FactionFightPanel.factionNames[0];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
