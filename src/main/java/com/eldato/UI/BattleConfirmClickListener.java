/*
 * Handles a tap on the battle result panel's confirm button. An open friend-notice overlay is
 * closed first. Otherwise the tap acts on the server's battle result value. In every case the
 * city's looping music restarts.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

/** 确定 */
class BattleConfirmClickListener implements ClickListener {
   final BattleScreen3 screen;

   BattleConfirmClickListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      // When the friend-notice overlay is showing, the tap only hides it. The result branches are
      // skipped, but the music below still restarts.
      if (FriendNoticeMenu.getInstance() != null && FriendNoticeMenu.getInstance().overlayShown) {
         FriendNoticeMenu.getInstance().overlayShown = false;
      } else if (this.screen.context.extraQ == 1) {
         if (this.screen.challengeOption.isChecked()) {
            DialogUtil.showConfirm("公告天下", "您已选择公告天下，将消耗<img>/ui/menu_icon_yb.png</><0xffffff00>" + this.screen.context.cacheLimit + "</>|是否确定？", new ConfirmDialogListener(this), null);
         } else if (this.screen.publishOption.isChecked()) {
            this.screen.context.sendLeaveMessage(this.screen.context.extraR, (byte)1);
         } else {
            this.screen.context.state = 1;
         }
      } else if (this.screen.context.extraQ == 2) {
         // For result 2 the chat view goes back to the state it saved.
         this.screen.context.state = this.screen.context.savedState;
      }

      // The city's script file is played with looping on.
      App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
      return true;
   }
}
