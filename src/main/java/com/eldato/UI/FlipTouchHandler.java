/*
 * On release of a flip-game slot, checks the role's faction days and the shared cooldown, and
 * finds which slot was touched. A slot already listed in slotRules is refused; otherwise the
 * player confirms before the flip is requested.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

// 翻格点击回调
class FlipTouchHandler implements TouchListener {
   final FactionTurnView view;

   FlipTouchHandler( FactionTurnView view) {
      this.view = view;
   }

   @Override
   public boolean onTouch( Widget widget,  MotionEvent event) {
      // Action 1 is MotionEvent.ACTION_UP, so only a release starts a flip. Every event is
      // consumed.
      if(event.getAction() == 1) {
         // The role's getFactionDays() must be at least 2.
         if(GameData.getInstance().roles[GameData.roleIndex].getFactionDays() >= 2L) {
            if(GameData.getInstance().flipCooldown == null || GameData.getInstance().flipCooldown.isFinished()) {   // 翻格按钮不在冷却状态
                boolean flag = true; // 是否重复翻格确认

               int i;
               // If the widget is not one of the slots, selectedIndex keeps its previous value.
               for(i = 0; i < this.view.slots.length; ++i) {
                  if(widget == this.view.slots[i]) {
                     this.view.selectedIndex = i;  // 设置翻格索引
                     break;
                  }
               }

               if(this.view.slotRules != null) {   // 已有翻格记录
                  // Column 1 of each rule row is compared with the 0-based selected index.
                  for(i = 0; i < this.view.slotRules.length; ++i) {
                     if(this.view.selectedIndex == this.view.slotRules[i][1]) { // 查找点击格子在已翻记录中是否已经被翻过一次
                        DialogUtil.showMessage("提示", "此格子已经被翻过了！", null);
                        flag = false; // 翻过一次即不需要翻格子确认，同时禁用翻格子确认框
                        break;
                     }
                  }

                  if(flag) {
                     DialogUtil.showConfirm("翻翻乐", "确定要翻该格子？",
                             new FlipRepeatConfirm(this), null);
                  }
               } else {
                  // With no records yet, any slot can be flipped after confirmation.
                  DialogUtil.showConfirm("翻翻乐", "确定要翻该格子？",
                          new FlipFirstConfirm(this),
                          null);
               }
            } else {
               DialogUtil.showMessage("提示", "冷却时间未到！", null);
            }
         } else {
            DialogUtil.showMessage("提示", "入帮当天不可以翻", null);
         }
      }

      return true;
   }
}
