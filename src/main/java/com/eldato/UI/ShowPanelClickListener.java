/*
 * Compare button handler: opens HeroCompareDialog and stores it in ahnHolder, where BattleScreen3
 * draws it and routes touches to it until it is removed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class ShowPanelClickListener implements ClickListener {
   final BattleScreen3 screen;

   ShowPanelClickListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // Compares the current role against targetId when that is positive, otherwise against
      // bufferSize.
      this.screen.context.ahnHolder = HeroCompareDialog.show(this.screen.context.getContext(), GameData.getInstance().roles[GameData.roleIndex].getRoleId(), this.screen.context.targetId > 0 ? this.screen.context.targetId : this.screen.context.bufferSize, ChatRoomView.getPageId());
      return true;
   }
}
