/*
 * Click handler for the sixth faction: it requests info for factionIds[5] and sets factionName
 * from factionNames[5]. With fewer than six ids, it only shows a no-faction message.
 */
package com.eldato.UI;

class HelperAssign6Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign6Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 6) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[5]);
         this.owner.factionName = FactionFightPanel.factionNames[5];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
