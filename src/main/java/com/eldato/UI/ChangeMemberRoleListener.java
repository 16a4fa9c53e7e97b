/*
 * Reacts to a choice in a member's position combo box. During the faction-fight window, it
 * restores the member view and refuses the change. Otherwise choice 0 asks to hand over leadership
 * and choice 1 asks to make the member an ordinary member. The confirm and cancel callbacks carry
 * out or undo the choice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class ChangeMemberRoleListener implements ComboSelectListener {
   final FactionPanel panel;
   private final MemberRowView2 item;

   ChangeMemberRoleListener(FactionPanel panel, MemberRowView2 item) {
      this.panel = panel;
      this.item = item;
   }

   @Override
   public boolean onItemSelected(ComboBox comboBox, int selected) {
      if(this.panel.myFaction != null && this.panel.myFaction.iconHelp2 && GuildActivityScreen.eventStartTime <= GameData.getServerTime() && GameData.getServerTime() <= FactionFightPanel.awardTime) {
         if(GameData.getInstance().roles[GameData.roleIndex].factionRole >= 2 && GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
            // The member page is redrawn so the combo shows the unchanged position; when
            // memberPage exceeds memberPages, page 0 is reloaded instead.
            this.panel.updateEffects();
            if(this.panel.memberPage > this.panel.memberPages) {
               this.panel.reloadFactionPage(0);
            } else {
               this.panel.reloadFactionPage(this.panel.memberPage);
            }

            DialogUtil.showMessage("提示", "帮战期间不允许调整职位", (ResultCallback)null);
         }
      } else if(selected == 0) {
         // Leadership handover confirmation; DemoteConfirmCallback sends the request, and the
         // cancel callback reloads the page.
         DialogUtil.showConfirm("帮主禅让", "将帮主之位禅让与" + this.item.member.name + "|是否确定？", new DemoteConfirmCallback(this, this.item), new DemoteCancelCallback(this));
      } else if(selected == 1) {
         // Confirmation to turn the member into an ordinary member (帮众).
         DialogUtil.showConfirm("改变职位", "将" + this.item.member.name + "变为帮众|是否确定？", new ServantConfirmCallback(this, this.item), new ServantCancelCallback(this));
      }

      return true;
   }
}
