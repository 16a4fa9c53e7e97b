/*
 * Confirmation callback for switching to the phase-8 skill. It stores 8 in the screen's
 * unlockPhase and then sends the skill change for the current partner.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ConfirmSwitchSkill8Listener implements ResultCallback {
   final SwitchSkill8Listener parent;

   ConfirmSwitchSkill8Listener(SwitchSkill8Listener parent) {
      this.parent = parent;
   }

   @Override
   public void onResult(int result, String text) {
      // The field is set first because the send call on the next line reads its phase argument
      // back from it.
      this.parent.screen.unlockPhase = 8;
      this.parent.screen.sendChangeSkill(this.parent.screen.partners[this.parent.screen.currentIndex].roleId, this.parent.screen.unlockPhase);
   }
}
