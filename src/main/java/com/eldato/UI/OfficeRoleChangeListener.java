/*
 * Reacts to a choice in the office combo box of a member row. During the faction-fight window, it
 * redraws the member page and refuses the change for a signed-up role of rank 2 or above.
 * Otherwise choice 0 offers a leadership handover and choice 1 offers promotion to deputy leader,
 * each through a confirm dialog.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class OfficeRoleChangeListener implements ComboSelectListener {
   final FactionPanel panel;
   private final MemberRowView2 item;

   OfficeRoleChangeListener(FactionPanel panel, MemberRowView2 item) {
      this.panel = panel;
      this.item = item;
   }

   @Override
   public boolean onItemSelected(ComboBox comboBox, int selected) {
      if(this.panel.myFaction != null && this.panel.myFaction.iconHelp2 && GuildActivityScreen.eventStartTime <= GameData.getServerTime() && GameData.getServerTime() <= FactionFightPanel.awardTime) {
         if(GameData.getInstance().roles[GameData.roleIndex].factionRole >= 2 && GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
            // Reload restores the combo's shown value; page 0 is used when memberPage runs past
            // memberPages.
            this.panel.updateEffects();
            if(this.panel.memberPage > this.panel.memberPages) {
               this.panel.reloadFactionPage(0);
            } else {
               this.panel.reloadFactionPage(this.panel.memberPage);
            }

            DialogUtil.showMessage("提示", "帮战期间不允许调整职位", (ResultCallback)null);
         }
      } else if(selected == 0) {
         // The member name sits between markup tags inside the dialog text; confirm goes to
         // ExpelConfirmCallback, which sends an abdicate request.
         DialogUtil.showConfirm("帮主禅让", "将帮主之位禅让与<0xff9afc00>" + this.item.member.name + "</>|是否确定？", new ExpelConfirmCallback(this, this.item), new ExpelCancelCallback(this));
      } else if(selected == 1) {
         // Deputy-leader promotion; ViceLeaderConfirmCallback checks for an existing deputy before
         // sending.
         DialogUtil.showConfirm("设立副帮主", "将<0xff9afc00>" + this.item.member.name + "</>提升为副帮主|是否确定", new ViceLeaderConfirmCallback(this, this.item), new ViceLeaderCancelCallback(this));
      }

      return true;
   }
}
