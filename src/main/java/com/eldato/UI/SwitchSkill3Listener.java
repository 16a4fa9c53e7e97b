/*
 * Click handler for the phase-3 skill of the current partner. It refuses when the partner's phase
 * is below 3 and reports the skill as in use when skillNum equals minLv. Otherwise it asks for
 * confirmation, after which ConfirmSwitchSkill3Listener sends the change.
 */
package com.eldato.UI;

class SwitchSkill3Listener implements ClickListener {
   final PartnerSummonScreen screen;

   SwitchSkill3Listener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // The phase check comes first, so a partner below phase 3 gets the not-reached notice even
      // if the skill comparison would match.
      if(this.screen.partners[this.screen.currentIndex].phase >= 3) {
         if(this.screen.partners[this.screen.currentIndex].skillNum == this.screen.partners[this.screen.currentIndex].minLv) {
            DialogUtil.showMessage("提示", "已使用该绝招！", null);
         } else {
            DialogUtil.showConfirm("切换绝招", "切换使用该绝招|是否确定？", new ConfirmSwitchSkill3Listener(this), null);
         }
      } else {
         DialogUtil.showMessage("提示", "阶级没达到！", null);
      }

      return true;
   }
}
