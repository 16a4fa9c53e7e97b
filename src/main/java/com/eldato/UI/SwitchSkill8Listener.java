/*
 * Click handler for the phase-8 skill of the current partner. It refuses when the partner's phase
 * is below 8 and reports the skill as in use when skillNum equals growth. Otherwise it asks for
 * confirmation, after which ConfirmSwitchSkill8Listener sends the change.
 */
package com.eldato.UI;

class SwitchSkill8Listener implements ClickListener {
   final PartnerSummonScreen screen;

   SwitchSkill8Listener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // The phase check comes first, so a partner below phase 8 gets the not-reached notice even
      // if the skill comparison would match.
      if(this.screen.partners[this.screen.currentIndex].phase >= 8) {
         if(this.screen.partners[this.screen.currentIndex].skillNum == this.screen.partners[this.screen.currentIndex].growth) {
            DialogUtil.showMessage("提示", "已使用该绝招！", null);
         } else {
            DialogUtil.showConfirm("切换绝招", "切换使用该绝招|是否确定？", new ConfirmSwitchSkill8Listener(this), null);
         }
      } else {
         DialogUtil.showMessage("提示", "阶级没达到！", null);
      }

      return true;
   }
}
