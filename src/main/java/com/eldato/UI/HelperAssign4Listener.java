/*
 * Click handler for the fourth faction: it needs four ids, requests info for factionIds[3], and
 * takes the name from the same index of factionNames, which is assumed to be at least as long.
 */
package com.eldato.UI;

class HelperAssign4Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign4Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 4) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[3]);
         this.owner.factionName = FactionFightPanel.factionNames[3];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
