/*
 * Click handler for the eighth faction: with all eight ids present, it requests info for
 * factionIds[7] and copies the matching name. With fewer ids, it shows a no-faction message.
 */
package com.eldato.UI;

class HelperAssign8Listener implements ClickListener {
   final FactionFightPanel owner;

   HelperAssign8Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(FactionFightPanel.factionIds != null && FactionFightPanel.factionIds.length >= 8) {
         this.owner.requestFactionInfo(FactionFightPanel.factionIds[7]);
         this.owner.factionName = FactionFightPanel.factionNames[7];
      } else {
         DialogUtil.showMessage("提示", "无帮派", null);
      }

      return true;
   }
}
