/*
 * Click handler that requests faction info for factionIds[4] and copies factionNames[4] to the
 * panel. With fewer than five ids, it shows a no-faction message and changes nothing.
 */
package com.eldato.UI;

class HelperAssign5Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign5Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 5) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[4]);
         this.owner.factionName = FactionFightPanel.factionNames[4];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
