/*
 * Click handler that requests faction info for factionIds[2] and sets the panel's factionName from
 * factionNames[2]. It needs at least three ids; otherwise it shows a no-faction message.
 */
package com.eldato.UI;

class HelperAssign3Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign3Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 3) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[2]);
         this.owner.factionName = FactionFightPanel.factionNames[2];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
