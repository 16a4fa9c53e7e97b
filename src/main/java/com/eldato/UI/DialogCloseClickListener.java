/*
 * Close handler for a HelpMenuView: sets the view's needSave flag before closing it.
 */
package com.eldato.UI;

// 点击关闭菜单
class DialogCloseClickListener implements ClickListener {
   final HelpMenuView dialog;

   DialogCloseClickListener(HelpMenuView dialog) {
      this.dialog = dialog;
   }

   @Override
   public boolean handle(Widget widget) {
      this.dialog.needSave = true;
      this.dialog.close();
      return true;
   }
}
