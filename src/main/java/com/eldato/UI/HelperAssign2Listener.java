/*
 * Click handler for the second faction: it requests info for factionIds[1] and copies
 * factionNames[1] to the panel. With fewer than two ids, it shows a no-faction message instead.
 */
package com.eldato.UI;

class HelperAssign2Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign2Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 2) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[1]);
         this.owner.factionName = FactionFightPanel.factionNames[1];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
