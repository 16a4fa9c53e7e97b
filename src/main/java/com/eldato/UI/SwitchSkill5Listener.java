/*
 * Click handler for the phase-5 skill of the current partner. It refuses when the partner's phase
 * is below 5 and reports the skill as in use when skillNum equals maxLv. Otherwise it asks for
 * confirmation, after which ConfirmSwitchSkill5Listener sends the change.
 */
package com.eldato.UI;

class SwitchSkill5Listener implements ClickListener {
   final PartnerSummonScreen screen;

   SwitchSkill5Listener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // The phase check comes first, so a partner below phase 5 gets the not-reached notice even
      // if the skill comparison would match.
      if(this.screen.partners[this.screen.currentIndex].phase >= 5) {
         if(this.screen.partners[this.screen.currentIndex].skillNum == this.screen.partners[this.screen.currentIndex].maxLv) {
            DialogUtil.showMessage("提示", "已使用该绝招！", null);
         } else {
            DialogUtil.showConfirm("切换绝招", "切换使用该绝招|是否确定？", new ConfirmSwitchSkill5Listener(this), null);
         }
      } else {
         DialogUtil.showMessage("提示", "阶级没达到！", null);
      }

      return true;
   }
}
