/*
 * Click listener that does nothing but consume the tap by returning true; BattleScreen3 gives it
 * to the boast option.
 */
package com.eldato.UI;

/** 空操作监听器 */
class NoopClickListener implements ClickListener {
   final BattleScreen3 screen;

   NoopClickListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      return true;
   }
}
