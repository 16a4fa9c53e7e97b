/*
 * Click handler that requests faction info for factionIds[6] and stores factionNames[6] as the
 * panel's factionName. It requires seven ids; otherwise it shows a no-faction message.
 */
package com.eldato.UI;

class HelperAssign7Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign7Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 7) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[6]);
         this.owner.factionName = FactionFightPanel.factionNames[6];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
