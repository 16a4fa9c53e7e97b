/*
 * Handles a click on a pending application's accept button. Outside the faction-fight window, it
 * records the row index on the panel and sends the application id with action 0 through
 * sendHandleApply.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.RewardInfo;

class AcceptApplicationListener implements ClickListener {
   final ApplicationItemView owner;
   private final int index;
   private final RewardInfo application;

   AcceptApplicationListener(ApplicationItemView owner, int index, RewardInfo application) {
      this.owner = owner;
      this.index = index;
      this.application = application;
   }

   @Override
   public boolean handle(Widget view) {
      // The window holds only when myFaction exists, its iconHelp2 flag is set, and server time
      // lies between eventStartTime and awardTime.
      if(this.owner.panel.myFaction != null && this.owner.panel.myFaction.iconHelp2 && GuildActivityScreen.eventStartTime <= GameData.getServerTime() && GameData.getServerTime() <= FactionFightPanel.awardTime) {
         // A role of 2 or above in a signed-up faction sees a message saying applications can't be
         // handled during the faction war.
         if(GameData.getInstance().roles[GameData.roleIndex].factionRole >= 2 && GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
            DialogUtil.showMessage("提示", "帮战期间不允许处理申请", (ResultCallback)null);
         }
      } else {
         this.owner.panel.selectedIndex = this.index;
         this.owner.panel.sendHandleApply(this.application.id, 0);
      }

      return true;
   }
}
